/*
 * Runs outside AppTestBase, so it starts the server itself, stops it only at the end and leaves
 * the proxy properties set. Native graphics mode makes the drawn bitmap hold real pixels.
 */
package com.galdaria.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaria.app.mtl.R;
import com.galdaria.webapp.browser.Browser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the stand-in server, launches the app as the launcher would, lets the
 * splash and the replies pass, then prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        HttpServer server = AppTestBase.startStandIn();
        Activity activity = AppTestBase.launch().get();
        // Three seconds of main-looper time let the splash's delayed work run before the replies
        // are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits until the title is no longer the app name, which shows the data reply was applied,
        // and until more than one dialog has been shown.
        AppTestBase.waitFor(() -> !activity.getString(R.string.app_name).contentEquals(activity.getTitle())
                && ShadowDialog.getShownDialogs().size() > 1);
        System.out.println("Loaded: " + ((Browser) activity.findViewById(R.id.browser)).getUrl());
        System.out.println("Title: " + activity.getTitle());
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour for the
        // PNG.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        window.draw(canvas);
        // Open dialogs are drawn centred over the activity, as the device shows them.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = dialog.getWindow().getDecorView();
                System.out.println("Dialog: " + texts(view));
                // Example: a 1080 by 1920 screen and an 800 by 400 dialog give an offset of 140
                // across and 760 down.
                canvas.translate((screen.getWidth() - view.getWidth()) / 2f, (screen.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
            }
        }
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            // The quality value 100 has no effect on lossless PNG.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        server.stop(0);
    }

    /**
     * Collects every TextView's text depth-first as bracketed pieces, children in order; a view
     * with no text gives an empty string.
     */
    private static String texts(View view) {
        String texts = view instanceof TextView ? "[" + ((TextView) view).getText() + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
