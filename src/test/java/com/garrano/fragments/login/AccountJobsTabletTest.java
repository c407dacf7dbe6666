/*
 * Robolectric tests on a large landscape tablet configuration, where the register button shows a
 * popup instead of opening the registration fragment. Without the
 * registration.selectionoption.enabled setting the popup only holds a text message. With that
 * setting it loads an image from the server and offers a close button. In both cases no
 * registration fragment is ever added.
 */
package com.garrano.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garrano.AppTestBase;
import com.garrano.activities.MainActivity;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.utils.Constant;
import com.talrimex.mytv.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A tablet has no SIM on this host: registering is sent to a phone instead. */
@Config(qualifiers = "sw720dp-xlarge-land")
public class AccountJobsTabletTest extends AppTestBase {

    @Test
    public void registerWithoutSimSaysToUseAPhone() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.login_layout).findViewById(R.id.btnRegister).performClick();

        // whichPopupIsShowing gives the id of the popup on screen, and this is the id of the plain
        // message popup.
        assertEquals(12345, CustomPopup.whichPopupIsShowing());
        assertEquals("Registration", ((TextView) CustomPopup.mInstance.popup.findViewById(R.id.message_tv)).getText().toString());
        // The click did not go on to registration, since the fragment manager holds no fragment
        // with that tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(Constant.FRAGMENT_TAG.REGISTRATION));
    }

    @Test
    public void registerWithoutSimShowsTheCmsImageWithPackageSelection() throws Exception {
        // Set before startApp, so the app starts with the setting in place.
        server.setConfig("registration.selectionoption.enabled", true);
        MainActivity main = startApp();
        main.findViewById(R.id.login_layout).findViewById(R.id.btnRegister).performClick();

        assertEquals(5050, CustomPopup.whichPopupIsShowing());
        View close = CustomPopup.mInstance.popup.findViewById(R.id.imgClosePopup);
        // The test waits for the close button to show, then checks that the tablet image was
        // requested.
        assertTrue(idleUntil(() -> close.getVisibility() == View.VISIBLE));
        assertTrue(server.requests().toString().contains("registration_tablet.png"));
        close.performClick();
        // Closing removes that popup.
        assertFalse(CustomPopup.whichPopupIsShowing() == 5050);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(Constant.FRAGMENT_TAG.REGISTRATION));
    }
}
