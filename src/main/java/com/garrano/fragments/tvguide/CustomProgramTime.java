/*
 * Draws one program cell of the landscape TV guide timeline, placed and sized by the program's
 * start and end time. The poster-based constructor runs a fixed chain: inflate the views, attach
 * the click handler, fill in title and start time, then turn the times into a left margin and a
 * width. Times become minutes since midnight multiplied by unit, and dateUseToLoad decides which
 * day is shown. A program on now is split into a past part and a remaining part at onNowDate.
 */
package com.garrano.fragments.tvguide;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Poster;
import com.garrano.api.utils.APIUtil;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Calendar;
import java.util.Date;

public class CustomProgramTime extends LinearLayout {
    public View mainView;
    LinearLayout programContent;
    FrameLayout programContentPast, programContentFuture;
    Poster poster;
    TextView txtProgramTime, txtProgramTitle;
    LinearLayout programParent;
    /**
     * Timeline scale in dp per minute; every offset and width is a minute count times unit.
     */
    int unit;
    public Date onNowDate;
    public Date dateUseToLoad;

    public CustomProgramTime(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CustomProgramTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Only this constructor sets poster and the dates; the XML constructors just inflate, so the
     * click handler, text and sizing never run for them.
     */
    public CustomProgramTime(Context context, Poster poster, int unit, Date onNowDate, Date dateUseToLoad) {
        super(context);
        this.poster = poster;
        this.unit = unit;
        this.onNowDate = onNowDate;
        this.dateUseToLoad = dateUseToLoad;
        initView();
        initEvent();
        initData();
        initSize();
    }

    private void initView() {
        mainView = inflate(getContext(), R.layout.fragment_tv_guide_landscape_program_time, this);
        txtProgramTitle = (TextView) findViewById(R.id.program_title);
        txtProgramTime = (TextView) findViewById(R.id.program_time);
        programParent = (LinearLayout) findViewById(R.id.program_parent);
        programContent = (LinearLayout) findViewById(R.id.program_content);
        programContentPast = (FrameLayout) findViewById(R.id.program_content_past);
        programContentFuture = (FrameLayout) findViewById(R.id.program_content_future);
    }

    private void initEvent() {
        programParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is opened first and the media type is written to the shared
                // navigation state afterwards; any type other than LIVE or FUTURE, null included,
                // maps to NONE.
                ScreenNavigation.getInstance().openDetailFragment(poster,true);
                String mType = APIUtil.getMediaType(poster);
                if ("LIVE".equals(mType)) {
                    ScreenNavigation.getInstance().mTVGuideTimeLineActionClick = Constant.TV_GUIDE_TIMELINE_ACTION_CLICK.LIVE;
                } else if ("FUTURE".equals(mType)) {
                    ScreenNavigation.getInstance().mTVGuideTimeLineActionClick = Constant.TV_GUIDE_TIMELINE_ACTION_CLICK.FUTURE;
                } else {
                    ScreenNavigation.getInstance().mTVGuideTimeLineActionClick = Constant.TV_GUIDE_TIMELINE_ACTION_CLICK.NONE;
                }
            }
        });
    }


    private void updateColorProgram(int colorPast, int colorFuture) {
        programContentPast.setBackgroundColor(colorPast);
        programContentFuture.setBackgroundColor(colorFuture);
    }

    private void initData() {
        txtProgramTitle.setText(poster.title);
        txtProgramTime.setText(DateUtil.getDate(poster.start, "HH:mm"));
        // A program on now gets white time text and two distinct background colours, while any
        // other program uses one colour for both halves, so no split shows.
        if (poster.isOnNow()) {
            txtProgramTime.setTextColor(getResources().getColor(R.color.white));
            // background colors of the passed and remaining part of the program
            updateColorProgram(getResources().getColor(R.color.blue_program_onnow_past),
                    getResources().getColor(R.color.blue_program_onnow_future));
        } else {
            txtProgramTime.setTextColor(getResources().getColor(R.color.blue_program_time));
            updateColorProgram(getResources().getColor(R.color.epg_item_program_background),
                    getResources().getColor(R.color.epg_item_program_background));
        }
    }

    private void initSize() {
        Pair<Integer, Integer> size = getMarginValueByDate(poster.start, poster.end);
        // The cast requires program_parent's parent in the layout to be a LinearLayout, otherwise
        // it throws ClassCastException.
        LinearLayout.LayoutParams layouts = (LayoutParams) programParent.getLayoutParams();

        layouts.leftMargin = Util.convertDpToPixel(size.first, getContext());
        layouts.width = Util.convertDpToPixel(size.second, getContext());
        programParent.requestLayout();
        // updateBackground first gives the whole width to the past part, then updateLiveBackground
        // narrows it for a program on now; the second call overwrites the first, so their order
        // matters.
        updateBackground();
        updateLiveBackground();
    }

    private void updateBackground() {
        Pair<Integer, Integer> sizeFull = getMarginValueByDate(poster.start, poster.end);
        int w = sizeFull.second;
        resizeBackground(w, w);
    }

    public void updateLiveBackground() {
        if (poster.isOnNow()) {
            Pair<Integer, Integer> sizeFull = getMarginValueByDate(poster.start, poster.end);
            // onNowDate is in milliseconds and is divided by 1000 to compare with the poster times
            // in seconds. With unit 2, a program from 10:00 to 11:00 with now at 10:20 gives a
            // past part of 40 dp and a remaining part of 80 dp.
            Pair<Integer, Integer> size = getMarginValueByDate(poster.start, onNowDate.getTime() / 1000);
            int w = size.second;
            // If the program ended before onNowDate, the whole width is drawn as past.
            if (poster.end < onNowDate.getTime() / 1000) {
                w = sizeFull.second;
            }
            resizeBackground(w, sizeFull.second);
        }
    }

    private void resizeBackground(int widthPastProgram, int widthMax) {

        ViewGroup.LayoutParams layouts = programContentPast.getLayoutParams();
        layouts.width = Util.convertDpToPixel(widthPastProgram, getContext());
        programContentPast.requestLayout();
        layouts = programContentFuture.getLayoutParams();
        // The remaining part takes whatever width the past part leaves, so widthPastProgram must
        // not exceed widthMax.
        layouts.width = Util.convertDpToPixel(widthMax - widthPastProgram,
                getContext());
        programContentFuture.requestLayout();

    }

    /**
     * Returns (left margin, width) in dp. With unit 2, a program from 10:30 to 11:15 gives a
     * margin of 630*2 = 1260 and a width of 675*2 - 1260 = 90. Only the weekday is compared with
     * dateUseToLoad: a start on another weekday pins the margin to 0, and an end on another
     * weekday is stretched to 23:60, that is 1440 minutes. So a program from 23:00 to 00:30, seen
     * on its end day, gets margin 0 and width 60.
     */
    private Pair<Integer, Integer> getMarginValueByDate(long start, long end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateUseToLoad);
        Calendar calendarStart = getCalendarFromString(DateUtil.getDate(start, null));
        int hourStart = calendarStart.get(Calendar.HOUR_OF_DAY);
        int minuteStart = calendarStart.get(Calendar.MINUTE);
        int positionMinute = (hourStart * 60 + minuteStart) * unit;

        Calendar calendarEnd = getCalendarFromString(DateUtil.getDate(end, null));
        int hourEnd = calendarEnd.get(Calendar.HOUR_OF_DAY);
        int minuteEnd = calendarEnd.get(Calendar.MINUTE);

        if (calendar.get(Calendar.DAY_OF_WEEK) != calendarStart.get(Calendar.DAY_OF_WEEK)) {
            positionMinute = 0;
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) != calendarEnd.get(Calendar.DAY_OF_WEEK)) {
            hourEnd = 23;
            minuteEnd = 60;
        }
        int widthMinute = (hourEnd * 60 + minuteEnd) * unit - positionMinute;
        Pair<Integer, Integer> size = Pair.create(positionMinute, widthMinute);
        return size;
    }

    private Calendar getCalendarFromString(String date) {
        // The timestamp is formatted to text and parsed back through DateUtil to get a Date that
        // Calendar can split into hour and minute.
        Date dateStart = DateUtil.getDateFormat(date, null);
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(dateStart);
        return calendarStart;
    }


}
