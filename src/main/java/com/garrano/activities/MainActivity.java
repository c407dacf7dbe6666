/*
 * Hosts the whole app UI in one activity and wires it to Chromecast playback. onCreate runs only
 * when the CMS config is loaded and no saved state exists; otherwise it sends the user to the
 * splash screen. In that case it sets the layout, analytics, the cast manager, the close-app
 * overlay, the blurred promo background and the push receiver. onStart runs its start logic once
 * per instance and shows either the home page or the walkthrough. onResume and onPause pair cast
 * consumer registration, the cast UI counter, the orientation delegate and network monitoring.
 * Cast callbacks move local ExoPlayer playback to the cast device, and while a remote movie plays
 * a timer reports its position to the server.
 */
package com.garrano.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.LogUtils;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.garrano.OTTApplication;
import com.garrano.api.data.MediaUrl;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.UserDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.AnnouncementHelper;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.customcontrols.NetworkImageViewEx;
import com.garrano.customcontrols.PromoSlide_v2.PromoSlide_v2;
import com.garrano.factories.DeviceFactory;
import com.garrano.fragments.walkthrough.WalkthroughFragment_v2_;
import com.garrano.listeners.ExoPlayerListener;
import com.garrano.listeners.OrientationHandler;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.analytics.OTTNSendNetworkDetail;
import com.garrano.modules.chromecast.CastUtil;
import com.garrano.modules.chromecast.VideoCastConsumerLoggingImpl;
import com.garrano.modules.chromecast.VideoCastControllerActivity;
import com.garrano.modules.chromecast.VideoCastControllerHelper;
import com.garrano.modules.instruction.InstructionUtil;
import com.garrano.modules.reminder.BackgroundTask.ReminderBackgroundSchedule;
import com.garrano.utils.AppRater;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.ImageCacheManager;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.NetworkStatus;
import com.garrano.utils.Util;
import com.garrano.utils.VersionUtil;
import com.talrimex.mytv.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends FragmentActivity {

	/**
	 * Intent extra flag; when it is true, onCreate calls finish on the new instance.
	 */
	private static final String EXIT_ME = "exit_me";
	/**
	 * Set true in onCreate's normal path and false again in onDestroy.
	 */
	public static boolean isOpenApp;
	/**
	 * Assigned in onCreate's normal path and read through getInstance and
	 * reOpenChromecastController.
	 */
	static MainActivity sInstance = null;
	private static final String TAG = "MainActivity";

	/**
	 * Set to true when the user exits through the close-app button.
	 */
	public static boolean hasAnnouncemtnIconClick = false;
	public static MainActivity getInstance() {
		return sInstance;
	}

	ImageView img_bandwidth_strength = null;
	public CustomSpinner mSpinner;
	RelativeLayout detailLayout;
	RelativeLayout mCloseAppLayout;
	RelativeLayout mCloseAppBtn;
	TextView mTxtCloseApp;
	/**
	 * Media that the cast consumers read; switchToChromecast overwrites its url, and the offset
	 * timer reads its contentId and mediaType.
	 */
	public MediaUrl mSelectedMedia;
	IVideoCastConsumer mCastConsumer;
	IVideoCastConsumer mLoggingConsumer;
	IVideoCastConsumer mTrackingConsumer;
	VideoCastManager mCastManager;
	public MiniController mMiniChromecastController;
	MiniControllerCallBack mMiniControllerCallBack;

	public enum PlaybackState {
		PLAYING, PAUSED, BUFFERING, IDLE
	}

	/**
	 * Only written by onDisconnected, which sets it to PAUSED.
	 */
	public PlaybackState mPlaybackState;
	boolean mIsStarted; // start logic runs only once per activity instance
	/**
	 * Shared by the tracking consumer, onApplicationDisconnected and onDestroy; each of them
	 * cancels the old timer before replacing or clearing it, so at most one timer reports offsets.
	 */
	Timer mPlaybackTimer;

	/**
	 * Refreshed on every remote status or metadata update.
	 */
	protected MediaInfo mRemoteMediaInformation;
	/**
	 * SDK level 11 is Honeycomb.
	 */
	boolean mIsHoneyCombOrAbove = Build.VERSION.SDK_INT >= 11;

	public PromoSlide_v2.PromoSlide_v2Delegate promoslideDelegate;

	/**
	 * Receives local broadcasts with the "PUSH_RECEIVED_FLAG" action; it is registered in
	 * onCreate, unregistered in onDestroy, and forwards the message extra to the popup handler.
	 */
	private BroadcastReceiver pushNotificationBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String message = intent.getStringExtra("PUSH_MESSAGE_FLAG");
			MainActivity.this.pushNotificationMessageHandler(message);
		}
	};

	/**
	 * Returns at once when the config disables Chromecast, and leaves every cast field null when
	 * no cast manager is available; other methods check mCastManager for null for that reason. It
	 * calls findViewById, so setContentView must already have run.
	 */
	protected void initCastManager() {
		if (!WebCMSDataManager.getInstance().getConfig().isChromecastEnabled) {
			return;
		}

		VideoCastManager.checkGooglePlayServices(this);
		mCastManager = OTTApplication.getCastManager(this);
		if (mCastManager != null) {
			mMiniChromecastController = (MiniController) findViewById(R.id.miniController);

			mCastManager.addMiniController(mMiniChromecastController);

			// Detaches the cast manager as the mini controller's change listener, so the
			// MiniControllerCallBack set next handles its events.
			mMiniChromecastController.removeOnMiniControllerChangedListener(mCastManager);

			mMiniControllerCallBack = new MiniControllerCallBack(mCastManager);
			mMiniChromecastController.setOnMiniControllerChangedListener(mMiniControllerCallBack);

			// These two consumers stay registered until onDestroy. mCastConsumer is
			// added only in onResume and removed in onPause.
			mLoggingConsumer = new VideoCastConsumerLoggingImpl(mCastManager);
			mCastManager.addVideoCastConsumer(mLoggingConsumer);
			mTrackingConsumer = new VideoCastConsumerTrackingImpl();
			mCastManager.addVideoCastConsumer(mTrackingConsumer);
			mCastConsumer = new VideoCastConsumerImpl();
		}
	}

	/**
	 * Wires the overlay that onBackPressed shows as its last fallback: tapping the overlay
	 * background hides it again, and tapping the button exits the app.
	 */
	private void initCloseAppButton() {
		mCloseAppLayout = (RelativeLayout) findViewById(R.id.close_layout);
		mCloseAppLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCloseAppLayout.setVisibility(View.GONE);

			}
		});

		mTxtCloseApp = (TextView) findViewById(R.id.txtCloseApp);

		mTxtCloseApp.setText(MessageUtil.getMessage("close_app"));

		mCloseAppBtn = (RelativeLayout) findViewById(R.id.btn_close_app);
		mCloseAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sends the user to the home screen before finishing, so the task does not fall
				// back to another screen of this app.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				MainActivity.this.finish();
				AnnouncementHelper.saveOldAnnoucementIcon("OK");
				hasAnnouncemtnIconClick = true;
				// Ends the process, so no lifecycle code that would normally follow finish gets a
				// chance to run.
				System.exit(0);

			}
		});
	}

	/**
	 * Sizes the blurred background to 1.6 times the promo slide height, or 1.8 times on tablets.
	 * For a height of 300 that gives 480, or 540 on a tablet. It then builds the delegate that the
	 * promo slide calls as it changes.
	 */
	private void initBlurImage() {
		final NetworkImageViewEx iv = (NetworkImageViewEx) findViewById(R.id.ivBlurBackground);
		final View viewGradient = findViewById(R.id.viewBlurBackgroundGradient);
		final RelativeLayout rlBlurWrapper = (RelativeLayout) findViewById(R.id.rlBlurBackgroundWrapper);

		int viewBlurHeight = (int) (Constant.PROMO_SLIDE_ITEM_V2.SIZE.HEIGHT * 1.6);

		if (Util.isTablet(OTTApplication.sContext)) {
			viewBlurHeight = (int) (Constant.PROMO_SLIDE_ITEM_V2.SIZE.HEIGHT * 1.8);
		}

		iv.getLayoutParams().height = viewBlurHeight;
		iv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		viewGradient.getLayoutParams().height = viewBlurHeight;

		// Kept in a public field so the promo slide can pick it up and report scrolling and
		// visibility changes.
		this.promoslideDelegate = new PromoSlide_v2.PromoSlide_v2Delegate() {

			@Override
			public void onItemScrollFinished(final String promoImageUrl) {
				int delay = 0;
				if (Util.isTablet(MainActivity.this)) {
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// runOnUiThread makes sure the image view is changed on the UI thread,
						// whatever thread the handler runs on.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The blurred variant's URL is formed by appending "_blurred" to
								// the promo image URL.
								iv
										.setImageUrl(promoImageUrl
												+ "_blurred",
												ImageCacheManager.getInstance()
														.getImageLoader());
							}
						});
					}
				}, delay);

			}

			@Override
			public void onPromoSlideInitiated() {
				rlBlurWrapper.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPromoSlideDestroyed() {
				rlBlurWrapper.setVisibility(View.GONE);
			}

			@Override
			public void onPromoSlideHide() {
				rlBlurWrapper.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrollTop(float positionY) {
				// Moves the wrapper up by the page's scroll offset so the background scrolls with
				// the page; for example, positionY 120 puts the wrapper at y = -120.
				rlBlurWrapper.setY(-positionY);
				rlBlurWrapper.requestLayout();
			}

		};
	}

	/**
	 * Compares the stored version code with the installed one. The first run only stores it. When
	 * the app has been upgraded, it clears the preferences file returned for the "" name and
	 * stores the new code. A stored value equal to or above the installed one leaves everything as
	 * it is, and any exception leaves the preferences untouched. For example, stored 41 and
	 * installed 42 clears the file and stores 42.
	 */
	private void checkForClearCache() {
		try {
			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			if (!SharedPreferencesUtil.checkKeyExist(OTTApplication.sContext, "version_app")) {
				SharedPreferencesUtil.setIntStore(OTTApplication.sContext, "version_app", pInfo.versionCode);
			} else {
				int version = SharedPreferencesUtil.getIntStore(OTTApplication.sContext, "version_app", 0);
				if (version < pInfo.versionCode) {
					// clear cache
					SharedPreferencesUtil.getSharedPreferences(
							OTTApplication.sContext, "").edit().clear().commit();
					// Stores the new code after clearing, so the next launch compares against it
					// and does not clear again.
					SharedPreferencesUtil.setIntStore(OTTApplication.sContext, "version_app", pInfo.versionCode);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state stops FragmentActivity from recreating fragments
		// out of the bundle; the screens are rebuilt through ScreenNavigation instead.
		super.onCreate(null);
		Bundle extras = getIntent().getExtras();

		if (this.getIntent().getBooleanExtra(EXIT_ME, false)) {
			finish();
		}

		if ((extras != null) && (extras.getString("PUSH_MESSAGE_FLAG") != null)) {
			this.pushNotificationMessageHandler(extras.getString("PUSH_MESSAGE_FLAG"));
		}

		// A non-null saved state means the activity is being recreated and in-memory data may be
		// gone, so that case goes to the splash screen, as does a missing config.
		if (savedInstanceState == null && WebCMSDataManager.getInstance().getConfig() != null) {

			// check if location can play video of OTT the mobile app
			Log.e("Jane Roe", "geoblockEnable: " + WebCMSDataManager.getInstance().getConfig().geoblockEnabled);
			// Runs asynchronously, so OTTApplication.locationCanPlay is only updated once the
			// request finishes.
			if (WebCMSDataManager.getInstance().getConfig().geoblockEnabled) {
				this.checkLocationCanPlayVideo();
			}

			checkForClearCache();

			ScreenNavigation.clearInstance();
			AppRater.getInstance().init(this);
			InstructionUtil.getInstance().initView(this);

			// Must come before initCloseAppButton, initCastManager and initBlurImage, which all
			// look up views in this layout.
			setContentView(R.layout.activity_main_v2);

			// permitAll lifts StrictMode's thread checks on this thread, so network calls made on
			// it do not throw NetworkOnMainThreadException.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

			StrictMode.setThreadPolicy(policy);

			initAnalyticTools();

			Util.changeScreenMode(this);

			isOpenApp = true;

			sInstance = this;

			mSpinner = (CustomSpinner) this.findViewById(R.id.spinner);

			detailLayout = (RelativeLayout) this.findViewById(R.id.main_layout_detail);
			initCloseAppButton();
			ScreenNavigation.getInstance().initLoginFragment();

			if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.PORTRAIT) {
				OrientationHandler.getInstance().registerOrientationListener();
			}

			this.initCastManager();

			if (!WebCMSDataManager.getInstance().getConfig().showStatusBar) {
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			String msisdnMessage = SharedPreferencesUtil.getStore(this.getApplicationContext(), "MSISDN_POPUP_MESSAGE", "");
			// Shown only when a message was stored and the app name contains "DEV"; the stored
			// message is then reset to empty so the popup appears once.
			if (!TextUtils.isEmpty(msisdnMessage)
					&& WebCMSDataManager.getInstance().getConfig().appName.contains("DEV")) {
				showMSISDNPopup(msisdnMessage);
				SharedPreferencesUtil.setStringStore(sInstance, "MSISDN_POPUP_MESSAGE", "");
			}

			initBlurImage();
			NetworkStatus.sharedInstance().checkNetworkBandwidth();
			// register pushnotification receiver
			LocalBroadcastManager.getInstance(this).registerReceiver(
					this.pushNotificationBroadcastReceiver, new IntentFilter("PUSH_RECEIVED_FLAG"));

			// Sends the stored push token when no user is logged in and a non-empty token exists;
			// no callback is passed.
			if ((!SharedPreferencesUtil.getBooleanStore(this, "IS_USER_LOGGED_IN", false))
					&& (!SharedPreferencesUtil.getStringStore(OTTApplication.sContext, "push_token", "").equals(""))) {
				Log.d("push", "main reg");
				UserDataManager udm = new UserDataManager();
				udm.sendDevicePushToken(
						null, SharedPreferencesUtil.getStringStore(OTTApplication.sContext, "push_token", ""));
			}
		} else {
			// switch to splash screen
			Util.switchToSplashActivity(this);
		}

	}

	/**
	 * Issues a GET to the configured verification URL on a background thread and sets
	 * OTTApplication.locationCanPlay from the reply. Any failure leaves the code empty, which
	 * makes the location count as blocked.
	 */
	private void checkLocationCanPlayVideo() {
		final String geoblockVerificationUrl = WebCMSDataManager.getInstance().getConfig().geoblockVerificationUrl;
		Log.e("[Jane Roe]", "finishLoadCMS geoblockVerificationUrl: " + geoblockVerificationUrl);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... geoblockVerificationUrl) {
				String code = "";
				try {
					URL url;
					try {
						url = new URL(geoblockVerificationUrl[0]);
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						try {
							connection.setRequestMethod("GET");
							connection.connect();

							// getResponseMessage returns the HTTP reason phrase, for example "OK"
							// for a 200 or "Forbidden" for a 403, and only "OK" lets the location
							// play.
							code = connection.getResponseMessage();
							Log.e("[Jane Roe]", "checkLocationCanPlayVideo code: " + code);
						} finally {
							// Disconnecting in finally releases the connection even when reading
							// the reply throws.
							connection.disconnect();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();

				}

				return code;
			}

			@Override
			protected void onPostExecute(String mcc) {
				// onPostExecute runs on the UI thread, so the flag is written from there.
				if (mcc.equals("OK")) {
					// location can play video
					OTTApplication.locationCanPlay = true;
				} else {
					// location can not play video
					OTTApplication.locationCanPlay = false;
				}
			}

		}.execute(geoblockVerificationUrl);
	}

	/**
	 * A null config, for example after the process was recreated, goes to the splash screen.
	 * Otherwise mIsStarted keeps a return from the background from rebuilding the home page or
	 * adding the walkthrough again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (WebCMSDataManager.getInstance().getConfig() == null) {
			Util.switchToSplashActivity(this);
		} else {
			if (!mIsStarted) {
				mIsStarted = true;
				String lang = Util.getCurrentlanguage();
				GAFlurryHandler.doTracingForLanguageStartApp(lang);
				// A stored user skips the login layout and goes straight to the home page.
				if (OTTApplication.userIsExists()) {
					this.findViewById(R.id.login_layout).setVisibility(View.GONE);
					ScreenNavigation.getInstance().initHomePage();
					GAFlurryHandler.getInstance().analyticsLogScreen("Auto Login");
				} else {

					boolean showWalkthrough = SharedPreferencesUtil.getBooleanStore(OTTApplication.sContext,
							"SHOW_WALKTHROUGH", true);
					boolean enabledWalkthrough = WebCMSDataManager.getInstance().getConfig().walkthroughEnabled;
					boolean isLoginViaMsisdn = SharedPreferencesUtil.getBooleanStore(this, "loginViaMsisdn", false);
					// The walkthrough needs all four conditions. The isFinishing check keeps the
					// fragment from being added to an activity that is already closing.
					if (!isLoginViaMsisdn && showWalkthrough && enabledWalkthrough && !this.isFinishing()) {

						Util.addFragment(R.id.container_layout, new WalkthroughFragment_v2_(), false, false, "WALKTHROUGH");
						ReminderBackgroundSchedule.getInstance().initReminderBackgroundTask(OTTApplication.sContext);
						GAFlurryHandler.getInstance().analyticsLogScreen("Welcome Page loaded");
					}
				}
				// When the rater popup is enabled and the default home page is not MYTV, DateUtil
				// records the current seconds.
				boolean mTriggerRaterPopup = WebCMSDataManager.getInstance().getConfig().triggerRaterPopup;

				if (mTriggerRaterPopup == true) {
					String homepageDefault = WebCMSDataManager.getInstance().getConfig().homepageDefault;
					if (!homepageDefault.equals(Constant.PAGES.MYTV)) {
						DateUtil.setCurrentSeconds();
					}

				}
			}
		}
	}

	/**
	 * Undoes what onResume added: it lowers the cast UI counter and removes mCastConsumer. It also
	 * hides the header's route button while no device is connected and detaches the orientation
	 * delegate. super.onPause is called last.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause() was called");
		OTTApplication.isBackground = true;
		if (WebCMSDataManager.getInstance().getConfig().isChromecastEnabled && mCastManager != null) {
			mCastManager.decrementUiCounter();
			mCastManager.removeVideoCastConsumer(mCastConsumer);

			if (ScreenNavigation.getInstance().mHeaderFragment != null) {
				MediaRouteButton mediaRouteButtonInHeader = ScreenNavigation.getInstance().mHeaderFragment.mediaRouteButton;
				if(mediaRouteButtonInHeader != null && !mCastManager.isConnected()){
					mediaRouteButtonInHeader.setVisibility(View.INVISIBLE);
				}
			}
		}

		if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.PORTRAIT) {
			OrientationHandler.getInstance().setEnable(false);
			OrientationHandler.getInstance().setDelegate(null);
		}
		if (VersionUtil.popup != null && VersionUtil.popup.isShowing()) {
			VersionUtil.popup.dismiss();
		}

		NetworkStatus.sharedInstance().pause();

		super.onPause();
	}

	/**
	 * Fetches the cast manager again, since it may have changed while paused. It then registers
	 * mCastConsumer and raises the UI counter, which onPause reverses.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume() was called");
		OTTApplication.getInstance().setCurrentActivity(this);
		OTTApplication.isBackground = false;
		super.onResume();

		// Resets the session popup timing each time the activity comes back.
		Constant.TIME_SESSION_POPUP = 0;

		if (WebCMSDataManager.getInstance().getConfig().isChromecastEnabled) {
			mCastManager = OTTApplication.getCastManager(this);
			if (mCastManager != null) {
				mCastManager.addVideoCastConsumer(mCastConsumer);
				mCastManager.incrementUiCounter();
			}
		}

		if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.PORTRAIT) {
			OrientationHandler.getInstance().setEnable(true);
			// The player listener receives orientation changes only while this activity is
			// resumed; onPause clears it.
			OrientationHandler.getInstance().setDelegate(ExoPlayerListener.sInstance);
		}

		VersionUtil.checkVersion(this);
		NetworkStatus.sharedInstance().resume();

		this.getAllBlurImages();
		ScreenNavigation.getInstance().onActivityResumeEvent();
	}

	/**
	 * Clears the announcement icon in the multi-process preferences file and removes the two
	 * consumers that initCastManager registered. It also stops offset reporting, unwires the mini
	 * controller and cancels pending CMS requests before the receiver is unregistered.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy is called");
		SharedPreferences prefs = getSharedPreferences("com.garrano.credentialicon", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ANNOUNCEMENT_ICON", "");
		editor.commit();
		if (mCastManager != null) {
			mCastManager.removeVideoCastConsumer(mLoggingConsumer);
			mCastManager.removeVideoCastConsumer(mTrackingConsumer);
		}
		if (mPlaybackTimer != null) {
			mPlaybackTimer.cancel();
			mPlaybackTimer = null;
		}
		this.clearCastContext();

		isOpenApp = false;
		WebCMSDataManager.getInstance().cancelAll(null);
		super.onDestroy();
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(this.pushNotificationBroadcastReceiver);
	}

	/**
	 * The dialog cannot be cancelled by touching outside or by pressing back, so only the Close
	 * button dismisses it.
	 */
	private void showMSISDNPopup(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * Reverses the mini controller wiring done in initCastManager and clears the cast manager's
	 * reference to this activity.
	 */
	public void clearCastContext() {

		if (mCastManager != null) {
			mMiniChromecastController.setVisibility(View.GONE);
			mCastManager.updateMiniControllersVisibility(false);
			mMiniChromecastController.removeOnMiniControllerChangedListener(mMiniControllerCallBack);
			mCastManager.removeMiniController(mMiniChromecastController);
			mCastManager.clearContext(MainActivity.this);
		}
	}

	private void initAnalyticTools() {
		OTTNSendNetworkDetail.getInstance().initOTTNNetworkDetail(this);
		OTTNSendNetworkDetail.getInstance().startTimerNetworkUsage(this);
	}

	/**
	 * Asks the runtime to run pending finalizers and then requests garbage collection; both gc
	 * calls are only hints to the VM.
	 */
	public void freeMemory() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ScreenNavigation.getInstance().onActivityStopEvent();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		// TRIM_MEMORY_COMPLETE means the process is among the first to be killed, so the activity
		// frees what it can and finishes.
		if (level == TRIM_MEMORY_COMPLETE) {
			freeMemory();
			this.finish();
		}

		super.onTrimMemory(level);

	}

	/**
	 * Handles back as a priority chain where the first match wins: open instructions, a registered
	 * listener, a fullscreen player, search, a visible detail page, reminders, the side menu, a
	 * category page and password reset. When none applies, it shows the close-app overlay instead
	 * of finishing.
	 */
	@Override
	public void onBackPressed() {
		// close instructions if any
		if (InstructionUtil.getInstance().onBack()) {
			return;
		}

		if (ScreenNavigation.getInstance().getOnBackPressListener() != null) {
			ScreenNavigation.getInstance().getOnBackPressListener().doBackPress();
		} else if (ScreenNavigation.getInstance().mExoPlayerFragment != null
				&& ScreenNavigation.getInstance().mExoPlayerFragment.isFullScreen) {
			// An open subscription page is closed before the player leaves fullscreen.
			if (ScreenNavigation.getInstance().mOrderSubscription != null) {
				ScreenNavigation.getInstance().closeSubscriptionFragment();
			}
			ExoPlayerListener.sInstance.exoPlayerZoomButtonClicked(false);
		} else if (ScreenNavigation.getInstance().mSearchFragment != null) {
			ScreenNavigation.getInstance().mSearchFragment.close();
		} else if (ScreenNavigation.getInstance().mDetailFragment != null
				&& ScreenNavigation.getInstance().mDetailFragment.isVisible()) {

			// When the detail page disables back, the press is consumed and nothing happens.
			if (ScreenNavigation.getInstance().mDetailFragment.isDisableBackPress == false) {
				ScreenNavigation.getInstance().closeDetailFragment(false);
			}
		} else if (ScreenNavigation.getInstance().mReminderFragment != null
				&& ScreenNavigation.getInstance().mReminderFragment.isVisible()) {
			ScreenNavigation.getInstance().closeReminderFragment();
		} else if (ScreenNavigation.getInstance().mSideMenuFragment != null
				&& ScreenNavigation.getInstance().mSideMenuFragment.isVisible()) {
			ScreenNavigation.getInstance().openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
		} else if (ScreenNavigation.getInstance().mNewCategoryFragment != null) {
			ScreenNavigation.getInstance().closeNewCategoryFragment();
		} else if (ScreenNavigation.getInstance().mPasswordResetFragmentTennis != null) {
			ScreenNavigation.getInstance().closePasswordResetFragmentTennis();

		} else {

			mCloseAppLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Points the selected media at the given URL and starts casting it at the given position,
	 * hiding the spinner after 1000 ms. If local playback was not running, the remote player is
	 * paused right away so the cast device keeps that state. Exceptions from starting the cast are
	 * ignored.
	 */
	private void switchToChromecast(String mediaSSUrl, int position, boolean playerStatus) {
		// stop popping up when switch to chromecast
		mSpinner.hideAfterDelay(1000);

		mSelectedMedia.url = mediaSSUrl;
		try {
			VideoCastControllerHelper.startChromecast(mSelectedMedia, position, true);
			if (!playerStatus) {
				// only pause if this video is not playing
				mCastManager.pause();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the cast controller screen through the mini controller callback, so initCastManager
	 * must have created that callback.
	 */
	public void reOpenChromecastController() {
		try {
			mMiniControllerCallBack.onTargetActivityInvoked(sInstance);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registered only while the activity is resumed. It hands local playback over when a cast
	 * session connects and keeps the header's route button in step with device availability.
	 */
	class VideoCastConsumerImpl extends com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl {

		@Override
		public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {

			// Without selected media or an open player there is nothing to hand over.
			if (mSelectedMedia == null || ScreenNavigation.getInstance().mExoPlayerFragment == null)
				return;

			mSpinner.show();
			// Position and playing state are read before the local player is closed, because
			// closing it discards them.
			long position = ScreenNavigation.getInstance().mExoPlayerFragment.getCurrentPosition();
			final boolean playerStatus = ScreenNavigation.getInstance().mExoPlayerFragment.isPlayingInProgress();
			if (ScreenNavigation.getInstance().mExoPlayerFragment.isFullScreen) {
				ExoPlayerListener.sInstance.exoPlayerZoomButtonClicked(false);
			}
			ExoPlayerListener.sInstance.exoPlayerCloseButtonClicked();

			// Live streams get a fresh URL from the server and start at position 0, since they
			// have no offset; other media start at the local position. An empty live URL casts
			// nothing.
			if ("LIVE".equals(mSelectedMedia.mediaType)) {
				ContentDataManager contentDataManager = new ContentDataManager();
				contentDataManager.chromeCastReloadLiveUrl(mSelectedMedia.mediaSSId,
						OTTApplication.sToken.token, new ContentDataManager.ChromeCastReloadLiveUrl() {

							@Override
							public void finishReLoadLiveUrl(String liveSSUrl) {
								if (!StringUtils.isEmpty(liveSSUrl)) {
									switchToChromecast(liveSSUrl, 0, playerStatus);
								}
							}
						});

			} else {
				switchToChromecast(mSelectedMedia.mediaUrl_SS, (int) position, playerStatus);
			}

		}

		@Override
		public void onDisconnected() {
			mPlaybackState = PlaybackState.PAUSED;
		}

		@Override
		public void onApplicationDisconnected(int errorCode) {
			// Stops offset reporting once the cast application disconnects.
			if (mPlaybackTimer != null) {
				mPlaybackTimer.cancel();
				mPlaybackTimer = null;
			}
		}

		@Override
		public void onRemoteMediaPlayerStatusUpdated() {
			try {
				mRemoteMediaInformation = mCastManager.getRemoteMediaInformation();
			} catch (TransientNetworkDisconnectionException e11) {
				e11.printStackTrace();
			} catch (NoConnectionException e11) {
				e11.printStackTrace();
			}
		}

		/**
		 * Hides the route button first and shows it again only when casting is available, a token
		 * exists and the search button is visible. Without a route button it returns early.
		 */
		@Override
		public void onCastAvailabilityChanged(boolean castPresent) {
			if (ScreenNavigation.getInstance().mHeaderFragment != null) {
				MediaRouteButton mediaRouteButton = ScreenNavigation.getInstance().mHeaderFragment.mediaRouteButton;
				if(mediaRouteButton != null){
					mediaRouteButton.setVisibility(View.INVISIBLE);
				}else{
					return;
				}

				TextViewCustom searchButton = ScreenNavigation.getInstance().mHeaderFragment.tvSearch;
				if(searchButton != null && OTTApplication.sToken != null && castPresent){
					if(searchButton.getVisibility() == View.VISIBLE){
						mediaRouteButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public void onRemoteMediaPlayerMetadataUpdated() {
			try {
				mRemoteMediaInformation = mCastManager.getRemoteMediaInformation();
				try {
					// a missing title means another sender owns the device
					if (mRemoteMediaInformation != null)
						mRemoteMediaInformation.getMetadata().getString(
								MediaMetadata.KEY_TITLE);
				} catch (NullPointerException e) {
					// Disconnecting releases the session, and the toast tells the user why casting
					// stopped.
					mCastManager.disconnect();
					Util.showToast(MainActivity.this, "Chromecast device is busy..");
				}

			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
			} catch (NoConnectionException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Only ever makes the route button visible, under the same conditions as
		 * onCastAvailabilityChanged except for the availability flag.
		 */
		@Override
		public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
			if (ScreenNavigation.getInstance().mHeaderFragment != null) {
				MediaRouteButton mediaRouteButton = ScreenNavigation.getInstance().mHeaderFragment.mediaRouteButton;
				if ((mediaRouteButton != null) && (mediaRouteButton.getVisibility() != View.VISIBLE)) {
					TextViewCustom searchButton = ScreenNavigation.getInstance().mHeaderFragment.tvSearch;
					if(searchButton != null && OTTApplication.sToken != null){
						if(searchButton.getVisibility() == View.VISIBLE){
							mediaRouteButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}

		}
	}

	/**
	 * Registered for the activity's lifetime. Each status update while a remote movie plays
	 * restarts the timer, with its first run 5 s later and then one every 10 s, so frequent
	 * updates keep delaying the first report.
	 */
	class VideoCastConsumerTrackingImpl extends
			com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl {
		@Override
		public void onRemoteMediaPlayerStatusUpdated() {
			try {
				if (mCastManager.isRemoteMoviePlaying()) {
					if (mPlaybackTimer != null) {
						mPlaybackTimer.cancel();
						mPlaybackTimer = null;
					}
					mPlaybackTimer = new Timer();
					mPlaybackTimer.schedule(new PlaybackOffsetTimerTask(), 5000, 10000);
				} else if (mPlaybackTimer != null) {
					mPlaybackTimer.cancel();
					mPlaybackTimer = null;
				}
			} catch (TransientNetworkDisconnectionException e1) {
				e1.printStackTrace();
			} catch (NoConnectionException e1) {
				e1.printStackTrace();
			}

		}

	}

	/**
	 * Runs on the Timer's own thread and skips live media. It sends the remote position in whole
	 * seconds: for example, 125400 ms divided by 1000 sends 125, and integer division drops the
	 * remainder.
	 */
	class PlaybackOffsetTimerTask extends TimerTask {
		ContentDataManager mContentDataManager = new ContentDataManager();

		@Override
		public void run() {
			if (mSelectedMedia == null || "LIVE".equals(mSelectedMedia.mediaType))
				return;

			try {
				if (mCastManager.isRemoteMoviePlaying()) {
					mContentDataManager.sendPlaybackOffset(mSelectedMedia.contentId,
							OTTApplication.sToken.token, (int) (mCastManager.getCurrentMediaPosition()
									/ 1000L));
				}
			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
			} catch (NoConnectionException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs mini controller failures with their message and code, and opens the full cast
	 * controller with the current remote media converted for the intent.
	 */
	private class MiniControllerCallBack extends com.garrano.modules.chromecast.MiniControllerCallBack
	{
		public MiniControllerCallBack(VideoCastManager castManager) {
			super(castManager);
		}

		@Override
		public void onFailed(int resourceId, int statusCode) {
			LogUtils.LOGD(MainActivity.TAG,
					"onFailed: " + MainActivity.this.getApplicationContext().getString(resourceId)
							+ ", code: " + statusCode);
		}

		@Override
		public void onTargetActivityInvoked(Context context)
				throws TransientNetworkDisconnectionException, NoConnectionException {
			Intent intent = new Intent(MainActivity.this, VideoCastControllerActivity.class);
			intent.putExtra("media",
					CastUtil.fromMediaInfo(mCastManager.getRemoteMediaInformation()));
			startActivity(intent);
		}

	}

	/**
	 * Passes each promo image URL to the image cache for blurring, once per resume.
	 */
	private void getAllBlurImages() {
		String[] promoImages = Util.getAllPromoImages();
		for (int i = 0; i < promoImages.length; i++) {
			ImageCacheManager
					.getInstance().blurImage(promoImages[i]);
		}
	}

	/**
	 * On a touch down outside the focused text field's on-screen bounds, clears its focus and
	 * hides the keyboard. Raw coordinates are used because the global rect is in screen
	 * coordinates; for example, a rect spanning y 100 to 180 and a touch at y 400 counts as
	 * outside. The event is always passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if ((v instanceof EditText)) {
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					v.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Shows the push message popup 600 ms later on the looper of the calling thread, which is the
	 * main thread when it is called from onCreate or the local broadcast receiver.
	 */
	public void pushNotificationMessageHandler(final String message) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				CustomPopup.showGCMMessagePopup(message);
			}
		}, 600);

	}
}
