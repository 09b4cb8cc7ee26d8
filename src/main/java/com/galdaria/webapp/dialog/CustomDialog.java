package com.galdaria.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdaria.app.mtl.R;

/**
 * Dialog with a title, a message and two labelled buttons; a null cancel listener just closes it.
 */
public class CustomDialog extends Dialog {

    /**
     * cancel is final because the click listener below captures it.
     */
    public CustomDialog(Context context, String title, final View.OnClickListener cancel, View.OnClickListener confirm) {
        super(context);
        setTitle(title);
        setContentView(R.layout.custom_dialog);
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null cancel listener replaces the dismiss, so it must close the dialog
                // itself.
                if (cancel != null) {
                    cancel.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        // Confirm gets no automatic dismiss; its listener must close the dialog if needed.
        findViewById(R.id.dialog_confirm).setOnClickListener(confirm);
    }

    /**
     * Texts are set on every call, so one dialog can be shown again with other texts.
     */
    public void show(String message, String cancelText, String confirmText) {
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        ((Button) findViewById(R.id.dialog_cancel)).setText(cancelText);
        ((Button) findViewById(R.id.dialog_confirm)).setText(confirmText);
        show();
    }

    /**
     * Dismisses the dialog rather than keeping it hidden, as LoadingDialog does.
     */
    @Override
    public void hide() {
        dismiss();
    }
}
