/*
 * Extends the cast companion library's full-screen cast controller for a Chromecast session,
 * adding close, stop and 30-second rewind buttons and a live-channel dropdown. onCreate binds the
 * views, reads the media currently selected in MainActivity, and wires a ContentDataManager whose
 * play-action delegate either opens a chosen channel or routes the user to login or subscription.
 * Opening the dropdown loads one day of EPG data, keeps only programmes airing now and lists them.
 * Picking a different channel closes this activity, reveals MainActivity's mini controller and
 * requests that channel's media URL. mCastManager is only assigned in onResume, so the button
 * handlers depend on onResume having run.
 */
package com.garrano.modules.chromecast;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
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
import com.garrano.api.utils.APIConstant;
import com.garrano.customcontrols.ChannelListControl.LiveChannelListControl;
import com.garrano.exoplayer.model.ExoChannel;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.subscription.OrderSubscriptionFragment;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.utils.Constant;
import com.garrano.utils.LogUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VideoCastControllerActivity extends com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity {
	private static final String TAG = LogUtil.makeLogTag(VideoCastControllerActivity.class);
	private VideoCastManager mCastManager;
	private ImageView mClose;
	private ImageView mBackward;
	private ImageView mStop;
	/**
	 * Set through setStreamType and read by setPlaybackStatus to hide rewind while a live stream
	 * (MediaInfo.STREAM_TYPE_LIVE) plays; it stays 0 until setStreamType is called.
	 */
	private int mStreamType;

	// mapping layout
	private RelativeLayout mLiveTopControlLayout;
	private RelativeLayout mLiveChannelDropdown;
	private RelativeLayout mLiveChannelListWrapper;
	private NetworkImageView ivLiveChannelIcon;
	private TextView tvLiveChannelTitle;
	private TextView tvDropdownTitle;
	private ProgressBar pg_progressDropdown;
	private Button btnLiveChannelArrow;
	private LiveChannelListControl lvLiveChannelList;
	private ContentDataManager mContentDataManager = new ContentDataManager();
	/**
	 * Media being cast, taken from MainActivity.mSelectedMedia; its contentId is compared with a
	 * poster's liveChannelPid to tell whether a row is the current channel.
	 */
	private MediaUrl mCurrentMediaUrl;
	/**
	 * Poster last picked from the list; finishLoadMediaUrl reads its pid for the analytics label,
	 * so it must be set before loadMediaUrl is called.
	 */
	private Poster mCurrentPoster;
	/**
	 * Filtered with the same start/end time test as the channels handed to the list, and indexed
	 * by the clicked row position.
	 */
	private Poster[] mLivePosterList;
	/**
	 * Package reported by the purchase popup; cleared only after a successful subscription result.
	 */
	private Subscription mUnsubscribePackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.changeScreenMode(this);
		super.onCreate(savedInstanceState);
		mClose = (ImageView) findViewById(R.id.imageView2);
		mBackward = (ImageView) findViewById(R.id.imageView3);
		mStop = (ImageView) findViewById(R.id.imageView4);
		mLiveTopControlLayout = (RelativeLayout) findViewById(R.id.rl_live_chromecast_top_control);

		// mapping layout live chromecast
		mLiveChannelDropdown = (RelativeLayout) findViewById(R.id.rl_liveChannelDropdown);
		mLiveChannelListWrapper = (RelativeLayout) findViewById(R.id.rl_liveChannelListWrapper);
		ivLiveChannelIcon = (NetworkImageView) findViewById(R.id.iv_liveChannelIcon);
		tvLiveChannelTitle = (TextView) findViewById(R.id.tvLiveChannelTitle);
		tvDropdownTitle = (TextView) findViewById(R.id.tv_dropdownTitle);
		btnLiveChannelArrow = (Button) findViewById(R.id.btn_liveChannelArrow);
		pg_progressDropdown = (ProgressBar) findViewById(R.id.pg_channelProgressBar);
		lvLiveChannelList = (LiveChannelListControl) findViewById(R.id.lv_liveChannelList);

		// The header shows the selected channel; the icon URL stays an empty string when there is
		// no selected media or the channel id is unknown to WebCMSDataManager.
		mCurrentMediaUrl = MainActivity.getInstance().mSelectedMedia;
		String strChannelIcon = "";
		String strTitle = "";
		String strDropdownTitle = MessageUtil.getMessage("tv_channels");
		if (mCurrentMediaUrl != null) {
			Channel channel = WebCMSDataManager.getInstance().getChannelById(mCurrentMediaUrl.contentId);
			if (channel != null) {
				strChannelIcon = channel.getImage();
			}
			strTitle = mCurrentMediaUrl.chanelName;
		}
		mPlayActionDelegate = new ContentDataManagerDelegate.PlayActionDelegate() {

			@Override
			public void needDisplayPurchasePopup(Subscription unsubscribePackage) {
				// Closes the controller first, then sends anonymous users to login, logged-in
				// users with a package to the subscription flow, and shows an error toast
				// otherwise.
				closeChromeCastActivity();
				MainActivity.getInstance().mSpinner.hide();
				if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
					ScreenNavigation.getInstance().initLoginAnonymousFragment();
				} else if (unsubscribePackage != null) {
					mUnsubscribePackage = unsubscribePackage;
					doSubcribe();
				} else {
					Util.showToast(MainActivity.getInstance(), MessageUtil.getMessage("unknown_error"));
				}
			}

			@Override
			public void finishLoadMediaUrl(boolean loadOk, MediaUrl media) {
				// On success the player is opened with the new media and the click is logged with
				// mCurrentPoster's pid; the spinner is hidden whether or not loading succeeded.
				if (loadOk) {
					ScreenNavigation.getInstance().openNexPlayer(media);
					GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "User clicks on a play button",
							"Click_" + mCurrentPoster.pid);
				}
				MainActivity.getInstance().mSpinner.hide();
			}
		};
		mContentDataManager.setPlayActionDelegate(mPlayActionDelegate);
		ivLiveChannelIcon.setImageUrl(strChannelIcon, OTTApplication.getInstance().getImageLoader());
		tvLiveChannelTitle.setText(strTitle);
		tvDropdownTitle.setText(strDropdownTitle);
		lvLiveChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("ChromeCast", position + " is clicked");
				boolean isCurrentChannel = false;
				// Tapping the row of the channel already playing does nothing (ids compared
				// ignoring case); with no current media every row counts as a different channel.
				if (mCurrentMediaUrl != null) {
					if (mLivePosterList[position].liveChannelPid.equalsIgnoreCase(mCurrentMediaUrl.contentId)) {
						isCurrentChannel = true;
					}
				} else {
					isCurrentChannel = false;
				}

				if (!isCurrentChannel) {
					hideLiveChannelList();
					MainActivity.getInstance().mSpinner.show();
					// The controller is finished before the load starts, so the delegate's result
					// is handled with MainActivity in front.
					closeChromeCastActivity();
					mCurrentPoster = mLivePosterList[position];
					mContentDataManager.loadMediaUrl(mCurrentPoster, OTTApplication.sToken.token, true);
				}
			}
		});
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeChromeCastActivity();
			}
		});
		mStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The finally block closes the screen and clears MainActivity's cast context even
				// when stop throws.
				try {
					mCastManager.stop();
				} catch (CastException e) {
					e.printStackTrace();
				} catch (TransientNetworkDisconnectionException e) {
					e.printStackTrace();
				} catch (NoConnectionException e) {
					e.printStackTrace();
				} finally {
					finish();
					overridePendingTransition(com.garrano.api.R.anim.abc_fade_in,
							com.garrano.api.R.anim.abc_slide_out_bottom);
					MainActivity.getInstance().clearCastContext();
				}
			}
		});

		mBackward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Example: at 45000 ms the new position is 15000 ms; at 20000 ms the result
					// would be negative and Math.max clamps it to 0.
					int step = 30000; // 30 seconds
					int newPositon = (int) Math.max(0, mCastManager.getCurrentMediaPosition() - step);
					mCastManager.seekAndPlay(newPositon);
				} catch (TransientNetworkDisconnectionException e) {
					e.printStackTrace();
				} catch (NoConnectionException e) {
					e.printStackTrace();
				}
			}
		});

		mLiveChannelDropdown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLiveChannelList();
			}
		});
		// The wrapper is the list's backdrop, so tapping it outside a row hides the list.
		mLiveChannelListWrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLiveChannelList();
			}
		});
	}

	/**
	 * Finishes with a slide animation and shows MainActivity's mini controller seeded with the
	 * current playback status and idle reason, so it matches the session; it reads mCastManager,
	 * which is null if onResume never obtained it.
	 */
	private void closeChromeCastActivity() {
		finish();
		overridePendingTransition(com.garrano.api.R.anim.abc_slide_in_top,
				com.garrano.api.R.anim.abc_slide_out_bottom);
		MainActivity.getInstance().mMiniChromecastController.setVisibility(View.VISIBLE);
		MainActivity.getInstance().mMiniChromecastController.setPlaybackStatus(mCastManager.getPlaybackStatus(), mCastManager.getIdleReason());
	}

	@Override
	protected void onResume() {
		LogUtil.LOGD(TAG, "onResume() was called");
		try {
			// The manager is fetched on every resume; a CastException is swallowed, leaving the
			// previous value, which is null on the first resume.
			mCastManager = VideoCastManager.getInstance(this);
		} catch (CastException e) {
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// swallow the menu key
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setPlaybackStatus(int state) {
		LogUtil.LOGD(TAG, "setPlaybackStatus(): state = " + state);

		// Playing, paused and idle all show stop and show rewind unless the stream is live;
		// buffering hides both; any other state leaves them as they are before the inherited
		// handling runs.
		switch (state) {
		case MediaStatus.PLAYER_STATE_PLAYING:
			if (mBackward != null) {
				mBackward.setVisibility(mStreamType == MediaInfo.STREAM_TYPE_LIVE ? View.INVISIBLE : View.VISIBLE);
			}
			if (mStop != null) {
				mStop.setVisibility(View.VISIBLE);
			}
			
			break;
		case MediaStatus.PLAYER_STATE_PAUSED:
			if (mBackward != null) {
				mBackward.setVisibility(mStreamType == MediaInfo.STREAM_TYPE_LIVE ? View.INVISIBLE : View.VISIBLE);
			}
			if (mStop != null) {
				mStop.setVisibility(View.VISIBLE);
			}
			break;
		case MediaStatus.PLAYER_STATE_IDLE:
			if (mBackward != null) {
				mBackward.setVisibility(mStreamType == MediaInfo.STREAM_TYPE_LIVE ? View.INVISIBLE : View.VISIBLE);
			}
			if (mStop != null) {
				mStop.setVisibility(View.VISIBLE);
			}
			break;
		case MediaStatus.PLAYER_STATE_BUFFERING:
			if (mBackward != null) {
				mBackward.setVisibility(View.INVISIBLE);
			}
			if (mStop != null) {
				mStop.setVisibility(View.INVISIBLE);
			}
			break;
		}

		super.setPlaybackStatus(state);
	}
	
	@Override
	public void adjustControllersForLiveStream(boolean isLive) {
		super.adjustControllersForLiveStream(isLive);
		// Rewind is hidden for live streams, and the live top bar is shown only for live streams
		// and is always GONE in adult mode.
		int visibility = isLive ? View.INVISIBLE : View.VISIBLE;
		int liveTopVisibility = isLive ? View.VISIBLE: View.GONE;
		if (mBackward != null) {
			mBackward.setVisibility(visibility);
		}
		
		boolean isAdultMode = WebCMSDataManager.getInstance().getConfig().isAdultMode;
		if (mLiveTopControlLayout != null) {
			if (isAdultMode) {
				mLiveTopControlLayout.setVisibility(View.GONE);
			} else {
				mLiveTopControlLayout.setVisibility(liveTopVisibility);
			}
		}
	}
	
	@Override
	public void setStreamType(int streamType) {
		// Kept locally so setPlaybackStatus can decide rewind visibility from the stream type.
		mStreamType = streamType;
		super.setStreamType(streamType);
	}

	// show live channel list popup
	private void showLiveChannelList() {
		// The arrow is swapped for a progress spinner until the EPG callback arrives.
		pg_progressDropdown.setVisibility(View.VISIBLE);
		btnLiveChannelArrow.setVisibility(View.GONE);
		// A new data delegate is installed on each opening; the play-action delegate set in
		// onCreate is separate and stays in place.
		mContentDataManager.setDelegate(new ContentDataManagerDelegate() {

			@Override
			public void finishLoadData(Poster[] posters, String type) {
				pg_progressDropdown.setVisibility(View.GONE);
				btnLiveChannelArrow.setVisibility(View.VISIBLE);
				setLiveChannelDropdownState(true);
				ExoChannel[] channels = filterLiveChannel(posters);
				// channels is null only when posters is null; the wrapper is then shown without
				// new data.
				if (channels != null) {
					//filter live poster list
					mLivePosterList = getLivePosterList(posters);
					mLiveChannelListWrapper.setVisibility(View.VISIBLE);
					// Re-reads the selected media in case none was selected when onCreate ran.
					if (mCurrentMediaUrl == null) {
						mCurrentMediaUrl = MainActivity.getInstance().mSelectedMedia;
					}
					if (mCurrentMediaUrl != null) {
						lvLiveChannelList.setCurrentChannel(mCurrentMediaUrl.contentId);
					}
					lvLiveChannelList.setData(channels);
				} else {
					mLiveChannelListWrapper.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void failLoadData(String type) {
				mLiveChannelListWrapper.setVisibility(View.VISIBLE);
				pg_progressDropdown.setVisibility(View.GONE);
				btnLiveChannelArrow.setVisibility(View.VISIBLE);
				setLiveChannelDropdownState(true);
			}

			@Override
			public void finishLoadMoreDataForEPG(Poster[] posters, String typeTab, APIConstant.DIRECTION direction) {
			}
		});
		// Requests today's EPG; the string is passed through as the load type.
		mContentDataManager.loadEPGDataForOneDay(Calendar.getInstance().getTime(), "VideoCastControl");
	}

	// Hide live channel list popup
	private void hideLiveChannelList() {
		mLiveChannelListWrapper.setVisibility(View.GONE);
		setLiveChannelDropdownState(false);
	}

	// filter only live channels
	private ExoChannel[] filterLiveChannel(Poster[] posterList) {
		// Keeps posters with start <= now < end, times in seconds; e.g. start 1000, end 2000 is
		// live at 1999 but not at 2000. Returns null for null input and an empty array when
		// nothing is airing.
		ExoChannel[] liveList = null;
		if (posterList != null) {
			List<ExoChannel> channelList = new ArrayList<ExoChannel>();
			long curDateinSecond = Calendar.getInstance().getTimeInMillis() / 1000;
			for (int i = 0; i < posterList.length; i++) {
				if (posterList[i].start <= curDateinSecond && posterList[i].end > curDateinSecond) {
					channelList.add(converPostersToNexChannels(posterList[i]));
				}
			}
			liveList = channelList.toArray(new ExoChannel[channelList.size()]);
		}
		return liveList;
	}

	// filter only live posters
	private Poster[] getLivePosterList(Poster[] posterList) {
		// Same time test as filterLiveChannel but returns the posters themselves, used to map a
		// clicked row back to its poster.
		Poster[] livePosterList = null;
		if (posterList != null) {
			List<Poster> channelList = new ArrayList<Poster>();
			long curDateinSecond = Calendar.getInstance().getTimeInMillis() / 1000;
			for (int i = 0; i < posterList.length; i++) {
				if (posterList[i].start <= curDateinSecond && posterList[i].end > curDateinSecond) {
					channelList.add(posterList[i]);
				}
			}
			livePosterList = channelList.toArray(new Poster[channelList.size()]);
		}
		return livePosterList;
	}

	// Set state of live channel list Dropdown
	private void setLiveChannelDropdownState(boolean showList) {
		// Selected state marks the dropdown as open: icon selected, title blue, arrow selected;
		// closing restores white text and unselected buttons.
		Button btnIcon = (Button) mLiveChannelDropdown.findViewById(R.id.btnTVChannelIcon);
		btnIcon.setSelected(showList);
		// Set text color for dropdown title
		tvDropdownTitle.setTextColor(Color.parseColor(showList ? "#3967a7" : "#ffffff"));
		// Set state for button arrow
		btnLiveChannelArrow.setSelected(showList);
	}

	/**
	 * Copies id, title, times and poster image; the logo is set only when WebCMSDataManager knows
	 * the channel id.
	 */
	private ExoChannel converPostersToNexChannels(Poster poster) {
		ExoChannel liveChannel = new ExoChannel();
		liveChannel.pid = poster.liveChannelPid;
		liveChannel.name = poster.title;
		liveChannel.startTime = poster.start;
		liveChannel.endTime = poster.end;
		Channel channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid);
		if (channel != null) {
			liveChannel.logo = channel.getImage();
		}
		liveChannel.imgPoster = poster.image;
		return liveChannel;
	}

	/**
	 * Tracking runs only when a package exists; the static reopen flag on
	 * OrderSubscriptionFragment is set before the subscription screen opens, and the spinner is
	 * hidden at once and again after 500 ms.
	 */
	private void doSubcribe() {
		if (mUnsubscribePackage != null) {
			GAFlurryHandler.getInstance().doTrackingInBuyingPackageAtDetailPage(
					mUnsubscribePackage.subscriptionProductPid);
		}
		MainActivity.getInstance().mSpinner.hide();
		OrderSubscriptionFragment.mShouldReopenChromecastController = true;
		SubscriptionBUS.displaySubscriptionScreen(mUnsubscribePackage, new SubscriptionCallBack(), true);
		MainActivity.getInstance().mSpinner.hideAfterDelay(500);
	}

	private class SubscriptionCallBack extends SubscriptionBUS {

		public SubscriptionCallBack() {
		}

		@Override
		public void sendSubscriptionResult(boolean result) {
			super.sendSubscriptionResult(result);
			// A failed result keeps the pending package so the user can try again.
			if (result) {
				mUnsubscribePackage = null;
			}
		}
	}
	
	/**
	 * Assigned in onCreate and handed to mContentDataManager before any channel row can be
	 * clicked.
	 */
	private ContentDataManagerDelegate.PlayActionDelegate mPlayActionDelegate;
}
