/*
 * Gathers the app's static helpers: screen-size and density maths, fragment transactions,
 * telephony and SMS, locale selection, CMS-config lookups, content permission checks with their
 * popups, promo and announcement filtering, and HMAC-SHA1 request signing. Most methods read
 * shared static state (MainActivity.getInstance(), WebCMSDataManager's config, Constant and
 * OTTApplication fields), so those must already be set up when the methods run. Methods that touch
 * views, windows or popups must run on the main thread. Signing runs as a chain:
 * generatorMSISDNSignature calls generatorSignature, which builds a base string from the URL and a
 * timestamp, then signs it with getEncryptedString. The filterOnNow methods reuse
 * authorizeUserPermissionForContent, and showPermissionPopupForContent picks the popup that
 * matches the same login mode.
 */
package com.garrano.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.activities.SplashActivity;
import com.garrano.api.data.CMSAnnoucementLNK;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.CMSPromoLNK;
import com.garrano.api.data.Channel;
import com.garrano.api.data.LNKItem;
import com.garrano.api.data.MsisdnResult;
import com.garrano.api.data.Poster;
import com.garrano.api.data.RequestParameter;
import com.garrano.api.data.Subscription;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIUtil;
import com.garrano.api.utils.PhoneNumberValidator;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.factories.DeviceFactory;
import com.garrano.listeners.ExoPlayerListener;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.talrimex.mytv.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;

public class Util {

    /**
     * Show Login Page Flag, = true => Show pre-login page
     */
    public static boolean mPreLoginPageFlag = true;

    /**
     * Get a brand name from application package name,
     * <p/>
     * default the function will return a general name (technetennis) if package name is not matching with customer's app.
     *
     * @return
     */
    public static String getBrand() {
        // The exact package-name match yields the short brand code, and any other package,
        // including the second one listed, yields the generic brand. getDeviceLang depends on this
        // result to choose between a fixed English locale and the device language.
        if ("com.talrimex.mytv".equals(Constant.PACKAGE_NAME)) {
            return "tn";
        } else if ("com.technetennis".equals(Constant.PACKAGE_NAME)) {
            return "technetennis";
        } else {
            return "technetennis";
        }
    }

    /**
     * Masks the size bits out of the application context's screenLayout. SIZE_LARGE and
     * SIZE_XLARGE are the two highest size values, so both give "tab", while small, normal and
     * undefined sizes give "mob".
     */
    public static String getDevice() {
        int smallLayout = OTTApplication.sContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (smallLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "tab";
        } else {
            return "mob";
        }
    }

    /**
     * Builds on getDevice's classification, so a large or xlarge screen shows 5 items per row and
     * any other screen shows 3.
     */
    public static int getNumberItemInScreen() {
        String device = getDevice();
        int numberItems = 3;
        if ("tab".equals(device)) {
            numberItems = 5;
        }
        return numberItems;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need
     *                to convert into pixels
     * @param context Context to get resources and device specific display
     *                metrics
     * @return An int value to represent px equivalent to dp depending on
     * device density
     */

    public static int convertDpToPixel(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi relative to the 160 dpi baseline and rounds to the nearest pixel.
        // For example, 10 dp at 480 dpi gives 10 * 3 = 30 px.
        int px = Math.round(dp * (metrics.densityDpi / 160f));
        return px;
    }

    /**
     * Does the inverse of convertDpToPixel but truncates instead of rounding. For example, 1080 px
     * at 480 dpi gives 1080 / 3 = 360 dp, and 1081 px also gives 360.
     */
    public static int convertPixelsToDp(int pixels, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int dp = (int) (pixels / (metrics.densityDpi / 160f));
        return dp;
    }

    /**
     * Returns quietly when no MainActivity instance exists or it is finishing, because a
     * transaction on a dying activity's fragment manager would be pointless. Otherwise it
     * delegates to the FragmentManager overload.
     */
    public static void addFragment(int placeholder, Fragment frag, boolean tab, boolean addToBackStack, String tag) {
        final MainActivity activity = MainActivity.getInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        addFragment(activity.getSupportFragmentManager(), placeholder, frag, tab, addToBackStack, tag);
    }
    

    /**
     * When tab is true, the fragment replaces whatever occupies the placeholder; otherwise it is
     * stacked on top of it. Both the fragment and any back-stack entry use the same tag, so
     * popBackStack(tag) can later unwind it.
     */
    public static void addFragment(FragmentManager fm, int placeholder, Fragment frag, boolean tab, boolean addToBackStack, String tag) {
        FragmentTransaction fragTrans = fm.beginTransaction();
        if (tab) {
            fragTrans.replace(placeholder, frag, tag);
        } else {
            fragTrans.add(placeholder, frag, tag);
        }
        if (addToBackStack) {
            fragTrans.addToBackStack(tag);
        }
        try {
            // commitAllowingStateLoss lets the commit go through even after onSaveInstanceState.
            // Any exception is only printed, so callers get no signal that the fragment was not
            // added.
            fragTrans.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /**
         * Infers the device's natural orientation from the current rotation and configuration.
         * Landscape at rotation 0 or 180, or portrait at rotation 90 or 270, means the unrotated
         * display is landscape. Every other combination, including an undefined configuration
         * orientation, reports portrait.
         */
        public static int getDeviceDefaultOrientation(Context sInstance) {
        WindowManager wm = (WindowManager) sInstance.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = sInstance.getResources().getConfiguration();

        int rotation = wm.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    public static String getSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        String sizeName;
        // Maps the masked size bits to a label. Any value outside the four known sizes, such as
        // SCREENLAYOUT_SIZE_UNDEFINED, becomes "undefined".
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeName = "small";
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeName = "large";
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeName = "normal";
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeName = "xlarge";
                break;

            default:
                sizeName = "undefined";
        }
        return sizeName;
    }

    /**
     * Hiding the soft keyboard needs a window token, so nothing happens when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {

        if(activity.getCurrentFocus() != null) {
            InputMethodManager inpmgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inpmgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Multiplies by the density factor and returns the unrounded float. For example, 3 dp at
     * density 1.5 gives 4.5 px, while dip2px would give 5.
     */
    public static float convertDPIToPixel(final int size, final Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        float value = size * scale;
        return value;
    }

    /**
     * Blocks while reading the URL's content, so the caller must run it off the main thread, where
     * Android rejects network I/O. It returns null for an empty or null URL and for any
     * malformed-URL or I/O failure, and the stream is closed in every case once opened.
     */
    public static Drawable downloadImageDrawable(String imageURL) {
        InputStream is = null;
        Drawable drawableImage = null;
        try {
            if (!TextUtils.isEmpty(imageURL)) {
                is = (InputStream) new URL(imageURL).getContent();
                drawableImage = Drawable.createFromStream(is, "src");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return drawableImage;
    }

    /**
     * Treats large and xlarge screens as tablets, the same split that getDevice uses, but this
     * version reads the passed context instead of the application context.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * get home page after login
     *
     * @param page
     * @return
     */
    public static String getHomePage(String page) {
        // Compares case-insensitively and returns the canonical constant. The literal "CUTV" maps
        // to the recorded-TV page, and any unmatched value falls back to the TV page. The page
        // argument must not be null.
        if (page.equalsIgnoreCase(Constant.PAGES.MYTV)) {
            return Constant.PAGES.MYTV;
        } else if (page.equalsIgnoreCase(Constant.PAGES.CATALOG)) {
            return Constant.PAGES.CATALOG;
        } else if (page.equalsIgnoreCase(Constant.PAGES.ADULT)) {
            return Constant.PAGES.ADULT;
        } else if (page.equalsIgnoreCase("CUTV")) {
            return Constant.PAGES.RECORDED_TV;
        } else {
            return Constant.PAGES.TV;
        }
    }

    /**
     * Get the Model of the device
     *
     * @return The Model of the device
     */
    public static String getAndroidDeviceName() {
        return Build.MODEL;
    }

    /**
     * If the screen width DPI is smaller than 321, it is a smaller screen device
     *
     * @return true if the screen width DPI < 321.
     */
    public static boolean isScreenWidthLowerThan321DPIs(Context context) {
        // Converts the cached screen width in Constant.SIZE to dp at this context's density. For
        // example, 720 px at 320 dpi is 360 dp, which is not below 321, so the result is false.
        return convertPixelsToDp(Constant.SIZE.SCREEN_W, context) < 321;
    }

    /**
     * Makes the same check as the width test, against the cached screen height and the 481 dp
     * limit.
     */
    public static boolean isScreenHeightLowerThan481DPIs(Context context) {
        return convertPixelsToDp(Constant.SIZE.SCREEN_H, context) < 481;
    }

    /**
     * Only GSM and CDMA radios count as cellular-capable. PHONE_TYPE_NONE, SIP and any other type
     * fall through to false.
     */
    public static boolean checkCellularDataCapable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isCellularDataCapable = false;
        switch (tm.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_CDMA:
            case TelephonyManager.PHONE_TYPE_GSM:
                isCellularDataCapable = true;
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
            default:
                break;
        }
        return isCellularDataCapable;
    }

    /**
     * Returns one of three kinds of value: "-1" when the device has no cellular radio, "Carrier"
     * when the operator name is empty or could not be read, or the operator name itself.
     * checkSimExist relies on these two sentinel strings.
     */
    public static String getCarrierName(Context context) {
        String carrierName = "-1";
        boolean isCellularDataCapable = checkCellularDataCapable(context);
        if (isCellularDataCapable) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                carrierName = telephonyManager.getNetworkOperatorName();
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(carrierName)) {
                carrierName = "Carrier";
            }
        }
        return carrierName;
    }

    /**
     * Only returns "hu_hu" or "en_us". The generic brand always gets "en_us", and other brands get
     * "hu_hu" only when the device locale's language is Hungarian. Both values use the lower-case
     * underscore form that getSupportLangs produces for its keys.
     */
    public static String getDeviceLang() {
        String deviceLang;
        if("technetennis".equalsIgnoreCase(getBrand())) {
            deviceLang = "en_us";
        } else {
        	deviceLang = OTTApplication.sContext.getResources()
                .getConfiguration().locale.getLanguage().toString();
            if("hu".equalsIgnoreCase(deviceLang)) {
                deviceLang = "hu_hu";
            } else {
                deviceLang = "en_us";
            }
        }
        return deviceLang;
    }
    
    /**
     * Keeps only the first two characters as the locale language, so "hu_hu" becomes "hu".
     * deviceLang must therefore be at least two characters long. The copied configuration is
     * applied to this context's resources only.
     */
    public static void setAppLang(Context context, String deviceLang) {
    	Configuration conf = new Configuration(context.getResources().getConfiguration());
    	conf.locale = new Locale(deviceLang.substring(0, 2));
    	context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
    }

    /**
     * Check if there is a SIM card in the device
     */
    public static Boolean checkSimExist(Context mContext) {
        try {

            String carrier = getCarrierName(mContext);

            // A real operator name counts as a SIM being present, while the "-1" and "Carrier"
            // sentinels from getCarrierName, or any exception, mean no SIM.
            if (carrier != null && !carrier.equalsIgnoreCase("Carrier") && !carrier.equalsIgnoreCase("-1")) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Send SMS
     * @param activity
     *            Current activity
     * @param phone
     *            Phone number
     * @param message
     *            Message
     * @param sentReceiver
     *            Received
     * @param deliveredReceiver
     *            Delivered
     */
    public static void sendSMS(final Activity activity, final String phone, final String message, final BroadcastReceiver sentReceiver,
                               final BroadcastReceiver deliveredReceiver) {
        // Everything runs on the UI thread because the popup branch builds views. The SIM check
        // runs again on every call, so the retry button simply calls sendSMS once more and falls
        // into either the send branch or the popup again.
        activity.runOnUiThread(new Runnable() {

            public void run() {
                boolean isSimExist = Util.checkSimExist(OTTApplication.sContext);
                if (isSimExist) {
                    // Both PendingIntents use request code 0 and flags 0 with distinct actions,
                    // and the receivers are registered for those same action strings, so the sent
                    // and delivered callbacks reach the matching receiver.
                    PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SENT"), 0);
                    PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_DELIVERED"), 0);

                    activity.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
                    activity.registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"));

                    SmsManager sms = SmsManager.getDefault();
                    sms.sendTextMessage(phone, null, message, sentPI, deliveredPI);
                } else {
                    final CustomPopup customPopup = CustomPopup.getInstance(activity, 34);
                    View.OnClickListener[] onClickListeners = {new View.OnClickListener() {
                        public void onClick(View arg0) {
                            customPopup.closePopup();
                            // retry sending the SMS
                            sendSMS(activity, phone, message, sentReceiver, deliveredReceiver);
                        }
                    }, new View.OnClickListener() {
                        public void onClick(View arg0) {
                            customPopup.closePopup();
                        }
                    }};
                    customPopup.showPopup(MessageUtil.getMessage("an_error_occurred"), MessageUtil.getMessage("sms_error"),
                            2, new String[]{MessageUtil.getMessage("retry"), MessageUtil.getMessage("cancel")}, onClickListeners, null);
                }
            }

        });
    }

    public static boolean isValidEmail(String stringValidate) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(stringValidate);
        return matcher.matches();
    }

    public static boolean isValidNumber(String number) {
        PhoneNumberValidator pnva = new PhoneNumberValidator();
        return pnva.validate(number);
    }

    /**
     * Parses the number against the given region code, so national formats resolve to that
     * region's calling code, and returns the "+" plus digits E.164 form. Parse failures propagate
     * to the caller as NumberParseException.
     */
    public static String formatE164(String countryCode, String number) throws NumberParseException, NumberFormatException {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, countryCode);
        String e164PhoneNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        return e164PhoneNumber;
    }

    /**
     * Silently ignores a null context or text, whereas the resource-id overload does no null check
     * at all.
     */
    public static void showToast(Context context, String text) {
        if(null == context || null == text) return;
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast(Context context, int resId) {
        Toast toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Starts the splash screen without a transition animation, then finishes the current activity
     * so that back does not return to it.
     */
    public static void switchToSplashActivity(Activity currentActivity) {
        Intent i = new Intent(currentActivity, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        currentActivity.startActivity(i);
        currentActivity.finish();
    }

    /**
     * Get Phone number
     * @param currentActivity
     *            Current context
     * @return Phone number in E164 format
     */
    public static String getPhoneNumber(Activity currentActivity) {
        // Reads the line number through this activity's TelephonyManager. The result is never
        // null; see getDevicePhoneNumber for the fallbacks.
        TelephonyManager telephonyManager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return getDevicePhoneNumber(telephonyManager);
    }
    
    /**
     * Never returns null. A missing line number, an unknown region or a parse failure all produce
     * an empty string. On success, the E.164 form is passed through verifyPhoneNumber, which
     * strips the leading calling-code prefix.
     */
    public static String getDevicePhoneNumber(TelephonyManager telephonyManager) {
        String phoneNumber = telephonyManager.getLine1Number();

        // Some devices don't have the ability to read the phonenumber from the SIM card and will return null or a blank string, we need to handle it
        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            phoneNumber = "";
        }

        // Get Country Code
        String countryCode = telephonyManager.getSimCountryIso();

        // The SIM's country ISO code comes first. The network's country code is used only when the
        // SIM gives none, and null is mapped to an empty region, which makes the parse fail for
        // numbers without a "+" prefix.
        if (countryCode == null || countryCode.trim().length() == 0) {
            countryCode = telephonyManager.getNetworkCountryIso();
        }

        if (countryCode == null) {
            countryCode = "";
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumberProto = null;
        try {
            // libphonenumber expects an upper-case region code such as "HU". Both the parse and
            // the format can throw, and each failure leaves an empty result.
            phoneNumberProto = phoneUtil.parse(phoneNumber, countryCode.toUpperCase());
            phoneNumber = verifyPhoneNumber(phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164));

        } catch (RuntimeException e) {
            phoneNumber = "";
        } catch (NumberParseException e) {
            phoneNumber = "";
        }
        return phoneNumber;
    }
    
    public static String verifyPhoneNumber(String phoneNumber) {
        // Removes only a leading "+36" or "36", once. For example, "+3612345678" becomes
        // "12345678", while "0612345678" is left unchanged.
        return phoneNumber.replaceFirst("^(\\+36|36)", "");
    }

    /**
     * Keep the screen on or let it turn off
     */
    public static void keepScreenOn(Activity activity, boolean isKeepOn) {
        Log.d("PSL", "Utils keepScreenOn screenOn: " + isKeepOn);
        try {
            // A null activity is ignored, and any window exception is swallowed, so callers cannot
            // tell whether the flag changed.
            if (activity != null) {
                if (isKeepOn) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        } catch (Exception e) {
        }
    }

    /** Get Age rating logo */
    public static int getAgeRatingImageResouceId(int ageRating) {
        // Only the ratings 6, 12, 16 and 18 have a badge drawable. Any other value returns -1,
        // which callers must check before using it as a resource id.
        int res = -1;
        switch (ageRating) {
            case 6:
                res = R.drawable.age_rating_6;
                break;
            case 12:
                res = R.drawable.age_rating_12;
                break;
            case 16:
                res = R.drawable.age_rating_16;
                break;
            case 18:
                res = R.drawable.age_rating_18;
                break;

        }
        return res;
    }

    /**
     * Reads the detected country and the whitelist from WebCMSDataManager, so the config must be
     * loaded first.
     */
    public static boolean isGeoBlock() {
        String country = WebCMSDataManager.getInstance().mCurrentCountry;
        String whiteListConutries = WebCMSDataManager.getInstance().getConfig().geoblockWhitelistedCountries;
        String msg;
        boolean isGeoBlock = false;
        // The whitelist is tested with contains on the config string, so a country code that
        // appears anywhere in it passes. An empty or "UNKNOWN" country is never blocked. A blocked
        // country can still be let through when the current user name appears in the whitelisted
        // users. An analytics event records the outcome in both cases.
        if (whiteListConutries.contains(country) || "".equals(country) || country.equalsIgnoreCase("UNKNOWN")) {
            msg = "Country whitelisted";
        } else {
            msg = "Country not whitelisted";
            isGeoBlock = true;
            String username = OTTApplication.sUserName;
            int userIndex = WebCMSDataManager.getInstance().getConfig().geoblockWhitelistedUsers.indexOf(username);
            if (userIndex != -1) {
                isGeoBlock = false;
            }
        }
        GAFlurryHandler.getInstance().analyticsLogEvent("GeoIP", msg, country);
        return isGeoBlock;
    }

    /** This function will check content expired or still available */
    public static boolean availableUntilIsValid(Poster poster) {
        boolean availableUntilIsValid = false;
        // A null poster or an availableUntil of zero counts as not valid. Both times go through
        // DateUtil's string form and back to a Date, and availability must be strictly after the
        // show's end, so equal instants give false.
        if (poster != null && poster.availableUntil != 0) {
            String availableUntil = DateUtil.getDate(poster.availableUntil, null);
            Date availableUntilDate = DateUtil.getDateFormat(availableUntil, null);

            String endTime = DateUtil.getDate(poster.end, null);
            Date endTimeDate = DateUtil.getDateFormat(endTime, null);

            // Valid only if availableUntilDate is after endTime,
            // otherwise the showtime is expired.
            if (availableUntilDate.after(endTimeDate)) {
                availableUntilIsValid = true;
            }
        }
        return availableUntilIsValid;
    }

    /**
     * Switch current screen mode orientation at app
     *
     * @param activity
     */
    public static void changeScreenMode(Activity activity) {
        // Sensor-based orientations let the device flip between the two landscape, or the two
        // portrait, directions while staying locked to the mode chosen in Constant.SCREENMODE.
        if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * make a text at specified index from another text into bold text
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String value, String pattern) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // A pattern that is empty or only whitespace leaves the text unstyled, so a lone space
        // never bolds anything.
        if (pattern.length() > 0 && !pattern.trim().equals("")) {
            String textToSearch = Util.unAccent(value.toLowerCase(Locale.US));
            String patternToSearch = Util.unAccent(pattern.toLowerCase(Locale.US));

            // The search is case-insensitive and accent-insensitive, and only the first match is
            // bolded. For example, with value "Café Noir" and pattern "cafe", both sides normalise
            // to "cafe", so characters 0 to 4 of the original text become bold. The indices from
            // the normalised text are applied to the original value.
            int startingIndex = textToSearch.indexOf(patternToSearch);
            int endingIndex = startingIndex + patternToSearch.length();

            // A missing pattern gives startingIndex -1, and the whole value is then appended
            // without any span.
            if (startingIndex < 0 || endingIndex < 0) {
                builder = builder.append(value);
            } else {
                if (startingIndex >= 0 && endingIndex >= 0) {
                    builder.append(value);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), startingIndex, endingIndex, 0);
                }
            }
        } else {
            builder = builder.append(value);
        }

        return builder;
    }

    private static String unAccent(String s) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex then
        // deletes those marks. For example, "é" becomes "e".
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }

    /**
     * Get Real screen device, work around, only call it when height is lower
     * than width during device rotation
     *
     * @return screen height of landscape mode
     */
    @SuppressLint("NewApi")
    public static int getRealScreenHeight(Context context) {
        // getRealMetrics includes the areas covered by system bars. Taking the larger side means
        // the result is the long edge whatever the current rotation. For example, a 1080x1920
        // panel returns 1920 in either orientation.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        return Math.max(realWidth, realHeight);
    }

    /** Parse color from string
     * @param color
     * @return
     */
    public static int parseColorFromString(String color) {
        // Null or empty input returns -1, which as an ARGB int is opaque white. A leading "#" is
        // added when missing, so "FF0000" is parsed as "#FF0000". Color.parseColor throws
        // IllegalArgumentException for text it cannot read.
        int hexColor = -1;
        if (null != color && color.length() > 0) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            hexColor = Color.parseColor(color);
        }
        return hexColor;
    }

    // falls back to the device specific TV style when selectedTVGuideStyle is empty
    public static String getTVGuideStyle() {
        String tvStyle = WebCMSDataManager.getInstance().getConfig().selectedTVGuideStyle;
        if(TextUtils.isEmpty(tvStyle)) {
            // Landscape screen mode selects the tablet TV style, and portrait selects the phone TV
            // style.
            if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.LANDSCAPE) {
                tvStyle = WebCMSDataManager.getInstance().getConfig().styleTVTablet;
            } else {
                tvStyle = WebCMSDataManager.getInstance().getConfig().styleTV;
            }
        }
        return tvStyle;
    }

    /** This method to get width of divece
     * @param activity
     * @return
     */
	public static int getWidthOfDevice(Activity activity) {
		// Display.getSize reports the area available to the app, which can be smaller than the
		// physical panel that getRealScreenHeight measures.
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		return width;
	}

    /**
     * This method to get height of divice
     * @param context
     * @return
     */
    public static int getHeightOfDevice(Context context) {
        // Reads the height from resource display metrics, which follow the current orientation, so
        // the value changes when the device rotates.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        return height;
    }

	/**
	 * sort list of Poster
	 * @param posters
	 * @param isAscend
	 */
	public static void sortEpisodeRecentlyAdded(List<Poster> posters, final boolean isAscend) {
		// Sorts the caller's list in place by each poster's start value. isAscend only decides
		// which operand comes first in the comparison.
		Collections.sort(posters, new Comparator<Poster>() {
            public int compare(Poster poster1, Poster poster2) {
            	String p1 = Long.toString(poster1.start);
        		String p2 = Long.toString(poster2.start);
                if (isAscend) {//ascending order
                    return p1.compareTo(p2);
                } else {//descending order
                	return p2.compareTo(p1);
                }
            }
        });
	}
	
	/** This method to get pages from CMS config, visible at side menu
	 * @return
	 */
	public static List<String> getVisiblePages() {
		
		// The MyTV page and the catalog page are always listed. The TV, recorded-TV, account and
		// adult pages depend on their config flags. The insertion order here is the order in which
		// the side menu receives the pages.
		List<String> pages = new ArrayList<String>();
		CMSConfig config = WebCMSDataManager.getInstance().getConfig();
		pages.add(Constant.PAGES.MYTV);
		if(config.sideMenuLiveTVEnable) 
			pages.add(Constant.PAGES.TV);
		if(config.sidemenuRecordedTVEnable) 
			pages.add(Constant.PAGES.RECORDED_TV);
		pages.add(Constant.PAGES.CATALOG);
		if(config.myAccountEnable)
			pages.add(Constant.PAGES.MY_ACCOUNT);
		if(config.adultEnable) 
			pages.add(Constant.PAGES.ADULT);
		return pages;
	}

	/**
	 * Converts a view's window position into coordinates relative to the top of the main
	 * container. It subtracts the gap between the full display height and the container's measured
	 * height. For example, with a 1920 px display, an 1800 px container and a view at y=500, the
	 * result is y=380. The container must already be measured, and MainActivity must exist.
	 */
	public static Point getPointOfView(View view) {

		int[] location = new int[2];
		view.getLocationInWindow(location);

        View global = MainActivity.getInstance().findViewById(R.id.container_layout);
        DisplayMetrics dm = new DisplayMetrics();
        MainActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int globalTopOffset = dm.heightPixels - global.getMeasuredHeight();
        location[1] -= globalTopOffset;
        Point point = new Point(location[0], location[1]);
        return point;
	}

	/** Get langs list map from CMSConfig
     * @return
     */
    public static Map<String, String> getSupportLangs() {
        Map<String, String> langs = new HashMap<String, String>();
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ArrayList<LinkedTreeMap<String, String>> supportLangs = null;
        try {
            // supportLangs is a JSON array of objects that each carry "abbr" and "displayName".
            // Gson decodes untyped objects as LinkedTreeMap, which is why the loop can read them
            // as maps. A parse failure is only printed and leaves the map empty.
            supportLangs = gson.fromJson(WebCMSDataManager.getInstance().getConfig().supportLangs, ArrayList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (supportLangs != null) {
            for (LinkedTreeMap<String, String> language : supportLangs) {
                // Normalises the abbreviation to the key form used elsewhere. For example, "hu-HU"
                // becomes "hu_hu".
                String lang = language.get("abbr").replace("-", "_").toLowerCase();
                String displayName = language.get("displayName");
                langs.put(lang, displayName);
            }
        }
        // With no usable config entries, the method returns the Constant.LANGUAGES map itself, not
        // a copy.
        if (langs.isEmpty()) {
            langs = Constant.LANGUAGES;
        }
        return langs;
    }
    
    /**
     * Returns the display name for Constant.SELECTED_LANG, or null when that key is not among the
     * supported languages.
     */
    public static String getCurrentlanguage () {
    	String lang = getSupportLangs().get(Constant.SELECTED_LANG);
        return lang;
    }

    public static void setSplashImagePhoneForView (View view) {
    	if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.PORTRAIT) {
	    	// Runs only in portrait mode. The width-to-height ratio picks the splash artwork:
	    	// 0.5625 is 9:16 and 0.625 is 10:16. For example, 1080x1920 gives exactly 0.5625 and
	    	// uses splash_phone_56, while 1080x1620 gives about 0.667 and uses splash_phone_65.
	    	float ratio = (float) Constant.SIZE.SCREEN_W / Constant.SIZE.SCREEN_H;
	    	Log.d("Util", "[setSplashImagePhoneForView] " + ratio);
	    	int dID;
	    	if (ratio <= 0.5625) {
	    		dID = R.drawable.splash_phone_56;
	    	} else if (ratio <= 0.625) {
	    		dID = R.drawable.splash_phone_60;
	    	} else {
	    		dID = R.drawable.splash_phone_65;
	    	}
	    	view.setBackgroundResource(dID);
    	}
    }
    
    /**
     * Formats the line number with "HU" as the default region. A parse or format failure is only
     * printed, and the raw, possibly null, line number is returned unchanged.
     */
    public static String getMSISDN(Context appContext) {
    	TelephonyManager tMgr = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
    	String mPhoneNumber = tMgr.getLine1Number();
    	try {
			mPhoneNumber = Util.formatE164("HU", mPhoneNumber).toString();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
        return mPhoneNumber;
    }

    /**
     * Generate Msisdn signature data for query
     *
     * @param method
     * @param baseURL
     * @param sec
     * @return
     */
    public static String generatorMSISDNSignature(HttpMethod method, String baseURL, String sec) {
        // Passes straight to the shared signing routine with the given method, URL and secret.
        return generatorSignature(method, baseURL, sec);
    }

    /**
     * Generate signature data for query
     *
     * @param method
     * @param baseURL
     * @param sec
     * @return
     */
    private static String generatorSignature(HttpMethod method, String baseURL, String sec) {
        // add timestamp parameter
        RequestParameter nameValuePair = new RequestParameter();
        // The only parameter added is a timestamp floored to the start of the UTC hour. The
        // signature is therefore stable within an hour, and the server must produce the same value
        // to verify it.
        nameValuePair.key = "timestamp";
        nameValuePair.value = String.valueOf(getTimestamp());
        List<RequestParameter> listParam = new ArrayList<RequestParameter>();
        listParam.add(nameValuePair);

        // generate signature data
        String signatureBase = getSignatureBase(method, baseURL, listParam);
        String signature = getEncryptedString(signatureBase, sec);
        return signature;
    }

    /**
     * Prepare signature
     *
     * @param method
     * @param baseURL
     * @param listParam
     * @return
     */
    private static String getSignatureBase(HttpMethod method, String baseURL, List<RequestParameter> listParam) {
        // The query string of baseURL is split on "&", and each pair on its first "=". These pairs
        // join the timestamp in listParam, so the caller's list is extended.
        URL url = null;
        try {
            url = new URL(baseURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // param
        String paramTemp = url.getQuery();
        if (!TextUtils.isEmpty(paramTemp)) {
            String[] params = paramTemp.split("&");
            for (String pair: params) {
                int idx = pair.indexOf("=");
                RequestParameter nameValuePair = new RequestParameter();
                nameValuePair.key = pair.substring(0, idx);
                nameValuePair.value = pair.substring(idx + 1);
                listParam.add(nameValuePair);
            }
        }

        String normParms = getNormalizedUrlString(url);
        String requParams = getNormalizedParams(listParam);

        String builder = "";
        builder += String.format("%s&", method.name().toUpperCase(java.util.Locale.getDefault()));
        builder += String.format("%s&", urlEncode(normParms));
        builder += String.format("%s", urlEncode(requParams));

        return builder;
    }

    /**
     * Get url
     *
     * @param url
     * @return
     */
    private static String getNormalizedUrlString(URL url) {

        // A URL without an explicit port reports -1, so the protocol's default port (80 for http,
        // 443 for https) is used for the check below.
        int port = url.getPort();
        if (port == -1) {
            port = url.getDefaultPort();
        }

        String normParms = url.getProtocol() + "://" + url.getHost();
        // the port is left out only for http on 80 and https on 443
        if ((!"http".equals(url.getProtocol()) || port != 80) && (!"https".equals(url.getProtocol()) || port != 443)) {
            normParms += ":" + url.getPort();
        }
        // Only the path is kept after the host and port. The query is dropped here because its
        // pairs are signed separately through the parameter list.
        normParms += url.getPath();

        return normParms;
    }

    /**
     * get request params
     *
     * @param listParam
     * @return
     */
    private static String getNormalizedParams(List<RequestParameter> listParam) {
        StringBuilder readParams = new StringBuilder();

        // Sorts the caller's list in place using RequestParameter's natural ordering, then appends
        // key=value for each pair in that order.
        Collections.sort(listParam);
        for (RequestParameter nameValuePair: listParam) {
            readParams.append(String.format("%s=%s", nameValuePair.key, nameValuePair.value));
        }

        return readParams.toString();
    }

    /**
     * url  coding
     *
     * @param value
     * @return
     */
    private static String urlEncode(String value) {

        // Keeps letters, digits and "-_.~" as they are, and writes every other character as "%"
        // plus the upper-case hex of its char value. For example, ":" becomes "%3A" and "/"
        // becomes "%2F".
        String unreserved = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            if (unreserved.indexOf(value.charAt(i)) != -1) {
                builder.append(value.charAt(i));
            } else {
                builder.append("%" + String.format("%s", Integer.toHexString(value.charAt(i)).toUpperCase(java.util.Locale.getDefault())));
            }
        }
        return builder.toString();
    }

    /**
     * signature encryption
     *
     * @param value
     * @param sec
     * @return
     */
    private static String getEncryptedString(String value, String sec) {
        // The secret itself is percent-encoded before being used as the HMAC key, so the server
        // must derive its key the same way.
        String apiSecretValue = urlEncode(sec);

        byte[] bytesValue;
        String paramEncrypt = "";

        try {
            SecretKeySpec key = new SecretKeySpec((apiSecretValue).getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            bytesValue = value.getBytes("UTF-8");
            byte[] rawHmac = mac.doFinal(bytesValue);

            // Base64.DEFAULT is used, so the encoded signature ends with a line break.
            paramEncrypt = Base64.encodeToString(rawHmac, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // Any encoding, algorithm or key failure is only printed, and the method then returns an
        // empty string instead of a signature.
        return paramEncrypt;
    }

    /**
     * get timestamp
     *
     * @return
     */
    private static int getTimestamp() {
        TimeZone zone = TimeZone.getTimeZone("UTC");
        Calendar cal = Calendar.getInstance(zone);
        // Zeroing minutes, seconds and milliseconds floors the time to the hour in UTC. For
        // example, 14:37:12 UTC becomes 14:00:00, and the value returned is that instant in epoch
        // seconds, cast to int.
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long currentTimestamp = cal.getTimeInMillis() / 1000;
        return (int) currentTimestamp;
    }

    public static MsisdnResult parseNetworkErrorResponse(NetworkResponse response) {
        MsisdnResult result = null;
        Gson gson = new Gson();
        try {
            // Decodes the error body with the charset named in the response headers, then maps the
            // JSON onto MsisdnResult. A null response or body, or an unsupported charset, gives
            // null. Gson syntax errors are not caught and reach the caller.
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = gson.fromJson(str, MsisdnResult.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Checking if the caProduct array contains the free package Id.
     * @param caProductsArray
     * @return
     */
    public static boolean isFreeContent(String[] caProductsArray) {
    	boolean result = false;
    	// A null or empty product list is never free. A product counts as free when its id ends
    	// with the config's subscriptionFreePid, and the first such product ends the search.
    	if (null == caProductsArray || ArrayUtils.isEmpty(caProductsArray)) return result;
        for (String caproduct : caProductsArray) {
            if (caproduct.endsWith(WebCMSDataManager.getInstance().getConfig().subscriptionFreePid)) return true;
        }
        return result;
    }

    /**
     * Function to remove a View of ViewGroup.
     * @param view
     * @return
     */
    public static boolean removeViewOutOfParentView(View view) {
        // Returns false only when the view has no parent. Once a parent exists, the method reports
        // true even if removeView threw.
        ViewGroup v = (ViewGroup)view.getParent();
        if (v == null)
            return false;
        try {
            v.removeView(view);
        } catch (Exception e) { }
        return true;
    }

    /**
     * Function to finish All activity in an application, Not only this current activity
     * @param context
     */
    public static void finishAllActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing SplashActivity in the
        // task. The EXIT extra set to true travels with the intent that reaches it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        context.startActivity(intent);
    }

    /**
     * Function to get Catalog type from CMSConfig
     */
    public static String getCatalogTypeFromCMSConfig() {
    	String mCatalogType;
    	CMSConfig config = WebCMSDataManager.getInstance().getConfig();
    	// Uses the tablet or phone catalog layout setting according to isTablet on the application
    	// context.
    	if (Util.isTablet(OTTApplication.sContext)) {
    		// get catalog type:tablet mode
    		mCatalogType = config.catalogpageTabletMode;
    	} else {
    		// get catalog type:phone mode
    		mCatalogType = config.catalogpagePhoneMode;
    	}
    	return mCatalogType;
    }

    /**
     * Function to get TV Archive type from CMSConfig
     */
    public static String getTVArchiveTypeFromCMSConfig() {
        String mTVArchiveType;
        CMSConfig config = WebCMSDataManager.getInstance().getConfig();
        // Chooses between the tablet and phone catch-up page settings, following the same split as
        // the catalog type.
        if (Util.isTablet(OTTApplication.sContext)) {
            // get TV archive type:tablet mode
            mTVArchiveType = config.cutvpageTabletMode;
        } else {
            // get TV archive type:phone mode
            mTVArchiveType = config.cutvpagePhoneMode;
        }
        return mTVArchiveType;
    }



    /**
     * Function to check user permission to subscription content
     * @param poster
     * @return true if content in user's subscription or in free content OTT.
     */
    public static boolean authorizeUserPermissionForContent(Poster poster) {
    	boolean result = true;
        boolean inUserSubscription = false;
        boolean isFree = false;
        boolean isFreeOTTContent = false;
        // A live poster is judged by its channel, looked up with the current adult-mode flag. The
        // channel's own free flag and product list are checked first, and the poster's product
        // list is used only when the channel has no attributes. The channel lookup must not return
        // null.
        if (poster.isOnNow()) { // Live Channel type
            Channel posterChannel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid, WebCMSDataManager.getInstance().getConfig().isAdultMode);
            isFree = posterChannel.isFree;
            if (posterChannel.attributes != null) {
            	inUserSubscription = APIUtil.isSubscribed(posterChannel.attributes.caProduct, OTTApplication.sMySubscriptionPackages);
                isFreeOTTContent = isFreeContent(posterChannel.attributes.caProduct);
			} else if (poster.attributes != null) {
				inUserSubscription = APIUtil.isSubscribed(poster.attributes.caProduct, OTTApplication.sMySubscriptionPackages);
                isFreeOTTContent = isFreeContent(poster.attributes.caProduct);
			}
        } else { // VOD or Catchup type
            isFree = poster.isFree;
            if (poster.attributes != null) {
                inUserSubscription = APIUtil.isSubscribed(poster.attributes.caProduct, OTTApplication.sMySubscriptionPackages);
                isFreeOTTContent = isFreeContent(poster.attributes.caProduct);
            }
        }
        // Anonymous users get access only to content marked free or carrying the free product.
        // Logged-in users also get access when APIUtil finds the content in their subscription
        // packages. Content with no attributes is therefore allowed only through its isFree flag.
        if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
            if (!isFreeOTTContent && !isFree) {
                result = false;
            }
        } else {
            if (!inUserSubscription && !isFree && !isFreeOTTContent) {
                result = false;
            }
        }
    	return result;
    }

    /**
     * Show popup according to user's current status:
     * 1. User with all rights: Anonymous login user, Logged user and Subscribed user.
     * 2.1. User in Anonymous mode: Pop-up login anonymous
     * 2.2. User in Logged mode: Pop-up Package selection
     * @param poster
     */
	public static void showPermissionPopupForContent(Poster poster) {
		// Anonymous users are asked to log in. Logged-in users are sent to subscription selection
		// with the player hidden.
		if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
			showAnonymousRequestLoginPopup();
		} else {
			Util.showSubscriptionPackagePopup(poster, true);
		}
	}

    /**
     * Function to show popup login required in Anonymous mode
     */
    public static void showAnonymousRequestLoginPopup() {
        // The popup has two buttons: log in, or keep browsing. The title is deliberately empty,
        // and the message comes from the anonymous-browsing texts.
        final CustomPopup customPopup = CustomPopup.getInstance(MainActivity.getInstance(), 5252);
        View.OnClickListener[] onClickListeners = {new View.OnClickListener() {
            public void onClick(View arg0) {
                // show login page for user
                if (!isTablet(MainActivity.getInstance())) {
                    // On phones, the full-screen player is first taken out of full screen and the
                    // orientation is forced to portrait, so that the login fragment opens in the
                    // layout it expects.
                    if (ScreenNavigation.getInstance().mExoPlayerFragment != null &&
                            ScreenNavigation.getInstance().mExoPlayerFragment.isFullScreen) {
                        ExoPlayerListener.sInstance.exoPlayerZoomButtonClicked(false);
                    }
                    // Change screen orientation back to portrait mode
                    MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                // The full-screen window flag is cleared before the popup closes and the login
                // fragment opens, so the status bar is visible on the login screen.
                MainActivity.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                customPopup.closePopup();
                ScreenNavigation.getInstance().initLoginAnonymousFragment();
            }
        }, new View.OnClickListener() {
            public void onClick(View arg0) {
                customPopup.closePopup();
            }
        }};
        String mMoreDetailPopup1 = MessageUtil.getMessage("popup.anonymousbrowsing.btn.login");
        String mMoreDetailPopup2 = MessageUtil.getMessage("popup.anonymousbrowsing.btn.continue");

        String message = MessageUtil.getMessage("popup.anonymousbrowsing.login_to_watch_content");
        customPopup.showPopup("" , message, 2, new String[]{
                mMoreDetailPopup1, mMoreDetailPopup2}, onClickListeners, null);
    }
	
	/**
	 * Function to show Subscription packages list popup:
	 * 2.2. User in Logged mode: Pop-up Package selection
	 * Show Subscription screen will base on SubscriptionBUS.displaySubscriptionScreen
	 * @param poster, hidePlayer
	 */
	public static void showSubscriptionPackagePopup(Poster poster, boolean hidePlayer) {
		Subscription subscription = null;
		String pid = "";
		// Only the first product id is used to find the subscription, so caProduct must hold at
		// least one entry whenever attributes are present. Without attributes, the lookup runs
		// with an empty id.
		if(poster.attributes != null) {
			pid = poster.attributes.caProduct[0];
		}
		subscription = Subscription.getSubscriptionById(pid);
		
		// The phone orientation reset runs even when no subscription is found. In that case the
		// screen leaves full screen and turns to portrait, but no subscription screen appears.
		if (!Util.isTablet(MainActivity.getInstance())) { 
			if (ScreenNavigation.getInstance().mExoPlayerFragment != null && 
					ScreenNavigation.getInstance().mExoPlayerFragment.isFullScreen) {
				ExoPlayerListener.sInstance.exoPlayerZoomButtonClicked(false);
			}
			// change orientation to Portrait for All platform
			MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		if (subscription != null) {
			SubscriptionBUS.displaySubscriptionScreen(subscription, new SubscriptionBUS(), hidePlayer);
		}
	}

    /**
     * Show Subscription screen will base on SubscriptionBUS.displaySubscriptionScreen
     * @param subscription
     * @param hidePlayer
     */
    public static void showSubscriptionPackagePopup(Subscription subscription, boolean hidePlayer) {
        // Works like the Poster overload but takes the subscription directly. A null subscription
        // still triggers the phone player and orientation reset but shows nothing.
        if (!Util.isTablet(MainActivity.getInstance())) {
            if (ScreenNavigation.getInstance().mExoPlayerFragment != null &&
                    ScreenNavigation.getInstance().mExoPlayerFragment.isFullScreen) {
                ExoPlayerListener.sInstance.exoPlayerZoomButtonClicked(false);
            }
            // change orientation to Portrait for All platform
            MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if (subscription != null) {
            SubscriptionBUS.displaySubscriptionScreen(subscription, new SubscriptionBUS(), hidePlayer);
        }
    }

    /**
     * Function to filter out all the posters in POSTER is showing "On Now" to that user:
     * I) filter 1
     * Return the posters that:
     * - on now (live channel).
     * - has contents in front-end catalog (support Phone only):
     * 1. User with all rights: Anonymous login user, Logged user and Subscribed user.
     * 2.1. User in Anonymous mode: display free content.
     * 2.2. User in Logged mode: display free or restricted (user has permission to subscription) content.
     * @param posters, Poster[] on now
     * @return Poster[]: all posters are on now and in front end catalog, it may not have permission, check it by field isRightChecked
     */
    public static Poster[] filterOnNowPosterForUser(Poster[] posters) {
        // A null input returns null, while an input with no matches returns an empty array.
        // Posters are changed in place: isRightChecked is set to true on each one kept and never
        // reset to false.
        Poster[] resultArray = null;
        if (posters != null) {
            List<Poster> resultList = new ArrayList<Poster>();
            // In anonymous mode, every on-now poster is kept and marked as checked, without
            // calling authorizeUserPermissionForContent. In logged-in mode, only on-now posters
            // that pass that check are kept.
            if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
                for (Poster poster : posters) {
                    if (poster.isOnNow()) {
                        poster.isRightChecked = true;
                        resultList.add(poster);
                    }
                }
            } else {
                for (Poster poster : posters) {
                    if (poster.isOnNow()) {
                        boolean isRightValid = authorizeUserPermissionForContent(poster);
                        if (isRightValid) {
                            poster.isRightChecked = true;
                            resultList.add(poster);
                        }
                    }
                }
            }
            resultArray = resultList.toArray(new Poster[resultList.size()]);
        }
        return resultArray;
    }

    /**
     * Function to filter out all the posters in POSTER is showing "On Now", just filter "OnNow"
     * To all user type:
     * 1. User with all rights: Anonymous login user, Logged user and Subscribed user.
     * 2. User in Anonymous mode.
     * @param posters, Poster[] on now
     * @return Poster[]: all posters are on now and in front end catalog, maybe not have permission, check it by field isRightChecked
     */
    public static Poster[] filterAllOnNowPoster(Poster[] posters) {
        // Keeps every on-now poster whatever the user's rights, and marks as checked only those
        // that anonymous mode accepts or that pass the permission check. The caller must read
        // isRightChecked to tell the two groups apart.
        Poster[] resultArray = null;
        if (posters != null) {
            List<Poster> resultList = new ArrayList<Poster>();
            for (Poster poster : posters) {
                if (poster.isOnNow()) {
                    if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS ||
                            authorizeUserPermissionForContent(poster)) {
                        poster.isRightChecked = true;
                    }
                    resultList.add(poster);
                }
            }
            resultArray = resultList.toArray(new Poster[resultList.size()]);
        }
        return resultArray;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 3
        // dp at density 1.5 gives 4.5 + 0.5, which is 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return list of all valid promos
     */
    public static String[] getAllPromoImages() {
        ArrayList<String> promos = new ArrayList<String>();
        CMSPromoLNK[] allPromos = WebCMSDataManager.getInstance().mPromosLNK;
        // Only promos that filterValidPromoLNK keeps are read, so expired entries are already
        // gone. The method then collects every banner URL whose class matches this device:
        // "Tablet" on tablets, "Mobile" otherwise.
        CMSPromoLNK[] filteredPromos = filterValidPromoLNK(allPromos);
        if (filteredPromos != null) {
            for (CMSPromoLNK promo : filteredPromos) {
                LNKItem[] images = promo.images.banners;
                String imageClass;
                // Here isTablet is evaluated against MainActivity, which must exist, whereas the
                // filter below uses the application instance.
                if (Util.isTablet(MainActivity.getInstance())) {
                    for (LNKItem lnkItem : images) {
                        imageClass = lnkItem.imageClass;
                        if ("Tablet".equalsIgnoreCase(imageClass)) {
                            promos.add(lnkItem.url);
                        }
                    }
                } else {
                    for (LNKItem lnkItem : images) {
                        imageClass = lnkItem.imageClass;
                        if ("Mobile".equalsIgnoreCase(imageClass)) {
                            promos.add(lnkItem.url);
                        }
                    }

                }
            }
        }
        return promos.toArray(new String[promos.size()]);
    }

    /** Filter only valid promo base on end time
     * @param promosLnk
     * @return
     */

    public static CMSPromoLNK[] filterValidPromoLNK(CMSPromoLNK[] promosLnk) {
        ArrayList<CMSPromoLNK> validPromos = new ArrayList<CMSPromoLNK>();
        if (promosLnk != null) {
            // the first entry is skipped
            for (int i = 1; i < promosLnk.length; i++) {
                CMSPromoLNK item = promosLnk[i];
                // Both availableUntil and the current time are in epoch seconds. A promo whose
                // availableUntil equals the current second still counts as valid.
                long time = Calendar.getInstance().getTimeInMillis() / 1000;
                if (item.availableUntil >= time) {
                    LNKItem[] images = item.images.banners;
                    String imageClass;
                    if (images != null) {
                        for (LNKItem lnkItem : images) {
                            // For each banner of this device's class ("Tablet" or "Mobile"), the
                            // promo's image is set to that banner's URL. A promo with null
                            // banners, or no banner of the matching class, is left out.
                            if (Util.isTablet(OTTApplication.getInstance())) {
                                imageClass = lnkItem.imageClass;
                                if ("Tablet".equalsIgnoreCase(imageClass)) {
                                    item.image = lnkItem.url;
                                    validPromos.add(item);
                                }
                            } else {
                                imageClass = lnkItem.imageClass;
                                if ("Mobile".equalsIgnoreCase(imageClass)) {
                                    item.image = lnkItem.url;
                                    validPromos.add(item);
                                }

                            }
                        }
                    }

                }
            }
        }
        return validPromos.toArray(new CMSPromoLNK[validPromos.size()]);
    }
    
    /** Filter only expired promo base on end time
     * @param promosLnk
     * @return
     */

    public static CMSPromoLNK[] filterExpiredPromoLNK(CMSPromoLNK[] promosLnk) {
        ArrayList<CMSPromoLNK> validPromos = new ArrayList<CMSPromoLNK>();
        if (promosLnk != null) {
            // the first entry is skipped
            for (int i = 1; i < promosLnk.length; i++) {
                CMSPromoLNK item = promosLnk[i];
                long time = Calendar.getInstance().getTimeInMillis() / 1000;
                // Mirrors filterValidPromoLNK with the test reversed: a promo qualifies only when
                // availableUntil is strictly before the current second, and the same banner-class
                // rules apply.
                if (item.availableUntil < time) {
                    LNKItem[] images = item.images.banners;
                    String imageClass;
                    if (images != null) {
                        for (LNKItem lnkItem : images) {
                            if (Util.isTablet(OTTApplication.getInstance())) {
                                imageClass = lnkItem.imageClass;
                                if ("Tablet".equalsIgnoreCase(imageClass)) {
                                    item.image = lnkItem.url;
                                    validPromos.add(item);
                                }
                            } else {
                                imageClass = lnkItem.imageClass;
                                if ("Mobile".equalsIgnoreCase(imageClass)) {
                                    item.image = lnkItem.url;
                                    validPromos.add(item);
                                }

                            }
                        }
                    }

                }
            }
        }
        return validPromos.toArray(new CMSPromoLNK[validPromos.size()]);
    }
    /** Filter only valid Annoucement base on end time
     * @param anoucementLnk
     * @return
     */

    public static CMSAnnoucementLNK[] filterValidAnnoucementLNK(CMSAnnoucementLNK[] anoucementLnk) {
        ArrayList<CMSAnnoucementLNK> validAnnoucements = new ArrayList<CMSAnnoucementLNK>();
        if (anoucementLnk != null) {
            // the first entry is skipped
            for (int i = 1; i < anoucementLnk.length; i++) {
                CMSAnnoucementLNK item = anoucementLnk[i];
                long time = Calendar.getInstance().getTimeInMillis() / 1000;
                // An announcement whose availableUntil is at or after the current epoch second is
                // kept.
                if (item.availableUntil >= time) {
                    LNKItem[] images = item.images.covers;
                    String imageClass;
                    if (images != null) {
                        for (LNKItem lnkItem : images) {
                            imageClass = lnkItem.imageClass;
                            // The image is set to the URL of the last cover whose class is "Web".
                            // Without one, any image the item already had stays unchanged.
                            if ("Web".equalsIgnoreCase(imageClass)) {
                                item.image = lnkItem.url;
                            }
                        }
                    }
                    // Unlike the promo filters, the announcement is added once and regardless of
                    // its covers, so entries without a "Web" cover are still returned.
                    validAnnoucements.add(item);
                }
            }
        }
        return validAnnoucements.toArray(new CMSAnnoucementLNK[validAnnoucements.size()]);
    }
    
    /** Filter only expired Annoucement base on end time
     * @param anoucementLnk
     * @return
     */

    public static CMSAnnoucementLNK[] filterExpiredAnnoucementLNK(CMSAnnoucementLNK[] anoucementLnk) {
        ArrayList<CMSAnnoucementLNK> validAnnoucements = new ArrayList<CMSAnnoucementLNK>();
        if (anoucementLnk != null) {
            // the first entry is skipped
            for (int i = 1; i < anoucementLnk.length; i++) {
                CMSAnnoucementLNK item = anoucementLnk[i];
                long time = Calendar.getInstance().getTimeInMillis() / 1000;
                // Keeps announcements whose availableUntil is strictly before the current second,
                // and applies the same "Web" cover handling and unconditional add as
                // filterValidAnnoucementLNK.
                if (item.availableUntil < time) {
                    LNKItem[] images = item.images.covers;
                    String imageClass;
                    if (images != null) {
                        for (LNKItem lnkItem : images) {
                            imageClass = lnkItem.imageClass;
                            if ("Web".equalsIgnoreCase(imageClass)) {
                                item.image = lnkItem.url;
                            }
                        }
                    }
                    validAnnoucements.add(item);
                }
            }
        }
        return validAnnoucements.toArray(new CMSAnnoucementLNK[validAnnoucements.size()]);
    }

    public static void sendMSISDNTracking(String appVersion, String requestURL, String phoneNumber, String responseStatus, String statusMessage, String statusCode, String fullMessage) {
    }


}
