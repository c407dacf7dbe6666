/*
 * Builds and drives one poster tile from the inflated poster layout. The constructor reads the
 * current page and reminder setting, sizes the child views, then wires click handlers. loadData
 * fills image, title and time right away, then schedules grey-out and channel-logo display on a
 * Handler. Clicks either reveal the play button or reminder icons through the delegate, or open
 * the detail screen via ScreenNavigation. The delegate coordinates state across tiles, such as
 * hiding the play button on others.
 */
package com.garrano.customcontrols.poster;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.listeners.DoubleClickListener;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.reminder.BackgroundTask.ServiceReminderHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

public class PosterView extends AbstractPosterView {
    final static String LOG_TAG = "PosterView";
    /**
     * Starts as true but is replaced by the server config in the constructor.
     */
    boolean isShowReminder = true;

    RelativeLayout channelBackground;
    NetworkImageView imgView;
    NetworkImageView imgChannel;
    TextViewCustom txtTitle;
    public ImageView btnPlay;
    private LinearLayout reminderDetailIconView;
    private ImageView btnReminder,btnDetail;

    /**
     * May be null; every call on it is guarded.
     */
    PosterViewDelegate mPosterViewDelegate;

    public PosterView(Context context, PosterViewDelegate posterViewDelegate) {
        super(context);

        mCurrentPage = ScreenNavigation.getInstance().mSelectedPageTag;
        // On the catalog page, details open without the full episode list.
        if(Constant.PAGES.CATALOG.equals(mCurrentPage)) mWillShowAllEpisodesInDetail = false;
        mPosterViewDelegate = posterViewDelegate;

        //gather resources
        LayoutInflater li = ((Activity) context).getLayoutInflater();
        // Inflated with no parent, so callers must attach mMainView themselves.
        mMainView = li.inflate(R.layout.poster_view, null);
        isShowReminder = WebCMSDataManager.getInstance().getConfig().isShowReminderButton;
        // Must run before setEventListener, which attaches listeners to the views found here.
        mapXMLLayout();
        setEventListener();
    }

    private void setEventListener() {

        mMainView.setOnClickListener(new DoubleClickListener() {
            @Override public void onSingleClick(View v) {
                Log.d(LOG_TAG, "onSingleItemClick");
                // Passing null first asks the delegate to hide any visible play button before this
                // click decides what to show.
                if(mPosterViewDelegate!=null)mPosterViewDelegate.showOrHidePlayButton(null);

                // An on-air poster reveals its play button, a future TV-page item shows reminder
                // and detail icons when reminders are enabled, and anything else opens details
                // with the header title.
                if(mPoster.isOnNow()){
                    if(mPosterViewDelegate!=null)mPosterViewDelegate.showOrHidePlayButton(PosterView.this);
                }else if(Constant.PAGES.TV.equals(mCurrentPage) && "FUTURE".equals(APIUtil.getMediaType(mPoster)) && isShowReminder){
                    if(mPosterViewDelegate!=null)mPosterViewDelegate.showOrHideReminderIcon(PosterView.this);
                } else {
                    ScreenNavigation sn = ScreenNavigation.getInstance();
                    sn.openDetailFragment(mPoster, mWillShowAllEpisodesInDetail,mHeaderTitle);
                    sn.mDetailFragment.openedFromPageTag = sn.mSelectedPageTag;
                }

                // Tracking runs for every single click, whichever branch was taken.
                GAFlurryHandler.getInstance().doTrackingInClickingAPoster(mCurrentPage,mPoster.pid);
            }

            @Override public void onDoubleClick(View v) {
                Log.d(LOG_TAG, "onDoubleItemClick");
                if(mPosterViewDelegate!=null)mPosterViewDelegate.showOrHidePlayButton(null);

                ScreenNavigation sn = ScreenNavigation.getInstance();
                // A double click always opens details directly, bypassing the play and reminder
                // choices, and passes no header title.
                sn.openDetailFragment(mPoster,mWillShowAllEpisodesInDetail);
                sn.mDetailFragment.openedFromPageTag = sn.mSelectedPageTag;

                GAFlurryHandler.getInstance().doTrackingInClickingAPoster(mCurrentPage,mPoster.pid);

            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ScreenNavigation sn = ScreenNavigation.getInstance();
                sn.openDetailFragment(mPoster, mWillShowAllEpisodesInDetail);
                sn.mDetailFragment.openedFromPageTag = sn.mSelectedPageTag;
                if(mPosterViewDelegate!=null)mPosterViewDelegate.showOrHidePlayButton(null);
            }
        });


        // Detail button
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigation sn = ScreenNavigation.getInstance();
                sn.openDetailFragment(mPoster, mWillShowAllEpisodesInDetail);
                sn.mDetailFragment.openedFromPageTag = sn.mSelectedPageTag;
            }
        });

        //Reminder Button
        btnReminder.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {


                // Disabling the button for 1000 ms keeps quick repeated taps from starting several
                // reminder checks.
                btnReminder.setClickable(false);
                getFutureEpisodeList();
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnReminder.setClickable(true);
                    }
                }, 1000);

            }
        });

    }

    private void mapXMLLayout() {
        //Set size of View
        channelBackground = (RelativeLayout)mMainView.findViewById(R.id.channel_bg);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)channelBackground.getLayoutParams();
        lp.width = Constant.SIZE.POSTER_IMG_W;
        // Background is poster-wide and one logo height plus padding tall.
        lp.height = Constant.SIZE.CHANNEL_LOGO_H + Constant.SIZE.POSTER_PADDING;

        imgChannel = (NetworkImageView)mMainView.findViewById(R.id.farg_channel_logo_img);
        imgChannel.setLayoutParams(new FrameLayout.LayoutParams(Constant.SIZE.CHANNEL_LOGO_W ,Constant.SIZE.CHANNEL_LOGO_H));
        imgView = (NetworkImageView)mMainView.findViewById(R.id.farg_poster_img);
        imgView.setLayoutParams(new FrameLayout.LayoutParams(Constant.SIZE.POSTER_IMG_W ,Constant.SIZE.POSTER_IMG_H));
        txtTitle = (TextViewCustom)mMainView.findViewById(R.id.farg_poster_title);
        btnPlay = (ImageView)mMainView.findViewById(R.id.frag_poster_play);
        btnPlay.setClickable(false);

        reminderDetailIconView = (LinearLayout) mMainView.findViewById(R.id.posterButtonView);
        btnDetail = (ImageView)mMainView.findViewById(R.id.btnPVDetail);
        btnReminder = (ImageView)mMainView.findViewById(R.id.btnPVReminder);

        reminderDetailIconView.getLayoutParams().width = Constant.SIZE.POSTER_IMG_W;
        reminderDetailIconView.getLayoutParams().height = Constant.SIZE.POSTER_IMG_H;
        // Detail and reminder buttons each take one third of the poster width, for example 300 px
        // gives 100 px.
        btnDetail.getLayoutParams().width = Constant.SIZE.POSTER_IMG_W/3;
        btnReminder.getLayoutParams().width = Constant.SIZE.POSTER_IMG_W/3;

    }

    /**
     * Resets the time, logo and background to invisible first, so only data present on this poster
     * becomes visible again.
     */
    @Override public void loadData(final Poster poster) {
        mPoster = poster;


        imgChannel.setVisibility(View.INVISIBLE);
        channelBackground.setVisibility(View.INVISIBLE);
        mMainView.findViewById(R.id.farg_time_title).setVisibility(View.INVISIBLE);
        //load image
        if (mPoster.images.urls.length > 0) {
            imgView.setImageUrl(mPoster.images.urls[0].url, OTTApplication.getInstance().getImageLoader());
        }
        //load title
        txtTitle.setText(mPoster.title);

        //load start and end time if has info
        if((mPoster.start > 0) && (mPoster.end> 0)){
            displayTime();
        }

        //grey out the poster and display channel logo
        Handler updateHandler = new Handler();
        // Grey-out runs 100 ms later and the channel logo 1000 ms later, both on the Handler
        // created here.
        updateHandler.postDelayed(new Runnable() {
            @Override public void run() {
                //grey out the image
                displayGreyOutPoster(poster);
            }
        }, 100);

        // Recorded TV posters never get a channel logo.
        if(!Constant.PAGES.RECORDED_TV.equals(mCurrentPage)) {
            updateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayChannelLogo();
                }
            }, 1000);
        }

    }

    @Override public void displayGreyOutPoster(final Poster poster) {


        // Anonymous users never get greyed-out posters.
        if(Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS){
            //first reset the alpha to full
            imgView.setAlpha(1.0f);
            // The integer resource is a percentage, for example 40 becomes an alpha of 0.4.
            float greyOutAlpha = getContext().getResources().getInteger(R.integer.greyout_poster_alpha) / 100.0f;
            // Permission is checked against mPoster, the poster stored by loadData.
            if(!Util.authorizeUserPermissionForContent(mPoster)) {
                imgView.setAlpha(greyOutAlpha);
            }
        }

    }

    private void displayTime() {
        TextView txtTime = (TextView)mMainView.findViewById(R.id.farg_time_title);

        // Formats both timestamps as hours and minutes joined by a dash, such as 20:00-21:30.
        String timeText = DateUtil.getDate(mPoster.start,"HH:mm") +"-"+ DateUtil.getDate(mPoster.end,"HH:mm");
        txtTime.setText(timeText);
        txtTime.setVisibility(View.VISIBLE);//set visible to display background
        // The background sits behind the time text, so it is shown with it.
        channelBackground.setVisibility(View.VISIBLE);
    }

    private void displayChannelLogo() {
        // A poster with a live channel id resolves its channel from cached data; otherwise
        // broadcast or broadcast-series content asks the delegate to load it, and other content
        // shows no logo.
        if(!TextUtils.isEmpty(mPoster.liveChannelPid)){
            Channel channel = WebCMSDataManager.getInstance().getChannelById(mPoster.liveChannelPid);
            displayChannelLogo(channel);
        }
        else {
            if((APIConstant.ContentType.BROADCAST == APIUtil.getContentType(mPoster.pid) || APIConstant.ContentType.BROADCAST_SERIES == APIUtil.getContentType(mPoster.pid))  && mPosterViewDelegate !=null){
                mPosterViewDelegate.loadChannelOfPoster(mPoster);
            }
        }

    }

    public void displayChannelLogo(Channel channel) {
        Log.d(LOG_TAG, "[displayChannelLogo]" + (channel != null ? channel.title : null));
        // A null channel or one without an image leaves the logo hidden.
        if(channel!=null && !TextUtils.isEmpty(channel.getImage())){
            imgChannel.setImageUrl(channel.getImage(), OTTApplication.getInstance().getImageLoader());
            imgChannel.setVisibility(View.VISIBLE);

            TextView txtTime = (TextView)mMainView.findViewById(R.id.farg_time_title);
            // Without a time label, the background shrinks to 30 % of poster width to back only
            // the logo, for example 300 px becomes 90 px.
            if(txtTime.getVisibility() != View.VISIBLE)
            {
                channelBackground.getLayoutParams().width = (int)(Constant.SIZE.POSTER_IMG_W * 0.3);
            }
            channelBackground.setVisibility(View.VISIBLE);//set visible to display background

            // Keeps the resolved channel on the poster for later use.
            mPoster.channel = channel;
        }


    }

    public void setPlayButtonVisible(boolean isShow) {
        btnPlay.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    public void showHideReminderDetailIconView(boolean isShow) {
        if(isShow) reminderDetailIconView.setVisibility(View.VISIBLE);
        else reminderDetailIconView.setVisibility(View.GONE);
    }
    private void getFutureEpisodeList() {
        Log.d(LOG_TAG,"getFutureEpisodeList");
        ServiceReminderHandler reminderHandler = new ServiceReminderHandler(mPoster);
        reminderHandler.checkAndShowReminderPopup();
    }


    /**
     * Lets the owning screen coordinate tiles: a null argument to showOrHidePlayButton hides the
     * play button, and a view argument selects that tile.
     */
    public interface PosterViewDelegate{
        void loadChannelOfPoster(Poster poster);
        void showOrHidePlayButton(PosterView toShowView);
        void showOrHideReminderIcon(PosterView posterView);
    }

}
