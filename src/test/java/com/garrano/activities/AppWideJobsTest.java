/*
 * Exercises app-wide behaviour of MainActivity on a phone against the backend inherited from
 * AppTestBase: analytics, the app rater, the version check, push messages, network state,
 * geoblocking, instruction overlays, app links and back handling. Much of this lives in static
 * singletons such as VersionUtil.popup, AppRater.mInstance, CustomPopup.mInstance and
 * ScreenNavigation, so resetAppWideState clears them before every test. Most tests first set
 * server config or shared preferences, then reach the app through home or startAppWith, and drive
 * it through ScreenNavigation and view clicks. Waiting uses the base class's idle and idleUntil,
 * which pump the main looper. Assertions read popups, recorded broadcasts, started intents and the
 * server's request log.
 */
package com.garrano.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrano.AppTestBase;
import com.garrano.OTTApplication;
import com.garrano.api.data.Poster;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.fragments.MyTVFragment;
import com.garrano.fragments.login.LoginFragment;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.fragments.tvguide.OnNowFragment;
import com.garrano.modules.analytics.OTTNSendNetworkDetail;
import com.garrano.modules.instruction.InstructionUtil;
import com.garrano.utils.AppRater;
import com.garrano.utils.Constant;
import com.garrano.utils.NetworkStatus;
import com.garrano.utils.VersionUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.talrimex.mytv.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/** The app-wide jobs (analytics, rater, version check, push, network, geoblock, coach marks, links, back), on a phone. */
public class AppWideJobsTest extends AppTestBase {

    /**
     * Holds the activity of the current test. home and startAppWith set it, and helpers such as
     * fragment read its fragment manager.
     */
    private MainActivity main;

    @Before
    public void resetAppWideState() {
        // Static state survives between tests in one JVM. A popup, rater or session timer left by
        // an earlier test could otherwise satisfy or break a later assertion.
        VersionUtil.popup = null;
        AppRater.mInstance = null;
        Constant.TIME_SESSION_POPUP = 0;
        Constant.HAVE_TRIGGER_POPUP_FOR_ONE_MINUTE = false;
        // Geoblocking tests clear this flag, so it is set back to allowed for every other test.
        OTTApplication.locationCanPlay = true;
        // Stops a usage timer an earlier test may have started, so it cannot post
        // uux.network.detail broadcasts into this test.
        OTTNSendNetworkDetail.getInstance().stopTimerNetworkUsage();
    }

    /** A mobile network of this kind (LTE is fast), or none with -1. */
    private static void network(int subtype) {
        // Replaces all shadow networks with one connected mobile network of the given
        // TelephonyManager subtype; for example, network(-1) makes getActiveNetworkInfo return
        // null. The change is not announced; connectivityChanged sends the broadcast separately.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(subtype < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private static void connectivityChanged() {
        // Sends the system connectivity action by hand so that receivers registered for it react
        // to the state set by network.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void home(String user) throws Exception {
        // The password is the user name followed by 1234, for example x1234 for user x. The
        // credentials are stored before start so the app takes the signed-in path and ends on
        // MyTVFragment.
        signedIn(user, user + "1234");
        main = startApp();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
    }

    /** Starts at the splash screen with this intent and follows it into MainActivity. */
    private MainActivity startAppWith(Intent splashIntent) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // The lambda cannot assign a local variable, so a one-element array carries the started
        // intent out of it.
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        // The controller is kept in the inherited mainController field, as well as the activity
        // being returned and stored in main.
        mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        return main = mainController.get();
    }

    private static String popupText(int id) {
        // Assumes CustomPopup.mInstance and its popup both exist; otherwise this throws
        // NullPointerException.
        return ((TextView) CustomPopup.mInstance.popup.findViewById(id)).getText().toString();
    }

    private static boolean popupShows(String message) {
        // Each check runs before the next, so polling before any popup exists just returns false.
        // The message must equal the given text exactly.
        return CustomPopup.mInstance != null && CustomPopup.mInstance.popup != null
                && CustomPopup.mInstance.popup.isShowing() && popupText(R.id.message_tv).equals(message);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static Intent broadcast(String action) {
        // Returns the first broadcast with that action in send order, or null. Clearing the list
        // returned by broadcasts() empties this log.
        for (Intent intent : broadcasts()) if (action.equals(intent.getAction())) return intent;
        return null;
    }

    private static boolean hit(String key, String value) {
        // Searches every hit the GoogleAnalytics instance recorded for the key. In the tests
        // below, &cd is checked against screen names and &ea against event actions.
        for (Map<String, String> hit : GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits()) {
            if (value.equals(hit.get(key))) return true;
        }
        return false;
    }

    private View openDetail(String pid) throws Exception {
        // The poster carries only its pid. A visible play button is taken as the page having
        // loaded, and the extra 500 ms lets remaining posted work finish before the view is
        // returned.
        Poster poster = new Poster();
        poster.pid = pid;
        ScreenNavigation.getInstance().openDetailFragment(poster, true);
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mDetailFragment != null
                && ScreenNavigation.getInstance().mDetailFragment.getView() != null
                && ScreenNavigation.getInstance().mDetailFragment.getView().findViewById(R.id.llPlayButton).getVisibility() == View.VISIBLE));
        idle(500);
        return ScreenNavigation.getInstance().mDetailFragment.getView();
    }

    // ---- analytics ----

    @Test
    public void loginBroadcastsAppOpenAndLoginAndLogsScreensAndEvents() throws Exception {
        main = startApp();
        // This is checked right after startApp without idling, so the welcome screen's hit must be
        // sent during start-up.
        assertTrue(hit("&cd", "Welcome Page loaded"));
        fragment("WALKTHROUGH").getView().findViewById(R.id.pageLoginBtn).performClick();
        assertTrue(idleUntil(() -> broadcast("uux.app.last_open") != null));
        main.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(LoginFragment.LOGINFIRST, false).commit();

        View form = main.findViewById(R.id.login_layout);
        ((EditText) form.findViewById(R.id.txtUserName)).setText("06301234567");
        ((EditText) form.findViewById(R.id.txtPassword)).setText("anna1234");
        form.findViewById(R.id.btnLogin).performClick();

        assertTrue(idleUntil(() -> broadcast("uux.login.finished") != null));
        // The login-finished broadcast carries the user name typed into the form as its
        // broadcast_string extra.
        assertEquals("06301234567", broadcast("uux.login.finished").getStringExtra("broadcast_string"));
        assertTrue(idleUntil(() -> hit("&ea", "User logged in successfully")));
        assertTrue(idleUntil(() -> hit("&cd", "MyTV content CRSL is loaded")));
    }

    @Test
    public void networkUsageIsBroadcastOnItsTimerOnlyWhileOnline() throws Exception {
        home("anna");
        assertTrue(idleUntil(() -> broadcast("uux.network.detail") != null));
        // The pattern \d+ requires a non-empty string of digits only; an empty value or a sign
        // fails.
        assertTrue(broadcast("uux.network.detail").getStringExtra("broadcast_string").matches("\\d+"));

        // The timer is stopped and the log cleared before going offline, so any broadcast seen
        // after a second of idling would come from the restarted timer.
        OTTNSendNetworkDetail.getInstance().stopTimerNetworkUsage();
        broadcasts().clear();
        network(-1);
        OTTNSendNetworkDetail.getInstance().startTimerNetworkUsage(main);
        idle(1000);
        assertNull(broadcast("uux.network.detail"));
    }

    private android.support.v4.app.Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    // ---- app rater ----

    /** The rater's dialog while it shows, else null. */
    private static Dialog rater() {
        // ShadowDialog reports only the latest dialog, so a rater hidden behind a newer dialog
        // counts as absent. The btn_rate lookup tells the rater apart from other dialogs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_rate) != null ? dialog : null;
    }

    @Test
    public void raterShowsOnMyTvAfterTheDelayAndRatesInTheStore() throws Exception {
        server.setConfig("rating.mytv.popup.enabled", true);
        // With a 3 second delay, the first TV visit of 1 second is too short to trigger the rater
        // on return to MyTV. The second visit of 4.1 seconds is long enough.
        server.setConfig("rating.mytv.popup.showAfterSeconds", 3);
        home("anna");
        ScreenNavigation.getInstance().sideMenuItemSelected(Constant.PAGES.TV);
        idle(1000);
        // back on MyTV too soon: no rater
        ScreenNavigation.getInstance().sideMenuItemSelected(Constant.PAGES.MYTV);
        idle(500);
        assertNull(rater());

        ScreenNavigation.getInstance().sideMenuItemSelected(Constant.PAGES.TV);
        idle(4100);
        ScreenNavigation.getInstance().sideMenuItemSelected(Constant.PAGES.MYTV);
        assertTrue(idleUntil(() -> rater() != null));
        rater().findViewById(R.id.btn_rate).performClick();

        // getNextStartedActivity removes the recorded intent it returns, which here is the one the
        // rate button started. The expected data is the store page with the package name appended
        // directly.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://backend.example/pages/store.htmlcom.talrimex.mytv", store.getDataString());
        assertTrue(main.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dont_show", false));
    }

    @Test
    public void raterAfterAWatchListChangeSendsFeedbackByMail() throws Exception {
        server.setConfig("rating.mytv.popup.enabled", true);
        home("anna");
        View detail = openDetail("MOV_QUIET_HARBOR");
        detail.findViewById(R.id.tvAddToList).performClick();
        idle(1000);

        // The dialog is read with no idling after the detail page closes, so this test needs
        // closeDetailFragment itself to show the rater after the watch list change.
        ScreenNavigation.getInstance().closeDetailFragment(false);

        Dialog rater = rater();
        // Here btn_remind leads to a mail compose intent addressed to the feedback address, and
        // the dialog closes.
        rater.findViewById(R.id.btn_remind).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(rater.isShowing());
    }

    @Test
    public void raterAfterFullScreenPlaybackIsDismissed() throws Exception {
        // These config values are given as strings, unlike the boolean and integer values in the
        // other rater tests. With them, one launch plus one zoom in and out must be enough for the
        // rater to show.
        server.setConfig("rating.time.launched.to.show", "1");
        server.setConfig("engagement.fullscreenplayback.counter", "0");
        home("anna");
        openDetail("MOV_QUIET_HARBOR").findViewById(R.id.llPlayButton).performClick();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mExoPlayerFragment != null
                && ScreenNavigation.getInstance().mExoPlayerFragment.player != null));

        // Zooming in and then out through the listener singleton stands for entering and leaving
        // full-screen playback. The rater is read right after, with no idling.
        com.garrano.listeners.ExoPlayerListener.sInstance.exoPlayerZoomButtonClicked(true);
        idle(500);
        com.garrano.listeners.ExoPlayerListener.sInstance.exoPlayerZoomButtonClicked(false);

        Dialog rater = rater();
        rater.findViewById(R.id.btn_cancel).performClick();
        assertFalse(rater.isShowing());
        // Cancelling sets the same dont_show flag that rating sets.
        assertTrue(main.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dont_show", false));
    }

    // ---- version check ----

    @Test
    public void newerVersionAsksToUpdateFromTheStore() throws Exception {
        String store = "https://play.google.com/store/apps/details?id=com.talrimex.mytv";
        // The published version 9.0.0 leads to the update popup. button_1 is gone, so only
        // button_2 is offered, and it opens the given store address.
        server.publishVersion("tn", "telenor", "9.0.0", store, "1");
        home("anna");

        assertTrue(VersionUtil.popup.isShowing());
        assertEquals(View.GONE, VersionUtil.popup.findViewById(R.id.button_1).getVisibility());
        VersionUtil.popup.findViewById(R.id.button_2).performClick();

        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(store, update.getDataString());
    }

    @Test
    public void sameOrOlderVersionAsksNothing() throws Exception {
        server.publishVersion("tn", "telenor", "1.1.154", "https://play.google.com/store", "1");
        home("anna");
        // With this version published no update popup is created, so the field keeps the null set
        // in resetAppWideState.
        assertNull(VersionUtil.popup);
    }

    // ---- push messages ----

    @Test
    public void pushMessagesShowInTheRunningApp() throws Exception {
        home("anna");
        // A push handled while MainActivity is running is shown directly as a popup with the
        // message text. Its button_2 closes it before the next message arrives.
        Robolectric.buildActivity(MessageHandlerActivity.class,
                new Intent().putExtra("PUSH_MESSAGE_FLAG", "Big match tonight")).setup();
        assertTrue(idleUntil(() -> popupShows("Big match tonight")));
        CustomPopup.mInstance.popup.findViewById(R.id.button_2).performClick();

        // The second message arrives as a broadcast whose JSON data has a textTobesent field. That
        // field becomes the popup message, and the header shows the upper-cased push title.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sezmi.totalmovie.UPDATE_STATUS")
                .putExtra("com.parse.Channel", "all").putExtra("com.parse.Data", "{\"textTobesent\":\"New episodes\"}"));

        assertTrue(idleUntil(() -> popupShows("New episodes")));
        assertEquals(string(R.string.push_notification_title).toUpperCase(), popupText(R.id.header_tv));
    }

    @Test
    public void pushMessageBeforeTheAppIsLoadedGoesThroughTheSplash() throws Exception {
        signedIn("anna", "anna1234");
        MessageHandlerActivity handler = Robolectric.buildActivity(MessageHandlerActivity.class,
                new Intent().putExtra("PUSH_MESSAGE_FLAG", "Big match tonight")).setup().get();
        // With no MainActivity running, the handler starts the splash. The push text must then
        // survive the splash and reach MainActivity.
        Intent splash = shadowOf(handler).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        startAppWith(splash);

        assertTrue(idleUntil(() -> popupShows("Big match tonight")));
    }

    @Test
    public void storedPushTokenIsSentWithTheUsersToken() throws Exception {
        SharedPreferencesUtil.setStringStore(RuntimeEnvironment.getApplication(), "push_token", "gcm-token-1");
        home("anna");
        String sent = null;
        // Keeps the last matching PUT to the push token endpoint. That request is passed as
        // assertTrue's message, so a failure shows what was sent.
        for (String r : server.requests()) if (r.startsWith("PUT http://backend.example/api/pushtoken?token=AT")) sent = r;
        assertTrue(sent, sent.contains("pushToken=gcm-token-1"));
    }

    // ---- network ----

    @Test
    public void offlineShowsThePopupAndReconnectingReloadsTheSplash() throws Exception {
        // With the server stopped and no active network, the splash's load cannot complete. A
        // no-connection popup is shown, and nothing is started.
        server.stop();
        network(-1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(500);
        connectivityChanged();
        assertTrue(idleUntil(() -> popupShows(string(R.string.no_connection_warning_message))));
        assertNull(shadowOf(splash).getNextStartedActivity());

        server = BackendServer.start();
        // The new server's port replaces the old one in the proxy property; the host is unchanged.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        network(TelephonyManager.NETWORK_TYPE_LTE);
        connectivityChanged();

        // peekNextStartedActivity leaves the intent queued. Reconnecting must both resume the
        // splash and hide the no-connection popup.
        assertTrue(idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertFalse(CustomPopup.mInstance.popup != null && CustomPopup.mInstance.popup.isShowing());
    }

    @Test
    public void slowNetworkWarnsUntilDismissed() throws Exception {
        network(TelephonyManager.NETWORK_TYPE_EDGE);
        home("anna");
        String warning = string(R.string.network_speed_warning_message);
        // The warning is awaited in two rounds of idleUntil, so it may take up to twice the base
        // class's timeout to appear.
        boolean shown = idleUntil(() -> popupShows(warning)) || idleUntil(() -> popupShows(warning));
        assertTrue(shown);

        CustomPopup.mInstance.popup.findViewById(R.id.button_1).performClick();

        assertFalse(CustomPopup.mInstance.popup != null && CustomPopup.mInstance.popup.isShowing());
        // Dismissing the warning stores a positive TIME_TEST_NETWORK value.
        assertTrue(SharedPreferencesUtil.getLongStore(main, "TIME_TEST_NETWORK", 0L) > 0);
        // Restores a fast network and pauses the NetworkStatus singleton so its checks do not
        // carry a slow-network warning into later tests.
        network(TelephonyManager.NETWORK_TYPE_LTE);
        NetworkStatus.sharedInstance().pause();
    }

    @Test
    public void carrierWarningBeforePlayingOnMobileDataThenPlays() throws Exception {
        home("anna");
        main.getSharedPreferences(LoginFragmentHelper.COM_GARRANO_CREDENTIAL, Context.MODE_PRIVATE).edit().putBoolean("CARRIER_NETWROK", true).commit();
        View detail = openDetail("MOV_QUIET_HARBOR");

        detail.findViewById(R.id.llPlayButton).performClick();

        // The popup is checked right after the click with no idling. No media URL may be requested
        // until button_1 confirms, after which the player fragment appears.
        assertEquals(8080, CustomPopup.whichPopupIsShowing());
        assertFalse(server.requests().toString().contains("/mediaurl/"));
        CustomPopup.mInstance.popup.findViewById(R.id.button_1).performClick();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mExoPlayerFragment != null));
    }

    @Test
    public void wifiOnlyRefusesToPlayOnMobileData() throws Exception {
        home("anna");
        main.getSharedPreferences(LoginFragmentHelper.COM_GARRANO_CREDENTIAL, Context.MODE_PRIVATE).edit().putBoolean("WIFI_ONLY", true).commit();
        View detail = openDetail("MOV_QUIET_HARBOR");

        detail.findViewById(R.id.llPlayButton).performClick();

        // With WIFI_ONLY set on a mobile network, confirming this popup leaves the player unopened
        // and requests no media URL.
        assertEquals(9090, CustomPopup.whichPopupIsShowing());
        CustomPopup.mInstance.popup.findViewById(R.id.button_1).performClick();
        idle(1000);
        assertNull(ScreenNavigation.getInstance().mExoPlayerFragment);
        assertFalse(server.requests().toString().contains("/mediaurl/"));
    }

    // ---- geoblock ----

    @Test
    public void outsideTheAllowedCountriesPlaybackIsRefused() throws Exception {
        // A client country of DE makes the app clear OTTApplication.locationCanPlay after start.
        server.setClientCountry("DE");
        home("anna");
        assertTrue(idleUntil(() -> !OTTApplication.locationCanPlay));
        View detail = openDetail("MOV_QUIET_HARBOR");

        detail.findViewById(R.id.llPlayButton).performClick();

        // The refusal popup uses MessageUtil's geoblocking message, and play neither requests a
        // media URL nor opens the player.
        assertTrue(idleUntil(() -> CustomPopup.whichPopupIsShowing() == 1234));
        assertEquals(com.garrano.utils.MessageUtil.getMessage("error.geoblocking.access_denied"), popupText(R.id.message_tv));
        assertFalse(server.requests().toString().contains("/mediaurl/"));
        assertNull(ScreenNavigation.getInstance().mExoPlayerFragment);
    }

    // ---- instruction overlays ----

    @Test
    public void coachMarksShowOnceAndCloseByBackOrTap() throws Exception {
        // With both coach marks enabled, the MyTV mark shows on the home screen. Back hides it
        // without showing the close-app prompt.
        server.setConfig("coachmark.sidemenu.enabled", true);
        server.setConfig("coachmark.detailpage.tvguide_options.enabled", true);
        home("anna");
        View myTvMark = main.findViewById(R.id.layout_instruction_mytv);
        assertTrue(idleUntil(() -> myTvMark.getVisibility() == View.VISIBLE));
        assertFalse(((TextView) main.findViewById(R.id.tv_instroduction)).getText().toString().isEmpty());

        main.onBackPressed();
        assertEquals(View.GONE, myTvMark.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.close_layout).getVisibility());

        ScreenNavigation.getInstance().sideMenuItemSelected(Constant.PAGES.TV);
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof OnNowFragment));
        OnNowFragment onNow = (OnNowFragment) ScreenNavigation.getInstance().mSelectedFragment;
        assertTrue(idleUntil(() -> onNow.rlFullProgramGuide != null));
        // The TV guide mark appears after the full program guide is opened. Its OK button hides
        // the mark and leaves rotation enabled in InstructionUtil.
        onNow.rlFullProgramGuide.performClick();
        View tvMark = main.findViewById(R.id.layout_instruction_tv);
        assertTrue(idleUntil(() -> tvMark.getVisibility() == View.VISIBLE));
        main.findViewById(R.id.btn_ok_tvguide).performClick();
        assertEquals(View.GONE, tvMark.getVisibility());
        assertTrue(InstructionUtil.getInstance().rotationEnabled);

        // each shows once
        ScreenNavigation.getInstance().sideMenuItemSelected(Constant.PAGES.MYTV);
        // After a second back on MyTV, the MyTV mark must still be hidden.
        idle(1000);
        assertEquals(View.GONE, myTvMark.getVisibility());
    }

    // ---- app links ----

    @Test
    public void linkToAMovieOpensItsDetailPage() throws Exception {
        signedIn("anna", "anna1234");
        // The link carries pid and title query parameters, with the title URL-encoded.
        startAppWith(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mytv.example/?pid=MOV_PAPER_CROWN&title=The%20Paper%20Crown")));

        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mDetailFragment != null
                && ScreenNavigation.getInstance().mDetailFragment.getView() != null));
        // texts comes from the base class and gathers the view's texts. The decoded title must
        // appear among them.
        assertTrue(idleUntil(() -> texts(ScreenNavigation.getInstance().mDetailFragment.getView()).contains("The Paper Crown")));
        // opened once
        assertEquals("", SharedPreferencesUtil.getStringStore(main, "APP_LINK", ""));
    }

    @Test
    public void linkToALiveChannelStartsThePlayer() throws Exception {
        signedIn("anna", "anna1234");
        // For this pid the player starts with the linked content selected, and no detail page is
        // opened.
        startAppWith(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mytv.example/?pid=LCH_SPORT&title=Sport%20One")));

        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mExoPlayerFragment != null));
        assertEquals("LCH_SPORT", main.mSelectedMedia.contentId);
        assertNull(ScreenNavigation.getInstance().mDetailFragment);
    }

    // ---- back ----

    @Test
    public void backClosesTheOverlaysThenAsksToCloseTheApp() throws Exception {
        // Back closes one thing per press: first the side menu, then the detail page. A third
        // press, with nothing left open, shows the close-app prompt. Tapping the prompt hides it,
        // and the activity is not finishing.
        home("anna");
        View prompt = main.findViewById(R.id.close_layout);
        main.findViewById(R.id.btnMenu).performClick();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSideMenuFragment != null
                && ScreenNavigation.getInstance().mSideMenuFragment.isVisible()));
        main.onBackPressed();
        idle(1000);
        assertFalse(ScreenNavigation.getInstance().mSideMenuFragment != null
                && ScreenNavigation.getInstance().mSideMenuFragment.isVisible());

        openDetail("MOV_QUIET_HARBOR");
        main.onBackPressed();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mDetailFragment == null));
        // The prompt is still not visible, so that press was used only to close the detail page.
        assertNotEquals(View.VISIBLE, prompt.getVisibility());

        main.onBackPressed();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(com.garrano.utils.MessageUtil.getMessage("close_app"),
                ((TextView) main.findViewById(R.id.txtCloseApp)).getText().toString());
        prompt.performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertFalse(main.isFinishing());
    }
}
