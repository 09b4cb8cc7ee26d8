package com.galdaria.webapp.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the WebView's page events to the Browser's listener lists.
 */
public class BrowserClient extends WebViewClient {

    private final Browser browser;

    /**
     * Set by a main-page error; a load that failed is not reported as ready.
     */
    private boolean failed;

    public BrowserClient(Browser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        browser.pageBeforeStartListeners.run(browser.getContext(), browser, url);
        // Returning false lets the WebView load the URL itself; the listeners only observe it.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Reset on each start, so an error from an earlier load does not hold back the next ready
        // event.
        failed = false;
        browser.pageStartedListeners.run(browser.getContext(), browser, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Images were held back at construction so that text shows first.
        browser.getSettings().setLoadsImagesAutomatically(true);
        // An error reported before this call skips the ready listeners, though images are still
        // switched on.
        if (!failed) {
            browser.pageReadyListeners.run(browser.getContext(), browser, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Set before the listeners run, so the later onPageFinished sees it.
        failed = true;
        browser.pageErrorListeners.run(browser.getContext(), browser, failingUrl);
    }
}
