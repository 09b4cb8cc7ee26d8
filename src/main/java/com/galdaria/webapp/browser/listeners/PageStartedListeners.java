/*
 * Ordered list of listeners that BrowserClient runs when a page starts loading, with the URL and
 * the favicon, which may be null as the tests pass it; the start also clears the error flag.
 */
package com.galdaria.webapp.browser.listeners;

import android.content.Context;
import android.graphics.Bitmap;

import com.galdaria.webapp.browser.Browser;

import java.util.ArrayList;

/**
 * Listeners run in the order they were added.
 */
public class PageStartedListeners extends ArrayList<PageStartedListeners.PageStartedListener> {

    public interface PageStartedListener {
        void run(Context context, Browser view, String url, Bitmap favicon);
    }

    public void run(Context context, Browser view, String url, Bitmap favicon) {
        for (PageStartedListener listener : this) {
            listener.run(context, view, url, favicon);
        }
    }
}
