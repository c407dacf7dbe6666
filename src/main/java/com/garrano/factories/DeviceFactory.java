/*
 * Picks which concrete screen, adapter or poster view to create from the current screen mode and
 * values in the web CMS configuration. Each method reads the configuration when called and returns
 * a new instance, so a change to the configuration or to Constant.SCREENMODE affects only later
 * calls. Where the literal comes first in a comparison, a null configuration value selects the
 * default branch. Every factory method is static, and the singleton instance holds no state.
 */
package com.garrano.factories;

import android.content.Context;
import android.view.View;

import com.garrano.activities.MainActivity;
import com.garrano.api.data.Genre;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.customcontrols.PromoSlide.AbstractPromoSlideFragment;
import com.garrano.customcontrols.PromoSlide.PromoSlideFragment_;
import com.garrano.customcontrols.PromoSlide.PromoSlideLandscapeFragment_;
import com.garrano.customcontrols.poster.AbstractPosterView;
import com.garrano.customcontrols.poster.PosterView;
import com.garrano.customcontrols.poster.RecentlyWatchedItemV2;
import com.garrano.customcontrols.poster.SpecialPosterView;
import com.garrano.fragments.catalog.AbstractCatalogFragment;
import com.garrano.fragments.catalog.CatalogFilterBar;
import com.garrano.fragments.catalog.CatalogFragment_;
import com.garrano.fragments.catalog.CatalogFragment_v2_;
import com.garrano.fragments.catalog.VideoCatalogAdapter;
import com.garrano.fragments.catalog.VideoCatalogBothAdapter;
import com.garrano.fragments.search.AbstractSearchFragment;
import com.garrano.fragments.search.SearchFragment_v2_;
import com.garrano.fragments.search.SearchLandscapeFragment_v2_;
import com.garrano.fragments.tvarchive.AbstractRecordedTVFragment;
import com.garrano.fragments.tvarchive.RecordedTVFragment_;
import com.garrano.fragments.tvarchive.RecordedTVFragment_v2_;
import com.garrano.fragments.tvguide.TVAbstractFragment;
import com.garrano.fragments.tvguide.TVFragment_;
import com.garrano.fragments.tvguide.TVGuideGridMobileFragment_;
import com.garrano.fragments.tvguide.TVGuideLandscapeFragment_;
import com.garrano.fragments.tvguide.TVLandscapeFragment_;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;

public class DeviceFactory {
    public enum SCREEN_MODE {
        LANDSCAPE, PORTRAIT
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private volatile static DeviceFactory instance = new DeviceFactory();

    private DeviceFactory() {}

    public static DeviceFactory getInstance() {
        return instance;
    }

    /**
     * TV fragment
     * @param tvStyle
     */
    public static TVAbstractFragment getTVFragment(String tvStyle) {
        // The choice depends on the screen mode and this menu option; tvStyle matters only when
        // the option is "tvguide".
        String layoutTVGuide = WebCMSDataManager.getInstance().getConfig().tvguideMenuOptions;
        TVAbstractFragment fragment;
        if(Constant.SCREENMODE == SCREEN_MODE.LANDSCAPE) {
            // Example in landscape: "tvguide" with "TIME_LINE" gives TVGuideLandscapeFragment_,
            // "bychannel" gives it for any style, and any other option gives TVLandscapeFragment_.
            if("tvguide".equalsIgnoreCase(layoutTVGuide)) {
                if ("TIME_LINE".equalsIgnoreCase(tvStyle)) {
                    fragment = new TVGuideLandscapeFragment_();
                } else {
                    fragment = new TVLandscapeFragment_();
                }
            } else if("bychannel".equalsIgnoreCase(layoutTVGuide)) {
                fragment = new TVGuideLandscapeFragment_();
            } else {
                fragment = new TVLandscapeFragment_();
            }
        } else {
            // Portrait follows the same table with TVGuideGridMobileFragment_ and TVFragment_.
            if("tvguide".equalsIgnoreCase(layoutTVGuide)) {
                if ("TIME_LINE".equalsIgnoreCase(tvStyle)) {
                    fragment = new TVGuideGridMobileFragment_();
                } else {
                    fragment = new TVFragment_();
                }
            } else if("bychannel".equalsIgnoreCase(layoutTVGuide)) {
                fragment = new TVGuideGridMobileFragment_();
            } else {
                fragment = new TVFragment_();
            }
        }
        return fragment;
    }

    /**
     * Promo slide fragment
     */
    public static AbstractPromoSlideFragment createPromoSlideFragment() {
        // Both conditions must hold for the landscape variant, and the && means the promo source
        // is read only in landscape mode. Both builders receive the main activity instance.
        if ((SCREEN_MODE.LANDSCAPE == Constant.SCREENMODE)
            && WebCMSDataManager.getInstance().getConfig().promoSlideSource.equalsIgnoreCase("contentAPI")) {
            return  PromoSlideLandscapeFragment_.build(MainActivity.getInstance());
        }
        return PromoSlideFragment_.build(MainActivity.getInstance());
    }

    /**
     * Search fragment
     */
    public static AbstractSearchFragment createSearchFragment() {
        if (SCREEN_MODE.LANDSCAPE == Constant.SCREENMODE)
            return new SearchLandscapeFragment_v2_();
        return new SearchFragment_v2_();
    }

    /**
     * PosterView
     *
     * @param type
     * @param context
     * @param delegate
     */
    public static AbstractPosterView createPosterView(Constant.POSTER_TYPE type, Context context, PosterView.PosterViewDelegate delegate) {
        AbstractPosterView view;
        // Only the default PosterView receives the delegate; the recently-watched and special
        // views are built from the context alone.
        switch (type) {
            case RECENTLY_WATCHED:
                view = new RecentlyWatchedItemV2(context);
                break;
                
            case SPECIAL:
                view = new SpecialPosterView(context);
                break;
                
            default:
                view = new PosterView(context, delegate);
                break;
        }
        return view;
    }

    /**
     * Catalog Fragment
     */
    public static AbstractCatalogFragment createCatalogFragment() {
        AbstractCatalogFragment catalogFragment;
        // Only "carousels", in any letter case, selects CatalogFragment_; every other value,
        // including null, gives CatalogFragment_v2_.
        if("carousels".equalsIgnoreCase(Util.getCatalogTypeFromCMSConfig())) {
            catalogFragment = new CatalogFragment_();
        } else {
            catalogFragment = new CatalogFragment_v2_();
        }
        return catalogFragment;
    }

    /**
     * VideoCatalogAdapter
     *
     * @param context
     * @param data
     * @param additionHeaderView
     * @param filterBar
     * @param arrGenres
     */
    public static VideoCatalogAdapter createVideoCatalogAdapter(Context context, Poster[] data,
                                                                View additionHeaderView, CatalogFilterBar filterBar, Genre[] arrGenres) {

        VideoCatalogAdapter videoCatalogAdapter;
        // The genre array is passed only to VideoCatalogBothAdapter and the plain adapter never
        // sees it. The type "filters-with-carousels" is not "carousels", so createCatalogFragment
        // returns CatalogFragment_v2_ for the same configuration.
        if("filters-with-carousels".equalsIgnoreCase(Util.getCatalogTypeFromCMSConfig())) {
            videoCatalogAdapter = new VideoCatalogBothAdapter(context, data, additionHeaderView, filterBar, arrGenres);
        } else {
            videoCatalogAdapter = new VideoCatalogAdapter(context, data, additionHeaderView, filterBar);
        }
        return videoCatalogAdapter;
    }

    /**
     * Recorded TV Fragment
     */
    public static AbstractRecordedTVFragment createRecordedTVFragment() {
        AbstractRecordedTVFragment abstractRecordedTVFragment;
        // Same rule as the catalog but read from the TV archive type: "carousels" gives
        // RecordedTVFragment_, anything else RecordedTVFragment_v2_.
        if("carousels".equalsIgnoreCase(Util.getTVArchiveTypeFromCMSConfig())) {
            abstractRecordedTVFragment = new RecordedTVFragment_();
        } else {
            abstractRecordedTVFragment = new RecordedTVFragment_v2_();
        }
        return abstractRecordedTVFragment;
    }
}
