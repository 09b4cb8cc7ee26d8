/*
 * Wraps WebView as the app's browser. It turns on JavaScript, zoom, DOM storage, file access and
 * geolocation, and picks a cache mode from the network state. It then attaches a BrowserClient and
 * a BrowserChromeClient, both of which receive this instance. Hosts reach page events through the
 * public listener collections and forward activity results through activityResult. The host must
 * also call setVideoFullView after construction so the chrome client gets the full-screen video
 * container. The back key walks page history, and a second press within one second asks the
 * hosting context to quit.
 */
package com.galdaria.webapp.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galdaria.webapp.MainApplication;
import com.galdaria.webapp.browser.listeners.PageBeforeStartListeners;
import com.galdaria.webapp.browser.listeners.PageErrorListeners;
import com.galdaria.webapp.browser.listeners.PageReadyListeners;
import com.galdaria.webapp.browser.listeners.PageStartedListeners;
import com.galdaria.webapp.utils.Utils;

public class Browser extends WebView {

    /**
     * ValueCallback is a callback interface used to delivery values asynchronously.
     */
    public ValueCallback<Uri> mUploadMessage;

    /**
     * Time of the last back press that navigated back. It starts at 0, so the first press is
     * always more than 1000 ms after it.
     */
    private long myExitTime;

    /**
     * 访问错误的路由
     */
    public static final String errorUrl = "file:///android_asset/error.html";

    /**
     * Built with the view's context during field initialization, after the WebView superclass is
     * constructed but before initBrowser runs; WebFragment forwards its onActivityResult calls
     * here.
     */
    public final ActivityResult activityResult = new ActivityResult(getContext());

    public MainApplication application = null;

    /**
     * Public, final listener collections that hosts such as WebFragment add callbacks to, so the
     * same instances last for the view's whole life.
     */
    public final PageBeforeStartListeners pageBeforeStartListeners = new PageBeforeStartListeners();

    public final PageStartedListeners pageStartedListeners = new PageStartedListeners();

    public final PageReadyListeners pageReadyListeners = new PageReadyListeners();

    public final PageErrorListeners pageErrorListeners = new PageErrorListeners();

    private FrameLayout mVideo_fullView;
    private BrowserChromeClient browserChromeClient;
    private QuitCallback quitCallback;

    /**
     * 创建接口
     */
    public interface QuitCallback {
        public void quit();
    }

    public Browser(Context context) {
        super(context);
        initBrowser(context);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBrowser(context);
    }

    public Browser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBrowser(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Browser(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBrowser(context);
    }


    /**
     * Every constructor calls this after its super call. The context must implement QuitCallback
     * and its application context must be a MainApplication, otherwise the casts throw
     * ClassCastException.
     */
    private void initBrowser(Context context) {
        //初始化MainActivity为继承接口
        quitCallback = (QuitCallback) context;

        //Application 初始化
        application = (MainApplication) context.getApplicationContext();

        WebSettings websettings = getSettings();
        //可用JS
        websettings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        websettings.setSupportZoom(true);
        // 设置出现缩放工具
        websettings.setBuiltInZoomControls(true);
        //扩大比例的缩放
        websettings.setUseWideViewPort(true);
        websettings.setLoadsImagesAutomatically(false);
        /* 设置支持javascript触发新窗口 */
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /* 设置支持多窗口,如果设置为true，主程序要实现onCreateWindow(...)方法。*/
        websettings.setSupportMultipleWindows(false);
        //设置是否允许WebView使用File协议
        websettings.setAllowFileAccess(true);
        //设置DOM Storage可用
        websettings.setDomStorageEnabled(true);

        /* 设置地理定位数据库的保存路径并启用定位。 */
        websettings.setGeolocationDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        websettings.setGeolocationEnabled(true);

        /* 启用插件。 */
        websettings.setPluginState(WebSettings.PluginState.ON);
        websettings.setUseWideViewPort(true);

        /* 设置 WebView 的页面渲染优先级。 */
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //缩小内容以适应屏幕宽度
        websettings.setLoadWithOverviewMode(true);
        // A return of 0 is treated as no network, so cached content is preferred even when stale;
        // any other value uses the default cache policy. The choice is made once, at construction,
        // and is not updated when connectivity changes.
        if (Utils.isNetworkAvailable(getContext()) != 0) {
            //互联网数据，没有缓存则缓存起来
            websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //优先使用缓存
            websettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }


        /**
         * 页面画面更新时被调用
         */
        this.setPictureListener(new PictureListener() {

            @Override
            public void onNewPicture(WebView view, Picture picture) {

            }
        });

        /**
         * 下载监听事件
         */
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
            }
        });
        //设置WebViewClient
        BrowserClient browserClient = new BrowserClient(this);
        // The WebViewClient is given this Browser so it can reach the view's state and listener
        // collections.
        this.setWebViewClient(browserClient);

        //设置WebChromeClient
        browserChromeClient = new BrowserChromeClient(this,mVideo_fullView);
        this.setWebChromeClient(browserChromeClient);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the page history allows going back; otherwise the default
        // WebView handling runs. In that case, a press more than 1000 ms after the last back
        // navigation goes back and restarts the timer, while a quicker press calls quit. Example:
        // going back at t=5000 and pressing again at t=5600 gives 600, which is not over 1000, so
        // the app quits.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            if ((System.currentTimeMillis() - myExitTime) > 1000) {
                Log.d("TAG", this.getUrl());
                goBack();
                myExitTime = System.currentTimeMillis();
            } else {
                quitCallback.quit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Stores the container here and passes it on to the chrome client.
     */
    public void setVideoFullView(FrameLayout videoFullView) {
        this.mVideo_fullView = videoFullView;
        browserChromeClient.setVideoFullView(videoFullView);
    }

}
