/*
 * Shows a month calendar in which only a configured window of days around today can be picked,
 * with paging one month back or forward. initCalendar works out how many allowed days spill into
 * the previous and next month. Each navigation compares the displayed month with today's and sets
 * the picker range to one of three things: today's window, the spilled days of the adjacent month,
 * or a zero-length range. Picking a date informs the listener and closes the fragment.
 */
package com.garrano.fragments.tvguide;

import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.utils.DateUtil;
import com.garrano.utils.FragmentUtil;
import com.garrano.utils.MessageUtil;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthView;
import com.talrimex.mytv.R;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_calendar_mobile)
public class CalendarMobileFragment extends Fragment {

    @ViewById
    CalendarPickerView calendarView;

    
    @ViewById(R.id.page_header_title)
    TextViewCustom tvPageHeaderTitle;

    /**
     * Read from WebCMSDataManager's config when the fragment object is created.
     */
    final int NUM_DAY_IN_FUTURE = WebCMSDataManager.getInstance().getConfig().numDayInFutureTV;
    final int NUM_DAY_IN_PAST = WebCMSDataManager.getInstance().getConfig().numDayInPastTV;
    Date mSelectedDate = new Date();

    /**
     * nowCalendar stays at the moment of opening; currentCalendar is the displayed month and moves
     * with navigation.
     */
    private Calendar nowCalendar;
    private Calendar currentCalendar;
    /**
     * Allowed days falling outside the current month, before and after; zero or negative means
     * none.
     */
    private int previousOutOfNumDay;
    private int nextOutOfNumDay;

    enum CalendarStatus {
        NOW, PREVIOUS, NEXT, OUT_OF_RANGE;
    }


    public void setSelectedDate(Date selectedDate){
    	// Takes effect the next time the current month is drawn, since only showCurrentCalendar
    	// passes it to the picker.
    	mSelectedDate = selectedDate;
    }
    
    public interface CalendarMobileFragmentListener {
        public abstract void onDateSelected(Date date);
    }

    private CalendarMobileFragmentListener mListener;

    public void setListener(CalendarMobileFragmentListener listener) {
        mListener = listener;
    }

    @Click
    public void btnClose() {
    	FragmentUtil.removeFragmentFromActivity(this);
    }

    @AfterViews
    public void initLayout() {
        ScreenNavigation.getInstance().hidePlayer();
        initCalendar();
    }

    @Override
    public void onDestroyView() {
        ScreenNavigation.getInstance().showPlayer();
        super.onDestroyView();
    }

    private void initCalendar() {
        nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());
        currentCalendar = Calendar.getInstance();
        // A clone, so moving the displayed month never changes nowCalendar.
        currentCalendar = (Calendar) nowCalendar.clone();

        // Days of the allowed range that fall into the previous / next month
        previousOutOfNumDay = NUM_DAY_IN_PAST - currentCalendar.get(Calendar.DAY_OF_MONTH);
        // With 7 past days on the 3rd, 7 − 3 = 4 days spill into the previous month; with 7 future
        // days on the 28th of a 30-day month, 7 + 28 − 30 = 5 days spill into the next.
        int daysOfCurrentMonth = getMaxDaysInMonth(currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.YEAR));
        nextOutOfNumDay = NUM_DAY_IN_FUTURE + currentCalendar.get(Calendar.DAY_OF_MONTH) - daysOfCurrentMonth;
        
        calendarView.setBackgroundColor(getActivity().getResources().getColor(R.color.calendar_inactive_month_bg));
        showCurrentCalendar();
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {
                // The fragment closes only when a listener is set; otherwise a pick leaves it
                // open.
                if (mListener != null) {
                	mListener.onDateSelected(date);
                	btnClose();
                }
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        calendarView.setNavigationListener(new MonthView.PreviousListener() {

            @Override
            public void handleClick() {
                currentCalendar.add(Calendar.MONTH, -1);
                navigationCalendar();
            }
        }, new MonthView.NextListener() {

            @Override
            public void handleClick() {
                currentCalendar.add(Calendar.MONTH, 1);
                navigationCalendar();

            }
        });
        
        tvPageHeaderTitle.setText(MessageUtil.getMessage("tvguide.calendar.header"));
    }

    private void navigationCalendar() {
        if (getCurrentCalendarStatus() == CalendarStatus.NOW) {
            // Back in today's month, currentCalendar is reset to now so the window is measured
            // from today's day again.
            currentCalendar = (Calendar) nowCalendar.clone();
            showCurrentCalendar();
        } else if (getCurrentCalendarStatus() == CalendarStatus.PREVIOUS) {
            showPreviousCalendar();

        } else if (getCurrentCalendarStatus() == CalendarStatus.NEXT) {
            showNextCalendar();

        } else {
            showOutOfRangeCalendar();
        }
    }

    private void showCurrentCalendar() {
        Calendar endCal = Calendar.getInstance();
        endCal.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        if (nextOutOfNumDay > 0) {
            // The end is one day past the last allowed day, clipped to the month when days spill
            // over: 28th + 7 + 1 − 5 lands on the 1st of the next month.
            endCal.add(Calendar.DATE, NUM_DAY_IN_FUTURE + 1 - nextOutOfNumDay);
        } else {
            endCal.add(Calendar.DATE, NUM_DAY_IN_FUTURE + 1);
        }
        // Start of range: NUM_DAY_IN_PAST days back, but not before the first day of the month
        Calendar firstDayCal = Calendar.getInstance();
        firstDayCal.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        // On the 3rd with 7 past days, 2 > 7 fails, so it goes back 2 days to the 1st; the rest of
        // the window is shown in the previous month.
        firstDayCal.add(Calendar.DATE, (currentCalendar.get(Calendar.DAY_OF_MONTH) - 1 > NUM_DAY_IN_PAST) ? -NUM_DAY_IN_PAST : -(currentCalendar.get(Calendar.DAY_OF_MONTH) - 1));
        calendarView.init(firstDayCal.getTime(), endCal.getTime(), DateUtil.getLocale()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(mSelectedDate);

    }

    private void showPreviousCalendar() {
        if (previousOutOfNumDay > 0) {
            int daysOfCurrentMonth = getMaxDaysInMonth(currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.YEAR));
            Calendar endCal = (Calendar) currentCalendar.clone();
            // The range runs from the (month length − spill)th to one past the last day; a 31-day
            // month with spill 4 starts at the 27th, which is 7 days back from the 3rd.
            endCal.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), daysOfCurrentMonth + 1);

            Calendar firstDayCal = (Calendar) currentCalendar.clone();
            firstDayCal.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), daysOfCurrentMonth - previousOutOfNumDay);
            
            calendarView.init(firstDayCal.getTime(), endCal.getTime(), DateUtil.getLocale()).inMode(CalendarPickerView.SelectionMode.SINGLE);
        } else {
            showOutOfRangeCalendar();
        }
    }

    private void showNextCalendar() {
        if (nextOutOfNumDay > 0) {
            Calendar endCal = (Calendar) currentCalendar.clone();
            // The range runs from the 1st to one past the spill, e.g. spill 5 gives the 1st
            // through the 5th.
            endCal.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), nextOutOfNumDay + 1);

            Calendar firstDayCal = (Calendar) currentCalendar.clone();
            firstDayCal.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), 1);
            calendarView.init(firstDayCal.getTime(), endCal.getTime(), DateUtil.getLocale()).inMode(CalendarPickerView.SelectionMode.SINGLE);
        } else {
            showOutOfRangeCalendar();
        }
    }

    private void showOutOfRangeCalendar() {
        // Start and end are the same instant, so the range has zero length.
        Calendar endCal = currentCalendar;
        Calendar firstDayCal = currentCalendar;
        calendarView.init(firstDayCal.getTime(), endCal.getTime(), DateUtil.getLocale()).inMode(CalendarPickerView.SelectionMode.SINGLE);
    }

    public int getMaxDaysInMonth(int month, int year) {
        Calendar cal = Calendar.getInstance();
        // Day is set to 1 first so a later day such as the 31st can't roll over when the month
        // changes.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month + 1);
        cal.set(Calendar.YEAR, year);
        // Day 0 of the following month rolls back to the last day of the requested month: month
        // index 1 in a leap year gives 1 March, then 29 February, so 29.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    private CalendarStatus getCurrentCalendarStatus() {
        // Month distance also works across a year boundary
        int monthDiff = (currentCalendar.get(Calendar.YEAR) - nowCalendar.get(Calendar.YEAR)) * 12
                + currentCalendar.get(Calendar.MONTH) - nowCalendar.get(Calendar.MONTH);
        // With now in January and the display in the previous December: −1 × 12 + 11 − 0 = −1, so
        // PREVIOUS.
        if (monthDiff == 0) {
            return CalendarStatus.NOW;
        } else if (monthDiff == -1) {
            return CalendarStatus.PREVIOUS;
        } else if (monthDiff == 1) {
            return CalendarStatus.NEXT;
        }
        return CalendarStatus.OUT_OF_RANGE;
    }

    /**
     * Cell decorator drawing the day number at half size above a second line reading title.
     */
    public class SampleDecorator implements CalendarCellDecorator {
        @Override
        public void decorate(CalendarCellView cellView, Date date) {
            String text = Integer.toString(date.getDate());

            SpannableString ss = new SpannableString(text + "\ntitle");
            ss.setSpan(new RelativeSizeSpan(0.5f), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            cellView.setText(ss);
        }
    } 
}
