package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for times-square's CalendarCellView: the text cell of one day. Days outside the month
 * are blank, days outside the selectable range dimmed, today bold, the selected day highlighted.
 */
public class CalendarCellView extends TextView {

    public CalendarCellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }

    void setState(boolean selectable, boolean today, boolean selected) {
        setEnabled(selectable);
        setClickable(selectable);
        setSelected(selected);
        setTextColor(selected ? Color.BLACK : selectable ? Color.WHITE : Color.GRAY);
        setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
        setTypeface(null, today ? Typeface.BOLD : Typeface.NORMAL);
    }
}
