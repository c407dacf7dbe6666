/*
 * Shows the detail page for one poster (movie, series, episode, broadcast or live item) and drives
 * everything on it from a chain of asynchronous callbacks. The caller sets mPoster before the
 * fragment is created; init then animates the page in, sizes the layout for phone or tablet, and
 * asks a ContentDataManager for the poster detail. finishLoadPosterDetail fills the metadata and
 * starts the follow-up requests for bookmark and rating, age rating, episodes and user rights, and
 * the matching finish callbacks update buttons, stars and subscription banners. Playback goes
 * through playVideo to a media-URL request whose answer is handed to the navigation delegate.
 * onDestroyView cancels the pending requests by tag and detaches this fragment as delegate.
 */
package com.garrano.fragments.detail;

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
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.EasyRecDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.customcontrols.episodes.CatchupEpisodesView;
import com.garrano.customcontrols.episodes.VODEpisodesView;
import com.garrano.customcontrols.poster.SpecialPosterView;
import com.garrano.exoplayer.util.Utils;
import com.garrano.factories.DeviceFactory;
import com.garrano.fragments.AbstractFragment;
import com.garrano.fragments.FragmentDelegate;
import com.garrano.listeners.OnTouchDetailListener;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.applink.AppLinkHelper;
import com.garrano.modules.instruction.InstructionUtil;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.modules.subscription.SubscriptionPopup;
import com.garrano.utils.Constant;
import com.garrano.utils.ImageCacheManager;
import com.garrano.utils.ImageDownloadUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.NetworkUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * This class is view controller for Detail page screen which is used for
 * loading series , movie, live data and can be used for viewing
 */
@EFragment(R.layout.fragment_detail_v2)
@SuppressLint("NewApi")
public class DetailFragment_v2 extends AbstractFragment
        implements ContentDataManagerDelegate.DetailDataManagerDelegate,
        ContentDataManagerDelegate.PlayActionDelegate, CustomPopup.PopupListener,
        ContentDataManagerDelegate.PosterDataDelegate, ImageDownloadUtil.CacheBlurImageListener {

    /**
     * Tag used for this class's debug and error log lines.
     */
    private static final String LOG_TAG = "DetailFragment";

    @ViewById
    RelativeLayout rlParent;

    @ViewById
    TextView txtChannelTitle;

    @ViewById
    TextViewCustom tvPlayButton;

    @ViewById
    LinearLayout llReminderButton;

    @ViewById
    TextViewCustom tvReminderButton;

    //header tablet
    @ViewById
    RelativeLayout titleOniPadRelativeLayout;

    @ViewById
    TextView titleOniPadTextView;

    @ViewById
    TextViewCustom detailHeaderBtnClose;

    @ViewById
    ImageButton imgBtnClose;

    @ViewById
    TextViewCustom detailHeaderBtnSearch;

    /**
     * Cast manager and mini controller exist only when the CMS config enables Chromecast;
     * otherwise both stay null.
     */
    private VideoCastManager mCastManager;
    private MiniController mMini;

    /**
     * Navigation singleton taken in onAttach; finishLoadMediaUrl uses it to open the player.
     */
    private FragmentDelegate mDelegate;

    /**
     * Text put into titleOniPadTextView once the poster detail has loaded.
     */
    public String mHeaderTitle; // for Tablet UI
    @ViewById
    LinearLayout llPlayButton;

    @ViewById
    TextViewCustom tvDescription;

    @ViewById
    TextViewCustom txtGenre;

    @ViewById
    TextViewCustom txtDirector;

    @ViewById
    TextViewCustom txtCastPerson;

    @ViewById
    TextViewCustom txtProdYear;

    @ViewById
    TextViewCustom txtOriCountry;

    @ViewById
    TextViewCustom txtOriTitle;

    @ViewById
    CatchupEpisodesView catchupEpisodesView;

    @ViewById
    VODEpisodesView vodEpisodesView;

    @ViewById
    TextViewCustom txtTitle;

    //Poster image
    @ViewById
    NetworkImageView ivBlurBackground;

    @ViewById
    NetworkImageView imgPoster;

    /**
     * Extra poster view created on the first watch-list tap and reused for the add/remove
     * animation; it is not bound by the view injection.
     */
    NetworkImageView imgPoster1;

    @ViewById
    LinearLayout llPoster;

    @ViewById
    RelativeLayout relLayoutPoster;

    @ViewById
    RelativeLayout rlInfoPoster;

    @ViewById
    ImageView imgAgeRating;


    @ViewById
    RelativeLayout rlContent;

    @ViewById
    RelativeLayout rlBlurBackgroundWrapper;

    @ViewById
    RelativeLayout rlProgressBarPlaybackOffset;

    @ViewById
    ProgressBar progressBarPlaybackOffset;


    @ViewById
    View vGradientBlurImage;

    @ViewById
    View vPopupBackground;

    //Social
    @ViewById
    LinearLayout llSocialButton;

    @ViewById
    TextViewCustom tvAddToList;

    @ViewById
    LinearLayout llMessengerButton;

    @ViewById
    LinearLayout llFacebookButton;

    @ViewById
    TextViewCustom tvFacebook;

    @ViewById
    TextViewCustom tvMessengerButton;

    //Rating
    @ViewById
    LinearLayout starRatingLayout;

    @ViewById
    RatingBar starBarRating;

    @ViewById
    TextView ratingTotalVote;

    //Subscription
    @ViewById
    Button btnSubcribe;

    @ViewById
    LinearLayout subscriptionLL;

    @ViewById
    RelativeLayout rlMiddlePage;

    @ViewById
    ScrollView scrollViewDetail;

    @ViewById
    ScrollView scrollViewMetaData;

    /**
     * Poster pid captured in onCreate, before finishLoadPosterDetail can replace mPoster;
     * loadSeasonsOrEpisodes writes it back when the page was opened from the reminder list.
     */
    private String pId = "";

    /**
     * Created anew by each loadData call; every content request and its callback goes through this
     * instance.
     */
    private ContentDataManager mContentDataManager;

    /**
     * Poster the page was opened with; must be set before onCreate because onCreate reads its pid
     * and parentTag.
     */
    public Poster mPoster;

    /**
     * Full poster returned by the detail request; null until finishLoadPosterDetail takes its
     * normal branch, so the social, watch-list and rating handlers depend on that callback having
     * run.
     */
    private Poster mPosterWithDetail;

    public SpecialPosterView mSpecialPosterView;

    /**
     * Episodes reported by the catchup view; isShowOrangeBanner reads the last entry to decide on
     * the purchase banner.
     */
    private Poster[] mCatchupEpisodeList;

    /**
     * When true, broadcast episodes are loaded unfiltered.
     */
    public boolean mLoadAllEpisodes;

    private CustomSpinner mSpinner;

    /**
     * Set for broadcast content; playVideo() then plays firstEpisode instead of mPoster, and the
     * main play button stays hidden.
     */
    private boolean isTVArchive;

    /**
     * True while every episode the rights check reported has rights; the free-content label in
     * setSubscriptionMode also requires it.
     */
    private boolean isFreeAllEpisodes;

    /**
     * True when opened from the watch-list carousel; the first detail answer then replaces mPoster
     * and the page is initialised a second time.
     */
    boolean isNeedLoadAgain;

    private String detailFromParentTag;

    private String mMediaType;
    /**
     * Read from the CMS config in init; when true, every purchase option gets its own subscription
     * label instead of stopping at the first known package.
     */
    private boolean isMultiplePackages = false;

    /**
     * Adult mode from the CMS config hides the social and watch-list buttons and widens the play
     * button.
     */
    private boolean isAdultPage;

    // Enable/Disable InstructionUtil at DetailFragment from AnnouncementAlertDialog
    public boolean disableInstructionFromAnnouncement;
    /**
     * Set when the user toggles the watch list.
     */
    public boolean isAddRemoveWatchlist;
    /**
     * Set while a watch-list request is in flight and cleared in finishAddOrRemoveToWatchList.
     */
    public boolean isDisableBackPress;

    // easyRec
    private EasyRecDataManager mEasyRecDataManager = new EasyRecDataManager();
    /**
     * Guards the rating bar so a second touch sends nothing until finishStarRating clears it.
     */
    private boolean isPerformRating;

    /**
     * Package offered for purchase; filled from rights results or poster attributes, and cleared
     * after a successful subscription.
     */
    public Subscription mUnsubscribePackage = null;

    /**
     * True while a live item is being started automatically, so finishLoadPosterDetail leaves the
     * spinner up; finishLoadMediaUrl resets it.
     */
    private boolean mAlsoOpenMiniPlayer = false;
    /**
     * Page tag the detail was opened from; it selects the default episode, the reminder behaviour
     * and the TV instruction.
     */
    public String openedFromPageTag;
    /**
     * Episode played instead of mPoster for TV archive content.
     */
    public Poster firstEpisode;
    public Poster onNowPoster;

    @Override
    public void onAttach(Activity activity) {
        // The delegate is taken from the navigation singleton rather than from the activity
        // argument.
        super.onAttach(activity);

        mDelegate = ScreenNavigation.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if mPoster was not set by the caller; both the pid and parentTag are read here.
        pId = mPoster.pid;
        // The mini controller is looked up in the hosting activity's layout, not in this
        // fragment's view.
        if (WebCMSDataManager.getInstance().getConfig().isChromecastEnabled) {
            mCastManager = OTTApplication.getCastManager(getActivity());
            if (null != mCastManager) {
                mMini = (MiniController) getActivity().findViewById(R.id.miniController);
                mCastManager.addMiniController(mMini);
            }
        }

        detailFromParentTag = mPoster.parentTag;
        // Watch-list entries are reloaded from their detail answer before the page is filled;
        // every other origin fills the page on the first answer.
        if (detailFromParentTag.equalsIgnoreCase(Constant.MYTV_CAROUSEL_TAG.WATCH_LIST)) {
            isNeedLoadAgain = true;
        } else {
            isNeedLoadAgain = false;
        }

    }

    /**
     * Reveals the shared detail container: portrait uses the XML enter animation, other modes a
     * 300 ms decelerating fade from alpha 0 to 1. In both cases the container becomes visible when
     * the animation starts, so it never shows before the motion begins.
     */
    private void doAnimation() {
        final View placeHolderView = MainActivity.getInstance().findViewById(R.id.main_layout_detail);

        if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.PORTRAIT) {
            Animation animation = AnimationUtils.loadAnimation(OTTApplication.sContext, R.anim.detail_enter);
            placeHolderView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    placeHolderView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(300);
            placeHolderView.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    placeHolderView.setVisibility(View.VISIBLE);
                    // The landscape container is cleared to transparent so the page behind stays
                    // visible around the side panel.
                    placeHolderView.setBackgroundColor(Color.TRANSPARENT);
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


    @Override
    public void onDestroyView() {
        // Reset so the next detail page shows its instructions again unless an announcement
        // disables them.
        disableInstructionFromAnnouncement = false;
        mSpinner.hide();

        GAFlurryHandler.getInstance();
        // Tracking is switched off while no detail page is shown.
        GAFlurryHandler.setmTrackingOn(0);
        // Cancel all API request
        mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_CATCHUP_EPISODE);
        mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_MEDIA_URL);
        mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_POSTER_DETAIL);
        mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_SEASON);
        mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_SEASON_EPISODE);
        mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_USER_CONTENT);
        mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.STAR_RATING);
        mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_BOOKMARK_RATING);
        mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_BOOKMARK_RATING);
        // Clearing the delegates stops this fragment from being the receiver of any later answers
        // from the manager.
        mContentDataManager.setDetailDelegate(null);
        mContentDataManager.setPlayActionDelegate(null);

        // cancel easyRec
        mEasyRecDataManager.cancelAll(APIConstant.REQUEST_TAG.EASYREC_VIEW_ACTION);
        mEasyRecDataManager.cancelAll(APIConstant.REQUEST_TAG.EASYREC_VIEW_ACTION);
        mEasyRecDataManager.cancelAll(APIConstant.REQUEST_TAG.EASYREC_RATE_ACTION);
        mEasyRecDataManager.setDelegate(null);

        // Release poster images

        imgPoster.setImageDrawable(null);
        imgPoster.setImageBitmap(null);
        imgPoster.setImageResource(android.R.color.transparent);

        ivBlurBackground.setImageDrawable(null);
        ivBlurBackground.setImageBitmap(null);
        ivBlurBackground.setImageResource(android.R.color.transparent);
        // Hides the activity-level container that doAnimation made visible.
        getActivity().findViewById(R.id.layout_detail_tv).setVisibility(View.GONE);

        catchupEpisodesView.onDestroyView();
        vodEpisodesView.onDestroyView();

        mSpecialPosterView = null;
        firstEpisode = null;

        super.onDestroyView();
    }


    /**
     * After Views init.
     */
    @AfterViews
    public void init() {
        // Runs after view injection and again from finishLoadPosterDetail when a watch-list poster
        // is reloaded, so everything below, including the listeners, is set up anew on that second
        // pass.
        doAnimation();
        isMultiplePackages = WebCMSDataManager.getInstance().getConfig().multiplePackageEnabled;
        isAdultPage = WebCMSDataManager.getInstance().getConfig().isAdultMode;
        mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);
        mSpinner.show();

        // Media type is stored so the rights and playback callbacks can tell LIVE content apart.
        mMediaType = APIUtil.getMediaType(mPoster);

        initHeaderLayout();
        renderLayout();
        // Must follow initHeaderLayout and renderLayout because the callbacks it starts fill views
        // those two have sized.
        loadData();

        if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.PORTRAIT) {
            scrollViewDetail.setOnTouchListener(new OnTouchDetailListener(scrollViewDetail));
        }

        // Lets the metadata scroll view scroll inside the outer detail scroll view; returning
        // false keeps normal touch handling.
        scrollViewMetaData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        /** EasyRec **/
        // add on touch listener to handle start rating
        starBarRating.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isPerformRating) {
                    isPerformRating = true;
                    // Step size 1 makes the bar show whole stars, not the half stars
                    // showStarRating can set.
                    starBarRating.setStepSize(1.0f);
                    setColorOfStarRating(true);
                    float touchPositionX = event.getX();
                    float width = starBarRating.getWidth();
                    float starsf = (touchPositionX / width) * 5.0f;
                    int numberStars = (int) starsf + 1;
                    starBarRating.setRating(numberStars);

                    // call performing rate action
                    sendRateAction(numberStars);

                    // update for special poster if existed.
                    updateRatingBarSpecialView(numberStars);
                }
                return false;
            }
        });

        GAFlurryHandler.getInstance().analyticsLogScreen("Detail page loaded");

    }

    /**
     * Mirrors a new user rating on the special poster view when one is attached.
     */
    private void updateRatingBarSpecialView(float numberOfStars) {
        if (mSpecialPosterView != null) {
            mSpecialPosterView.showStarRating(numberOfStars);
        }

    }

    /**
     * Phone and tablet layouts are chosen from the screen mode; the CMS texts are set in both
     * cases.
     */
    private void initHeaderLayout() {
        if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.PORTRAIT) {
            initPhone();
        } else {
            initTablet();
        }
        setTextCMSLayout();
    }

    /**
     * Play button width on phone: device width minus the watch-list button and three page margins,
     * or minus one margin in adult mode, where the watch-list button stays hidden. Example: 1080
     * px device, 120 px button, 16 px margin gives 1080 - 120 - 48 = 912 px.
     */
    private void initPhone() {
        imgBtnClose.setVisibility(View.GONE);
        int page_margin = getActivity().getResources().getDimensionPixelSize(R.dimen.page_padding);
        if (isAdultPage) {
            llPlayButton.getLayoutParams().width = Util.getWidthOfDevice(getActivity()) - page_margin;
        } else {
            llPlayButton.getLayoutParams().width = Util.getWidthOfDevice(getActivity()) - tvAddToList.getLayoutParams().width - 3 * page_margin;
        }
    }

    /**
     * On tablet the content becomes a side panel: full height, fixed width, pinned to the right
     * edge below the header, and a tap on the dimmed background or the close button closes the
     * page. The play button width is then derived from the panel width with the same rule as on
     * phone.
     */
    private void initTablet() {
        detailHeaderBtnClose.setVisibility(View.GONE);
        detailHeaderBtnSearch.setVisibility(View.GONE);
        titleOniPadRelativeLayout.setVisibility(View.GONE);

        vPopupBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScreenNavigation.getInstance().closeDetailFragment(false);
            }
        });

        // The play-button width below reads this width, so the panel width has to be set first.
        RelativeLayout.LayoutParams theLayoutParam = (RelativeLayout.LayoutParams) rlContent.getLayoutParams();
        theLayoutParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        theLayoutParam.width = Constant.SIZE.SUBSCRIPTION_WIDTH;
        theLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        int paddingTop = getActivity().getResources().getDimensionPixelSize(R.dimen.height_header_fragment);
        theLayoutParam.setMargins(0, paddingTop, 0, 0);
        rlContent.setLayoutParams(theLayoutParam);

        imgBtnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScreenNavigation.getInstance().closeDetailFragment(false);
            }
        });
        int page_margin = getActivity().getResources().getDimensionPixelSize(R.dimen.page_padding);
        if (isAdultPage) {
            llPlayButton.getLayoutParams().width = rlContent.getLayoutParams().width - page_margin;
        } else {
            llPlayButton.getLayoutParams().width = rlContent.getLayoutParams().width - tvAddToList.getLayoutParams().width - 3 * page_margin;
        }
    }


    @Click
    public void llPlayButton() {
        // Playback is refused with a geoblocking message when the application has flagged the
        // location as not allowed.
        if (OTTApplication.locationCanPlay) {
            playVideo(true);
        } else {
            ScreenNavigation.getInstance().showPopup(getActivity(), MessageUtil.getMessage("error.geoblocking.access_denied"));
        }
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
     * Sends the play event to EasyRec first; isSend true forces it even for adult or live content.
     */
    public void playVideo(boolean isSend) {
        // send easyRec when clicking the Play button
        sendEasyRec(mPoster, isSend);
        playVideo();
    }

    /**
     * Starts playback of the page's own item. NetworkUtil.checkPlayVideo returns a code: 0 and 2
     * end the attempt and hide the spinner, any other code goes on. TV archive pages play
     * firstEpisode; other pages play mPoster, taking the attributes from the detail poster when
     * the list poster carried none, which needs mPosterWithDetail to be loaded.
     */
    public void playVideo() {
        if (mPoster != null) {
            mSpinner.show();
            int checkVideoViaNet = NetworkUtil.checkPlayVideo(getActivity().getApplicationContext(), getActivity(), mPoster, this);
            if (0 != checkVideoViaNet && 2 != checkVideoViaNet) {

                if (isTVArchive) {
                    playVideo(firstEpisode);
                } else {
                    if (null == mPoster.attributes) {
                        mPoster.attributes = mPosterWithDetail.attributes;
                    }
                    playVideo(mPoster);
                }

            } else {
                mSpinner.hide();
            }
        }
    }

    /**
     * Reports a played item to EasyRec using config credentials and the user name. Series are
     * reported under their live series pid, or the live program pid when that is null; every other
     * type under its own pid. Adult-mode or LIVE items are reported only when isSend is true.
     */
    private void sendEasyRec(Poster poster, boolean isSend) {
        String mediaType = APIUtil.getMediaType(poster);
        // skip adult mode and live content unless sending is forced
        if ((WebCMSDataManager.getInstance().getConfig().isAdultMode || mediaType.equals("LIVE")) && !isSend) {
            return;
        }

        String tenantId = WebCMSDataManager.getInstance().getConfig().tenantId;
        String apiKey = WebCMSDataManager.getInstance().getConfig().apiKey;
        String userId = OTTApplication.sUserName;

        APIConstant.ContentType thisContentType = APIUtil.getContentType(poster.pid);
        String itemId;
        if (thisContentType == APIConstant.ContentType.SERIES) {
            if (null != poster.liveSeriesPid) {
                itemId = poster.liveSeriesPid;
            } else {
                itemId = poster.liveProgramPid;
            }
        } else {
            itemId = poster.pid;
        }

        String itemUrl = "";
        String itemImageUrl = poster.getImageUrl();
        String itemDescription = poster.title;
        String actionValue = "undefined";

        mEasyRecDataManager.sendPlayedItem(tenantId, apiKey, userId, itemId, itemUrl, itemDescription, itemImageUrl, actionValue);
    }

    /**
     * Fixes the poster box to the configured detail size and hides it; finishLoadPosterDetail
     * shows it once the metadata is filled.
     */
    private void renderLayout() {
        relLayoutPoster.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams relLayoutPosterParam = (LinearLayout.LayoutParams) relLayoutPoster.getLayoutParams();

        relLayoutPosterParam.width = Constant.SIZE.DETAIL_POSTER_W;
        relLayoutPosterParam.height = Constant.SIZE.DETAIL_POSTER_H;
        relLayoutPoster.setLayoutParams(relLayoutPosterParam);
    }

    /**
     * Builds a fresh data manager and asks for the poster detail, answered in
     * finishLoadPosterDetail. The channel is looked up in the CMS config by liveChannelPid;
     * broadcast items still lacking one get an extra request answered in
     * finishLoadChannelOfPoster. On the first pass for a watch-list entry the channel title is
     * left untouched, since the page is initialised again with the reloaded poster.
     */
    private void loadData() {
        mContentDataManager = new ContentDataManager();

        mContentDataManager.setDetailDelegate(this);
        mContentDataManager.setPlayActionDelegate(this);

        mContentDataManager.loadPosterDetail(mPoster);

        if (!TextUtils.isEmpty(mPoster.liveChannelPid)) {
            mPoster.channel = WebCMSDataManager.getInstance().getChannelById(mPoster.liveChannelPid);
        }

        APIConstant.ContentType mContenType = APIUtil.getContentType(mPoster.pid);
        if ((null == mPoster.channel) && (APIConstant.ContentType.BROADCAST == mContenType || APIConstant.ContentType.BROADCAST_SERIES == mContenType)) {
            mContentDataManager.setPosterDataDelegate(this);
            mContentDataManager.loadChannelOfPoster(mPoster);
        }

        if (!isNeedLoadAgain) {
            String channelName = (null == mPoster.channel) ? "" : mPoster.channel.title;
            txtChannelTitle.setText(channelName);
            // An empty or missing channel name hides the label instead of leaving a blank line.
            txtChannelTitle.setVisibility(TextUtils.isEmpty(channelName) ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Buy the selected package.
     */
    @Click
    public void btnSubcribe() {
        // Log line used when the subscribe button is tapped.
        Log.d("UUX", "showPackagePopup");
        popUpShowBehavior();
    }

    /**
     * Opens the share flow; the button is disabled for 1000 ms so a double tap starts only one
     * share. Any exception, for example when the detail poster has not loaded yet, is caught and
     * printed.
     */
    @Click
    public void llFacebookButton() {

        //Handle button clicked 2 times
        llFacebookButton.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                llFacebookButton.setEnabled(true);
            }
        }, 1000);

        try {
            doFacebookAction("facebook_action_share");
            GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "User clicks on a facebook share button", "Click_" + mPoster.pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same 1000 ms double-tap guard as the share button, with the recommend action; it also logs a
     * recommendation event with pid and title.
     */
    @Click
    public void llMessengerButton() {

        //Handle button clicked 2 times
        llMessengerButton.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                llMessengerButton.setEnabled(true);
            }
        }, 1000);

        try {
            doFacebookAction("facebook_action_recommend");
            GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "User clicks on a facebook recommend button", "Click_" + mPoster.pid);
            //EasyRec
            GAFlurryHandler.getInstance().analyticsLogEventForGA("Recommendation",
                    "User clicks on Recommend button", mPoster.pid + ": " + mPoster.title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs mPosterWithDetail: the long description is used, falling back to the short one, and
     * the list poster borrows the detail image when it has none. The title, description, an app
     * link built from the config URL, the pid and the action name are passed as extras to
     * FacebookHelperActivity, started for a result on the activity.
     */
    private void doFacebookAction(String action) {
        String fullDescription;
        if (!TextUtils.isEmpty(mPosterWithDetail.description)) {
            fullDescription = mPosterWithDetail.description;
        } else {
            fullDescription = mPosterWithDetail.shortDescription;
        }
        if (TextUtils.isEmpty(mPoster.image)) {
            mPoster.image = mPosterWithDetail.image;
        }
        Intent i = new Intent();
        i.putExtra("movie_title", mPosterWithDetail.title);
        i.putExtra("movie_desc", fullDescription);
        i.putExtra("facebook_app_link", AppLinkHelper.createAppLink(WebCMSDataManager.getInstance().getConfig().facebookUrl, mPosterWithDetail.pid, mPoster.title));
        i.putExtra("facebook_action_type", action);
        i.setClass(OTTApplication.sContext, FacebookHelperActivity.class);
        getActivity().startActivityForResult(i, 1987);
    }

    /**
     * Anonymous users are sent to login. Otherwise the tag shows the bookmark state: "0" sends
     * action 2, anything else action 3, and finishAddOrRemoveToWatchList flips the tag only on
     * success. While the request runs, back press is blocked and the spinner shown.
     */
    @Click
    public void tvAddToList() {
        if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
            ScreenNavigation.getInstance().initLoginAnonymousFragment();
        } else {
            isAddRemoveWatchlist = true;
            isDisableBackPress = true;
            mSpinner.show();
            int x = 0;
            int y = 0;
            int scale = 1;
            if ("0".equals(tvAddToList.getTag())) {
                GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "Detail Page: Add to watchlist", "Click_" + mPoster.pid);
                mContentDataManager.addOrRemoveToWatchList(2, mPosterWithDetail.pid, OTTApplication.sToken.token);
            } else {
                GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "Detail Page: Remove from watchlist", "Click_" + mPoster.pid);
                mContentDataManager.addOrRemoveToWatchList(3, mPosterWithDetail.pid, OTTApplication.sToken.token);
                x = -Constant.SIZE.DETAIL_POSTER_W;
                y = -Constant.SIZE.DETAIL_POSTER_H;
                scale = 0;
            }
            // The overlay poster is created once, placed over the real poster, and the age-rating
            // badge is raised above it again.
            if (imgPoster1 == null) {
                imgPoster1 = new NetworkImageView(getActivity());
                imgPoster1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imgPoster1.setScaleType(ImageView.ScaleType.FIT_XY);
                if (mPosterWithDetail.images != null && mPosterWithDetail.images.urls.length > 0) {
                    imgPoster1.setImageUrl(mPosterWithDetail.images.urls[0].url, OTTApplication.getInstance().getImageLoader());
                }
                relLayoutPoster.addView(imgPoster1);
                imgAgeRating.bringToFront();
            }
            // Adding animates the overlay from (0,0), scale and alpha 1, to (-W,-H), scale and
            // alpha 0, so it shrinks away toward the top left; removing starts at (-W,-H), scale 0
            // and runs back to (0,0), scale 1. Example with W = 260: adding moves x from 0 to
            // -260; removing moves x from -260 to -(260 - 260) = 0.
            PropertyValuesHolder tranX = PropertyValuesHolder.ofFloat("x", x, -(Constant.SIZE.DETAIL_POSTER_W + x));
            PropertyValuesHolder tranY = PropertyValuesHolder.ofFloat("y", y, -(Constant.SIZE.DETAIL_POSTER_H + y));
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", scale, 1 - scale);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", scale, 1 - scale);
            PropertyValuesHolder fade = PropertyValuesHolder.ofFloat("alpha", scale, 1 - scale);
            ObjectAnimator.ofPropertyValuesHolder(imgPoster1, tranX, tranY, scaleX, scaleY, fade).setDuration(1000).start();
        }
    }

    /**
     * Subscription result hook: after a successful purchase the offered package is cleared and the
     * subscription area is rebuilt as having rights.
     */
    public class SubscriptionCallBack extends SubscriptionBUS {

        @Override
        public void sendSubscriptionResult(boolean result) {
            super.sendSubscriptionResult(result);
            if (result) {
                mUnsubscribePackage = null;
                setSubscriptionMode(true, 0);
            }
        }
    }

    /**
     * Logs the package purchase for tracking when one is set, then opens the subscription screen
     * with the same callback; the spinner is hidden after 500 ms.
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
     * Does nothing until a package has been set. The config's detailUpsellBehavior picks the flow:
     * "info", ignoring case, shows an information popup; any other value opens the subscription
     * screen directly.
     */
    private void popUpShowBehavior() {
        String detailBehavior = WebCMSDataManager.getInstance().getConfig().detailUpsellBehavior;

        if (null != mUnsubscribePackage) {
            if (detailBehavior.equalsIgnoreCase("info")) {

                String text = MessageUtil.getMessage("subscriptions.infotext.upsell");
                MessageUtil.getMessage("sidemenu.subscriptions.infotext");

                SubscriptionPopup.showInfomationOfSubscription(getActivity(), text, new SubscriptionCallBack());
            } else {
                mSpinner.show();
                SubscriptionBUS.displaySubscriptionScreen(mUnsubscribePackage, new SubscriptionCallBack(), true);
                mSpinner.hideAfterDelay(500);
            }
        }
    }

    private void setColorOfStarRating(boolean isUserRating) {
    }

    /**
     * Two passes. For a watch-list entry the first answer replaces mPoster, using its series pid
     * when present, and runs init again, which reloads the detail. Otherwise the answer becomes
     * mPosterWithDetail and the whole page is filled, and the bookmark/rating, age-rating,
     * media-URL and rights requests are started from here.
     */
    @Override
    public void finishLoadPosterDetail(boolean success, Poster poster) {
        // While a live item is auto-starting, the spinner stays until the media URL answer.
        if (!mAlsoOpenMiniPlayer) {
            mSpinner.hide();
        }

        if (success && poster != null) {
            InstructionUtil.getInstance().showScrimWatch(ScreenNavigation.getInstance().mSelectedPageTag);

            // Assign channel detail to parent poster
            if (null != mPoster.channel) {
                poster.channel = mPoster.channel;
            } else if (null != poster.liveChannelPid && poster.liveChannelPid != "") {
                Channel channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid);
                mPoster.channel = channel;
                poster.channel = channel;
            }

            if (isNeedLoadAgain) {
                mPoster = poster;
                isNeedLoadAgain = false;
                if (!TextUtils.isEmpty(mPoster.seriesPid)) {
                    mPoster.pid = mPoster.seriesPid;
                }
                init();
            } else {
                mPosterWithDetail = poster;

                // assign start and stop time
                //EasyRec
                if (!TextUtils.isEmpty(mPoster.title)) {
                    txtTitle.setText(mPoster.title);
                    mPosterWithDetail.start = mPoster.start;
                    mPosterWithDetail.end = mPoster.end;
                } else {
                    txtTitle.setText(mPosterWithDetail.title);
                    mPoster = mPosterWithDetail;
                }

                // Watch-list and recently watched entries always show the detail title.
                if (detailFromParentTag.equalsIgnoreCase(Constant.MYTV_CAROUSEL_TAG.WATCH_LIST) ||
                        detailFromParentTag.equalsIgnoreCase(Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED)) {
                    txtTitle.setText(mPosterWithDetail.title);
                }

                //Load bookmark, star rating and age rating
                mContentDataManager.loadBookMarkandStarRating(mPoster, OTTApplication.sToken.token);
                mContentDataManager.loadAgeRating(poster.ageRatingPid);

                ImageDownloadUtil imageDownloadUtil = new ImageDownloadUtil();

                /**
                 * Gradient bitmap image always show poster
                 */
                if (null != mPoster.image) {
                    imgPoster.setImageUrl(mPoster.image, OTTApplication.getInstance().getImageLoader());
                    imageDownloadUtil.downloadBlurImageFromURL(mPoster.image, this);
                }
                String url = "";
                if (null != mPoster.images && mPoster.images.urls.length > 0) {
                    url = mPoster.images.urls[0].url;
                }

                if (TextUtils.isEmpty(url)) {
                    imgPoster.setImageDrawable(null);
                    imgPoster.setDefaultImageResId(R.color.transperant);
                } else {
                    imgPoster.setImageUrl(mPoster.images.urls[0].url, OTTApplication.getInstance().getImageLoader());
                    imageDownloadUtil.downloadBlurImageFromURL(mPoster.images.urls[0].url, this);
                }
                //Load cast person titles
                getPersonTitles();
                //Load metadata info
                APIConstant.ContentType mContentType = APIUtil.getContentType(poster.pid);
                // Only movies request their media URL here, with the last argument false, unlike
                // playback.
                if (APIConstant.ContentType.MOVIE == mContentType) {
                    mContentDataManager.loadMediaUrl(poster, OTTApplication.sToken.token, false);
                }

                txtGenre.setText(getActorTitles(APIConstant.ContentType.GENRE).toUpperCase(Locale.getDefault()));

                // An empty director or cast string hides its line; the name list is bolded inside
                // the translated label.
                txtDirector.setVisibility(getDirectorInfoWithHTMLFormat().equals("") ? View.GONE : View.VISIBLE);
                txtDirector.setText(Html.fromHtml(MessageUtil.getMessage("director") + ": " + getDirectorInfoWithHTMLFormat()));

                txtCastPerson.setVisibility(getCastInfoWithHTMLFormat().equals("") ? View.GONE : View.VISIBLE);
                txtCastPerson.setText(Html.fromHtml(MessageUtil.getMessage("cast") + ": " + getCastInfoWithHTMLFormat()));

                int year = mPosterWithDetail.year;
                // A year of zero or less hides the production year line.
                txtProdYear.setVisibility((year > 0) ? View.VISIBLE : View.GONE);
                txtProdYear.setText(Html.fromHtml(MessageUtil.getMessage("display.productionyear") + ": <b>" + year + "</b>"));

                String country = mPosterWithDetail.originCountry;
                txtOriCountry.setVisibility(!TextUtils.isEmpty(country) ? View.VISIBLE : View.GONE);
                txtOriCountry.setText(Html.fromHtml(MessageUtil.getMessage("display.origincountry") + ": <b>" + country + "</b>"));

                String title = mPosterWithDetail.originalTitle;
                txtOriTitle.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
                txtOriTitle.setText(Html.fromHtml(MessageUtil.getMessage("display.originaltitle") + ": <b>" + title + "</b>"));

                String fullDescription;
                if (!TextUtils.isEmpty(mPosterWithDetail.description)) {
                    fullDescription = mPosterWithDetail.description;
                } else {
                    fullDescription = mPosterWithDetail.shortDescription;
                }
                tvDescription.setText(fullDescription);

                //Load movie/episode/series/broadcast etc
                loadSeasonsOrEpisodes(mPosterWithDetail);

                //Result
                relLayoutPoster.setVisibility(View.VISIBLE);
                titleOniPadTextView.setText(mHeaderTitle);

                // send easyRec media action to server
                sendEasyRec(poster, true);
            }
        }
    }

    /**
     * Directors from the detail poster's typed details, falling back to the relation's director
     * pids, wrapped in bold tags; e.g. "A, B" becomes "<b>A, B</b>". Any exception on the fallback
     * path, such as a missing relation, yields an empty string, which hides the line.
     */
    private String getDirectorInfoWithHTMLFormat() {
        String directors = getActorTitles(APIConstant.ContentType.DIRECTOR);
        try {
            if (directors.length() == 0) {
                String thisDirectors = getActorTitlesIFNull(mPosterWithDetail.relation.directorPids);
                if (thisDirectors.length() != 0) {
                    directors = "<b>" + thisDirectors + "</b>";
                }
            } else {
                directors = "<b>" + directors + "</b>";
            }
        } catch (Exception e) {
            e.printStackTrace();
            directors = "";
        }
        return directors;
    }

    /**
     * Same rules as the director line, for actors and the relation's actor pids.
     */
    private String getCastInfoWithHTMLFormat() {
        String actors = getActorTitles(APIConstant.ContentType.ACTOR);
        try {
            if (actors.length() == 0) {
                String thisActors = getActorTitlesIFNull(mPosterWithDetail.relation.actorPids);
                if (thisActors.length() != 0) {
                    actors = "<b>" + thisActors + "</b>";
                }
            } else {
                actors = "<b>" + actors + "</b>";
            }
        } catch (Exception e) {
            e.printStackTrace();
            actors = "";
        }
        return actors;
    }

    /**
     * Called when the blurred background image is ready; work is posted to the UI thread and
     * skipped once the fragment has no activity. The blur view is 1.8 times the device width and
     * poster height plus six poster margins; e.g. 1080 px width, 390 px poster and 10 px margin
     * give 1944 by 450. An empty URL leaves the blur image unset, but the page is still made
     * visible.
     */
    @Override
    public void finishedCacheBlurImage(final String blur_url) {
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int poster_margin = activity.getResources().getDimensionPixelSize(R.dimen.detail_page_margin_poster);
                ivBlurBackground.getLayoutParams().width = (int) (Util.getWidthOfDevice(activity) * 1.8f);

                int betterHeightBlurBackground = Constant.SIZE.DETAIL_POSTER_H + (poster_margin * 6);
                rlInfoPoster.getLayoutParams().height = Constant.SIZE.DETAIL_POSTER_H;

                ivBlurBackground.getLayoutParams().height = betterHeightBlurBackground;

                vGradientBlurImage.getLayoutParams().height = betterHeightBlurBackground;

                if (!blur_url.equals("")) {
                    ivBlurBackground.setImageUrl(blur_url, ImageCacheManager.getInstance().getImageLoader());
                }

                llPoster.setVisibility(View.VISIBLE);
                rlInfoPoster.setVisibility(View.VISIBLE);

                tvDescription.setVisibility(View.VISIBLE);
                vGradientBlurImage.setVisibility(View.VISIBLE);
                vPopupBackground.setVisibility(View.VISIBLE);
                rlParent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Set translate text for CMS
     */
    private void setTextCMSLayout() {
        // Button labels come from CMS messages and are upper-cased in the default locale.
        tvPlayButton.setText(MessageUtil.getMessage("wp8.btn.play").toUpperCase(Locale.getDefault()));

        String reminder = MessageUtil.getMessage("reminders.set_reminder").toUpperCase(Locale.getDefault());
        tvReminderButton.setText(reminder);

        // shrink the reminder text on phones when it is longer than 20 characters
        if ("mob".equals(Util.getDevice()) && reminder.length() > 20) {
            float size = Utils.convertDpToPixel(5, getActivity());
            tvReminderButton.setTextSize(size);
        }

        tvMessengerButton.setText(MessageUtil.getMessage("detailpage.recommendation"));
        tvFacebook.setText(MessageUtil.getMessage("facebook.share_with_facebook"));
    }


    /**
     * Joins the titles of all detail entries of one type with ", ", e.g. three genres A, B and C
     * give "A, B, C"; no entries give an empty string. Both loops build the same format; which one
     * runs depends on the type of mPoster's pid.
     */
    private String getActorTitles(APIConstant.ContentType contentType) {
        StringBuffer titles = new StringBuffer("");

        List<PosterDetail> posterDetails = mPosterWithDetail.getPosterDetailsByType(contentType);
        if (null != posterDetails) {
            APIConstant.ContentType cType = APIUtil.getContentType(mPoster.pid);
            boolean isMovieOrEpisode = false;
            if (APIConstant.ContentType.MOVIE.equals(cType) || APIConstant.ContentType.EPISODE.equals(cType)) {
                isMovieOrEpisode = true;
            }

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
                    titles.append(titles.length() == 0 ? "" : ", ").append(posterDetail.title);
                }
            }
        }

        return titles.toString();
    }

    /**
     * Collects detail entries for each pid in order, skipping pids with no match, and joins their
     * titles with ", ". A null pids array throws; the callers catch it.
     */
    private String getActorTitlesIFNull(String[] pids) {
        StringBuffer titles = new StringBuffer("");

        List<PosterDetail> posterDetails = new ArrayList<PosterDetail>();
        for (String pid : pids) {
            List<PosterDetail> thisItem = mPosterWithDetail.getPosterDetailsByPid(pid);
            if (null != thisItem) {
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

    // Builds the summary lines; the results are not displayed
    private void getPersonTitles() {
        String genres = getActorTitles(APIConstant.ContentType.GENRE);

        // Duration is stored in seconds; e.g. 5400 s gives 90 minutes, which is over 60 and so is
        // written as 1 hour 30 minutes. Zero minutes or year skips the time part.
        int minutes = mPosterWithDetail.duration / 60;
        int years = mPosterWithDetail.year;
        if (0 != minutes && 0 != years) {
            String thisTime;
            if (minutes > 60) {
                int thisHour = minutes / 60;
                int thisMinutes = minutes % 60;
                thisTime = thisHour + " " + MessageUtil.getMessage("hour") + " " + thisMinutes + " " + MessageUtil.getMessage("minute");
            } else {
                thisTime = minutes + " " + MessageUtil.getMessage("minute");
            }
            if (0 != genres.length()) {
                genres = MessageUtil.getMessage("genre") + ": " + genres + " ";
            }
            String duration = genres + thisTime;
        } else if (0 != genres.length()) {
            String duration = MessageUtil.getMessage("genre") + ": " + genres;
        }

        String directors = getActorTitles(APIConstant.ContentType.DIRECTOR);

        try {
            if (directors.length() == 0) {
                String thisDirectors = getActorTitlesIFNull(mPosterWithDetail.relation.directorPids);
                if (thisDirectors.length() != 0) {
                    String directorLine = "\n" + MessageUtil.getMessage("director") + ": " + thisDirectors;
                }
            } else {
                String directorLine = "\n" + MessageUtil.getMessage("director") + ": " + directors;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String actors = getActorTitles(APIConstant.ContentType.ACTOR);
        try {
            if (actors.length() == 0) {
                String thisActors = getActorTitlesIFNull(mPosterWithDetail.relation.actorPids);
                if (thisActors.length() != 0) {
                    String castLine = "\n" + MessageUtil.getMessage("cast") + ": " + thisActors;
                }
            } else {
                String castLine = "\n" + MessageUtil.getMessage("cast") + ": " + actors;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An episode with a series pid takes its series' type. Series show the VOD episode list;
     * broadcast and broadcast series show the catchup list and mark the page as TV archive; any
     * other type goes straight to the rights check.
     */
    private void loadSeasonsOrEpisodes(Poster poster) {
        APIConstant.ContentType type = APIUtil.getContentType(poster.pid);

        if (type == APIConstant.ContentType.EPISODE && poster.seriesPid != "") {
            type = APIUtil.getContentType(poster.seriesPid);
        }

        if (APIConstant.ContentType.SERIES == type) {
            vodEpisodesView.setEventListener(new VODEpisodesView.VODEpisodesViewEventListener() {

                @Override
                public void vodEpisodesfinishRenderLayout(boolean success, int height) {
                }

                @Override
                public void vodEpisodesPlayButtonClicked(Poster episode) {
                    mSpinner.show();
                    // Episodes inherit the detail image before playback.
                    episode.image = mPosterWithDetail.image;
                    playVideo(episode);
                }
            });
            vodEpisodesView.setDetailFragment(this);
            vodEpisodesView.loadData(poster);
            vodEpisodesView.setVisibility(View.VISIBLE);
        } else if (APIConstant.ContentType.BROADCAST == type || APIConstant.ContentType.BROADCAST_SERIES == type) {
            // Catchup content starts as free; the rights callbacks decide otherwise.
            isFreeAllEpisodes = true;
            catchupEpisodesView.setEventListener(new CatchupEpisodesView.CatchupEpisodesViewEventListener() {

                @Override
                public void catchupEpisodesfinishRenderLayout(boolean hasReminder, Point pointOfReminderBtn, Poster[] posters) {
                    // Kept for isShowOrangeBanner, then the rights check for the page's poster is
                    // started.
                    mCatchupEpisodeList = posters;

                    mContentDataManager.loadUserContentForCheckRight(mPoster, OTTApplication.sToken.token);
                    // show the reminder instruction on the TV page
                    if (Constant.PAGES.TV.equals(openedFromPageTag) && hasReminder && InstructionUtil.getInstance().getFirstDetailTv()) {
                        // Scrolls the reminder button toward mid-screen before pointing the
                        // instruction at it. Example: button at y = 1400, scroll view top at 200,
                        // height 800 gives 1200 - 400 = 800, so the view scrolls 800 and the
                        // pointer moves up by the actual scroll amount. A result of zero or less
                        // leaves the view unscrolled.
                        int reminderY = pointOfReminderBtn.y - Util.getPointOfView(scrollViewDetail).y;
                        int scrollTo = reminderY - (scrollViewDetail.getHeight() / 2);
                        if (scrollTo > 0) {
                            scrollViewDetail.scrollTo(0, scrollTo);
                            pointOfReminderBtn.y = pointOfReminderBtn.y - scrollViewDetail.getScrollY();
                        }
                        InstructionUtil.getInstance().showDetailPageInstructionTV(pointOfReminderBtn);
                    }

                }

                @Override
                public void catchupEpisodesPlayButtonClicked(Poster episode) {
                    mSpinner.show();
                    episode.image = mPosterWithDetail.image;
                    playVideo(episode);
                }
            });

            // LIVE items and mLoadAllEpisodes load every episode; otherwise the list is filtered.
            boolean filter;
            if ("LIVE".equals(mMediaType)) {
                filter = false;
            } else {
                if (mLoadAllEpisodes) {
                    filter = false;
                } else {
                    filter = true;
                }
            }

            CMSConfig config = WebCMSDataManager.getInstance().getConfig();
            // Initial selection of an upcoming episode: never in adult mode, always from the
            // reminder list, and otherwise per the config default for the TV page or the catalog,
            // true when it is "FUTURE" ignoring case.
            boolean selectedNext;
            if (config.isAdultMode) {
                selectedNext = false;
            } else if (Constant.PAGES.TV.equals(openedFromPageTag)) {
                selectedNext = "FUTURE".equalsIgnoreCase(config.tvDefault);
            } else if (Constant.PAGES.REMINDER.equals(openedFromPageTag)) {
                selectedNext = true;
            } else {
                selectedNext = "FUTURE".equalsIgnoreCase(config.catalogDefault);
            }

            if ((openedFromPageTag != null) && openedFromPageTag.equals(Constant.PAGES.REMINDER)) {
                // The reminder list reopens the exact pid captured in onCreate.
                mPosterWithDetail.pid = pId;
            }
            catchupEpisodesView.setDetailFragment(this);

            boolean showExpired = false;
            // True only when opened from the catalog page.
            boolean equals = Constant.PAGES.CATALOG.equals(openedFromPageTag);
            catchupEpisodesView.setReminderLayout(llReminderButton, tvReminderButton, llPlayButton);
            catchupEpisodesView.loadData(mPosterWithDetail, showExpired, selectedNext, filter, equals);
            catchupEpisodesView.setVisibility(View.VISIBLE);

            isShowReminder = true;

            isTVArchive = true;
        } else {
            isFreeAllEpisodes = true;
            mContentDataManager.loadUserContentForCheckRight(mPoster, OTTApplication.sToken.token);
        }

        GAFlurryHandler.getInstance().analyticsLogEvent("Episode Page", "Episode page loaded", "Click_" + mPoster.pid);
    }

    boolean isShowReminder = false;

    @Override
    public void finishLoadSeasons(boolean success, List<Season> seasons) {
        // do nothing
    }

    @Override
    public void finishLoadSeasonEpisodes(boolean success, Poster[] episodes) {
        // do nothing
    }

    @Override
    public void finishLoadCatchupEpisodes(boolean success, Poster[] episodes, String requestTag) {
        // do nothing

    }

    @Override
    public void finishLoadCatchupEpisodes(boolean success, Poster[] episodes) {

    }

    /**
     * Hides the spinner after 1000 ms and ends any auto-start. The episode list handed to the
     * player comes from the VOD view when it is visible, otherwise from the catchup view.
     */
    @Override
    public void finishLoadMediaUrl(boolean success, MediaUrl mediaUrl) {
        Log.d(LOG_TAG, "[finishLoadMediaUrl] success: " + success);

        mSpinner.hideAfterDelay(1000);
        mAlsoOpenMiniPlayer = false;

        if (success && mediaUrl != null) {

            mediaUrl.episodes = (vodEpisodesView.getVisibility() == View.VISIBLE) ?
                    vodEpisodesView.fullscreenPlayerEpisodes :
                    catchupEpisodesView.fullscreenPlayerEpisodes;

            mDelegate.openNexPlayer(mediaUrl);
            GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "User clicks on a play button", "Click_" + mPoster.pid);
        }
    }

    /**
     * Anonymous users get a login prompt; a known package opens the upsell flow; a null package
     * shows a generic error toast.
     */
    @Override
    public void needDisplayPurchasePopup(Subscription mSubscription) {
        mSpinner.hide();
        if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
            Util.showAnonymousRequestLoginPopup();
        } else {
            if (null != mSubscription) {
                mUnsubscribePackage = mSubscription;
                popUpShowBehavior();
            } else {
                Util.showToast(getActivity(), MessageUtil.getMessage("unknown_error"));
            }
        }
    }

    /**
     * Shows the social, play and watch-list buttons unless adult mode hides them, and the play
     * button only outside TV archive pages. A "Bookmark" tag of "true", ignoring case, marks the
     * item as on the watch list with tag "1". A missing or non-numeric "Rating" tag leaves 0, so
     * the average rating is shown instead.
     */
    @Override
    public void finishLoadBookMarkandStarRating(boolean success, UserContent userContent) {
        if (success && userContent != null) {
            //Handle UI for Tablet and Phone
            if (isAdultPage) {
            } else {
                llSocialButton.setVisibility(View.VISIBLE);
                if (WebCMSDataManager.getInstance().getConfig().recommendationEnable) {
                    llMessengerButton.setVisibility(View.VISIBLE);
                }
                llFacebookButton.setVisibility(View.VISIBLE);
            }

            if (!isTVArchive) {
                llPlayButton.setVisibility(View.VISIBLE);
            }
            if (isAdultPage) {
            } else {
                tvAddToList.setVisibility(View.VISIBLE);
            }

            // push instruction for watch list button if available
            if (!disableInstructionFromAnnouncement) {
                // The instruction is anchored to the watch-list button's screen position.
                Point pointOfWatchListBtn = Util.getPointOfView(tvAddToList);
                InstructionUtil.getInstance().showDetailPageInstruction(ScreenNavigation.getInstance().mSelectedPageTag, pointOfWatchListBtn);
            }

            //Update watch list
            if ("true".equalsIgnoreCase(userContent.tags.get("Bookmark"))) {
                tvAddToList.setTag("1");
                tvAddToList.setText(this.getActivity().getResources().getString(R.string.telenor_icon_add_to_list_remove));
            } else {
                tvAddToList.setTag("0");
                tvAddToList.setText(this.getActivity().getResources().getString(R.string.telenor_icon_add_to_list));
            }

            float starRating = 0;
            try {
                starRating = Float.valueOf(userContent.tags.get("Rating"));
            } catch (Exception exx) {

            }
            showStarRating(starRating);
        }
    }

    /**
     * Without rights, the purchase options are walked: with multiple packages a label is added per
     * option with an increasing index; otherwise the walk stops at the first option matching a
     * known subscription. Logged-in users on LIVE items then see the purchase popup. With rights,
     * LIVE items start playing at once.
     */
    @Override
    public void finishLoadUserContentForCheckRight(boolean success, UserContent userContent) {
        if (success && userContent != null) {
            //hasRights = false: user has no permission for the corresponding content
            if (!userContent.hasRights) {
                int i = 0;
                for (Map<String, String> purchaseOptions : userContent.purchaseOptions) {
                    final String productID = purchaseOptions.get("ProductPid");

                    if (isMultiplePackages) {
                        mUnsubscribePackage = Subscription.getSubscriptionById(productID);
                        setSubscriptionMode(userContent.hasRights, i);
                        i++;
                    } else {
                        mUnsubscribePackage = Subscription.getSubscriptionById(productID);
                        setSubscriptionMode(userContent.hasRights, i);

                        if (null != mUnsubscribePackage) {
                            break;
                        }
                    }
                }

                // LIVE content: show the purchase popup to logged-in users
                if ("LIVE".equals(mMediaType) && Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
                    needDisplayPurchasePopup(mUnsubscribePackage);
                }

            } else { // user has purchased the package
                if ("LIVE".equals(mMediaType)) {

                    mAlsoOpenMiniPlayer = true;
                    playVideo();
                }
                setSubscriptionMode(userContent.hasRights, 0);
            }
        }
    }

    /**
     * All episodes count as free only when every returned entry has rights; an empty array keeps
     * it true. Free live items that are on now start playing; otherwise the purchase options of
     * the first entry are walked as in the single-item check.
     */
    @Override
    public void finishLoadUserContentForCheckRightSeries(boolean success, UserContent[] userContents) {

        isFreeAllEpisodes = true;

        for (UserContent userContent : userContents) {
            if (!userContent.hasRights) {
                isFreeAllEpisodes = false;
                break;
            }
        }

        if (success) {

            if (isFreeAllEpisodes) {
                if ("LIVE".equals(mMediaType) && mPoster.isOnNow()) {

                    mAlsoOpenMiniPlayer = true;
                    playVideo();
                }
                setSubscriptionMode(isFreeAllEpisodes, 0);
            } else {
                int i = 0;
                for (Map<String, String> purchaseOptions : userContents[0].purchaseOptions) {
                    final String productID = purchaseOptions.get("ProductPid");

                    if (isMultiplePackages) {
                        mUnsubscribePackage = Subscription.getSubscriptionById(productID);
                        setSubscriptionMode(isFreeAllEpisodes, i);
                        i++;
                    } else {
                        mUnsubscribePackage = Subscription.getSubscriptionById(productID);
                        setSubscriptionMode(isFreeAllEpisodes, i);

                        if (null != mUnsubscribePackage) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A user rating above 0 is shown, otherwise the average; any fraction is shown as a half star.
     * Examples: 3.7 and 3.2 both give 3.5, 3.0 stays 3.0. The vote count appears only when above
     * zero.
     */
    private void showStarRating(float numberOfStars) {
        starRatingLayout.setVisibility(View.VISIBLE);
        boolean isUserRating = (numberOfStars > 0f) ? true : false;
        float fullStars = (float) Math.floor(isUserRating ? numberOfStars : mPosterWithDetail.rating);
        if ((isUserRating ? numberOfStars : mPosterWithDetail.rating) > fullStars) {
            fullStars += 0.5f;
        }

        starBarRating.setRating(fullStars);

        //EasyRec add RatingTotalVotes
        if (mPosterWithDetail.ratingTotalVotes > 0) {
            ratingTotalVote.setText("(" + mPosterWithDetail.ratingTotalVotes + ")");
        }
    }

    /**
     * Keeps an already chosen package; otherwise takes the first caProduct id of the poster that
     * matches a known subscription, or null when none matches.
     */
    private void setSubscriptionWithPoster(Poster thePoster) {
        if (null == mUnsubscribePackage) {
            Subscription theSubscription = null;

            for (int i = 0; null != thePoster.attributes && null != thePoster.attributes.caProduct && i < thePoster.attributes.caProduct.length; i++) {
                final String packageId = thePoster.attributes.caProduct[i];
                theSubscription = Subscription.getSubscriptionById(packageId);
                if (null != theSubscription) {
                    break;
                }
            }

            mUnsubscribePackage = theSubscription;
        }
    }

    /**
     * Decides whether a purchase banner is shown and sets mUnsubscribePackage to match. mPoster
     * borrows the detail attributes when its own product list is empty. Free content without
     * rights always shows the banner. The media-type test then chooses between checking the last
     * catchup episode's products against the user's subscriptions and showing the banner whenever
     * hasRight is false.
     */
    private boolean isShowOrangeBanner(final boolean hasRight) {
        Poster thisPoster = mPoster;
        boolean result = false;

        if ((null == thisPoster || null == thisPoster.attributes || null == thisPoster.attributes.caProduct ||
                0 == thisPoster.attributes.caProduct.length) && null != mPosterWithDetail &&
                null != mPosterWithDetail.attributes) {
            thisPoster.attributes = mPosterWithDetail.attributes;
        }

        if (null != thisPoster && null != thisPoster.attributes && null != thisPoster.attributes.caProduct &&
                0 < thisPoster.attributes.caProduct.length) {
            boolean theFreeContent = Util.isFreeContent(thisPoster.attributes.caProduct);
            if (theFreeContent && !hasRight) {
                // Special context: free with ppv
                result = true;
                setSubscriptionWithPoster(thisPoster);
                return result;
            }
        }

        if (APIUtil.getMediaType(thisPoster) != "LIVE") {
            // Normal case
            if (null != mCatchupEpisodeList && 0 < mCatchupEpisodeList.length) {
                Poster lastEpisodeDetail = mCatchupEpisodeList[mCatchupEpisodeList.length - 1];

                if (null != lastEpisodeDetail && null != lastEpisodeDetail.attributes
                        && null != lastEpisodeDetail.attributes.caProduct &&
                        0 < lastEpisodeDetail.attributes.caProduct.length) {

                    boolean hasPermission = APIUtil.hasPermission(lastEpisodeDetail.attributes.caProduct, OTTApplication.sMySubcriptionPids);

                    if (APIUtil.getMediaType(lastEpisodeDetail) != "LIVE") {
                        if (!hasRight || !hasPermission) {
                            result = true;
                            setSubscriptionWithPoster(lastEpisodeDetail);
                            return result;
                        }
                    } else if (!hasRight) {
                        result = true;
                        setSubscriptionWithPoster(thisPoster);
                        return result;
                    }
                } else if (!hasRight) {
                    result = true;
                    setSubscriptionWithPoster(thisPoster);
                    return result;
                }
            } else if (!hasRight) {
                result = true;
                setSubscriptionWithPoster(thisPoster);
                return result;
            }
        } else if (!hasRight) {
            result = true;
            setSubscriptionWithPoster(thisPoster);
            return result;
        }
        return result;
    }

    /**
     * Rebuilds the subscription area. The upsell branch puts the package title into the translated
     * text, replacing "<packagename>" or appending it after a space; e.g. "Available with
     * <packagename>" and "Sports" give "AVAILABLE WITH SPORTS". The free branch applies only to
     * free content with all episodes free and uses the config colours. Each call adds a new label
     * to subscriptionLL.
     */
    private void setSubscriptionMode(boolean hasRight, int objectOrder) {
        // The orange banner is only for users in DEFAULT login mode. It reads
        // mUnsubscribePackage.packageTitle, so without a package that isShowOrangeBanner has left
        // set no banner is shown.
        if (isShowOrangeBanner(hasRight) && Constant.USER_LOGIN_MODE == Constant.USER_MODE.DEFAULT) {
            if (null == mUnsubscribePackage) {
                return;
            }
            btnSubcribe.setText(MessageUtil.getMessage("btn_subscribe_now"));
            btnSubcribe.setVisibility(View.VISIBLE);

            // Add orange line
            String packageTitle = mUnsubscribePackage.packageTitle.trim();
            String subscriptionTitle = MessageUtil.getMessage("available_with_package");
            int index = subscriptionTitle.indexOf("<packagename>");

            if (index == -1) {
                subscriptionTitle = subscriptionTitle + " " + packageTitle;
            } else {
                subscriptionTitle = subscriptionTitle.replace("<packagename>", packageTitle);
            }
            // With multiple packages this method runs once per purchase option, so one label is
            // stacked per package.
            TextView textView = designSubscriptionLabel(subscriptionTitle.toUpperCase(), objectOrder);
            textView.setBackgroundColor(getResources().getColor(R.color.orange_subcribe_bar));
            subscriptionLL.addView(textView);

            TextViewCustom lineTextView = new TextViewCustom(getActivity());
            lineTextView.setBackgroundColor(getResources().getColor(R.color.white));
            lineTextView.setFontFamilyCustom(getActivity().getResources().getString(R.string.font_App_Normal));
            lineTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            subscriptionLL.setVisibility(View.VISIBLE);
        } else if (null != mPosterWithDetail.attributes && Util.isFreeContent(mPosterWithDetail.attributes.caProduct) && isFreeAllEpisodes) {
            btnSubcribe.setText(MessageUtil.getMessage("btn_subscribe_now"));
            btnSubcribe.setVisibility(View.GONE);

            // Add grey line
            String subscriptionTitle = MessageUtil.getMessage("detailpage.freecontent.headline");
            CMSConfig config = WebCMSDataManager.getInstance().getConfig();
            TextViewCustom textView = designSubscriptionLabel(subscriptionTitle.toUpperCase(), objectOrder);
            textView.setFontFamilyCustom(getActivity().getResources().getString(R.string.font_App_Normal));
            // The config colours must be parseable by Color.parseColor, which throws on anything
            // else.
            textView.setBackgroundColor(Color.parseColor(config.detailpageFreecontentLabelBackgroundcolor));
            textView.setTextColor(Color.parseColor(config.detailpageFreecontentLabelColor));
            subscriptionLL.addView(textView);

            TextView lineTextView = new TextView(getActivity());
            lineTextView.setBackgroundColor(getResources().getColor(R.color.white));
            lineTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            subscriptionLL.setVisibility(View.VISIBLE);
        } else {
            subscriptionLL.setVisibility(View.GONE);
            btnSubcribe.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a centred label of at most two lines with 5 dp vertical padding; callers set the
     * background colour.
     */
    private TextViewCustom designSubscriptionLabel(String title, int objectOrder) {
        TextViewCustom thisTextView = new TextViewCustom(getActivity());
        int padding = Util.convertDpToPixel(5, getActivity());
        thisTextView.setPadding(0, padding, 0, padding);
        thisTextView.setGravity(Gravity.CENTER);
        thisTextView.setMaxLines(2);
        thisTextView.setTextColor(getResources().getColor(R.color.detail_subscription_label_text_color));
        thisTextView.setText(title);
        return thisTextView;
    }

    @Override
    public void playVideo(Poster poster) {
        Log.e("Jane Roe", "locationCanPlay: " + OTTApplication.locationCanPlay);
        if (OTTApplication.locationCanPlay) {
            boolean geoBlockEnable = WebCMSDataManager.getInstance().getConfig().geoblockEnabled;
            Log.e(LOG_TAG, "[playVideo] [Check geoblock enable]: " + geoBlockEnable + " - [isGeoBlock]: " + Constant.IS_GEO_BLOCK);
            if (geoBlockEnable && Constant.IS_GEO_BLOCK) {
                mSpinner.hide();
                CustomPopup.showGeoBlockPopup();
            } else if (Util.authorizeUserPermissionForContent(poster)) {
                ScreenNavigation.getInstance().removeNexPlayer();
                mContentDataManager.loadMediaUrl(poster, OTTApplication.sToken.token, true);
            } else {
                mSpinner.hide();
                Util.showPermissionPopupForContent(poster);
            }
        } else {
            String message = MessageUtil.getMessage("error.geoblocking.access_denied");
            Log.e("Jane Roe", "message: " + message);
            ScreenNavigation.getInstance().showPopup(getActivity(), message);
            mSpinner.hide();
        }
    }

    /**
     * The tag is flipped only on success, so a failed request leaves the button unchanged; back
     * press is allowed again either way.
     */
    @Override
    public void finishAddOrRemoveToWatchList(boolean success) {
        mSpinner.hide();
        isDisableBackPress = false;
        if (success) {
            if ("0".equals(tvAddToList.getTag())) {
                tvAddToList.setTag("1");
                tvAddToList.setText(this.getActivity().getResources().getString(R.string.telenor_icon_add_to_list_remove));
            } else {
                tvAddToList.setTag("0");
                tvAddToList.setText(this.getActivity().getResources().getString(R.string.telenor_icon_add_to_list));
            }
        }
    }

    @Override
    public void finishLoadAgeRating(int age) {
        // The badge is one quarter of the poster width high and 14/13 of that wide; with W = 260
        // integer division gives 65 high and 65 * 14 / 13 = 70 wide. Ages of 0 or less leave it
        // hidden.
        if (age > 0) {
            imgAgeRating.setVisibility(View.VISIBLE);
            imgAgeRating.getLayoutParams().width = Constant.SIZE.DETAIL_POSTER_W / 4 * 14 / 13;
            imgAgeRating.getLayoutParams().height = Constant.SIZE.DETAIL_POSTER_W / 4;
            imgAgeRating.setImageResource(Util.getAgeRatingImageResouceId(age));
        }
    }

    /**
     * Sends the whole-star rating to the content service and twice that value to EasyRec, e.g. 4
     * stars go out as "8". The detail poster supplies the title and first image URL, so it must be
     * loaded.
     */
    private void sendRateAction(int numberStar) {
        Log.d(LOG_TAG, "[sendRateAction] number of start: " + numberStar);

        String tenantId = WebCMSDataManager.getInstance().getConfig().tenantId;
        String apiKey = WebCMSDataManager.getInstance().getConfig().apiKey;
        String userId = OTTApplication.sUserName;
        String itemId = mPoster.pid;
        String itemUrl = "";
        String itemImageUrl = "";

        if (mPosterWithDetail.images != null && mPosterWithDetail.images.urls.length > 0) {
            itemImageUrl = mPosterWithDetail.images.urls[0].url;
        }

        String itemDescription = mPosterWithDetail.title;

        mContentDataManager.performActionRating(2, itemId, OTTApplication.sToken.token, numberStar);

        //EasyRec
        mEasyRecDataManager.performRateAction(tenantId, apiKey, userId, itemId, itemUrl, itemDescription, itemImageUrl, String.valueOf(numberStar * 2));
    }

    @Override
    public void finishStarRating(boolean success) {
        // Re-enables rating touches whatever the result.
        isPerformRating = false;
    }

    /**
     * A ratio of 0 hides the progress bar; for movies the ratio becomes a whole percentage, e.g.
     * 0.456 gives 45. Other content types with a non-zero ratio leave the bar as it is.
     */
    @Override
    public void finishLoadMediaUrlToShowProgressBar(float ratio, String posterId) {
        Log.d(LOG_TAG, "[finishLoadMediaUrlToShowProgressBar] ratio: " + ratio + " - posterID: " + posterId);
        final Drawable drawable = getResources().getDrawable(R.drawable.on_now_progress_bar_style);
        if (ratio == .0f) {
            rlProgressBarPlaybackOffset.setVisibility(View.GONE);
        } else if (APIConstant.ContentType.MOVIE == APIUtil.getContentType(posterId)) {
            rlProgressBarPlaybackOffset.setVisibility(View.VISIBLE);
            int percentage = (int) (ratio * 100);
            progressBarPlaybackOffset.setProgress(percentage);
            progressBarPlaybackOffset.setProgressDrawable(drawable);
        }

    }

    @Override
    public void finishLoadChannelDetail(boolean success, Channel channel) {
        // do nothing
    }

    /**
     * Answer to the request in loadData: the channel is stored on both posters and its title
     * shown, hidden when empty. Failures leave the label unchanged.
     */
    @Override
    public void finishLoadChannelOfPoster(boolean success, Channel channel, Poster poster) {
        if (success && null != channel) {
            mPoster.channel = channel;
            if (null != mPosterWithDetail) {
                mPosterWithDetail.channel = channel;
            }

            txtChannelTitle.setText(channel.title);
            txtChannelTitle.setVisibility(TextUtils.isEmpty(channel.title) ? View.GONE : View.VISIBLE);
        }
    }
}
