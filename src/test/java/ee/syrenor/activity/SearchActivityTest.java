package ee.syrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchFromTheToolbarAndAgainFromTheHistory() {
        MainActivity main = CatalogueTestSupport.startMain();
        main.findViewById(R.id.menu_search).performClick();
        SearchActivity search = CatalogueTestSupport.follow(main, SearchActivity.class);
        SearchView searchView = searchView(search.getWindow().getDecorView());

        // An empty query is not searched: the screen stays on the history.
        searchView.setQuery("", true);
        ShopTestSupport.waitUntil("idle", () -> true);
        assertNull(CatalogueTestSupport.find(search, R.id.text_search_item_name, null));

        // Typing on while the results load: they are still for the searched word, and bold it.
        searchView.setQuery("sipsik", true);
        searchView.setQuery("sipsikk", false);
        TextView name = CatalogueTestSupport.waitForText(search, "Sipsik (audioraamat)");
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, name.length(), StyleSpan.class).length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        search(searchView, "kevade");
        CatalogueTestSupport.waitForText(search, "Kevade (1969)");

        // Clearing the query shows the recent searches; tapping one searches it again.
        searchView.setQuery("", false);
        CatalogueTestSupport.waitForText(search, "Recently searched");
        CatalogueTestSupport.tapText(search, R.id.text_search_history, "sipsik");
        CatalogueTestSupport.waitForText(search, "Sipsik (audioraamat)");
        assertNull(CatalogueTestSupport.find(search, R.id.text_search_item_name, "Kevade"));
    }

    /** Submits the query and lets the app store it in the history (it does so half a second later). */
    private static void search(SearchView searchView, String query) {
        searchView.setQuery(query, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
