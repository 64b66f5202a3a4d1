/*
 * Builds an AlertDialog with two text fields filled by show, and turns an OK press into a checked,
 * clamped range passed to OnConfirmListener. Every other way out goes through cancel to
 * OnCancelListener: the cancel button, back or an outside tap, a failed parse, or a start after
 * the end. setShowTime has to be called before show, because the same flag decides both the text
 * show writes into the fields and how confirm reads them back.
 */
package com.renmenix.easyringv3.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.renmenix.easyringv3.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks for a time range between min and max (both "yyyy-MM-dd HH:mm"). The start field opens
 * with the preset given to show, the end field with max. OK reports both ends as
 * "yyyy-MM-dd HH:mm", each kept within min..max; a text that does not parse or a start after the
 * end counts as cancel. Without the time part (setShowTime(false)) the fields take "yyyy-MM-dd",
 * the start at 00:00 and the end at 23:59.
 */
public class DateRangeDialog {

    public interface OnConfirmListener {
        void onConfirm(String start, String stop);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private static final String FULL = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final String min;
    private final String max;
    private boolean showTime = true;
    private boolean loop = false;
    private AlertDialog dialog;

    public DateRangeDialog(Context context, OnConfirmListener confirmListener, OnCancelListener cancelListener, String min, String max) {
        this.context = context;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.min = min;
        this.max = max;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * Whether a picker wheel runs round from its last value to its first. The text fields of this
     * dialog have no wheels, so the value is only kept.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void show(String preset) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_range, null);
        final EditText startText = (EditText) view.findViewById(R.id.et_range_start);
        final EditText stopText = (EditText) view.findViewById(R.id.et_range_stop);
        startText.setText(fieldText(preset));
        stopText.setText(fieldText(max));

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.a04_range_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        confirm(startText.getText().toString().trim(), stopText.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancel();
                    }
                })
                .create();
        dialog.show();
    }

    private void confirm(String startField, String stopField) {
        // A new non-lenient parser is made on each press, so out-of-range parts such as a month of
        // 13 or a minute of 60 throw ParseException instead of rolling over into the next unit.
        SimpleDateFormat full = new SimpleDateFormat(FULL, Locale.getDefault());
        full.setLenient(false);
        try {
            // min and max are parsed inside the same try, so a bound that cannot be parsed also
            // ends in cancel rather than a crash.
            Date lower = full.parse(min);
            Date upper = full.parse(max);
            // In date-only mode the start day begins at its first minute and the end day runs to
            // its last, so the same day in both fields covers the whole day.
            Date start = full.parse(showTime ? startField : startField + " 00:00");
            Date stop = full.parse(showTime ? stopField : stopField + " 23:59");
            // Clamping runs before the order check. With min at 08:00, a start typed as 06:00 on
            // that day becomes 08:00. If both ends lie before min, the start is raised past the
            // stop and the check below cancels.
            if (start.before(lower)) {
                start = lower;
            }
            if (stop.after(upper)) {
                stop = upper;
            }
            if (start.after(stop)) {
                cancel();
                return;
            }
            if (confirmListener != null) {
                // Both ends are formatted back with the full pattern, so even in date-only mode
                // the listener receives times: 00:00 and 23:59 unless clamped.
                confirmListener.onConfirm(full.format(start), full.format(stop));
            }
        } catch (ParseException e) {
            cancel();
        }
    }

    private void cancel() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /** The field form of a "yyyy-MM-dd HH:mm" text: unchanged, or its date part without time. */
    private String fieldText(String value) {
        if (value == null) {
            return "";
        }
        // Cutting at 10 characters keeps the "yyyy-MM-dd" part. A null value gives an empty field,
        // which fails to parse if OK is pressed without editing it.
        return showTime || value.length() < 10 ? value : value.substring(0, 10);
    }
}
