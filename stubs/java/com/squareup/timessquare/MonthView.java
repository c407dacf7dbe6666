/*
 * Builds one month of the picker in code. The header's arrows pass clicks to the picker's
 * navigation calls. Below it is a weekday row that starts on the locale's first day of the week,
 * then week rows until the month ends. Only days of the shown month get a number. Those from min
 * (inclusive) to max (exclusive) are clickable and hand their midnight date to the picker's
 * onDateClicked.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for times-square's MonthView (the fork's form): one month built in code, a header with
 * previous / next arrows around the month name, a row of weekday names, then the weeks. The arrows
 * call the PreviousListener / NextListener given to CalendarPickerView.setNavigationListener.
 */
public class MonthView extends LinearLayout {

    public interface PreviousListener {
        void handleClick();
    }

    public interface NextListener {
        void handleClick();
    }

    /**
     * @param month any day of the month to show
     * @param min first selectable day (midnight); max, exclusive
     */
    MonthView(Context context, final CalendarPickerView picker, Calendar month, Date min, Date max,
            Date selected, Locale locale) {
        super(context);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = headerText(context, "\u2039");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.onPreviousClicked();
            }
        });
        TextView title = headerText(context, new SimpleDateFormat("MMMM yyyy", locale).format(month.getTime()));
        TextView next = headerText(context, "\u203A");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.onNextClicked();
            }
        });
        header.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header);

        Calendar day = Calendar.getInstance(locale);
        day.setTime(month.getTime());
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int shownMonth = day.get(Calendar.MONTH);
        // back to the first day of the week the month starts in
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DATE, -offset);

        LinearLayout weekdays = new LinearLayout(context);
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", locale);
        Calendar weekday = (Calendar) day.clone();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(Color.LTGRAY);
            name.setText(weekdayFormat.format(weekday.getTime()));
            weekdays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            weekday.add(Calendar.DATE, 1);
        }
        addView(weekdays);

        Calendar today = Calendar.getInstance(locale);
        do {
            LinearLayout week = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                CalendarCellView cell = new CalendarCellView(context);
                if (day.get(Calendar.MONTH) == shownMonth) {
                    final Date date = day.getTime();
                    boolean selectable = !date.before(min) && date.before(max);
                    cell.setText(Integer.toString(day.get(Calendar.DAY_OF_MONTH)));
                    cell.setState(selectable, sameDay(day, today), selected != null && date.equals(selected));
                    if (selectable) {
                        cell.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                picker.onDateClicked(date);
                            }
                        });
                    }
                } else {
                    cell.setState(false, false, false);
                }
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                day.add(Calendar.DATE, 1);
            }
            addView(week);
        } while (day.get(Calendar.MONTH) == shownMonth);
    }

    private static TextView headerText(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
