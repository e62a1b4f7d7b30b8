/*
 * Builds a dialog whose only content is a spinning ProgressBar with margin_generic_2 padding on
 * every side, placed in an AlertDialog styled with AppCompatAlertDialogStyle. newInstance takes no
 * arguments, so every copy looks the same.
 */
package ee.syrenor.checkout.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import ee.syrenor.R;
import ee.syrenor.base.dialog.BaseDialogFragment;

/**
 * A spinner shown while a request runs, under the request's tag. Cancelling it sends DialogEvent
 * action 3 for that tag.
 */
public class ProgressDialogFragment extends BaseDialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(getActivity());
        // getDimensionPixelSize rounds the dimension to whole pixels, and the one value pads all
        // four sides evenly.
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_generic_2);
        progressBar.setPadding(padding, padding, padding, padding);
        return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setView(progressBar)
                .create();
    }
}
