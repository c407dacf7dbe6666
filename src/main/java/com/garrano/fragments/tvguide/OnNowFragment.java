/*
 * Shows the programmes on air now, grouped by package, and refreshes them every 30 seconds.
 * loadOnNow asks ContentDataManager for the current day's EPG with the on-now tag and schedules
 * the next refresh. The manager answers through finishLoadData, which groups the on-now posters by
 * the CA products of their channels and hands that map to OnNowChannelAdapter. The refresh
 * runnable calls loadOnNow, which posts the runnable again, so refreshes repeat until a pause or
 * view destruction breaks the chain, and onResume starts it again.
 */
package com.garrano.fragments.tvguide;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.fragments.AbstractFragment;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_on_now_page)
public class OnNowFragment extends AbstractFragment implements ContentDataManagerDelegate {

    private final String  LOG_TAG = this.getClass().getSimpleName();

    @ViewById
    public  ListView lvOnNowChannel;

    @ViewById
    public RelativeLayout rlFullProgramGuide;

    @ViewById
    public TextView tvFullProgramGuide;

    OnNowChannelAdapter mOnNowChannelAdapter;

    Date mOnNowTime;

    private Handler mHandler = new Handler();
    private long timeDelay;
    private Runnable mRefreshRunnable;
    /**
     * Set in onPause; a refresh that fires while paused does nothing and does not repost, which
     * ends the chain until onResume.
     */
    private boolean isPause;

    ContentDataManager mContentDataManager;

    @AfterViews
    public void initLayout(){
        mContentDataManager = new ContentDataManager();
        mContentDataManager.setDelegate(this);

        // onDestroyView nulls the handler, so it is created again when the view is rebuilt; the
        // runnable is reset for the same reason.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mRefreshRunnable = null;
        isPause = false;

        loadOnNow();

        rlFullProgramGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenNavigation.getInstance().initPage(Constant.PAGES.TV);
            }
        });

        tvFullProgramGuide.setText(MessageUtil.getMessage("onnowpage.button.fulltvguide"));

    }

    @Override public void onResume() {
        super.onResume();

        isPause = false;

        if (mHandler != null) {
            // Any pending refresh is dropped before loading, so only one refresh chain runs.
            mHandler.removeCallbacksAndMessages(null);
            loadOnNow();
        }
    }

    @Override public void onPause() {
        super.onPause();

        isPause = true;
    }

    @Override
    public void onDestroyView() {
        if (mContentDataManager != null) {
            // Delegates are cleared so that a load finishing after the view is gone does not call
            // back into this fragment.
            mContentDataManager.setDelegate(null);
            mContentDataManager.setPosterDataDelegate(null);
            mContentDataManager = null;
        }

        mHandler.removeCallbacksAndMessages(null);

        mRefreshRunnable = null;
        mOnNowChannelAdapter = null;
        // onResume checks for null, so no reload runs from there until initLayout creates a new
        // handler.
        mHandler = null;
        isPause = true;


        super.onDestroyView();
    }

    private void loadOnNow() {
        mOnNowTime = Calendar.getInstance().getTime();
        mContentDataManager.loadEPGDataForOneDay(mOnNowTime, Constant.ON_NOW_TAG);

        autoRefreshOnNowData();
    }

    @Override
    public void finishLoadData(Poster[] data, String tag) {
        Log.d(LOG_TAG, "[finishLoadData] Poster size: " + data.length);

        // An empty answer leaves the current list on screen.
        if (data.length ==0 ) {
            return;
        }

        ArrayList<Poster> listPoster = new ArrayList<Poster>();
        Collections.addAll(listPoster, Util.filterAllOnNowPoster(data));


        // caProduct:: onNowPosters{}
        HashMap<String, ArrayList<Poster>> packageList = new HashMap<String, ArrayList<Poster>>();
        

        // A poster is added under every CA product of its channel, so one programme can appear in
        // several package rows.
        for (Poster poster : listPoster) {
                Channel channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid);
                String[] CAProducts = channel.attributes.caProduct;

                for (String caProduct : CAProducts) {

                    ArrayList<Poster> onNowPosters = packageList.get(caProduct);

                    if (onNowPosters == null) {
                        onNowPosters = new ArrayList<Poster>();
                        packageList.put(caProduct, onNowPosters);
                    }

                    onNowPosters.add(poster);
                }

        }

        // The adapter is created on the first non-empty answer and updated in place on every later
        // one.
        if(mOnNowChannelAdapter == null){
            mOnNowChannelAdapter = new OnNowChannelAdapter(getActivity(), packageList);
            lvOnNowChannel.setAdapter(mOnNowChannelAdapter);
        }else{
            mOnNowChannelAdapter.updateData(packageList);
        }



    }

    @Override
    public void finishLoadMoreDataForEPG(Poster[] data, String tag, APIConstant.DIRECTION direction) {

    }

    /**
     * Nothing happens on failure; the refresh that loadOnNow already scheduled still retries after
     * 30 seconds unless the fragment is paused.
     */
    @Override
    public void failLoadData(String tag) {

    }

    /**
     * Auto refresh OnNow data after 30 seconds
     * **/
    private void autoRefreshOnNowData() {
        if (mRefreshRunnable == null) {
            mRefreshRunnable = new Runnable() {
                public void run() {
                    if (!isPause) {
                        loadOnNow();
                    }
                }
            };
        }
        // Each call posts the same runnable once more; 30000 ms is the 30-second refresh period.
        mHandler.postDelayed(mRefreshRunnable, 30000L);
    }
}
