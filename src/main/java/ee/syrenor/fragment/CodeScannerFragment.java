/*
 * Scans a barcode with the camera and hands the result back to the calling activity. onCreateView
 * checks the camera permission. If it is granted, createCameraSource checks Play services and
 * builds a barcode detector and a camera source; if not, requestCameraPermission asks for it,
 * sometimes after an explanation dialog. Dialog button presses come back as DialogEvent objects on
 * the SessionManager bus and are handled by tag in onDialogEvent. The preview starts in onResume,
 * stops in onPause and is released in onDestroy, and the first detected barcode finishes the
 * activity with RESULT_OK.
 */
package ee.syrenor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import ee.syrenor.R;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.ui.CameraSourcePreview;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.PlayServicesUtils;

import java.io.IOException;

public class CodeScannerFragment extends EmptyStateFragment {

    private CameraSourcePreview preview;
    /**
     * Comes from AppUtil.getScreenSize; elements 0 and 1 are passed as the width and height of the
     * requested preview.
     */
    private int[] previewSize;

    /**
     * Null until createCameraSource succeeds, and set back to null when starting the preview
     * fails.
     */
    private CameraSource cameraSource;

    /**
     * Volatile so that a write made in the detector callback is seen by other threads. Once set,
     * any later detections are ignored, so only one result is ever delivered.
     */
    private volatile boolean resultDelivered;

    private void onBarcodesDetected(Detector.Detections<Barcode> barcodes) {
        final Activity activity = getActivity();
        if (activity == null || resultDelivered) return;
        resultDelivered = true;

        AppUtil.playDefaultNotification(activity.getApplicationContext());

        // Finish and send the result back
        final Barcode barcode = barcodes.getDetectedItems().valueAt(0);
        final Intent intent = new Intent();
        intent.putExtra("ee.syrenor.EXTRA_SCAN_RESULT", barcode);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Asks the system directly when called from the explanation dialog or when no rationale needs
     * to be shown. Otherwise it shows the explanation dialog, whose positive button calls back
     * here with true.
     */
    private void requestCameraPermission(boolean fromExplanationDialog) {
        if (getActivity() == null) return;

        logger.debug("requestCameraPermission - fromExplanation: "+fromExplanationDialog);

        if (fromExplanationDialog || !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            // Need to request the permission
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        } else {
            // Show explanation dialog first
            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(getString(R.string.title_scan),
                            getString(R.string.text_for_scanning_we_need_camera),
                            getString(R.string.btn_ok), getString(R.string.btn_cancel), null),
                    "ee.syrenor.CodeScannerFragment.TAG_PERMISSION_EXPLANATION");
        }
    }

    /**
     * Does nothing when no source exists. On an IOException the source is released and set to
     * null, so later onResume calls do not try the broken source again.
     */
    private void startCameraSource() {
        if (cameraSource != null) {
            try {
                preview.start(cameraSource);

            } catch (IOException e) {
                logger.error("startCameraSource", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    public static CodeScannerFragment newInstance() {
        return new CodeScannerFragment();
    }

    /**
     * Returns true only when a camera source has been built; it does not start the preview. It
     * returns false in three cases: a fatal Play services error, a Play services error the user
     * can fix, or a detector that is not operational yet.
     */
    public boolean createCameraSource() {
        logger.debug("createCameraSource");

        final int errorCode = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity().getApplicationContext());

        // 0 is Play services' success result, so the code goes on to build the detector.
        if (errorCode == 0) {
            // We're good!
        } else if (!com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
            final String gmsError = getString(R.string.text_play_services_missing, PlayServicesUtils.getErrorString(getActivity()));
            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(getString(R.string.title_scan), gmsError, getString(R.string.btn_ok)),
                    "ee.syrenor.CodeScannerFragment.TAG_PLAY_SERVICES_NOT_AVAILABLE_FATAL");
            return false;

        } else {
            // The error can be resolved by the user, so the Play services error dialog is shown
            // and no source is built.
            PlayServicesUtils.showPlayServicesErrorDialog(getActivity(), 0);
            return false;
        }

        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getActivity().getApplicationContext()).build();

        // Forwards only non-empty detections to onBarcodesDetected; release only logs.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                logger.debug("BarcodeDetector receiveDetections");
                if (detections != null && detections.getDetectedItems() != null && detections.getDetectedItems().size() > 0) {
                    onBarcodesDetected(detections);
                }
            }

            @Override
            public void release() {
                logger.debug("BarcodeDetector release");
            }
        });

        // The detector is released and a dialog is shown. Its Retry button comes back through
        // onDialogEvent, which calls this method again and starts the camera if that succeeds.
        if (!barcodeDetector.isOperational()) {
            logger.warn("barcodeDetector is not operational ..");
            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(getString(R.string.title_scan), getString(R.string.err_code_scanner_library_not_ready_yet),
                            getString(R.string.btn_retry), getString(R.string.btn_cancel), null),
                    "ee.syrenor.CodeScannerFragment.TAG_SCANNER_LIBRARY_NOT_READY");
            barcodeDetector.release();
            return false;
        }

        // Uses the back camera when there is one and the front camera otherwise, at the
        // screen-sized preview, 15 fps and with autofocus on.
        cameraSource = new CameraSource.Builder(getActivity().getApplicationContext(), barcodeDetector)
                .setFacing(AppUtil.hasBackCamera(getContext()) ? CameraSource.CAMERA_FACING_BACK : CameraSource.CAMERA_FACING_FRONT)
                .setRequestedPreviewSize(previewSize[0], previewSize[1])
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(true)
                .build();

        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.code_scanner_fragment_layout, container, false);

        previewSize = AppUtil.getScreenSize(getActivity());
        preview = (CameraSourcePreview) view.findViewById(R.id.preview_code_scanner);

        // This only builds the source. The preview is started by startCameraSource, which is
        // called from onResume and from the retry path.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // We have permission to use the camera
            createCameraSource();

        } else {
            // No camera permission yet - request it, explaining first if needed
            requestCameraPermission(false);
        }

        // The subscription lets the dialog results reach onDialogEvent; onDestroyView removes it.
        SessionManager.subscribeActivity(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preview != null) preview.release();
    }

    @Override
    public void onDestroyView() {
        SessionManager.unsubscribeActivity(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event) {
        if (event.isFor("ee.syrenor.CodeScannerFragment.TAG_UNABLE_TO_SCAN_WITHOUT_PERMISSION")) {
            if (getActivity() != null) getActivity().finish();

        } else if (event.isFor("ee.syrenor.CodeScannerFragment.TAG_PLAY_SERVICES_NOT_AVAILABLE_FATAL")) {
            getActivity().finish();

        } else if (event.isFor("ee.syrenor.CodeScannerFragment.TAG_PERMISSION_EXPLANATION")) {
            if (event.isForAction(DialogEvent.BUTTON_POSITIVE)) {
                requestCameraPermission(true);
            } else {
                getActivity().finish();
            }

        } else if (event.isFor("ee.syrenor.CodeScannerFragment.TAG_SCANNER_LIBRARY_NOT_READY")) {
            if (event.isForAction(DialogEvent.BUTTON_POSITIVE)) {
                if (createCameraSource()) startCameraSource();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (preview != null) preview.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestId, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Handles only request code 0; other codes go to the superclass. Denial, including an
        // empty result array, shows a dialog whose OK button finishes the activity through
        // onDialogEvent.
        if (requestId == 0) {

            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // PERMISSION DENIED!
                DialogUtil.showDialogFragment(this,
                        MessageDialogFragment.newInstance(getString(R.string.title_scan),
                                getString(R.string.err_without_permission_unable_to_scan),
                                getString(R.string.btn_ok)), "ee.syrenor.CodeScannerFragment.TAG_UNABLE_TO_SCAN_WITHOUT_PERMISSION");

            } else {
                // We got permission!
                logger.debug("onRequestPermissionsResult - we got the permission!");
                // After the permission is granted the source is built here, and starting it is
                // left to startCameraSource.
                createCameraSource();
            }
            return;
        }

        super.onRequestPermissionsResult(requestId, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        startCameraSource();
    }
}
