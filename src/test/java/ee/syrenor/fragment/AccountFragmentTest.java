/*
 * Robolectric test of the logged-in customer's account page. It opens the profile tab and checks
 * the page id, the greeting and the three tabs with their titles. Scrolling the tab's content by
 * 60 pixels must move the shared header up by the same amount.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @Test
    public void showsTheProfileOfTheLoggedInCustomer() {
        MainActivity activity = AccountScreens.startMain();
        AccountScreens.logIn(activity);
        AccountAddressFragment profileTab = AccountScreens.openProfileTab(activity, 1, AccountAddressFragment.class);
        // After opening the profile, the main screen reports page 6.
        assertEquals(6, activity.getPageId());
        View account = activity.getProfileFragment().getView();

        assertEquals(activity.getString(R.string.text_hello_x_1, "Mari Maasikas"),
                ((TextView) account.findViewById(R.id.text_account_greeting_1)).getText().toString());
        TabLayout tabs = account.findViewById(R.id.tab_account_browse);
        assertEquals(3, tabs.getTabCount());
        // Tabs are zero-based, so tab 1 is the general profile and tab 2 is the cards.
        assertEquals(AccountScreens.text(R.string.text_profile_general), tabs.getTabAt(1).getText().toString());
        assertEquals(AccountScreens.text(R.string.title_my_cards), tabs.getTabAt(2).getText().toString());

        // Scrolling the tab's content slides the shared header up with it.
        EditText firstName = profileTab.getView().findViewById(R.id.input_account_info_first_name);
        // The content must load before scrolling, or there would be nothing to scroll.
        ShopTestSupport.waitUntil("the profile", () -> firstName.getText().length() > 0);
        NestedScrollView scroll = profileTab.getView().findViewById(R.id.scroll_account_info);
        scroll.scrollTo(0, 60);
        AccountScreens.settle();
        // Scrolling by 60 gives a translation of -60; the 1 pixel tolerance allows for rounding.
        assertEquals(-60f, account.findViewById(R.id.layout_account_header).getTranslationY(), 1f);
    }
}
