/*
 * Drives the voucher scanner with a logged-in customer. The discounts screen is built the way the
 * cart page would start it, its scan menu opens the scanner activity, and the scanner's preview
 * surface is created by hand. A code is then fed to the camera source, and the scanner's result is
 * delivered back so the code appears in the discounts list. Camera support and permission are
 * granted first, before any screen exists.
 */
package ee.syrenor.fragment;

import static ee.syrenor.CheckoutTestSupport.deliverResult;
import static ee.syrenor.CheckoutTestSupport.next;
import static ee.syrenor.ClubTestSupport.showsText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.AddDiscountsActivity;
import ee.syrenor.activity.CodeScannerActivity;

/** Scanning a voucher code on the discounts screen: the code the camera sees is added to the account. */
@RunWith(RobolectricTestRunner.class)
public class CodeScannerFragmentTest {

    @Test
    public void scannedCodeIsAddedAsADiscount() {
        CheckoutTestSupport.freshServer();
        ClubTestSupport.logIn();
        // Both the camera feature and the camera permission are set before the discounts activity
        // is built, so the scan flow does not stop on a missing camera or a permission request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // As the cart page starts it (AddDiscountsActivity.startForResult).
        AddDiscountsActivity discounts = Robolectric.buildActivity(AddDiscountsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDiscountsActivity.class)
                        .putExtra("ee.syrenor.EXTRA_SELECTED_DISCOUNTS", new ArrayList<>())).setup().get();
        View list = discounts.findViewById(R.id.recycler_discounts);
        // The list has loaded once the customer's existing gift card shows.
        ShopTestSupport.waitUntil("the customer's discounts", () -> showsText(list, "GIFT10"));

        assertTrue(shadowOf(discounts).clickMenuItem(R.id.menu_discounts_scan));
        CodeScannerActivity scanner = next(discounts, CodeScannerActivity.class);
        // The surface view sits somewhere inside the preview layout and is found by a depth-first
        // search.
        SurfaceView surface = findSurface(scanner.findViewById(R.id.preview_code_scanner));
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        // Robolectric never creates the surface on its own, so every registered callback gets
        // surfaceCreated to let the scanner start its camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Returns false when the camera is not running, which fails the assert with the given
        // message.
        assertTrue("the camera is not filming", CameraSource.feedBarcode("GIFT25"));
        // A recognized code finishes the scanner straight away.
        assertTrue(scanner.isFinishing());

        deliverResult(discounts, scanner);
        // The code only shows in the list after the result is delivered and the discounts screen
        // has added it.
        ShopTestSupport.waitUntil("the scanned code in the list", () -> showsText(list, "GIFT25"));
    }

    /**
     * Returns the view itself if it is a SurfaceView, otherwise the first one found depth-first
     * among its children, or null when there is none.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SurfaceView surface = findSurface(((ViewGroup) view).getChildAt(i));
            if (surface != null) {
                return surface;
            }
        }
        return null;
    }
}
