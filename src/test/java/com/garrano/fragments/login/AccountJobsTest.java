/*
 * Robolectric tests of the account flows on a phone, each starting the app through startApp after
 * any server settings or signedIn are in place. The flows covered are the walkthrough, log in,
 * guest browsing, registration by SMS, log in by MSISDN header, password reset and change, log
 * out, token refresh and the account page. Tests act on the views and then read the result from
 * three places: the static CustomPopup.mInstance for popups, the server's request log, and shared
 * preferences. Static application fields such as OTTApplication.sToken and
 * Constant.USER_LOGIN_MODE show the login state. Incoming SMS are built as raw PDUs and broadcast
 * the way the platform delivers them.
 */
package com.garrano.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrano.AppTestBase;
import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Poster;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.fragments.MyTVFragment;
import com.garrano.utils.Constant;
import com.talrimex.mytv.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The account jobs, each from the app's start on a phone. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Set by startApp in each test; fragment, openSideMenuItem and the view lookups all read it.
     */
    private MainActivity main;

    @Before
    public void resetAccountState() {
        // These are static fields, cleared before each test so every test starts with no user name
        // or password held.
        OTTApplication.sUserName = "";
        OTTApplication.sPassword = "";
    }

    // ---- walkthrough ----

    @Test
    public void walkthroughPagesThroughToTheLoginScreen() throws Exception {
        main = startApp();
        View walkthrough = fragment("WALKTHROUGH").getView();
        walkthrough.findViewById(R.id.pageNextBtn).performClick();
        walkthrough.findViewById(R.id.pageNextBtn).performClick();
        idle(1000);
        // Two next clicks lead to page index 2, where the guest button is visible; the one-second
        // idle lets the pager finish moving.
        assertEquals(2, ((ViewPager) walkthrough.findViewById(R.id.onBoardPager)).getCurrentItem());
        assertEquals(View.VISIBLE, walkthrough.findViewById(R.id.pageAnonymousLoginBtn).getVisibility());

        walkthrough.findViewById(R.id.pageLoginBtn).performClick();

        // The login button removes the walkthrough fragment and leaves the login form on show.
        assertTrue(idleUntil(() -> fragment("WALKTHROUGH") == null));
        assertTrue(texts(main.findViewById(R.id.login_layout)).contains("Just browse"));
    }

    @Test
    public void walkthroughSkipsToGuestBrowsing() throws Exception {
        main = startApp();
        fragment("WALKTHROUGH").getView().findViewById(R.id.pageAnonymousLoginBtn).performClick();

        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        // USER_LOGIN_MODE is a global static, set to ANONYMOUS by guest browsing.
        assertEquals(Constant.USER_MODE.ANONYMOUS, Constant.USER_LOGIN_MODE);
        assertTrue(server.requests().toString().contains("/GuestAccessToken?"));
        // A guest also counts as an existing user once the guest token has been fetched.
        assertTrue(OTTApplication.userIsExists());
    }

    // ---- log in ----

    @Test
    public void loginByPhoneNumberOpensTheHomePage() throws Exception {
        main = startApp();
        // The flag lives in the activity's own preferences (getPreferences), not in the credential
        // preferences.
        main.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(LoginFragment.LOGINFIRST, false).commit();

        login(main.findViewById(R.id.login_layout), "06301234567", "anna1234");

        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());
        // The user name is stored exactly as typed, phone number form included.
        assertEquals("06301234567", main.getSharedPreferences(LoginFragmentHelper.COM_GARRANO_CREDENTIAL, Context.MODE_PRIVATE).getString("username", ""));
        // The refresh token is kept under this key for a signed-in user as well as for a guest.
        assertTrue(prefs().getString("anonymous_refresh_token", "").startsWith("RT"));
    }

    @Test
    public void loginRefusesEmptyShortAndWrongCredentials() throws Exception {
        main = startApp();
        View form = main.findViewById(R.id.login_layout);

        login(form, "anna@example.com", "");
        // An empty password keeps the login button disabled, so the click does nothing: no popup
        // appears and no token request goes out.
        assertFalse(form.findViewById(R.id.btnLogin).isEnabled());
        idle(300);
        assertNull(CustomPopup.mInstance);
        assertEquals(0, count("accesstoken?login="));

        login(form, "anna", "anna1234");
        // A user name that is too short is refused on the device before any request, with a popup
        // that must be closed before the next try.
        assertEquals("The user name is too short.", popupMessage());
        clickPopupButton(0);

        login(form, "anna@example.com", "wrong123");
        // Popup id 1234 is the one shown when the server refuses the credentials.
        assertTrue(idleUntil(() -> CustomPopup.whichPopupIsShowing() == 1234));
        assertEquals("The phone number, e-mail or password is incorrect.", popupMessage());
        assertFalse(OTTApplication.userIsExists());
    }

    // ---- guest, then log in when an action needs it ----

    @Test
    public void guestLogsInWhenLockedContentAsksForIt() throws Exception {
        main = startApp();
        main.findViewById(R.id.login_layout).findViewById(R.id.btnAnonymous).performClick();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));

        Poster movie = new Poster();
        movie.pid = "MOV_QUIET_HARBOR";
        // Opens the detail with only a pid; the second argument is false here, unlike in the
        // detail tests.
        ScreenNavigation.getInstance().openDetailFragment(movie, false);
        assertTrue(idleUntil(() -> count("MOV_QUIET_HARBOR") > 0));
        // Once a request for the title has gone out, a fixed second lets the page fill before play
        // is pressed.
        idle(1000);
        ScreenNavigation.getInstance().mDetailFragment.getView().findViewById(R.id.llPlayButton).performClick();
        // Play for a guest asks to log in, with popup id 5252.
        assertTrue(idleUntil(() -> CustomPopup.whichPopupIsShowing() == 5252));
        assertEquals("Log in to watch this content.", popupMessage());
        // The popup's first button opens the login layer over the current page.
        clickPopupButton(0);
        idle(500);

        View layer = main.findViewById(R.id.anonymousLoginLayout);
        assertEquals(View.VISIBLE, layer.getVisibility());
        // The layer's form uses the same field ids as the main login form, so login works on it
        // too.
        login(layer.findViewById(R.id.login_layout_anonymous), "anna@example.com", "anna1234");

        assertTrue(idleUntil(() -> layer.getVisibility() == View.GONE));
        assertEquals(Constant.USER_MODE.DEFAULT, Constant.USER_LOGIN_MODE);
        // The user name is URL-encoded in the request, with @ sent as %40.
        assertTrue(server.requests().toString().contains("accesstoken?login=anna%40example.com"));
    }

    @Test
    public void aGuestsWrongPasswordKeepsTheGuestSession() throws Exception {
        main = startApp();
        fragment("WALKTHROUGH").getView().findViewById(R.id.pageAnonymousLoginBtn).performClick();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        // The guest token is kept to show that it survives the failed login.
        String session = prefs().getString("anonymous_refresh_token", "");
        assertTrue(session.startsWith("RT"));

        // For a guest the side menu's log out item opens the login screen.
        openSideMenuItem(R.id.logoutMenuItem);
        login(main.findViewById(R.id.login_layout_anonymous), "anna@example.com", "wrong123");

        assertTrue(idleUntil(() -> CustomPopup.whichPopupIsShowing() == 1234));
        assertEquals("The phone number, e-mail or password is incorrect.", popupMessage());
        // After the refusal the guest token and the logged-in flag stay as they were.
        assertEquals(session, prefs().getString("anonymous_refresh_token", ""));
        assertTrue(prefs().getBoolean("IS_USER_LOGGED_IN", false));
    }

    // ---- register by SMS ----

    @Test
    public void registrationBySmsLogsTheNewUserIn() throws Exception {
        // The SIM is set before startApp so the registration screen can read its number.
        simCard("+36309998888");
        main = startApp();
        main.findViewById(R.id.login_layout).findViewById(R.id.btnRegister).performClick();
        idle(300);
        View registration = fragment(Constant.FRAGMENT_TAG.REGISTRATION).getView();
        registration.findViewById(R.id.register_button_register).performClick();
        // The welcome screen gives way to the activation screen.
        assertEquals(View.GONE, registration.findViewById(R.id.linearLayoutContentScreenWelcome).getVisibility());
        assertEquals(View.VISIBLE, registration.findViewById(R.id.linearLayoutContentScreenActive).getVisibility());
        // The field shows the SIM number without its leading +36, so +36309998888 shows as
        // 309998888.
        assertEquals("309998888", ((EditText) registration.findViewById(R.id.register_active_phone)).getText().toString());

        registration.findViewById(R.id.register_button_active).performClick();
        idle(100);
        // The outgoing SMS is read from the SmsManager shadow, which records the last message
        // sent.
        assertEquals("REG", lastSms());
        // The operator's reply moves the screen on to confirmation.
        receiveSms("1234", "Your account is ready. Reply OK for your password.");
        assertEquals(View.VISIBLE, registration.findViewById(R.id.linearLayoutContentScreenConfirm).getVisibility());

        registration.findViewById(R.id.register_button_register_confirm).performClick();
        idle(100);
        assertEquals("OK", lastSms());
        // The password in the second reply is used to log in, as the request checked below shows.
        receiveSms("1234", "Your new password: cili1234");

        assertTrue(idleUntil(() -> fragment("CHANGE_PASS") != null));
        assertFalse(fragment(Constant.FRAGMENT_TAG.REGISTRATION).isAdded());
        // The number is URL-encoded, with + sent as %2B.
        assertTrue(server.requests().toString().contains("accesstoken?login=%2B36309998888&password=cili1234"));
        assertTrue(OTTApplication.userIsExists());
    }

    @Test
    public void registrationWithAPackageSendsItsKeyword() throws Exception {
        server.setConfig("registration.selectionoption.enabled", true);
        simCard("+36309998888");
        main = startApp();
        main.findViewById(R.id.login_layout).findViewById(R.id.btnRegister).performClick();
        idle(300);
        View registration = fragment(Constant.FRAGMENT_TAG.REGISTRATION).getView();
        ListView packages = registration.findViewById(R.id.lvContentScreenSubscription);
        // A ListView has no child views until it is measured and laid out, so this gives it a 1080
        // by 1920 frame before getChildAt(0).
        packages.measure(0, 0);
        packages.layout(0, 0, 1080, 1920);
        assertTrue(texts(packages).contains("Basic TV"));
        packages.getChildAt(0).findViewById(R.id.tvButtonTextContentSubscription).performClick();

        assertEquals(View.VISIBLE, registration.findViewById(R.id.linearLayoutNewContentScreenActive).getVisibility());
        EditText phone = registration.findViewById(R.id.new_register_active_phone);
        assertEquals("309998888", phone.getText().toString());
        // A letter in the number is refused on the device with a popup, and no SMS is sent.
        phone.setText("30x999888");
        registration.findViewById(R.id.active_screen_btnActive).performClick();
        assertEquals("Please check the phone number.", popupMessage());
        clickPopupButton(0);

        phone.setText("309998888");
        registration.findViewById(R.id.active_screen_btnActive).performClick();
        idle(100);
        // The chosen package's keyword is sent as the SMS text instead of the plain registration
        // keyword.
        assertEquals("BASIC", lastSms());
    }

    // ---- log in by MSISDN header ----

    @Test
    public void msisdnHeaderLogsTheSubscriberInAtStart() throws Exception {
        // Both settings are set before startApp, so the header login runs during start.
        server.setConfig("login.autoheader.enable", true);
        server.setConfig("msisdn.simulatePhoneNumber", "301234567");
        main = startApp();

        // The subscriber is logged in as soon as start returns, and the walkthrough is never
        // added.
        assertTrue(OTTApplication.userIsExists());
        assertNull(fragment("WALKTHROUGH"));
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        assertTrue(prefs().getBoolean("loginViaMsisdn", false));
    }

    @Test
    public void unknownMsisdnLeavesTheWalkthrough() throws Exception {
        server.setConfig("login.autoheader.enable", true);
        // A number the server does not know leaves the user logged out, after the lookup request.
        server.setConfig("msisdn.simulatePhoneNumber", "309990000");
        main = startApp();

        assertFalse(OTTApplication.userIsExists());
        assertTrue(fragment("WALKTHROUGH") != null);
        assertTrue(server.requests().toString().contains("msisdn/lookup"));
    }

    // ---- reset the password ----

    @Test
    public void passwordResetByEmailRefusesAnUnknownAddress() throws Exception {
        // The email reset flow is selected by server setting before start.
        server.setConfig("password-reset.flow", "email");
        main = startApp();
        main.findViewById(R.id.login_layout).findViewById(R.id.txtForgotPass).performClick();
        idle(300);
        View reset = ScreenNavigation.getInstance().mPasswordResetFragmentTennis.getView();
        EditText email = reset.findViewById(R.id.edtEmailAddress);
        TextView info = reset.findViewById(R.id.txtForgotPasswordInfor1);

        email.setText("nobody@example.com");
        reset.findViewById(R.id.btnSubmit).performClick();
        // An unknown address turns the info text into the error, and the form stays open for
        // another try.
        assertTrue(idleUntil(() -> info.getText().toString().equals("This e-mail address is not registered.")));

        email.setText("bela@example.com");
        reset.findViewById(R.id.btnSubmit).performClick();
        // A known address hides the form in favour of the result layout, after a resetPassword
        // request.
        assertTrue(idleUntil(() -> reset.findViewById(R.id.layoutResult).getVisibility() == View.VISIBLE));
        assertTrue(texts(reset).contains("Follow the link in it to set a new password."));
        assertTrue(server.requests().toString().contains("resetPassword"));
    }

    @Test
    public void forgotPasswordShowsTheInfoAndReturns() throws Exception {
        main = startApp();
        main.findViewById(R.id.login_layout).findViewById(R.id.txtForgotPass).performClick();
        idle(300);
        // Without the email setting, the forgot-password link opens the info fragment.
        assertTrue(texts(fragment("FORGOT_PASS").getView()).contains("we will send you a new password"));

        fragment("FORGOT_PASS").getView().findViewById(R.id.btnReturnToLogin).performClick();
        idle(300);
        // Its return button removes that fragment again.
        assertNull(fragment("FORGOT_PASS"));
    }

    // ---- set or change the password ----

    @Test
    public void firstLoginSetsANewPasswordThenOpensHome() throws Exception {
        main = startApp();
        login(main.findViewById(R.id.login_layout), "cili@example.com", "cili1234");
        // This account must set a new password at first login, so login leads to CHANGE_PASS
        // instead of home.
        assertTrue(idleUntil(() -> fragment("CHANGE_PASS") != null && fragment("CHANGE_PASS").getView() != null));
        View form = fragment("CHANGE_PASS").getView();

        fillPasswords(form, R.id.change_pass_first_txtCurrentPass, R.id.change_pass_first_txtNewPass,
                R.id.change_pass_first_txtConfirmNewPass, "cili1234", "newpass1", "newpass2");
        form.findViewById(R.id.change_pass_first_btnChangePass).performClick();
        assertEquals("The new passwords do not match.", popupMessage());
        clickPopupButton(0);

        // Spaces around it don't make a short password long enough: it is sent trimmed.
        fillPasswords(form, R.id.change_pass_first_txtCurrentPass, R.id.change_pass_first_txtNewPass,
                R.id.change_pass_first_txtConfirmNewPass, "cili1234", "  ab  ", "  ab  ");
        form.findViewById(R.id.change_pass_first_btnChangePass).performClick();
        idle(300);
        // No NewPassword request was sent, so the length check runs on the device.
        assertEquals(0, count("NewPassword"));
        assertEquals("The new password is too short.", popupMessage());
        clickPopupButton(0);

        fillPasswords(form, R.id.change_pass_first_txtCurrentPass, R.id.change_pass_first_txtNewPass,
                R.id.change_pass_first_txtConfirmNewPass, "cili1234", "newpass1", "newpass1");
        form.findViewById(R.id.change_pass_first_btnChangePass).performClick();

        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment
                && fragment("CHANGE_PASS") == null));
        assertTrue(server.requests().toString().contains("NewPassword"));
        assertEquals("Your new password has been set.", popupMessage());
        // The new password is kept in the static field, and no copy goes to the activity's
        // preferences.
        assertEquals("newpass1", OTTApplication.sPassword);
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void sideMenuChangesThePasswordWithItsChecks() throws Exception {
        signedIn("bela", "bela1234");
        main = startApp();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        View form = openSideMenuItem(R.id.changePassMenuItem);
        int[] ids = {R.id.txtCurrentPass, R.id.txtNewPass, R.id.txtConfirmNewPass};

        // Each row holds the current, new and confirm values and the popup message expected for
        // them.
        String[][] refused = {
                {"", "newpass1", "newpass1", "The password cannot be blank."},
                {"bela1234", "", "", "The new password cannot be blank."},
                {"bela1234", "abc", "abc", "The new password is too short."},
                {"bela1234", "newpass1", "newpass2", "The new passwords do not match."}};
        // Every row is refused on the device, and its popup is closed before the next row.
        for (String[] c : refused) {
            fillPasswords(form, ids[0], ids[1], ids[2], c[0], c[1], c[2]);
            form.findViewById(R.id.btnChangePass).performClick();
            assertEquals(c[3], popupMessage());
            clickPopupButton(0);
        }
        fillPasswords(form, ids[0], ids[1], ids[2], "wrong123", "newpass1", "newpass1");
        form.findViewById(R.id.btnChangePass).performClick();
        // A wrong current password is refused by the server, shown in popup id 6.
        assertTrue(idleUntil(() -> CustomPopup.whichPopupIsShowing() == 6));
        assertEquals("Invalid credentials", popupMessage());
        clickPopupButton(0);

        fillPasswords(form, ids[0], ids[1], ids[2], "bela1234", "newpass1", "newpass1");
        form.findViewById(R.id.btnChangePass).performClick();
        // Success is shown in the form's status label, not in a popup.
        assertTrue(idleUntil(() -> form.findViewById(R.id.lblChangePassStatus).getVisibility() == View.VISIBLE));
        assertEquals("Your new password has been set.",
                ((TextView) form.findViewById(R.id.lblChangePassStatus)).getText().toString());
        // The kept password, which the adult PIN reset checks, is the new one; the page's own
        // preferences get no copy of it.
        assertEquals("newpass1", OTTApplication.sPassword);
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).contains("password"));
    }

    // ---- log out ----

    @Test
    public void logoutClearsTheCredentialsAndStartsAgain() throws Exception {
        signedIn("anna", "anna1234");
        main = startApp();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        main.findViewById(R.id.header_layout).findViewById(R.id.btnMenu).performClick();
        idle(500);
        ScreenNavigation.getInstance().mSideMenuFragment.getView().findViewById(R.id.logoutMenuItem).performClick();
        // Log out asks first, and the popup's first button confirms.
        assertEquals("Do you want to log out?", popupMessage());
        clickPopupButton(0);

        // Logging out finishes the activity, clears the token and the stored refresh token, and
        // starts MainActivity again.
        assertTrue(main.isFinishing());
        assertNull(OTTApplication.sToken);
        assertFalse(prefs().contains("anonymous_refresh_token"));
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The old activity is taken down before a new one is built from the restart intent, in the
        // same way a restart would replace it.
        mainController.pause().stop().destroy();
        mainController = org.robolectric.Robolectric.buildActivity(MainActivity.class, again).setup();
        idle(500);
        assertFalse(OTTApplication.userIsExists());
        // The restarted app has no user and shows the login form.
        assertEquals(View.VISIBLE, mainController.get().findViewById(R.id.login_layout).getVisibility());
    }

    // ---- keep the token fresh ----

    @Test
    public void anExpiredTokenIsRefreshedBeforeAnAuthorizedCall() throws Exception {
        signedIn("anna", "anna1234");
        main = startApp();
        // The resumed activity has refreshed the token once more after the splash screen.
        assertTrue(idleUntil(() -> count("AccessToken?refreshToken=") == 2));
        // An expiration of 1 lies long past, so the next authorized call has to refresh first.
        prefs().edit().putLong("anonymous_refresh_token_expiration", 1L).commit();
        String before = OTTApplication.sToken.token;
        // The request count marks where this step's requests begin in the log.
        int sent = server.requests().size();

        ScreenNavigation.getInstance().initHomePage();

        // The authorized call goes out once the refreshed token is in.
        assertTrue(idleUntil(() -> !OTTApplication.sToken.token.equals(before)
                && server.requests().subList(sent, server.requests().size()).toString().contains("userproducts")));
        // The first request after the mark is the refresh, so it went out before the authorized
        // call.
        assertTrue(server.requests().get(sent).contains("AccessToken?refreshToken="));
        // The refresh stored a new expiration in place of 1.
        assertTrue(prefs().getLong("anonymous_refresh_token_expiration", 0) > 1L);
    }

    @Test
    public void aRefusedRefreshShowsSessionExpiredAndLogsOut() throws Exception {
        signedIn("anna", "anna1234");
        main = startApp();
        // The server refuses this refresh token, and the expiration of 1 forces it to be used.
        prefs().edit().putString("anonymous_refresh_token", "RTrevoked")
                .putLong("anonymous_refresh_token_expiration", 1L).commit();

        ScreenNavigation.getInstance().initHomePage();

        assertTrue(idleUntil(() -> CustomPopup.mInstance != null && CustomPopup.mInstance.popup != null
                && CustomPopup.mInstance.popup.isShowing()));
        // The refused refresh ends in the session-expired popup, and confirming it logs out the
        // same way the menu does.
        assertEquals("Your session has expired", popupMessage());
        clickPopupButton(0);
        assertNull(OTTApplication.sToken);
        assertFalse(prefs().contains("anonymous_refresh_token"));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- my account ----

    @Test
    public void myAccountShowsTheSignedInProfile() throws Exception {
        // The setting enables the account item in the side menu.
        server.setConfig("navigation.myaccount.enabled", true);
        signedIn("anna", "anna1234");
        main = startApp();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        View page = openSideMenuItem(R.id.myAccountMenuItem);
        // The page fills its profile from the server, so the test waits for the e-mail address
        // before checking the rest.
        assertTrue(idleUntil(() -> texts(page).contains("anna@example.com")));
        assertTrue(texts(page).contains("Anna Kovacs"));
        assertTrue(texts(page).contains("301234567"));
    }

    // ---- helpers ----

    private Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static SharedPreferences prefs() {
        return com.garrano.api.utils.SharedPreferencesUtil.getSharedPreferences(RuntimeEnvironment.getApplication(), "");
    }

    private int count(String part) {
        int n = 0;
        for (String r : server.requests()) {
            if (r.contains(part)) n++;
        }
        return n;
    }

    /**
     * The fields are filled before the click, since the button's enabled state depends on their
     * contents.
     */
    private static void login(View form, String user, String password) {
        ((EditText) form.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) form.findViewById(R.id.txtPassword)).setText(password);
        form.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * values are given in field order: current, new, confirm.
     */
    private static void fillPasswords(View form, int current, int next, int confirm, String... values) {
        ((EditText) form.findViewById(current)).setText(values[0]);
        ((EditText) form.findViewById(next)).setText(values[1]);
        ((EditText) form.findViewById(confirm)).setText(values[2]);
    }

    /** Opens the side menu from the header and taps one of its items; returns the page it opened. */
    private View openSideMenuItem(int item) throws Exception {
        // The menu is opened and the item tapped, with a wait after each while the menu and the
        // page come up.
        main.findViewById(R.id.header_layout).findViewById(R.id.btnMenu).performClick();
        idle(500);
        ScreenNavigation.getInstance().mSideMenuFragment.getView().findViewById(item).performClick();
        idle(1000);
        // The account page opens as the selected fragment, while the other items fill the
        // fullscreen layout.
        return item == R.id.myAccountMenuItem ? ScreenNavigation.getInstance().mSelectedFragment.getView()
                : main.findViewById(R.id.fullscreen_layout);
    }

    private static String popupMessage() {
        // Reads the message of whichever popup CustomPopup holds now.
        return ((TextView) CustomPopup.mInstance.popup.findViewById(R.id.message_tv)).getText().toString();
    }

    /** The popup's first button is button_2, its second button_1. */
    private static void clickPopupButton(int index) {
        CustomPopup.mInstance.popup.findViewById(index == 0 ? R.id.button_2 : R.id.button_1).performClick();
    }

    /** A GSM phone with a SIM of the given number. */
    private static void simCard(String number) {
        // The shadow stands in for a GSM phone, with the given number as the SIM's line number.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setNetworkOperatorName("Telenor HU");
        shadowOf(tm).setSimCountryIso("hu");
        shadowOf(tm).setLine1Number(number);
    }

    private static String lastSms() {
        // The shadow keeps the parameters of the last text message sent.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
    }

    /** The operator's reply arrives as Android delivers an SMS: an SMS-DELIVER PDU (UCS-2 text) in SMS_RECEIVED. */
    private static void receiveSms(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not bytes, so a four-digit sender gives 4.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte with each pair swapped, and an odd count is padded with
        // F; "1234" gives 0x21 0x43, and "123" becomes "123F", giving 0x21 0xF3.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[]{0x52, 0x21, 0x61, 0x21, 0x43, 0x00, 0x40});
        // UCS-2 is written as UTF-16BE, two bytes per character, and the one-byte length counts
        // those bytes, so a text must stay within 127 characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDU goes into the pdus extra as an array of byte arrays, and the format names it as
        // 3gpp.
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The short idle lets the registration receiver handle the broadcast before the test goes
        // on.
        idle(300);
    }
}
