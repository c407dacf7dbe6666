/*
 * Builds the MyTV screen: an optional promo slide, an "on now" carousel fragment, and a vertical
 * stack of tagged carousel views (catalog, watch list, recently watched, most viewed, related
 * items). initLayout registers the fragment as delegate of both data managers before any request
 * is sent, so replies can reach it. Each reply comes back through a delegate callback and is
 * routed, by tag or genre id, to the carousel created for it. A shared Handler and the isPause and
 * mOnNowTime fields drive an hourly refresh of the on-now data, which onResume restarts or
 * reschedules. onDestroyView detaches the delegates, cancels pending requests and callbacks, and
 * then nulls the managers and handler.
 */
package com.garrano.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.Genre;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterGenre;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.EasyRecDataManager;
import com.garrano.api.datamanager.EasyRecDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.CarouselListFragment;
import com.garrano.customcontrols.CarouselView;
import com.garrano.customcontrols.CarouselView_;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.customcontrols.PromoSlide.AbstractPromoSlideFragment;
import com.garrano.customcontrols.PromoSlide_v2.PromoSlide_v2;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.instruction.InstructionUtil;
import com.garrano.utils.AppRater;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

@EFragment(R.layout.fragment_mytv)
public class MyTVFragment extends AbstractFragment implements
        ContentDataManagerDelegate, ContentDataManagerDelegate.CatalogDataDelegate,
        EasyRecDataManagerDelegate {

    private static final String LOG_TAG = MyTVFragment.class.getSimpleName();
    private static final int MAX_POSTERS = 100;

    @ViewById(R.id.main_scroll_mytv)
    ScrollView mainScrollView;

    @ViewById
    LinearLayout promoLayout;

    @ViewById
    LinearLayout onNowLayout;

    @ViewById
    LinearLayout carouselLayout;

    @ViewById(R.id.image_Logo_Bottom_1)
    ImageView imgBottom1;

    @ViewById(R.id.image_Logo_Bottom_2)
    ImageView imgBottom2;

    @ViewById(R.id.rl_bottom)
    RelativeLayout rlBottom;

    @ViewById
    TextViewCustom tvArrowUp;

    PromoSlide_v2 mPromoSlide_v2;

    PromoSlide_v2.PromoSlide_v2Delegate promoSlideDelegate;
    AbstractPromoSlideFragment mPromoSlideView;

    /**
     * Only usable between initLayout and onDestroyView, which nulls it after clearing its three
     * delegates.
     */
    private ContentDataManager mContentDataManager = new ContentDataManager();
    private EasyRecDataManager mEasyRecDataManager = new EasyRecDataManager();

    /**
     * -1 means unset; the minute comparison in reloadOnNowWhenResume is skipped while it holds -1.
     */
    private long timeDelay = -1;
    /**
     * Built lazily by autoRefreshOnNowCarousel and reused for every hourly post, so removing
     * callbacks on mHandler stops the whole refresh chain.
     */
    private Runnable mRefreshRunnable;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so the
     * refresh runnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Start of page load; finishGetRelatedItems subtracts it to report the load time.
     */
    private long mStartTimeMilisecond;

    /**
     * True after onPause or onDestroyView; the refresh runnable does nothing while it is set,
     * which also ends its self-rescheduling.
     */
    private boolean isPause;
    /**
     * Time the on-now EPG data was last requested for; reloadOnNowWhenResume compares it with the
     * current time to decide whether data is stale.
     */
    private Date mOnNowTime;

    private CustomSpinner mSpinner;
    String tenantId, apiKey;

    /**
     * Delegates are cleared before the managers are nulled, so replies that arrive late do not
     * call back into a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        mContentDataManager.setDelegate(null);
        mContentDataManager.setCatalogDelegate(null);
        mContentDataManager.setPosterDataDelegate(null);
        mContentDataManager = null;

        // Cancels the three recommendation request tags so their callbacks are not delivered after
        // this point.
        mEasyRecDataManager.cancelAll(APIConstant.REQUEST_TAG.EASYREC_MOST_VIEWED);
        mEasyRecDataManager.cancelAll(APIConstant.REQUEST_TAG.EASYREC_RECOMMENDATIONS_FOR_USER);
        mEasyRecDataManager.cancelAll(APIConstant.REQUEST_TAG.EASYREC_RELATED_ITEMS);

        mEasyRecDataManager.setDelegate(null);
        mEasyRecDataManager = null;

        // A null token removes every pending callback and message, including a queued hourly
        // refresh.
        mHandler.removeCallbacksAndMessages(null);
        mRefreshRunnable = null;
        mHandler = null;

        isPause = true;
        destroyChildrenFragments();

        if(mPromoSlideView != null) {
            mPromoSlideView.onDestroyView();
        }

        if(mPromoSlide_v2 != null) {
            mPromoSlide_v2.onDestroyView();
        }

        promoSlideDelegate = null;
        super.onDestroyView();
    }

    /**
     * Adds the promo slide only when the config enables it. The layout height is the item height
     * plus padding on both sides; for example, a height of 200 with padding 10 gives 220. The
     * spinner shown by initLayout is hidden in either case.
     */
    private void initPromoSlide() {
        if (WebCMSDataManager.getInstance().getConfig().promoSlideEnabled) {
            mPromoSlide_v2 = new PromoSlide_v2(getActivity());
            promoLayout.getLayoutParams().height = Constant.PROMO_SLIDE_ITEM_V2.SIZE.HEIGHT + Constant.PROMO_SLIDE_ITEM_V2.PADDING * 2;
            promoLayout.addView(mPromoSlide_v2);
            if(promoSlideDelegate != null) {
                promoSlideDelegate.onPromoSlideInitiated();
            }
        }
        mSpinner.hide();
    }


    /**
     * Runs after the annotated views are injected. Delegates are set before initPromoSlide and the
     * carousel requests start. initCarousels is posted to a new Handler, so it runs on a later
     * loop turn, after this method returns.
     */
    @AfterViews
    public void initLayout() {

        promoSlideDelegate = MainActivity.getInstance().promoslideDelegate;
        mSpinner = (CustomSpinner) MainActivity.getInstance().findViewById(R.id.spinner);

        mSpinner.show();

        isPause = false;
        tenantId = WebCMSDataManager.getInstance().getConfig().tenantId;
        apiKey = WebCMSDataManager.getInstance().getConfig().apiKey;

        // Taken before any request starts, so the logged load time covers the whole page.
        mStartTimeMilisecond = new Date().getTime();

        mContentDataManager.setDelegate(this);
        mContentDataManager.setCatalogDelegate(this);
        mEasyRecDataManager.setDelegate(this);

        initPromoSlide();

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initCarousels();
            }
        });

        GAFlurryHandler.getInstance().analyticsLogScreen("MyTV content CRSL is loaded");


        boolean mTriggerRaterPopup = WebCMSDataManager.getInstance().getConfig().triggerRaterPopup;
        // The static flag is set after the first popup, so later creations of this screen skip it
        // while the flag stays true.
        if (mTriggerRaterPopup && DateUtil.checkThanOneMinute(Constant.TIME_SESSION_POPUP)) {
            if (!Constant.HAVE_TRIGGER_POPUP_FOR_ONE_MINUTE) {
                AppRater.getInstance().isShowRateDialog();
                Constant.HAVE_TRIGGER_POPUP_FOR_ONE_MINUTE = true;
                GAFlurryHandler.getInstance().analyticsLogEventForGA("Rater popup", "MyTV trigger popup", "");
            }

        }

        // Rescales both bottom logos against imgViewHeight. Multiplying before dividing keeps
        // integer precision: with a width of 140 and imgViewHeight 70, the first logo gets
        // 140*130/70 = 260.
        if(Util.getDevice() == "mob" && Constant.SIZE.SCREEN_W == 480) {
            int imgViewHeight = Util.convertDpToPixel(70, getActivity());

            Log.e("[Alex Carter] imgBottom1 width", "" + imgBottom1.getLayoutParams().width);
            imgBottom1.getLayoutParams().width = imgBottom1.getLayoutParams().width * 130 / imgViewHeight;
            imgBottom1.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

            Log.e("[Alex Carter] imgBottom2 width", "" + imgBottom2.getLayoutParams().width);
            imgBottom2.getLayoutParams().width = imgBottom2.getLayoutParams().width * 120 / imgViewHeight;
            imgBottom2.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        // Reports the vertical scroll offset to the promo slide delegate on every scroll change,
        // if a delegate was set.
        mainScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = mainScrollView.getScrollY();
                if(promoSlideDelegate != null) {
                    promoSlideDelegate.onPageScrollTop(scrollY);
                }
            }
        });

        tvArrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mainScrollView != null) {
                    mainScrollView.fullScroll(View.FOCUS_UP);
                }
            }
        });
    }

    /**
     * The runnable is created once. When it runs while not paused and the on-now fragment exists,
     * it clears that fragment, requests EPG data for the current hour, and schedules itself again
     * with -1, giving an hourly chain. If it is paused or the fragment is missing, nothing is
     * reposted and the chain stops until reloadOnNowWhenResume starts it again.
     */
    private void autoRefreshOnNowCarousel(long delay) {
        if (mRefreshRunnable == null) {
            mRefreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isPause) {
                        CarouselListFragment fragmentCarousel = (CarouselListFragment) fragmentManager.findFragmentByTag(Constant.ON_NOW_TAG);
                        if (fragmentCarousel != null) {
                            fragmentCarousel.initEmptyLayout();
                            mOnNowTime = DateUtil.getCurrentHour();
                            mContentDataManager.loadEPGData(mOnNowTime, Constant.ON_NOW_TAG, Constant.ON_NOW_TAG, false, true);
                            autoRefreshOnNowCarousel(-1);
                        }
                    }
                }
            };
        }

        // -1 means: wait until the start of the next hour
        long l = delay;
        // Only whole minutes are counted. At 10:25:40 the delay is (60-25)*60*1000 = 2,100,000 ms,
        // so the run lands at about 11:00:40.
        if (delay == -1) {
            l = (60 - Calendar.getInstance().get(Calendar.MINUTE)) * 60 * 1000;
        }
        // Each call adds a post. A second call before the first fires would queue the runnable
        // twice, which is why reloadOnNowWhenResume clears the handler before reposting.
        mHandler.postDelayed(mRefreshRunnable, l);

    }

    /**
     * isPause is false on the first resume after initLayout, so the on-now reload runs only when
     * coming back from a pause, and only if on-now is enabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");
        if (isPause) {
            isPause = false;
            if (WebCMSDataManager.getInstance().getConfig().mytvShowONNOW) {
                reloadOnNowWhenResume();
            }
        }

        if(mPromoSlideView != null) {
            mPromoSlideView.checkAndReloadData();
        }

        isPause = false;

        InstructionUtil.getInstance().showInstructionWithPageTag(Constant.PAGES.MYTV);

    }

    /**
     * Setting the flag before super makes any refresh already queued skip its work while the
     * screen is hidden.
     */
    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
    }

    /**
     * For the box layout, the two calendars are truncated to midnight, today's and that of
     * mOnNowTime (today's if null); a later day reloads the full day, otherwise the fragment just
     * resumes. For other layouts, data more than an hour old is refreshed at once, and otherwise
     * the next run is scheduled for the top of the hour.
     */
    private void reloadOnNowWhenResume() {
        boolean isBoxLayout = "box".equalsIgnoreCase(WebCMSDataManager.getInstance().getConfig().onNowCarouselLayout);

        if (isBoxLayout) {
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            if (mOnNowTime != null) {
                c2.setTime(mOnNowTime);
            }

            c1.set(Calendar.MILLISECOND, 0);
            c1.set(Calendar.SECOND, 0);
            c1.set(Calendar.MINUTE, 0);
            c1.set(Calendar.HOUR_OF_DAY, 0);

            c2.set(Calendar.MILLISECOND, 0);
            c2.set(Calendar.SECOND, 0);
            c2.set(Calendar.MINUTE, 0);
            c2.set(Calendar.HOUR_OF_DAY, 0);
            CarouselListFragment fragmentCarousel = (CarouselListFragment) fragmentManager.findFragmentByTag(Constant.ON_NOW_TAG);
            // For example, with mOnNowTime at 23:50 yesterday and a resume at 00:10, c2 is
            // yesterday's midnight and c1 today's, so the day's data is reloaded.
            if (c1.after(c2)) {
                if (fragmentCarousel != null) {
                    fragmentCarousel.showLoading();
                }
                mOnNowTime = Calendar.getInstance().getTime();
                mContentDataManager.loadEPGDataForOneDay(mOnNowTime, Constant.ON_NOW_TAG);
            } else if (fragmentCarousel != null) {
                fragmentCarousel.onResume();
            }
        } else {
            Date currentTime = new Date();
            // For example, with mOnNowTime at 14:00 and a resume at 15:05, 65 minutes have passed,
            // more than 3,600,000 ms. run() both refreshes and reschedules, and isPause was
            // already cleared by onResume.
            if (mOnNowTime != null && (currentTime.getTime() - mOnNowTime.getTime()) > 3600000L) {
                mRefreshRunnable.run();
            } else {
                // Together the two checks only pass when the current minute equals timeDelay. With
                // timeDelay 30, minute 30 refreshes, while minute 31 neither refreshes nor
                // reschedules.
                if (Calendar.getInstance().get(Calendar.MINUTE) >= timeDelay && timeDelay != -1) {
                    int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
                    if (timeDelay - currentMinute >= 0) {
                        mRefreshRunnable.run();
                    }
                } else {
                    // Pending posts are dropped first, so the runnable is queued once, for the
                    // next top of the hour.
                    mHandler.removeCallbacksAndMessages(null);
                    long delay = (60 - Calendar.getInstance().get(Calendar.MINUTE)) * 60 * 1000;
                    mHandler.postDelayed(mRefreshRunnable, delay);
                }
            }
        }

    }

    /**
     * Carousels are added in this order, which sets their vertical order. Each carousel is created
     * with its tag before its request is sent, so the matching callback can find it with
     * findViewWithTag. Most requests ask for paginationLimit + 1 items; recently watched asks for
     * paginationLimit * 2.
     */
    private void initCarousels() {

        String header;

        if (WebCMSDataManager.getInstance().getConfig().mytvShowONNOW) {
            header = MessageUtil.getMessage("on_now");
            String tvGuide = null;
            if (WebCMSDataManager.getInstance().getConfig().sideMenuLiveTVEnable) {
                tvGuide = MessageUtil.getMessage("tv");
            }
            createOnNowCarouselFragment(header, Constant.ON_NOW_TAG, tvGuide);
            // The box layout loads a whole day from now and has no hourly refresh; the other
            // layout loads the current hour and starts the hourly chain.
            if (WebCMSDataManager.getInstance().getConfig().onNowCarouselLayout.equals("box")) {
                mOnNowTime = Calendar.getInstance().getTime();
                mContentDataManager.loadEPGDataForOneDay(mOnNowTime, Constant.ON_NOW_TAG);
            } else {
                mOnNowTime = DateUtil.getCurrentHour();
                mContentDataManager.loadEPGData(mOnNowTime, Constant.ON_NOW_TAG, Constant.ON_NOW_TAG, false, true);
                autoRefreshOnNowCarousel(-1);
            }
        }

        String catalogGenreId = WebCMSDataManager.getInstance().getConfig().mytvCatalogDefaultSubnavId;
        // Catalog carousels are tagged with the genre id itself, which
        // finishLoadCatalogDataForGenre uses to look them up.
        if (!TextUtils.isEmpty(catalogGenreId)) {
            header = WebCMSDataManager.getInstance().getConfig().mytvCatalogDefaultSubnavTitle;
            createCarousel(header, catalogGenreId, MessageUtil.getMessage("catalog"));
            mContentDataManager.loadCatalogDataForGenre(catalogGenreId, 0, WebCMSDataManager.getInstance().getConfig().paginationLimit + 1);
        }

        header = MessageUtil.getMessage("watch_list");
        createCarousel(header, Constant.MYTV_CAROUSEL_TAG.WATCH_LIST, "");
        mContentDataManager.loadWatchList(OTTApplication.sToken.token, Constant.MYTV_CAROUSEL_TAG.WATCH_LIST, 0, WebCMSDataManager.getInstance().getConfig().paginationLimit + 1);

        header = MessageUtil.getMessage("recently_watched");
        createCarousel(header, Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED, "");
        mContentDataManager.loadRecentlyWatched(OTTApplication.sToken.token, Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED, 0, WebCMSDataManager.getInstance().getConfig().paginationLimit * 2);

        String catalogMostViewId = WebCMSDataManager.getInstance().getConfig().myTVCatalogMostViewId;
        if (!TextUtils.isEmpty(catalogMostViewId)) {
            String mostViewTitle = WebCMSDataManager.getInstance().getConfig().myTVCatalogMostViewTitle;
            createCarousel(mostViewTitle, catalogMostViewId, "");
            mContentDataManager.loadCatalogDataForGenre(catalogMostViewId, 0, WebCMSDataManager.getInstance().getConfig().paginationLimit + 1);
        }

        boolean isEasyrecEnable = WebCMSDataManager.getInstance().getConfig().easyrecEnable;
        if(isEasyrecEnable) {
            header = MessageUtil.getMessage("related_items");
            createCarousel(header, Constant.MYTV_CAROUSEL_TAG.RELATED_ITEMS, "");

            // The reply arrives in finishGetRelatedItems, which fills or removes the RELATED_ITEMS
            // carousel created just above.
            mEasyRecDataManager.getRelatedItems(tenantId, apiKey, "-1", OTTApplication.sUserName, 100, true);
        }
    }

    /**
     * Reuses the existing watch-list carousel if there is one; otherwise a new one is appended at
     * the bottom of carouselLayout. The delegate is set again before the request, and
     * mContentDataManager must not yet be nulled by onDestroyView.
     */
    public void reloadWatchlist() {
        CarouselView watchListCarousel = (CarouselView) carouselLayout.findViewWithTag(Constant.MYTV_CAROUSEL_TAG.WATCH_LIST);
        if (watchListCarousel == null) {
            createCarousel(MessageUtil.getMessage("watch_list"), Constant.MYTV_CAROUSEL_TAG.WATCH_LIST, "");
        } else {
            watchListCarousel.hideMessageEmpty();
            watchListCarousel.showLoading();
        }

        mContentDataManager.setDelegate(this);
        mContentDataManager.loadWatchList(OTTApplication.sToken.token, Constant.MYTV_CAROUSEL_TAG.WATCH_LIST, 0, WebCMSDataManager.getInstance().getConfig().paginationLimit + 1);
    }

    /**
     * The tag is stored both as carousel metadata and as the view tag; findViewWithTag returns the
     * first view whose tag matches.
     */
    private void createCarousel(String header, String tag, String navHeader) {
        CarouselView carouselView = CarouselView_.build(getActivity());
        carouselView.setMetaData(tag, header, navHeader);
        carouselView.setTag(tag);
        carouselLayout.addView(carouselView);
    }

    /**
     * Any fragment already holding this tag is removed before the new one is added, so onNowLayout
     * never holds two on-now carousels.
     */
    private void createOnNowCarouselFragment(String header, String tag, String navHeader) {
        CarouselListFragment fragmentCarousel = new CarouselListFragment();
        Bundle bun = new Bundle();
        bun.putString(Constant.CAROUSEL_TAG, tag);
        bun.putString("header", header);
        bun.putString("nav_header", navHeader);
        bun.putBoolean("is_mytv_page", true);
        fragmentCarousel.setArguments(bun);
        removeFragmentFromContainer(tag);
        addFragmentToContainer(fragmentCarousel, R.id.onNowLayout, tag);
        onNowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Results are routed by tag: the on-now tag goes to the fragment, and an empty result there
     * shows the missing-EPG message. Other tags go to the CarouselView with that tag. An empty
     * result still goes through loadData before the empty-state message, and recently-watched
     * results are filtered first.
     */
    @Override
    public void finishLoadData(Poster[] posters, String tag) {
        if (Constant.ON_NOW_TAG.equalsIgnoreCase(tag)) {
            CarouselListFragment fragmentCarousel = (CarouselListFragment) fragmentManager.findFragmentByTag(tag);
            if (fragmentCarousel != null) {
                fragmentCarousel.hideLoading();
                if (ArrayUtils.isEmpty(posters)) {
                    fragmentCarousel.showMessageEmpty(MessageUtil.getMessage("missing_epg_data"));
                } else {
                    fragmentCarousel.loadData(posters);
                }
            }
        } else {
            CarouselView carouselView = (CarouselView) carouselLayout.findViewWithTag(tag);
            if (carouselView != null) {
                carouselView.hideLoading();
                if (ArrayUtils.isEmpty(posters)) {
                    carouselView.loadData(posters);
                    displayEmptyCarousel(tag);
                } else {
                    carouselView.loadData(Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED.equalsIgnoreCase(tag) ? removeIncorrectRecentlyData(posters) : posters);
                }
            }

        }
    }

    /*Remove bad data*/
    private Poster[] removeIncorrectRecentlyData(Poster[] posters) {
        // Keeps posters whose pid does not start with the prefix, in their original order; if
        // every poster matches, an empty array is returned.
        List<Poster> hackPosters = new ArrayList<Poster>();
        for (Poster poster : posters) {
            if (!poster.pid.startsWith("LCH_")) {
                hackPosters.add(poster);
            }
        }

        return hackPosters.toArray(new Poster[hackPosters.size()]);
    }

    /**
     * Watch-list and recently-watched tags get their own message and icon code; every other tag
     * shows the generic message with a null icon.
     */
    private void displayEmptyCarousel(String tag) {
        CarouselView carouselView = (CarouselView) carouselLayout.findViewWithTag(tag);
        if (carouselView != null) {
            String emptyMsg = MessageUtil.getMessage("no_data_found_msg");
            String imgCode = null;
            if (Constant.MYTV_CAROUSEL_TAG.WATCH_LIST.equalsIgnoreCase(tag)) {
                emptyMsg = MessageUtil.getMessage("not_added_items_watchlist_yet");
                imgCode = getResources().getString(R.string.fa_add_to_watchlist);
            } else if (Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED.equalsIgnoreCase(tag)) {
                emptyMsg = MessageUtil.getMessage("watched_items_list_and_watchlist_added_items");
                imgCode = getResources().getString(R.string.fa_add_to_watchlist);
            }
            carouselView.showMessageEmpty(emptyMsg, imgCode);
            carouselView.hideLoading();
        }
    }


    /**
     * A failed request shows the same empty state as an empty result, provided a carousel with
     * this tag exists in carouselLayout.
     */
    @Override
    public void failLoadData(String tag) {
        displayEmptyCarousel(tag);
    }

    /**
     * Left empty, so results delivered here change nothing on this screen.
     */
    @Override
    public void finishLoadCatalogGenres(boolean success, Genre[] genres) {
    }

    /**
     * Unlike the watch-list and recently-watched carousels, a catalog carousel whose request fails
     * or returns nothing is removed from the layout instead of showing an empty message.
     */
    @Override
    public void finishLoadCatalogDataForGenre(boolean success, Poster[] posters, String genreId) {
        CarouselView carouselView = (CarouselView) carouselLayout.findViewWithTag(genreId);
        if (carouselView != null) {
            if (success && !ArrayUtils.isEmpty(posters)) {
                carouselView.loadData(posters);
            } else {
                carouselLayout.removeView(carouselView);
            }
        }
    }

    @Override
    public void finishGetViewAction(boolean success, float starRating) {
    }

    @Override
    public void finishLoadMoreDataForEPG(Poster[] posters, String id, APIConstant.DIRECTION direction) {

    }

    @Override
    public void finishLoadCatalogDataForAllGenre(boolean success, PosterGenre[] posterGenres) {

    }

    @Override
    public void finishLoadCatalogDataByGenreWithOrder(boolean success, Poster[] posters, String genreId, String orderId) {

    }


    /**
     * A failed or empty result removes the carousel. The load time, measured from
     * mStartTimeMilisecond, is logged only when the carousel was still present.
     */
    @Override
    public void finishGetRelatedItems(boolean success, Poster[] posters) {
        CarouselView carouselView = (CarouselView) carouselLayout.findViewWithTag(Constant.MYTV_CAROUSEL_TAG.RELATED_ITEMS);
        if (carouselView != null) {

            if (success && !ArrayUtils.isEmpty(posters)) {
                carouselView.loadData(posters);
            } else {
                carouselLayout.removeView(carouselView);
            }

            long loadTime = (new Date()).getTime() - mStartTimeMilisecond;

            GAFlurryHandler.getInstance().analyticsLogEvent("MyTV Page", "Load time MyTV Page", String.valueOf(loadTime) + " ms");
        }

    }

    /**
     * Fills the carousel tagged RECOMMENDATION_FOR_YOU or removes it on failure or an empty
     * result; if no view has that tag, the reply is ignored.
     */
    @Override
    public void finishGetRecommendationsForUser(boolean success, Poster[] posters) {
        CarouselView carouselView = (CarouselView) carouselLayout.findViewWithTag(Constant.MYTV_CAROUSEL_TAG.RECOMMENDATION_FOR_YOU);
        if (carouselView != null) {
            if (success && !ArrayUtils.isEmpty(posters)) {
                carouselView.loadData(posters);
            } else {
                carouselLayout.removeView(carouselView);
            }
        }
    }

    /**
     * Handles the carousel tagged MOST_VIEWED the same way: it is filled on success and removed on
     * failure or an empty result.
     */
    @Override
    public void finishGetMostViewedItems(boolean success, Poster[] posters) {
        CarouselView carouselView = (CarouselView) carouselLayout.findViewWithTag(Constant.MYTV_CAROUSEL_TAG.MOST_VIEWED);
        if (carouselView != null) {
            if (success && !ArrayUtils.isEmpty(posters)) {
                carouselView.loadData(posters);
            } else {
                carouselLayout.removeView(carouselView);
            }
        }
    }
}
