/*
 * Checks NewsBrowserActivity on one article. A News object parsed with Gson from JSON is passed in
 * the intent, and the activity loads styled HTML into its WebView. Its WebViewClient sends tel,
 * mailto and https links out through choosers. Tapping the picture opens ImagesActivity with the
 * article picture, whose URLs point at the local test server base returned by startServer.
 */
package ee.syrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;

import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.dto.Image;
import ee.syrenor.network.api.magento.dto.News;

@RunWith(RobolectricTestRunner.class)
public class NewsBrowserActivityTest {

    @Test
    public void articleShowsStyledHtmlAndHandsLinksAndGalleryOn() throws Exception {
        String base = ShopTestSupport.startServer();
        // The title holds an ampersand so the HTML check can see it escaped. The content holds a
        // tel link that must pass through unchanged.
        News news = new Gson().fromJson("{\"post_id\":\"11\",\"title\":\"Fair & more\","
                + "\"post_content\":\"<p>Call <a href=\\\"tel:+3725550000\\\">us</a></p>\","
                + "\"pictures\":\"" + base + "media/news/11-wide.png\",\"wide_picture\":\"" + base + "media/news/11-wide.png\"}", News.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsBrowserActivity.class);
        intent.putExtra("ee.syrenor.NewsArticle", news);
        NewsBrowserActivity activity = Robolectric.buildActivity(NewsBrowserActivity.class, intent).setup().get();

        assertEquals("Fair & more", activity.getToolbar().getTitle().toString());
        WebView webView = activity.findViewById(R.id.webview_payment_browser);
        // The last loadDataWithBaseURL call holds the page. Its stylesheet link points at an
        // asset, which is then opened to prove it exists and is not empty.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Fair &amp; more</h1>"));
        assertTrue(html, html.contains("<a href=\"tel:+3725550000\">us</a>"));
        assertTrue(html, html.contains("href=\"file:///android_asset/news_browser.css\""));
        try (InputStream css = activity.getAssets().open("news_browser.css")) {
            assertTrue(css.read() > 0);
        }

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Each link returns true, so the WebView does not load it, and each starts a chooser.
        // chosen reads the wrapped intent: a dial action for tel, and the same URI for mailto and
        // https.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+3725550000"));
        assertEquals(Intent.ACTION_DIAL, chosen(activity).getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@shop.example"));
        assertEquals("mailto:info@shop.example", chosen(activity).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://shop.example/fair"));
        assertEquals("https://shop.example/fair", chosen(activity).getDataString());

        activity.findViewById(R.id.image_news_item_page).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), gallery.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Image> images = (ArrayList<Image>) gallery.getSerializableExtra("ee.syrenor.EXTRA_IMAGES");
        // The first image in the gallery list carries the wide picture URL from the JSON.
        assertEquals(base + "media/news/11-wide.png", images.get(0).getPictureUrl());
    }

    /**
     * Fails unless the next started intent is a chooser, then returns the intent it wraps.
     */
    private static Intent chosen(NewsBrowserActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
