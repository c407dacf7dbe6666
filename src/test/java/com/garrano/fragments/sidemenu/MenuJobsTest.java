/*
 * Signs in, opens the side menu and checks how its items, the settings page and the link items
 * behave. home() launches the app for a signed-in user, and menu() opens the side menu from the
 * activity's button. The tests then click items and observe the selected fragment, dialogs, shared
 * preferences, recorded server requests and started intents. Several tests change shared state
 * that later steps read: the CMS config, the network shadows and the credential preferences.
 */
package com.garrano.fragments.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garrano.AppTestBase;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.activities.SplashActivity;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.fragments.MyAccountFragment;
import com.garrano.fragments.MyTVFragment;
import com.garrano.fragments.catalog.AbstractCatalogFragment;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.fragments.tvarchive.AbstractRecordedTVFragment;
import com.garrano.fragments.tvguide.OnNowFragment;
import com.garrano.utils.Constant;
import com.talrimex.mytv.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The side menu, its pages, the settings page (toggles, language) and the browser links. */
public class MenuJobsTest extends AppTestBase {

    /**
     * Reassigned when a test restarts the app, so later lookups use the new activity.
     */
    private MainActivity main;
    private ScreenNavigation nav;

    private void home() throws Exception {
        signedIn("anna", "anna1234");
        main = startApp();
        nav = ScreenNavigation.getInstance();
        assertTrue(idleUntil(() -> nav.mSelectedFragment instanceof MyTVFragment));
    }

    /**
     * Each call clicks the menu button once. If the menu is already open, the same click closes it
     * instead, as the first test shows.
     */
    private View menu() throws Exception {
        main.findViewById(R.id.btnMenu).performClick();
        idle(400);
        return nav.mSideMenuFragment.getView();
    }

    /**
     * Settings replaces the menu, so the returned view belongs to whatever fragment fills the
     * full-screen container.
     */
    private View openSettings() throws Exception {
        menu().findViewById(R.id.settingMenuItem).performClick();
        idle(600);
        assertNull(nav.mSideMenuFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.fullscreen_layout).getView();
    }

    /**
     * The same preferences file the login helper uses, where the settings toggles and the language
     * are stored.
     */
    private SharedPreferences prefs() {
        return main.getSharedPreferences(LoginFragmentHelper.COM_GARRANO_CREDENTIAL, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when no dialog has been shown or the latest one is closed, so assertions fail
     * with an empty message rather than throwing.
     */
    private static String latestDialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    @Test
    public void menuOpensClosesAndReachesEachPageItShows() throws Exception {
        home();
        menu();
        // Tapping the region outside the menu closes it.
        main.findViewById(R.id.outsideRegion).performClick();
        idle(400);
        assertNull(nav.mSideMenuFragment);

        // The config leaves out the data plans and the account page; the account shows once enabled.
        View menu = menu();
        assertEquals(View.GONE, menu.findViewById(R.id.myAccountMenuItem).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.dataPlanItemWrapper).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.adultMenuItem).getVisibility());
        // The page already shown is not opened again; the menu button closes the menu.
        menu.findViewById(R.id.mytvMenuItem).performClick();
        idle(400);
        assertTrue(nav.mSideMenuFragment != null && nav.mSelectedFragment instanceof MyTVFragment);
        main.findViewById(R.id.btnMenu).performClick();
        idle(400);
        assertNull(nav.mSideMenuFragment);
        // Mutates the shared CMS config. Each later menu() inflates a new menu, so the account
        // item becomes visible there.
        WebCMSDataManager.getInstance().getConfig().myAccountEnable = true;

        // items and pages are parallel arrays: index i's click must select an instance of
        // pages[i].
        int[] items = {R.id.tvMenuItem, R.id.recordTVMenuItem, R.id.catalogMenuItem, R.id.myAccountMenuItem, R.id.mytvMenuItem};
        Class<?>[] pages = {OnNowFragment.class, AbstractRecordedTVFragment.class, AbstractCatalogFragment.class,
                MyAccountFragment.class, MyTVFragment.class};
        for (int i = 0; i < items.length; i++) {
            menu().findViewById(items[i]).performClick();
            idle(300);
            assertNull(nav.mSideMenuFragment);
            assertTrue(pages[i].getSimpleName(), pages[i].isInstance(nav.mSelectedFragment));
            // Index 3 is the account page, which loads the user's email after it opens.
            if (i == 3) {
                assertTrue(idleUntil(() -> texts(nav.mSelectedFragment.getView()).contains("anna@example.com")));
            }
        }

        // The adult section first asks for the PIN.
        menu().findViewById(R.id.adultMenuItem).performClick();
        // The PIN prompt needs the user's custom data from the server. The home page stays
        // selected while the dialog shows.
        assertTrue(idleUntil(() -> CustomPopup.mDialogAdult != null && CustomPopup.mDialogAdult.isShowing()));
        assertTrue(server.requests().toString().contains("userprofile/customdata"));
        assertTrue(nav.mSelectedFragment instanceof MyTVFragment);
    }

    @Test
    public void changingTheLanguageReloadsTheAppThroughTheSplash() throws Exception {
        home();
        View settings = openSettings();
        assertTrue(texts(settings).contains("Choose your language\nENGLISH\n"));
        settings.findViewById(R.id.settings_language_wrapper).performClick();
        idle(300);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.settings_language_popup_list);
        // The list order is not fixed, so the English index is looked up and the other entry is 1
        // - english, taking the list to hold two entries.
        int english = "English".equals(list.getAdapter().getItem(0)) ? 0 : 1;

        // The language in use changes nothing.
        list.performItemClick(list.getChildAt(english), english, english);
        idle(300);
        assertFalse(main.isFinishing());

        // Choosing the other language stores its code, finishes the activity and starts the splash
        // screen to reload the app.
        list.performItemClick(list.getChildAt(1 - english), 1 - english, 1 - english);
        idle(300);
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hu_hu", prefs().getString("LANGUAGES", null));

        // A fresh start picks up the stored language, so nav is read again for the new activity.
        main = startApp();
        nav = ScreenNavigation.getInstance();
        assertTrue(idleUntil(() -> nav.mSelectedFragment instanceof MyTVFragment));
        // The messages file requested now carries the new language code in its name.
        assertTrue(server.requests().toString().contains("getallmessages_hu_hu_tn.json"));
        assertTrue(texts(menu()).contains("BEÁLLÍTÁSOK"));
    }

    @Test
    public void settingsKeepTheTogglesAndWifiOnlyStopsPlaybackOnMobileData() throws Exception {
        // The device is on a fast mobile network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // Both the mobile slot and the active network are set, so any connectivity check sees
        // mobile data.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        home();

        View settings = openSettings();
        // The settings page shows the app's version constant under "Version".
        assertTrue(texts(settings).contains("Version\n" + Constant.APP_VERSION + "\n"));
        settings.findViewById(R.id.settings_wifi_wrapper).performClick();
        settings.findViewById(R.id.settings_carrier_network_wrapper).performClick();
        settings.findViewById(R.id.settings_data_usage_wrapper).performClick();
        // One click on each wrapper turns its toggle on. The page is closed before the stored
        // values are read.
        settings.findViewById(R.id.page_header_close_icon).performClick();
        idle(300);
        assertTrue(prefs().getBoolean("WIFI_ONLY", false));
        assertTrue(prefs().getBoolean("CARRIER_NETWROK", false));
        assertTrue(prefs().getBoolean("DATA_USAGE", false));
        // Opened again, the page shows what was saved.
        settings = openSettings();
        // The toggle's checked state is read back from what was saved, not from the first page.
        assertTrue(((android.widget.ToggleButton) settings.findViewById(R.id.settings_wifi_toggle)).isChecked());
        settings.findViewById(R.id.page_header_close_icon).performClick();
        idle(300);

        // A poster carrying only a pid is enough for the detail page to load the rest from the
        // server.
        Poster movie = new Poster();
        movie.pid = "MOV_QUIET_HARBOR";
        nav.openDetailFragment(movie, true);
        assertTrue(idleUntil(() -> texts(nav.mDetailFragment.getView()).contains("The Quiet Harbor")));
        nav.mDetailFragment.getView().findViewById(R.id.llPlayButton).performClick();
        idle(500);
        // With Wi-Fi only on and the device on mobile data, playback stops at a dialog. No media
        // URL is requested, and no player fragment is created.
        assertTrue(latestDialogTexts(), latestDialogTexts().startsWith("NO WI-FI"));
        assertFalse(server.requests().toString().contains("mediaurl"));
        assertNull(nav.mExoPlayerFragment);
    }

    @Test
    public void changePasswordRefusesANewPasswordTooShortOnceTrimmed() throws Exception {
        home();
        menu().findViewById(R.id.changePassMenuItem).performClick();
        idle(600);
        // The change-password form is read from the full-screen container the menu item fills.
        View form = main.findViewById(R.id.fullscreen_layout);
        // The page sends the new password trimmed, so "  ab  " would become "ab".
        ((EditText) form.findViewById(R.id.txtCurrentPass)).setText("anna1234");
        ((EditText) form.findViewById(R.id.txtNewPass)).setText("  ab  ");
        ((EditText) form.findViewById(R.id.txtConfirmNewPass)).setText("  ab  ");
        form.findViewById(R.id.btnChangePass).performClick();
        idle(500);

        // The form refuses before sending anything, so no password request is recorded.
        assertFalse(server.requests().toString().contains("userprofile/password"));
        assertTrue(latestDialogTexts(), latestDialogTexts().contains("The new password is too short."));
    }

    @Test
    public void termsAndHelpOpenInTheBrowserFromTheMenu() throws Exception {
        home();
        menu().findViewById(R.id.tcsMenuItem).performClick();
        // The browser intent is read straight after the click with no idling, so it is started
        // during the click itself.
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://backend.example/pages/terms.html", terms.getDataString());

        // The menu is still open after launching the browser, so its help item can be clicked
        // directly.
        nav.mSideMenuFragment.getView().findViewById(R.id.helpMenuItem).performClick();
        assertEquals("http://backend.example/pages/faq.html", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void termsOpenInTheBrowserFromTheLoginPage() throws Exception {
        // Without signedIn, the app opens on a page that offers the login button, and terms are
        // reachable from that login form.
        main = startApp();
        main.findViewById(R.id.pageLoginBtn).performClick();
        idle(1500);
        main.findViewById(R.id.txt_t_and_cs).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://backend.example/pages/terms.html", terms.getDataString());
    }
}
