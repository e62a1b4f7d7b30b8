/*
 * Opens page 6 for a logged-in customer on a fresh server and checks the club list: the voucher
 * row, the amount left until the next voucher, and the action to open a voucher.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyFragmentTest {

    @Test
    public void profileClubTabShowsTheCustomersBonusesAndVouchers() {
        CheckoutTestSupport.freshServer();
        ClubTestSupport.logIn();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ee.syrenor.PAGE_ID", 6);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The voucher code shows only after the club data has arrived, so it marks the list as
        // loaded.
        ShopTestSupport.waitUntil("the club voucher row", () -> ClubTestSupport.showsText(
                activity.findViewById(R.id.recycler_account_loyalty), "LV-1001"));
        View list = activity.findViewById(R.id.recycler_account_loyalty);
        // The purchase bonus of 80 of 100 EUR shows how much is left until the next voucher.
        assertNotNull(ClubTestSupport.findText(list, activity.getString(R.string.text_x_until_next_voucher, "20 €")));
        assertNotNull(ClubTestSupport.findText(list, "Open voucher"));
    }
}
