/*
 * Drives the Browser's page events and back handling through the real WebViewClient, overlay and
 * fragment, after launch with two history entries pushed so there is a page to go back to. The
 * error overlay, refresh spinner, image loading and quitting on a quick second back are all
 * checked.
 */
package com.galdaria.webapp;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;

import com.galdaria.app.mtl.R;
import com.galdaria.webapp.browser.Browser;
import com.galdaria.webapp.fragment.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageEventsTest extends AppTestBase {

    private static final String PAGE = "http://m.galdaria.example/a";
    private static final String NEXT = "http://m.galdaria.example/b";

    private SwipeRefreshLayout swipe;
    private View overlay;

    @Before
    public void startApp() throws Exception {
        start();
        swipe = (SwipeRefreshLayout) activity.findViewById(R.id.id_swipe_ly);
        overlay = activity.findViewById(R.id.layoutError);
        // Lets the splash time pass before the history is set up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(browser).pushEntryToHistory(PAGE);
        shadowOf(browser).pushEntryToHistory(NEXT);
    }

    @Test
    public void pageEventsDriveSpinnerOverlayAndImages() {
        List<String> navigations = new ArrayList<>();
        browser.pageBeforeStartListeners.add((context, view, url) -> navigations.add(url));
        // false means the WebView loads the URL itself; the listener still saw it first.
        assertFalse(client().shouldOverrideUrlLoading(browser, PAGE));
        assertEquals(PAGE, navigations.get(0));

        // Images stay off until a page finishes.
        assertFalse(browser.getSettings().getLoadsImagesAutomatically());
        client().onPageStarted(browser, PAGE, null);
        assertTrue(swipe.isRefreshing());
        // An error between start and finish keeps the ready listeners from running, so the overlay
        // stays visible.
        client().onReceivedError(browser, -2, "failed", PAGE);
        client().onPageFinished(browser, PAGE);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(browser.getSettings().getLoadsImagesAutomatically());

        // A clean start and finish clears the error flag, and the test expects the ready path to
        // hide the overlay and stop the spinner.
        client().onPageStarted(browser, PAGE, null);
        client().onPageFinished(browser, PAGE);
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, overlay.getVisibility());

        // With no active network, a page start shows the no-network toast and leaves the spinner
        // off.
        offline();
        client().onPageStarted(browser, PAGE, null);
        assertFalse(swipe.isRefreshing());
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshReloadsGoesBackFromErrorPageAndNeedsNetwork() {
        WebFragment fragment = (WebFragment) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        fragment.onRefresh();
        assertEquals(1, shadowOf(browser).getReloadInvocations());

        // Refreshing while the error URL is current goes back to the previous page instead of
        // reloading it.
        shadowOf(browser).pushEntryToHistory(Browser.errorUrl);
        fragment.onRefresh();
        assertEquals(NEXT, browser.getUrl());

        offline();
        fragment.onRefresh();
        // The count stays at 1 because, offline, the refresh only shows the toast.
        assertEquals(1, shadowOf(browser).getReloadInvocations());
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorOverlayReloadsAndGoesBack() {
        client().onReceivedError(browser, -2, "failed", NEXT);
        activity.findViewById(R.id.imgReload).performClick();
        assertEquals(1, shadowOf(browser).getReloadInvocations());

        // The overlay's back button steps back in history, then closes the activity once none is
        // left.
        activity.findViewById(R.id.back).performClick();
        assertEquals(PAGE, browser.getUrl());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesThroughHistoryAndQuitsOnSecondKeyWithinOneSecond() throws Exception {
        activity.onBackPressed();
        assertEquals(PAGE, browser.getUrl());
        shadowOf(browser).pushEntryToHistory(NEXT);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(PAGE, browser.getUrl());
        shadowOf(browser).pushEntryToHistory(NEXT);
        // Browser times the presses on the wall clock.
        Thread.sleep(1100);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(PAGE, browser.getUrl());
        assertFalse(activity.isFinishing());
        shadowOf(browser).pushEntryToHistory(NEXT);
        // This press comes within a second of the last one, so the activity finishes even though
        // there is still a page to go back to.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
