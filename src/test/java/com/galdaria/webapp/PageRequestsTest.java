/*
 * Checks the BrowserChromeClient the Browser installs: the full-screen view moves into the video
 * container and back, the chooser result reaches the page's callback or is ignored for other
 * request codes, and location prompts are granted. received collects whatever the callbacks hand
 * over.
 */
package com.galdaria.webapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galdaria.app.mtl.R;
import com.galdaria.webapp.browser.BrowserChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageRequestsTest extends AppTestBase {

    private BrowserChromeClient chrome;
    private final List<Object> received = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        start();
        chrome = (BrowserChromeClient) shadowOf(browser).getWebChromeClient();
    }

    @Test
    public void fullScreenViewIsShownAndTakenDown() {
        View video = new View(activity);
        // The lambda is the CustomViewCallback; hiding the view must call it once, recorded as
        // hidden.
        chrome.onShowCustomView(video, () -> received.add("hidden"));
        View container = activity.findViewById(R.id.video_fullView);
        assertSame(container, video.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, browser.getVisibility());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals("hidden", received.get(0));
    }

    private Intent openChooser() {
        // received::add acts as the page's ValueCallback, so the chosen Uri lands in the list.
        chrome.openFileChooser(received::add, "image/*", "");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started.intent;
    }

    @Test
    public void chosenFileReachesThePage() {
        Uri file = Uri.parse("content://files/1");
        // receiveResult calls onActivityResult with the chooser's request code, so the result goes
        // through MainActivity.onActivityResult.
        shadowOf(activity).receiveResult(openChooser(), Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, received.get(0));
        // The callback is cleared, so a later result cannot reach it.
        assertNull(browser.mUploadMessage);
    }

    @Test
    public void cancelledChooserHandsNullAndOtherResultsAreLeftAlone() {
        Intent chooser = openChooser();
        // Called directly with the next request code, which ActivityResult ignores, so the pending
        // callback stays set.
        browser.activityResult.run(BrowserChromeClient.FILE_CHOOSER_REQUEST + 1, Activity.RESULT_OK, new Intent().setData(Uri.EMPTY));
        assertTrue(received.isEmpty());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        assertNull(received.get(0));
    }

    @Test
    public void locationRequestIsGranted() {
        chrome.onGeolocationPermissionsShowPrompt("http://m.galdaria.example", (origin, allow, retain) -> received.add(origin + allow));
        // The callback receives the origin and allow as true, joined into one string.
        assertEquals("http://m.galdaria.exampletrue", received.get(0));
    }
}
