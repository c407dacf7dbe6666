/*
 * Shows one live program as a card in a horizontal list, with its channel logo, title,
 * description, start and end times, and a bar for the share of airtime already gone. The Context
 * constructor inflates the layout, sizes the card and its image box, and attaches the click
 * handler. loadData must run before a click or updateProgressBar, because both read mPoster and
 * the time strings it fills in. A click either asks ContentDataManager for a media URL, and the
 * delegate then opens the player or a purchase flow, or opens the detail screen. Progress is
 * worked out on an AsyncTask by reparsing the HH:mm strings.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.MediaUrl;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Subscription;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.horizontallistview.HorzListView;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OnNowItemView extends View {
    private final String LOG_TAG = OnNowItemView.class.getSimpleName();

    private Context mContext;
    /**
     * The inflated layout lives in mainView, and all sizing and the click listener are applied to
     * it rather than to this View.
     */
    public View mainView;
    private NetworkImageView ivChannel;
    private TextViewCustom tvTitle;
    private TextViewCustom tvDesc;
    private TextViewCustom tvStartTime;
    private TextViewCustom tvEndTime;
    private ProgressBar prgTime;
    private LinearLayout lnlImageWrapper;

    private String textStartTime;
    private String textEndTime;
    private View vDivider;
    private View vNoRightImageBackground;
    private int imgWrapperWidth;
    private int onNowItemWidth;

    private Poster mPoster;

    private ContentDataManager mContentDataManager = new ContentDataManager();
    private Subscription mUnsubscribePackage;

    public OnNowItemView(Context context) {
        super(context);

        mContext = context;
        mainView = LayoutInflater.from(mContext).inflate(R.layout.on_now_item_view,
                null);

        // Widths are kept in dp until converted to pixels for layout params.
        int screenWidth = Util.convertPixelsToDp(Constant.SIZE.SCREEN_W,
                mContext);
        // The card takes 80% of the screen width and is capped at 288dp once the screen is wider
        // than 360dp. For example, 320dp gives 256 and 400dp gives 288, which is also 80% of 360.
        onNowItemWidth = (int) (screenWidth * 0.8);

        // limit item width
        if (screenWidth > 360) {
            onNowItemWidth = 288;
        }

        mainView.setLayoutParams(new HorzListView.LayoutParams(Util.convertDpToPixel(onNowItemWidth, mContext),
                HorzListView.LayoutParams.MATCH_PARENT));

        mapXMLLayout();
        setEventListener();
    }

    /**
     * These constructors inflate nothing, so mainView and every child view stay null. Only the
     * Context constructor builds the card.
     */
    public OnNowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnNowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void mapXMLLayout() {
        ivChannel = (NetworkImageView) mainView.findViewById(R.id.iv_on_now_channel_image);
        tvTitle = (TextViewCustom) mainView.findViewById(R.id.tv_on_now_item_title);
        tvDesc = (TextViewCustom) mainView.findViewById(R.id.tv_on_now_item_desc);
        tvStartTime = (TextViewCustom) mainView.findViewById(R.id.tv_on_now_item_start_time);
        tvEndTime = (TextViewCustom) mainView.findViewById(R.id.tv_on_now_item_end_time);
        prgTime = (ProgressBar) mainView.findViewById(R.id.prg_on_now_item_progress_time);
        lnlImageWrapper = (LinearLayout) mainView.findViewById(R.id.lnl_on_now_item_image_wrapper);
        vDivider = mainView.findViewById(R.id.v_on_now_item_divider);
        vNoRightImageBackground = mainView
                .findViewById(R.id.v_on_now_item_no_right_image_background);

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.progress_time_offset);
        prgTime.setProgressDrawable(drawable);

        // The square image box is 2/7 of the card minus the 8dp margins on each side. Multiplying
        // before dividing keeps integer precision: 288*2/7 = 82, and 82-16 = 66dp.
        imgWrapperWidth = onNowItemWidth * 2 / 7 - 16;

        int imgWrapperWidthPx = Util.convertDpToPixel(imgWrapperWidth, mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWrapperWidthPx,
                imgWrapperWidthPx);
        lp.setMargins(Util.convertDpToPixel(8, mContext), 0, Util.convertDpToPixel(8, mContext), 0);
        lnlImageWrapper.setLayoutParams(lp);
    }

    private void setEventListener() {
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poster's rights flag chooses between playing at once and opening the detail
                // screen.
                if (mPoster.isRightChecked) {
                    // The spinner stays up until one of the mPlayActionDelegate callbacks hides
                    // it.
                    MainActivity.getInstance().mSpinner.show();
                    mContentDataManager.setPlayActionDelegate(mPlayActionDelegate);
                    mContentDataManager.loadMediaUrl(mPoster, OTTApplication.sToken.token, true);
                } else {
                    ScreenNavigation navigation = ScreenNavigation.getInstance();
                    navigation.openDetailFragment(mPoster, false);
                }
            }
        });
    }

    /**
     * Receives the result of loadMediaUrl, either a playable URL or a request to show a purchase
     * option.
     */
    private ContentDataManagerDelegate.PlayActionDelegate mPlayActionDelegate = new ContentDataManagerDelegate.PlayActionDelegate() {
        @Override
        public void needDisplayPurchasePopup(Subscription subscription) {
            MainActivity.getInstance().mSpinner.hide();

            // Anonymous users are sent to the login screen instead of a purchase screen, whether
            // or not a subscription was passed in.
            if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
                // anonymous user
                ScreenNavigation.getInstance().initLoginAnonymousFragment();
            } else {
                if (subscription != null) {
                    // The package is kept in a field so that doSubcribe can track it and
                    // SubscriptionCallBack can clear it after a successful purchase.
                    mUnsubscribePackage = subscription;
                    doSubcribe();
                } else {
                    Util.showToast(mContext, MessageUtil.getMessage("unknown_error"));
                }
            }
        }

        @Override
        public void finishLoadMediaUrl(boolean result, MediaUrl mediaUrl) {
            // On failure nothing is shown, but the spinner is still hidden below in both cases.
            if (result) {
                ScreenNavigation.getInstance().openNexPlayer(mediaUrl);

                // Analytics for play action at detail page
                GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page",
                        "User clicks on a play button", "Click_"
                                + mPoster.pid);
            }
            MainActivity.getInstance().mSpinner.hide();
        };
    };

    public void loadData(Poster poster) {
        mPoster = poster;

        // load channel image based on channel ID
        String logoUrl = "";

        // If the channel is unknown, the logo URL stays empty.
        Channel channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid);

        if (channel != null) {
            logoUrl = channel.getImage();
        }

        // The logo is 16dp narrower than its box, and vertical padding squeezes the drawn image to
        // about 5/8 of its height. For example, at density 1 a 66dp box gives 50px, 50*5/8 = 31,
        // and the padding is (50-31)/2 = 9px top and bottom.
        int imageW = Util.convertDpToPixel(imgWrapperWidth - 16, mContext);
        int imagePadding = (imageW - imageW * 5 / 8) / 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageW, imageW);
        // -1 is the value of RelativeLayout.TRUE, which turns the rule on.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        ivChannel.setPadding(0, imagePadding, 0, imagePadding);
        ivChannel.setLayoutParams(lp);

        ivChannel.setImageUrl(logoUrl, OTTApplication.getInstance().getImageLoader());
        tvTitle.setText(poster.title);
        tvDesc.setText(poster.description);

        // The times are kept as HH:mm strings because TimeHandler reparses them to compute
        // progress.
        textStartTime = getDate(poster.start);
        textEndTime = getDate(poster.end);

        tvStartTime.setText(textStartTime);
        tvEndTime.setText(textEndTime);
        // Progress is a percentage of the program's length.
        prgTime.setMax(100);
        Log.i(LOG_TAG, "isRight: " + poster.isRightChecked);
        if (!poster.isRightChecked) {
            showNoRightBackground();
        }
        updateProgressBar();
    }

    // convert seconds to HH : MM
    private String getDate(long seconds) {
        // Epoch seconds are turned into milliseconds and formatted in the device's default time
        // zone.
        Date date = new Date(seconds * 1000);
        Format formatter = new SimpleDateFormat("HH:mm", Locale.US);
        return formatter.format(date);
    }

    // minutes elapsed from date1 to date2
    private long calculateMinutesBetween2Dates(Date date1, Date date2) {
        long d1 = date1.getTime();
        long d2 = date2.getTime();

        // Integer division drops partial minutes.
        long minutes = (d2 - d1) / (1000 * 60);

        return minutes;
    }

    /**
     * Parsing HH:mm alone gives a moment on the epoch day, so only time-of-day differences carry
     * meaning. Returns null if the text does not parse.
     */
    private Date getDateFormat(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        Date thisDate = null;
        try {
            thisDate = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return thisDate;
    }

    public void hideDivider() {
        vDivider.setVisibility(View.GONE);
    }

    private void showNoRightBackground() {
        vNoRightImageBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the start and end strings and returns the elapsed share of the program as a percentage
     * from 0 upward.
     */
    private class TimeHandler extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            String textStartTime = params[0];
            String textEndTime = params[1];

            Calendar thisCalendar = Calendar.getInstance();
            // The current time is built without zero padding, for example "9:5", and is parsed
            // with the same HH:mm pattern as the poster times.
            String nowTime = thisCalendar.get(Calendar.HOUR_OF_DAY) + ":" + thisCalendar.get(Calendar.MINUTE);

            Date startDate = getDateFormat(textStartTime);
            Date endDate = getDateFormat(textEndTime);
            Date currentTime = getDateFormat(nowTime);

            long totalMinutes = calculateMinutesBetween2Dates(startDate, endDate);
            long offsetMinutes = calculateMinutesBetween2Dates(startDate, currentTime);

            // programs running past midnight
            if (totalMinutes < 0) {
                totalMinutes += 24 * 60;
            }
            if (offsetMinutes < 0) {
                offsetMinutes += 24 * 60;
            }
            // Prevents division by zero when start and end fall in the same minute.
            if (totalMinutes == 0) {
                return 0;
            }

            // If the current time is past the end, the value goes above 100.
            int result = (int) (offsetMinutes * 100 / totalMinutes);

            return result;
        }
    }

    /**
     * Public so the bar can be refreshed later. The percentage is computed off the UI thread, and
     * onPostExecute sets it on the UI thread.
     */
    public void updateProgressBar() {
        new TimeHandler() {
            @Override
            protected void onPostExecute(Integer result) {
                if (prgTime != null) {
                    Log.i(LOG_TAG, "updateProgressBar: " + mPoster.title);
                    prgTime.setProgress(result);
                }
            }
        }.execute(textStartTime, textEndTime);
    }

    private void doSubcribe() {
        // Tracking is skipped when there is no package, but the subscription screen is still
        // opened with the null value.
        if (mUnsubscribePackage != null) {
            GAFlurryHandler.getInstance().doTrackingInBuyingPackageAtDetailPage(
                    mUnsubscribePackage.subscriptionProductPid);
        }

        MainActivity.getInstance().mSpinner.hide();
        SubscriptionBUS.displaySubscriptionScreen(mUnsubscribePackage,
                new SubscriptionCallBack(), true);
        MainActivity.getInstance().mSpinner.hideAfterDelay(500);
    }

    /**
     * Keeps the base class's handling of the result and also forgets the stored package once the
     * purchase succeeds.
     */
    private class SubscriptionCallBack extends SubscriptionBUS {
        @Override
        public void sendSubscriptionResult(boolean result) {
            super.sendSubscriptionResult(result);

            if (result) {
                mUnsubscribePackage = null;
            }
        }
    }

    public interface OnNowItemViewDelegate {
        void onItemClickListner();
    }
}
