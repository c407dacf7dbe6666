/*
 * Shows a TV schedule in one of two modes. The first is a stack of hourly carousels inside a
 * pull-to-refresh scroll view. The second is a single program list for one chosen channel and
 * date. After the views are bound, initCarousels builds the first carousels, or the channel list
 * if a channel and date were preselected; in TV-guide mode it also wires the date and channel
 * pickers, and it schedules a refresh at the next full hour. Carousel results come back through
 * finishLoadData and channel results through TVGuideCallBack, which pages in more posters as the
 * list scrolls. Inherited fields such as offset, mHandler and the two picker positions are shared
 * by the pickers, loaders and refresh timer.
 */
package com.garrano.fragments.tvguide;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.customcontrols.CarouselListFragment;
import com.garrano.customcontrols.ImageViewCustom;
import com.garrano.customcontrols.horizontallistview.CustomHorizontalListView;
import com.garrano.customcontrols.poster.PosterView;
import com.garrano.factories.DeviceFactory;
import com.garrano.modules.instruction.InstructionUtil;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tv)
public class TVFragment extends TVAbstractFragment implements CustomHorizontalListView.OnUpdateReminderInfoPosterDelegate {
    @ViewById(R.id.promo_layout_tv) LinearLayout promoLayout;
    @ViewById(R.id.carousel_layout_footer) LinearLayout carouselLayoutFooter;
    @ViewById(R.id.carousel_layout_tv_top) LinearLayout carouselLayoutParent;
    /**
     * Holds the hourly carousels; loadDataByChannel hides it and loadDataByDate shows it again, so
     * only one of it and listProgram is visible at a time.
     */
    @ViewById(R.id.main_scroll_tv) PullToRefreshScrollView mPullRefreshScrollView;
    /**
     * Bar holding the date and channel pickers; scrolling hides it and shows it again.
     */
    @ViewById(R.id.tv_guide_selection_layout) FrameLayout tvGuideSelectionParent;
    
    @ViewById(R.id.date_selection_relativeLayout) RelativeLayout dateSelectionRelativeLayout;
    @ViewById(R.id.channel_selection_relativeLayout) RelativeLayout channelSelectionRelativeLayout;
    /**
     * Hosts whichever picker list (date or channel) the last tap made visible;
     * toggleTVGuideSelection flips it.
     */
    @ViewById(R.id.list_selection_frameLayout) FrameLayout listSelectionFrameLayout;
    @ViewById(R.id.txt_selected_channel) TextView txtSelectedChannel;
    @ViewById(R.id.txt_selected_date) TextView txtSelectedDate;
    @ViewById(R.id.img_tv) ImageViewCustom imgChannelSelected;
    @ViewById(R.id.img_calendar) ImageViewCustom imgDateSelected;
    @ViewById(R.id.list_date_selection) ListView listDateSelection;
    @ViewById(R.id.list_channel_selection) ListView listChannelSelection;
    /**
     * Program list for one channel, visible only in channel mode and filled by TVGuideCallBack.
     */
    @ViewById(R.id.list_program) ListView listProgram;
    
    /**
     * Replaces listProgram when a channel's first page comes back with no posters.
     */
    @ViewById(R.id.linearLayout_message_missing) LinearLayout linearLayoutMessage;
    @ViewById(R.id.textView_message_missing) TextView textViewMessage;
    /**
     * Inner ScrollView of mPullRefreshScrollView, set in initCarousels; initScrollEvent attaches a
     * touch listener to it, so it must be assigned before initViewByWebCSM runs.
     */
    ScrollView mScrollView;
    /**
     * Last poster view passed to onUpdate, so its reminder icon can be turned off when another
     * poster takes over.
     */
    private PosterView mPosterView;
    /**
     * Besides the first run after view binding, the refresh runnable calls this again, so
     * listeners are re-registered and another next-hour refresh is scheduled on each run.
     * initDataByWebCMS comes first so the adapter exists before any load.
     */
    @AfterViews
    @Override
    public void initCarousels() {
    	System.out.println("[TVFragment]");
        super.initCarousels();
        initDataByWebCMS();
        
        // A pull extends the carousels by NUM_LOAD_MORE hourly slots from the current edge instead
        // of reloading them.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A new Handler on this thread posts the work to its message queue, so the load
                // runs after onRefresh has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The direction is derived from the current scroll offset and the view
                        // height.
                        PULL_DIRECTION pullDirection = detectScrollDirection(
                                mPullRefreshScrollView.getScrollY(),
                                mPullRefreshScrollView.getHeight());
                        // Any direction other than DOWN, including NONE, takes the else branch and
                        // extends from currDateBottom with positive slots.
                        if (pullDirection == PULL_DIRECTION.DOWN) {
                            // load old data
                            loadDataByDate(currDateTop, NUM_LOAD_MORE, pullDirection);
                        } else {
                            loadDataByDate(currDateBottom, NUM_LOAD_MORE, pullDirection);
                        }
                    }
                });
            }

        });
        // Must follow the listener setup and precede initViewByWebCSM, whose touch listener uses
        // mScrollView.
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        hideCarouselViewFooter();
        // Both preselected values must be set to open straight in channel mode at offset 0;
        // otherwise NUMBER_OF_CAROUSEL plus one slots are built from startDate, since the NONE
        // loop runs from 0 to the count inclusive.
        if (channelSelectedToLoad != null && dateSelectionItemSelectedToLoad != null) {
            loadDataByChannel(dateSelectionItemSelectedToLoad, channelSelectedToLoad, 0);
        } else {
            loadDataByDate(startDate, NUMBER_OF_CAROUSEL, PULL_DIRECTION.NONE);
        }
        initViewByWebCSM();
        // A delay of -1 makes autoRefreshLiveTV wait until the start of the next hour.
        autoRefreshLiveTV(-1);
        
        // Labels come from MessageUtil so the pull texts follow the app's messages.
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(MessageUtil.getMessage("timeslots.pull_to_refresh"));
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(MessageUtil.getMessage("timeslots.release_to_refresh"));
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(MessageUtil.getMessage("loading_msg"));
    }


    @Override
    protected void initDataByWebCMS() {
        // Creates an empty ProgramAdapter so adapter refers to an object before any channel page
        // arrives; TVGuideCallBack replaces it when offset is 0.
        super.initDataByWebCMS();
        adapter = new ProgramAdapter(getActivity(), android.R.layout.simple_spinner_item,
                new Poster[0], new ScrollEventCallBack(), true);
    }
    
    /**
     * In TV-guide mode the pickers and scroll-driven bar hiding are wired. Otherwise only the
     * promo slide is added.
     */
    private void initViewByWebCSM() {
        if (isTVGuide()) {
            initDateSelection();
            initChannelsSelection();
            initScrollEvent();
        } else {
            initPromoSlide();
        }
    }
    
    private void initScrollEvent() {
        // prevVisibleItem is shared with TVGuideCallBack, which resets it to 0 for each new
        // channel list.
        listProgram.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Compares first visible rows between callbacks: going from 3 to 5 hides the bar,
                // and going from 5 to 4 shows it. An unchanged row returns before the field is
                // updated.
                if (prevVisibleItem == firstVisibleItem) {
                    return;
                } else if (prevVisibleItem < firstVisibleItem) {
                    // scrolling Down
                    animationHideTVGuideBar();
                } else {
                   // scrolling Up
                    animationShowTVGuideBar();
                }

                prevVisibleItem = firstVisibleItem;
            }
        });
        // Compares the carousel scroll offset between touch events: 400 then 250 shows the bar,
        // and 250 then 400 hides it. While the previous offset is 0, as on the first touch or at
        // the top, the event only records the new offset.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            int oldPosition = 0;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int newPosition = mScrollView.getScrollY();

                if (oldPosition != 0) {
                    if (oldPosition > newPosition) {
                        // scrolling Up
                        scrollToTop();
                    } else {
                        // scrolling Down
                        scrollToBottom();
                    }
                }
                oldPosition = newPosition;
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });
       
    }
    
    private void scrollToTop() {
        animationShowTVGuideBar();
    }

    private void scrollToBottom() {
        animationHideTVGuideBar();
    }
    

    /**
     * Runs just after a picker header tap toggles the list. The headers are disabled and the bar
     * hidden, and after 200 ms the bar comes back only if that toggle closed the list. If the list
     * is open, it stays hidden until an item click calls showTVGuideBar.
     */
    private void hideTVGuideBar() {
        channelSelectionRelativeLayout.setEnabled(false);
        dateSelectionRelativeLayout.setEnabled(false);
        // Both interval and total are 200 ms, so onTick does nothing useful and only onFinish
        // matters.
        new CountDownTimer(200, 200) {
            
            @Override
            public void onTick(long millisUntilFinished) {
            }
            
            @Override
            public void onFinish() {
                if (listSelectionFrameLayout.getVisibility() == View.GONE) {
                    System.out.println("[CountDownTimer] -- showTVGuideBar");
                    showTVGuideBar();
                }
                
            }
        }.start();
        if (tvGuideSelectionParent.getVisibility() != View.GONE) {
            tvGuideSelectionParent.setVisibility(View.GONE);
        }
    }
    
    /**
     * Re-enables the picker headers that hideTVGuideBar disabled, unlike animationShowTVGuideBar,
     * which only changes visibility.
     */
    private void showTVGuideBar() {
        channelSelectionRelativeLayout.setEnabled(true);
        dateSelectionRelativeLayout.setEnabled(true);
        tvGuideSelectionParent.setVisibility(View.VISIBLE);
    }

    /**
     * Changes visibility immediately and leaves the headers' enabled state untouched.
     */
    private void animationHideTVGuideBar() {
        if (tvGuideSelectionParent.getVisibility() == View.VISIBLE) {
            tvGuideSelectionParent.setVisibility(View.GONE);
        }
    }
    
    private void animationShowTVGuideBar() {
        tvGuideSelectionParent.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to carousel mode and requests one EPG batch for a range of slots. Each slot index
     * goes with startDate to DateUtil.appendHour and gets tag TV_<slot>. With NONE and number 3,
     * slots 0,1,2,3 give tags TV_0 to TV_3. With DOWN and number 2, slots -1 and -2 are used; slot
     * 0, the starting date itself, is skipped for pulls.
     */
    private void loadDataByDate(Date startDate, int number, PULL_DIRECTION pullDirection) {
        listProgram.setVisibility(View.GONE);
        mPullRefreshScrollView.setVisibility(View.VISIBLE);
        linearLayoutMessage.setVisibility(View.GONE);
        // Disables pulling here. Otherwise the mode is set per accepted slot by
        // changePullToRefreshMode, and the last call wins.
        if (number <= 0 || !isPullToRefreshEnable) {
            setPullRefreshScrollViewMode(PullToRefreshBase.Mode.DISABLED);
        }
        List<String> arrTags = new ArrayList<String>();
        List<Date> arrDates = new ArrayList<Date>();
        int indexStart = 0;
        if (pullDirection != PULL_DIRECTION.NONE) {
            indexStart = 1;
        }
        for (int i = indexStart; i <= number; i++) {
            int slot = -i;
            if (pullDirection == PULL_DIRECTION.UP || pullDirection == PULL_DIRECTION.NONE) {
                slot = i;
            }
            Date date = DateUtil.appendHour(startDate, slot);
            String TAG = "TV_" + slot;
            String title = DateUtil.getHourStr(date);
            // Only a slot date exactly equal to mOnNowTime gets the on-now tag and title, which
            // finishLoadData uses to schedule minute-level reloads.
            if (date.compareTo(mOnNowTime) == 0) {
                TAG = Constant.ON_NOW_TAG;
                title = MessageUtil.getMessage("on_now");
            }
            // this.startDate is the field, not the parameter it shadows, so pulls are limited to
            // the week of the current start date. Slots rejected here get no carousel and are not
            // requested.
            if (isSameWeek(date, this.startDate) && needLoadTimeSlot(date, pullDirection)) {
                arrTags.add(TAG);
                arrDates.add(date);
                
                // The tag given here is the fragment tag that finishLoadData later uses to find
                // the carousel for each result.
                createCarousel(date, TAG, title, pullDirection, carouselLayoutParent);

                // Both run once per accepted slot, with changeVariable before the mode check, so
                // the check reads currDateTop and currDateBottom after this slot's update.
                changeVariable(slot, date, pullDirection);
                changePullToRefreshMode(date, pullDirection);
            }
        }
        // The request goes out even when no slot was accepted, with empty date and tag lists.
        mContentDataManager.loadEPGData(arrDates, arrTags, Constant.ON_NOW_TAG, false, true, null);
    }
    
    private void showCarouselViewFooter() {
        System.out.println("[showCarouselViewFooter]");
        carouselLayoutFooter.setVisibility(View.VISIBLE);
    }
    private void hideCarouselViewFooter() {
        System.out.println("[hideCarouselViewFooter]");
        carouselLayoutFooter.setVisibility(View.GONE);
    }
    /**
     * Reads the hour of day of currDateTop and currDateBottom; hour 0 at the top and hour 23 at
     * the bottom mark the day's edges. Each branch only calls setMode, so the last matching branch
     * decides. For example, NONE with top 0 and bottom 5 sets BOTH and then PULL_FROM_END.
     */
    private void changePullToRefreshMode(Date currDate, PULL_DIRECTION pullDirection) {
        Calendar currDateCalendar = Calendar.getInstance();
        currDateCalendar.setTime(currDate);
        
        Calendar currDateTopCalendar = Calendar.getInstance();
        currDateTopCalendar.setTime(currDateTop);
        int top = currDateTopCalendar.get(Calendar.HOUR_OF_DAY);
        
        Calendar currDateBottomCalendar = Calendar.getInstance();
        currDateBottomCalendar.setTime(currDateBottom);
        int bottom = currDateBottomCalendar.get(Calendar.HOUR_OF_DAY);
        
        // A downward pull that reached hour 0 leaves only pulling from the end while the bottom is
        // not yet at 23.
        if (bottom != 23 && pullDirection == PULL_DIRECTION.DOWN
                && currDateCalendar.get(Calendar.HOUR_OF_DAY) == 0 && isPullToRefreshEnable) {
            setPullRefreshScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // An upward pull that reached hour 23 leaves only pulling from the start and shows the
        // footer while the top is not yet at 0.
        if (top != 0 && pullDirection == PULL_DIRECTION.UP
                && currDateCalendar.get(Calendar.HOUR_OF_DAY) == 23 && isPullToRefreshEnable) {
            setPullRefreshScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_START);
            showCarouselViewFooter();
        }
        if (pullDirection == PULL_DIRECTION.NONE && isPullToRefreshEnable) {
            setPullRefreshScrollViewMode(PullToRefreshBase.Mode.BOTH);
            if (bottom == 23) {
                setPullRefreshScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_START);
                showCarouselViewFooter();
            }
            if (top == 0) {
                setPullRefreshScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
        // Once both edges are reached, pulling is disabled and the footer shown, whatever the
        // direction and isPullToRefreshEnable say.
        if (bottom == 23 && top == 0) {
            setPullRefreshScrollViewMode(PullToRefreshBase.Mode.DISABLED);
            showCarouselViewFooter();
        }
    }
    
    private void setPullRefreshScrollViewMode(PullToRefreshBase.Mode mode) {
        mPullRefreshScrollView.setMode(mode);
    }
    public void createCarousel(Date currDate, final String TAG, String title,
            PULL_DIRECTION pullDirection, LinearLayout carouselLayoutParent) {
        
        // Fixes the carousel container to R.id.carousel_layout_tv and passes this fragment along
        // to the parent's builder.
        super.createCarousel(currDate, TAG, title, pullDirection, carouselLayoutParent, R.id.carousel_layout_tv, this);
    }

    private void initPromoSlide() {
        // The null check stops repeated initCarousels runs from the refresh runnable from adding a
        // second promo slide to the layout.
        if (WebCMSDataManager.getInstance().getConfig().promoSlideEnabled) {
            if (mPromoSlideFragment == null) {
                ViewGroup v = (ViewGroup) getActivity().findViewById(R.id.promo_layout_tv);
                mPromoSlideFragment = DeviceFactory.createPromoSlideFragment();
                v.addView(mPromoSlideFragment);
            }
        }
    }
    /**
     * Flips the shared picker frame, so tapping the same header twice closes the list again.
     */
    private void toggleTVGuideSelection() {
        if (listSelectionFrameLayout.getVisibility() == View.VISIBLE) {
            listSelectionFrameLayout.setVisibility(View.GONE);
        } else {
            listSelectionFrameLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void initChannelsSelection() {
        // Tapping the channel header shows the channel list, hides the date list, then toggles the
        // frame before the bar logic checks it.
        channelSelectionRelativeLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listDateSelection.setVisibility(View.GONE);
                listChannelSelection.setVisibility(View.VISIBLE);
                toggleTVGuideSelection();
                hideTVGuideBar();
            }
        });
        // With null channels no adapter or item listener is set on the channel list.
        renderChannelsSelection(WebCMSDataManager.getInstance().mChannels);
    }
    
    /**
     * Prepends a placeholder channel with pid "-1" meaning browse all channels. List position p
     * then matches mChannels[p - 1], an offset used when a program is opened.
     */
    private void renderChannelsSelection(Channel[] channels) {
        if (channels != null) {
            Channel c = new Channel();
            c.pid = "-1";
            c.title = MessageUtil.getMessage("tvguide.browse_channels");
            List<Channel> temp = new ArrayList<Channel>(Arrays.asList(channels));
            temp.add(0, c);
            channels = temp.toArray(new Channel[temp.size()]);
            
            ChannelSelectionAdapter adapter = new ChannelSelectionAdapter(getActivity(), android.R.layout.simple_spinner_item,
                    channels, new ProgramAdapter.ScrollEvent() {
                        
                        @Override
                        public void scrollToPosition(int position, int totalItem, View view) {
                            ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
                            ImageViewCustom imgChannel = (ImageViewCustom) view.findViewById(R.id.img_item);
                            changeChannelIconSelected(imgChannel, adap.arr[position], 27, 27);
                            
                            if (position == currPositionOfChannelSelection) {
                                view.setBackgroundColor(getResources().getColor(R.color.bright_gray));
                            } else {
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                            }
                        }
                        
                        @Override
                        public void scrollToNextPosition(int position, int totalItem) {
                            return;
                        }
                    });
            listChannelSelection.setAdapter(adapter);
            
            
            // An empty Channel stands for no preselection when looking up the starting position.
            Channel c1 = new Channel();
            if (channelSelectedToLoad != null) {
                c1 = channelSelectedToLoad;
            }
            currPositionOfChannelSelection = getSpinnerChannelPosition(c1, channels); 
            listChannelSelection.setSelection(currPositionOfChannelSelection);
            // With no preselected channel this passes null, which shows the browse-channels label.
            changeSelectedChannel(channelSelectedToLoad);
            listChannelSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Tapping the current row skips reloading and only closes the list below.
                    if (currPositionOfChannelSelection != pos) {
                        // Paging restarts at 0, and every pending post on mHandler, including the
                        // scheduled auto-refresh, is dropped before the new load.
                        offset = 0;
                        mHandler.removeCallbacksAndMessages(null);
                        // Only attached row views are recoloured here; recycled rows get their
                        // colour from scrollToPosition.
                        for (int i = 0; i < listChannelSelection.getChildCount(); i++) {
                            listChannelSelection.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        currPositionOfChannelSelection = pos;
                        view.setBackgroundColor(getResources().getColor(R.color.bright_gray));
                        
                        ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
                        DateSelectionItem item = dateSelection.get(currPositionOfDateSelection);
                        // The placeholder channel together with a date entry whose iconLocal is -1
                        // means carousel mode. With the TIME_LINE style the screen is switched
                        // instead of rebuilding carousels here. Any other pair loads a channel
                        // list behind the spinner.
                        if (item.iconLocal == -1 && adap.arr[pos].pid.equalsIgnoreCase("-1")) {
                            if ("TIME_LINE".equalsIgnoreCase(Util.getTVGuideStyle())) {
                                ScreenNavigation.getInstance().switchTVGuideByModeCarouselView(Util.getTVGuideStyle(),null,null);
                            }else{
                                removeAllView();
                                loadDataByDate(item.date, NUMBER_OF_CAROUSEL, PULL_DIRECTION.NONE);
                            }
                        } else {
                            MainActivity.getInstance().mSpinner.show();
                            loadDataByChannel(item, adap.arr[pos], offset);
                        }
                        changeSelectedChannel(adap.arr[pos]);
                    }
                    // Runs on every tap, including a repeated one, closing the list and
                    // re-enabling the headers.
                    showTVGuideBar();
                    listSelectionFrameLayout.setVisibility(View.GONE);
                }
            });
        }
    }
    
    private void initDateSelection() {
        // The bar is made visible before any scroll event can hide it.
        tvGuideSelectionParent.setVisibility(View.VISIBLE);
        dateSelectionRelativeLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listChannelSelection.setVisibility(View.GONE);
                listDateSelection.setVisibility(View.VISIBLE);
                toggleTVGuideSelection();
                hideTVGuideBar();
            }
        });
        dateSelection = getDateSelectionData();
        DateSelectionItem[] dates = dateSelection.toArray(new DateSelectionItem[dateSelection.size()]);
        
        // SELECTED_DATE is read as a day of month and compared only with entries whose iconLocal
        // is not -1. With "15", the first such entry dated the 15th becomes startDate. A value
        // that does not parse is caught here, and startDate stays as it was.
        try{
            int daySelected = Integer.parseInt(SELECTED_DATE);
            
            for (int i = 0; i < dates.length; i++) {
                if (dates[i].iconLocal == -1) continue;
                
                Calendar c = Calendar.getInstance();
                c.setTime(dates[i].date);
                int day = c.get(Calendar.DAY_OF_MONTH);
                if (day == daySelected) {
                    startDate = dates[i].date;
                    break;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        
        
        // A preselected date item takes priority over startDate for the header text and the list
        // position.
        Date date = null;
        if (dateSelectionItemSelectedToLoad == null) {
            date = startDate;
        } else {
            date = dateSelectionItemSelectedToLoad.date;
        }
        txtSelectedDate.setText(correctDateString(date));
        
        DateSelectionAdapter adapter = new DateSelectionAdapter(getActivity(), android.R.layout.simple_spinner_item,
                dates, new ProgramAdapter.ScrollEvent() {
                    
                    @Override
                    public void scrollToPosition(int position, int totalItem, View view) {
                        DateSelectionAdapter adapter = (DateSelectionAdapter) listDateSelection.getAdapter();
                        DateSelectionItem item = adapter.arrDate[position];
                        String[] dateString = correctDateString(item.date).split(" ");
                        TextView label = (TextView) view.findViewById(R.id.txt_date);
                        ImageViewCustom imgChannel = (ImageViewCustom) view.findViewById(R.id.img_item);
                        if (item.iconLocal == -1 && item.title == "") {
                            label.setText(correctDateString(dateString));
                        } else {
                            label.setText(item.title);
                        }
                        changeDateIconSelected(item, imgChannel);
                        if (position == currPositionOfDateSelection) {
                            view.setBackgroundColor(getResources().getColor(R.color.bright_gray));
                        } else {
                            view.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        
                    }
                    
                    @Override
                    public void scrollToNextPosition(int position, int totalItem) {
                        return;
                    }
                });
        listDateSelection.setAdapter(adapter);
        // The starting position comes from the chosen date, and dates must hold an entry at that
        // position for the icon call below.
        currPositionOfDateSelection = getSpinnerDatePosition(date, dates); 
        listDateSelection.setSelection(currPositionOfDateSelection);
        changeDateIconSelected(dates[currPositionOfDateSelection], imgDateSelected);
        
        listDateSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // As with channels, a repeated tap only closes the list. A new date resets paging
                // and clears every pending post on mHandler.
                if (currPositionOfDateSelection != pos) {
                    offset = 0;
                    mHandler.removeCallbacksAndMessages(null);
                    DateSelectionItem item = dateSelection.get(pos);
                    ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
                    // Entries with an icon show their title and leave startDate unchanged. Plain
                    // dates become the new startDate and show the formatted date.
                    if (item.iconLocal != -1) {
                        txtSelectedDate.setText(item.title);
                    } else {
                        startDate = item.date;
                        String[] dateString = correctDateString(startDate).split(" ");
                        txtSelectedDate.setText(correctDateString(dateString));
                    }
                    
                    // Carousel mode needs the browse-channels placeholder as the current channel
                    // and a plain date; anything else loads the current channel for the chosen
                    // entry.
                    if (adap.arr[currPositionOfChannelSelection].pid.equalsIgnoreCase("-1") && item.iconLocal == -1) {
                        if ("TIME_LINE".equalsIgnoreCase(Util.getTVGuideStyle())) {
                            ScreenNavigation.getInstance().switchTVGuideByModeCarouselView(Util.getTVGuideStyle(), null, null);
                        }else{
                            removeAllView();
                            // When checkOnNowDate accepts startDate, the times are reset and the
                            // date list rebuilt before the carousels are created.
                            if (checkOnNowDate(startDate)) {
                                initTime();
                                reloadDateSelectionFilter();
                            }
                            loadDataByDate(startDate, NUMBER_OF_CAROUSEL, PULL_DIRECTION.NONE);
                        }
                    } else {
                        MainActivity.getInstance().mSpinner.show();
                        loadDataByChannel(item, adap.arr[currPositionOfChannelSelection], offset);
                    }
                    // Header icon and row highlight change only after the load has started, and
                    // the new position is stored last.
                    changeDateIconSelected(item, imgDateSelected);
                    for (int i = 0; i < listDateSelection.getChildCount(); i++) {
                        listDateSelection.getChildAt(i).setBackgroundColor(
                                getResources().getColor(R.color.white));
                    }
                    currPositionOfDateSelection = pos;
                    view.setBackgroundColor(getResources().getColor(R.color.bright_gray));
                }
                
                showTVGuideBar();
                listSelectionFrameLayout.setVisibility(View.GONE);
                
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the instruction overlay registered for the TV page each time the fragment resumes.
        InstructionUtil.getInstance().showInstructionWithPageTag(Constant.PAGES.TV);
        
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Schedules mRefreshRunnable on mHandler. When run while not paused, it clears the carousels
     * and reloads whichever mode the pickers select. A delay of -1 waits for the next full hour:
     * at 10:20 it gives (60 - 20) * 60 * 1000 = 2,400,000 ms. Seconds are ignored, so at 10:20:45
     * the run lands at about 11:00:45.
     */
    @Override
    public void autoRefreshLiveTV(long delay) {
        super.autoRefreshLiveTV(delay);
        // The runnable is built only once, so delayValue keeps the delay of the call that created
        // it; later calls change only the post delay.
        final long delayValue = delay;
        
        if (mRefreshRunnable == null) {
            mRefreshRunnable = new Runnable() {

                @Override
                public void run() {
                    if (!isPause) {
                        removeAllView();
                        // Any exception thrown while reloading is caught and dropped, so a failed
                        // refresh ends silently and does not reschedule itself here.
                        try {
                            if (isTVGuide()) {
                                DateSelectionItem item = dateSelection
                                        .get(currPositionOfDateSelection);
                                ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection
                                        .getAdapter();
                                boolean isLoadTimeSlot = false;

                                if (adap.arr[currPositionOfChannelSelection].pid
                                        .equalsIgnoreCase("-1")
                                        && item.iconLocal == -1) {
                                    isLoadTimeSlot = true;
                                }
                                if (isLoadTimeSlot) {
                                    // Re-running initCarousels also posts another next-hour
                                    // refresh through its own autoRefreshLiveTV(-1) call.
                                    initCarousels();
                                } else {
                                    initTime();
                                    offset = 0;
                                    loadDataByChannel(
                                            item,
                                            adap.arr[currPositionOfChannelSelection],
                                            offset);
                                }
                                if (delayValue == -1) {
                                    reloadDateSelectionFilter();
                                }

                            } else {
                                initCarousels();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            };
        }
        long postDelay = delay;
        if (delay == -1) {
            // wait until the start of the next hour
            postDelay = (60 - Calendar.getInstance().get(Calendar.MINUTE)) * 60 * 1000;
        }
        // The same runnable object is posted on each call; the picker handlers remove all pending
        // posts before reloading.
        mHandler.postDelayed(mRefreshRunnable, postDelay);
    }

    /**
     * Rebuilds the date entries and swaps them into the existing adapter without recomputing
     * currPositionOfDateSelection.
     */
    private void reloadDateSelectionFilter() {
        DateSelectionAdapter adapter = (DateSelectionAdapter) listDateSelection.getAdapter();
        dateSelection = getDateSelectionData();
        DateSelectionItem[] dates = dateSelection.toArray(new DateSelectionItem[dateSelection.size()]);
        adapter.arrDate = dates;
        adapter.notifyDataSetChanged();
    }
    

    /**
     * Finds both carousel containers through the activity and empties them. The child-count check
     * skips the layout request when a container is already empty.
     */
    private void removeAllView() {
        hideCarouselViewFooter();
        LinearLayout tvLayoutTop = (LinearLayout) MainActivity.getInstance().findViewById(
                R.id.carousel_layout_tv_top);
        if (tvLayoutTop.getChildCount() > 0) {
            tvLayoutTop.removeAllViews();
            tvLayoutTop.requestLayout();
        }
        LinearLayout tvLayout = (LinearLayout) MainActivity.getInstance().findViewById(
                R.id.carousel_layout_tv);
        if (tvLayout.getChildCount() > 0) {
            tvLayout.removeAllViews();
            tvLayout.requestLayout();
        }
        
    }
    
    @Override
    public void onDestroyView() {
        // Gives the promo slide its teardown before the fragment's own.
        if (mPromoSlideFragment != null) {
            mPromoSlideFragment.onDestroyView();
        }
        super.onDestroyView();
    }

    /**
     * The tag is the fragment tag set by createCarousel. If that carousel was removed in the
     * meantime, the result is dropped, but the pull indicator still stops. A non-empty on-now
     * result schedules a reload at the next program end.
     */
    @Override
    public void finishLoadData(Poster[] result, String tag) {
        super.finishLoadData(result, tag);
        
        CarouselListFragment fragmentCarousel = (CarouselListFragment) fragmentManager
                .findFragmentByTag(tag);
        
        if (fragmentCarousel != null) {
            fragmentCarousel.loadData(result);

            if (result.length > 0) {
                if (tag.equals(Constant.ON_NOW_TAG)) {
                    // Launch re-load data after minute;
                    autoReloadData(result);
                }
                fragmentCarousel.hideMessageEmpty();
            } else {
                String missingData = MessageUtil.getMessage("missing_epg_data");
                fragmentCarousel.showMessageEmpty(missingData);
            }
        }
        mPullRefreshScrollView.onRefreshComplete();
    }
    
    /**
     * Needs at least one poster, because arr.get(0) throws on an empty array. End times are tried
     * from the earliest on, comparing only their minute with the current minute. Example: an end
     * at 10:45 seen at 10:30 gives 15 min, which is 900,000 ms. An end at minute 10 seen at minute
     * 30 gives a negative value, and the next end is tried; if none is ahead, nothing is scheduled.
     */
    private void autoReloadData(Poster[] posters) {
        List<Long> arr = new ArrayList<Long>();
        for (int i = 0; i < posters.length; i++) {
            arr.add(posters[i].end);
        }
        Collections.sort(arr);
        // The "mm" pattern gives the minute of each end time, so only minutes within the hour are
        // compared.
        String value = "mm";
        int minute = Integer.parseInt(DateUtil.getDate(arr.get(0), value));
        int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);

        long delay = minute - currentMinute;
        for (int i = 1; i < arr.size() && delay <= 0; i++) {
            minute = Integer.parseInt(DateUtil.getDate(arr.get(i), value));
            delay = minute - currentMinute;
        }

        if (delay > 0 && !isPause) {
            // timeDelay stores the target minute, not the delay in milliseconds.
            timeDelay = minute;
            autoRefreshLiveTV(delay * 60 * 1000);
        }
    }
    
    @Override
    public void failLoadData(String tag) {
        // The pull indicator is stopped before the parent handles the failure, so it never stays
        // spinning.
        mPullRefreshScrollView.onRefreshComplete();
        super.failLoadData(tag);
    }
    
    /**
     * A null channel shows the browse-channels label; the icon call still receives the same
     * channel, null or not.
     */
    private void changeSelectedChannel(Channel channel) {
        if (channel != null && channel.pid != "-1") {
            txtSelectedChannel.setText(channel.title);
        } else {
            txtSelectedChannel.setText(MessageUtil.getMessage("tvguide.browse_channels"));
        }
        changeChannelIconSelected(imgChannelSelected, channel, 27, 27);
    }
    
    @Override
    public void loadDataByChannel(DateSelectionItem item, Channel channel, int offset) {
        // Switches to list mode and installs a fresh TVGuideCallBack on each call, before the
        // parent issues the request.
        listProgram.setVisibility(View.VISIBLE);
        mPullRefreshScrollView.setVisibility(View.GONE);
        linearLayoutMessage.setVisibility(View.GONE);
        hideCarouselViewFooter();
        mContentDataManager.setTVGuideDelegate(new TVGuideCallBack());
        super.loadDataByChannel(item, channel, offset);
    }
    
    /**
     * Handles each page of channel programs. Offset 0 starts a new adapter and click listener, and
     * later offsets are merged into the existing array by clonePoster. Results that fail, are
     * null, or arrive while the fragment is not visible are ignored, but the spinner is always
     * hidden.
     */
    public class TVGuideCallBack implements ContentDataManagerDelegate.TVGuideDelegate {

        @Override
        public void finishLoadPosters(boolean success, Poster[] posters, int offset, String tag) {
            if (success && posters != null && isVisible()) {

                if (offset == 0) {
                    // Resets the scroll tracker so bar hiding starts from the top of the new list.
                    prevVisibleItem = 0;
                    adapter = new ProgramAdapter(getActivity(), android.R.layout.simple_list_item_1,
                            posters, new ScrollEventCallBack(), true);
                    listProgram.setAdapter(adapter);
                    listProgram.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                            ProgramAdapter adapter = (ProgramAdapter) listProgram.getAdapter();
                            Poster poster = adapter.arr[pos];
                            try {
                                // Position minus one skips the placeholder channel. When the
                                // placeholder is current, index -1 throws, the exception is
                                // caught, and poster.channel is left as loaded.
                                poster.channel = WebCMSDataManager.getInstance().mChannels[currPositionOfChannelSelection - 1];
                            } catch (Exception e) {
                            }

                            ScreenNavigation.getInstance().openDetailFragment(poster, true);
                            // Records the page tag that was selected when the detail was opened.
                            ScreenNavigation.getInstance().mDetailFragment.openedFromPageTag = ScreenNavigation
                                    .getInstance().mSelectedPageTag;
                            
                        }
                    });
                    // An empty first page shows the missing-data message instead of the list.
                    if (posters.length == 0) {
                        listProgram.setVisibility(View.GONE);
                        linearLayoutMessage.setVisibility(View.VISIBLE);
                        textViewMessage.setText(MessageUtil.getMessage("missing_epg_data"));
                    } else if (tag.equalsIgnoreCase(Constant.ON_NOW_TAG)) {
                        // offSetRecommend is the index of the first on-now program, and the list is
                        // scrolled to it.
                        int i = 0;
                        int offSetRecommend = 0;
                        List<Poster> onNowPoster = new ArrayList<Poster>();
                        while (i < posters.length) {
                            Poster onNowItem = posters[i];
                            if (onNowItem.isOnNow()) {
                                if (onNowPoster.isEmpty()) {
                                    offSetRecommend = i;
                                }
                                onNowPoster.add(onNowItem);
                            }
                            i++;
                        }
                        
                        // With posters [a, b, c, d] where c and d are on now, the list jumps to
                        // index 2 and the bar is hidden. With none on now, it stays at 0 and the
                        // bar remains. autoReloadData only gets the on-now posters, and only when
                        // there are some.
                        listProgram.setSelection(offSetRecommend);
                        if (offSetRecommend != 0) {
                            animationHideTVGuideBar();
                        }
                        autoRefreshLiveTV(-1);
                        if (onNowPoster.size() > 0) {
                            autoReloadData(onNowPoster.toArray(new Poster[onNowPoster
                                    .size()]));
                        }
                    }
                } else {
                    adapter.arr = clonePoster(posters, adapter.arr);
                }
                // offset counts every poster received across pages and becomes the start index of
                // the next request.
                TVFragment.this.offset += posters.length;
                adapter.notifyDataSetChanged();
                // A full page of 50 with an empty tag may be followed by more, so scroll-triggered
                // paging is enabled. A shorter page such as 37, or any tagged result, turns it
                // off.
                if (posters.length == 50 && tag.equals("")) {
                    adapter.enableTriggerScroll();
                } else {
                    adapter.disableTriggerScroll();
                }
            }
            // Runs even when the result was ignored, so a failed load does not leave the spinner
            // showing.
            MainActivity.getInstance().mSpinner.hide();
        }
    }
    
    public class ScrollEventCallBack implements ProgramAdapter.ScrollEvent {
        @Override
        public void scrollToPosition(int position, int totalItem, View view) {
            return;
        }
        
        @Override
        public void scrollToNextPosition(int position, int totalItem) {
            // Loads the next page once the position passes half the total. With 50 rows, position
            // 26 triggers and 25 does not, since 50 / 2 = 25. Paging is disabled first so further
            // scrolling cannot request the same page twice before it arrives.
            if (position > totalItem / 2) {
                TVFragment.this.adapter.disableTriggerScroll();
                DateSelectionItem item = dateSelection.get(currPositionOfDateSelection);
                ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
                // getItem uses the list position, which includes the placeholder channel at 0.
                Channel channel = adap.getItem(currPositionOfChannelSelection);
                loadDataByChannel(item, channel, offset);
            }
        }
    }
    @Override
    public void onUpdate(PosterView posterView) {
        if (mPosterView != null) {
            mPosterView.showHideReminderDetailIconView(false);
        }
        mPosterView = posterView;
        mPosterView.showHideReminderDetailIconView(true);
        
    }
    
}
