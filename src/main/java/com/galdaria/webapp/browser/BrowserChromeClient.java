/*
 * WebChromeClient for the Browser. A page's full-screen view is moved into the video container
 * while the Browser is hidden, and is put back when the page ends it. A page's file input starts a
 * system chooser, and ActivityResult hands the result back through the Browser's mUploadMessage.
 * Every location prompt is granted at once.
 */
package com.galdaria.webapp.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows a page's full-screen view in the video container, opens the file chooser for a page's
 * file input and grants a page's location requests.
 */
public class BrowserChromeClient extends WebChromeClient {

    /**
     * Request code that ActivityResult matches; it ignores results with any other code.
     */
    public static final int FILE_CHOOSER_REQUEST = 1;

    private final Browser browser;
    private FrameLayout videoFullView;
    private View customView;
    private CustomViewCallback customViewCallback;

    public BrowserChromeClient(Browser browser, FrameLayout videoFullView) {
        this.browser = browser;
        this.videoFullView = videoFullView;
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        this.videoFullView = videoFullView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        videoFullView.addView(view);
        videoFullView.setVisibility(View.VISIBLE);
        browser.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no view shown is ignored, so a second call neither removes a view nor
        // notifies the callback again.
        if (customView == null) {
            return;
        }
        videoFullView.removeView(customView);
        videoFullView.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    /**
     * Called by the WebView for a page's file input; ActivityResult hands the choice back.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Stored before the chooser starts so ActivityResult can find the callback, which it
        // clears once a result arrives.
        browser.mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((Activity) browser.getContext()).startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // retain is false, so the grant is not kept and later requests come here again.
        callback.invoke(origin, true, false);
    }
}
