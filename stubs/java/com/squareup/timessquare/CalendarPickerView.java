package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for times-square's CalendarPickerView (the fork with setNavigationListener): a small
 * month calendar built in code. init(min, max, locale) shows the months from min to max, the days
 * from min (inclusive) to max (exclusive, both taken at midnight) can be picked, one at a time.
 * Picking a day tells the OnDateSelectedListener; the month arrows call the navigation listeners.
 */
public class CalendarPickerView extends LinearLayout {

    public enum SelectionMode {
        SINGLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    private OnDateSelectedListener mDateListener;
    private MonthView.PreviousListener mPreviousListener;
    private MonthView.NextListener mNextListener;
    private Date mMinDate = new Date(0);
    private Date mMaxDate = new Date(0);
    private Locale mLocale = Locale.getDefault();
    private SelectionMode mSelectionMode = SelectionMode.SINGLE;
    private Date mSelectedDate;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mDateListener = listener;
    }

    public void setNavigationListener(MonthView.PreviousListener previousListener,
            MonthView.NextListener nextListener) {
        mPreviousListener = previousListener;
        mNextListener = nextListener;
    }

    public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
        mLocale = locale;
        mMinDate = midnight(minDate);
        mMaxDate = midnight(maxDate);
        mSelectedDate = null;
        showMonths();
        return new FluentInitializer();
    }

    void onPreviousClicked() {
        if (mPreviousListener != null) {
            mPreviousListener.handleClick();
        }
    }

    void onNextClicked() {
        if (mNextListener != null) {
            mNextListener.handleClick();
        }
    }

    void onDateClicked(Date date) {
        Date previous = mSelectedDate;
        if (date.equals(previous)) {
            return;
        }
        // SINGLE: the new day replaces the old one
        mSelectedDate = date;
        showMonths();
        if (previous != null && mDateListener != null) {
            mDateListener.onDateUnselected(previous);
        }
        if (mDateListener != null) {
            mDateListener.onDateSelected(date);
        }
    }

    private void showMonths() {
        removeAllViews();
        Calendar month = Calendar.getInstance(mLocale);
        month.setTime(mMinDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = Calendar.getInstance(mLocale);
        // the last month holds the last selectable day, max - 1 ms; an empty range shows min's month
        last.setTime(mMaxDate.after(mMinDate) ? new Date(mMaxDate.getTime() - 1) : mMinDate);
        do {
            addView(new MonthView(getContext(), this, month, mMinDate, mMaxDate, mSelectedDate, mLocale));
            month.add(Calendar.MONTH, 1);
        } while (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH)
                <= last.get(Calendar.YEAR) * 12 + last.get(Calendar.MONTH));
    }

    private Date midnight(Date date) {
        Calendar calendar = Calendar.getInstance(mLocale);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            mSelectionMode = mode;
            return this;
        }

        /** A date outside the selectable days selects nothing. */
        public FluentInitializer withSelectedDate(Date selectedDate) {
            Date date = midnight(selectedDate);
            if (!date.before(mMinDate) && date.before(mMaxDate)) {
                mSelectedDate = date;
                showMonths();
            }
            return this;
        }
    }
}
