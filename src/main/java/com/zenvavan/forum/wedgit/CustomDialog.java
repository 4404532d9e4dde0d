/*
 * A confirm/cancel dialog. The constructor inflates dialog_custom and looks up the message view
 * and both buttons once. showInfo fills in their text and shows the dialog, and callers attach
 * click handling through the button getters.
 */
package com.zenvavan.forum.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.zenvavan.forum.R;

public class CustomDialog extends Dialog {

    private TextView tv_message;

    private Button btn_confirm;

    private Button btn_cancel;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_custom);
        tv_message = findViewById(R.id.tv_message);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel = findViewById(R.id.btn_cancel);
    }

    public Button getConfirmButton() {
        return btn_confirm;
    }

    public Button getCancelButton() {
        return btn_cancel;
    }

    /**
     * Can be called again on the same dialog to replace the texts.
     */
    public void showInfo(String text, String confirm, String cancel) {
        tv_message.setText(text);
        btn_confirm.setText(confirm);
        btn_cancel.setText(cancel);
        show();
    }
}
