/*
 * Builds and shows one of three text-entry dialogs and keeps the latest one for later reads. Each
 * show method creates a new Dialog and binds its title and two buttons to text and click handlers
 * from the caller. It also stores the input field and the eye icon in fields, so getInputText and
 * dismiss act on whichever dialog was shown last. Only showPasswordDialog makes the eye icon
 * visible and wires it up, and togglePasswordVisibility switches how the input field masks its
 * text.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.util.ToastUtil;

public class InputDialog {
    private Dialog dialog;
    private EditText input = null;
    /**
     * Flips on each toggle; showPasswordDialog starts it at false.
     */
    private boolean isHidden = true;
    private ImageView toggleItem = null;

    /**
     * One of the show methods must run first, because the dialog field starts null.
     */
    public void dismiss() {
        this.dialog.dismiss();
    }

    public String getInputText() {
        EditText editText = this.input;
        if (editText != null) {
            return editText.getText().toString();
        }
        // Before any dialog is shown there is no field to read, so callers get an empty string.
        return "";
    }

    /**
     * showPasswordDialog must run first so the field and icon exist. After that call the flag is
     * false, so the first toggle sets it to true, shows the hide icon and displays the text
     * plainly. The next toggle sets it to false, shows the show icon and masks the text again.
     */
    public void togglePasswordVisibility(Context context) {
        if (this.input.getText().length() > 0) {
            if (!this.isHidden) {
                this.isHidden = true;
                this.toggleItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.add_hidepwd_icon));
                this.input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                return;
            }
            this.isHidden = false;
            this.toggleItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.add_showpwd_icon));
            this.input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            return;
        }
        // If the field is empty, nothing changes and the user sees a toast instead.
        ToastUtil.showToast(context, context.getString(R.string.login_pwd_empt));
    }

    public void showInputDialog(Context context, String title, String leftText, String rightText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        this.dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        this.dialog.setContentView(R.layout.dialog_input_something_mesg);
        TextView title_dialog = (TextView) this.dialog.findViewById(R.id.tv_title);
        TextView login_cancel = (TextView) this.dialog.findViewById(R.id.tv_left);
        TextView login_sure = (TextView) this.dialog.findViewById(R.id.tv_right);
        this.input = (EditText) this.dialog.findViewById(R.id.et_input_mesg);
        this.toggleItem = (ImageView) this.dialog.findViewById(R.id.iv_hidepwd);
        // The shared layout includes the eye icon, so plain text input hides it.
        this.toggleItem.setVisibility(View.GONE);
        title_dialog.setText(title);
        login_cancel.setText(leftText);
        login_sure.setText(rightText);
        // The handlers are attached exactly as given; closing the dialog is left to the caller,
        // for example through dismiss.
        login_cancel.setOnClickListener(leftListener);
        login_sure.setOnClickListener(rightListener);
        this.dialog.show();
    }

    public void showPasswordDialog(Context context, String title, String leftText, String rightText, View.OnClickListener leftListener, View.OnClickListener rightListener, View.OnClickListener toggleListener) {
        this.dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        this.dialog.setContentView(R.layout.dialog_input_something_mesg);
        TextView title_dialog = (TextView) this.dialog.findViewById(R.id.tv_title);
        TextView login_cancel = (TextView) this.dialog.findViewById(R.id.tv_left);
        TextView login_sure = (TextView) this.dialog.findViewById(R.id.tv_right);
        this.input = (EditText) this.dialog.findViewById(R.id.et_input_mesg);
        this.toggleItem = (ImageView) this.dialog.findViewById(R.id.iv_hidepwd);
        this.toggleItem.setVisibility(View.VISIBLE);
        this.isHidden = false;
        title_dialog.setText(title);
        login_cancel.setText(leftText);
        login_sure.setText(rightText);
        login_cancel.setOnClickListener(leftListener);
        login_sure.setOnClickListener(rightListener);
        // What the icon does is up to the caller's handler, such as calling
        // togglePasswordVisibility.
        this.toggleItem.setOnClickListener(toggleListener);
        this.dialog.show();
    }

    public void showNameDialog(Context context, String title, String leftText, String rightText, View.OnClickListener leftListener, View.OnClickListener rightListener, int inputType, int maxLength) {
        this.dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        this.dialog.setContentView(R.layout.dialog_input_name_mesg);
        TextView title_dialog = (TextView) this.dialog.findViewById(R.id.tv_title);
        TextView login_cancel = (TextView) this.dialog.findViewById(R.id.tv_left);
        TextView login_sure = (TextView) this.dialog.findViewById(R.id.tv_right);
        this.input = (EditText) this.dialog.findViewById(R.id.et_input_mesg);
        // inputType is passed straight to EditText.setInputType.
        this.input.setInputType(inputType);
        // Replaces any filters from the layout; with a maxLength of 10, characters typed past the
        // tenth are dropped.
        this.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        this.toggleItem = (ImageView) this.dialog.findViewById(R.id.iv_hidepwd);
        this.toggleItem.setVisibility(View.GONE);
        title_dialog.setText(title);
        login_cancel.setText(leftText);
        login_sure.setText(rightText);
        login_cancel.setOnClickListener(leftListener);
        login_sure.setOnClickListener(rightListener);
        this.dialog.show();
    }
}
