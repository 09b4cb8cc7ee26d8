/*
 * Base for the Robolectric tests. Before each test a local HttpServer serving the stubs/data
 * folder starts on a free port, and the JVM's HTTP proxy properties point at it, so plain HTTP
 * requests to any host reach it; it stops after the test. start launches the activity the manifest
 * names as launcher and fetches its Browser. The helpers reach the Browser's WebViewClient, drop
 * the network and wait on the main looper.
 */
package com.galdaria.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.galdaria.app.mtl.R;
import com.galdaria.webapp.browser.Browser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server, points the JVM's proxy at it and launches the app as the launcher
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected HttpServer server;
    protected ActivityController<? extends Activity> controller;
    protected Activity activity;
    protected Browser browser;

    @Before
    public void startServer() throws Exception {
        server = startStandIn();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    public static HttpServer startStandIn() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        HttpServer server = StandInServer.start(new File("stubs/data"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, resume and visible, so all of onCreate's work has run when
        // this returns.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    protected void start() throws Exception {
        controller = launch();
        activity = controller.get();
        browser = (Browser) activity.findViewById(R.id.browser);
    }

    protected WebViewClient client() {
        return shadowOf(browser).getWebViewClient();
    }

    protected static void offline() {
        // A null active network makes Utils.isNetworkAvailable return 0.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, or fails after 10 s of real time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass checks the condition, checks the deadline, runs the queued main-looper tasks,
        // then sleeps 10 ms so OkHttp's worker threads can post their replies.
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.call(); Thread.sleep(10)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
