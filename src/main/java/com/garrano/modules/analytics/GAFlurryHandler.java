/*
 * Turns UI actions into analytics events and screen views, and passes every one of them to the
 * GoogleAnalyticsHandler singleton. The actions covered are age-verification popups, upsell and
 * subscription popups, registration steps, playback errors, page tabs and language changes. Most
 * upsell methods choose the category and action text from shared state rather than from their
 * arguments. That state is the static tracking context, the adult-mode flag in the
 * WebCMSDataManager config, the page tag selected in ScreenNavigation, and, on the search-result
 * page, the page stored with setmPageBeforeEnteredSearchPage. Callers must update that state
 * before a tracking call, because a method reads it at the moment it runs. The state is kept in
 * static fields, so every caller reads and writes the same values.
 */
package com.garrano.modules.analytics;

import android.media.MediaPlayer;
import android.util.Log;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.modules.subscription.SubscriptionPopup;
import com.garrano.utils.Constant;
import com.talrimex.mytv.R;

/**
 * A private constructor plus getInstance give one shared object. The methods reach each other
 * through getInstance() rather than this, but both refer to the same instance, so the results are
 * identical.
 */
public class GAFlurryHandler {

    // Page that was shown before the search page was entered.
    public static String getmPageBeforeEnteredSearchPage() {
        // Returns null until a setter call stores a page. The search-result branches below call
        // equals on this value, so a page must have been stored before any upsell tracking runs
        // while the search-result page is selected.
        return mPageBeforeEnteredSearchPage;
    }

    /**
     * Only the TV, CATALOG and MYTV tags lead to an event in the search-result branches. Any other
     * stored value makes those branches log nothing, and the value stays until the next call
     * replaces it.
     */
    public static void setmPageBeforeEnteredSearchPage(
            String mPageBeforeEnteredSearchPage) {
        GAFlurryHandler.mPageBeforeEnteredSearchPage = mPageBeforeEnteredSearchPage;
    }

    private GAFlurryHandler() {
        // Prevents outside instantiation class.
    }

    /**
     * Creates the object on the first call and returns that same object on every later call. All
     * tracking state sits in static fields, so the instance itself carries no data of its own.
     */
    public static GAFlurryHandler getInstance() {
        // Lazy initialization.
        if (sInstance == null) {
            sInstance = new GAFlurryHandler();
        }
        return sInstance;
    }

    /**
     * Read by the upsell, purchase and subscription methods to choose the event category. Value 2
     * always routes to 'Promos Page'. Value 1 is handled separately only in the small-popup OK and
     * Cancel methods and in doTrackingInSubscribingAPackage. Elsewhere 1 falls through to the
     * page-based branches like 0.
     */
    public static int getmTrackingOn() {
        return mTrackingOn;
    }

    /**
     * Accepts any int, and values other than 1 and 2 behave like 0. The context persists until it
     * is set again: once doTrackingAtPromos stores 2, later popup events are reported under
     * 'Promos Page' until some caller resets the value.
     */
    public static void setmTrackingOn(int mTrackingOn) {
        GAFlurryHandler.mTrackingOn = mTrackingOn;
    }

    /**
     * Analytics for Screen.
     */
    public void analyticsLogScreen(String screenName) {
        // Passes the name straight through. In this class it is used only by
        // doAnalyticsForWaitingScreenAtRegistrationPage.
        GoogleAnalyticsHandler.getInstance().logScreen(screenName);
    }
    
    /**
     * Analytics for button click etc.
     */
    public void analyticsLogEvent(String category, String action, String label) {
        // Most tracking methods in this class route through this call. They pass an empty label
        // when no item id applies and 'Click_' plus the id when one does.
        GoogleAnalyticsHandler.getInstance().logEvent(category, action, label);
    }
    
    /**
     * Analytics for button click etc for GA.
     */
    public void analyticsLogEventForGA(String category, String action, String label) {
        // Makes exactly the same forwarding call as analyticsLogEvent. The upsell-popup,
        // unsubscribe and language methods use this entry point instead.
        GoogleAnalyticsHandler.getInstance().logEvent(category, action, label);
    }
    
    /**
     * Shared by all callers and starts as null. It is written only through the public setter.
     */
    private static String mPageBeforeEnteredSearchPage = null;
    private static GAFlurryHandler sInstance = null;
    // Tracking context.
    // 0: main UI, 1: side menu (subscribe, unsubscribe), 2: promos.
    private static int mTrackingOn = 0;

    /**
     * Only POPUP_TYPE_AGE_VERIFICATION produces an event. Every other popup type reaches the
     * default branch and is dropped, so a new popup type needs its own case here before it is
     * tracked. A null type would throw NullPointerException at the switch.
     */
    public void doTrackingWithAdultPopup(Constant.POPUP_TYPE_OF_ADULT_MODE type) {
        switch (type) {
            case POPUP_TYPE_AGE_VERIFICATION:
                GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
                        "User opens ADULT section in side menu", "");
                break;
            default:
                break;
        }
    }
    
    public void doTrackingWithAdultEvent(
            Constant.EVENTS_POPUP_OF_ADULT_MODE events_popup_of_adult_mode) {
        // Each adult-mode popup event maps to one fixed action string under the 'Adult' category
        // with an empty label. Events without a case, and there is no per-item label, log nothing.
        switch (events_popup_of_adult_mode) {
            case EVENT_POPUP_CANCEL_AGE_VERIFICATION:
                GAFlurryHandler
                        .getInstance()
                        .analyticsLogEvent("Adult",
                                "User does not confirm age verification", "");

                break;
            case EVENT_POPUP_SUBMIT_AGE_VERIFICATION:
                GAFlurryHandler
                        .getInstance()
                        .analyticsLogEvent("Adult",
                                "User does confirm age verification", "");

                break;
            // Setting a PIN and entering a saved PIN are separate events.
            // EVENT_POPUP_SUBMIT_ENTER_PIN further down covers returning users who already have a
            // PIN.
            case EVENT_POPUP_SUBMIT_SET_PIN:
                GAFlurryHandler
                        .getInstance()
                        .analyticsLogEvent("Adult",
                                "US_ENTER_6: User enters a PIN correctly", "");

                break;
            case EVENT_POPUP_SKIP_SET_PIN:
                GAFlurryHandler
                        .getInstance()
                        .analyticsLogEvent("Adult",
                                "US_ENTER_7:  User skips PIN creation", "");

                break;
            // Forgot PIN and the later successful reset are logged by two separate cases, so the
            // reset flow shows up as two distinct actions.
            case EVENT_POPUP_FORGOT_PIN:
                GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
                        "US_ENTER_11: Forgot PIN", "");
                break;
            case EVENT_POPUP_SUBMIT_ENTER_PIN:
                GAFlurryHandler
                        .getInstance()
                        .analyticsLogEvent("Adult",
                                "US_ENTER_9: Reentering the Adult Menu, user has saved a PIN",
                                "");
                break;
            case EVENT_POPUP_SUBMIT_RESET_PIN:
                GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
                        "US_ENTER_13: Successfully resetting the PIN", "");
                break;
            default:
                break;
        }
    }

    /**
     * Tracks a click on a greyed-out poster for product pId, and a null pId logs nothing. Unlike
     * the popup methods, this one never checks adult mode. The promos context wins first, and
     * otherwise the selected page decides the category.
     */
    public void doTrackingInBuyingPackageAtDetailPage(String pId) {
        if (null != pId) {
            // Context 2 is checked before any page lookup. A poster click made while the context
            // is still 2 is therefore reported under 'Promos Page', even if the user has since
            // moved to another page.
            if (getmTrackingOn() == 2) {
                GAFlurryHandler.getInstance().analyticsLogEvent(
                        "Promos Page",
                        "User clicks on greyed out poster",
                        "Click_" + pId);
            }
            else {
                // When the selected page is the search-result page, the category comes from the
                // page the user left to start the search. A search begun on the TV page is
                // therefore counted under 'TV Page'. The selected page tag must be non-null here,
                // since equals is called on it.
                if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.SEARCH_RESULT)) {
                    // Example: context 0, selected tag SEARCH_RESULT, stored page CATALOG and pId
                    // "P7" give ('CAT Page', 'User clicks on greyed out poster', 'Click_P7'). A
                    // stored page other than TV, CATALOG or MYTV logs nothing.
                    if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.TV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent("TV Page",
                                        "TV Upsell: User clicks on greyed out poster",
                                        "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage()
                            .equals(Constant.PAGES.CATALOG)) {
                        GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                                "User clicks on greyed out poster",
                                "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.MYTV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent("MyTV Page",
                                        "MyTV Upsell: User clicks on greyed out poster",
                                        "Click_" + pId);
                    }
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.TV)) {
                    // A direct TV-page click uses the same action text as a search started from
                    // TV, so both count as one event.
                    GAFlurryHandler.getInstance().analyticsLogEvent(
                            "TV Page",
                            "TV Upsell: User clicks on greyed out poster",
                            "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.CATALOG)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                            "User clicks on greyed out poster",
                            "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.MYTV)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent("MyTV Page",
                            "MyTV Upsell: User clicks on greyed out poster",
                            "Click_" + pId);
                }
            }
        }
    }

    /**
     * Tracks Dismiss on the large upsell popup for product pId, and a null pId logs nothing. Adult
     * mode in the WebCMSDataManager config is checked first, then the promos context, then the
     * page logic shared with the other upsell methods.
     */
    public void doTrackingInLargePopupForDismiss(String pId) {
        if (null != pId) {
            // Adult mode overrides the tracking context. Even when the context is 2, a dismiss is
            // logged under 'Adult' while this config flag is set.
            if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
                GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
                        "US_PKG_5: Abort Upsell flow after step 1",
                        "Click_" + pId);
            }
            else if (getmTrackingOn() == 2) {
                GAFlurryHandler.getInstance().analyticsLogEvent(
                        "Promos Page",
                        "User clicks Dismiss on large popup",
                        "Click_" + pId);
            }
            else {
                // Same page resolution as the poster click. Here the TV action text ends with a
                // period and the CAT and MyTV ones do not, and these exact strings are what get
                // reported.
                if (ScreenNavigation.getInstance().mSelectedPageTag
                        .equals(Constant.PAGES.SEARCH_RESULT)) {
                    if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.TV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent("TV Page",
                                        "TV Upsell: User clicks Dismiss on large popup.",
                                        "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage()
                            .equals(Constant.PAGES.CATALOG)) {
                        GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                                "User clicks Dismiss on large popup",
                                "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.MYTV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent(
                                        "MyTV Page",
                                        "MyTV Upsell: User clicks Dismiss on large popup",
                                        "Click_" + pId);
                    }
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.TV)) {
                    // Example: context 0, selected tag TV and pId "X9" give ('TV Page', 'TV
                    // Upsell: User clicks Dismiss on large popup.', 'Click_X9').
                    GAFlurryHandler.getInstance().analyticsLogEvent(
                            "TV Page",
                            "TV Upsell: User clicks Dismiss on large popup.",
                            "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.CATALOG)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                            "User clicks Dismiss on large popup",
                            "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.MYTV)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent(
                            "MyTV Page",
                            "MyTV Upsell: User clicks Dismiss on large popup",
                            "Click_" + pId);
                }
            }
        }
    }

    /**
     * Tracks the buy button on the large upsell popup for product pId, and a null pId logs
     * nothing. It uses the same order as the dismiss method: adult mode first, then context 2,
     * then the page.
     */
    public void doTrackingInLargePopupForBuy(String pId) {
        if (null != pId) {
            // The adult-mode buy click is logged with the US_PKG_1 action. The other US_PKG_
            // actions come from the dismiss, small-popup, success and package-subscription methods
            // in this class.
            if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
                GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
                        "US_PKG_1: Package offering in upsell flow",
                        "Click_" + pId);
            }
            else if (getmTrackingOn() == 2) {
                GAFlurryHandler.getInstance().analyticsLogEvent(
                        "Promos Page",
                        "User clicks Rendeles (BUY) on large popup",
                        "Click_" + pId);
            }
            else {
                // Example: context 0, selected tag MYTV and pId "A1" give ('MyTV Page', 'MyTV
                // Upsell: User clicks Rendeles (BUY) on large popup', 'Click_A1'). If the selected
                // tag matches none of the four pages, nothing is logged.
                if (ScreenNavigation.getInstance().mSelectedPageTag
                        .equals(Constant.PAGES.SEARCH_RESULT)) {
                    if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.TV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent("TV Page",
                                        "TV Upsell: User clicks Rendeles (BUY) on large popup.",
                                        "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage()
                            .equals(Constant.PAGES.CATALOG)) {
                        GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                                "User clicks Rendeles (BUY) on large popup",
                                "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.MYTV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent(
                                        "MyTV Page",
                                        "MyTV Upsell: User clicks Rendeles (BUY) on large popup",
                                        "Click_" + pId);

                    }
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.TV)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent(
                            "TV Page",
                            "TV Upsell: User clicks Rendeles (BUY) on large popup.",
                            "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.CATALOG)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                            "User clicks Rendeles (BUY) on large popup",
                            "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.MYTV)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent(
                            "MyTV Page",
                            "MyTV Upsell: User clicks Rendeles (BUY) on large popup",
                            "Click_" + pId);
                }
            }
        }
    }

    /**
     * Tracks OK on the small confirmation popup for product pId. Here the side-menu context 1 is
     * checked inside the non-adult branch and split by subscriptionType. BUY goes to
     * 'SideMenu/BuyPKG' and CANCEL goes to 'SideMenu', both with the same action text.
     */
    public void doTrackingInSmallPopupForOK(String pId,
            SubscriptionPopup.SUBCRIPTION_TYPE subscriptionType) {
        if (null != pId) {
            if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
                GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
                        "US_PKG_3: Confirm purchase of ADULT package",
                        "Click_" + pId);
            }
            else {
                if (getmTrackingOn() == 1) {
                    // subscriptionType must be non-null whenever the context is 1, because
                    // switching on a null enum throws NullPointerException. Enum values other than
                    // BUY and CANCEL log nothing.
                    switch (subscriptionType) {
                        case BUY:
                            GAFlurryHandler.getInstance().analyticsLogEvent(
                                    "SideMenu/BuyPKG", "User clicks OK button on sml popup",
                                    "Click_" + pId);
                            break;
                        case CANCEL:
                            GAFlurryHandler.getInstance().analyticsLogEvent(
                                    "SideMenu", "User clicks OK button on sml popup",
                                    "Click_" + pId);
                            break;
                        default:
                            break;
                    }
                }
                else if (getmTrackingOn() == 2) {
                    // Context 2 is only reached when adult mode is off and the context is not 1,
                    // so promos events never carry the adult category.
                    GAFlurryHandler.getInstance().analyticsLogEvent(
                            "Promos Page",
                            "User clicks OK button on sml popup",
                            "Click_" + pId);
                }
                else {
                    // Example: adult mode off, context 0, selected tag SEARCH_RESULT, stored page
                    // MYTV and pId "M3" give ('MyTV Page', 'User clicks OK button on sml popup',
                    // 'Click_M3').
                    if (ScreenNavigation.getInstance().mSelectedPageTag
                            .equals(Constant.PAGES.SEARCH_RESULT)) {
                        if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.TV)) {
                            GAFlurryHandler
                                    .getInstance()
                                    .analyticsLogEvent("TV Page",
                                            "TV Upsell: User clicks OK button on sml popup.",
                                            "Click_" + pId);
                        }
                        else if (getmPageBeforeEnteredSearchPage()
                                .equals(Constant.PAGES.CATALOG)) {
                            GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                                    "User clicks OK button on sml popup",
                                    "Click_" + pId);
                        }
                        else if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.MYTV)) {
                            GAFlurryHandler.getInstance().analyticsLogEvent("MyTV Page",
                                    "User clicks OK button on sml popup",
                                    "Click_" + pId);
                        }
                    }
                    else if (ScreenNavigation.getInstance().mSelectedPageTag
                            .equals(Constant.PAGES.TV)) {
                        GAFlurryHandler.getInstance().analyticsLogEvent("TV Page",
                                "TV Upsell: User clicks OK button on sml popup.",
                                "Click_" + pId);
                    }
                    else if (ScreenNavigation.getInstance().mSelectedPageTag
                            .equals(Constant.PAGES.CATALOG)) {
                        GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                                "User clicks OK button on sml popup",
                                "Click_" + pId);
                    }
                    else if (ScreenNavigation.getInstance().mSelectedPageTag
                            .equals(Constant.PAGES.MYTV)) {
                        GAFlurryHandler.getInstance().analyticsLogEvent("MyTV Page",
                                "User clicks OK button on sml popup",
                                "Click_" + pId);
                    }
                }
            }
        }
    }

    /**
     * Tracks Cancel on the small confirmation popup for product pId. Adult mode is checked first,
     * then the side-menu context, then promos, then the page.
     */
    public void doTrackingInSmallPopupForCancel(String pId,
            SubscriptionPopup.SUBCRIPTION_TYPE subscriptionType) {
        if (null != pId) {
            if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
                GAFlurryHandler.getInstance().analyticsLogEvent(
                        "Adult",
                        "US_PKG_6: Abort Upsell flow after step 2",
                        "Click_" + pId);
            }
            else if (getmTrackingOn() == 1) {
                // BUY and CANCEL log the identical 'SideMenu' event here. The type changes nothing
                // in the output, but a null type still throws at the switch when the context is 1.
                switch (subscriptionType) {
                    case BUY:
                        GAFlurryHandler.getInstance().analyticsLogEvent(
                                "SideMenu",
                                "User clicks Bezar (Cancel) button on sml popup",
                                "Click_" + pId);
                        break;
                    case CANCEL:
                        GAFlurryHandler.getInstance().analyticsLogEvent(
                                "SideMenu",
                                "User clicks Bezar (Cancel) button on sml popup",
                                "Click_" + pId);
                        break;
                    default:
                        break;
                }
            }
            else if (getmTrackingOn() == 2) {
                // Reached only with adult mode off and a context of 2. The label keeps the
                // 'Click_' prefix used throughout so that the item id can be read back from it.
                GAFlurryHandler.getInstance().analyticsLogEvent(
                        "Promos Page",
                        "User clicks Bezar (Cancel) button on sml popup",
                        "Click_" + pId);
            }
            else {
                if (ScreenNavigation.getInstance().mSelectedPageTag
                        .equals(Constant.PAGES.SEARCH_RESULT)) {
                    if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.TV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent(
                                        "TV Page",
                                        "TV Upsell: User clicks Bezar (Cancel) button on sml popup.",
                                        "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage()
                            .equals(Constant.PAGES.CATALOG)) {
                        GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                                "User clicks Bezar (Cancel) button on sml popup",
                                "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.MYTV)) {
                        GAFlurryHandler.getInstance().analyticsLogEvent(
                                "MyTV Page",
                                "MyTV Upsell: User clicks Bezar (Cancel) button on sml popup",
                                "Click_" + pId);
                    }
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.TV)) {
                    // Example: context 0, selected tag TV and pId "T2" give ('TV Page', 'TV
                    // Upsell: User clicks Bezar (Cancel) button on sml popup.', 'Click_T2').
                    GAFlurryHandler
                            .getInstance()
                            .analyticsLogEvent("TV Page",
                                    "TV Upsell: User clicks Bezar (Cancel) button on sml popup.",
                                    "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.CATALOG)) {
                    GAFlurryHandler
                            .getInstance()
                            .analyticsLogEvent("CAT Page",
                                    "User clicks Bezar (Cancel) button on sml popup",
                                    "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.MYTV)) {
                    GAFlurryHandler
                            .getInstance()
                            .analyticsLogEvent("MyTV Page",
                                    "MyTV Upsell: User clicks Bezar (Cancel) button on sml popup",
                                    "Click_" + pId);
                }
            }
        }
    }

    /**
     * Purchased item id in param 1. On which Page IF Purchased.
     * 
     * @param pId
     */
    public void doTrackingInSmallPopupAndGotSuccess(String pId) {
        // Logs a completed purchase, and a null id logs nothing. In adult mode the event is the
        // US_PKG_4 confirmation dismissal. Otherwise it goes to promos or to the current page, or
        // to the page the search started from.
        if (null != pId) {
            if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
                GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
                        "US_PKG_4: Dismiss Confirmation screen of package purchase flow",
                        "Click_" + pId);
            }
            else if (getmTrackingOn() == 2) {
                GAFlurryHandler.getInstance().analyticsLogEvent(
                        "Promos Page",
                        "User could purchased selected PKG.",
                        "Click_" + pId);
            }
            else {
                // Same page resolution as the popup methods. The TV and CAT texts here differ in
                // wording from the MyTV text, and these exact strings are what reach analytics.
                if (ScreenNavigation.getInstance().mSelectedPageTag
                        .equals(Constant.PAGES.SEARCH_RESULT)) {
                    if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.TV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent("TV Page",
                                        "TV Upsell: User could purchase selected PKG.",
                                        "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage()
                            .equals(Constant.PAGES.CATALOG)) {
                        GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                                "User could purchased selected PKG.",
                                "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.MYTV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent("MyTV Page",
                                        "MyTV Upsell: User could purchased selected PKG.",
                                        "Click_" + pId);
                    }
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.TV)) {
                    // Example: context 0, selected tag TV and pId "K5" give ('TV Page', 'TV
                    // Upsell: User could purchase selected PKG.', 'Click_K5').
                    GAFlurryHandler
                            .getInstance()
                            .analyticsLogEvent("TV Page",
                                    "TV Upsell: User could purchase selected PKG.",
                                    "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.CATALOG)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                            "User could purchased selected PKG.",
                            "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.MYTV)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent("MyTV Page",
                            "MyTV Upsell: User could purchased selected PKG.",
                            "Click_" + pId);
                }
            }
        }
    }

    /**
     * Item id in param 1. On which Page the purchase failed.
     * 
     * @param pId
     */
    public void doTrackingInSmallPopupAndGotFailure(String pId) {
        // Logs a failed purchase, and a null id logs nothing. Unlike the success method there is
        // no adult-mode branch, so a failure in adult mode is reported under promos or a page,
        // depending on the context.
        if (null != pId) {
            if (getmTrackingOn() == 2) {
                GAFlurryHandler.getInstance().analyticsLogEvent(
                        "Promos Page",
                        "User could not purchased selected PKG.",
                        "Click_" + pId);
            }
            else {
                if (ScreenNavigation.getInstance().mSelectedPageTag
                        .equals(Constant.PAGES.SEARCH_RESULT)) {
                    if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.TV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent("TV Page",
                                        "TV Upsell: User could not purchased selected PKG.",
                                        "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage()
                            .equals(Constant.PAGES.CATALOG)) {
                        GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                                "User could not purchased selected PKG.",
                                "Click_" + pId);
                    }
                    else if (getmPageBeforeEnteredSearchPage().equals(Constant.PAGES.MYTV)) {
                        GAFlurryHandler
                                .getInstance()
                                .analyticsLogEvent("MyTV Page",
                                        "MyTV Upsell: User could not purchased selected PKG.",
                                        "Click_" + pId);
                    }
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.TV)) {
                    // When the selected tag is none of the four pages, no failure event is sent.
                    GAFlurryHandler
                            .getInstance()
                            .analyticsLogEvent("TV Page",
                                    "TV Upsell: User could not purchased selected PKG.",
                                    "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.CATALOG)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                            "User could not purchased selected PKG.",
                            "Click_" + pId);
                }
                else if (ScreenNavigation.getInstance().mSelectedPageTag.equals(
                        Constant.PAGES.MYTV)) {
                    GAFlurryHandler.getInstance().analyticsLogEvent("MyTV Page",
                            "MyTV Upsell: User could not purchased selected PKG.",
                            "Click_" + pId);
                }
            }
        }
    }

    /**
     * There is no null check on pId, so a null id becomes the label 'Click_null' through string
     * concatenation. The category is always 'SideMenu/BuyPKG', whatever the tracking context.
     */
    public void doTrackingInSubscribe(String pId, boolean isSuccess) {
        if (isSuccess) {
            GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu/BuyPKG",
                    "User could subscribe PKG", "Click_" + pId);
        }
        else {
            GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu/BuyPKG",
                    "User could not subscribe PKG", "Click_" + pId);
        }
    }

    /**
     * Mirrors doTrackingInSubscribe but under 'SideMenu', so subscribe and unsubscribe results are
     * told apart by both category and action. A null pId likewise produces 'Click_null'.
     */
    public void doTrackingInUnsubscribe(String pId, boolean isSuccess) {
        if (isSuccess) {
            GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu",
                    "User could unsubscribe PKG", "Click_" + pId);
        }
        else {
            GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu",
                    "User could not unsubscribe PKG", "Click_" + pId);
        }
    }

    /**
     * Tracks player and network errors by their code.
     * 
     * @param errorCode
     */
    public void doTrackingForNetworkError(int errorCode) {
        // The first four cases use MediaPlayer error constants, and the rest match literal codes.
        // Several codes share an action: 5000, 5023 and 5024 all log 'Need network', and
        // MEDIA_ERROR_TIMED_OUT, 1001 and 5021 all log 'Network timeout'. Codes without a case log
        // nothing.
        switch (errorCode) {
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network", "Network timeout",
                        "");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network",
                        "Media unsupported", "");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network", "Media malformed",
                        "");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network", "Media io error",
                        "");
                break;
            case 1001:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network", "Network timeout",
                        "");
                break;
            case 1002:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network",
                        "Unable acquire license", "");
                break;
            case 1003:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network",
                        "Media server died", "");
                break;
            case 1004:
                GAFlurryHandler.getInstance()
                        .analyticsLogEvent("Network", "Media unknown error", "");
                break;
            // Every network event is sent with an empty label, so only the action text separates
            // the codes that share a message.
            case 5000:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network", "Need network", "");
                break;
            case 5025:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network",
                        "Bandwidth not enough", "");
                break;
            case 5011:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network",
                        "The app could not reach out network", "");
                break;
            case 5008:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network",
                        "Invalid video type", "");
                break;
            case 5004:
                GAFlurryHandler.getInstance()
                        .analyticsLogEvent("Network", "Can not play video", "");
                break;
            case 5023:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network", "Need network", "");
                break;
            case 5024:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network", "Need network", "");
                break;
            case 5021:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network", "Network timeout",
                        "");
                break;
            case 5026:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network",
                        "Network speed warning message", "");
                break;
            case 5111:
                GAFlurryHandler
                        .getInstance()
                        .analyticsLogEvent("Network", "Discretix download content failed", "");
                break;
            case 5112:
                GAFlurryHandler.getInstance().analyticsLogEvent("Network",
                        "Discretix acquiring rights failed", "");
                break;
            default:
                break;
        }
    }

    public void doTrackingInSubscribingAPackage(String pId) {
        if (null != pId) {
            // An id equal to the config's adultProductPid counts as the adult package, and any
            // other id logs the plain side-menu subscribe click. The debug line writes the id to
            // logcat under the AnalyticsTrace tag before the adult event is sent. A null pId logs
            // nothing.
            if (pId.equals(WebCMSDataManager.getInstance().getConfig().adultProductPid)) {
                Log.d("AnalyticsTrace", "[FE-1421] - " + pId);
                // For the adult package, context 1 picks the side-menu actions, and the adult-mode
                // flag then separates US_PKG_7 from US_PKG_8. Any other context logs US_PKG_2.
                // Example: context 2 with an id equal to adultProductPid gives ('Adult',
                // 'US_PKG_2: Step 2 of Package purchase in upsell flow', 'Click_' + pId).
                if (getmTrackingOn() == 1) {
                    if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
                        GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
                                "US_PKG_7: Buying a subscription through side menu",
                                "Click_" + pId);
                    }
                    else {
                        GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
                                "US_PKG_8: Buying a subscription through side menu in STANDARD Mode",
                                "Click_" + pId);
                    }
                }
                else {
                    GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
                            "US_PKG_2: Step 2 of Package purchase in upsell flow",
                            "Click_" + pId);
                }
            }
            else {
                // Non-adult packages always log this one 'SideMenu' event, whatever the context or
                // adult-mode flag.
                GAFlurryHandler.getInstance().analyticsLogEvent(
                        "SideMenu",
                        "User clicks on Subscribe button",
                        "Click_" + pId);
            }
        }
    }

    /**
     * Logs under 'SideMenu/BuyPKG', the category doTrackingInSubscribe uses, and ignores the
     * context. A null id logs nothing.
     */
    public void doTrackingInUnsubscribingAPackage(String pId) {
        if (null != pId) {
            GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu/BuyPKG",
                    "User clicks on Unsubscribe button on Film bar",
                    "Click_" + pId);
        }
    }

    /**
     * User can click on any poster from any Page.
     * 
     * @param lastSelectedPage
     * @param pId
     */
    public void doTrackingInClickingAPoster(String lastSelectedPage, String pId) {
        // The page comes from the caller rather than ScreenNavigation and is matched
        // case-insensitively, and it must be non-null. Pages other than MYTV, TV and CATALOG,
        // including the search-result page, log nothing.
        if (lastSelectedPage.equalsIgnoreCase(Constant.PAGES.MYTV)) {
            GAFlurryHandler.getInstance().analyticsLogEvent("MyTV Page",
                    "MyTV_CRSL - User clicks on a poster", "Click_" + pId);
        }
        else if (lastSelectedPage.equalsIgnoreCase(Constant.PAGES.TV)) {
            GAFlurryHandler.getInstance().analyticsLogEvent("TV Page",
                    "TV_CRSL - User clicks on a poster", "Click_" + pId);
        }
        else if (lastSelectedPage.equalsIgnoreCase(Constant.PAGES.CATALOG)) {
            GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                    "CAT_CRSL - User clicks on a poster", "Click_" + pId);
        }
    }

    /**
     * User clicks any poster at Promos Page.
     */
    public void doTrackingAtPromos(String pId) {
        // Each promo click logs two events. The context is then set to 2, so popups opened from
        // this item are reported under 'Promos Page' until a caller changes the context through
        // setmTrackingOn.
        GAFlurryHandler.getInstance().analyticsLogEvent("Promos Page",
                "Promo: Item clicked", "Click_" + pId);
        GAFlurryHandler.getInstance().analyticsLogEvent("Promos Page",
                "Promo: show details", "Click_" + pId);
        setmTrackingOn(2);
    }

    /**
     * Button actions on the registration pages, where the user is asked for the MSISDN.
     * 
     * @param registerButtonId
     */
    public void doAnalyticsForButtonActionAtRegistrationPage(int registerButtonId) {
        // Matches generated view ids from R.id, and any other id falls out of the switch with
        // nothing logged because there is no default branch.
        switch (registerButtonId) {
            case R.id.register_button_active:
                GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                        "Signup: MSISDN Page: User clicked on Activate", "");
                break;
            case R.id.register_cancel:
                GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                        "Signup: User cancels on MSISDN page", "");

                break;
            // Confirm and the cancel on the confirmation screen are separate ids, so both outcomes
            // of that screen are recorded.
            case R.id.register_button_register_confirm:
                GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                "Signup: User confirms registration", "");

                break;
            case R.id.register_service_information_cancel:
                GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                "Signup: User clicks cancel on Confirm page", "");

                break;
            case R.id.register_button_register:
                GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                "Signup: User clicked on Register Now", "");
                break;
        }
    }

    /**
     * Waiting screens shown during registration.
     * 
     * @param pageNumber
     */
    public void doAnalyticsForWaitingScreenAtRegistrationPage(int pageNumber) {
        // Only pages 1 and 2 log anything. This is the only method here that records a screen view
        // rather than an event.
        switch (pageNumber) {
            case 1:
                GAFlurryHandler.getInstance().analyticsLogScreen("Signup: Waiting screen 1");
                break;
            case 2:
                GAFlurryHandler.getInstance().analyticsLogScreen("Signup: Waiting screen 2");
                break;
        }
    }

    /**
     * Sending SMS failed.
     * 
     * @param pageNumber
     */
    public void doTrackingForFalureInReceivingSMSAtRegistrationPage(int pageNumber) {
        // Page 1 reports the first SMS and page 2 the confirmation SMS, and other numbers are
        // ignored. The success method below uses the same numbering.
        if (pageNumber == 1) {
            GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                    "Signup: SMS1 failed", "");
        }
        else if (pageNumber == 2) {
            GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                    "Signup: Confirm SMS could not be sent", "");
        }
    }

    /**
     * Sending sms at pages.
     * 
     * @param pageNumber
     */
    public void doTrackingForSuccessInReceivingSMSAtRegistrationPage(int pageNumber) {
        // Same page numbering as the failure method, with matching action texts, so sent and
        // failed counts can be compared per step.
        if (pageNumber == 1) {
            GAFlurryHandler.getInstance().analyticsLogEvent("Registration", "Signup: SMS1 sent",
                    "");
        }
        else if (pageNumber == 2) {
            GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                    "Signup: Confirm SMS sent", "");
        }
    }

    public void doTrackingForPlayingAndGotErrorAtWhichPage(String pId) {
        // The page is read from ScreenNavigation at call time, so a playback error is attributed
        // to whatever page is selected when it is reported. The tag must be non-null, and the
        // search-result page and unlisted tags log nothing.
        String selectedPage = ScreenNavigation.getInstance().mSelectedPageTag;

        if (selectedPage.equalsIgnoreCase(Constant.PAGES.MYTV)) {
            GAFlurryHandler.getInstance().analyticsLogEvent("MyTV Page",
                    "MyTV: User could not play selected item on CRSL.",
                    "Click_" + pId);
        }
        else if (selectedPage.equalsIgnoreCase(Constant.PAGES.TV)) {
            GAFlurryHandler.getInstance().analyticsLogEvent("TV Page",
                    "User could not play selected item on CRSL",
                    "Click_" + pId);
        }
        else if (selectedPage.equalsIgnoreCase(Constant.PAGES.CATALOG)) {
            GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page",
                    "Catalog: User could not play selected item on CRSL",
                    "Click_" + pId);
        }
    }

    /**
     * Uses case-sensitive equals against the page constants, and the page tag itself is repeated
     * in the label, e.g. the TV tag gives 'Click_' followed by that tag. Unlike the upsell
     * methods, ADULT is a recognised page here.
     */
    public void doTrackingForClickingOnTabs(String selectedPage) {
        if (selectedPage.equals(Constant.PAGES.TV)) {
            GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu",
                    "User clicks on TV category", "Click_" + selectedPage);
        }
        else if (selectedPage.equals(Constant.PAGES.MYTV)) {
            GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu",
                    "User clicks on MyTV category", "Click_" + selectedPage);

        }
        else if (selectedPage.equals(Constant.PAGES.CATALOG)) {
            GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu",
                    "User clicks on Catalog category", "Click_" + selectedPage);
        }
        else if (selectedPage.equals(Constant.PAGES.ADULT)) {
            GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu",
                    "User clicks on Adult category", "Click_" + selectedPage);
        }
    }

    /**
     * For upsell popup.
     * 
     * @param actionName
     * @param label
     */
    public void doTracingForUpSellPopup(String actionName , String label) {
      
        // Only the 'Upsell' category is fixed. The caller supplies the action and label, and no
        // context, adult flag or page lookup is involved.
        GAFlurryHandler.getInstance().analyticsLogEventForGA("Upsell", actionName, label);
    }

    /**
     * For Unsubscribe.
     * @param actionName
     * 		
     * @param label
     */
    public void doTracingForUnsubscribe(String actionName ,String label) {
        
        // Same pattern as the upsell method, with the category fixed to 'Unsubscribe' and
        // everything else passed through unchanged.
        GAFlurryHandler.getInstance().analyticsLogEventForGA("Unsubscribe", actionName, label);
    }
    
    /**
     * Static, unlike the other tracking methods, so callers need no instance. The language string
     * becomes the event label.
     */
    public static void doTracingForChangedLanguage(String language) {
        getInstance().analyticsLogEventForGA("Side menu setting",
                "User has changed language", language);
    }
    
    /**
     * Logs the language detected at startup under the same category as a manual change. The two
     * are told apart only by the action text.
     */
    public static void doTracingForLanguageStartApp(String language) {
        getInstance().analyticsLogEventForGA("Side menu setting",
                "Language identified",language );
    }
}
