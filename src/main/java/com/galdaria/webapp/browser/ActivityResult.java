package com.galdaria.webapp.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galdaria.app.mtl.R;

/**
 * Finishes the requests that a page started through the Browser, such as the file chooser.
 */
public class ActivityResult {

    private final Context context;

    public ActivityResult(Context context) {
        this.context = context;
    }

    public void run(int requestCode, int resultCode, Intent data) {
        // Results for other request codes never reach the page's callback.
        if (requestCode != BrowserChromeClient.FILE_CHOOSER_REQUEST) {
            return;
        }
        // The context must be the Activity whose layout holds the Browser with id R.id.browser.
        Browser browser = (Browser) ((Activity) context).findViewById(R.id.browser);
        // No stored callback means no chooser is waiting, so there is nothing to deliver.
        if (browser.mUploadMessage == null) {
            return;
        }
        // A cancelled chooser hands the page null, so that its file input can be used again.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        browser.mUploadMessage.onReceiveValue(result);
        // A callback is answered once; the next chooser stores a new one.
        browser.mUploadMessage = null;
    }
}
