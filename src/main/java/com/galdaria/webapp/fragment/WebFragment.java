/*
 * Hosts the app's browser page inside a fragment. initView loads the start URL from a string
 * resource and wires the reload image and back button. It also wires pull-to-refresh and three
 * page listeners. The started, ready and error listeners drive the refresh spinner and an error
 * layout laid over the browser. The fragment also forwards activity results to the browser. It
 * exposes canGoBack so the hosting activity can route its back key through page history.
 */
package com.galdaria.webapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galdaria.app.mtl.R;
import com.galdaria.webapp.browser.Browser;
import com.galdaria.webapp.browser.listeners.PageErrorListeners;
import com.galdaria.webapp.browser.listeners.PageReadyListeners;
import com.galdaria.webapp.browser.listeners.PageStartedListeners;
import com.galdaria.webapp.utils.Utils;

public class WebFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private Browser browser;
    private View layoutError;
    private ImageView imgReload;
    private FrameLayout video_fullView;
    private SwipeRefreshLayout mSwipeLayout;
    private String titleText = "";
    private String url = "";

    /**
     * The title goes into the arguments Bundle, which survives fragment re-creation, and is read
     * back in onActivityCreated.
     */
    public static WebFragment newInstance(String titleText) {
        WebFragment fragment = new WebFragment();

        Bundle bundle = new Bundle();
        bundle.putString("titleText", titleText);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //==获取数据
        Bundle bundle = getArguments();//从activity传过来的Bundle
        // Read before super.onActivityCreated, because that call runs initView, initTitle and
        // initData, which would otherwise see the empty default. getString returns null if the key
        // is absent.
        if(bundle != null) {
            titleText = bundle.getString("titleText");
        }
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    protected void initView() {

        url = context.getString(R.string.app_url);
        browser = (Browser) getView().findViewById(R.id.browser);
        layoutError = getView().findViewById(R.id.layoutError);
        imgReload = (ImageView) getView().findViewById(R.id.imgReload);
        video_fullView = (FrameLayout)getView().findViewById(R.id.video_fullView);

        //设置Click监听
        imgReload.setOnClickListener(this);
        getView().findViewById(R.id.back).setOnClickListener(this);

        //设置视频播放范围
        browser.setVideoFullView(video_fullView);
        //访问url
        browser.loadUrl(url);
        //刷新
        mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);

        //设置下拉刷新旋转圆圈的颜色。
        mSwipeLayout.setColorSchemeColors(0xFF00DDFF, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444);


        //添加页面加载结束事件
        browser.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {

            @Override
            public void run(Context context, Browser view, String url) {
                mSwipeLayout.setRefreshing(false);
                if (view.isShown()) {
                    layoutError.setVisibility(View.GONE);
                }

            }
        });

        //添加页面开始加载事件
        browser.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {

            @Override
            public void run(Context context, Browser view, String url, Bitmap favicon) {
                int network = Utils.isNetworkAvailable(context);
                // Here 0 means no network: the user gets a toast and the spinner is stopped rather
                // than left running.
                if (network == 0) {
                    Utils.showToast(context, "暂无网络");
                    mSwipeLayout.setRefreshing(false);
                } else {
                    mSwipeLayout.setRefreshing(true);
                }
            }
        });

        //添加页面出错事件
        browser.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {

            @Override
            public void run(Context context, Browser view, String url) {
                // Brings up the error layout, whose reload image can then retry the page.
                if (!layoutError.isShown()) {
                    layoutError.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the browser's ActivityResult after the default handling.
        browser.activityResult.run(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        int network = Utils.isNetworkAvailable(context);
        if (network == 0) {
            Utils.showToast(context, "暂无网络");
            mSwipeLayout.setRefreshing(false);
        } else {
            // getUrl() may be null before any load, and equals() on null throws.
            String currentUrl = browser.getUrl();

            // When the error asset is showing, a reload would only show it again, so refresh steps
            // back to the page before the error.
            if (currentUrl.equals(Browser.errorUrl)) {
                browser.goBack();
            } else {
                browser.reload();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgReload:
                // The browser is made visible before reloading so the retried load can be seen.
                browser.setVisibility(View.VISIBLE);
                browser.reload();
                break;
            case R.id.back:
                // The on-screen back button walks page history first and hands off to the activity
                // only when there is none.
                if (browser.canGoBack()) {
                    browser.goBack();
                } else {
                    getActivity().onBackPressed();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Performs the navigation as well as checking for it. When history allows, it goes back, shows
     * the browser and returns true. Otherwise it returns false without changing anything, so the
     * caller can fall back to its own back handling.
     */
    public boolean canGoBack() {
        boolean handle = false;
        if (browser.canGoBack()) {
            browser.goBack();
            browser.setVisibility(View.VISIBLE);
            handle = true;
        }

        return handle;
    }

}
