/*
 * Full-screen splash dialog that closes itself 3000 ms after it is shown. show starts the timer on
 * a Handler. onDestroy clears that Handler, so a splash destroyed early leaves no pending dismiss
 * behind.
 */
package com.galdaria.webapp.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdaria.app.mtl.R;

public class SplashFragment extends DialogFragment {


    private String titleText = "";

    private Handler handler;


    @Override
    public void show(FragmentManager manager, String tag) {
        // The timer starts only after super.show, so the delay counts from the show call.
        super.show(manager, tag);
        //===初始化工作
        redirectByTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_splash, container, false);


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The user can cancel the splash with the back key before the timer fires.
        this.setCancelable(true);


    }


    private void redirectByTime() {
        // A no-argument Handler binds to the calling thread's Looper, so show must run on a thread
        // that has one, normally the main thread.
        handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The app may be in the background by then, with its state already saved.
                SplashFragment.this.dismissAllowingStateLoss();
            }
        };
        //3秒后关闭
        handler.postDelayed(runnable, 3000);
    }

    @Override
    public void onDestroy() {
        // A splash destroyed before its time is up is neither dismissed nor held any longer.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


}
