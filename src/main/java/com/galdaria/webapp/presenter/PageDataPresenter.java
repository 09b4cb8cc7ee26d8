/*
 * Posts an initdata request with fixed form fields to a fixed endpoint, and hands the parsed
 * InitDataMode to the MainView given at construction. The call is asynchronous through
 * OkHttpClientManager. The error callback is empty, so when a request fails the view gets nothing
 * and no error is reported.
 */
package com.galdaria.webapp.presenter;

import android.content.Context;

import com.galdaria.webapp.https.BaseDelegate;
import com.galdaria.webapp.https.OkHttpClientManager;
import com.galdaria.webapp.modes.InitDataMode;
import com.galdaria.webapp.views.MainView;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class PageDataPresenter extends BasePresenter {

    private MainView mainView;


    public PageDataPresenter(MainView view) {
        this.mainView = view;
    }


    public void initPageData(final Context context) {

        Map<String, String> map = new HashMap<>();
        map.put("action", "initdata");
        // The params value is JSON text naming the app id, wrapped in literal quote characters and
        // followed by a space.
        String data = "\"{\"appid\":\"appNo1\"}\" ";
        map.put("params", data);

        OkHttpClientManager.postAsyn(context, "http://app-data.example/index.php/Port/Interface", map, new BaseDelegate.ResultCallback<InitDataMode>() {
            @Override
            public void onError(Request request, Object parseName, Exception e) {
            }

            @Override
            public void onResponse(InitDataMode response, Object parseName) {
                // A presenter built with a null view drops the response instead of throwing.
                if (mainView != null) {
                    mainView.initMainDatas(response);
                }
            }
        });

    }

}
