/*
 * Shows a centred, translucent loading dialog with a rotating image and optional tip text. The
 * constructor sets the layout before init so that init can find the image view to animate.
 * show(msg) replaces the tip only when msg is non-null, and hide dismisses the dialog rather than
 * just hiding it.
 */
package com.galdaria.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.galdaria.app.mtl.R;

public class LoadingDialog extends Dialog {
    private Context mContext = null;

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContext = context;
        this.setContentView(R.layout.loading_dialog);
        init();
    }

    /**
     * 显示，可设置提示文字
     */
    public void show(String msg) {
        if (msg != null) {
            TextView text = (TextView) this.findViewById(R.id.loading_dialog_tips);
            text.setText(msg);
        }
        this.show();
    }

    /**
     * 隐藏
     */
    @Override
    public void hide() {
        // Overridden so that callers using hide() also fully dismiss the dialog.
        this.dismiss();
    }

    private void init() {
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(wl);
        // A linear interpolator keeps the loading animation at a constant speed instead of easing
        // in and out on each cycle.
        Animation ani = AnimationUtils.loadAnimation(mContext,
                R.anim.loading_dialog_anim);
        LinearInterpolator interp = new LinearInterpolator();
        ani.setInterpolator(interp);
        View loadImg = this.findViewById(R.id.loading_dialog_loadimg);
        loadImg.setAnimation(ani);
    }

}
