/*
 * Shows one news article as a wide header image above a WebView that renders the article's title
 * and HTML body, styled by a local stylesheet. onCreate reads the serialized article from the
 * launching Intent and sizes the image. It then calls bindImage, loadArticle and setupToolbar in
 * that order; loadArticle must come before setupToolbar because it sets the title the toolbar
 * shows. The nested WebView client toggles the progress indicator as pages start and finish, and
 * it sends tel, http(s) and mailto links to external apps instead of navigating inside the view.
 */
package ee.syrenor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.rey.material.widget.ProgressView;

import ee.syrenor.R;
import ee.syrenor.dto.Image;
import ee.syrenor.image.PictureLoader;
import ee.syrenor.network.api.magento.dto.News;
import ee.syrenor.util.AppUtil;

import java.util.ArrayList;

/**
 * News browser activity.<br>
 * Each article is shown in a webview.
 */
public class NewsBrowserActivity extends BaseAuthActivity {
    /**
     * Article deserialized from the Intent extra; onCreate finishes the activity when it is null,
     * so every later method assumes it is set.
     */
    private News news;
    /**
     * Filled only by loadArticle; until then it is null, so setting up the toolbar earlier would
     * show no title.
     */
    private String title;

    private ImageView imageView;

    /**
     * Placeholder shown while the wide picture loads; protected so a subclass can swap it together
     * with scaleType.
     */
    @DrawableRes
    protected int placeholderRes = R.drawable.ic_smaller_placeholder_box;

    protected ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    private ViewGroup rootContainer;

    private ProgressView progressView;

    private WebView webView;

    /**
     * Sets the image height to a third of screenSize[0], e.g. a width of 1080 gives 360. It runs
     * from onCreate before the first layout, so editing the existing params object without calling
     * setLayoutParams still takes effect.
     */
    private void resizeImageHeight(final int[] screenSize) {
        final int maxWidth = screenSize[0];

        // Image height is a third of the available width
        final double targetHeight = maxWidth / 3.0;
        // The cast truncates, so a width of 1000 gives 333.33 and then 333.
        final int height = (int)targetHeight;

        final ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
    }

    /**
     * Removes any existing toolbar and inflates a fresh one at index 0 of the root, so repeated
     * calls after configuration changes leave exactly one toolbar. It assigns the inherited
     * toolbar field before the title and the back-arrow navigation icon are applied.
     */
    private void setupToolbar() {
        // Skip if toolbar not needed
        if (rootContainer == null) { return; }

        // Remove old one (if such exists)
        final View oldToolbar = rootContainer.findViewById(R.id.toolbar);
        if (oldToolbar != null) {
            rootContainer.removeView(oldToolbar);
        }

        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false so it can be inserted explicitly at position 0, above
        // the image and WebView.
        final Toolbar toolbar = (Toolbar)inflater.inflate(R.layout.include_toolbar, rootContainer, false);
        rootContainer.addView(toolbar, 0);

        this.toolbar = toolbar;

        // Set toolbar title to the article title
        final String toolbarTitle = title;

        setToolbarTitle(toolbarTitle);
        getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
     */
    private void updateProgress(final boolean inProgress) {
        final int visibility = inProgress ? View.VISIBLE : View.GONE;
        progressView.setVisibility(visibility);
    }

    /**
     * News (image) binding
     */
    public void bindImage() {
        imageView.setScaleType(scaleType);
        imageView.setBackgroundColor(getResources().getColor(R.color.background_generic_9));

        PictureLoader.display(this, imageView);

        final String pictureWide = news.getPictureWide();
        // On success the generic background colour set above is cleared, so it only shows behind
        // the placeholder or after a failed load; a null bitmap leaves it in place.
        final PictureLoader.PictureLoadListener pictureLoadListener = new PictureLoader.PictureLoadListener() {
            @Override
            public void onError() {
                final News logNews = news;
                logger.debug("bindProduct ImageUtil onError: " + logNews.getTitle());
            }

            @Override
            public void onSuccess(final Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setBackgroundResource(0);
                }
            }
        };
        PictureLoader.display(this, pictureWide, imageView, placeholderRes, true, true, true, null, true, pictureLoadListener);

        // Launch gallery browser
        final boolean hasImageGallery = !news.getPictures().isEmpty();
        // With gallery pictures, tapping the header opens ImagesActivity; with none, the image is
        // made non-clickable and non-focusable so taps do nothing.
        if (hasImageGallery) {
            imageView.setOnClickListener(view -> {
                final Intent intentActivity = new Intent(getApplicationContext(), ImagesActivity.class);
                final ArrayList<Image> newsImages = new ArrayList<>();
                // All of the article's pictures are wrapped in a single Image, so the list passed
                // to the gallery always holds exactly one element.
                newsImages.add(new Image(news.getPictures()));
                intentActivity.putExtra("ee.syrenor.EXTRA_IMAGES", newsImages);
                startActivity(intentActivity);
            });
        } else {
            imageView.setClickable(false);
            imageView.setFocusableInTouchMode(false);
        }
    }

    /**
     * Load HTML article into web view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadArticle() {
        // Looks the WebView up in the inflated layout, so this must run after setContentView; the
        // field is what onPause and onResume later use.
        webView = (WebView)findViewById(R.id.webview_payment_browser);
        webView.setScrollContainer(false);
        final NewsWebViewClient newsWebViewClient = new NewsWebViewClient();

        webView.setWebViewClient(newsWebViewClient);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Sets the title field used by setupToolbar. The title is HTML-escaped before it goes into
        // the h1, so characters such as < or & show literally; a null title is rendered as the
        // literal text null.
        title = news.getTitle();
        final String htmlTitle = title == null ? "null" : TextUtils.htmlEncode(title);
        final String htmlHeader = "<HTML>" + "<HEAD>" + "<LINK href=\"file:///android_asset/news_browser" + ".css\"" + " type=\"text/css\"" + " rel=\"stylesheet\"/></HEAD>" + "<body><h1>" + htmlTitle + "</h1></br>";
        // The post content is inserted without escaping, so its markup is rendered as HTML and
        // styled by the stylesheet linked in the header.
        final String postContent = news.getPostContent();
        final String htmlFooter = "</body></HTML>";
        final String data = htmlHeader + postContent + htmlFooter;
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    // [START Lifecycle]
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds only the toolbar so it picks up resources for the new configuration; the image
        // and the loaded article stay as they are.
        setupToolbar();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity_layout);

        rootContainer = (ViewGroup)findViewById(R.id.layout_generic_root);

        // Only index 0 of the returned size is used, as the width for the image height.
        final int[] screenSize = AppUtil.getScreenSize(this, R.dimen.form_field_max_width);
        imageView = (ImageView)findViewById(R.id.image_news_item_page);
        resizeImageHeight(screenSize);

        this.progressView = (ProgressView)this.rootContainer.findViewById(R.id.progress);

        // Missing extras and a missing article both reach finish() below, before any binding that
        // would dereference news.
        if (getIntent().getExtras() != null) {
            news = (News)getIntent().getExtras().getSerializable("ee.syrenor.NewsArticle");
        }

        if (news == null) {
            logger.error("onCreate: ARTICLE IS EMPTY");
            finish();
            return;
        }

        // loadArticle sets title, which setupToolbar then reads, so these two calls must keep this
        // order.
        bindImage();
        loadArticle();
        setupToolbar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // webView is assigned only by loadArticle, so it is still null if onCreate finished early;
        // any exception from the WebView is logged and swallowed so the lifecycle callback
        // completes.
        if (webView != null) {
            try {
                webView.onPause();
            }
            catch (final Exception e) {
                logger.error("onPause");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same guard as onPause: no WebView when onCreate aborted, and WebView failures are only
        // logged.
        if (webView == null) {
            return;
        }
        try {
            webView.onResume();
        }
        catch (final Exception e) {
            logger.error("onResume");
        }
    }
    // [END]

    // [START Helpers]
    private class NewsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            // Hides the spinner once a load completes, including the initial load of the built
            // HTML.
            logger.info("onPageFinished: " + url);
            super.onPageFinished(view, url);
            updateProgress(false);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            logger.info("onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            // Shows the spinner for every load, including the first data load from loadArticle.
            updateProgress(true);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            logger.error("onReceivedError - failingUrl: " + failingUrl + ", errorCode: " + errorCode + ", description: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            logger.error("onReceivedSslError: " + error);
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            final String text = "shouldOverrideUrlLoading: " + url;
            logger.info(text);

            /*
             * Call Implicit Intent
             */
            if (url.startsWith("tel:")) {
                // Phone links go to a call intent through AppUtil; returning true keeps the
                // WebView from trying to load the tel scheme itself.
                final Activity activity = NewsBrowserActivity.this;
                AppUtil.startCall(activity, getString(R.string.text_make_call), url);

                return true;
            }
            /*
             * If link leads to other web page then open it outside of this activity
             */
            else if (url.startsWith("http:") || url.startsWith("https:")) {
                // Any http or https link in the article leaves this screen and opens externally,
                // so the WebView only ever shows the locally built HTML.
                final Activity activity = NewsBrowserActivity.this;
                AppUtil.openBrowser(activity, getString(R.string.text_open_link), url);

                return true;
            } else if (url.startsWith("mailto:")) {
                final Activity activity = NewsBrowserActivity.this;
                AppUtil.sendMailIntent(activity, getString(R.string.text_send_email), url);

                return true;
            } else {
                // Remaining schemes, such as in-page anchors, fall back to default WebView
                // handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
    // [END]
}
