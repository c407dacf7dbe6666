/*
 * Checks the adult section from the user's side, driving real views rather than calling the
 * section's code. Each test sets `main` and then reaches the adult popup through the side menu, as
 * a logged-in user or as a guest. It then fills the popup's fields and taps its buttons. It checks
 * the popup's texts, the selected fragment together with the config's adult flag, and the requests
 * the test server recorded. The popup helpers read `CustomPopup.mDialogAdult` at each call, so
 * they work only after `tapAdult` has seen that dialog showing.
 */
package com.garrano.modules.adult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrano.AppTestBase;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.fragments.MyTVFragment;
import com.garrano.fragments.login.LoginFragment;
import com.talrimex.mytv.R;

import org.junit.Test;

public class AdultJobsTest extends AppTestBase {

    private MainActivity main;

    /** Logs in on the login screen (so the app knows the password), then taps Adult in the side menu. */
    private void loginAndTapAdult(String login, String password) throws Exception {
        main = startApp();
        // The flag is written with `commit`, which stores it synchronously, so it is already saved
        // when the form below is filled and submitted.
        main.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(LoginFragment.LOGINFIRST, false).commit();
        View form = main.findViewById(R.id.login_layout);
        ((EditText) form.findViewById(R.id.txtUserName)).setText(login);
        ((EditText) form.findViewById(R.id.txtPassword)).setText(password);
        form.findViewById(R.id.btnLogin).performClick();
        tapAdult();
    }

    private void tapAdult() throws Exception {
        // The home fragment being selected is the sign that login or start-up has finished; only
        // then are the menu button and its items tapped.
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        main.findViewById(R.id.btnMenu).performClick();
        // Gives the side menu time to open before its Adult item is tapped.
        idle(500);
        main.findViewById(R.id.adultMenuItem).performClick();
        // Every popup helper below depends on this dialog being set; if it is never shown, the
        // test fails here rather than with a NullPointerException later.
        assertTrue(idleUntil(() -> CustomPopup.mDialogAdult != null && CustomPopup.mDialogAdult.isShowing()));
    }

    /**
     * Looks the id up in whatever content the adult dialog holds at the moment of the call. This
     * lets one helper follow the popup from PIN entry to password reset to setting a new PIN.
     */
    private static View popup(int id) {
        return CustomPopup.mDialogAdult.findViewById(id);
    }

    private static void type(int id, String text) {
        ((EditText) popup(id)).setText(text);
    }

    private static String text(int id) {
        return ((TextView) popup(id)).getText().toString();
    }

    /**
     * Both conditions are needed: the adult fragment can be selected while the config still says
     * adult mode is off, and the reverse.
     */
    private boolean inAdultSection() {
        return ScreenNavigation.getInstance().mSelectedFragment instanceof AdultFragment
                && WebCMSDataManager.getInstance().getConfig().isAdultMode;
    }

    @Test
    public void pinOpensTheAdultCatalogAndLiveChannelsAnotherPageLeavesIt() throws Exception {
        loginAndTapAdult("anna@example.com", "anna1234");
        type(R.id.etxt_adult_mode_enter_pin_enter_pin, "4321");
        popup(R.id.btn_adult_mode_enter_pin_submit).performClick();
        // The wrong-PIN message is read straight after the click with no waiting, so the PIN check
        // must answer on the same pass.
        assertEquals("Incorrect PIN", text(R.id.txt_adult_mode_enter_pin_header));
        assertFalse(inAdultSection());

        type(R.id.etxt_adult_mode_enter_pin_enter_pin, "1234");
        popup(R.id.btn_adult_mode_enter_pin_submit).performClick();
        // A correct PIN clears the static dialog field, not just hides the dialog.
        assertNull(CustomPopup.mDialogAdult);
        assertTrue(idleUntil(this::inAdultSection));
        // The adult live strip (on now on the adult channel) above the adult catalog's carousels.
        assertTrue(idleUntil(() -> texts(main.findViewById(R.id.main_layout)).matches("(?s).*(Midnight Stories|Lounge Hour).*")));
        // The whole layout's text begins with the live strip's header, and two catalog titles
        // follow it.
        String shown = texts(main.findViewById(R.id.main_layout));
        assertTrue(shown, shown.startsWith("Adult live TV") && shown.contains("After Dark") && shown.contains("Velvet Hour"));
        // The live strip is filled by a schedule request for the adult channel only, with product
        // attributes included.
        assertTrue(server.requests().toString().contains("/api/1/adult/v1/schedules?includeattributes=ca_product&livechannelpids=LCH_NIGHT"));

        // Leaving through the menu for My TV must switch the adult flag off again.
        main.findViewById(R.id.btnMenu).performClick();
        idle(500);
        main.findViewById(R.id.mytvMenuItem).performClick();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        assertFalse(WebCMSDataManager.getInstance().getConfig().isAdultMode);
    }

    @Test
    public void forgottenPinIsResetWithThePasswordAndANewOneSet() throws Exception {
        // A later start: the password is the one the login form stored.
        signedIn("anna", "anna1234");
        // No login form here, so the reset below can only succeed against the password kept from
        // an earlier login.
        main = startApp();
        tapAdult();
        popup(R.id.btn_adult_mode_enter_pin_forgot_pin).performClick();
        type(R.id.etxt_adult_mode_reset_pin_enter_password, "wrong");
        popup(R.id.btn_adult_mode_reset_pin_submit).performClick();
        // A wrong password keeps the reset view and only changes its second header.
        assertEquals("Incorrect password, please try again.", text(R.id.txt_adult_mode_reset_pin_header_2));

        type(R.id.etxt_adult_mode_reset_pin_enter_password, "anna1234");
        popup(R.id.btn_adult_mode_reset_pin_submit).performClick();
        // The set-PIN button appearing shows the popup has moved on from the reset view. By then
        // the server has been sent an empty PIN, as checked next.
        assertTrue(idleUntil(() -> CustomPopup.mDialogAdult != null && popup(R.id.btn_adult_mode_set_pin) != null));
        assertTrue(server.requests().toString().contains("{\"AdultPIN\":\"\"}"));

        type(R.id.etxt_adult_mode_enter_pin, "5678");
        type(R.id.etxt_adult_mode_confirm_pin, "5670");
        popup(R.id.btn_adult_mode_set_pin).performClick();
        // A confirmation that differs (5678 against 5670) clears the entry field and keeps the
        // popup open.
        assertEquals("", text(R.id.etxt_adult_mode_enter_pin));

        type(R.id.etxt_adult_mode_enter_pin, "5678");
        type(R.id.etxt_adult_mode_confirm_pin, "5678");
        popup(R.id.btn_adult_mode_set_pin).performClick();
        assertTrue(idleUntil(this::inAdultSection));
        // Matching PINs both open the section and send the new PIN to the server.
        assertTrue(server.requests().toString().contains("{\"AdultPIN\":\"5678\"}"));
    }

    @Test
    public void guestConfirmsTheirAgeOrStaysOut() throws Exception {
        main = startApp();
        // The walkthrough's anonymous-login button starts a guest session, which gets the age
        // question instead of a PIN.
        main.getSupportFragmentManager().findFragmentByTag("WALKTHROUGH").getView()
                .findViewById(R.id.pageAnonymousLoginBtn).performClick();
        tapAdult();
        assertEquals("Are you over 18 years old?", text(R.id.txt_adult_mode_confirm_age));
        // Answering no must leave the user outside the section.
        popup(R.id.btn_adult_mode_no).performClick();
        idle(500);
        assertFalse(inAdultSection());

        main.findViewById(R.id.btnMenu).performClick();
        idle(500);
        main.findViewById(R.id.adultMenuItem).performClick();
        // The popup must be offered again after a refusal, so no refusal is remembered.
        assertTrue(idleUntil(() -> CustomPopup.mDialogAdult != null && CustomPopup.mDialogAdult.isShowing()));
        popup(R.id.btn_adult_mode_yes).performClick();
        assertTrue(idleUntil(this::inAdultSection));
    }
}
