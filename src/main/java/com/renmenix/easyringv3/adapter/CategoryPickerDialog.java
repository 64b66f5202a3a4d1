/*
 * Shows a centered dialog of six fixed category labels, reports the tapped label's text to a
 * single registered listener, then closes. Each call to show builds a fresh Dialog and wires every
 * label to this object's onClick. The close button dismisses without any callback. setListener
 * must have been called before a label is tapped, since onClick calls the listener directly.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

public class CategoryPickerDialog implements View.OnClickListener {

    private Dialog dialog;
    private TextView bussinessView;
    private TextView fengjingView;
    private TextView educationView;
    private TextView sportView;
    private TextView roadView;
    private TextView petView;
    private Context context;
    private OnCategorySelectedListener listener;

    public interface OnCategorySelectedListener {
        void onCategorySelected(String category);
    }

    public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Views are looked up only after setContentView, since findViewById on the dialog searches
     * that layout.
     */
    public void show(Context paramContext) {
        context = paramContext;
        dialog = new Dialog(paramContext, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialoglist_zhibo_fenlei);

        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.ibtn_help_delete);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        bussinessView = (TextView) dialog.findViewById(R.id.tv_bussiness);
        fengjingView = (TextView) dialog.findViewById(R.id.tv_fengjing);
        educationView = (TextView) dialog.findViewById(R.id.tv_education);
        sportView = (TextView) dialog.findViewById(R.id.tv_sport);
        roadView = (TextView) dialog.findViewById(R.id.tv_road);
        petView = (TextView) dialog.findViewById(R.id.tv_pet);

        bussinessView.setOnClickListener(this);
        fengjingView.setOnClickListener(this);
        educationView.setOnClickListener(this);
        sportView.setOnClickListener(this);
        roadView.setOnClickListener(this);
        petView.setOnClickListener(this);

        // Reads the window's current attributes, sets centered gravity and hands the attributes
        // back to the dialog before showing it.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.show();
    }

    /**
     * Shared by all six labels. The category string is whatever text the tapped label displays, so
     * it follows the layout's text and the current locale.
     */
    @Override
    public void onClick(View v) {
        TextView categoryView = (TextView) v;
        listener.onCategorySelected(categoryView.getText().toString());
        dialog.dismiss();
    }
}
