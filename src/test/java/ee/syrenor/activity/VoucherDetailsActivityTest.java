/*
 * Robolectric test that opens a club voucher from the account's loyalty list and checks its detail
 * screen. The screen raises the window to full brightness, draws the QR code as a bitmap and shows
 * the voucher number. Sharing from the menu writes a temporary image that the media scanner
 * records.
 */
package ee.syrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class VoucherDetailsActivityTest {

    @Test
    public void openedVoucherShowsItsQrCodeBrightlyAndSharesItAsAnImage() {
        // The loyalty list only has vouchers for a logged-in customer.
        ClubTestSupport.logIn();
        // Starts the main screen straight on page 6, where the loyalty list sits, without going
        // through the drawer.
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ee.syrenor.PAGE_ID", 6);
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The rows load asynchronously, so the open button exists only once the voucher number
        // shows.
        ShopTestSupport.waitUntil("the club voucher row", () -> ClubTestSupport.showsText(
                mainActivity.findViewById(R.id.recycler_account_loyalty), "LV-1001"));

        mainActivity.findViewById(R.id.recycler_account_loyalty).findViewById(R.id.button_voucher_open).performClick();
        // The voucher is opened for a result, so the intent is taken from the started-for-result
        // record.
        Intent opened = shadowOf(mainActivity).getNextStartedActivityForResult().intent;
        VoucherDetailsActivity activity = Robolectric.buildActivity(VoucherDetailsActivity.class, opened).setup().get();

        // A brightness of 1 means full brightness, and the zero tolerance requires exactly that
        // value.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        ImageView qr = activity.findViewById(R.id.image_voucher_qr_2);
        // The QR code is drawn asynchronously, and a BitmapDrawable shows that it is done.
        ShopTestSupport.waitUntil("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertTrue(ClubTestSupport.showsText(activity.getWindow().getDecorView(), activity.getString(R.string.text_nr_x, "LV-1001")));

        shadowOf(activity).clickMenuItem(R.id.menu_club_share);
        // Sharing saves the image and passes its path to the media scanner, so a recorded path
        // marks the end of the save.
        ShopTestSupport.waitUntil("the shared voucher image", () -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        File image = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The file name begins with "tmp_" and the voucher number, and a non-zero length shows the
        // image was written.
        assertTrue(image.getName(), image.getName().startsWith("tmp_LV-1001_") && image.length() > 0);
    }
}
