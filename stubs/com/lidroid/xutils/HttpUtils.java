/* Stand-in for xUtils 2 (not served by any registry): the members that UpDateControl calls. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads with HttpURLConnection on a thread of its own and reports on the main thread.
 */
public class HttpUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timeout = 15000;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * This stub returns nothing, so the caller cannot cancel the download. In xUtils 2, download
     * returns an HttpHandler that can cancel it.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callback) {
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new HttpException("HTTP " + connection.getResponseCode());
                    }
                    final long total = connection.getContentLength();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            current += n;
                            final long loaded = current;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoading(total, loaded, false);
                                }
                            });
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final Exception e) {
                    file.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e.toString()), e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
