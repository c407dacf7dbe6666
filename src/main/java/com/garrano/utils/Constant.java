package com.garrano.utils;

import android.content.res.Configuration;

import com.garrano.OTTApplication;
import com.garrano.factories.DeviceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide constants and the runtime state shared between screens. Sizes are in pixels; the SIZE
 * values are filled in by OTTApplication.initDefaultConstants at start-up.
 */
public class Constant
{
	// Set to LANDSCAPE by OTTApplication on tablets only
	public static DeviceFactory.SCREEN_MODE SCREENMODE = DeviceFactory.SCREEN_MODE.PORTRAIT;

	/**
	 * The device's natural orientation as a Configuration value; 2 (landscape) makes
	 * OrientationHandler swap the orientation it detects.
	 */
	public static int DEFAULT_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;

	// Logout puts the mode back to DEFAULT, so that is also the start value
	public static USER_MODE USER_LOGIN_MODE = USER_MODE.DEFAULT;

	/**
	 * Language key such as "hu_hu" or "en_us", read from the "LANGUAGES" preference at start-up.
	 */
	public static String SELECTED_LANG;

	/**
	 * Language keys and display names used when the CMS config has no supported languages.
	 */
	public static final Map<String, String> LANGUAGES = new HashMap<String, String>();
	static {
		LANGUAGES.put("en_us", "English");
		LANGUAGES.put("hu_hu", "Magyar");
	}

	// Filled from the package info at start-up
	public static String PACKAGE_NAME;
	public static String APP_PACKAGE_NAME;
	public static String APP_VERSION;
	public static int APP_VERSION_CODE;
	public static int UID;

	public static boolean IS_GEO_BLOCK = false;

	// Rating popup: epoch seconds of the session start (0 = not started), and whether it was shown
	public static long TIME_SESSION_POPUP = 0;
	public static boolean HAVE_TRIGGER_POPUP_FOR_ONE_MINUTE = false;

	// Registration: what the SMS receiver waits for (0 = nothing), and the credentials it produced
	public static int SMS_PAGE_ID = 0;
	public static String SMS_MESSAGE_BODY_PATTERN = "";
	public static String REGISTRATION_USERNAME = "";
	public static String REGISTRATION_PASSWORD = "";

	/**
	 * Side margin of list items such as the data plans, e.g. 1080 px wide gives 1040 px items.
	 */
	public static final int APP_PADDING = 20;

	// Bundle keys of CarouselListFragment's arguments
	public static final String CAROUSEL_TAG = "CAROUSEL_TAG";
	public static final String CATALOG_TAG = "CATALOG_TAG";

	// Request and carousel tag of the on-now programmes
	public static final String ON_NOW_TAG = "ON_NOW";

	/**
	 * Page tags: the selected page, fragment tags and the side menu views' tags. The CMS
	 * homepage.default is matched against them ignoring case.
	 */
	public static class PAGES
	{
		public static final String LOGIN = "LOGIN";
		public static final String LOGIN_ANONYMOUS = "LOGIN_ANONYMOUS";
		public static final String MYTV = "MYTV";
		public static final String TV = "TV";
		public static final String RECORDED_TV = "RECORDED_TV";
		public static final String CATALOG = "CATALOG";
		public static final String ADULT = "ADULT";
		public static final String MY_ACCOUNT = "MY_ACCOUNT";
		public static final String DATA_PLAN = "DATA_PLAN";
		public static final String SUBSCRIPTION_PACKAGE = "SUBSCRIPTION_PACKAGE";
		public static final String ORDER_SUBSCRIPTION = "ORDER_SUBSCRIPTION";
		public static final String SEARCH = "SEARCH";
		public static final String SEARCH_RESULT = "SEARCH_RESULT";
		public static final String DETAIL = "DETAIL";
		public static final String REMINDER = "REMINDER";
		public static final String ANNOUNCEMENT = "ANNOUNCEMENT";
	}

	/**
	 * Types for ScreenNavigation.openCloseSideMenuFragment; any other value toggles the menu.
	 */
	public static class SIDE_MENU_PAGES
	{
		public static final String DEFAULT = "DEFAULT";
		public static final String CHANGE_PASS = "CHANGE_PASS";
		public static final String SETTING = "SETTING";
	}

	// Tags of fragments added over the main layout
	public static class FRAGMENT_TAG
	{
		public static final String DATA_PLAN = PAGES.DATA_PLAN;
		public static final String REGISTRATION = "REGISTRATION";
		public static final String REMINDER = PAGES.REMINDER;
	}

	// Tags of the carousels on My TV; they are view tags, so they must differ from genre pids
	public static class MYTV_CAROUSEL_TAG
	{
		public static final String WATCH_LIST = "WATCH_LIST";
		public static final String RECENTLY_WATCHED = "RECENTLY_WATCHED";
		public static final String RELATED_ITEMS = "RELATED_ITEMS";
		public static final String RECOMMENDATION_FOR_YOU = "RECOMMENDATION_FOR_YOU";
		public static final String MOST_VIEWED = "MOST_VIEWED";
	}

	// Message keys of the upsell popup's buttons
	public static class BUTTON_TITLE
	{
		public static final String DISMISS = "btn_dismiss";
		public static final String BUY = "btn_buy";
		public static final String CONFIRM = "btn_confirm";
	}

	public static class NETWORK
	{
		// Boolean preference: true once the user asked not to see the slow network popup again
		public static final String NOT_SHOW_LOW_NETWORK_POPUP_KEY = "NOT_SHOW_LOW_NETWORK_POPUP";
	}

	public static class ANALYTIC_IDs
	{
		// Tracking id handed to GoogleAnalytics.newTracker; the real id belongs to the build
		public static final String GOOGLE_ANALYTIC_ID = "UA-00000000-0";
	}

	public static class SIZE
	{
		// Short and long side of the screen
		public static int SCREEN_W;
		public static int SCREEN_H;

		public static int POSTER_W;
		public static int POSTER_H;
		public static int POSTER_IMG_W;
		public static int POSTER_IMG_H;
		public static final int POSTER_PADDING = 8;

		public static int CHANNEL_LOGO_W;
		public static int CHANNEL_LOGO_H;

		public static int PROMO_CONTROL_W;
		public static int PROMO_CONTROL_LARGE_W;
		public static int PROMO_HEIGHT;

		public static int SIDEMENU_WIDTH;

		public static int DETAIL_POSTER_W;
		public static int DETAIL_POSTER_H;

		public static int PLAYER_W;
		public static int PLAYER_H;

		public static int SUBSCRIPTION_WIDTH;
		public static int SUBSCRIPTION_HEIGHT;

		public static int LANDSCAPE_DETAIL_PAGE_WIDTH;
		public static int LANDSCAPE_DETAIL_PAGE_HEIGHT;

		// includeImages value of the poster requests: the cover in the poster's 135:195 ratio
		public static final String PARAM_IMAGE_SIZE = "cover:200:288";
	}

	/**
	 * Promo slide on My TV. Computed when first read, which is after OTTApplication has set the
	 * screen size. Phones show one slide at 80% of the short side with the next one peeking in;
	 * tablets centre a slide of half the long side, about as tall as the landscape promo
	 * (PROMO_HEIGHT). Slides are 16:9.
	 */
	public static class PROMO_SLIDE_ITEM_V2
	{
		public static final int SHADOW_RADIUS = Util.convertDpToPixel(4, OTTApplication.sContext);
		// Vertical offset of the shadow
		public static final int SHADOW_WIDTH = Util.convertDpToPixel(2, OTTApplication.sContext);
		// Room the shadow takes on each side of the image
		public static final int SHADOW_SIZE = SHADOW_RADIUS + SHADOW_WIDTH;
		// Space left of the first slide on phones
		public static final int REAL_PADDING = Util.convertDpToPixel(10, OTTApplication.sContext);
		// Space around a slide, shadow included
		public static final int PADDING = REAL_PADDING + SHADOW_SIZE;

		public static class SIZE
		{
			public static final int WIDTH = Util.isTablet(OTTApplication.sContext)
					? Constant.SIZE.SCREEN_H / 2 : Constant.SIZE.SCREEN_W * 80 / 100;
			public static final int HEIGHT = WIDTH * 9 / 16;
		}
	}

	/**
	 * Content package list: one column on phones, two on tablets, like the data plans.
	 */
	public static class SUBSCRIPTION_PACKAGE_ITEM
	{
		public static final int PADDING = APP_PADDING;

		public static class SIZE
		{
			public static final int WIDTH = Util.isTablet(OTTApplication.sContext)
					? (Constant.SIZE.SCREEN_H - PADDING * 3) / 2 : Constant.SIZE.SCREEN_W - PADDING * 2;
			public static final int HEIGHT = WIDTH * 7 / 10;
		}

		// The order button spans the item; ContentPackageItemView takes the padding off both sides
		public static class ORDER_BUTTON_SIZE
		{
			public static final int WIDTH = SIZE.WIDTH;
		}
	}

	public enum USER_MODE {
		DEFAULT, ANONYMOUS
	}

	public enum POSTER_TYPE {
		DEFAULT, RECENTLY_WATCHED, SPECIAL
	}

	// What a tap on the TV guide's time line started; the player reads it when it opens
	public enum TV_GUIDE_TIMELINE_ACTION_CLICK {
		NONE, LIVE, FUTURE
	}

	public enum CALCULATE_TWO_DATES {
		DATE_SECONDS, DATE_MINUTES, DATE_HOURS, DATE_DAYS
	}

	public enum PASSWORD_VERIFICATION {
		PASSWORD_VERIFICATION_OK,
		PASSWORD_VERIFICATION_CURRENT_PASS_BLANK,
		PASSWORD_VERIFICATION_NEW_PASS_BLANK,
		PASSWORD_VERIFICATION_SHORT_PASS,
		PASSWORD_VERIFICATION_NOT_MATCH
	}

	public enum VALIDATE_REGISTRATION {
		OK, USERNAME_BLANK, USERNAME_SHORT, INVALID_USERNAME_OR_PHONE_NUMBER, INVALID_NUMBER_PHONE
	}

	public enum POPUP_TYPE_OF_ADULT_MODE {
		POPUP_TYPE_AGE_VERIFICATION, POPUP_TYPE_ENTER_PIN, POPUP_TYPE_SET_PIN, POPUP_TYPE_FORGOT_PIN
	}

	public enum EVENTS_POPUP_OF_ADULT_MODE {
		EVENT_POPUP_CANCEL_AGE_VERIFICATION,
		EVENT_POPUP_SUBMIT_AGE_VERIFICATION,
		EVENT_POPUP_SUBMIT_ENTER_PIN,
		EVENT_POPUP_SUBMIT_SET_PIN,
		EVENT_POPUP_SKIP_SET_PIN,
		EVENT_POPUP_SUBMIT_RESET_PIN,
		EVENT_POPUP_FORGOT_PIN
	}
}
