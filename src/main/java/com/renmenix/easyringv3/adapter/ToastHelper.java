/*
 * Shows at most one custom-layout toast at a time. showToast builds and shows a toast only when
 * none is currently held. A listener on the toast's view drops the held toast once the view leaves
 * the window, which lets the next call show a new one. cancelToast ends the held toast early and
 * clears it as well.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renmenix.easyringv3.R;

public class ToastHelper {
    private ToastHelper instance = null;
    private Toast toast;

    public void cancelToast() {
        if (this.toast != null) {
            Log.i("aaaa", "canceltoast");
            this.toast.cancel();
            // Clearing the field lets the next showToast build a new toast.
            this.toast = null;
        }
    }

    public void showToast(Context context, ViewGroup viewGroup, String mesg) {
        // While a toast is held, calls do nothing and their messages are never shown.
        if (this.toast == null) {
            View layout = LayoutInflater.from(context).inflate(R.layout.toast_mesg, viewGroup);
            ((TextView) layout.findViewById(R.id.tv_toast_mesg)).setText(mesg);
            this.toast = new Toast(context);
            this.toast.setView(layout);
            layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewDetachedFromWindow(View v) {
                    System.out.println("------onViewDetachedFromWindow");
                    // Runs when the toast view is removed from the window, which resets the guard
                    // in showToast.
                    ToastHelper.this.toast = null;
                }

                @Override
                public void onViewAttachedToWindow(View v) {
                    System.out.println("------onViewAttachedToWindow");
                }
            });
            this.toast.setDuration(0);
            this.toast.show();
        }
    }
}
