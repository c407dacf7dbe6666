/*
 * Application subclass that, at startup, publishes itself and its context through static fields
 * and fills Constant with screen sizes, language and package data. Only after that does it
 * configure WebCMSDataManager and the image cache. Static fields also carry the signed-in session
 * for other screens to read and write. The Volley ImageLoader and the cast manager are built on
 * first request and then reused. The cast manager is handed out only while the CMS config enables
 * casting.
 */
package com.garrano;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.android.volley.toolbox.ImageLoader;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.garrano.api.data.Token;
import com.garrano.api.data.User;
import com.garrano.api.data.UserSubscription;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.factories.DeviceFactory;
import com.garrano.modules.chromecast.VideoCastControllerActivity;
import com.garrano.utils.Constant;
import com.garrano.utils.ImageCacheManager;
import com.garrano.utils.LruBitmapCache;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.List;

public class OTTApplication extends Application {

    public static final String TAG = OTTApplication.class.getSimpleName();
    private ImageLoader mImageLoader;
    private static OTTApplication sInstance;
    public static Context sContext;

    public WebView ottnWebView = null;

    /**
     * Stays empty until setChromecastReceiverId runs, and is read only when the cast manager is
     * first built, so it must be set before the getCastManager call that creates it.
     */
    private static String RECEIVER_APPLICATION_ID = "";

    private static VideoCastManager mCastMgr = null;

    /**
     * Session state shared across screens; userIsExists decides login from sToken alone.
     */
    public static User sUser;
    public static Token sToken;
    public static List<String> sMySubcriptionPids;
    public static List<UserSubscription> sMySubscriptionPackages;

    public static boolean isBackground = false;

    public static String sUserName = "";
    public static String sPassword = "";
    public static String phoneNumber = "";
    public static boolean locationCanPlay = true;


    //For indicate volume value will be changed
    public static final double VOLUME_INCREMENT = 0.05;
    private Activity mCurrentActivity = null;

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;
        sContext = getApplicationContext();
        // Must run before initParams: it loads the saved language into Constant.SELECTED_LANG,
        // which initParams receives as an argument.
        initDefaultConstants();
        WebCMSDataManager.getInstance().initParams(sContext,
                "http://backend.example/3rd/config_android/",
                Util.getBrand(),
                Constant.SELECTED_LANG,
                Util.getDevice(), Constant.SIZE.PARAM_IMAGE_SIZE);

        ImageCacheManager.getInstance().init(getApplicationContext(), getPackageCodePath());

    }

    public static synchronized OTTApplication getInstance() {
        return OTTApplication.sInstance;
    }

    /**
     * Built once on the CMS manager's Volley request queue, so image requests share that queue;
     * later calls return the same loader.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(WebCMSDataManager.getInstance().getRequestQueue(),
                    new LruBitmapCache(1024));
        }
        return this.mImageLoader;
    }

    /**
     * True only when the token and both its strings exist and are non-empty; lengths 40 and 0 give
     * a product of 0 and so false.
     */
    public static boolean userIsExists() {
        return (sToken != null && sToken.refreshToken != null && sToken.tokenExpiration != null &&
                sToken.refreshToken.length() * sToken.tokenExpiration.length() > 0);
    }

    /**
     * Later sizes are derived from earlier ones, so the order of these assignments matters.
     */
    private void initDefaultConstants() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // SCREEN_W is always the shorter side and SCREEN_H the longer, whatever the orientation:
        // 1920x1080 and 1080x1920 both give 1080 and 1920.
        Constant.SIZE.SCREEN_W = Math.min(metrics.widthPixels, metrics.heightPixels);
        Constant.SIZE.SCREEN_H = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sizeOfWidth = Constant.SIZE.SCREEN_W;
        // Tablets are forced to landscape, take the real screen height, and size posters across
        // that longer side instead.
        if (Util.isTablet(getApplicationContext())) {
            Constant.SCREENMODE = DeviceFactory.SCREEN_MODE.LANDSCAPE;
            Constant.SIZE.SCREEN_H = Util.getRealScreenHeight(getApplicationContext());
            sizeOfWidth = Constant.SIZE.SCREEN_H;
        }
        // The chosen side is divided among the items per screen, less the poster padding; 1080
        // across 3 items gives 360 minus padding.
        Constant.SIZE.POSTER_W = Math.round(sizeOfWidth / Util.getNumberItemInScreen())
                -getResources().getDimensionPixelSize(R.dimen.poster_padding);

        // Posters keep a 135:195 width to height ratio, so a 340 px poster is 491 px tall; the
        // image area loses POSTER_PADDING on each side.
        Constant.SIZE.POSTER_H = Math.round((Constant.SIZE.POSTER_W * 195 / 135));
        Constant.SIZE.POSTER_IMG_W = Constant.SIZE.POSTER_W - Constant.SIZE.POSTER_PADDING * 2;
        Constant.SIZE.POSTER_IMG_H = Constant.SIZE.POSTER_H - Constant.SIZE.POSTER_PADDING * 2;

        // Logo height is a resource percentage of poster height and width follows at 80:50; 40
        // percent of 500 gives 200 by 320.
        Constant.SIZE.CHANNEL_LOGO_H = Math.round(Constant.SIZE.POSTER_H * Math.round(getResources().getInteger(R.integer.channel_logo_percent)) / 100);
        Constant.SIZE.CHANNEL_LOGO_W = Math.round(Constant.SIZE.CHANNEL_LOGO_H * 80 / 50);

        Constant.PACKAGE_NAME = this.getApplicationContext().getPackageName();

        Constant.SIZE.PROMO_CONTROL_W = Math.round(getResources().getInteger(R.integer.promo_control_with) * metrics.density);
        Constant.SIZE.PROMO_CONTROL_LARGE_W = Math.round(getResources().getInteger(R.integer.promo_control_with_large) * metrics.density);


        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));

        Log.d(TAG, "maxMemory:" + maxMemory + " densityDpi:" + metrics.densityDpi);

        if (metrics.densityDpi <= 213 || maxMemory <= 256) {
            int cacheSize = 80;
            if (metrics.densityDpi > 120 && maxMemory > 128) {
                cacheSize = 150;
            }
            cacheSize = cacheSize * 144 / 100;
        }

        // Promo height is 2/3.5 of the short side for "mob" and 20 percent of the long side
        // otherwise; a 1080 px "mob" width gives 617. Landscape mode then overrides it with half
        // the short side.
        float percentageHeightPromo = 0.20f;
        if ("mob".equals(Util.getDevice())) {
            percentageHeightPromo = 2f / 3.5f;
        }
        int sizeCompareWith = "mob".equals(Util.getDevice()) ? Constant.SIZE.SCREEN_W : Constant.SIZE.SCREEN_H;
        Constant.SIZE.PROMO_HEIGHT = (int) (sizeCompareWith * percentageHeightPromo);

        if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.LANDSCAPE) {
            Constant.SIZE.PROMO_HEIGHT = Constant.SIZE.SCREEN_W / 2;
        }

        // The side menu spans 80 percent of the short side for "mob" and half of it otherwise.
        float percentageWith = 0.5f;
        if ("mob".equals(Util.getDevice())) {
            percentageWith = 0.8f;
        }
        Constant.SIZE.SIDEMENU_WIDTH = (int) (percentageWith * Constant.SIZE.SCREEN_W);

        // Detail posters are 120 dp wide with the same 135:195 ratio; the player is half the short
        // side at 16:9, so 1280 gives 640 by 360.
        Constant.SIZE.DETAIL_POSTER_W = Util.convertDpToPixel(120, sContext);
        Constant.SIZE.DETAIL_POSTER_H = Math.round(Constant.SIZE.DETAIL_POSTER_W * 195 / 135);
        Constant.SIZE.PLAYER_W = Constant.SIZE.SCREEN_W / 2;
        Constant.SIZE.PLAYER_H = Constant.SIZE.PLAYER_W * 9 / 16;

        // For "mob" the subscription view fills the screen; otherwise its height is the short side
        // and its width is 40/53 of that height minus the upsell popup height.
        if ("mob".equals(Util.getDevice())) {
            Constant.SIZE.SUBSCRIPTION_WIDTH = Constant.SIZE.SCREEN_W;
            Constant.SIZE.SUBSCRIPTION_HEIGHT = Constant.SIZE.SCREEN_H;

        } else {
            Constant.SIZE.SUBSCRIPTION_HEIGHT = Constant.SIZE.SCREEN_W;
            Constant.SIZE.SUBSCRIPTION_WIDTH = (int) ((Constant.SIZE.SUBSCRIPTION_HEIGHT - getResources().getDimension(R.dimen.height_upsell_flow_popup)) * 40.0f / 53.0f);
        }

        float subscriptionScaleIpad = 1;
        if ("tab".equals(Util.getDevice())) {
            subscriptionScaleIpad = 1f;
        } else {
            subscriptionScaleIpad = 0.8f;
        }
        Constant.SIZE.LANDSCAPE_DETAIL_PAGE_WIDTH = (int) (Constant.SIZE.SCREEN_W * subscriptionScaleIpad);
        Constant.SIZE.LANDSCAPE_DETAIL_PAGE_HEIGHT = (int) (Constant.SIZE.SCREEN_H * subscriptionScaleIpad);

        // The language saved under LANGUAGES wins over the device language and is applied to the
        // app locale at once.
        SharedPreferences pref = getSharedPreferences("com.garrano.credential", 0);
        Constant.SELECTED_LANG = pref.getString("LANGUAGES",Util.getDeviceLang());
        Util.setAppLang(sContext,Constant.SELECTED_LANG);
        // If the lookup fails the error is only printed, leaving the version fields and UID at
        // their previous values.
        try {
            PackageInfo pInfo = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            Constant.APP_VERSION = pInfo.versionName;
            Constant.APP_PACKAGE_NAME = pInfo.packageName;
            Constant.APP_VERSION_CODE = pInfo.versionCode;


            ApplicationInfo app= this.getApplicationContext().getApplicationInfo();
            Constant.UID = app.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no effect on a cast manager that already exists, because the id is only passed at
     * creation.
     */
    public static void setChromecastReceiverId(String Id) {
        RECEIVER_APPLICATION_ID = Id;
    }

    /**
     * Requires the CMS config to be loaded, and returns null whenever it disables casting, even
     * after a manager was built, so callers must check for null.
     */
    public static VideoCastManager getCastManager(Context _context) {
        boolean isChromecastEnabled = WebCMSDataManager.getInstance().getConfig().isChromecastEnabled;
        if (isChromecastEnabled) {

            Log.d("CastDebug","Enable casting..");

            if (null == mCastMgr) {
                mCastMgr = VideoCastManager.initialize(_context, RECEIVER_APPLICATION_ID, VideoCastControllerActivity.class, "urn:x-cast:com.garrano.cast");
                mCastMgr.enableFeatures(2);
            }

            // Each call rebinds the shared manager to the caller's context.
            mCastMgr.setContext(_context);
            mCastMgr.setStopOnDisconnect(true);
            return mCastMgr;
        }

        return  null;
    }
}
