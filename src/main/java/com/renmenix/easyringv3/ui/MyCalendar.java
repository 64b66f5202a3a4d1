/*
 * Builds one text cell per grid slot from the current month and the flags array. The adapter's
 * list is rebuilt whenever either changes: setFlag, refresh and the three refresh aliases all end
 * in adapter.setDays(buildDays()). The click listener parses cells back by splitting on commas, so
 * the cell text built in buildDays and the parsing in onItemClick must change together.
 */
package com.renmenix.easyringv3.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renmenix.easyringv3.adapter.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month grid of seven columns on CalendarAdapter. Each day cell is "yyyy-MM,d,flag" where flag is
 * the day's byte of the flags array ("1" highlights the day); the cells before the first day are
 * blank. A tap on a day reports "yyyy-MM-dd-flag". The grid shows all its rows, so it can sit in a
 * scrolling or wrap-content parent.
 */
public class MyCalendar extends GridView {

    public interface DaySelectListener {
        void onDaySelected(View dayView, String date);
    }

    private final CalendarAdapter adapter;
    /**
     * Starts at the current month. refresh stores a clone, so later changes to the caller's
     * Calendar do not move the grid.
     */
    private Calendar month = Calendar.getInstance();
    private byte[] flags;
    private DaySelectListener listener;

    public MyCalendar(Context context) {
        super(context);
        setNumColumns(7);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        // buildDays runs here while flags is still null, so every day starts with the flag "0".
        adapter = new CalendarAdapter(context, buildDays());
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] cell = adapter.getItem(position).split(",");
                // Leading blank cells are " , ", which split into [" ", " "], so cell[0] is a
                // single space. Taps on blank cells, and any tap with no listener set, are
                // ignored.
                if (cell[0].equals(" ") || listener == null) {
                    return;
                }
                int day = Integer.parseInt(cell[1]);
                // Pads the day to two digits. The cell "yyyy-MM,5,1" gives "yyyy-MM-05" here, and
                // then "yyyy-MM-05-1" is reported.
                String date = cell[0] + (day < 10 ? "-0" : "-") + day;
                listener.onDaySelected(view, date + "-" + cell[2]);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
        // largest size it can carry. AT_MOST with that size lets the grid measure every row and
        // report their total height instead of scrolling.
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expanded);
    }

    /** Day flags of the month on screen, one byte per day from the 1st; null means none. */
    public void setFlag(byte[] flags) {
        this.flags = flags;
        adapter.setDays(buildDays());
    }

    public void setOnDaySelectListener(DaySelectListener listener) {
        this.listener = listener;
    }

    /** Shows the month of the given calendar with these day flags. */
    public void refresh(Calendar month, byte[] dayFlags) {
        // A null month keeps the month on screen and replaces only the flags.
        if (month != null) {
            this.month = (Calendar) month.clone();
        }
        this.flags = dayFlags;
        adapter.setDays(buildDays());
    }

    public void updateMonth(Calendar month, byte[] dayFlags) {
        refresh(month, dayFlags);
    }

    public void setDayMarks(Calendar month, byte[] dayFlags) {
        refresh(month, dayFlags);
    }

    public void markDays(Calendar month, byte[] dayFlags) {
        refresh(month, dayFlags);
    }

    private List<String> buildDays() {
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Locale.US fixes the digits and layout of the "yyyy-MM" prefix whatever the device locale
        // is.
        String yearMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(first.getTime());
        // Counts the blank cells before the 1st, with Sunday as the first column: a month that
        // starts on a Wednesday gives 4 - 1 = 3 blanks.
        int lead = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // getActualMaximum gives the real length of this month, for example 28 or 29 for February
        // depending on the year.
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);

        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < lead; i++) {
            cells.add(" , ");
        }
        for (int d = 1; d <= days; d++) {
            // Day d uses flags[d - 1]. Days past the end of a short array, and all days when flags
            // is null, get "0". A byte is written as a signed decimal, so the byte -1 becomes
            // "-1".
            String flag = (flags != null && d - 1 < flags.length) ? String.valueOf(flags[d - 1]) : "0";
            cells.add(yearMonth + "," + d + "," + flag);
        }
        return cells;
    }
}
