/*
 * Shows a mobile TV guide: a channel list on the left and an EPG grid whose vertical scrolling is
 * kept in step with it, under a calendar icon that shows the selected day. mSelectedDate drives
 * every EPG load. Picking a date in the calendar fragment or receiving the grid's
 * loadDataOfAnotherDay callback updates it, relabels the icon, shows loadingLayout and reloads;
 * finishLoadData hides the overlay again. The first load is posted 100 ms after setup through
 * mEpgLoadHandler, whose pending callbacks are removed in onDestroyView. Tapping a channel opens
 * the carousel view for that channel and date.
 */
package com.garrano.fragments.tvguide;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.DateUtil;
import com.garrano.customcontrols.ChannelListControl.ChannelListControl;
import com.garrano.customcontrols.TVGuideEPGControl.TVGuideEPGView;
import com.garrano.utils.FragmentUtil;
import com.garrano.utils.ListViewUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tv_guide_grid_mobile)
public class TVGuideGridMobileFragment extends TVAbstractFragment {

    static final String LOG_TAG = TVGuideGridMobileFragment.class.getSimpleName();
    /**
     * Both pixel sizes are computed once, when the class is first loaded, from
     * MainActivity.getInstance(), so that activity must already exist at that point; the values
     * then stay fixed.
     */
    static final int EPG_WIDTH = Util.convertDpToPixel(8640, MainActivity.getInstance());
    static final int ROW_HEIGHT = Util.convertDpToPixel(60, MainActivity.getInstance());

    @ViewById
    ChannelListControl listViewChannel;
    @ViewById
    TVGuideEPGView tvGuideEPGView;

    @ViewById
    TextView txtDay;
    @ViewById
    TextView txtDate;
    @ViewById
    RelativeLayout loadingLayout;

    /**
     * Starts as the day of today as given by DateUtil.getDayOfDate. It is read by the icon label,
     * every EPG load and channel taps.
     */
    Date mSelectedDate = DateUtil.getDayOfDate(new Date());

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * delayed initial load runs on that thread.
     */
    private final Handler mEpgLoadHandler = new Handler();

    @AfterViews
    public void initLayout() {
        setIconCalendar();
        initChannels();
        initEPGContent();
        setEventListeners();
        // Rows in both lists use ROW_HEIGHT, so syncing their scroll keeps channel row i beside
        // EPG row i.
        ListViewUtil.synchronousListViewScroll(listViewChannel, tvGuideEPGView.tvGuideEPGListView);
    }

    private void setIconCalendar() {
        String day;
        // A compareTo of 0 means the selected day is today. Any other day shows its weekday name
        // from com.garrano.utils.DateUtil, not the imported DateUtil.
        if (DateUtil.getDayOfDate(new Date()).compareTo(mSelectedDate) == 0) {
            day = MessageUtil.getMessage("tv_today");
        } else {
            day = com.garrano.utils.DateUtil.getDayInWeek(mSelectedDate);
        }
        txtDay.setText(day);
        Calendar cal = Calendar.getInstance();
        cal.setTime(mSelectedDate);
        // Only the day of the month is shown; for a selected date of 5 March, txtDate reads "5".
        txtDate.setText(String.valueOf(cal.get(Calendar.DATE)));
    }

    @Click
    public void iconCalendar() {
        CalendarMobileFragment calendarFragment = new CalendarMobileFragment_();
        calendarFragment.setSelectedDate(mSelectedDate);
        calendarFragment.setListener(new CalendarMobileFragment.CalendarMobileFragmentListener() {
            @Override
            public void onDateSelected(Date date) {
                // Same steps as loadDataOfAnotherDay: store the date, relabel, show the overlay
                // until finishLoadData, then reload the grid.
                mSelectedDate = date;
                setIconCalendar();
                loadingLayout.setVisibility(View.VISIBLE);
                tvGuideEPGView.loadDataForDate(mSelectedDate);
            }
        });
        FragmentUtil.addFragmentToActivity(R.id.container_layout, calendarFragment, CalendarMobileFragment.class.getSimpleName(), false);
    }

    private void initChannels() {
        Log.d(LOG_TAG, "[initChannels]");

        // Uses the same row height as the EPG so the synced rows line up.
        listViewChannel.setStyle(ROW_HEIGHT);
        listViewChannel.setData(WebCMSDataManager.getInstance().mChannels, false);
        listViewChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                String tvguideMenuOptions = WebCMSDataManager.getInstance().getConfig().tvguideMenuOptions;
                // In "bychannel" mode (case-insensitive) a tap does nothing. A null option is not
                // equal to "bychannel", so the tap proceeds.
                if (!"bychannel".equalsIgnoreCase(tvguideMenuOptions)) {
                    // When compareDate(now, mSelectedDate) returns true, the field is replaced
                    // with getCurrentHour() and keeps that value after the tap.
                    if (com.garrano.utils.DateUtil.compareDate(new Date(), mSelectedDate)) {
                        mSelectedDate = com.garrano.utils.DateUtil.getCurrentHour();
                    }

                    DateSelectionItem selectedItem = new DateSelectionItem(mSelectedDate);
                    Channel selectedChannel = listViewChannel.mAdapter.getItem(index);
                    // The style is set in the shared config before switching, so the navigation
                    // call sees "DATE_SELECTION".
                    WebCMSDataManager.getInstance().getConfig().selectedTVGuideStyle = "DATE_SELECTION";
                    ScreenNavigation.getInstance().switchTVGuideByModeCarouselView("DEFAULT", selectedItem, selectedChannel);
                }

            }
        });
    }

    private void initEPGContent() {
        Log.d(LOG_TAG, "[initEPGContent]");

        // The layout is sized before the delayed load is posted.
        tvGuideEPGView.setUpLayout(EPG_WIDTH, ROW_HEIGHT);
        mEpgLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // mSelectedDate is read when the runnable fires, so a date changed during the 100
                // ms delay is the one loaded.
                tvGuideEPGView.loadDataForDate(mSelectedDate);
            }
        }, 100);

        // The global spinner is swapped for the fragment's own overlay, which stays up until
        // finishLoadData.
        MainActivity.getInstance().mSpinner.hide();
        loadingLayout.setVisibility(View.VISIBLE);
        Log.d(LOG_TAG, "BEGIN loadEPGDataForOneDay");
    }

    private void setEventListeners() {
        tvGuideEPGView.setListener(new TVGuideEPGView.TVGuideEPGViewListener() {

            @Override
            public void clickedOnPoster(Poster poster) {
                Channel channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid);
                ScreenNavigation.getInstance().openDetailFragment(poster, true, channel.title);
                // Copies the navigator's mSelectedPageTag onto the detail fragment opened just
                // above.
                ScreenNavigation.getInstance().mDetailFragment.openedFromPageTag = ScreenNavigation.getInstance().mSelectedPageTag;
            }

            @Override
            public void finishLoadData(boolean success) {
                // The overlay is hidden whether or not the load succeeded.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void loadDataOfAnotherDay(Date anotherDay) {
                mSelectedDate = anotherDay;
                setIconCalendar();
                loadingLayout.setVisibility(View.VISIBLE);
                tvGuideEPGView.loadDataForDate(mSelectedDate);
            }

            @Override
            public void loadMoreData() {
                // Paging more data reuses the overlay, which the next finishLoadData hides.
                loadingLayout.setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    public void onPause() {
        // The EPG is told before the fragment pauses; onResume tells it after super, mirroring
        // this order.
        tvGuideEPGView.onPaused();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        tvGuideEPGView.onResumed();
    }

    @Override
    public void onDestroyView() {
        // A null token clears every pending callback, so the delayed load cannot fire against a
        // destroyed view.
        mEpgLoadHandler.removeCallbacksAndMessages(null);
        tvGuideEPGView.onDestroyView();
        super.onDestroyView();
    }

}
