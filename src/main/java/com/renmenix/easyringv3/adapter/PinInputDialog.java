/*
 * Collects a four-part PIN from separate input boxes in a dialog and moves focus between the boxes
 * as the user types or deletes. showPinDialog builds the dialog, stores the boxes and adds a text
 * watcher to each one: filling a box moves focus forward, and emptying one moves it back. The OK
 * button runs only the caller's handler, which can read getPin and call dismiss. The close icon
 * dismisses the dialog and reapplies the status bar setup on devices with a navigation bar.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.jaeger.library.StatusBarUtil;

public class PinInputDialog {
    private Button btnOk;
    private ImageView btnclose;
    private Dialog dialog;
    private EditText pwdInput1;
    private EditText pwdInput2;
    private EditText pwdInput3;
    private EditText pwdInput4 = null;

    /**
     * showPinDialog must run first, because the dialog field starts null.
     */
    public void dismiss() {
        this.dialog.dismiss();
    }

    /**
     * Joins the four boxes in order, so "1", "2", "3", "4" gives "1234". Empty boxes add nothing,
     * so the result can be shorter than four characters; callers that need a full PIN must check
     * the length.
     */
    public String getPin() {
        return this.pwdInput1.getText().toString() + this.pwdInput2.getText().toString() + this.pwdInput3.getText().toString() + this.pwdInput4.getText().toString();
    }

    /**
     * When the close icon is used on a device with a navigation bar, context is cast to Activity,
     * so there it must be an Activity.
     */
    public void showPinDialog(final Context context, View.OnClickListener verifyOnClickListener) {
        this.dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        this.dialog.setContentView(R.layout.dialog_input_unlock_pwd);
        this.pwdInput1 = (EditText) this.dialog.findViewById(R.id.et_input_pwd1);
        this.pwdInput2 = (EditText) this.dialog.findViewById(R.id.et_input_pwd2);
        this.pwdInput3 = (EditText) this.dialog.findViewById(R.id.et_input_pwd3);
        this.pwdInput4 = (EditText) this.dialog.findViewById(R.id.et_input_pwd4);
        this.btnOk = (Button) this.dialog.findViewById(R.id.btn_ok);
        this.btnclose = (ImageView) this.dialog.findViewById(R.id.iv_close_dialog);
        this.pwdInput1.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first box only moves focus forward; emptying it leaves focus where it is,
                // because there is no earlier box.
                if (PinInputDialog.this.pwdInput1.getText().length() > 0) {
                    PinInputDialog.this.pwdInput2.requestFocus();
                    PinInputDialog.this.pwdInput2.findFocus();
                }
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
        });
        this.pwdInput2.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change that leaves the box empty, such as a delete, sends focus back to the
                // first box; a change that leaves text sends it on to the third.
                if (PinInputDialog.this.pwdInput2.getText().length() == 0) {
                    PinInputDialog.this.pwdInput1.requestFocus();
                    PinInputDialog.this.pwdInput1.findFocus();
                    return;
                }
                PinInputDialog.this.pwdInput3.requestFocus();
                PinInputDialog.this.pwdInput3.findFocus();
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
        });
        this.pwdInput3.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PinInputDialog.this.pwdInput3.getText().length() == 0) {
                    PinInputDialog.this.pwdInput2.requestFocus();
                    PinInputDialog.this.pwdInput2.findFocus();
                    return;
                }
                // Follows the same forward rule; the fourth box is the end of the chain.
                PinInputDialog.this.pwdInput4.requestFocus();
                PinInputDialog.this.pwdInput4.findFocus();
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
        });
        this.pwdInput4.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last box only moves focus back, because there is no fifth box.
                if (PinInputDialog.this.pwdInput4.getText().length() == 0) {
                    PinInputDialog.this.pwdInput3.requestFocus();
                    PinInputDialog.this.pwdInput3.findFocus();
                }
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
        });
        // This class neither validates nor dismisses here; the caller's handler does both.
        this.btnOk.setOnClickListener(verifyOnClickListener);
        this.btnclose.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                PinInputDialog.this.dismiss();
                // On such devices the window flags are set, StatusBarUtil is applied with the
                // arguments 0 and null, and the flags are cleared again, in that order.
                if (CommUtil.hasNavigationBar(context)) {
                    ((Activity) context).getWindow().setFlags(8, 8);
                    StatusBarUtil.setTranslucentForImageView((Activity) context, 0, null);
                    ((Activity) context).getWindow().clearFlags(8);
                }
            }
        });
        this.dialog.show();
    }
}
