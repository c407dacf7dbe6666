/*
 * Maps a flat set of configuration keys onto typed public fields through Gson's @SerializedName,
 * so a dotted key such as api.type is read as one literal JSON name, not as a nested path. The
 * class has a no-argument constructor, so Gson runs the field initializers, and any key absent
 * from the JSON leaves that default in place. Key matching is exact and case-sensitive, so a key
 * whose spelling or casing differs from its annotation is ignored. Fields without an annotation
 * are matched only by their Java name, and the Pid, Title and Image keys inherited from
 * AbstractModel are read as well.
 */
package com.garrano.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Extends AbstractModel only to gain its inherited JSON fields; everything added here is data with
 * defaults and no behaviour.
 */
public class CMSConfig extends AbstractModel {

    /**
     * Has no initializer, so it is null rather than empty when the key is missing; readers must
     * null-check it, unlike the string fields that start as an empty string.
     */
    @SerializedName("api.banners.root_channel")
    public String apiBannerRootChannel;

    @SerializedName("package_multiple.enable")
    public boolean multiplePackageEnabled = false;

    /**
     * One of the few flags that start as true, so a config without this key leaves it on and only
     * an explicit false turns it off.
     */
    @SerializedName("reminder.bgservice.enable")
    public boolean reminderBgserviceEnable = true;

    /**
     * Like every int field here, Gson accepts a whole JSON number or a numeric string; a value
     * such as 2.5 makes the whole parse throw instead of being rounded.
     */
    @SerializedName("walkthrough.number_of_screens")
    public int walkthroughNumberOfScreens = 0;

    @SerializedName("walkthrough.enabled")
    public boolean walkthroughEnabled = false;

    /**
     * The JSON key carries no phone suffix: this field takes the plain walkthrough.backgroundColor
     * value, while the .tablet key feeds the next field.
     */
    @SerializedName("walkthrough.backgroundColor")
    public String walkthroughBackgroundColorPhone = "#1286CD";

    @SerializedName("walkthrough.backgroundColor.tablet")
    public String walkthroughBackgroundColorTablet = "#ffffff";

    @SerializedName("general.langDefault.tn")
    public String generalLangDefaultTn = "";

    @SerializedName("adult.enable")
    public boolean adultEnable = false;

    @SerializedName("show_status_bar")
    public boolean showStatusBar = false;

    @SerializedName("promosTimer")
    public int promosTimer = 0;

    @SerializedName("ca_catalog")
    public boolean caCatalog = false;

    /**
     * Declared without a default, so it is false when the key is absent, the same as the other
     * boolean fields that have no initializer.
     */
    @SerializedName("takeover")
    public boolean enableTakeOver;

    @SerializedName("enable_tokenization_mobile")
    public boolean enableTokenizationMobile = false;

    @SerializedName("enable_tokenization_tablet")
    public boolean enableTokenizationTablet = false;

    @SerializedName("enable.AntennaHungariaLiveCDN.Tokenization")
    public boolean enableAntennaHungariaLiveCDNTokenization = false;

    /**
     * Kept as one string exactly as sent; this class does not split it into entries or check its
     * format, and the same applies to the whitelisted users below.
     */
    @SerializedName("geoblock.whitelistedCountries")
    public String geoblockWhitelistedCountries = "";

    @SerializedName("promoSlideEnabled")
    public boolean promoSlideEnabled = false;

    @SerializedName("enable_subtitle")
    public boolean enableSubtitle = false;

    @SerializedName("personalization_session_id")
    public String personalizationSessionId = "";

    @SerializedName("personalization_server_url")
    public String personalizationServerUrl = "";

    @SerializedName("registration.enable_login_button_time")
    public int registrationEnableLoginButtonTime = 0;

    @SerializedName("msisdn.api")
    public String msisdnApi = "";

    @SerializedName("msisdn.enabled")
    public boolean msisdnEnabled = false;

    @SerializedName("enable_drm")
    public boolean enableDrm = false;

    @SerializedName("geoblock.whitelistedUsers")
    public String geoblockWhitelistedUsers = "";

    /**
     * This key is spelled geoBlock with a capital B, unlike the other geoblock keys, so Gson fills
     * the field only when the JSON uses exactly this casing.
     */
    @SerializedName("geoBlock.cacheTimeout")
    public int geoBlockCacheTimeout = 0;

    @SerializedName("geoblock.enabled")
    public boolean geoblockEnabled = false;

    @SerializedName("enable_message_center")
    public boolean enableMessageCenter = false;

    @SerializedName("registration.post_waiting_time")
    public int registrationPostWaiting_time = 0;

    @SerializedName("registration.waiting_time")
    public int registrationWaitingTime = 0;

    @SerializedName("registration.sms")
    public boolean registrationSms = false;

    @SerializedName("speed_test_url")
    public String speedTestUrl = "";

    @SerializedName("api.default_route")
    public String apiDefaultRoute = "";

    @SerializedName("general.useWebcms")
    public boolean generalUseWebcms = false;

    @SerializedName("urls.checkVersionUrl")
    public String urlsCheckVersionUrl = "";

    @SerializedName("general.checkSessionInterval")
    public int generalCheckSessionInterval = 0;

    @SerializedName("general.countryDefault")
    public String generalCountryDefault = "";

    @SerializedName("urls.signupUrl_localweb")
    public String urlsSignupUrlLocalweb = "";

    @SerializedName("assets.cdnUrl")
    public String assetsCdnUrl = "";

    @SerializedName("urls.securityUrl")
    public String urlsSecurityUrl = "";

    @SerializedName("urls.proxyBaseUrl")
    public String urlsProxyBaseUrl = "";

    @SerializedName("urls.publicBaseUrlSsl")
    public String urlsPublicBaseUrlSsl = "";

    @SerializedName("urls.publicBaseUrl")
    public String urlsPublicBaseUrl = "";

    /**
     * Unlike most URL fields here, which start empty, this one has a non-empty default that stays
     * in place whenever the key is missing.
     */
    @SerializedName("tokenize_server")
    public String tokenizeServer = "http://ott-dev.example";

    @SerializedName("homepage.default")
    public String homepageDefault = "";

    @SerializedName("mytv.showONNOW")
    public boolean mytvShowONNOW = false;

    @SerializedName("mytv.catalog_Default_Subnav_id")
    public String mytvCatalogDefaultSubnavId = "";
    public String mytvCatalogDefaultSubnavTitle = "";

    @SerializedName("urls.ottAnalyticsUrl")
    public String urlsOttAnalyticsUrl = "";

    /**
     * Typed as String even though the key reads like a switch, so a JSON true arrives as the text
     * "true" and callers have to compare text rather than test a boolean.
     */
    @SerializedName("enableAppsFlyer")
    public String enableAppsFlyer = "";

    @SerializedName("api.instanceId")
    public int apiInstanceId = 0;

    @SerializedName("api.default.catalogName")
    public String apiDefaultCatalogName = "";

    @SerializedName("api.adult.catalog_default_url")
    public String apiDdultCatalogDefaultUrl = "";

    @SerializedName("api.adult.subscription_root_channel")
    public String apiAdultSubscriptionRootChannel = "";

    /**
     * Left without an initializer like the CUTV and notifications root channels below, so all
     * three are null, not empty, when their keys are absent.
     */
    @SerializedName("api.adult.television_root_channel")
    public String apiAdultTelevisionRootChannel;

    @SerializedName("api.adult.catalogName")
    public String apiAdultCatalogName = "";

    @SerializedName("api.adult.catalog_root_channel")
    public String apiAdultCatalogRootChannel = "";

    @SerializedName("api.cutv.root_channel")
    public String apiCUTVRootChannel;

    @SerializedName("api.notifications.root_channel")
    public String apiNotificationRootChannel;

    @SerializedName("concurrentCheck.src")
    public String concurrentCheckSrc = "";

    @SerializedName("concurrentCheck.playbackServerAddress")
    public String concurrentCheckPlaybackServerAddress = "";

    @SerializedName("enableConcurrentUserCheck")
    public boolean enableConcurrentUserCheck = false;

    @SerializedName("isLabelCUTV")
    public boolean isLabelCUTV = false;

    @SerializedName("recommendations.recommendedNMostViewedEnabled")
    public boolean recommendationsRecommendedNMostViewedEnabled = false;

    @SerializedName("recommendations.itemBasedEnabled")
    public boolean recommendationsItemBasedEnabled = false;

    @SerializedName("enable_invite_friend_sms")
    public boolean enableInviteFriendSms = false;

    @SerializedName("enable_auto_play_live_tv")
    public boolean enableAutoPlayLiveTv = false;

    @SerializedName("packagesRefreshTimeout")
    public int packagesRefreshTimeout = 0;

    @SerializedName("packagesRefreshCheckDelay")
    public int packagesRefreshCheckDelay = 0;

    @SerializedName("packagesRefreshDelay")
    public int packagesRefreshDelay = 0;

    @SerializedName("usewebcmsepgorder")
    public boolean useWebCmsEpgOrder = false;

    @SerializedName("general.dmaDefault")
    public String generalDmaDefault = "";

    @SerializedName("general.deviceTypeDefault")
    public String generalDeviceTypeDefault = "";

    @SerializedName("general.maxLoadedAPIResult")
    public int generalMaxLoadedAPIResult = 0;

    @SerializedName("general.enabledSearch")
    public boolean generalEnabledSearch = false;

    @SerializedName("general.spinnerTimeout")
    public int generalSpinnerTimeout = 0;

    @SerializedName("general.showAnimation")
    public boolean generalShowAnimation = false;

    @SerializedName("general.variant")
    public String generalVariant = "";

    @SerializedName("api.type")
    public String apiType = "";

    @SerializedName("api.catalog_root_channel")
    public String apiCatalogRootChannel = "";

    @SerializedName("api.television_root_channel")
    public String apiTelevisionRootChannel = "";

    @SerializedName("api.subscription_root_channel")
    public String apiSubscriptionRootChannel = "";

    @SerializedName("api.catalog_default_subnav_id")
    public String apiCatalogDefaultSubnavId = "";

    @SerializedName("api.catalog_default_url")
    public String apiCatalogDefaultUrl = "";

    @SerializedName("urls.faq_tn")
    public String urlsFaqTn = "";

    @SerializedName("webcmsUrl")
    public String webcmsUrl = "";

    @SerializedName("urls.termsandconditions_tn")
    public String urlsTermsandconditionsTn = "";

    @SerializedName("apiKey")
    public String apiKey = "";

    @SerializedName("tenantId")
    public String tenantId = "";

    @SerializedName("easyRecBaseUrl")
    public String easyRecBaseUrl = "";

    @SerializedName("easyRecApiUrl")
    public String easyRecApiUrl = "";

    @SerializedName("assets.cdnRev")
    public String assetsCdnRev = "";

    @SerializedName("assets.useCdn")
    public boolean assetsUseCdn = false;

    @SerializedName("assets.useConsolidated")
    public boolean assetsUseConsolidated = false;

    @SerializedName("urls.licenseUrl")
    public String urlsLicenseUrl = "";

    @SerializedName("urls.apiBaseUrl")
    public String urlsApiBaseUrl = "";

    @SerializedName("urls.postercdnurl")
    public String urlsPostercdnurl = "";

    /**
     * No default, so null when the key is missing, unlike the neighbouring URL strings that start
     * as an empty string.
     */
    @SerializedName("urls.subscriptionAPI")
    public String urlSubscriptionAPI;

    /**
     * Both Chromecast flags default to true, so a config that omits these keys leaves both of them
     * on.
     */
    @SerializedName("chromecast.debug")
    public boolean isChromecastDebug = true;

    @SerializedName("chromecast.enabled")
    public boolean isChromecastEnabled = true;

    @SerializedName("chromecast.receiver.id")
    public String chromecastReceiverId = "";

    @SerializedName("num_carousel_tv")
    public int numCarouselTV = 3;

    @SerializedName("num_day_in_future_tv")
    public int numDayInFutureTV = 7;

    @SerializedName("num_day_in_past_tv")
    public int numDayInPastTV = 7;

    @SerializedName("selected_date_tv")
    public String selectedDateTV = "Today";

    @SerializedName("date_format_tv")
    public String dateFormatTV = "MMMM dd";

    @SerializedName("tv.style")
    public String styleTV = "DEFAULT";

    @SerializedName("tv.style.tablet")
    public String styleTVTablet = "DEFAULT";

    /**
     * The Java name does not follow its key: this flag is filled from timeslots.load_more.enabled
     * and starts as true.
     */
    @SerializedName("timeslots.load_more.enabled")
    public boolean isPullToRefreshEnable = true;

    @SerializedName("ottn_analytics_appName")
    public String appName = "";

    @SerializedName("rating.feedback.email.receiver")
    public String email_rate = "";

    @SerializedName("rating.feedback.email.body")
    public String email_body = "";

    /**
     * This counter and launchCount below are Strings, so a JSON number arrives as its text (5
     * becomes "5") and has to be parsed before any numeric comparison.
     */
    @SerializedName("engagement.fullscreenplayback.counter")
    public String engagement = "";

    @SerializedName("rating.time.launched.to.show")
    public String launchCount = "";

    /**
     * Filled from url.app.googleplay despite its short name.
     */
    @SerializedName("url.app.googleplay")
    public String uri = "";

    @SerializedName("registration_backgroundColor")
    public String registrationBackgroundColor = "#0091d2";

    /**
     * No initializer, so null when the key is absent, unlike the colour strings around it, which
     * all have defaults.
     */
    @SerializedName("registration.tablet.portrait.image")
    public String registrationTabletPortrait;

    @SerializedName("registration_textColor")
    public String registrationTextColor = "#FFFFFF";

    @SerializedName("registration_button_textColor")
    public String registrationButtonTextColor = "#FFFFFF";

    @SerializedName("registration_button_backgroundColor")
    public String registrationButtonBackgroundColor = "#000000";

    @SerializedName("detailpage.episodelist.catalog.default")
    public String catalogDefault = "";

    @SerializedName("detailpage.episodelist.tv.default")
    public String tvDefault = "";
    @SerializedName("detailpage.episodelist.show_empty_list")
    public boolean episodeShowEmptyList = true;

    @SerializedName("anonymousbrowse.fakeuser.login")
    public String anonymousUsername = "anonymous";

    @SerializedName("anonymousbrowse.fakeuser.pw")
    public String anonymousPassword = "anonymous";

    /**
     * Named paginationLimit but filled from limit.carousel.content.items.
     */
    @SerializedName("limit.carousel.content.items")
    public int paginationLimit = 15;

    @SerializedName("adult.live_tv.enable")
    public boolean adultLiveTvEnable = true;

    @SerializedName("geoblock.maxRetry")
    public int geoBlockMaxRetry = 50;

    @SerializedName("sidemenu.livetv.enable")
    public boolean sideMenuLiveTVEnable = false;

    /**
     * Has neither an annotation nor an initializer, so it starts false and Gson sets it only from
     * a key literally named isAdultMode.
     */
    public boolean isAdultMode;

    @SerializedName("sidemenu.recorded_tv.enable")
    public boolean sidemenuRecordedTVEnable = false;

    @SerializedName("api.promobanners.root_channel")
    public String apiPromobannersRootChannel = "CHA_HOME_CAROUSEL_TELENOR_HU";

    @SerializedName("promoslide.source")
    public String promoSlideSource = "webcms";

    /**
     * No initializer, so false unless the config sets it.
     */
    @SerializedName("registration.selectionoption.enabled")
    public boolean registrationSelectionEnabled;

    @SerializedName("loginpage.registerbutton.android.enabled")
    public boolean registerButtonAndroidEnable = true;

    @SerializedName("sidemenu.reminders.enable")
    public boolean sidemenuRemiderEnable = true;

    @SerializedName("sidemenu.subscriptions.android.enabled")
    public boolean sidemenuSubscriptionEnable = true;

    @SerializedName("general.supported_languages")
    public String supportLangs = "";

    @SerializedName("sidemenu.subscriptions.android.buttonbehavior")
    public String btnBehavior = "order";

    @SerializedName("detailpage.upsell.behavior")
    public String detailUpsellBehavior = "upsell";

    @SerializedName("easyrec.enable")
    public boolean easyrecEnable = true;

    @SerializedName("reminders.detailpage.enable")
    public boolean isShowReminderButton = true;

    @SerializedName("reminders.alert.enable")
    public boolean isShowReminderAler = true;
    @SerializedName("tvguide.menu.options")
    public String tvguideMenuOptions = "";

    @SerializedName("homepage.tvcarousel.layout")
    public String onNowCarouselLayout = "";

    @SerializedName("facebook.link.url")
    public String facebookUrl = "http://mytv.example";

    @SerializedName("password-reset.flow")
    public String passwordReset = "info";

    @SerializedName("loginpage.layout")
    public String loginPageLayout = "FE-1427";

    @SerializedName("navigation.myaccount.enabled")
    public boolean myAccountEnable = false;

    @SerializedName("navigation.myaccount.webview_url")
    public String myAccountUrl = "";

    @SerializedName("msisdn.simulatePhoneNumber")
    public String msisdnSimulatePhoneNumber = "";

    @SerializedName("login.autoheader.enable")
    public boolean enableMsisdnLogin = false;

    @SerializedName("subscription.free.pid")
    public String subscriptionFreePid = "SUB_TELENOR_HU_FREEPLAYBACK";

    /**
     * Also false by default because it has no initializer.
     */
    @SerializedName("subscription.fullscreen.enable")
    public boolean subscriptionFullScreenEnable;

    /**
     * Defaults to a single space, not an empty string, so an emptiness check treats an
     * unconfigured colour as present; the label colour on the next field behaves the same way.
     */
    @SerializedName("detailpage.freecontent.label.backgroundcolor")
    public String detailpageFreecontentLabelBackgroundcolor = " ";

    @SerializedName("detailpage.freecontent.label.color")
    public String detailpageFreecontentLabelColor = " ";

    @SerializedName("autologin.debug.enabled")
    public boolean isAutoLoginDebug = false;

    /**
     * Unannotated, so it is matched only by the name selectedTVGuideStyle and stays empty
     * otherwise.
     */
    public String selectedTVGuideStyle = "";

    @SerializedName("facebook.app_link.url")
    public String facebookAppLinkUrl = "https://fb.me/APP_LINK_ID";

    @SerializedName("detailpage.recommendation.android.enable")
    public boolean recommendationEnable = false;

    @SerializedName("rating.mytv.popup.enabled")
    public boolean triggerRaterPopup = false;

    @SerializedName("rating.mytv.popup.showAfterSeconds")
    public int ratingMytvPopupShowAfterSeconds = 60;

    @SerializedName("specialposter.recommended.enable")
    public boolean specialposterRecommendedEnable = false;

    @SerializedName("specialposter.catalog.enable")
    public boolean specialposterCatalogEnable = false;

    @SerializedName("specialposter.cutv.enable")
    public boolean specialposterCutvEnable = false;

    @SerializedName("specialposter.adult.cutv.enable")
    public boolean specialposterAdultCutvEnable = false;

    @SerializedName("specialposter.adult.vod.enable")
    public boolean specialposterAdultVodEnable = false;

    @SerializedName("EPG.guide.add.x.hours")
    public int epgGuideAddXHours = 0;

    /**
     * This field and catalogpageShowDefault below share the same default, so with neither key
     * present both point at one channel id.
     */
    @SerializedName("api.vod.root_channel")
    public String apiVodRootChannel = "CHA_TN_HU_MOVIES_SERIES";

    @SerializedName("catalogpage.show.default")
    public String catalogpageShowDefault = "CHA_TN_HU_MOVIES_SERIES";


    /**
     * The four page-mode fields are free text: the tablet fields default to carousels and the
     * phone fields to filters-with-carousels for both the catalog and CUTV pages, and any other
     * string is stored unchanged.
     */
    @SerializedName("catalogpage.tablet.mode")
    public String catalogpageTabletMode = "carousels";

    @SerializedName("catalogpage.phone.mode")
    public String catalogpagePhoneMode = "filters-with-carousels";

    @SerializedName("cutvpage.tablet.mode")
    public String cutvpageTabletMode = "carousels";

    @SerializedName("cutvpage.phone.mode")
    public String cutvpagePhoneMode = "filters-with-carousels";

    /**
     * The three refresh periods each default to 14400; read as seconds, as their field names
     * state, that is 4 hours (14400 / 3600).
     */
    @SerializedName("subscriptions.refresh_period")
    public int subscriptionRefreshSeconds = 14400;

    @SerializedName("promos.refresh_period")
    public int promosRefreshSeconds = 14400;

    @SerializedName("announcements.refresh_period")
    public int announcesRefreshSeconds = 14400;

    @SerializedName("sidemenu.dataplanspage.enabled")
    public boolean enableDataPlansPage = false;

    @SerializedName("sidemenu.contentpackagespage.enabled")
    public boolean enableContentPackagesPage = false;

    @SerializedName("banner.img.parameter")
    public String promoParam = "banner:1348:660:jpeg,cover";

    @SerializedName("loginpage.ipad.lanscape.image")
    public String login_background_tablet = "";

    @SerializedName("loginpage.phone.portrait.image")
    public String login_background_phone = "";

    @SerializedName("player.control.hideAfterXsecs")
    public int hideAfterXsecs = 7;

    @SerializedName("geoblock.verification.url")
    public String geoblockVerificationUrl = "";

    @SerializedName("coupon.code.max_length")
    public int couponCodeMaxLength = 0;

    /**
     * Unannotated like watcher on the next line, so both keep their initial values unless the JSON
     * carries keys spelled exactly refreshtoken_frequency or watcher.
     */
    public long refreshtoken_frequency = 900L;
    public int watcher = 30;
    /**
     * The four coachmark flags have no initializer and stay false unless the config sets them to
     * true.
     */
    @SerializedName("coachmark.detailpage.set_reminder.enabled")
    public boolean reminderEnabled;

    @SerializedName("coachmark.detailpage.tvguide_options.enabled")
    public boolean tvOptionsEnabled;

    @SerializedName("coachmark.detailpage.add_to_watchlist.enabled")
    public boolean watchlistEnabled;

    @SerializedName("coachmark.sidemenu.enabled")
    public boolean slidemenuEnabled;

    /**
     * Unlike the String-typed rating counters above, this is an int, so a missing key leaves it at
     * 0.
     */
    @SerializedName("rating.day.install.until.app.rate")
    public int untilDays;

    @SerializedName("geoblock.url")
    public String geoblockUrl = "http://www.codehelper.io/api/ips";

    /**
     * A long, so the JSON value must be a whole number; a fractional value makes the parse throw.
     */
    @SerializedName("geoblock.refreshTime")
    public long geoblockRefreshTime = 15000;

    @SerializedName("webcms.channelLogoURL")
    public String channelLogoUrl = "";

    @SerializedName("api.imgParamForTVChannels")
    public String imgParamForTVChannels = "";

    @SerializedName("subscription.help.showAll")
    public boolean subscriptionHelperShowAll = false;

    @SerializedName("adult.product.pid")
    public String adultProductPid = "PRO_SUB_TELENOR_HU_108";

    @SerializedName("mytv.catalog.mostview.id")
    public String myTVCatalogMostViewId = "";

    /**
     * Unannotated companion of the most-viewed id above: it is matched only by the Java name
     * myTVCatalogMostViewTitle and stays empty otherwise.
     */
    public String myTVCatalogMostViewTitle = "";
}
