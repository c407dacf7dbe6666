/*
 * Builds one "on now" card for a live programme: the Context-only constructor inflates a layout,
 * sizes the channel-logo area from the screen width, looks up the child views and attaches a click
 * handler. loadData then fills the card from a Poster and starts a background task that turns the
 * programme's start and end clock times into a 0–100 progress value for the bar. A tap either asks
 * the content manager for a media URL or opens the subscription, login or geoblocking path. The
 * play delegate and the subscription callback share the spinner on MainActivity and the pending
 * package held in mUnsubscribePackage.
 */
package com.garrano.fragments.tvguide;

import android.content.Context;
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

public class OnNowItemView_v2 extends View{

	public View mainView;
	public NetworkImageView ivChannel;
	private TextViewCustom tvTitle;
	private TextViewCustom tvDesc;
	private TextViewCustom tvStartTime;
	private TextViewCustom tvEndTime;
	private ProgressBar prgTime;
	private View vDivider;
	private View vNoRightImageBackground;
	private Context mContext;
	/**
	 * Card width in dp, set once in the constructor and used to derive imgWrapperWidth.
	 */
	private int onNowItemWidth;
	private int imgWrapperWidth;
	/**
	 * Package offered for purchase after the play request reports that one is needed; the
	 * subscription callback clears it once a purchase succeeds.
	 */
	private Subscription mUnsubscribePackage;
	private Poster mPoster;
	/**
	 * Product id matched case-insensitively against the CMS subscriptions when an unauthorised
	 * user taps the card; with no match, or when never set, a null subscription is passed on.
	 */
	private String productIdPackage;
	private LinearLayout lnlImageWrapper;
	/**
	 * Formatted "HH:mm" start time that loadData stores and updateProgressBar parses back, so
	 * loadData must run before any progress update.
	 */
	private String textStartTime;
	private String textEndTime;
	private View vProgressShadow;
	public RelativeLayout rlProgressTime;
	public LinearLayout llTitle;
	private final String LOG_TAG = OnNowItemView_v2.class.getSimpleName();
	
	public interface OnNowItemViewDelegate {
		public void onItemClickListner();
	}
	
	/**
	 * Width example: a 320 dp screen gives 320 * 0.8 = 256 dp, while any screen wider than 360 dp
	 * is capped at 288 dp. The width must be set before mapXMLLayout, because that method derives
	 * the image wrapper size from it.
	 */
	public OnNowItemView_v2(Context context) {
		super(context);
		mContext = context;
		mainView = LayoutInflater.from(context).inflate(R.layout.item_on_now_v2, null);
		
		int deviceWidth = Util.convertPixelsToDp(Constant.SIZE.SCREEN_W, mContext);
		onNowItemWidth = (int) (deviceWidth * 0.8);
		if(deviceWidth > 360){
			onNowItemWidth = 288;
		}
		mainView.setLayoutParams(new HorzListView.LayoutParams(HorzListView.LayoutParams.MATCH_PARENT, HorzListView.LayoutParams.MATCH_PARENT));
		
		mapXMLLayout();
		setEventListener();
	}
	
	/**
	 * Neither constructor that takes attributes inflates the layout or looks up the child views,
	 * so loadData, the divider methods and the click handling need the Context-only constructor.
	 */
	public OnNowItemView_v2(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public OnNowItemView_v2(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void setProductIdPackage(String productId) {
		productIdPackage = productId;
	}
	
	private void mapXMLLayout(){
		ivChannel = (NetworkImageView)mainView.findViewById(R.id.iv_on_now_channel_image);
		tvTitle = (TextViewCustom)mainView.findViewById(R.id.tv_on_now_item_title);
		tvDesc = (TextViewCustom)mainView.findViewById(R.id.tv_on_now_item_desc);
		tvStartTime = (TextViewCustom)mainView.findViewById(R.id.tv_on_now_item_start_time);
		tvEndTime = (TextViewCustom)mainView.findViewById(R.id.tv_on_now_item_end_time);
		prgTime = (ProgressBar)mainView.findViewById(R.id.prg_on_now_item_progress_time);
		lnlImageWrapper = (LinearLayout)mainView.findViewById(R.id.lnl_on_now_item_image_wrapper);
		vDivider = mainView.findViewById(R.id.v_on_now_item_divider);
		vNoRightImageBackground = mainView.findViewById(R.id.v_on_now_item_no_right_image_background);
		// The logo area is one third of the card in dp; for a 288 dp card that is 288 * 2 / 6 = 96
		// dp.
		imgWrapperWidth = onNowItemWidth * 2 / 6;
		
		int imgWrapperWidthPx = Util.convertDpToPixel(imgWrapperWidth, mContext);
		LinearLayout.LayoutParams lnlLayoutparams = new LinearLayout.LayoutParams(imgWrapperWidthPx, imgWrapperWidthPx);
		
		vProgressShadow = mainView.findViewById(R.id.v_progress_shadow);
		// The shadow is given the same layout width as the progress bar so it lines up under it.
		vProgressShadow.getLayoutParams().width = prgTime.getLayoutParams().width;
		rlProgressTime = (RelativeLayout)mainView.findViewById(R.id.rl_progress_time);
		llTitle = (LinearLayout)mainView.findViewById(R.id.llTitle);
	}
	
	private void setEventListener(){
		mainView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: region first, then the user's right to this poster, and
				// only an entitled user in an allowed region starts playback.
				if(OTTApplication.locationCanPlay){
					if(Util.authorizeUserPermissionForContent(mPoster)){
						MainActivity.getInstance().mSpinner.show();
						mContentDataManager.setPlayActionDelegate(mPlayActionDelegate);
						mContentDataManager.loadMediaUrl(mPoster, OTTApplication.sToken.token, true);
						
					}
					else{
						if (Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
							Subscription subscription = null;
							Subscription[] subscriptions = WebCMSDataManager.getInstance().mSubscriptions;
							for (Subscription sub: subscriptions){
								if(sub.productPid.equalsIgnoreCase(productIdPackage)){
									subscription = sub;
									break;
								}
							}
				
							// The screen is opened even when no subscription matched
							// productIdPackage, and then it receives null.
							SubscriptionBUS.displaySubscriptionScreen( subscription, new SubscriptionBUS(), true);
							
						} else {
							ScreenNavigation.getInstance().closeSideMenu();
							Util.showAnonymousRequestLoginPopup();
						}
					}
				}
				else{
					ScreenNavigation.getInstance().showPopup(mContext, MessageUtil.getMessage("error.geoblocking.access_denied"));
				}
			}
		});
	}
	
	/**
	 * Stores the poster for later clicks and callbacks. When the channel is not found the logo URL
	 * stays empty.
	 */
	public void loadData(Poster poster){
		mPoster = poster;
		String logoUrl = "";
		Channel channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid);
		if(channel != null){
			logoUrl = channel.getImage();
		}

		//set channel image
		int imageW = Util.convertDpToPixel(imgWrapperWidth - 16, mContext);
		// Vertical padding leaves the logo 5/8 of the box height; for imageW = 160 px, 160 * 5 / 8
		// = 100, giving (160 - 100) / 2 = 30 px top and bottom.
		int imagePadding = (imageW - (imageW * 5/8)) / 2;
		
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        		imageW,
        		imageW
        		);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        ivChannel.setPadding(0, imagePadding, 0, imagePadding);
        ivChannel.setLayoutParams(lp);
		ivChannel.setImageUrl(logoUrl, OTTApplication.getInstance().getImageLoader());
		
		tvTitle.setText(poster.title);
		tvDesc.setText(poster.description);
		
		textStartTime = getDate(poster.start);
		textEndTime = getDate(poster.end);
		tvStartTime.setText(textStartTime);
		tvEndTime.setText(textEndTime);
		
		prgTime.setMax(100);
		Log.i(LOG_TAG, "isRight: " + poster.isRightChecked);
		// The no-right background is only ever made visible here and never hidden again, so a card
		// loaded once without rights keeps it.
		if (!poster.isRightChecked){
			showNoRightBackground();
		}
		
		updateProgressBar();
	}
	
	
	/**
	 * The argument is in seconds and is scaled to milliseconds, then formatted in the device's
	 * default time zone.
	 */
	private String getDate(long s){
		Date date = new Date(s*1000);
		Format formatter = new SimpleDateFormat("HH:mm", Locale.US);
		return formatter.format(date);
	}
	
	private long calculateMinutesBetween2Dates(Date date1, Date date2){
		long milis1 = date1.getTime();
		long milis2 = date2.getTime();
		long minutes = (milis2 - milis1) / (1000 * 60);
		
		return minutes;
	}
	
	/**
	 * Gives back only a clock time on the formatter's base day, and null when the text cannot be
	 * parsed.
	 */
	private Date getDateFormat(String strDate){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
		Date thisDate = null;
        try {
			thisDate = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
        return thisDate;
	}
	
	/**
	 * Works on clock times alone, ignoring dates, so it compares start, end and now within one day
	 * and corrects a single wrap past midnight.
	 */
	private class TimeHandler extends AsyncTask<String, Void, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			String textStartTime = params[0];
			String textEndTime = params[1];
			
			Calendar thisCalendar = Calendar.getInstance();
			String nowTime = thisCalendar.get(Calendar.HOUR_OF_DAY) + ":" + thisCalendar.get(Calendar.MINUTE);
			
			Date startDate = getDateFormat(textStartTime);
			Date endDate = getDateFormat(textEndTime);
			Date currentTime = getDateFormat(nowTime);
			
			// Example: start 23:30 and end 00:30 give -1380 minutes, which the wrap turns into 60;
			// at 00:10 the offset is -1400, corrected to 40, so the result is 100 * 40 / 60 = 66.
			long totalMinutes = calculateMinutesBetween2Dates(startDate, endDate);
			long offsetMinutes = calculateMinutesBetween2Dates(startDate, currentTime);
			// A programme ending after midnight has its end clock time before its start.
			if (totalMinutes < 0) {
				totalMinutes += 24 * 60;
				if (offsetMinutes < 0) {
					offsetMinutes += 24 * 60;
				}
			}
			// A programme whose start and end clock times are equal returns 0 here, so the
			// division below never divides by zero.
			if (totalMinutes == 0) {
				return 0;
			}
			// The value is not limited here: it goes negative before the start and above 100 after
			// the end.
			int result = (int) (100 * offsetMinutes / totalMinutes);
			
			
			return result;
		}
		
		/**
		 * Runs on the UI thread, where the bar may be updated.
		 */
		protected void onPostExecute (Integer result ){
			if (prgTime != null) {
				Log.i(LOG_TAG, "updateProgressBar: " + mPoster.title);
				prgTime.setProgress(result);
			}
			
		}
	}
	
	public void hideDivider(){
		vDivider.setVisibility(View.GONE);
	}
	
	public void showDivider(){
		vDivider.setVisibility(View.VISIBLE);
	}
	
	private void showNoRightBackground(){
		vNoRightImageBackground.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each call starts a new task with the current start and end strings. A caller can use it
	 * again to refresh the progress as time passes.
	 */
	public void updateProgressBar(){
		new TimeHandler(){}.execute(textStartTime, textEndTime);
	}
	
	private ContentDataManager mContentDataManager = new ContentDataManager();
	private ContentDataManagerDelegate.PlayActionDelegate mPlayActionDelegate = new ContentDataManagerDelegate.PlayActionDelegate() {

		@Override
		public void needDisplayPurchasePopup(Subscription subscription) {
			MainActivity.getInstance().mSpinner.hide();
			if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
				ScreenNavigation.getInstance().initLoginAnonymousFragment();
			} else if (subscription != null) {
				mUnsubscribePackage = subscription;
				doSubcribe();
			} else {
				Util.showToast(mContext, MessageUtil.getMessage("unknown_error"));
			}
			
		}

		@Override
		public void finishLoadMediaUrl(boolean success, MediaUrl mediaUrl) {
			if (success) {
				ScreenNavigation.getInstance().openNexPlayer(mediaUrl);
				GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page",
						"User clicks on a play button", "Click_" + mPoster.pid);
			}

			MainActivity.getInstance().mSpinner.hide();
		}
	};
	
	/**
	 * Tracking runs only when a package is set, but the subscription screen is shown even when it
	 * is null.
	 */
	private void doSubcribe() {
		if (mUnsubscribePackage != null ) {
			GAFlurryHandler.getInstance().doTrackingInBuyingPackageAtDetailPage(mUnsubscribePackage.subscriptionProductPid);	
		}
		
		MainActivity.getInstance().mSpinner.hide();
	
		SubscriptionBUS.displaySubscriptionScreen( mUnsubscribePackage, new SubscriptionCallBack(), true);
		
		MainActivity.getInstance().mSpinner.hideAfterDelay(500);
	}
	
	/**
	 * Passes the result on to the base class first, and then drops the pending package once the
	 * purchase succeeds.
	 */
	private class SubscriptionCallBack extends SubscriptionBUS {
		public SubscriptionCallBack () {
			super();
		}
		
		@Override
		public void sendSubscriptionResult(boolean result) {

			super.sendSubscriptionResult(result);
			
			if (result) {
				mUnsubscribePackage = null;
			}
		}
	}
}
