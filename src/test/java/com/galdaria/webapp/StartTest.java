/*
 * Checks launch: the Browser loads the app_url string, the splash is still up at 2900 ms and gone
 * at 3000 ms, it ends without error when the activity is stopped or destroyed first, and
 * LoadingDialog keeps its tip when shown again with null.
 */
package com.galdaria.webapp;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.galdaria.app.mtl.R;
import com.galdaria.webapp.dialog.LoadingDialog;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsSplashThenTheWebApp() throws Exception {
        start();
        assertEquals(activity.getString(R.string.app_url), shadowOf(browser).getLastLoadedUrl());
        DialogFragment splash = (DialogFragment) activity.getFragmentManager().findFragmentByTag("splash");
        // 2900 ms keeps the splash showing; 100 ms more reaches 3000 ms, when it must be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(splash.getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(activity.getFragmentManager().findFragmentByTag("splash"));
    }

    @Test
    public void splashEndsQuietlyInTheBackgroundOrOnceDestroyed() throws Exception {
        start();
        // State is saved before the 3000 ms pass, so the splash must end while the activity is
        // stopped and be gone when it resumes.
        controller.pause().stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        controller.start().resume();
        assertNull(activity.getFragmentManager().findFragmentByTag("splash"));

        start();
        controller.pause().stop().destroy();
        // No assertion: the test only requires that the splash's timer firing after destroy throws
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    @Test
    public void loadingDialogShowsKeepsAndHidesItsTip() throws Exception {
        start();
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show("Loading the page");
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.loading_dialog_loadimg).getAnimation());
        // Showing again with null keeps the earlier tip text.
        dialog.show(null);
        assertEquals("Loading the page", ((TextView) dialog.findViewById(R.id.loading_dialog_tips)).getText().toString());
        dialog.hide();
        assertFalse(dialog.isShowing());
    }
}
