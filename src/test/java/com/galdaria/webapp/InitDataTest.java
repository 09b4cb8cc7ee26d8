/*
 * Checks the initial data request: after launch the title must change to the one in the server's
 * reply, and postAsyn must report failures through onError.
 */
package com.galdaria.webapp;

import com.galdaria.webapp.https.BaseDelegate;
import com.galdaria.webapp.https.OkHttpClientManager;
import com.galdaria.webapp.modes.InitDataMode;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InitDataTest extends AppTestBase {

    @Test
    public void titleFromTheDataServerShows() throws Exception {
        start();
        // The title arrives asynchronously, so the test waits instead of asserting once.
        waitFor(() -> "Galdaria Mall".contentEquals(activity.getTitle()));
    }

    /**
     * Posts with no form fields, waits for a callback, checks that only one arrived, and returns
     * the parsed reply or the exception.
     */
    private Object post(String url) throws Exception {
        final List<Object> results = new ArrayList<>();
        OkHttpClientManager.postAsyn(RuntimeEnvironment.getApplication(), url, null, new BaseDelegate.ResultCallback<InitDataMode>() {
            @Override
            public void onError(Request request, Object parseName, Exception e) {
                results.add(e);
            }

            @Override
            public void onResponse(InitDataMode response, Object parseName) {
                results.add(response);
            }
        });
        waitFor(() -> !results.isEmpty());
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void failuresGoToOnError() throws Exception {
        // An error reply (no action), a reply that is not JSON, then no server at all.
        assertTrue(post("http://app-data.example/index.php/Port/Interface") instanceof Exception);
        assertTrue(post("http://updates.example/down/app.apk") instanceof Exception);
        // With the server stopped the proxy port refuses connections, so OkHttp's onFailure path
        // is taken.
        server.stop(0);
        assertTrue(post("http://app-data.example/index.php/Port/Interface") instanceof Exception);
    }
}
