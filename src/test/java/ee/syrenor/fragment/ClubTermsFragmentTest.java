/*
 * Opens the main activity straight on page 12 and checks that the club terms view exists and fills
 * with the server's English terms text.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ClubTermsFragmentTest {

    @Test
    public void clubTermsPageShowsTheTerms() {
        ShopTestSupport.startServer();
        // English is chosen before the activity is built, so the expected sentence matches the
        // language the page asks for.
        PrefsHelper.setLanguage(RuntimeEnvironment.getApplication(), "en");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ee.syrenor.PAGE_ID", 12);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // The view is there at once; its text arrives later from the server, hence the wait after
        // it.
        assertNotNull(activity.findViewById(R.id.text_terms_conditions));
        ShopTestSupport.waitUntil("the terms", () -> ClubTestSupport.showsText(activity.findViewById(R.id.text_terms_conditions),
                "Every purchase sum target reached gives a gift voucher."));
    }
}
