/*
 * Shows the detail screen for one poster (movie, series, live or broadcast item). It animates the
 * panel in, requests the full poster detail, and then fills in the metadata, poster image, star
 * rating, watchlist state and episode lists as each callback arrives. loadData creates a
 * ContentDataManager and registers this fragment as its detail, play-action and poster-data
 * delegate, so results come back through the finishLoad callbacks; onDestroyView cancels the
 * pending request tags and clears two of those delegates. mPoster must be set by the caller before
 * onCreate, while mPosterWithDetail exists only after finishLoadPosterDetail succeeds. Rights
 * checks feed setSubscriptionMode, which shows an upsell banner, a free-content banner or nothing.
 * Play requests go through playVideo(Poster), which loads a media URL and hands it to the
 * navigation delegate to open the player.
 */
package com.garrano.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.garrano.OTTApplication;
import com.garrano.activities.FacebookHelperActivity;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Channel;
import com.garrano.api.data.MediaUrl;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterDetail;
import com.garrano.api.data.Season;
import com.garrano.api.data.Subscription;
import com.garrano.api.data.UserContent;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate.DetailDataManagerDelegate;
import com.garrano.api.datamanager.ContentDataManagerDelegate.PlayActionDelegate;
import com.garrano.api.datamanager.ContentDataManagerDelegate.PosterDataDelegate;
import com.garrano.api.datamanager.EasyRecDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant.ContentType;
import com.garrano.api.utils.APIConstant.REQUEST_TAG;
import com.garrano.api.utils.APIUtil;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.customcontrols.CustomPopup.PopupListener;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.customcontrols.episodes.CatchupEpisodesView;
import com.garrano.customcontrols.episodes.CatchupEpisodesView.CatchupEpisodesViewEventListener;
import com.garrano.customcontrols.episodes.VODEpisodesView;
import com.garrano.customcontrols.episodes.VODEpisodesView.VODEpisodesViewEventListener;
import com.garrano.customcontrols.poster.SpecialPosterView;
import com.garrano.factories.DeviceFactory.SCREEN_MODE;
import com.garrano.listeners.OnTouchDetailListener;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.applink.AppLinkHelper;
import com.garrano.modules.instruction.InstructionUtil;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.modules.subscription.SubscriptionPopup;
import com.garrano.utils.Constant;
import com.garrano.utils.Constant.MYTV_CAROUSEL_TAG;
import com.garrano.utils.Constant.USER_MODE;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.NetworkUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_detail)
@SuppressLint("NewApi")
public class DetailFragment extends AbstractFragment implements DetailDataManagerDelegate, PlayActionDelegate, PopupListener, PosterDataDelegate {

	@ViewById RelativeLayout rlContent, rlParent;
	@ViewById ScrollView scrollViewDetail, scrollViewMetaData;
	@ViewById TextView txtDescription, titleOniPadTextView, txtCast, txtChannelTitle, txtProductionYear, txtOriginCountry, txtOriginalTitle, ratingTotalVote;
	@ViewById LinearLayout subscriptionLL, starRatingLayout;
	@ViewById ProgressBar progressBarPlaybackOffset;
	@ViewById RatingBar starBarRating;
	@ViewById RelativeLayout shareAndAddWatchListLayout, titleOniPadRelativeLayout, relLayoutPoster;
	@ViewById Button btnSubcribe, btnAddToWatchList, btnFacebook, btnRecommend;
	@ViewById ImageView ivFacebook, imgAgeRating;
	@ViewById NetworkImageView imgPoster;
	@ViewById TextViewCustom detailHeaderBtnClose, detailHeaderBtnSearch;
	@ViewById ImageButton imgBtnClose, imgBtnPlay;
	@ViewById VODEpisodesView vodEpisodesView;
	@ViewById CatchupEpisodesView catchupEpisodesView;
	/**
	 * Poster passed in by the caller. It must be non-null and carry a non-null parentTag before
	 * onCreate. finishLoadPosterDetail may replace it with the server's poster, on the watch-list
	 * pass or when it has no title.
	 */
	public Poster mPoster;
	private FragmentDelegate mDelegate;

	/**
	 * Full detail returned by the server. It stays null until the non-watch-list branch of
	 * finishLoadPosterDetail runs, so sharing, rating, cast text and subscription labels all
	 * depend on that callback having run first.
	 */
	private Poster mPosterWithDetail;

	private String mMediaType;
	private ContentDataManager mContentDataManager;

	/**
	 * True when every rights entry of a series grants rights. loadSeasonsOrEpisodes also forces it
	 * to true for broadcast and other non-series content, and setSubscriptionMode reads it to
	 * decide on the free-content label.
	 */
	private boolean isFreeAllEpisodes;
	/**
	 * Lets one touch on the rating bar send only one rating. It is set on touch and cleared only
	 * in finishStarRating.
	 */
	private boolean isPerformRating;
	/**
	 * Overlay copy of the poster image, created on the first watchlist tap and reused for every
	 * later add or remove animation.
	 */
	NetworkImageView imgPoster1;
	private VideoCastManager mCastManager = null;
	private MiniController mMini = null;
	/**
	 * Copied from mPoster.parentTag in onCreate. The watch-list and recently-watched values change
	 * how the title is chosen, and the watch-list value also triggers the two-pass load.
	 */
	private String detailFromParentTag;
	/**
	 * Read from the CMS config in init. When true, every purchase option gets its own banner row;
	 * when false, the loop stops at the first option that maps to a known subscription.
	 */
	private boolean isMultiplePackages = false;
	private EasyRecDataManager mEasyRecDataManager = new EasyRecDataManager();

	/**
	 * Subscription offered for upsell. It is filled from purchase options or from poster product
	 * ids, passed to the subscription screen, and cleared after a successful purchase.
	 */
	public Subscription mUnsubscribePackage = null;
	/**
	 * Episodes reported by the catchup view once it finishes layout. isShowOrangeBanner checks the
	 * last element against the user's subscriptions.
	 */
	private Poster[] mCatchupEpisodeList;
	/**
	 * Set when a rights check starts playback on its own, so finishLoadPosterDetail leaves the
	 * spinner showing. finishLoadMediaUrl resets it.
	 */
	private boolean mAlsoOpenMiniPlayer = false;
	/**
	 * Set when the watchlist button is tapped. The matching isDisableBackPress flag stays true
	 * from the request until finishAddOrRemoveToWatchList runs.
	 */
	public boolean isAddRemoveWatchlist;
	public boolean isDisableBackPress;
	/**
	 * When true, the catchup list is loaded unfiltered even for non-live media.
	 */
	public boolean mLoadAllEpisodes;
	public Poster onNowPoster;
	private CustomSpinner mSpinner;
	/**
	 * True when opened from the watch list. The first poster-detail response then replaces mPoster
	 * and reruns init; the flag is cleared so the second response takes the normal rendering path.
	 */
	boolean isNeedLoadAgain;
	/**
	 * When true, the watchlist instruction overlay is not shown after bookmark data loads.
	 * onDestroyView resets it to false.
	 */
	public boolean disableInstructionFromAnnouncement;
	/**
	 * Page that opened this detail. It selects the showFuture default, enables the TV reminder
	 * instruction and sets the catalog flag for the catchup list.
	 */
	public String openedFromPageTag;
	private static final String LOG_TAG = "DetailFragment";
	/**
	 * Optional view that mirrors the user's star choice through updateRatingBarSpecialView. It is
	 * dropped when the view is destroyed.
	 */
	public SpecialPosterView mSpecialPosterView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The navigation singleton acts as the delegate that opens the player once a media URL
		// arrives.
		mDelegate = ScreenNavigation.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast support is set up only when the CMS enables it. The mini controller is looked up in
		// the hosting activity's layout, not in this fragment's own views.
		if (WebCMSDataManager.getInstance().getConfig().isChromecastEnabled) {
			mCastManager = OTTApplication.getCastManager(getActivity());
			if (null != mCastManager) {
				mMini = (MiniController) getActivity().findViewById(R.id.miniController);
				mCastManager.addMiniController(mMini);
			}
		}
		// Reads mPoster.parentTag, so a null poster or tag throws here. The watch-list comparison
		// ignores case.
		detailFromParentTag = mPoster.parentTag;
		if (detailFromParentTag.equalsIgnoreCase(Constant.MYTV_CAROUSEL_TAG.WATCH_LIST)) {
			isNeedLoadAgain = true;
		} else {
			isNeedLoadAgain = false;
		}
	}

	/**
	 * Brings the activity-level detail container into view. Portrait uses the detail_enter
	 * animation resource; other modes use a 300 ms decelerating fade from alpha 0 to 1. In both
	 * cases the container is made visible when the animation starts rather than before.
	 */
	private void doAnimation() {
		final View detailLayout = MainActivity.getInstance().findViewById(R.id.main_layout_detail);
		if (Constant.SCREENMODE == SCREEN_MODE.PORTRAIT) {
			Animation anim = AnimationUtils.loadAnimation(OTTApplication.sContext, R.anim.detail_enter);
			detailLayout.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					detailLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		} else {
			Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
			fadeInAnimation.setInterpolator(new DecelerateInterpolator());
			fadeInAnimation.setDuration(300);

			detailLayout.startAnimation(fadeInAnimation);
			fadeInAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					detailLayout.setVisibility(View.VISIBLE);
					detailLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}
	}

	/**
	 * Tears the screen down in a fixed order. It hides the spinner, resets tracking, cancels every
	 * request tag this screen issues and detaches the detail and play delegates, so late responses
	 * do not reach the destroyed views. It then clears the poster image, hides the
	 * layout_detail_tv container and lets the episode views run their own teardown before calling
	 * super.
	 */
	@Override
	public void onDestroyView() {

		disableInstructionFromAnnouncement = false;
		mSpinner.hide();
		GAFlurryHandler.getInstance().setmTrackingOn(0);
		mContentDataManager.cancelAll(REQUEST_TAG.CONTENT_CATCHUP_EPISODE);
		mContentDataManager.cancelAll(REQUEST_TAG.CONTENT_MEDIA_URL);
		mContentDataManager.cancelAll(REQUEST_TAG.CONTENT_POSTER_DETAIL);
		mContentDataManager.cancelAll(REQUEST_TAG.CONTENT_SEASON);
		mContentDataManager.cancelAll(REQUEST_TAG.CONTENT_SEASON_EPISODE);
		mContentDataManager.cancelAll(REQUEST_TAG.CONTENT_USER_CONTENT);
		mContentDataManager.setDetailDelegate(null);
		mContentDataManager.setPlayActionDelegate(null);
		// The image is cleared as a drawable, as a bitmap and finally set to a transparent color
		// resource, so no poster content stays attached to the view.
		imgPoster.setImageDrawable(null);
		imgPoster.setImageBitmap(null);
		imgPoster.setImageResource(android.R.color.transparent);
		getActivity().findViewById(R.id.layout_detail_tv).setVisibility(View.GONE);
		catchupEpisodesView.onDestroyView();
		vodEpisodesView.onDestroyView();
		mSpecialPosterView = null;
		super.onDestroyView();
	}

	@AfterViews
	public void init() {
		doAnimation();
		isMultiplePackages = WebCMSDataManager.getInstance().getConfig().multiplePackageEnabled;
		// Adult mode hides the share and watchlist row as INVISIBLE, which keeps its space in the
		// layout.
		shareAndAddWatchListLayout.setVisibility(WebCMSDataManager.getInstance().getConfig().isAdultMode ? View.INVISIBLE : View.VISIBLE);
		mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);
		mSpinner.show();
		mMediaType = APIUtil.getMediaType(mPoster);
		initHeaderLayout();
		renderLayout();
		loadData();
		if (Constant.SCREENMODE == SCREEN_MODE.PORTRAIT) {
			scrollViewDetail.setOnTouchListener(new OnTouchDetailListener(scrollViewDetail));
		}
		scrollViewMetaData.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from intercepting touches so the inner metadata ScrollView
				// can scroll inside the outer one. Returning false still lets the ScrollView
				// handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		starBarRating.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Turns the touch position into whole stars. For example, a bar 200 px wide
				// touched at x=90 gives 90/200*5 = 2.25, which truncates to 2 and adds 1, for 3
				// stars. Returning false lets the RatingBar process the touch as well; no further
				// rating is sent until finishStarRating clears the flag.
				if (!isPerformRating) {
					isPerformRating = true;
					starBarRating.setStepSize(1);
					setColorOfStarRating(true);
					float touchPositionX = event.getX();
					float width = starBarRating.getWidth();
					float starsf = (touchPositionX / width) * 5.0f;
					int numberStars = (int) starsf + 1;
					starBarRating.setRating(numberStars);
					sendRateAction(numberStars);
					updateRatingBarSpecialView(numberStars);
				}
				return false;
			}
		});
		GAFlurryHandler.getInstance().analyticsLogScreen("Detail page loaded");
	}

	/**
	 * Forwards the chosen star count to the special poster view when one is attached; otherwise it
	 * does nothing.
	 */
	private void updateRatingBarSpecialView(float numberOfStars) {
		if (mSpecialPosterView != null) {
			mSpecialPosterView.showStarRating(numberOfStars);
		}
	}

	/**
	 * Portrait mode only hides the image close button; other screen modes run the tablet setup.
	 */
	private void initHeaderLayout() {
		if (Constant.SCREENMODE == SCREEN_MODE.PORTRAIT) {
			initPhone();
		} else {
			initTablet();
		}
	}

	private void initPhone() {
		imgBtnClose.setVisibility(View.GONE);
	}

	/**
	 * Turns the detail into a floating panel. The header buttons are hidden, and both a tap on the
	 * backdrop and the close image call closeDetailFragment(false). The content panel is also
	 * sized from the screen constants.
	 */
	private void initTablet() {
		detailHeaderBtnClose.setVisibility(View.GONE);
		detailHeaderBtnSearch.setVisibility(View.GONE);

		rlParent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNavigation.getInstance().closeDetailFragment(false);
			}
		});
		RelativeLayout.LayoutParams theLayoutParam = (RelativeLayout.LayoutParams) rlContent.getLayoutParams();
		// Top margin is the header height plus 20 px. Height is SCREEN_W minus the pixel value
		// Util.convertDpToPixel returns for 110; width is half of SCREEN_H. For example, SCREEN_W
		// 1280 with a 165 px conversion gives a height of 1115, and SCREEN_H 800 gives a width of
		// 400.
		theLayoutParam.topMargin = getResources().getDimensionPixelSize(R.dimen.height_header_fragment) + 20;
		int popupHeight = 110;
		theLayoutParam.height = Constant.SIZE.SCREEN_W - Util.convertDpToPixel(popupHeight, OTTApplication.sContext);
		theLayoutParam.width = Constant.SIZE.SCREEN_H / 2;

		rlContent.setLayoutParams(theLayoutParam);

		imgBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNavigation.getInstance().closeDetailFragment(false);
			}
		});
	}

	@Click
	public void imgBtnPlay() {
		// Passes isSend true, so the played-item event is sent even in adult mode or for live
		// media.
		playVideo(true);
	}

	@Click
	public void detailHeaderBtnClose() {
		ScreenNavigation.getInstance().closeDetailFragment(false);
	}

	@Click
	public void detailHeaderBtnSearch() {
		ScreenNavigation.getInstance().openSearchFragment();
	}

	/**
	 * Records the played item through sendEasyRec, then plays mPoster through the no-argument
	 * overload.
	 */
	public void playVideo(boolean isSend) {
		sendEasyRec(mPoster, isSend);
		playVideo();
	}

	public void playVideo() {
		if (mPoster != null) {
			mSpinner.show();
			// NetworkUtil.checkPlayVideo receives this fragment as its delegate. A result of 0 or
			// 2 stops playback here with the spinner hidden; any other value goes on to
			// playVideo(Poster).
			int checkVideoViaNet = NetworkUtil.checkPlayVideo(getActivity().getApplicationContext(), getActivity(), mPoster, this);
			if (checkVideoViaNet == 0 || 2 == checkVideoViaNet) {
				mSpinner.hide();
				return;
			}
			playVideo(mPoster);
		}
	}

	/**
	 * Reports a played item to mEasyRecDataManager. In adult mode or for LIVE media it is skipped
	 * unless isSend is true; otherwise it is always sent. Series pids report liveSeriesPid,
	 * falling back to liveProgramPid; all other types report the poster pid. The item URL is empty
	 * and the description is the title.
	 */
	private void sendEasyRec(Poster thisPoster, boolean isSend) {
		String mediaType = APIUtil.getMediaType(thisPoster);
		if (WebCMSDataManager.getInstance().getConfig().isAdultMode || mediaType.equals("LIVE")) {
			if (!isSend) {
				return;
			}
		}
		String tenantId = WebCMSDataManager.getInstance().getConfig().tenantId;
		String apiKey = WebCMSDataManager.getInstance().getConfig().apiKey;
		String userId = OTTApplication.sUserName;
		ContentType thisContentType = APIUtil.getContentType(thisPoster.pid);
		String thisItemId = "";
		if (thisContentType == ContentType.SERIES) {
			thisItemId = thisPoster.liveSeriesPid != null ? thisPoster.liveSeriesPid : thisPoster.liveProgramPid;
		} else {
			thisItemId = thisPoster.pid;
		}
		String itemId = thisItemId;
		String itemUrl = "";
		String itemImageUrl = thisPoster.image;
		String itemDescription = thisPoster.title;
		mEasyRecDataManager.sendPlayedItem(tenantId, apiKey, userId, itemId, itemUrl, itemDescription, itemImageUrl, "undefined");
	}

	/**
	 * The poster container stays INVISIBLE and sized to the DETAIL_POSTER constants until
	 * finishLoadPosterDetail shows it. The play button appears only for LIVE media or a MOVIE pid.
	 */
	private void renderLayout() {
		relLayoutPoster.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams relLayoutPosterParam = (LinearLayout.LayoutParams) relLayoutPoster.getLayoutParams();
		relLayoutPosterParam.width = Constant.SIZE.DETAIL_POSTER_W;
		relLayoutPosterParam.height = Constant.SIZE.DETAIL_POSTER_H;
		relLayoutPoster.setLayoutParams(relLayoutPosterParam);

		ContentType cType = APIUtil.getContentType(mPoster.pid);
		if ("LIVE".equals(mMediaType) || ContentType.MOVIE == cType) {
			imgBtnPlay.setVisibility(View.VISIBLE);
		}else{
			imgBtnPlay.setVisibility(View.GONE);
		}
	}

	/**
	 * get Data from server
	 */
	private void loadData() {
		// Delegates are registered before any request is issued, so the callbacks for this load
		// reach this fragment.
		mContentDataManager = new ContentDataManager();
		mContentDataManager.setDetailDelegate(this);
		mContentDataManager.setPlayActionDelegate(this);

		mContentDataManager.loadPosterDetail(mPoster);
		// If there is a channel field (live), look up the channel from the CMS data
		if (!TextUtils.isEmpty(mPoster.liveChannelPid)) {
			// Uses the channel cached in the CMS data. The lookup can still return null, which the
			// fallback below handles.
			mPoster.channel = WebCMSDataManager.getInstance().getChannelById(mPoster.liveChannelPid);
		}
		// From some place, poster don't have channel, fetch channel
		// data from poster
		ContentType mContenType = APIUtil.getContentType(mPoster.pid);
		// Asynchronous fallback for broadcast content that still has no channel. The title is
		// filled in later by finishLoadChannelOfPoster.
		if (mPoster.channel == null && (ContentType.BROADCAST == mContenType || ContentType.BROADCAST_SERIES == mContenType)) {
			mContentDataManager.setPosterDataDelegate(this);
			mContentDataManager.loadChannelOfPoster(mPoster);
		}
		// Skipped on the watch-list first pass, because init runs again with the detailed poster
		// and sets the title then.
		if (!isNeedLoadAgain) {
			String channelName = mPoster.channel == null ? "" : mPoster.channel.title;
			txtChannelTitle.setText(channelName);
			txtChannelTitle.setVisibility(TextUtils.isEmpty(channelName) ? View.GONE : View.VISIBLE);
		}
	}

	@Click
	public void btnSubcribe() {
		Log.d("UUX", "showPackagePopup");
		// Shows the upsell for the pending package. popUpShowBehavior does nothing when no package
		// has been found yet.
		popUpShowBehavior();
	}

	/*****************************
	 * Facebook button action
	 *****************************/
	@Click
	public void btnFacebook() {
		// The button is disabled for 1000 ms to absorb repeated taps; the Handler posts the
		// re-enable on the thread that created it. Any exception from doFacebookAction, such as a
		// missing detail poster, is caught and printed.
		btnFacebook.setEnabled(false);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				btnFacebook.setEnabled(true);
			}
		}, 1000);

		try {
			doFacebookAction("facebook_action_share");
			GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "User clicks on a facebook share button", "Click_" + mPoster.pid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Click
	public void btnRecommend() {
		// Same 1000 ms tap guard as the share button, plus an extra recommendation event for
		// analytics.
		btnRecommend.setEnabled(false);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				btnRecommend.setEnabled(true);
			}
		}, 1000);

		try {
			doFacebookAction("facebook_action_recommend");
			GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "User clicks on a facebook recommend button", "Click_" + mPoster.pid);
			GAFlurryHandler.getInstance().analyticsLogEventForGA("Recommendation", "User clicks on Recommend button", mPoster.pid + ": " + mPoster.title);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * make the real facebook action
	 * 
	 * @param actionType
	 *            -> "facebook_action_share" or "facebook_action_recommend"
	 */
	private void doFacebookAction(String actionType) {
		// Prefers the full description over the short one. A missing mPoster.image is filled from
		// the detail poster, which changes mPoster itself. The app link is built from the CMS
		// facebookUrl, the detail pid and the title. The helper is started through the activity's
		// startActivityForResult with code 1987, so its result goes to the activity, not to this
		// fragment.
		String fullDescription = "";
		if (!TextUtils.isEmpty(mPosterWithDetail.description)) {
			fullDescription = mPosterWithDetail.description;
		} else {
			fullDescription = mPosterWithDetail.shortDescription;
		}
		if (TextUtils.isEmpty(mPoster.image)) {
			mPoster.image = mPosterWithDetail.image;
		}

		Intent i = new Intent();
		i.putExtra("image_url", mPoster.image);
		i.putExtra("movie_title", mPoster.title);
		i.putExtra("movie_desc", fullDescription);
		String appLinkShare = AppLinkHelper.createAppLink(WebCMSDataManager.getInstance().getConfig().facebookUrl, mPosterWithDetail.pid, mPoster.title);
		i.putExtra("facebook_app_link", appLinkShare);
		i.putExtra("facebook_action_type", actionType);
		i.setClass(OTTApplication.sContext, FacebookHelperActivity.class);
		getActivity().startActivityForResult(i, 1987);
	}

	@Click
	public void btnAddToWatchList() {
		// Anonymous users are sent to the login screen instead. The button tag "0" means the item
		// is not in the watchlist and sends action 2; any other tag sends action 3 and reverses
		// the animation. The tag itself changes only when finishAddOrRemoveToWatchList reports
		// success.
		if (Constant.USER_LOGIN_MODE == USER_MODE.ANONYMOUS) {
			ScreenNavigation.getInstance().initLoginAnonymousFragment();
			return;
		}
		isAddRemoveWatchlist = true;
		isDisableBackPress = true;
		mSpinner.show();
		int action = 0;
		int x = 0;
		int y = 0;
		int scale = 1;
		// currently not in watchlist, button is toggled to do watchlist
		if ("0".equals(btnAddToWatchList.getTag())) {
			// add to watchlist
			GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "Detail Page: Add to watchlist", "Click_" + mPoster.pid);
			action = 2;
		} else {
			// remove from watchlist
			GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "Detail Page: Remove from watchlist", "Click_" + mPoster.pid);
			action = 3;
			x = -Constant.SIZE.DETAIL_POSTER_W;
			y = -Constant.SIZE.DETAIL_POSTER_H;
			scale = 0;
		}
		mContentDataManager.addOrRemoveToWatchList(action, mPoster.pid, OTTApplication.sToken.token);

		 if (this.imgPoster1 == null) {
		 imgPoster1 = new NetworkImageView(this.getActivity());
		 imgPoster1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		 imgPoster1.setScaleType(ScaleType.FIT_XY);
		 imgPoster1.setImageUrl(mPoster.image, OTTApplication.getInstance().getImageLoader());
		 // The play button and age-rating image are raised above the new overlay so it does not
		 // cover them.
		 relLayoutPoster.addView(imgPoster1);
		 imgBtnPlay.bringToFront();
		 imgAgeRating.bringToFront();
		 }

		 // With poster size W=300 and H=450, adding runs x 0→-300, y 0→-450, and scale and alpha
		 // 1→0, so the overlay flies up-left and fades. Removing starts at x=-300, y=-450 and
		 // scale 0 and runs x to -(300-300)=0 and y to 0, with scale and alpha 0→1, bringing the
		 // overlay back over the poster.
		 PropertyValuesHolder tranX = PropertyValuesHolder.ofFloat("x", x, -(Constant.SIZE.DETAIL_POSTER_W + x));
		 PropertyValuesHolder tranY = PropertyValuesHolder.ofFloat("y", y, -(Constant.SIZE.DETAIL_POSTER_H + y));
		 PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", scale, 1 - scale);
		 PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", scale, 1 - scale);
		 PropertyValuesHolder fade = PropertyValuesHolder.ofFloat("alpha", scale, 1 - scale);
		 ObjectAnimator
		 .ofPropertyValuesHolder(imgPoster1, tranX, tranY, scaleX, scaleY,
		 fade).setDuration(1000).start();
	}

	/**
	 * Records the purchase attempt when a package is known, then opens the subscription screen
	 * with a SubscriptionCallBack. The spinner is hidden 500 ms later, whatever the outcome.
	 */
	private void doSubcribe() {
		if (null != mUnsubscribePackage) {
			GAFlurryHandler.getInstance().doTrackingInBuyingPackageAtDetailPage(mUnsubscribePackage.subscriptionProductPid);
		}
		mSpinner.show();
		SubscriptionBUS.displaySubscriptionScreen(mUnsubscribePackage, new SubscriptionCallBack(), true);
		mSpinner.hideAfterDelay(500);
	}

	/**
	 * With no pending package nothing happens. A detailUpsellBehavior of "info", in any case,
	 * shows the informational upsell popup; any other value opens the subscription screen
	 * directly.
	 */
	private void popUpShowBehavior() {
		String detailBehavior = WebCMSDataManager.getInstance().getConfig().detailUpsellBehavior;
		if (mUnsubscribePackage != null) {
			if (detailBehavior.equalsIgnoreCase("info")) {
				String text = MessageUtil.getMessage("subscriptions.infotext.upsell");
				String ok_title = MessageUtil.getMessage("sidemenu.subscriptions.infotext");
				SubscriptionPopup.showInfomationOfSubscription(getActivity(), text, new SubscriptionCallBack());
			} else {
				mSpinner.show();
				SubscriptionBUS.displaySubscriptionScreen(mUnsubscribePackage, new SubscriptionCallBack(), true);
				mSpinner.hideAfterDelay(500);
			}
		}

	}

	/**
	 * After the base handling, a successful purchase clears the pending package and redraws the
	 * subscription area with hasRight true. A failed purchase gets only the base behavior.
	 */
	public class SubscriptionCallBack extends SubscriptionBUS {
		@Override
		public void sendSubscriptionResult(boolean result) {
			super.sendSubscriptionResult(result);
			if (result) {
				mUnsubscribePackage = null;
				setSubscriptionMode(true, 0);
				return;
			}
		}
	}

	/**
	 * No-op: this screen takes no action on this delegate callback.
	 */
	@Override
	public void finishLoadSeasons(boolean success, List<Season> seasons) {
	}

	/**
	 * No-op: this screen takes no action on this delegate callback.
	 */
	@Override
	public void finishLoadSeasonEpisodes(boolean success, Poster[] episodes) {
	}

	/**
	 * No-op: this screen takes no action on this delegate callback.
	 */
	@Override
	public void finishLoadCatchupEpisodes(boolean success, Poster[] posters, String percentViewing) {
	}

	/**
	 * The spinner hides after 1 s and the auto-play flag resets whether or not loading succeeded.
	 * The player's episode list comes from the VOD view when it is visible, and from the catchup
	 * view in every other case.
	 */
	@Override
	public void finishLoadMediaUrl(boolean success, MediaUrl mediaUrl) {
		Log.d(LOG_TAG, "[finishLoadMediaUrl] success: " + success);
		mSpinner.hideAfterDelay(1000);
		mAlsoOpenMiniPlayer = false;
		if (success && null != mediaUrl) {
			mediaUrl.episodes = vodEpisodesView.getVisibility() == View.VISIBLE ? vodEpisodesView.fullscreenPlayerEpisodes : catchupEpisodesView.fullscreenPlayerEpisodes;
			mDelegate.openNexPlayer(mediaUrl);
			GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "User clicks on a play button", "Click_" + mPoster.pid);
		}
	}

	@Override
	public void needDisplayPurchasePopup(Subscription subscription) {
		mSpinner.hide();
		// If subscription is not null, show the upsell for this package; otherwise show an error
		if (Constant.USER_LOGIN_MODE == USER_MODE.ANONYMOUS) {
			Util.showAnonymousRequestLoginPopup();
		} else if (subscription != null) {
			mUnsubscribePackage = subscription;
			popUpShowBehavior();
		} else {
			Util.showToast(getActivity(), MessageUtil.getMessage("unknown_error"));
		}
	}

	@Override
	public void finishAddOrRemoveToWatchList(boolean success) {
		mSpinner.hide();
		isDisableBackPress = false;
		if (success) {
			if ("0".equals(btnAddToWatchList.getTag())) {
				btnAddToWatchList.setTag("1");
				btnAddToWatchList.setBackgroundResource(R.drawable.btn_remove_watchlist);
			} else {
				btnAddToWatchList.setTag("0");
				btnAddToWatchList.setBackgroundResource(R.drawable.btn_add_watchlist);

			}
		}
	}

	@Override
	public void finishLoadUserContentForCheckRight(boolean success, UserContent userContent) {
		if (success && userContent != null) {
			if (userContent.hasRights == false) {// show packages popup
				int idx = 0;
				// purchaseOptions is iterated directly, so it must be non-null whenever hasRights
				// is false.
				for (Map<String, String> purchaseOption : userContent.purchaseOptions) {
					String productPid = purchaseOption.get("ProductPid");
					if (isMultiplePackages) {
						mUnsubscribePackage = Subscription.getSubscriptionById(productPid);
						setSubscriptionMode(userContent.hasRights, idx);
						idx++;
					} else {
						mUnsubscribePackage = Subscription.getSubscriptionById(productPid);
						setSubscriptionMode(userContent.hasRights, idx);
						if (mUnsubscribePackage != null) {
							break;
						}
					}
				}
				if ("LIVE".equals(mMediaType) && Constant.USER_LOGIN_MODE != USER_MODE.ANONYMOUS) {
					needDisplayPurchasePopup(mUnsubscribePackage);
				}
				return;
			}
			if ("LIVE".equals(mMediaType)) {// start player
				mAlsoOpenMiniPlayer = true;
				playVideo();
			}
			setSubscriptionMode(userContent.hasRights, 0);
		}
	}

	@Override
	public void finishLoadUserContentForCheckRightSeries(boolean success, UserContent[] userContents) {
		isFreeAllEpisodes = true;
		for (UserContent theUserContent : userContents) {
			if (theUserContent.hasRights == false) {
				isFreeAllEpisodes = false;
			}
		}
		if (success) {
			if (isFreeAllEpisodes) {
				// Auto-play happens only for live media that is on now; the mini-player flag keeps
				// the spinner up until the media URL returns.
				if ("LIVE".equals(mMediaType) && mPoster.isOnNow()) {
					mAlsoOpenMiniPlayer = true;
					playVideo();
				}
				setSubscriptionMode(isFreeAllEpisodes, 0);
			} else {// show packages popup
				// The array cannot be empty here, because at least one entry lacked rights. Only
				// the purchase options of the first entry are offered.
				UserContent theUserContent = userContents[0];
				int idx = 0;
				for (Map<String, String> purchaseOption : theUserContent.purchaseOptions) {
					String productPid = purchaseOption.get("ProductPid");
					if (isMultiplePackages) {
						mUnsubscribePackage = Subscription.getSubscriptionById(productPid);
						setSubscriptionMode(isFreeAllEpisodes, idx);
						idx++;
					} else {
						mUnsubscribePackage = Subscription.getSubscriptionById(productPid);
						setSubscriptionMode(isFreeAllEpisodes, idx);
						if (mUnsubscribePackage != null) {
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void finishLoadPosterDetail(boolean success, Poster poster) {
		if (!mAlsoOpenMiniPlayer) {
			mSpinner.hide();
		}
		if (success && poster != null) {
			InstructionUtil.getInstance().showScrimWatch(ScreenNavigation.getInstance().mSelectedPageTag);
			if (mPoster.channel != null) {
				// A channel already resolved for mPoster is copied onto the server poster, so it
				// survives if that poster replaces mPoster below.
				poster.channel = mPoster.channel;
			}
			if (isNeedLoadAgain)// call for watchlist
			{
				mPoster = poster;
				isNeedLoadAgain = false;
				if (!TextUtils.isEmpty(mPoster.seriesPid)) {
					mPoster.pid = mPoster.seriesPid;
				}
				init();
			} else {
				mPosterWithDetail = poster;
				// title oniPad
				if (!TextUtils.isEmpty(mPoster.title)) {
					titleOniPadTextView.setText(mPoster.title);
					mPosterWithDetail.start = mPoster.start;
					mPosterWithDetail.end = mPoster.end;
				} else {
					titleOniPadTextView.setText(mPosterWithDetail.title);
					mPoster = mPosterWithDetail;
				}
				// Opened from the watch list or from recently watched, the title always comes from
				// the detail poster, overriding the choice above.
				if (detailFromParentTag.equalsIgnoreCase(MYTV_CAROUSEL_TAG.WATCH_LIST) || detailFromParentTag.equalsIgnoreCase(MYTV_CAROUSEL_TAG.RECENTLY_WATCHED)) {
					titleOniPadTextView.setText(mPosterWithDetail.title);
				}
				mContentDataManager.loadBookMarkandStarRating(mPoster, OTTApplication.sToken.token);
				mContentDataManager.loadAgeRating(poster.ageRatingPid);
				if (TextUtils.isEmpty(mPoster.image)) {
					imgPoster.setImageUrl(mPosterWithDetail.image, OTTApplication.getInstance().getImageLoader());
				} else {
					imgPoster.setImageUrl(mPoster.image, OTTApplication.getInstance().getImageLoader());
				}

				getPersonTitles();
				// load media url
				ContentType cType = APIUtil.getContentType(poster.pid);
				if (ContentType.MOVIE == cType) {
					mContentDataManager.loadMediaUrl(poster, OTTApplication.sToken.token, false);
				}

				String fullDescription = "";
				if (!TextUtils.isEmpty(mPosterWithDetail.description)) {
					fullDescription = mPosterWithDetail.description;
				} else {
					fullDescription = mPosterWithDetail.shortDescription;
				}
				txtDescription.setText(fullDescription);

				String country = mPosterWithDetail.originCountry;
				txtOriginCountry.setVisibility(!TextUtils.isEmpty(country) ? View.VISIBLE : View.GONE);
				// The label text is built even when the row is hidden; a null country would read
				// "null" but stays invisible.
				txtOriginCountry.setText(MessageUtil.getMessage("display.origincountry") + ": " + country);

				int year = mPosterWithDetail.year;
				// A year of 0 or less hides the production-year row.
				txtProductionYear.setVisibility(year > 0 ? View.VISIBLE : View.GONE);
				txtProductionYear.setText(MessageUtil.getMessage("display.productionyear") + ": " + year);

				String title = mPosterWithDetail.originalTitle;
				txtOriginalTitle.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
				txtOriginalTitle.setText(MessageUtil.getMessage("display.originaltitle") + ": " + title);

				loadSeasonsOrEpisodes(mPosterWithDetail);

				relLayoutPoster.setVisibility(View.VISIBLE);
				sendEasyRec(poster, true);
			}
		}
	}

	/**
	 * Collects the titles of the detail entries of one type. When mPoster is a MOVIE or EPISODE,
	 * titles are joined with ", ", so A and B give "A, B"; for other types they are concatenated
	 * directly, giving "AB". Returns an empty string when there are no entries.
	 */
	private String getActorTitles(ContentType contentType) {
		StringBuffer titles = new StringBuffer("");
		List<PosterDetail> posterDetails = mPosterWithDetail.getPosterDetailsByType(contentType);
		if (posterDetails != null) {
			ContentType cType = APIUtil.getContentType(mPoster.pid);
			boolean isMovieOrEpisode = ContentType.MOVIE.equals(cType) || ContentType.EPISODE.equals(cType) ? true : false;
			if (isMovieOrEpisode) {
				for (int i = 0; i < posterDetails.size(); i++) {
					PosterDetail posterDetail = posterDetails.get(i);
					titles.append(posterDetail.title);
					if (i != posterDetails.size() - 1) {
						titles.append(", ");
					}
				}
			} else {
				for (PosterDetail posterDetail : posterDetails) {
					titles.append(posterDetail.title);
				}
			}
		}
		return titles.toString();
	}

	/**
	 * Gathers the detail entries for each pid in order, skipping pids with no entries, and joins
	 * their titles with ", ". A null pids array throws, which the callers catch.
	 */
	private String getActorTitlesIFNull(String[] pids) {
		StringBuffer titles = new StringBuffer("");
		List<PosterDetail> posterDetails = new ArrayList<PosterDetail>();
		List<PosterDetail> thisItem;
		for (String pid : pids) {
			thisItem = mPosterWithDetail.getPosterDetailsByPid(pid);
			if (thisItem != null) {
				posterDetails.addAll(thisItem);
			}
		}

		for (int i = 0; i < posterDetails.size(); i++) {
			PosterDetail posterDetail = posterDetails.get(i);
			titles.append(posterDetail.title);
			if (i != posterDetails.size() - 1) {
				titles.append(", ");
			}
		}
		return titles.toString();
	}

	/**
	 * Builds the txtCast text as a genre line followed by optional director and cast lines, each
	 * starting on a new line. Duration is in seconds; a time is added only when both the minute
	 * count and the year are non-zero. For example, 5700 s gives 95 minutes, which shows as 1 hour
	 * 35 minutes, while 3600 s gives exactly 60, which stays in the minutes-only form because the
	 * test is strictly greater than 60.
	 */
	private void getPersonTitles() {
		String genres = getActorTitles(ContentType.GENRE);
		int minutes = mPosterWithDetail.duration / 60;
		int years = mPosterWithDetail.year;
		if (minutes != 0 && years != 0) {
			String thisTime = "";
			if (minutes > 60) {
				int thisHour = minutes / 60;
				int thisMinutes = minutes % 60;
				thisTime = thisHour + " " + MessageUtil.getMessage("hour") + " " + thisMinutes + " " + MessageUtil.getMessage("minute");
			} else {
				thisTime = minutes + " " + MessageUtil.getMessage("minute");
			}
			if (genres.length() != 0) {
				genres = MessageUtil.getMessage("genre") + ": " + genres + " ";
			}
			genres = genres + thisTime;
		} else {
			if (genres.length() != 0) {
				genres = MessageUtil.getMessage("genre") + ": " + genres;
			}
		}

		String directors = getActorTitles(ContentType.DIRECTOR);
		try {
			if (directors.length() == 0) {
				// Falls back to the relation's director pids when no typed director entries exist.
				// A null relation throws, and the catch leaves directors empty.
				String thisDirectors = getActorTitlesIFNull(mPosterWithDetail.relation.directorPids);
				if (thisDirectors.length() != 0) {
					directors = "\n" + MessageUtil.getMessage("director") + ": " + thisDirectors;
				}
			} else {
				directors = "\n" + MessageUtil.getMessage("director") + ": " + directors;
			}
		} catch (Exception e) {
			e.printStackTrace();
			directors = "";
		}

		String actors = getActorTitles(ContentType.ACTOR);
		try {
			if (actors.length() == 0) {
				// Same relation fallback for actors; a failure leaves the cast line empty.
				String thisActors = getActorTitlesIFNull(mPosterWithDetail.relation.actorPids);
				if (thisActors.length() != 0) {
					actors = "\n" + MessageUtil.getMessage("cast") + ": " + thisActors;
				}
			} else {
				actors = "\n" + MessageUtil.getMessage("cast") + ": " + actors;
			}
		} catch (Exception e) {
			e.printStackTrace();
			actors = "";
		}

		// The whole block is hidden only when genre, director and cast text are all empty.
		if (genres.length() == 0 && directors.length() == 0 && actors.length() == 0) {
			txtCast.setVisibility(View.GONE);
		} else {
			txtCast.setText(genres + directors + actors);
			txtCast.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An episode is resolved through its seriesPid to the series' type. Series get the VOD episode
	 * list. Broadcast and broadcast-series content get the catchup list, whose rights check runs
	 * only after it finishes layout. Every other type is rights-checked immediately with
	 * isFreeAllEpisodes set to true.
	 */
	private void loadSeasonsOrEpisodes(Poster poster) {
		ContentType type = APIUtil.getContentType(poster.pid);
		if (type == ContentType.EPISODE && poster.seriesPid != "") {
			type = APIUtil.getContentType(poster.seriesPid);
		}
		if (ContentType.SERIES == type) {
			// load VOD episodes
			vodEpisodesView.setEventListener(new VODEpisodesViewEventListener() {
				@Override
				public void vodEpisodesfinishRenderLayout(boolean hasReminder, int height) {
				}

				@Override
				public void vodEpisodesPlayButtonClicked(Poster episode) {
					mSpinner.show();
					// The episode borrows the series detail image before playback.
					episode.image = mPosterWithDetail.image;
					playVideo(episode);
				}
			});
			vodEpisodesView.loadData(poster);
			vodEpisodesView.setVisibility(View.VISIBLE);
		} else if (ContentType.BROADCAST == type || ContentType.BROADCAST_SERIES == type) {
			isFreeAllEpisodes = true;
			// load catchup episodes
			catchupEpisodesView.setEventListener(new CatchupEpisodesViewEventListener() {
				@Override
				public void catchupEpisodesfinishRenderLayout(boolean hasReminder, Point pointOfReminderBtn, Poster[] episodes) {
					mCatchupEpisodeList = episodes;
					// A rights check is issued each time the catchup list reports that it has
					// finished rendering.
					mContentDataManager.loadUserContentForCheckRight(mPoster, OTTApplication.sToken.token);
					if (Constant.PAGES.TV.equals(openedFromPageTag) && hasReminder) {
						// check instruction
						if (InstructionUtil.getInstance().getFirstDetailTv()) {
							// Scrolls the reminder button toward the middle of the view for the
							// first TV-page visit. For example, with the reminder at y 1400, the
							// scroll view at y 200 and a height of 800, reminderY is 1200 and
							// scrollTo is 800. After scrolling, the point is shifted by the actual
							// scroll offset, so the instruction overlay lines up with the button.
							int reminderY = pointOfReminderBtn.y - Util.getPointOfView(scrollViewDetail).y;
							int scrollTo = reminderY - scrollViewDetail.getHeight() / 2;
							if (scrollTo > 0) {
								scrollViewDetail.scrollTo(0, scrollTo);
								pointOfReminderBtn.y = pointOfReminderBtn.y - scrollViewDetail.getScrollY();
							}
							InstructionUtil.getInstance().showDetailPageInstructionTV(pointOfReminderBtn);
						}
					}
				}

				@Override
				public void catchupEpisodesPlayButtonClicked(Poster episode) {
					mSpinner.show();
					episode.image = mPosterWithDetail.image;
					playVideo(episode);

				}
			});

			// Non-live lists are filtered unless mLoadAllEpisodes asks for every episode.
			boolean filter = !"LIVE".equals(mMediaType) && !mLoadAllEpisodes;
			CMSConfig config = WebCMSDataManager.getInstance().getConfig();
			boolean showFuture;
			// Showing future episodes is chosen in order. Adult mode never shows them, the TV page
			// follows tvDefault, the reminder page always shows them, and any other page follows
			// catalogDefault. Both defaults match "FUTURE" ignoring case.
			if (config.isAdultMode) {
				showFuture = false;
			} else if (Constant.PAGES.TV.equals(openedFromPageTag)) {
				showFuture = "FUTURE".equalsIgnoreCase(config.tvDefault);
			} else if (Constant.PAGES.REMINDER.equals(openedFromPageTag)) {
				showFuture = true;
			} else {
				showFuture = "FUTURE".equalsIgnoreCase(config.catalogDefault);
			}
			// Expired episodes are never requested from this screen.
			boolean showExpired = false;
			boolean isFromCatalog = Constant.PAGES.CATALOG.equals(openedFromPageTag);
			catchupEpisodesView.loadData(mPosterWithDetail, showExpired, showFuture, filter, isFromCatalog);
			catchupEpisodesView.setVisibility(View.VISIBLE);
		} else {
			isFreeAllEpisodes = true;
			mContentDataManager.loadUserContentForCheckRight(mPoster, OTTApplication.sToken.token);
		}
		// Logged for every content type, including types that show no episode list.
		GAFlurryHandler.getInstance().analyticsLogEvent("Episode Page", "Episode page loaded", "Click_" + mPoster.pid);
	}

	@Override
	public void finishLoadCatchupEpisodes(boolean success, Poster[] posters) {
	}

	/**
	 * On success the watchlist and share buttons appear, and the recommend button and icon appear
	 * when the CMS enables recommendations. The instruction overlay is anchored at the watchlist
	 * button. A "Bookmark" tag of "true", in any case, sets the remove state. A missing or
	 * unparsable "Rating" tag leaves 0, so showStarRating falls back to the poster's average
	 * rating.
	 */
	@Override
	public void finishLoadBookMarkandStarRating(boolean success, UserContent userContent) {
		if (success && userContent != null) {
			btnAddToWatchList.setVisibility(View.VISIBLE);
			btnFacebook.setVisibility(View.VISIBLE);
			if (WebCMSDataManager.getInstance().getConfig().recommendationEnable) {
				btnRecommend.setText(MessageUtil.getMessage("detailpage.recommendation"));
				ivFacebook.setVisibility(View.VISIBLE);
				btnRecommend.setVisibility(View.VISIBLE);
			}
			if (!disableInstructionFromAnnouncement) {
				Point pointOfWatchListBtn = Util.getPointOfView(btnAddToWatchList);
				InstructionUtil.getInstance().showDetailPageInstruction(ScreenNavigation.getInstance().mSelectedPageTag, pointOfWatchListBtn);
			}
			if ("true".equalsIgnoreCase(userContent.tags.get("Bookmark"))) {
				btnAddToWatchList.setTag("1");
				btnAddToWatchList.setBackgroundResource(R.drawable.btn_remove_watchlist);
			} else {
				btnAddToWatchList.setTag("0");
				btnAddToWatchList.setBackgroundResource(R.drawable.btn_add_watchlist);
			}
			float starRating = 0.0f;
			try {
				starRating = Float.valueOf(userContent.tags.get("Rating"));
			} catch (Exception ex) {

			}

			showStarRating(starRating);
		}
	}

	/**
	 * Shows the rating in half-star steps, using the user's rating when it is above 0 and the
	 * poster's average otherwise. Any fraction rounds to the half star: 3.2 floors to 3 and
	 * becomes 3.5, 3.7 also becomes 3.5, and 3.0 stays 3. The vote count is shown only when it is
	 * above 0.
	 */
	private void showStarRating(float numberOfStars) {
		starRatingLayout.setVisibility(View.VISIBLE);
		starBarRating.setStepSize(0.5f);

		boolean isUserRating = numberOfStars > 0.0f;

		float fullStars = (float) Math.floor(isUserRating ? numberOfStars : mPosterWithDetail.rating);

		if ((isUserRating ? numberOfStars : mPosterWithDetail.rating) > fullStars) {
			fullStars += 0.5;
		}

		starBarRating.setRating(fullStars);

		if (mPosterWithDetail.ratingTotalVotes > 0) {
			ratingTotalVote.setText("(" + mPosterWithDetail.ratingTotalVotes + ")");
		}
	}

	private void setColorOfStarRating(boolean isUserRating) {
	}

	/**
	 * Acts only when no package is pending. It scans the poster's caProduct ids and stops at the
	 * first one that maps to a known subscription. Missing attributes or no match leave
	 * mUnsubscribePackage null.
	 */
	private void setSubscriptionWithPoster(Poster thePoster) {
		if (null == mUnsubscribePackage) {
			Subscription theSubscription = null;
			for (int i = 0; null != thePoster.attributes && null != thePoster.attributes.caProduct && i < thePoster.attributes.caProduct.length; i++) {
				String packageId = thePoster.attributes.caProduct[i];
				theSubscription = Subscription.getSubscriptionById(packageId);
				if (theSubscription != null) {
					break;
				}
			}
			mUnsubscribePackage = theSubscription;
			return;
		}
	}

	/**
	 * Returns whether an upsell banner should show, setting the pending package as a side effect.
	 * When mPoster has no product ids, it borrows the detail poster's attributes, which changes
	 * mPoster. Content that Util.isFreeContent accepts still shows the banner when the user lacks
	 * the right. For non-live content with catchup episodes, the last episode decides: a non-live
	 * last episode shows the banner when the right or its subscription permission is missing. For
	 * example, hasRight true with the last episode's products absent from sMySubcriptionPids still
	 * returns true, with the package taken from that episode.
	 */
	private boolean isShowOrangeBanner(boolean hasRight) {
		Poster thisPoster = mPoster;
		if ((thisPoster == null || thisPoster.attributes == null || thisPoster.attributes.caProduct == null || thisPoster.attributes.caProduct.length == 0) && mPosterWithDetail != null
				&& mPosterWithDetail.attributes != null) {
			thisPoster.attributes = mPosterWithDetail.attributes;
		}
		if (thisPoster != null && thisPoster.attributes != null && thisPoster.attributes.caProduct != null && thisPoster.attributes.caProduct.length > 0) {
			boolean theFreeContent = Util.isFreeContent(thisPoster.attributes.caProduct);
			if (theFreeContent && !hasRight) {
				setSubscriptionWithPoster(thisPoster);
				return true;
			}
		}
		if (APIUtil.getMediaType(thisPoster) != "LIVE") {
			if (mCatchupEpisodeList != null && mCatchupEpisodeList.length > 0) {
				Poster lastEpisodeDetail = mCatchupEpisodeList[mCatchupEpisodeList.length - 1];
				if (lastEpisodeDetail != null && lastEpisodeDetail.attributes != null && lastEpisodeDetail.attributes.caProduct != null && lastEpisodeDetail.attributes.caProduct.length > 0) {
					boolean hasPermission = APIUtil.hasPermission(lastEpisodeDetail.attributes.caProduct, OTTApplication.sMySubcriptionPids);
					if (APIUtil.getMediaType(lastEpisodeDetail) != "LIVE") {
						if (!hasRight || !hasPermission) {
							setSubscriptionWithPoster(lastEpisodeDetail);
							return true;
						}
					} else {
						if (!hasRight) {
							setSubscriptionWithPoster(thisPoster);
							return true;
						}
					}
				} else if (!hasRight) {
					setSubscriptionWithPoster(thisPoster);
					return true;
				}
			} else if (!hasRight) {
				setSubscriptionWithPoster(thisPoster);
				return true;
			}
		} else if (!hasRight) {
			setSubscriptionWithPoster(thisPoster);
			return true;
		}
		return false;
	}

	/**
	 * isShowOrangeBanner runs first, and its package side effects apply in every login mode, but
	 * the orange banner is drawn only in DEFAULT mode with a known package. The package title
	 * replaces the "<packagename>" placeholder, or is appended after a space when the message
	 * lacks it. Each call adds a new label and a 1 px white divider to subscriptionLL without
	 * removing earlier ones; objectOrder offsets them.
	 */
	private void setSubscriptionMode(boolean hasRight, int objectOrder) {
		// objectOrder: separate for multiple packages
		if (isShowOrangeBanner(hasRight) && USER_MODE.DEFAULT == Constant.USER_LOGIN_MODE) {
			if (mUnsubscribePackage == null) {
				return;
			}
			btnSubcribe.setText(MessageUtil.getMessage("btn_subscribe_now"));
			btnSubcribe.setVisibility(View.VISIBLE);
			String packageTitle = mUnsubscribePackage.packageTitle.trim();
			String subscriptionTitle = MessageUtil.getMessage("available_with_package");
			int index = subscriptionTitle.indexOf("<packagename>");
			if (index == -1) {
				subscriptionTitle = subscriptionTitle + " " + packageTitle;
			} else {
				subscriptionTitle = subscriptionTitle.replace("<packagename>", packageTitle);
			}
			TextViewCustom textView = designSubscriptionLabel(subscriptionTitle.toUpperCase(), objectOrder);
			textView.setBackgroundColor(getResources().getColor(R.color.orange_subcribe_bar));
			subscriptionLL.addView(textView);
			// for separate lines
			TextViewCustom lineTextView = new TextViewCustom(getActivity());
			lineTextView.setBackgroundColor(getResources().getColor(R.color.white));
			lineTextView.setFontFamilyCustom(getActivity().getResources().getString(R.string.font_App_Normal));
			lineTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			subscriptionLL.addView(lineTextView);

			subscriptionLL.setVisibility(View.VISIBLE);
		} else {
			// The free-content label needs detail attributes, free products and isFreeAllEpisodes.
			// Its colors come from CMS strings through Color.parseColor, which throws on an
			// unparsable color.
			if (null != mPosterWithDetail.attributes && Util.isFreeContent(mPosterWithDetail.attributes.caProduct) && isFreeAllEpisodes) {
				btnSubcribe.setText(MessageUtil.getMessage("btn_subscribe_now"));
				btnSubcribe.setVisibility(View.GONE);
				String subscriptionTitle = MessageUtil.getMessage("detailpage.freecontent.headline");
				CMSConfig config = WebCMSDataManager.getInstance().getConfig();
				TextViewCustom textView = designSubscriptionLabel(subscriptionTitle.toUpperCase(), objectOrder);
				textView.setFontFamilyCustom(getActivity().getResources().getString(R.string.font_App_Normal));
				textView.setBackgroundColor(Color.parseColor(config.detailpageFreecontentLabelBackgroundcolor));
				textView.setTextColor(Color.parseColor(config.detailpageFreecontentLabelColor));
				subscriptionLL.addView(textView);
				// for separate lines
				TextView lineTextView = new TextView(getActivity());
				lineTextView.setBackgroundColor(getResources().getColor(R.color.white));
				lineTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				subscriptionLL.addView(lineTextView);
				subscriptionLL.setVisibility(View.VISIBLE);
			} else {
				subscriptionLL.setVisibility(View.GONE);
				btnSubcribe.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds one banner label. Its height comes from the subscribe button's layout height passed
	 * through Util.convertDpToPixel. The top margin is that raw height times objectOrder, plus 5
	 * after the first row; for example, a height of 40 at order 2 gives 40*2+5 = 85.
	 */
	private TextViewCustom designSubscriptionLabel(String title, int objectOrder) {
		TextViewCustom thisTextView = new TextViewCustom(getActivity());
		thisTextView.setGravity(Gravity.CENTER);
		thisTextView.setMaxLines(2);
		thisTextView.setTextColor(getResources().getColor(R.color.detail_subscription_label_text_color));
		LinearLayout.LayoutParams theParam = (LinearLayout.LayoutParams) btnSubcribe.getLayoutParams();
		LinearLayout.LayoutParams thisParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.convertDpToPixel(theParam.height, OTTApplication.sContext));
		int marginTop = theParam.height * objectOrder;
		if (objectOrder != 0) {
			marginTop += 5;
		}
		thisParam.setMargins(0, marginTop, 0, 0);
		thisTextView.setLayoutParams(thisParam);
		thisTextView.setText(title);
		thisTextView.setFontFamilyCustom(getActivity().getResources().getString(R.string.font_App_Normal));
		thisTextView.setPadding(0, 10, 0, 10);
		return thisTextView;
	}

	/**
	 * A geo-blocked user gets the geo-block popup and nothing else. Content the user may not view
	 * shows the permission popup. Otherwise any existing player is removed and a media URL is
	 * requested; the result arrives in finishLoadMediaUrl.
	 */
	@Override
	public void playVideo(Poster poster) {
		boolean geoBlockEnable = WebCMSDataManager.getInstance().getConfig().geoblockEnabled;
		Log.d(LOG_TAG, "[playVideo] [Check geoblock enable]: " + geoBlockEnable + " - [isGeoBlock]: " + Constant.IS_GEO_BLOCK);
		if (geoBlockEnable && Constant.IS_GEO_BLOCK) {
			mSpinner.hide();
			CustomPopup.showGeoBlockPopup();
		} else {
			if (Util.authorizeUserPermissionForContent(poster)) {
				ScreenNavigation.getInstance().removeNexPlayer();
				mContentDataManager.loadMediaUrl(poster, OTTApplication.sToken.token, true);
			} else {
				mSpinner.hide();
				Util.showPermissionPopupForContent(poster);
			}
		}
	}

	@Override
	public void finishStarRating(boolean success) {
		isPerformRating = false;
	}

	// set star rating
	private void sendRateAction(int numberStar) {
		Log.d(LOG_TAG, "[sendRateAction] number of start: " + numberStar);
		String tenantId = WebCMSDataManager.getInstance().getConfig().tenantId;
		String apiKey = WebCMSDataManager.getInstance().getConfig().apiKey;
		String userId = OTTApplication.sUserName;
		String itemId = mPoster.pid;
		String itemUrl = "";
		String itemImageUrl = mPosterWithDetail.image;
		String itemDescription = mPosterWithDetail.title;
		mContentDataManager.performActionRating(2, itemId, OTTApplication.sToken.token, numberStar);
		mEasyRecDataManager.performRateAction(tenantId, apiKey, userId, itemId, itemUrl, itemDescription, itemImageUrl, String.valueOf(numberStar * 2));
	}

	@Override
	public void finishLoadMediaUrlToShowProgressBar(float ratio, String posterId) {
		Log.d(LOG_TAG, "[finishLoadMediaUrlToShowProgressBar] ratio: " + ratio + " - posterID: " + posterId);
		Drawable drawable = getResources().getDrawable(R.drawable.progress_playeback_offset);
		if (ratio == 0) {
			// do not show progress bar when ratio = 0
			// we are not sure user already watched at 0%
			// so, do not make user feel special when ratio is 0
			progressBarPlaybackOffset.setVisibility(View.INVISIBLE);
		} else {
			if (ContentType.MOVIE == APIUtil.getContentType(posterId)) {
				progressBarPlaybackOffset.setVisibility(View.VISIBLE);
				progressBarPlaybackOffset.setProgress((int) (100 * ratio));
				progressBarPlaybackOffset.setProgressDrawable(drawable);
			}
		}
	}

	@Override
	public void finishLoadAgeRating(int age) {
		if (age > 0) {
			imgAgeRating.setVisibility(View.VISIBLE);
			imgAgeRating.getLayoutParams().width = Constant.SIZE.DETAIL_POSTER_W / 4 * 14 / 13;
			imgAgeRating.getLayoutParams().height = Constant.SIZE.DETAIL_POSTER_W / 4;
			imgAgeRating.setImageResource(Util.getAgeRatingImageResouceId(age));
		}
	}

	@Override
	public void finishLoadChannelOfPoster(boolean success, Channel channel, Poster poster) {
		if (success && channel != null) {
			mPoster.channel = channel;
			if (mPosterWithDetail != null) {
				mPosterWithDetail.channel = channel;
			}
			txtChannelTitle.setText(channel.title);
			txtChannelTitle.setVisibility(TextUtils.isEmpty(channel.title) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void finishLoadChannelDetail(boolean success, Channel channel) {

	}

}
