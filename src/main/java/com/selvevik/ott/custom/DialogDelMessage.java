/*
 * Shows a confirm dialog with no title bar, built from the dialog_del_message layout, and reports
 * the choice through a single ClickDialog callback. Both buttons dismiss the dialog before calling
 * back. Cancelling goes through the cancel listener instead, so each way out reports once.
 */
package com.selvevik.ott.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selvevik.ott.R;

/**
 * Confirm dialog with a title, a message and Cancel/OK. The listener gets true for Cancel (or
 * back) and false for OK.
 */
public class DialogDelMessage extends Dialog implements View.OnClickListener {
    private ClickDialog clickDialog;

    public DialogDelMessage(Context context, int theme, String title, String content, ClickDialog clickDialog) {
        // Runs the other constructor first, so the layout is set and its views exist before their
        // texts are replaced.
        this(context, theme, clickDialog);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(content);
    }

    /**
     * Keeps the layout's own title and message.
     */
    public DialogDelMessage(Context context, int theme, ClickDialog clickDialog) {
        super(context, theme);
        this.clickDialog = clickDialog;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_del_message);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_dialog_ok).setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogDelMessage.this.clickDialog.dialogClick(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any clicked view other than the cancel button counts as OK.
        clickDialog.dialogClick(v.getId() == R.id.tv_dialog_cancel);
    }

    public interface ClickDialog {
        void dialogClick(boolean isCancel);
    }
}
