/*
 * Card for a single live program poster, built in one pass by the constructor. It inflates the
 * layout, looks up views, sizes the poster and channel strip, and fills in the text, time and
 * channel logo. It then picks the landscape or portrait views and makes the whole card open the
 * detail screen on click. Channel data comes from WebCMSDataManager via the poster's live channel
 * pid and is stored back into poster.channel. About 100 ms after construction, a posted task looks
 * up the channel again and dims the poster if a signed-in user lacks the required product.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIUtil;
import com.garrano.factories.DeviceFactory;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

public class CustomAdultLiveProgramView extends LinearLayout {
    LinearLayout linearLayoutAdultLiveProgramParent;
    RelativeLayout channelBackground;
    NetworkImageView imgPoster;
    NetworkImageView imgChannelLogoLandscape;
    NetworkImageView imgChannelLogoPor;
    TextView txtTitleLiveProgram;
    TextView txtDescriptionLiveProgram;
    TextView txtTimeTitleLandscape;
    TextView txtTimeTitlePor;

    Poster poster;
    int width;
    /**
     * Scale percentage for the poster size: 120 unless the screen is landscape, where initSize
     * sets it to 100.
     */
    int PERCENT = 120;

    public CustomAdultLiveProgramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAdultLiveProgramView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomAdultLiveProgramView(Context context, Poster poster, int width) {
        super(context);
        this.poster = poster;
        this.width = width;
        inflate(getContext(), R.layout.adult_live_program, this);
        initView();
        initSize();
        initData();
        initViewByDevice();
        initEvent();
    }

    private void initView() {
        imgPoster = (NetworkImageView) findViewById(R.id.farg_poster_img);
        txtTitleLiveProgram = (TextView) findViewById(R.id.txt_title_live_program);
        txtDescriptionLiveProgram = (TextView) findViewById(R.id.txt_description_live_program);
        imgChannelLogoLandscape = (NetworkImageView) findViewById(R.id.farg_channel_logo_img_landscape);
        imgChannelLogoPor = (NetworkImageView) findViewById(R.id.farg_channel_logo_img_por);
        txtTimeTitlePor = (TextView) findViewById(R.id.farg_time_title_por);
        txtTimeTitleLandscape = (TextView) findViewById(R.id.farg_time_title_landscape);
        channelBackground = (RelativeLayout) findViewById(R.id.channel_bg);
        linearLayoutAdultLiveProgramParent = (LinearLayout) findViewById(R.id.linear_layout_adult_live_program_parent);
    }

    private void initSize() {
        if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.LANDSCAPE) {
            PERCENT = 100;
        }
        // With POSTER_IMG_W 200 and POSTER_IMG_H 300, a non-landscape screen gets 240 by 360 while
        // landscape keeps 200 by 300; multiplying before dividing keeps integer precision.
        imgPoster.setLayoutParams(new FrameLayout.LayoutParams(Constant.SIZE.POSTER_IMG_W
                * PERCENT / 100, Constant.SIZE.POSTER_IMG_H * PERCENT / 100));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) channelBackground
                .getLayoutParams();
        lp.width = Constant.SIZE.POSTER_IMG_W * PERCENT / 100;
        // The channel strip matches the scaled poster width and is as tall as the channel logo
        // plus padding above and below.
        lp.height = Constant.SIZE.CHANNEL_LOGO_H + Constant.SIZE.POSTER_PADDING
                * 2;
    }

    private void initData() {
        txtTitleLiveProgram.setText(poster.title);
        txtDescriptionLiveProgram.setText(poster.shortDescription);
        // Only the first image URL is loaded; with an empty list the poster image is left as the
        // layout set it.
        if (poster.images.urls.length > 0) {
            imgPoster.setImageUrl(poster.images.urls[0].url,
                    OTTApplication.getInstance().getImageLoader());
        }
        // Times are shown only when both start and end are positive, so a zero timestamp leaves
        // both time labels unchanged.
        if (poster.start > 0 && poster.end > 0) {
            displayTime();
        }

        displayChannelLogo();
        // The Handler is bound to the looper of the thread that builds the view, so the dimming
        // check runs there after a 100 ms delay rather than inside the constructor.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A poster without a live channel pid falls back to its own attributes for the
                // permission check.
                if (!TextUtils.isEmpty(poster.liveChannelPid)) {
                    Channel channel = WebCMSDataManager.getInstance()
                            .getChannelById(poster.liveChannelPid);
                    // Display the poster with grey out or not
                    displayGreyOutPoster(channel);
                } else {
                    displayGreyOutPoster(null);
                }
            }
        }, 100);

    }

    private void displayChannelLogo() {
        if (!TextUtils.isEmpty(poster.liveChannelPid)) {
            Channel channel = WebCMSDataManager.getInstance().getChannelById(
                    poster.liveChannelPid);
            // The logos and poster.channel are set only when the channel is found and has an image
            // URL; otherwise both logo views stay empty.
            if (channel != null && !TextUtils.isEmpty(channel.getImage())) {
                imgChannelLogoPor.setImageUrl(channel.getImage(),
                        OTTApplication.getInstance().getImageLoader());
                imgChannelLogoLandscape.setImageUrl(channel.getImage(),
                        OTTApplication.getInstance().getImageLoader());
                poster.channel = channel;
            }
        }
    }

    /**
     * Public counterpart that takes an already known channel instead of looking it up by pid,
     * applying the same rule for empty images.
     */
    public void displayChannelLogo(Channel channel) {
        if (channel != null) {
            if (!TextUtils.isEmpty(channel.getImage())) {
                imgChannelLogoPor.setImageUrl(channel.getImage(),
                        OTTApplication.getInstance().getImageLoader());
                imgChannelLogoLandscape.setImageUrl(channel.getImage(),
                        OTTApplication.getInstance().getImageLoader());
                poster.channel = channel;
            }
        }
    }

    private void displayTime() {
        // Both labels get the same 'start-end' text, such as '20:00-21:30'; initViewByDevice makes
        // only one of them visible.
        txtTimeTitlePor.setText(DateUtil.getDate(poster.start, "HH:mm") + "-"
                + DateUtil.getDate(poster.end, "HH:mm"));
        txtTimeTitleLandscape.setText(DateUtil.getDate(poster.start, "HH:mm")
                + "-" + DateUtil.getDate(poster.end, "HH:mm"));
    }

    private void initViewByDevice() {
        // Landscape shows only the landscape time and logo; any other mode shows the channel strip
        // with the portrait time and logo.
        if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.LANDSCAPE) {
            txtTimeTitleLandscape.setVisibility(View.VISIBLE);
            imgChannelLogoLandscape.setVisibility(View.VISIBLE);
        } else {
            channelBackground.setVisibility(View.VISIBLE);
            txtTimeTitlePor.setVisibility(View.VISIBLE);
            imgChannelLogoPor.setVisibility(View.VISIBLE);
        }
    }

    public void displayGreyOutPoster(final Channel channel) {
        // Anonymous users never see dimming. The alpha is an integer resource read as a
        // percentage, e.g. 40 becomes 0.4.
        if (Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
            float greyoutAlpha = getContext().getResources().getInteger(
                    R.integer.greyout_poster_alpha) / 100f;
            if (channel != null) {
                // With a channel, its CA product is checked against the user's subscription pids;
                // the poster is dimmed only when that check fails and is never brightened back
                // here.
                if (!APIUtil.hasPermission(channel.attributes.caProduct,OTTApplication.sMySubcriptionPids)) {
                    // LiveProgram, Locked
                    imgPoster.setAlpha(greyoutAlpha);
                }
            } else {
                // Without a channel, the poster's own attributes decide, and missing attributes
                // mean no dimming.
                if (poster.attributes != null
                        && !APIUtil.hasPermission(poster.attributes.caProduct,
                                OTTApplication.sMySubcriptionPids)) {
                    imgPoster.setAlpha(greyoutAlpha);
                }
            }
        }
    }

    private void initEvent() {
        linearLayoutAdultLiveProgramParent
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScreenNavigation screenNavigation = ScreenNavigation
                                .getInstance();
                        screenNavigation.openDetailFragment(poster, true,
                                MessageUtil.getMessage("adult.live.header"));
                        // The origin page tag is recorded only after openDetailFragment, and it is
                        // written into whatever screenNavigation.mDetailFragment holds at that
                        // point.
                        screenNavigation.mDetailFragment.openedFromPageTag = screenNavigation.mSelectedPageTag;
                    }
                });
    }
}
