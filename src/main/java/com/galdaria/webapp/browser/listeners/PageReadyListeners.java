/*
 * Ordered list of listeners that BrowserClient runs when a page finishes without an error since
 * its start; images are already switched back on by then.
 */
package com.galdaria.webapp.browser.listeners;

import android.content.Context;

import com.galdaria.webapp.browser.Browser;

import java.util.ArrayList;

/**
 * Listeners run in the order they were added.
 */
public class PageReadyListeners extends ArrayList<PageReadyListeners.PageReadyListener> {

    public interface PageReadyListener {
        void run(Context context, Browser view, String url);
    }

    public void run(Context context, Browser view, String url) {
        for (PageReadyListener listener : this) {
            listener.run(context, view, url);
        }
    }
}
