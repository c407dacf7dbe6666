/*
 * Holds the fixed labels and numbers used for analytics reporting: event category names, event key
 * texts, timing values and integer status codes for network events. No methods exist here; every
 * member is a static final String or int, grouped into three nested classes. Because these are
 * compile-time constants, Java copies their values into each class that reads them, so changing a
 * value only takes effect in callers once those callers are recompiled too. Several key texts in
 * different groups are identical strings, so wherever the text alone is recorded those events
 * carry the same label.
 */
package com.garrano.modules.analytics;

/**
 * Constants used for analytics events
 */
public class AnalyticsConstants {

	/**
	 * Derived as 2 * 60 = 120; no unit is stated here, so check the reader of this value before
	 * changing it, since a seconds reading gives two minutes and a milliseconds reading gives a
	 * tenth of that.
	 */
	public static final int GA_DISPATCH_TIME = 2 * 60;
	
	/**
	 * Paired with the delay below: both describe the same 30-unit span, this one in seconds and
	 * the next one in milliseconds, so a change to one should keep the other in step.
	 */
	public static final int OTTN_VIDEO_EVENT_OFFSET = 30; //Seconds
	/**
	 * 30 * 1000 = 30000 milliseconds, the same 30 seconds as the offset above expressed in the
	 * unit that millisecond-based timers expect.
	 */
	public static final int OTTN_VIDEO_EVENT_DELAY = 30 * 1000; //Milliseconds
	
	/**
	 * Category names for grouping events; the values are display text with spaces and mixed case,
	 * so any comparison against them must match the exact text, including case and spacing.
	 */
	public static final class ANALYTICS_CATEGORY {
		public static final String REGISTRATION = "Registration";
		public static final String LOGIN = "Login";
		public static final String SIDE_MENU = "SideMenu";
		public static final String TV_PAGE = "TV Page";
		public static final String CAT_PAGE = "CAT Page";
		public static final String MYTV_PAGE = "MyTV Page";
		public static final String ADULT = "Adult";
		public static final String SEARCH = "Search Page";
		public static final String DETAIL_PAGE = "Detail Page";
		public static final String EPISODE_PAGE = "Episode Page";
		
		public static final String PROMO_PAGE = "Promos Page";
		
		//Network-related
		public static final String NETWORK = "Network";
		/**
		 * The value differs from the constant name, so code or reports matching on text must use
		 * "GeoIP", not the identifier.
		 */
		public static final String GEOBLOCK = "GeoIP";
		public static final String ERROR = "Error";
		
		/**
		 * The slash is part of the category text itself, which marks this as the buy-package
		 * branch of the side menu category rather than a separate top-level category.
		 */
		public static final String SIDE_MENU_BUY_PKG = "SideMenu/BuyPKG";
		
		public static final String FORGOT_PASSWORD = "Forgot Password";
		public static final String SIDE_MENU_SETTING = "Side menu setting";
		
		public static final String RATER_POPUP = "Rater popup";
		public static final String RECOMMENDATION = "Recommendation";
		public static final String UNSUBSCRIBE = "Unsubscribe";
		public static final String ANNOUNCEMENT = "Announcements";
		public static final String UPSELL = "Upsell";
		
		public static final String REMINDER = "Reminder page";
		
		public static final String PLAYER = "Player";
		public static final String CHROMECAST = "Chromecast";
	}
	
	/**
	 * Event key texts, each a readable sentence describing one user action, page view or error;
	 * the group comments inside mark the screen or flow each block belongs to.
	 */
	public static final class ANALYTICS_KEYS {
		public static final String USER_CHANGE_LANGUAGE = "User has changed language";
		
		/**
		 * Unlike most keys this text is prefixed with the page name and a colon, a pattern that
		 * only some groups below follow, such as Signup, Detail Page and the TV and MyTV upsell
		 * keys.
		 */
		public static final String WELCOME_PAGE_CONTINUE_BTN_SELECTED = "Welcome page: Clicked on Continue";
		
		public static final String LOGIN_SUCCESS = "User logged in successfully";
		public static final String AUTOLOGIN = "Auto Login";
		
		// screen view actions
		public static final String PGV_LOADING_PG = "Loading Page loaded";
		public static final String PGV_LOGIN_PG = "Login Page loaded";		
		public static final String PGV_WELCOME_PG = "Welcome Page loaded";
		public static final String PGV_FORGOT_PW_PG = "Forgot PW Page loaded";		
		/**
		 * The escaped quotes put literal double-quote characters into the text around the link
		 * label.
		 */
		public static final String PGV_FORGOT_PW_PG_CLKD = "User clicks on \"Forgot PW\" link on Login Page";
		
		public static final String SIDEMENU_OPEN_ADULT = "User opens ADULT section in side menu";
		public static final String PGV_SDMN_ADULT_CATEGORY = "User clicks on Adult category";
		public static final String PGV_SDMN_CATALOG_CATEGORY = "User clicks on Catalog category";
		public static final String PGV_SDMN_TV_CATEGORY = "User clicks on TV category";
		public static final String PGV_SDMN_MYTV_CATEGORY = "User clicks on MyTV category";
		
		// Side menu
		public static final String PGV_SDMN_OPENED = "User clicks on Sidemenu icon";
		public static final String PGV_SDMN_CLKD_LOGOUT = "User clicks on Logout";		
		public static final String PGV_SDMN_CONFIRMED_LOGOUT = "User confirms Logout";
		public static final String PGV_SDMN_CANCELED_LOGOUT = "User cancels on Logout";
		public static final String PGV_SDMN_CHANGE_PW_CLKD = "SDMN: Change PW";
		public static final String PGV_SDMN_UPDATE_PW_CLKD = "User updates new password";
		public static final String PGV_SDMN_UPDATE_PW_ERROR = "User updates new password: ERROR";
		public static final String PGV_SDMN_UPDATE_PW_SUCCESS = "User updates new password SUCCESSFULLY";
		public static final String PGV_SDMN_SETTING_CLKD = "User opens setting option";
		public static final String PGV_SDMN_PKG_OPENED = "User opens PKG";
		public static final String PGV_SDMN_SUBSCRIBE_PKG_IN_FILM_BAR_CLKD = "User clicks on Subscribe button";
		public static final String PGV_SDMN_UNSUBCRIBE_PKG_IN_FILM_BAR_CLKD = "User clicks on Unsubscribe button on Film bar";
		public static final String PGV_SDMN_CANCEL_SUBSCRIBE_PKG_IN_sml_POPUP = "User clicks Bezar (Cancel) button on sml popup";
		/**
		 * Same text as the subscribe cancel key above, and the OK keys that follow also share one
		 * text for subscribe and unsubscribe, so a report keyed on text alone cannot tell those
		 * two flows apart.
		 */
		public static final String PGV_SDMN_CANCEL_UNSUBSCRIBE_PKG_IN_sml_POPUP = "User clicks Bezar (Cancel) button on sml popup";		
		public static final String PGV_SDMN_OK_SUBSCRIBE_PKG_IN_sml_POPUP = "User clicks OK button on sml popup";
		public static final String PGV_SDMN_OK_UNSUBSCRIBE_PKG_IN_sml_POPUP = "User clicks OK button on sml popup";
		public static final String SUCCESS_SDMN_SUBSCRIBE_PKG_IN_sml_POPUP = "User could subscribe PKG";
		public static final String ERR_SDMN_SUBSCRIBE_PKG_IN_sml_POPUP = "User could not subscribe PKG";
		public static final String SUCCESS_SDMN_UNSUBSCRIBE_PKG_IN_sml_POPUP = "User could unsubscribe PKG";
		public static final String ERR_SDMN_UNSUBSCRIBE_PKG_IN_sml_POPUP = "User could not unsubscribe PKG";				
		
		//TV Upsell
		public static final String PGV_TVUPSELL_BUY_PKG_IN_LRG_POPUP_CLKD = "TV Upsell: User clicks Rendeles (BUY) on large popup.";
		public static final String PGV_TVUPSELL_LRG_POPUP_DISMISSED = "TV Upsell: User clicks Dismiss on large popup.";
		public static final String PGV_TVUPSELL_CANCEL_PKG_IN_sml_POPUP_CLKD = "TV Upsell: User clicks Bezar (Cancel) button on sml popup.";
		public static final String PGV_TVUPSELL_OK_PKG_IN_sml_POPUP_CLKD = "TV Upsell: User clicks OK button on sml popup.";
		public static final String PGV_TVUPSELL_POSTER_GRAYOUT_CLKD = "TV Upsell: User clicks on greyed out poster";
		public static final String SUCCESS_TVUPSELL_BUY_PKG_IN_LRG_POPUP = "TV Upsell: User could purchase selected PKG.";
		public static final String ERR_TVUPSELL_BUY_PKG_IN_LRG_POPUP = "TV Upsell: User could not purchased selected PKG.";
		
		//CAT Upsell (Catalog is a section/category)
		public static final String PGV_CAT_UPSELL_BUY_PKG_IN_LRG_POPUP_CLKD = "User clicks Rendeles (BUY) on large popup";
		public static final String PGV_CAT_UPSELL_LRG_POPUP_DISMISSED = "User clicks Dismiss on large popup";
		public static final String PGV_CAT_UPSELL_CANCEL_PKG_IN_sml_POPUP_CLKD = "User clicks Bezar (Cancel) button on sml popup";
		//OK here means OK to confirm "purchase", not to "subscribe"/"unsubscribe"
		public static final String PGV_CAT_UPSELL_OK_PKG_IN_sml_POPUP_CLKD = "User clicks OK button on sml popup";
		public static final String PGV_CAT_UPSELL_POSTER_GRAYOUT_CLKD = "User clicks on greyed out poster";
		public static final String SUCCESS_CAT_UPSELL_BUY_PKG_IN_LRG_POPUP = "User could purchased selected PKG.";
		public static final String ERR_CAT_UPSELL_BUY_PKG_IN_LRG_POPUP = "User could not purchased selected PKG.";
		
		//PROMOS Upsell
		public static final String PGV_PROMOS_POSTER_GRAYOUT_CLKD = "User clicks on greyed out poster";
		public static final String PGV_PROMOS_UPSELL_BUY_PKG_IN_LRG_POPUP_CLKD = "User clicks Rendeles (BUY) on large popup";
		public static final String PGV_PROMOS_UPSELL_LRG_POPUP_DISMISSED = "User clicks Dismiss on large popup";
		public static final String PGV_PROMOS_UPSELL_CANCEL_PKG_IN_sml_POPUP_CLKD = "User clicks Bezar (Cancel) button on sml popup";
		//OK here means OK to confirm "purchase", not to "subscribe"/"unsubscribe"
		public static final String PGV_PROMOS_UPSELL_OK_PKG_IN_sml_POPUP_CLKD = "User clicks OK button on sml popup";
		/**
		 * Same text as the catalog upsell success key, so only the category distinguishes a promos
		 * purchase from a catalog one.
		 */
		public static final String SUCCESS_PROMOS_BUY_PKG_IN_LRG_POPUP = "User could purchased selected PKG.";
		public static final String ERR_PROMOS_BUY_PKG_IN_LRG_POPUP = "User could not purchased selected PKG.";
		
		/**
		 * Promo item keys use a "Promo:" prefix, unlike the promos upsell keys just above.
		 */
		public static final String PGV_PROMO_CLKD = "Promo: Item clicked";
		public static final String PGV_PROMO_DETAILS = "Promo: show details";
		
		//Only applies for MyTV section
		public static final String PGV_MYTV_UPSELL_BUY_PKG_IN_LRG_POPUP_CLKD = "MyTV Upsell: User clicks Rendeles (BUY) on large popup";
		public static final String PGV_MYTV_UPSELL_LRG_POPUP_DISMISSED = "MyTV Upsell: User clicks Dismiss on large popup";
		public static final String PGV_MYTV_UPSELL_CANCEL_PKG_IN_sml_POPUP_CLKD = "MyTV Upsell: User clicks Bezar (Cancel) button on sml popup";
		public static final String PGV_MYTV_UPSELL_OK_PKG_IN_sml_POPUP_CLKD = "MyTV Upsell: User clicks OK button on sml popup";
		public static final String SUCCESS_MYTV_BUY_PKG_IN_LRG_POPUP = "MyTV Upsell: User could purchased selected PKG.";
		public static final String ERR_MYTV_BUY_PKG_IN_LRG_POPUP = "MyTV Upsell: User could not purchased selected PKG.";
		public static final String PGV_MYTV_UPSELL_POSTER_GRAYOUT_CLKD = "MyTV Upsell: User clicks on greyed out poster";
		public static final String MYTV_TRIGGER_POPUP = "MyTV trigger popup";
		
		// Registration page.
		public static final String SIGNUP_CONFIRM_SMS_FAILED = "Signup: Confirm SMS could not be sent";
		public static final String SIGNUP_CONFIRM_SMS_SENT = "Signup: Confirm SMS sent";
		public static final String SIGNUP_MISDN_ACTIVATED = "Signup: MSISDN Page: User clicked on Activate";
		public static final String SIGNUP_MSISDN_USED_FROM_SIM = "Signup: MSISDN used from SIM";
		/**
		 * The only key in this block without the "Signup:" prefix.
		 */
		public static final String SIGNUP_MSISDN_AUTOPREFILLED = "MSISDN autofilled";
		public static final String SIGNUP_MSISDN_CANCEL = "Signup: User cancels on MSISDN page";
		public static final String SIGNUP_MSISDN_ENTERED = "Signup: MSISDN entered";
		public static final String SIGNUP_MSISDN_NOT_RETURNED = "Signup: MSISDN not returned by API";
		public static final String SIGNUP_MSISDN_WRONG_INPUT = "Signup: MSISDN - wrong input";
		public static final String SIGNUP_REGISTER_NOW_CLICKED = "Signup: User clicked on Register Now";
		public static final String PGV_SIGNUP_REGISTER_NOW = "Signup: Register Now";
		public static final String SIGNUP_RESPONSE_SMS1_RECEIVED = "Signup: Response SMS1 received";
		public static final String SIGNUP_SMS1_FAILED = "Signup: SMS1 failed";
		public static final String SIGNUP_SMS1_SENT = "Signup: SMS1 sent";
		public static final String PGV_SIGNUP_CONFIRM = "Signup: Confirm page";
		public static final String PGV_SIGNUP_WAITING_SCREEN_1 = "Signup: Waiting screen 1";
		public static final String SIGNUP_CONFIRMED = "Signup: User confirms registration";
		public static final String PGV_SIGNUP_WAITING_SCREEN_2 = "Signup: Waiting screen 2";
		public static final String SIGNUP_CHANGE_PW = "Signup: Open CHANGE PW page";
		public static final String SIGNUP_FINISHED = "Signup: Finished";
		public static final String PGV_SIGNUP_USER_ABORTS_ON_CONFIRM_PAGE = "Signup: User clicks cancel on Confirm page";
		
		//Registration on tablet
		public static final String PGV_SIGNUP_POPUP = "Registeration TABLET popup";
		public static final String PGV_SIGNUP_ENTER_MSISDN = "Signup: MSISDN page loaded";
		public static final String PGV_SIGNUP_PKG_SELECTION = "Registeration Package selection loaded";
		public static final String PGV_SIGNUP_PKG_SELECTED = "Registeration Package selected";
		public static final String PGV_SIGNUP_PKG_SELECTION_ABORTED = "Registeration Package NOT selected";
		
		// Chromecast
		public static final String CC_DISCOVERED = "Chromecast: Discovered";
		public static final String CC_CONNECTED = "Chromecast: Connected";
		public static final String CC_DISCONNECTED = "Chromecast: Disconnected";
		public static final String CC_CONNECTION_LOST = "Chromecast: Connection lost";
		public static final String CC_PLAY = "Chromecast: Play";
		public static final String CC_PAUSE = "Chromecast: Pause";
		public static final String CC_LOCK_SCREEN_SHOWN = "Chromecast: Lock screen shown";

		// Carousels
		public static final String PGV_CAT_CRSL_LOADED = "CAT content CRSL is loaded";
		public static final String PGV_CAT_CRSL_POSTER_CLKD = "CAT_CRSL - User clicks on a poster";
		public static final String ERR_CAT_CRSL_PLAYED_VIDEO = "Catalog: User could not play selected item on CRSL";
		
		public static final String PGV_ADULT_CRSL_LOADED = "ADULT content CRSL is loaded";
		
		public static final String PGV_MYTV_CRSL_LOADED = "MyTV content CRSL is loaded";
		public static final String PGV_MYTV_CRSL_POSTER_CLKD = "MyTV_CRSL - User clicks on a poster";
		public static final String ERR_MYTV_CRSL_PLAYED_VIDEO = "MyTV: User could not play selected item on CRSL.";
		
		public static final String PGV_TV_CRSL_LOADED = "TV content CRSL is loaded";
		public static final String PGV_TV_CRSL_POSTER_CLKD = "TV_CRSL - User clicks on a poster";
		/**
		 * No section prefix here, unlike the catalog and MyTV play-error texts just above.
		 */
		public static final String ERR_TV_CRSL_PLAYED_VIDEO = "User could not play selected item on CRSL";
		
		/**
		 * Load-time keys name the page whose timing is reported; the MyTV load-time key is
		 * declared under a different constant name but its text says MyTV.
		 */
		public static final String CATALOG_PAGE_LOAD_TIME = "Load time Catalog Page";
		public static final String ADULT_PAGE_LOAD_TIME = "Load time Adult Page";
		public static final String TOTALMOVIE_PAGE_LOAD_TIME = "Load time MyTV Page";
		public static final String TELEVISION_PAGE_LOAD_TIME = "Load time Television Page";
		
		
		// Detailpage
		public static final String PGV_DETAILPG_ADD_TO_WATCHLIST = "Detail Page: Add to watchlist";
		public static final String PGV_DETAILPG_REMOVE_FROM_WATCHLIST = "Detail Page: Remove from watchlist";
		public static final String PGV_DETAILPG_LOADED = "Detail page loaded";
		public static final String PGV_DETAILPG_SHARE_FB = "User clicks on a facebook share button";
		public static final String PGV_DETAILPG_RECOMMEND_FB = "User clicks on a facebook recommend button";
		public static final String PGV_DETAILPG_PLAY_BTN_CLKD = "User clicks on a play button";
		public static final String PGV_DETAILPG_SHARE_FB_FAILURE = "User could not share on Facebook";
		/**
		 * The constant name spells "SUCESS" with one C; references must use that exact spelling.
		 */
		public static final String PGV_DETAILPG_SHARE_FB_SUCESS = "User shared to Facebook successfully";
		public static final String PGV_EPISODEPG_LOADED = "Episode page loaded";
		// Searchpage
		public static final String PGV_SEARCHPG_LOADED = "Search page loaded";
		public static final String PGV_SEARCHPG_ITEM_CLKD = "SearchResults: Item clicked";
		public static final String PGV_SEARCHPG_BACK = "SearchPage: Click on Back";
		public static final String PGV_SEARCHPG_ITEM_DETAIL = "SearchPage: Details shown";
		// utils
		public static final String DISCRETIX_ACQUIRING_RIGHTS_FAILED = "Discretix acquiring rights failed";
		public static final String DISCRETIX_DL_CONTENT_FAILED = "Discretix download content failed";
		public static final String DISCRETIX_P13N_FAILED = "Discretix personalization failed";
		
		public static final String API_ERROR = "API error";
		/**
		 * Sent when login happens from a number found in a header, as the "MSISDN in header" keys
		 * under the Autologin group also describe.
		 */
		public static final String AUTO_LOGIN_THROUGH_MSISDN_FROM_HEADER = "Autologin through MSISDN from header";
		public static final String REGISTER_BUTTON_CLICK = "User clicks on Register button";
		public static final String BROWSE_BUTTON_CLICK = "User clicks on Browse only button";
		// Multilanguage
		public static final String LANGUAGE_IDENTIFIER = "Language identified";
		public static final String NETWORK_FAILED = "The app could not reach out network";
		// Reminder
		
		public static final String REMINDER_PAGE_OPEN = "Opens reminder page in sidemenu";
		
		//Detail page
		public static final String REMINDER_DETAILPG_SET = "Sets/Edits reminder on detail page";
		public static final String REMINDER_DETAILPG_OPEN = "Opens reminder on detail page";
		public static final String REMINDER_DETAILPG_DELETE = "Deletes reminder on detail page";
		
		public static final String REMINDER_DETAIL_OPEN = "Clicks on a reminder in list";
		public static final String REMINDER_DETAIL_EDIT = "Edits reminder";
		public static final String REMINDER_DETAIL_DELETE = "Deletes reminder";
		
		// Autologin
		public static final String MSISDN_IN_HEADER_SIMULATE_NUMBER = "MSISDN in header, simulated PhoneNumber = ";
		public static final String MSISDN_IN_HEADER_MANUAL_LOGIN = "MSISDN in header, manual login";
		public static final String MSISDN_IN_HEADER_MANUAL_AUTO_LOGIN_FAILS = "MSISDN in header, auto login fails";
		public static final String MSISDN_NOT_IN_HEADER = "MSISDN not in header";
		
		// Adult
		public static final String ADULT_PIN_CREATION_WRONG_ENTRY = "US_ENTER_5: User enters a PIN incorrectly";
		public static final String ADULT_PIN_CREATION_SKIPPED = "US_ENTER_7:  User skips PIN creation";
		public static final String ADULT_PIN_CREATION_SUBMIT = "US_ENTER_6: User enters a PIN correctly";
		
		public static final String ADULT_EXIT_FROM_SIDEMENU = "US_LEAVE_2: Leaving Adult Mode from side menu";
		
		/**
		 * The upsell steps run 1 to 4, with abort keys after steps 1 and 2 only; step 3 confirms
		 * the purchase and step 4 dismisses the confirmation.
		 */
		public static final String ADULT_UPSELL_STEP1 = "US_PKG_1: Package offering in upsell flow";
		public static final String ADULT_UPSELL_STEP1_ABORTED = "US_PKG_5: Abort Upsell flow after step 1";
		public static final String ADULT_UPSELL_STEP2 = "US_PKG_2: Step 2 of Package purchase in upsell flow";
		public static final String ADULT_UPSELL_STEP2_ABORTED = "US_PKG_6: Abort Upsell flow after step 2";
		public static final String ADULT_UPSELL_STEP3 = "US_PKG_3: Confirm purchase of ADULT package";
		public static final String ADULT_UPSELL_STEP4 = "US_PKG_4: Dismiss Confirmation screen of package purchase flow";
		
		//when entering the Adult menu (as opposed to subsequently leaving and re-entering it)
		public static final String SIDEMENU_ENTER_ADULT_FIRST_TIME = "User clicks on \"Enter Adult Mode\"";
		
		/**
		 * Used for re-entry, as opposed to the first-entry key just above, which has no "US_" tag.
		 */
		public static final String SIDEMENU_ENTER_ADULT_PIN_SET = "US_ENTER_9: Reentering the Adult Menu, user has saved a PIN";
		public static final String SIDEMENU_ENTER_ADULT_PIN_INCORRECT = "US_ENTER_10: Wrong PIN when reentering the Adult Menu";
		
		public static final String SIDEMENU_ENTER_ADULT_FORGOT_PIN = "US_ENTER_11: Forgot PIN";
		public static final String SIDEMENU_ENTER_ADULT_WRONG_PW = "US_ENTER_12: Entering wrong Password when resetting the PIN";
		public static final String SIDEMENU_ENTER_ADULT_UPDATE_PIN = "US_ENTER_13: Successfully resetting the PIN";
		
		//Adult Age Verification
		public static final String ADULT_AGEVERIFICATION_YES = "User does confirm age verification";
		public static final String ADULT_AGEVERIFICATION_NO = "User does not confirm age verification";
		
		public static final String ADULT_SEARCH_OPEN = "User taps on Search icon in Adult mode";
		/**
		 * Two side menu package keys, one tagged PKG_7 and one PKG_8 in standard mode; their
		 * constant names differ only by word order, so check which one you mean.
		 */
		public static final String ADULT_SIDEMENU_PACKAGE_STEP1 = "US_PKG_7: Buying a subscription through side menu";
		public static final String SIDEMENU_PACKAGE_ADULT_STEP1 = "US_PKG_8: Buying a subscription through side menu in STANDARD Mode";

		//Announcement
		public static final String ANNOUNCEMENT_OPEN = "User clicks on announcement counter";
		public static final String ANNOUNCEMENT_CANCEL = "Announcements: User clicks on X button";
		public static final String ANNOUNCEMENT_DISMISS = "Announcements: User clicks on Dismiss button";
		
		//Rater & Recommend popups
		public static final String RECOMMEND_USER_CLICK_BUTTON = "User clicks on Recommend button";
		public static final String RECOMMEND_USER_SENDS = "User sends recommendation";
		public static final String RECOMMEND_USER_CANCELS_SUBMISSION = "User cancels recommendation submission";
		
		//Unsubscribe
		public static final String UNSUBSCRIBE_APP_ASKS_FOR_CONFIRMATION = "Unsubcribe: App asks for confirmation";
		public static final String UNSUBSCRIBE_USER_DISMISSES = "Unsubcribe: User dismisses";
		public static final String UNSUBSCRIBE_USER_CONFIRMS = "Unsubcribe: User confirms";
		public static final String UNSUBSCRIBE_CANCEL_SUCCESS = "Unsubcribe: cancel_success";
		public static final String UNSUBSCRIBE_CANCEL_ERROR = "Unsubcribe: cancel_error";
		
		//Upsell
		public static final String UPSELL_APP_SHOW_UP_SELL_IMAGE = "Upsell: App show upsell image";
		public static final String UPSELL_USER_CANCELS_UP_SELL = "Upsell: user cancels upsell";
		public static final String UPSELL_USER_CONFIRMS_UP_SELL = "Upsell: user confirms upsell";
		public static final String UPSELL_ADD_ERROR = "Upsell: add_error";
		public static final String UPSELL_ADD_SUCCESS = "Upsell: add_success";				
		
		//Video player
		public static final String PLYR_TAPPING_CHANNEL = "User switches channel in channel list";
		public static final String PLYR_PAUSE_VIDEO = "User pauses video";
		public static final String PLYR_CLOSES_PIP = "User closes PiP";
		public static final String PLYR_TAPPING_PIP = "User adds channel to PIP";
		public static final String PLYR_TAPPING_PREVIOUS_NEXT = "User switches between PiP channels";
		public static final String PLYR_DEACT_FULLSCREEN = "User switches from full screen player to mini player";
		public static final String PLYR_ACT_FULLSCREEN = "User switches from mini-player to full screen player";
		public static final String PLYR_EXTENDING_PIP = "User expands PiP";
		public static final String PLYR_DEACT_SUBTITLES = "User deactivates subtitles";
		public static final String PLYR_ACT_SUBTITLES = "User activates subtitles";
		public static final String PLYR_SWITCH_AUDIOLANGUAGE = "User selects different audio channel";
		public static final String PLYR_CONTINUE_VIDEO = "User continues video";
		
		
		// errors
		public static final String MEDIA_MALFORMED_ERR_KEY = "Media malformed";
		public static final String LOW_BANDWIDTH_ERR_KEY = "Bandwidth not enough";
		public static final String NEED_NETWORK_ERR_KEY = "Need network";
		public static final String INVALID_VIDEO_TYPE_ERR_KEY = "Invalid video type";
		public static final String MEDIA_SERVER_DIED_ERR_KEY = "Media server died";
		public static final String MEDIA_UNSUPPORTED_ERR_KEY = "Media unsupported";
		public static final String MEDIA_UNKNOWN_ERR_KEY = "Media unknown error";
		public static final String UNABLE_ACQUIRE_LICENSE_ERR_KEY = "Unable acquire license";
		/**
		 * The constant name starts ERR_LOGIN, but its text, "Manual Login incorrect", does not use
		 * the "_ERR_KEY" pattern of its neighbours.
		 */
		public static final String ERR_LOGIN_PG_FAILED = "Manual Login incorrect";
		public static final String CAN_NOT_PLAY_VIDEO_ERR_KEY = "Can not play video";
		public static final String COUNTRY_NOT_WHITE_LISTED = "Country not whitelisted";
		public static final String COUNTRY_WHITE_LISTED = "Country whitelisted";
		public static final String CREDENTIALS_ERR = "Credentials error";
		public static final String MEDIA_IO_ERR_KEY = "Media io error";
		public static final String NETWORK_TIMEOUT_ERR_KEY = "Network timeout";
		public static final String NETWORK_SPEED_WARNING_ERR_KEY = "Network speed warning message";
	}
	
	/**
	 * Status codes for network-related events, used for error logging
	 * and event segmentation.
	 */
	public static final class NETWORK_STATUS_ID {
		
		/**
		 * Integer status codes, all in the 5000s and all distinct, declared out of numeric order:
		 * 5000 and 5008 appear away from their neighbours, so scan the whole class before choosing
		 * a new code.
		 */
		public static final int NO_NETWORK_DETECTED = 5001;
		public static final int NETWORK_WARNING = 5002;
		public static final int NETWORK_DATA_WARNING = 5003;
		public static final int CANNOT_PLAY_VIDEO = 5004;
		//Need Network
        public static final int NEED_NETWORK = 5000;

        //Low Bandwidth Error 
        public static final int LOW_BANDWIDTH_ERROR = 5011;
        /**
         * Bandwidth and timeout codes sit in the 5010s and 5020s, leaving gaps between blocks;
         * 5011 follows 5004 with nothing between them.
         */
        public static final int NETWORK_SPEED_IS_TOO_LOW = 5020;
        public static final int APPLICATION_TIMEOUT = 5021;
        
        /**
         * The last block takes the consecutive codes 5025 to 5027, with the video-on-demand speed
         * test check at 5027.
         */
        public static final int SHOW_DEAD_WIFI = 5025;
        public static final int NETWORK_SPEED_TEST = 5026;
        public static final int CHECK_NETWORK_SPEED_TEST_VOD = 5027;
        
        //5008 : Invalid Video Type
        public static final int INVALID_VIDEO_TYPE = 5008;
		
	}
}
