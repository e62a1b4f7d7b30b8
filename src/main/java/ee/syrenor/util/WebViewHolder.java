/*
 * Process-wide singleton holding at most one WebView. attach destroys any previous WebView before
 * storing the new one, and release destroys it and drops the singleton, so the next getInstance
 * starts empty. instance is volatile and is checked again inside the class lock, so concurrent
 * first calls create only one holder.
 */
package ee.syrenor.util;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/**
 * Holder of a single WebView instance.
 */
public class WebViewHolder {

    /**
     * The WebView stays reachable through this static field until destroy or release is called.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile WebViewHolder instance;

    private WebView webView;

    private WebViewHolder() {
    }

    public static void release() {
        if (instance != null) {
            synchronized (WebViewHolder.class) {
                if (instance != null) {
                    instance.destroy();
                    instance = null;
                }

            }
        }
    }

    public static WebViewHolder getInstance() {
        if (instance == null) {
            synchronized (WebViewHolder.class) {
                if (instance == null) {
                    instance = new WebViewHolder();
                }

            }
        }


        return instance;
    }

    public void destroy() {
        if (webView != null) {
            webView.destroy();
        }
        this.webView = null;
    }

    public void attach(WebView webView) {
        destroy();
        this.webView = webView;
    }

    public WebView getWebView() {
        return this.webView;
    }
}
