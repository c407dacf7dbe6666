/*
 * Extends the catalog screen with a live adult channel strip that shows what is on now and
 * refreshes as programs end. Loading is a chain: the channel list is fetched, the first channel's
 * on-now guide data is requested, and the returned posters fill both the view and onNowPosters. A
 * minute-tick receiver registered during each load calls onTimerChanged, which reloads at the top
 * of each hour or when a tracked program has ended; while paused it only flags isReload for
 * onResume. The receiver is removed in onDestroyView.
 */
package com.garrano.modules.adult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garrano.OTTApplication;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.customcontrols.CustomAdultLiveChannelView;
import com.garrano.fragments.catalog.CatalogFragment;
import com.garrano.listeners.ExoPlayerListener;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.apache.commons.lang3.ArrayUtils;

@EFragment(R.layout.fragment_catalog)
public class AdultFragment extends CatalogFragment {

    CustomAdultLiveChannelView customAdultLiveChannelView;
    List<Poster> onNowPosters;
    /**
     * Time of the last tick check; a value later than the current clock makes onResume reload.
     */
    Date onNowTime = new Date();
    BroadcastReceiver tickReceiver;
    boolean isPause;
    /**
     * Set when a reload fell due while paused, and cleared when a tick reload runs unpaused.
     */
    boolean isReload;

    @Override
    public void initLayout() {
        // The broadcast goes out before the base layout is built.
        Intent intent = new Intent("uux.adult.last_enter");
        OTTApplication.getInstance().getApplicationContext().sendBroadcast(intent);
        super.initLayout();
        initAdultLiveChannel();
    }

    @AfterViews
    void afterViews() {
        ExoPlayerListener.sInstance.exoPlayerCloseButtonClicked();
    }


    private void initAdultLiveChannel() {
        // The on-now list is cleared on every attempt, even when the conditions below stop the
        // load.
        onNowPosters = new ArrayList<>();
        if ((WebCMSDataManager.getInstance().getConfig().isAdultMode && WebCMSDataManager.getInstance().getConfig().adultLiveTvEnable)
                && !getActivity().isFinishing() && isVisible()) {
            Poster[] posters = null;
            // The view is created once, empty and at device width, and becomes the fragment's
            // promo slide view; later loads reuse it.
            if (this.customAdultLiveChannelView == null) {
                this.customAdultLiveChannelView = new CustomAdultLiveChannelView(getActivity(), posters, Util.getWidthOfDevice(getActivity()));
                this.mPromoSlideView = customAdultLiveChannelView;
            }
            registerReciver();
            mContentDataManager.setChannelsDelegate(new AdultLiveChannelsCallBack());
            mContentDataManager.loadAllAdultChannels();
        }
    }

    @Override
    public void onResume() {
        isPause = false;
        // If the clock moved back so onNowTime is ahead of now, or a reload fell due while paused,
        // the strip is rebuilt; otherwise the usual tick check runs at once.
        if(isReload || onNowTime.compareTo(new Date()) > 0){
            initAdultLiveChannel();
        }else{
            onTimerChanged();
        }

        super.onResume();

    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();

    }

    private class AdultLiveProgramCallBack implements ContentDataManagerDelegate {

        @Override
        public void finishLoadData(Poster[] posters, String uniqueTag) {
            if (posters != null) {
                if (WebCMSDataManager.getInstance().getConfig().isAdultMode && !getActivity().isFinishing()) {
                    for (int i = 0 ; i < posters.length; ++i){
                        // Posters accumulate here until minuteToReload removes an ended one or a
                        // new load clears the list.
                        onNowPosters.add(posters[i]);
                    }
                    customAdultLiveChannelView.loadData(posters);
                }
            }
        }

        @Override
        public void finishLoadMoreDataForEPG(Poster[] posters, String shortTag, APIConstant.DIRECTION direction) {

        }

        @Override
        public void failLoadData(String uniqueTag) {
            // Passes null to the view, as the channel callback does when no channel is usable.
            customAdultLiveChannelView.loadData(null);
        }
    }

    private class AdultLiveChannelsCallBack implements ContentDataManagerDelegate.ChannelsDelegate {

        @Override
        public void finishLoadChannels(boolean success, Channel[] channels) {
            if (WebCMSDataManager.getInstance().getConfig().isAdultMode && !getActivity().isFinishing() && isVisible()
                    && !ArrayUtils.isEmpty(channels)) {
                if (success && channels != null && channels.length > 0) {
                    // Only the first channel is used; for a pid of x1 the tag is "x1--TAG". The
                    // delegate is swapped before loading so the guide reply reaches
                    // AdultLiveProgramCallBack.
                    String tag = channels[0].pid + "--TAG";
                    String uid = channels[0].pid;
                    mContentDataManager.setDelegate(new AdultLiveProgramCallBack());
                    mContentDataManager.loadEPGAdultData(new Date(), tag, uid, Constant.ON_NOW_TAG, false, true);
                } else {
                    customAdultLiveChannelView.loadData(null);
                }
            } else {
                customAdultLiveChannelView.loadData(null);
            }
        }
    }

    private void unregisterReceiver() {
        if (tickReceiver != null) {
            try {
                getActivity().unregisterReceiver(tickReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerReciver() {
        // Drop any receiver from an earlier load so only one stays registered
        unregisterReceiver();
        tickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the once-a-minute time tick triggers a check.
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    onTimerChanged();
                }
            }
        };
        getActivity().registerReceiver(tickReceiver,new IntentFilter(Intent.ACTION_TIME_TICK));

    }

    private boolean minuteToReload(List<Poster> poster){

        List<Long> arr = new ArrayList<>();

        for (int i = 0; i < poster.size(); i++){
            arr.add(Long.valueOf(poster.get(i).end));
        }
        // End times are checked earliest first, and at most one ended program is handled per call.
        Collections.sort(arr);
        boolean reload = false;
        for (int i = 0; i < arr.size(); i++){
            long min = arr.get(i);
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minute = Integer.parseInt(DateUtil.getDate(min, "mm"));
            int hour = Integer.parseInt(DateUtil.getDate(min, "HH"));
            // An end counts as passed when it is in the current hour at or before the current
            // minute. Example: at 14:37, ends 14:30 and 15:10 are sorted, 14:30 matches, its
            // poster leaves onNowPosters and true is returned; an end at 13:50 never matches
            // because its hour differs.
            if(currentMinute >= minute && hour == currentHour ){
                for (int j = 0; j < poster.size(); j++){
                    if (Long.valueOf(poster.get(j).end) == min){
                        onNowPosters.remove(poster.get(j));
                        break;
                    }
                }
                reload = true;
                break;
            }
        }
        return reload;
    }

    private void onTimerChanged(){
        // Ticks are ignored while the fragment is not visible, so onNowTime is not refreshed then
        // either.
        if(!isVisible()) return;
        this.onNowTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int min = calendar.get(Calendar.MINUTE);
        boolean nextMinute = minuteToReload(onNowPosters);
        // Reloads at minute 0 of every hour as well as whenever a tracked program has ended.
        if((min == 0 || nextMinute)){
            if(isPause){
                // While paused the reload is deferred to onResume through isReload.
                isReload = true;
            }else{
                isReload = false;
                initAdultLiveChannel();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the receiver here stops minute ticks from reaching a fragment whose views are
        // gone.
        unregisterReceiver();
        super.onDestroyView();
    }
}
