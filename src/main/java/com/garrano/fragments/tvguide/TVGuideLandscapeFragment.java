/*
 * Shows a landscape TV guide: a menu bar, a strip of date views in llCalendar, and a channel list
 * whose scrolling is synced with an EPG grid. dateUseToLoadData is the date every EPG load uses.
 * It is set to now when the strip is built, and changed by a tap on a date view or by the grid's
 * loadDataOfAnotherDay callback; each change recolors the strip, shows relativeLayoutLoading and
 * reloads. The first load is posted 300 ms after setup, and onDestroyView cancels it if it is
 * still pending. Channel taps and menu bar items open the carousel view through
 * switchTVGuideByModeCarouselView.
 */
package com.garrano.fragments.tvguide;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIUtil;
import com.garrano.customcontrols.ChannelListControl.ChannelListControl;
import com.garrano.customcontrols.TVGuideEPGControl.TVGuideEPGView;
import com.garrano.modules.instruction.InstructionUtil;
import com.garrano.utils.Constant;
import com.garrano.utils.ListViewUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tv_guide_landscape)
public class TVGuideLandscapeFragment extends TVAbstractFragment {

    static final String LOG_TAG = TVGuideLandscapeFragment.class.getSimpleName();

    /**
     * The EPG is wider than the mobile grid's. Like ROW_HEIGHT, it is computed when the class
     * loads, so MainActivity.getInstance() must already return an activity.
     */
    static final int EPG_WIDTH = Util.convertDpToPixel(11520, MainActivity.getInstance());
    static final int ROW_HEIGHT = Util.convertDpToPixel(60, MainActivity.getInstance());

    @ViewById
    ChannelListControl listViewChannel;
    @ViewById
    TVGuideEPGView tvGuideEPGView;

    @ViewById(R.id.llCalendar)
    LinearLayout llCalendar;
    @ViewById(R.id.relative_layout_loading)
    RelativeLayout relativeLayoutLoading;
    @ViewById(R.id.linear_layout_tv_guide_landscape_bar)
    LinearLayout linearLayoutTvGuideLandscapeBar;

    /**
     * Reset to now every time initCalendarView runs; otherwise changed only by loadDataByDate and
     * loadDataOfAnotherDay.
     */
    Date dateUseToLoadData;
    /**
     * Filled from getDateSelectionData each time the date strip is built.
     */
    List<DateSelectionItem> dateSelectionItems;

    private final Handler mEpgLoadHandler = new Handler();

    @AfterViews
    public void initView() {
        // initCalendarView must run before initChannels and initEPGContent, since both read
        // dateUseToLoadData, which it sets.
        initDataByWebCMS();
        initParams();

        initMenuBar();
        initCalendarView();
        initChannels();
        initEPGContent();
        initEvent();
        ListViewUtil.synchronousListViewScroll(listViewChannel, tvGuideEPGView.tvGuideEPGListView);
    }

    private void initParams() {
        // mOnNowTime and startDate, fields inherited from TVAbstractFragment, share the same Date
        // instance.
        mOnNowTime = new Date();
        startDate = mOnNowTime;
    }

    private void initMenuBar() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        CustomTVGuideBar custom = new CustomTVGuideBar(getActivity());
        custom.setOnItemClickListener(new CustomTVGuideBar.OnItemClickListener() {

            @Override
            public void onClick(View v, DateSelectionItem item) {
                // Items whose iconLocal is -1 are ignored. Any other item opens the carousel view
                // with the default channel.
                if (item.iconLocal != -1) {
                    switchTVGuideByModeCarouselView(item, getDefaultChannel());
                }
            }
        });

        // The bar fills the landscape bar container in both directions.
        linearLayoutTvGuideLandscapeBar.addView(custom, lp);
    }

    private void initEvent() {
        tvGuideEPGView.setListener(new TVGuideEPGView.TVGuideEPGViewListener() {

            @Override
            public void clickedOnPoster(Poster poster) {
                ScreenNavigation.getInstance().openDetailFragment(poster, true);
                ScreenNavigation.getInstance().mDetailFragment.openedFromPageTag = ScreenNavigation.getInstance().mSelectedPageTag;
                // Any media type other than "LIVE" or "FUTURE", including null, records NONE.
                String mType = APIUtil.getMediaType(poster);
                if ("LIVE".equals(mType)) {
                    ScreenNavigation.getInstance().mTVGuideTimeLineActionClick = Constant.TV_GUIDE_TIMELINE_ACTION_CLICK.LIVE;
                } else if ("FUTURE".equals(mType)) {
                    ScreenNavigation.getInstance().mTVGuideTimeLineActionClick = Constant.TV_GUIDE_TIMELINE_ACTION_CLICK.FUTURE;
                } else {
                    ScreenNavigation.getInstance().mTVGuideTimeLineActionClick = Constant.TV_GUIDE_TIMELINE_ACTION_CLICK.NONE;
                }

            }

            @Override
            public void finishLoadData(boolean success) {
                relativeLayoutLoading.setVisibility(View.GONE);
            }

            @Override
            public void loadDataOfAnotherDay(Date anotherDay) {
                dateUseToLoadData = anotherDay;
                // The strip is cleared first, because initCalendarView appends views and would
                // otherwise add a second set.
                llCalendar.removeAllViews();
                initCalendarView();
                // initCalendarView resets the date to now
                dateUseToLoadData = anotherDay;
                // The rebuilt views were colored against now. Recoloring them against the restored
                // date marks the requested day instead.
                int count = llCalendar.getChildCount();
                for (int i = 0; i < count; i++) {
                    // The cast assumes llCalendar holds only CustomDateView children, which is all
                    // initCalendarView adds.
                    CustomDateView custom = (CustomDateView) llCalendar.getChildAt(i);
                    custom.changeColor(dateUseToLoadData);
                }
                relativeLayoutLoading.setVisibility(View.VISIBLE);
                tvGuideEPGView.loadDataForDate(dateUseToLoadData);
            }

            @Override
            public void loadMoreData() {
                relativeLayoutLoading.setVisibility(View.VISIBLE);
            }

        });

    }

    private void initCalendarView() {
        // Builds one CustomDateView for each entry of prepareListDate(now). Calling this again
        // resets the loaded date to now.
        mOnNowTime = new Date();
        dateUseToLoadData = mOnNowTime;
        dateSelectionItems = getDateSelectionData();
        dateSelection = prepareListDate(mOnNowTime);
        // The strip is at least as wide as the device screen.
        llCalendar.setMinimumWidth(Util.getWidthOfDevice(getActivity()));

        for (int i = 0; i < dateSelection.size(); i++) {
            DateSelectionItem item = dateSelection.get(i);
            CustomDateView custom = new CustomDateView(getActivity(), item, mOnNowTime);
            custom.setOnDateClickListener(new CustomDateView.OnDateClickListener() {

                @Override
                public void onClick(DateSelectionItem dateSelectionItem) {
                    loadDataByDate(dateSelectionItem);
                }
            });
            // Here dateUseToLoadData equals mOnNowTime, so every view is colored against the
            // current moment.
            custom.changeColor(dateUseToLoadData);
            llCalendar.addView(custom);
        }
        llCalendar.requestLayout();
    }

    private void initChannels() {
        listViewChannel.setStyle(ROW_HEIGHT);
        listViewChannel.setData(WebCMSDataManager.getInstance().mChannels, false);
        listViewChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                String tvguideMenuOptions = WebCMSDataManager.getInstance().getConfig().tvguideMenuOptions;
                // The same "bychannel" rule applies as for the menu. A null option lets the tap
                // proceed.
                if (!"bychannel".equalsIgnoreCase(tvguideMenuOptions)) {
                    MainActivity.getInstance().mSpinner.hide();
                    relativeLayoutLoading.setVisibility(View.VISIBLE);

                    // The carousel opens on the date currently loaded in the grid.
                    DateSelectionItem item = new DateSelectionItem(dateUseToLoadData);
                    switchTVGuideByModeCarouselView(item, listViewChannel.mAdapter.getItem(index));
                }
            }
        });
    }

    private void initEPGContent() {
        tvGuideEPGView.setUpLayout(EPG_WIDTH, ROW_HEIGHT);
        mEpgLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // dateUseToLoadData is read when the runnable fires after 300 ms, so a date set
                // before then is the one loaded.
                tvGuideEPGView.loadDataForDate(dateUseToLoadData);
            }
        }, 300);

        MainActivity.getInstance().mSpinner.hide();
        relativeLayoutLoading.setVisibility(View.VISIBLE);
        Log.d(LOG_TAG, "BEGIN loadEPGDataForOneDay");
    }

    private void loadDataByDate(DateSelectionItem item) {
        // The strip is recolored and the overlay shown before reloading; finishLoadData hides the
        // overlay again.
        dateUseToLoadData = item.date;
        int count = llCalendar.getChildCount();
        for (int i = 0; i < count; i++) {
            CustomDateView custom = (CustomDateView) llCalendar.getChildAt(i);
            custom.changeColor(dateUseToLoadData);
        }
        relativeLayoutLoading.setVisibility(View.VISIBLE);
        tvGuideEPGView.loadDataForDate(dateUseToLoadData);
    }

    private void switchTVGuideByModeCarouselView(DateSelectionItem item, Channel channel) {
        WebCMSDataManager.getInstance().getConfig().selectedTVGuideStyle = "DATE_SELECTION";
        // The passed item is changed in place: any item whose iconLocal is not -1 gets the loaded
        // date. Menu bar items only reach this method in that case, so their date is always
        // overwritten.
        if (item.iconLocal != -1) {
            item.date = dateUseToLoadData;
        }
        ScreenNavigation.getInstance().switchTVGuideByModeCarouselView("DEFAULT", item, channel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "TV" instructions are requested on every resume.
        InstructionUtil.getInstance().showInstructionWithPageTag("TV");

        // The null checks skip the EPG when its view has not been bound.
        if (tvGuideEPGView != null) {
            tvGuideEPGView.onResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (tvGuideEPGView != null) {
            tvGuideEPGView.onPaused();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing every pending callback stops the delayed initial load from running after the
        // view is gone.
        mEpgLoadHandler.removeCallbacksAndMessages(null);
        tvGuideEPGView.onDestroyView();
        super.onDestroyView();
    }
}
