/*
 * postAsyn form-encodes the parameters, posts them on the shared OkHttp client and returns at
 * once. OkHttp's worker thread then parses the body with Gson into the callback's type argument,
 * or turns the failure into an exception. Both outcomes are posted to the main-thread Handler, so
 * each call ends in one onResponse or one onError on the main thread.
 */
package com.galdaria.webapp.https;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Posts forms with OkHttp and calls back on the main thread with the JSON reply parsed by Gson.
 */
public class OkHttpClientManager {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    /**
     * Callbacks are posted through this handler so they may touch views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static <T> void postAsyn(Context context, String url, Map<String, String> params, final BaseDelegate.ResultCallback<T> callback) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // A null params map posts an empty form.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        final Request request = new Request.Builder().url(url).post(form.build()).tag(context).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendError(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read on the worker thread; a body that isn't valid JSON for
                    // mType makes Gson throw, and the catch below turns that into onError.
                    final T result = gson.fromJson(response.body().string(), callback.mType);
                    // Gson returns null for an empty body, so an empty reply is reported as an
                    // error instead of being handed on.
                    if (result == null) {
                        throw new IOException("empty reply");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, null);
                        }
                    });
                } catch (Exception e) {
                    sendError(request, e, callback);
                }
            }
        });
    }

    private static void sendError(final Request request, final Exception e, final BaseDelegate.ResultCallback<?> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, null, e);
            }
        });
    }
}
