/*
 * Shows a horizontally scrolling TV guide timeline with a half-hour header strip, a per-channel
 * programme list, an "on now" marker and an error label. loadDataForDate resets the timeline to
 * one day and asks ContentDataManager for that day's posters; the delegate callbacks then fill the
 * list or show the error. Scrolling to either edge triggers loadMore, which requests timeExpand
 * extra hours before or after the day. finishLoadMoreDataForEPG merges those posters per channel,
 * widens the timeline and rebuilds the headers. A minute-tick receiver, active between onResumed
 * and onPaused/onDestroyView, moves the marker or reports a day change; loadDataForDate must run
 * before any edge scroll or tick, since both read mSelectedDate.
 */
package com.garrano.customcontrols.TVGuideEPGControl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrano.activities.MainActivity;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.DateUtil;
import com.garrano.customcontrols.CustomHorzScrollView;
import com.garrano.fragments.tvguide.CustomHeaderTVGuide;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class TVGuideEPGView extends CustomHorzScrollView implements ContentDataManagerDelegate {
    static final String LOG_TAG = TVGuideEPGView.class.getSimpleName();
    LinearLayout mainLinearLayout, hourRangeLayout;
    LinearLayout onNowLayout;
    FrameLayout onNowVerticalBarLayout;
    TextView txtOnNow, txtError;
    public TVGuideEPGListView tvGuideEPGListView;
    TVGuideEPGViewListener mListener;
    /**
     * Merged poster array shown by the list, grouped by channel; stays null until the first
     * non-empty load.
     */
    Poster[] tvGuideListPoster = null;

    /**
     * Each edge flag makes sure an edge is requested only once per shown day; only
     * resetDataForOneDay clears them, whatever the request's outcome.
     */
    boolean isLoadDataForLeft = false;
    boolean isLoadDataForRight = false;

    /**
     * Not a constant: the number of minutes the timeline spans, 1440 plus timeExpand*60 for each
     * merged edge load.
     */
    int MINUTE_IN_DAY = 24 * 60;
    /**
     * Static, so every instance of this view shares the timeline width and row height.
     */
    static int sLayoutWidth, sRowHeight;
    private boolean isLoadedData = false;
    /**
     * Time of the previous minute tick, compared with the current day to detect that midnight has
     * passed.
     */
    Date prevDate = new Date();
    /**
     * mSelectedDate is the day start of the shown day; mDateToLoadEPG is the time at the
     * timeline's left edge, moved timeExpand hours earlier by a left load.
     */
    Date mSelectedDate, mDateToLoadEPG;
    ContentDataManager mContentDataManager = new ContentDataManager();
    /**
     * The first successful load hands data and the listener to the list through setData; later
     * loads go through reloadData.
     */
    boolean isFirstLoad = true;
    /**
     * Hours added per edge load, read once from config; zero turns loadMore off.
     */
    int timeExpand = WebCMSDataManager.getInstance().getConfig().epgGuideAddXHours;
    BroadcastReceiver tickReceiver;

    List<View> mTvGuideHeaders;

    public TVGuideEPGView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(LOG_TAG, "TVGuideEPGView auto init form xml layout");
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.tv_guide_epg_view, this, true);
        mappingXMLLayout();

        setCustomScrollListener(new CustomHorzScrollViewListener() {
            @Override
            public void loadMore(APIConstant.DIRECTION direction) {
                Log.d(LOG_TAG, "[loadMore] " + direction);
                if (timeExpand == 0) {
                    return;
                }
                if (APIConstant.DIRECTION.LEFT == direction) {
                    if (!isLoadDataForLeft) {
                        if (mListener != null) {
                            mListener.loadMoreData();
                        }
                        Log.d(LOG_TAG, "[loadMore][left] " + direction);
                        // The left request covers from timeExpand hours before the day to the end
                        // of that earlier calendar day, e.g. with timeExpand 3 it asks for 21:00
                        // to 23:59:59 of the previous day.
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(mSelectedDate);
                        ca.add(Calendar.HOUR_OF_DAY, -timeExpand);
                        final Date startDate = ca.getTime();
                        // The left edge moves as soon as the request is sent, before any posters
                        // arrive.
                        mDateToLoadEPG = startDate;
                        ca.set(Calendar.HOUR_OF_DAY, 23);
                        ca.set(Calendar.MINUTE, 59);
                        ca.set(Calendar.SECOND, 59);
                        Date endDate = ca.getTime();
                        mContentDataManager.loadEPGDataForAPeriod(startDate, endDate, direction, "TIME_LINE");
                        isLoadDataForLeft = true;
                    }
                } else if (APIConstant.DIRECTION.RIGHT == direction) {
                    if (!isLoadDataForRight) {
                        if (mListener != null) {
                            mListener.loadMoreData();
                        }
                        // Adding 24 + timeExpand hours and then zeroing the time gives the next
                        // day from 00:00:00 up to timeExpand o'clock, e.g. 00:00 to 03:00 for
                        // timeExpand 3.
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(mSelectedDate);
                        ca.add(Calendar.HOUR_OF_DAY, timeExpand + 24);
                        final Date endDate = ca.getTime();
                        ca.set(Calendar.HOUR_OF_DAY, 0);
                        ca.set(Calendar.MINUTE, 0);
                        ca.set(Calendar.SECOND, 0);
                        Date startDate = ca.getTime();
                        mContentDataManager.loadEPGDataForAPeriod(startDate, endDate, direction, "TIME_LINE");
                        isLoadDataForRight = true;
                    }
                }
            }
        });
    }

    /**
     * rowHeight is stored only when positive but is passed to the list unchanged; initHourRange
     * then rebuilds the headers for the new width.
     */
    public void setUpLayout(int layoutWidth, int rowHeight) {
        sLayoutWidth = layoutWidth;
        if (rowHeight > 0) {
            sRowHeight = rowHeight;
        }
        mainLinearLayout.getLayoutParams().width = layoutWidth;
        mainLinearLayout.requestLayout();
        tvGuideEPGListView.setStyle(rowHeight);
        initHourRange();
    }

    public void setListener(TVGuideEPGViewListener listener) {
        mListener = listener;
    }

    public void loadDataForDate(Date date) {
        // Resetting first puts the width and minute span back to one day before any position below
        // is computed.
        resetDataForOneDay();
        mSelectedDate = DateUtil.getDayOfDate(date);
        mDateToLoadEPG = mSelectedDate;
        Log.d(LOG_TAG, "[loadDataForDate] " + mSelectedDate);
        mContentDataManager.setDelegate(this);
        mContentDataManager.loadEPGDataForOneDay(mSelectedDate, "TIME_LINE");
        if (isCurrentDate()) {
            // Centres the current time: with a width of 8640 and noon, 43200 of 86400 seconds
            // gives leftMargin 4320, minus half the view width; before layout getWidth() is 0 and
            // now sits at the left edge.
            int startDayTStamp = (int) (mSelectedDate.getTime() / 1000);
            int nowTStamp = (int) (new Date().getTime() / 1000);
            int secsPassedInThisDay = nowTStamp - startDayTStamp;
            int leftMargin = sLayoutWidth * secsPassedInThisDay / (24 * 60 * 60);
            int realPosToScroll = leftMargin - getWidth() / 2;

            // The test reduces to leftMargin < 0, i.e. now lies before the day start; the view
            // then scrolls to the end of the timeline instead.
            if ((realPosToScroll + getWidth() / 2) < 0) {
                realPosToScroll = sLayoutWidth - getWidth() / 2;
                smoothScrollTo(realPosToScroll, 0);
            } else {
                smoothScrollTo(realPosToScroll, 0);
            }
            updateOnNowIcon();
        } else {
            smoothScrollTo(0, 0);
            onNowLayout.setVisibility(View.GONE);
            onNowVerticalBarLayout.setVisibility(View.GONE);
        }


        // The list stays invisible while the request is pending; the error label is shown again
        // only by displayErrorMessage.
        txtError.setVisibility(View.GONE);
        tvGuideEPGListView.setVisibility(View.INVISIBLE);
    }

    private void mappingXMLLayout() {
        mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
        hourRangeLayout = (LinearLayout) findViewById(R.id.hourRangeLayout);
        onNowLayout = (LinearLayout) findViewById(R.id.onNowLayout);
        onNowVerticalBarLayout = (FrameLayout) findViewById(R.id.onNowVerticalBarLayout);
        txtOnNow = (TextView) findViewById(R.id.txtOnNow);
        txtError = (TextView) findViewById(R.id.txtError);
        // The error text is set once here, so it does not follow later message changes.
        txtError.setText(MessageUtil.getMessage("missing_epg_data"));

        tvGuideEPGListView = (TVGuideEPGListView) findViewById(R.id.tvGuideEPGListView);
    }

    private void initHourRange() {
        Log.d(LOG_TAG, "[initHourRange] width:" + sLayoutWidth);
        // 48 half-hour headers share the width by integer division, e.g. 8640 / 48 = 180 pixels
        // each; any remainder is left uncovered.
        int aHalfHourW = sLayoutWidth / (24 * 2);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(aHalfHourW, ViewGroup.LayoutParams.MATCH_PARENT);
        int minute = 0;
        // The header list is replaced rather than cleared, so edge loads extend a fresh one-day
        // list.
        mTvGuideHeaders = new ArrayList<>();
        if (null != hourRangeLayout) {
            hourRangeLayout.removeAllViews();
        }
        for (; minute < MINUTE_IN_DAY; minute += 30) {
            String header = formatHourStr(minute);
            CustomHeaderTVGuide custom = new CustomHeaderTVGuide(MainActivity.getInstance(), header);
            mTvGuideHeaders.add(custom);
            hourRangeLayout.addView(custom, lp);
        }
        hourRangeLayout.requestLayout();
    }

    /**
     * Only updates mTvGuideHeaders; the strip is redrawn later by renderTVGuideHeader once the
     * list finishes reloading.
     */
    private void updateLayoutXHours(boolean isSwipeLeft, LinearLayout.LayoutParams lp) {
        if (isSwipeLeft) {
            // Left headers run from (24 - timeExpand) hours to midnight, e.g. 21:00 to 23:30 for
            // timeExpand 3, and are put in front of the existing ones.
            int minute = (24 - timeExpand) * 60;
            List<View> tvGuideHeaders = getTVGuideHeaderForLeft(minute, lp);
            // A null list, returned when timeExpand is 24 or more, leaves the headers unchanged.
            if (null != tvGuideHeaders) {
                for (View v : mTvGuideHeaders) {
                    tvGuideHeaders.add(v);
                }
                mTvGuideHeaders = tvGuideHeaders;
            }
        } else {
            // Right headers run from 00:00 up to timeExpand hours and are appended after the
            // existing ones.
            List<View> tvGuideHeaders = getTVGuideHeaderForRight(timeExpand, lp);
            if (null != tvGuideHeaders) {
                for (View v : tvGuideHeaders) {
                    mTvGuideHeaders.add(v);
                }
            }
        }

    }

    /**
     * All headers get the same params, so each one takes the half-hour width computed by
     * getLayoutParamForHeader.
     */
    private void renderTVGuideHeader(List<View> tvGuideHeaders, LinearLayout.LayoutParams lp) {
        if (null != tvGuideHeaders) {
            hourRangeLayout.removeAllViews();
            for (View v : tvGuideHeaders) {
                hourRangeLayout.addView(v, lp);
            }
            hourRangeLayout.requestLayout();
        }
    }

    private List<View> getTVGuideHeaderForLeft(int minute, LinearLayout.LayoutParams lp) {
        List<View> tvGuideHeaders = null;
        // Returns null unless minute is positive, so a left expansion of a whole day or more adds
        // no headers.
        if (minute > 0) {
            tvGuideHeaders = new ArrayList<View>();
            for (; minute < 24 * 60; minute += 30) {
                String header = formatHourStr(minute);
                CustomHeaderTVGuide custom = new CustomHeaderTVGuide(MainActivity.getInstance(), header);
                tvGuideHeaders.add(custom);
            }
        }

        return tvGuideHeaders;
    }

    private List<View> getTVGuideHeaderForRight(int xHour, LinearLayout.LayoutParams lp) {
        List<View> tvGuideHeaders = null;
        int minute = 0;
        // Returns null when xHour is zero or negative.
        if (xHour > 0) {
            tvGuideHeaders = new ArrayList<View>();
            for (; minute < xHour * 60; minute += 30) {
                String header = formatHourStr(minute);
                CustomHeaderTVGuide custom = new CustomHeaderTVGuide(MainActivity.getInstance(), header);
                tvGuideHeaders.add(custom);
            }
        }

        return tvGuideHeaders;
    }


    /**
     * The marker is placed from the timeline's left edge (mDateToLoadEPG), but its label is
     * measured from the shown day's start; e.g. after a 3-hour left load at 10:00 the marker sits
     * 780 minutes in while the label reads 10:00.
     */
    private void updateOnNowIcon() {
        onNowLayout.setVisibility(View.VISIBLE);
        onNowVerticalBarLayout.setVisibility(View.VISIBLE);
        int startDayTStamp = (int) (mDateToLoadEPG.getTime() / 1000);
        int nowTStamp = (int) (new Date().getTime() / 1000);
        int startSecondForCurrentDay = (int) (mSelectedDate.getTime() / 1000);
        int currentMin = (nowTStamp - startSecondForCurrentDay) / 60;
        int currentMinToLoadOnNowItem = (nowTStamp - startDayTStamp) / 60;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) onNowLayout.getLayoutParams();
        // Scales minutes to pixels over the current span, e.g. 8640 * 600 / 1440 = 3600 at 10:00
        // on a one-day timeline.
        int leftMargin = sLayoutWidth * currentMinToLoadOnNowItem / MINUTE_IN_DAY;
        // The label block sits 20dp left of the vertical bar, which uses the exact offset.
        lp.leftMargin = (int) (leftMargin - Util.convertDPIToPixel(20, getContext()));

        lp = (FrameLayout.LayoutParams) onNowVerticalBarLayout.getLayoutParams();
        lp.leftMargin = leftMargin;

        String onNow = formatHourStr(currentMin);
        txtOnNow.setText(onNow);
        //Hack to show title of EPG channel if load data less than current time
        tvGuideEPGListView.smoothScrollBy(1, 1);
        Log.d(LOG_TAG, "[setOnNowIcon] leftMargin:" + leftMargin + " noNow:" + onNow);
    }

    @Override
    public void finishLoadData(Poster[] posters, String tag) {

        // A Handler created here posts to the calling thread's looper; the listener hears success
        // two seconds later even when posters is empty.
        if (null != mListener) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListener.finishLoadData(true);
                }
            }, 2000);
        }

        if (ArrayUtils.isEmpty(posters)) {
            displayErrorMessage();
        } else {
            tvGuideListPoster = posters;
            if (isFirstLoad) {
                tvGuideEPGListView.setData(tvGuideListPoster, mSelectedDate);
                tvGuideEPGListView.setListener(mListener);
                isFirstLoad = false;
            } else {
                // A later day load shrinks the timeline back to one day before reloading, dropping
                // any edge expansion.
                resetDataForOneDay();
                tvGuideEPGListView.reloadData(tvGuideListPoster, mSelectedDate, MINUTE_IN_DAY, sLayoutWidth);
            }
        }
    }

    @Override
    public void failLoadData(String tag) {
        // Unlike success, failure is reported to the listener at once.
        displayErrorMessage();
        if (null != mListener) {
            mListener.finishLoadData(false);
        }
    }

    private void displayErrorMessage() {
        txtError.setVisibility(View.VISIBLE);
        tvGuideEPGListView.setVisibility(View.GONE);
        smoothScrollTo(1, 1);
    }


    private String formatHourStr(int minute) {
        // Minutes to "HH:MM", e.g. 90 gives "01:30"; values past a day keep counting, e.g. 1500
        // gives "25:00".
        String hourStr = String.format("%02d:%02d", minute / 60, minute % 60);
        return hourStr;
    }

    private void onTimerChanged() {
        Log.d(LOG_TAG, "onTimerChanged");
        updateOnNowIcon();
        tvGuideEPGListView.updateOnNowRowsWhenTimeChanged();
    }

    private void unregisterTimeReceiver() {
        if (null != tickReceiver) {
            // Unregistering a receiver that is not registered raises an exception, which is only
            // printed here.
            try {
                MainActivity.getInstance().unregisterReceiver(tickReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the field lets registerTimeReceiver create a new receiver on the next
            // resume.
            tickReceiver = null;
        }
    }

    private void registerTimeReceiver() {
        // Keeps at most one receiver; ACTION_TIME_TICK is delivered once a minute and only to
        // receivers registered at runtime.
        if (null == tickReceiver) {
            tickReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        // While today is shown the marker and the current rows move each minute.
                        if (isCurrentDate()) {
                            onTimerChanged();
                        } else {
                            Date prevDay = DateUtil.getDayOfDate(prevDate);
                            Date currentDay = DateUtil.getDayOfDate(new Date());
                            // Otherwise a new day is reported only when the last tick fell on an
                            // earlier day, so a shown day that has just become yesterday triggers
                            // one reload of today.
                            if (prevDay.compareTo(currentDay) < 0) {
                                Date anotherDay = DateUtil.getDayOfDate(new Date());
                                mListener.loadDataOfAnotherDay(anotherDay);
                            }
                        }
                        // Updated on every tick so the day change is reported once.
                        prevDate = new Date();
                    }
                }
            };

            MainActivity.getInstance().registerReceiver(tickReceiver,
                    new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    private boolean isCurrentDate() {
        Date currentDay = DateUtil.getDayOfDate(new Date());
        // Both sides are day starts from DateUtil.getDayOfDate, so the times within the day do not
        // affect the result.
        return currentDay.compareTo(mSelectedDate) == 0;
    }

    public void onDestroyView() {
        tvGuideEPGListView.wasDestroy = true;
        // The delegate is detached before pending poster requests are cancelled, and the tick
        // receiver is removed.
        mContentDataManager.setDelegate(null);
        mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.ALL_POSTER);
        unregisterTimeReceiver();
        Log.d(LOG_TAG, "onDestroyView");
    }

    public void onPaused() {
        unregisterTimeReceiver();
    }

    public void onResumed() {
        registerTimeReceiver();
        tvGuideEPGListView.smoothScrollBy(1, 1);
    }

    @Override
    public void finishLoadMoreDataForEPG(final Poster[] posters, String tag, APIConstant.DIRECTION direction) {
        List<Poster> tvGuidePosters;
        Date currentDay = mSelectedDate;
        Date dateToLoad = currentDay;
        if (tvGuideListPoster != null) {
            // Works on a mutable copy, since Arrays.asList alone cannot grow.
            tvGuidePosters = new ArrayList<>(Arrays.asList(tvGuideListPoster));
        } else {
            tvGuidePosters = new ArrayList<>();
        }
        if (APIConstant.DIRECTION.LEFT == direction) {
            if (null != posters && posters.length > 0) {

                // Walking backwards while inserting each poster before its channel's first entry
                // keeps the response order: [A1, A2] into [A3] gives [A2, A3], then [A1, A2, A3];
                // posters of unknown channels are dropped.
                for (int i = posters.length - 1; i >= 0; i--) {
                    int index = -1;
                    for (int j = 0; j < tvGuidePosters.size(); j++) {
                        if (posters[i].liveChannelPid.equalsIgnoreCase(tvGuidePosters.get(j).liveChannelPid)) {
                            index = j;
                            break;
                        }
                    }

                    if (-1 != index) {
                        tvGuidePosters.add(index, posters[i]);
                    }
                }

                tvGuideListPoster = tvGuidePosters.toArray(new Poster[tvGuidePosters.size()]);

                // Passing true also widens sLayoutWidth and MINUTE_IN_DAY, so it must run exactly
                // once per merged load.
                updateLayoutXHours(true, getLayoutParamForHeader(true));

                // The list is reloaded from the new left edge, timeExpand hours before the shown
                // day.
                dateToLoad = getDateToLoadInSecond(currentDay, timeExpand);
            }
        } else if (APIConstant.DIRECTION.RIGHT == direction) {
            if (null != posters && posters.length > 0) {

                // Each poster is inserted after its channel's current last entry. Posters for
                // channels not in the list are dropped.
                for (Poster p : posters) {
                    int index = -1;
                    for (int i = tvGuidePosters.size() - 1; i >= 0; i--) {
                        if (p.liveChannelPid.equalsIgnoreCase(tvGuidePosters.get(i).liveChannelPid)) {
                            index = i;
                            break;
                        }
                    }

                    if (-1 != index) {
                        tvGuidePosters.add(index + 1, p);
                    }
                }

                tvGuideListPoster = tvGuidePosters.toArray(new Poster[tvGuidePosters.size()]);

                updateLayoutXHours(false, getLayoutParamForHeader(true));

                // A right load leaves the left edge alone, so the start shifts only if the left
                // side was already expanded.
                if (isLoadDataForLeft) {
                    dateToLoad = getDateToLoadInSecond(currentDay, timeExpand);
                }
            }
        }

        // Set before reloadData so the headers are redrawn, with unchanged sizes, only after the
        // list has reloaded.
        tvGuideEPGListView.setListViewListener(new TVGuideEPGListView.TVGuideEPGListViewListener() {
            @Override
            public void finishReloadData() {
                renderTVGuideHeader(mTvGuideHeaders, getLayoutParamForHeader(false));
                if (null != mListener) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListener.finishLoadData(true);
                        }
                    }, 1000);
                }
            }
        });
        tvGuideEPGListView.reloadData(tvGuideListPoster, dateToLoad, MINUTE_IN_DAY, sLayoutWidth);
        if (isCurrentDate()) {
            updateOnNowIcon();
        }
    }

    private LinearLayout.LayoutParams getLayoutParamForHeader(boolean isSetData) {
        if (isSetData) {
            // Each expansion adds 6dp per minute, the same rate as the one-day width of 24*60*6
            // dp.
            sLayoutWidth += Util.convertDpToPixel(timeExpand * 6 * 60, MainActivity.getInstance());
            MINUTE_IN_DAY += (timeExpand * 60);
        }
        int leftRightWithxHours = 0;
        if (MINUTE_IN_DAY > (24 * 60)) {
            // Two half-hour slots per extra hour; e.g. with timeExpand 3, 9720dp over 54 slots
            // keeps each slot at 180dp.
            leftRightWithxHours = ((MINUTE_IN_DAY / 60) - 24) * 2;
        }
        int aHalfHourW = sLayoutWidth / (leftRightWithxHours + (24 * 2));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(aHalfHourW, ViewGroup.LayoutParams.MATCH_PARENT);
        return lp;
    }

    /**
     * Moves back xHours, e.g. a day start minus 3 hours gives 21:00 of the previous day.
     */
    private Date getDateToLoadInSecond(Date currentDay, int xHours) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(currentDay);
        ca.add(Calendar.HOUR_OF_DAY, -xHours);
        return ca.getTime();
    }

    private void resetDataForOneDay() {
        MINUTE_IN_DAY = (24 * 60);
        isLoadDataForLeft = false;
        isLoadDataForRight = false;
        // Replaces any width from setUpLayout with 6dp per minute, 8640dp in all, then rebuilds
        // the 48 headers.
        sLayoutWidth = Util.convertDpToPixel(24 * 60 * 6, MainActivity.getInstance());
        initHourRange();
    }

    /**
     * Host callbacks: load results, a notice before each edge request, and the new day after
     * midnight; the listener is also handed to the list view on the first load.
     */
    public interface TVGuideEPGViewListener {
        void finishLoadData(boolean isSuccess);

        void loadMoreData();

        void loadDataOfAnotherDay(Date anotherDay);

        void clickedOnPoster(Poster poster);
    }
}
