/*
 * Checks CustomDataManager's handling of a user's custom data: the adult PIN is read, changed and
 * read again, and age verification is confirmed by reading its flag back. Each change is followed
 * by a fresh getUserInfoCustomData, so the assertion sees the stored value rather than only the
 * update callback's echo.
 */
package com.garrano.api.datamanager;

import static org.junit.Assert.assertEquals;

import com.garrano.api.data.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The adult section's PIN and age check, kept in the user's custom data. */
@RunWith(RobolectricTestRunner.class)
public class CustomDataManagerTest {

    private ApiTestSupport s;
    private final CustomDataManager custom = new CustomDataManager();

    @Before
    public void setUp() throws Exception {
        s = new ApiTestSupport().start("en_us");
        custom.setDelegate(s.delegate(CustomDataManagerDelegate.class));
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void pinIsReadAndChanged() {
        String token = s.login("anna", "anna1234").token;
        custom.getUserInfoCustomData(token);
        assertEquals("1234", ((User.CustomData) s.await("finishGetUserInfoCustomData")[0]).adultPIN);

        custom.updateUserPin(token, "4321");
        // The update callback echoes the new PIN at position 1.
        assertEquals("4321", s.await("finishUpdateUserPin")[1]);
        custom.getUserInfoCustomData(token);
        assertEquals("4321", ((User.CustomData) s.await("finishGetUserInfoCustomData")[0]).adultPIN);
    }

    @Test
    public void ageIsVerified() {
        String token = s.login("bela", "bela1234").token;
        custom.verifyUserAge(token);
        s.await("finishVerifyUserAge");
        custom.getUserInfoCustomData(token);
        // The verified flag is held as the string "true", not as a boolean.
        assertEquals("true", ((User.CustomData) s.await("finishGetUserInfoCustomData")[0]).adultAgeVerified);
    }
}
