/*
 * Shows a password change dialog with old, new and confirm fields and hands its two buttons to
 * caller-supplied listeners. Callers then read the typed values through the getters and close the
 * dialog with dismiss. The getters return an empty string until show has created the fields.
 * dismiss needs show to have run first, because dialog is only assigned there.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasswordDialog {

    private Dialog dialog;
    private EditText oldPasswordEdit = null;
    private EditText newPasswordEdit = null;
    private EditText confirmPasswordEdit = null;

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Reads the field's current text on each call, so the value reflects what is typed at the
     * moment the caller asks.
     */
    public String getNewPassword() {
        return newPasswordEdit != null ? newPasswordEdit.getText().toString() : "";
    }

    public String getConfirmPassword() {
        return confirmPasswordEdit != null ? confirmPasswordEdit.getText().toString() : "";
    }

    public String getOldPassword() {
        return oldPasswordEdit != null ? oldPasswordEdit.getText().toString() : "";
    }

    public void show(final Context context,
                     View.OnClickListener cancelListener,
                     View.OnClickListener confirmListener) {
        this.dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        this.dialog.setContentView(R.layout.dialog_chang_pw_mesg);

        this.oldPasswordEdit = (EditText) dialog.findViewById(R.id.et_old_mesg);
        this.newPasswordEdit = (EditText) dialog.findViewById(R.id.et_new_mesg);
        this.confirmPasswordEdit = (EditText) dialog.findViewById(R.id.et_new_mesg2);

        TextView leftView = (TextView) dialog.findViewById(R.id.tv_left);
        TextView rightView = (TextView) dialog.findViewById(R.id.tv_right);

        leftView.setOnClickListener(cancelListener);
        rightView.setOnClickListener(confirmListener);

        this.oldPasswordEdit.setFocusable(true);
        this.oldPasswordEdit.setFocusableInTouchMode(true);
        this.oldPasswordEdit.requestFocus();

        // Requests the soft keyboard for the old-password field 200 ms later, on the Timer's own
        // thread. The delay lets dialog.show, called right after scheduling, run before the
        // keyboard request. Each call to show creates another Timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(oldPasswordEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 200);

        dialog.show();
    }
}
