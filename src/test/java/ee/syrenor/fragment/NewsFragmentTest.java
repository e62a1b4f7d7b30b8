/*
 * Opens the news page from the drawer with English set and checks that the server's three articles
 * are listed with title and formatted date. Tapping the second article must start the news browser
 * with that article serialized in the intent. The drawer is waited for, and the main looper is
 * advanced, before the list is read.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.activity.NewsBrowserActivity;
import ee.syrenor.network.api.magento.dto.News;
import ee.syrenor.util.PrefsHelper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Test
    public void drawerNewsPageListsTheServersNewsAndOpensAnArticle() {
        ShopTestSupport.startServer();
        PrefsHelper.setLanguage(RuntimeEnvironment.getApplication(), "en");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The drawer's news entry is inflated after setup, so it may be absent at first.
        ShopTestSupport.waitUntil("the drawer", () -> activity.findViewById(R.id.layout_news) != null);
        activity.findViewById(R.id.layout_news).performClick();
        // Moves the main looper's clock forward a second, so main-thread work delayed by the click
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShopTestSupport.waitUntil("the news list", () -> {
            RecyclerView list = activity.findViewById(R.id.recycler_news_n_list);
            // The list must be shown and hold exactly three rows, one per article from the server.
            return list != null && list.isShown() && list.getChildCount() == 3;
        });

        RecyclerView list = activity.findViewById(R.id.recycler_news_n_list);
        TextView title = list.getChildAt(0).findViewById(R.id.text_news_n_name);
        TextView date = list.getChildAt(0).findViewById(R.id.text_news_n_autor);
        assertEquals("Raamatumess tuleb taas", title.getText().toString());
        // The date comes out as day.month.year, then a bar, then hours:minutes.
        assertEquals("10.03.2025 | 09:00", date.getText().toString());

        list.getChildAt(1).findViewById(R.id.card_news_n_item).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), started.getComponent().getClassName());
        // The article goes along whole as a Serializable extra, so its body can be checked without
        // another server call.
        News article = (News) started.getSerializableExtra("ee.syrenor.NewsArticle");
        assertEquals("Uued e-raamatud", article.getTitle());
        assertTrue(article.getPostContent().contains("E-raamatute valikus"));
    }
}
