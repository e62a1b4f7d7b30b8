/*
 * Runs an online payment for an order inside a WebView and turns the page on which the flow ends
 * into a result. startPayment builds the start, success and failure URLs for a language and an
 * order id, then launches the activity for a result; onCreate reads them back and cancels if the
 * start URL is missing. The WebView lives in the WebViewHolder singleton so it survives
 * recreation: onStart attaches it, creating and loading it only the first time, and onStop and
 * onDestroy detach it. It is released only when the activity finishes. A success URL leads to
 * startConfirmOrder, whose answer arrives on the event bus; a failure URL shows a dialog whose
 * dismissal closes the payment.
 */
package ee.syrenor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.logging.Logger;

import com.rey.material.widget.ProgressView;
import com.squareup.otto.Subscribe;

import ee.syrenor.HttpCredentials;
import ee.syrenor.R;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.dto.OrderDataResp;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.Order;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.LanguageManager;
import ee.syrenor.util.WebViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class PaymentBrowserActivity extends BaseReviewActivity {
    /**
     * Order id from the Intent; logged when the payment ends and returned by getOrderId.
     */
    private String orderId;

    /**
     * First page of the payment flow; it is loaded only when a new WebView is created, never into
     * a reused one.
     */
    private String startUrl;

    private ViewGroup rootContainer;

    /**
     * A URL counts as a successful payment only if it starts with this value.
     */
    private String successUrl;

    private String failureUrl;

    /**
     * Built lazily from successUrl and failureUrl on the first isPaymentEndUrl call and never
     * rebuilt, so both URLs must already be read from the Intent by then.
     */
    private ArrayList<String> endUrls;

    // [START Helpers]
    public static void startPayment(final Fragment fragment, final String orderId, final String language, final int reqCode) {
        // language and orderId fill the two %s slots in that order, so language "et" and order
        // "42" give a start URL with an et path segment that ends in order_id=42.
        String paymentStartUrl = fragment.getString(R.string.api_base_url) + "index.php/%s/redirect/sendapp?order_id=%s";
        paymentStartUrl = String.format(paymentStartUrl, language, orderId);

        // The end URLs depend only on the language, not on the order id.
        String paymentEndUrlSuccess = fragment.getString(R.string.api_base_url) + "%s/redirect/successapp";
        paymentEndUrlSuccess = String.format(paymentEndUrlSuccess, language);

        String paymentEndUrlFailure = fragment.getString(R.string.api_base_url) + "%s/redirect/failureapp";
        paymentEndUrlFailure = String.format(paymentEndUrlFailure, language);

        final StringBuilder builder = new StringBuilder();
        builder.append("start - paymentStartUrl: ");
        builder.append(paymentStartUrl);
        builder.append(", paymentEndUrlSuccess: ");
        builder.append(paymentEndUrlSuccess);
        builder.append(", paymentEndUrlFailure: ");
        builder.append(paymentEndUrlFailure);

        Logger.getLogger(PaymentBrowserActivity.class).info(builder.toString());

        // The result is delivered to the calling fragment's onActivityResult under reqCode.
        final Intent intent = new Intent(fragment.getActivity(), PaymentBrowserActivity.class);
        intent.putExtra("ee.syrenor.EXTRA_PAYMENT_START_URL", paymentStartUrl);
        intent.putExtra("ee.syrenor.EXTRA_PAYMENT_END_URL_SUCCESS", paymentEndUrlSuccess);
        intent.putExtra("ee.syrenor.EXTRA_PAYMENT_END_URL_FAIL", paymentEndUrlFailure);
        intent.putExtra("ee.syrenor.EXTRA_ORDER_ID", orderId);
        fragment.startActivityForResult(intent, reqCode);
    }

    // [START Dialogs]
    private void showPaymentFailedDialog(final String title, final String msg) {
        // Must equal the tag checked in onDialogEvent, otherwise dismissing this dialog would not
        // close the payment.
        final String tag = "ee.syrenor.PaymentBrowserActivity.TAG_DIALOG_PAYMENT_FAILED";

        DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(title, msg, getString(R.string.btn_ok)), tag);
    }

    /**
     * Holds the shared WebView while this activity is started; it is emptied on stop and destroy
     * so this activity's view tree no longer holds the WebView.
     */
    private ViewGroup webViewContainer;

    /**
     * Voidab viited vebile mis avati Activity-s.
     */
    private void clearWebViewInstanceFromActivityReferences() {
        logger.info("clearWebViewInstanceFromActivityReferences");
        // Empties the container and unsets both clients, because the clients are inner classes
        // that reference this activity; the WebView itself stays in the holder so a later onStart
        // can reuse it.
        if (webViewContainer != null) {
            webViewContainer.removeAllViews();
        }

        if (WebViewHolder.getInstance().getWebView() != null) {
            WebViewHolder.getInstance().getWebView().setWebChromeClient(null);
            WebViewHolder.getInstance().getWebView().setWebViewClient(null);
        }
    }
    // [END]

    // [START Web View]
    private boolean isMailto(final String url) {
        // Null or empty input gives false; lowercasing with the English locale lets MAILTO: match
        // too, whatever the device locale.
        if (TextUtils.isEmpty(url)) { return false; }

        final String urlLowercase = url.toLowerCase(Locale.ENGLISH);
        final boolean isMailto = urlLowercase.startsWith("mailto:");
        return isMailto;
    }

    /**
     * Tests the url against both end URLs with AppUtil.containsText and returns on the first
     * match, so success and failure are not told apart here; onPaymentEnded does that.
     */
    private boolean isPaymentEndUrl(final String url) {
        if (endUrls == null) {
            endUrls = new ArrayList<>();
            logger.info("isPaymentEndUrl: Using success url: " + successUrl);
            logger.info("isPaymentEndUrl: Using failure url: " + failureUrl);
            endUrls.add(successUrl);
            endUrls.add(failureUrl);
        }

        for (final String endUrl : endUrls) {
            if (AppUtil.containsText(url, endUrl)) { return true; }
        }

        return false;
    }

    /**
     * Success needs a non-empty url that begins with successUrl. For example, successUrl followed
     * by a query string counts as success, while the failure URL or a URL that only contains
     * successUrl further in counts as failure.
     */
    private boolean isPaymentSuccess(final String url) {
        logger.info("isPaymentSuccess: We got \"" + url + "\", we are expecting: \"" + successUrl + "\"");
        return !TextUtils.isEmpty(url) && url.startsWith(successUrl);
    }

    /**
     * Only logs page-side JavaScript dialogs, console output, permission requests and timeouts,
     * and otherwise keeps the default behaviour; it makes no payment decisions.
     */
    private class PaymentWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
            logger.info("onConsoleMessage: " + consoleMessage);
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
            logger.info("onJsPrompt: " + url + ", " + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
            logger.info("onJsAlert: " + url + ", " + message);
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result) {
            logger.info("onJsBeforeUnload: " + url + ", " + message);
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
            logger.info("onJsConfirm: " + url + ", " + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsTimeout() {
            logger.info("onJsTimeout");
            return super.onJsTimeout();
        }

        @Override
        public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
            final StringBuilder builder = new StringBuilder();
            builder.append("onConsoleMessage: ");
            builder.append(message);
            builder.append(", lineNumber: ");
            builder.append(lineNumber);
            builder.append(", sourceID: ");
            builder.append(sourceID);
            logger.info(builder.toString());
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            logger.info("onPermissionRequest: " + request);
            super.onPermissionRequest(request);
        }

        @Override
        public void onPermissionRequestCanceled(final PermissionRequest request) {
            logger.info("onPermissionRequestCanceled: " + request);
            super.onPermissionRequestCanceled(request);
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    // [END]

    // [START UI Elements]
    private ProgressView progressView;

    /**
     * Attaches the shared WebView to this activity's container, creating and configuring it only
     * when the holder has none. It runs from onStart, after onCreate has found webViewContainer
     * and read startUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        /*
         * If (when Activity is recreated), do NOT create new WebView, re-use old webView and bind
         * it to the Activity lifecycle.
         */
        WebView webView = WebViewHolder.getInstance().getWebView();
        // isInit controls both the setup and the initial load; a reused view keeps its current
        // page and history.
        final boolean isInit = webView == null;

        logger.info("initWebView - isInit: " + isInit);

        if (isInit) {
            webView = new WebView(this);
            webView.setTag("webview_payment_browser");

            /*
             * Setup Web Settings
             */
            final WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportMultipleWindows(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setWebViewClient(new PaymentWebViewClient());
            webView.setWebChromeClient(new PaymentWebChromeClient());

            /*
             * Bind to holder so that same WebView instance can be freed when Activity is finishing.
             */
            WebViewHolder.getInstance().attach(webView);
        }

        /*
         * Each time, set new clients bound to the current Activity instance.
         */
        webView.setWebViewClient(new PaymentWebViewClient());
        // A reused WebView had its clients set to null by onStop or onDestroy, so new ones bound
        // to this activity instance are always installed before it is shown.
        webView.setWebChromeClient(new PaymentWebChromeClient());

        /*
         * Detach from the old parent, otherwise addView() will fail.
         */
        if (webView.getParent() != null && (webView.getParent() instanceof ViewGroup)) {
            final ViewGroup viewGroup = (ViewGroup)webView.getParent();
            viewGroup.removeAllViews();
        }
        // addView throws if the view still has a parent, which is why the old parent is emptied
        // first.
        webViewContainer.addView(webView);

        /*
         * Load HTTP request - only if WebView was re-initialized
         */
        if (isInit) {
            // The first load is posted to the container's queue, and the view is fetched from the
            // holder when it runs; an empty startUrl loads nothing.
            webViewContainer.post(() -> {
                if (TextUtils.isEmpty(startUrl)) { return; }

                WebViewHolder.getInstance().getWebView().loadUrl(startUrl);
            });
        }
    }
    // [END]

    // [START Toolbar]
    private void setupToolbar() {
        // Skip if toolbar not needed
        if (rootContainer == null) { return; }

        // Remove old one (if such exists)
        final View oldToolbar = rootContainer.findViewById(R.id.toolbar);
        // Replaces any existing toolbar with a new one at index 0, titled with the payment title;
        // its close icon arrives as android.R.id.home in onOptionsItemSelected.
        if (oldToolbar != null) {
            rootContainer.removeView(oldToolbar);
        }

        final LayoutInflater inflater = LayoutInflater.from(this);
        final Toolbar toolbar = (Toolbar)inflater.inflate(R.layout.include_toolbar, rootContainer, false);
        rootContainer.addView(toolbar, 0);

        this.toolbar = toolbar;

        // Set toolbar title to this activities title
        final String toolbarTitle = getString(R.string.title_payment);

        setToolbarTitle(toolbarTitle);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
    }

    /**
     * GONE hides the spinner without keeping its space; the value is also what onSaveInstanceState
     * stores.
     */
    private void updateProgress(final boolean inProgress) {
        final int visibility = inProgress ? View.VISIBLE : View.GONE;
        progressView.setVisibility(visibility);
    }

    // [END]

    // [START Payment Results]
    private void onPaymentFailed() {
        // Only logs and shows the dialog; the payment is closed later, when onDialogEvent sees
        // that dialog dismissed.
        final StringBuilder builder = new StringBuilder();
        builder.append("onPaymentFailed - orderId: ");
        builder.append(orderId);
        logger.info(builder.toString());

        final String title = getString(R.string.title_payment_failed);
        final String msg = getString(R.string.err_payment_failed);

        showPaymentFailedDialog(title, msg);
    }

    private void onPaymentSuccess() {
        final StringBuilder builder = new StringBuilder();
        builder.append("onPaymentSuccess - orderId: ");
        builder.append(orderId);
        logger.info(builder.toString());

        // The outcome of this check comes back as onGetOrderSuccess or onRequestFailed, both
        // filtered by getVerifyTag.
        startConfirmOrder();
    }

    /**
     * Shared entry for both end URLs; it decides by prefix against successUrl. The failure URL
     * differs from the success URL in its last path segment, so it never starts with it and always
     * takes the failure branch.
     */
    protected void onPaymentEnded(final String url) {
        final boolean isSuccess = isPaymentSuccess(url);
        final StringBuilder builder = new StringBuilder();
        builder.append("onPaymentEnded - isSuccess: ");
        builder.append(isSuccess);
        builder.append(", url: ");
        builder.append(url);
        logger.info(builder.toString());

        if (isSuccess) {
            onPaymentSuccess();
        } else {
            onPaymentFailed();
        }
    }

    // [START Order Id]
    @Override
    protected String getOrderId() {
        return orderId;
    }

    // [END]

    // [START Redefined]
    @Override
    protected boolean shouldFinishOnFail() {
        return true;
    }

    // [END]

    // [START Lifecycle]
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Rebuilds the toolbar for the new configuration; the WebView keeps its page.
        logger.info("onConfigurationChanged - newConfig: " + newConfig);
        super.onConfigurationChanged(newConfig);
        setupToolbar();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_payment_activity_layout);

        rootContainer = (ViewGroup)findViewById(R.id.layout_generic_root);
        webViewContainer = (ViewGroup)findViewById(R.id.layout_payment_browser_container);

        // [START Progress view]
        progressView = (ProgressView)rootContainer.findViewById(R.id.progress);
        // [END]

        setupToolbar();

        // Restores the spinner visibility saved in onSaveInstanceState, falling back to VISIBLE if
        // the key is absent; on a first launch the layout's own value is kept.
        if (savedInstanceState != null) {
            final int visibility = savedInstanceState.getInt("ee.apollocinema.STATE_PROGRESS_VISIBILITY", View.VISIBLE);
            progressView.setVisibility(visibility);
        }

        // Any of these can be null when the extra is absent; only startUrl is checked below.
        if (getIntent().getExtras() != null) {
            orderId = getIntent().getExtras().getString("ee.syrenor.EXTRA_ORDER_ID");
            startUrl = getIntent().getExtras().getString("ee.syrenor.EXTRA_PAYMENT_START_URL");
            successUrl = getIntent().getExtras().getString("ee.syrenor.EXTRA_PAYMENT_END_URL_SUCCESS");
            failureUrl = getIntent().getExtras().getString("ee.syrenor.EXTRA_PAYMENT_END_URL_FAIL");
        }

        // The activity reports RESULT_CANCELED and returns before any WebView setup, so onStart
        // then finds an empty startUrl and loads nothing.
        if (TextUtils.isEmpty(startUrl)) {
            logger.error("onCreate: paymentStartUrl can't be empty, aborting ..");

            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // [START Session Manager]
        SessionManager.getInstance(this).logError(this);
        // [END]

        logger.info("onCreate");
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including recreation, so the old activity drops its references to
        // the shared WebView.
        super.onDestroy();

        // Detach web view
        clearWebViewInstanceFromActivityReferences();

        /*
         * Release the WebView kept in the static holder when the Activity is finishing.
         */
        if (isFinishing()) {
            // isFinishing separates a real exit from recreation; only on exit is the shared
            // WebView released, so a recreated activity can reuse it in onStart.
            WebViewHolder.release();
        }

        SessionManager.getInstance(this).logEvent(this);
        logger.info("onDestroy");
    }

    @Subscribe
    public void onDialogEvent(final DialogEvent event) {
        // Same tag as showPaymentFailedDialog; events for other dialogs are ignored.
        final String dialogTag = "ee.syrenor.PaymentBrowserActivity.TAG_DIALOG_PAYMENT_FAILED";

        /*
         * Payment failed alert was closed
         */
        if (event.isFor(dialogTag)) {
            closePayment();
        }
    }

    @Subscribe
    public void onGetOrderSuccess(final OrderDataResp orderResp) {
        /*
         * Skip if not our response
         */
        if (!orderResp.isFor(getVerifyTag())) { return; }

        /*
         * Disable progress dialog about payment check. Either it's successful or not, we don't need
         * this dialog anymore.
         */
        DialogUtil.dismissDialogFragment(this, getVerifyTag());

        // Paid orders get the confirmation and unpaid ones the failure screen; both paths have
        // dismissed the verification dialog first.
        final boolean isOrderPaid = orderResp.isOrderPaid();
        final Order order = orderResp.getOrder();

        if (isOrderPaid) {
            showOrderConfirmed(order);
        } else {
            showOrderConfirmFailure(order);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's close icon closes the payment instead of using default up navigation.
        switch (item.getItemId()) {
        case android.R.id.home:
            closePayment();
            return true;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onRequestFailed(final ErrorResponse resp) {
        // Every failed request on the bus is logged, but only the one for the verification tag is
        // handled.
        logger.error("onRequestFailed: " + resp);

        /*
         * Process response only if it's meant for this activity.
         */
        if (resp.isFor(getVerifyTag())) {
            logger.info("onRequestFailed - resp: " + resp);

            /*
             * Hide Progress dialog
             */
            DialogUtil.dismissDialogFragment(this, getVerifyTag());

            // No order came back, so the failure screen is shown with a null order.
            showOrderConfirmFailure((Order)null);
        }
    }

    @Override
    protected boolean isOrderPlaced() {
        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // [START Log Locale]
        LanguageManager.logUiLocaleStatus(this);
        // [END]
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The saved visibility lets onCreate restore the spinner state after recreation.
        if (progressView != null) {
            outState.putInt("ee.apollocinema.STATE_PROGRESS_VISIBILITY", progressView.getVisibility());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart and on every start, whether first launch, return from
        // background or recreation, so the WebView is attached again after each onStop.
        initWebView();

        super.onStart();
        logger.info("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching on every stop pairs with attaching in onStart, so a stopped activity never
        // keeps the shared WebView in its view tree.
        clearWebViewInstanceFromActivityReferences();

        logger.info("onStop");
    }

    // [END]

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(final WebView view, final String url) {
            logger.info("onLoadResource: " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            logger.info("onPageFinished: " + url);
            super.onPageFinished(view, url);
            // Hides the spinner whenever a page in the payment flow finishes loading.
            updateProgress(false);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            logger.info("onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            // Shows the spinner for every navigation, including redirects between payment pages.
            updateProgress(true);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            logger.error("onReceivedError - failingUrl: " + failingUrl + ", errorCode: " + errorCode + ", description: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
            logger.info("onReceivedHttpAuthRequest");
            // Supplies the two HttpCredentials values only when both are non-empty and the host is
            // the one the payment started on; otherwise the default handling applies, which
            // cancels the auth request.
            if (TextUtils.isEmpty(HttpCredentials.labelFirst) || TextUtils.isEmpty(HttpCredentials.labelSecond)
                    || !TextUtils.equals(host, Uri.parse(startUrl).getHost())) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                handler.proceed(HttpCredentials.labelFirst, HttpCredentials.labelSecond);
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            logger.error("onReceivedSslError: " + error);
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            // Every request, including subresources, is checked against the end URLs. A match
            // triggers onPaymentEnded on the UI thread (this runs on a WebView thread), while the
            // request itself still goes ahead because super returns null.
            final boolean isEndUrl = isPaymentEndUrl(url);
            final StringBuilder builder = new StringBuilder();
            builder.append("shouldInterceptRequest: ");
            builder.append(url);
            builder.append(", isPaymentEndUrl: ");
            builder.append(isEndUrl);
            logger.info(builder.toString());

            if (isEndUrl) {
                runOnUiThread(() -> onPaymentEnded(url));
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            logger.info("shouldOverrideUrlLoading: " + url);

            // Navigation to an end URL is handled here and not loaded; mailto links go to a mail
            // app, and anything else loads normally in the view.
            if (isPaymentEndUrl(url)) {
                logger.info("shouldOverrideUrlLoading (yes, payment end): " + url);
                onPaymentEnded(url);
                return true;
            } else if (isMailto(url)) {
                AppUtil.handleMailToUrl(PaymentBrowserActivity.this, url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    // [END]
}
