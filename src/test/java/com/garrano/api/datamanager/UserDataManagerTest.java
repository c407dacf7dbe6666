/*
 * Tests UserDataManager and the token handling behind authorized calls: password login, guest
 * login and its refresh, refresh before an authorized call, periodic refresh by RefreshTokenTask,
 * password reset, MSISDN lookup and push token upload. The refresh cases edit shared preferences
 * so the stored refresh token expiration is in the past or the token is gone. They then make an
 * authorized ContentDataManager call and check the order of the server requests and the broadcast
 * actions on the context. A refused or missing refresh token ends in an expired broadcast instead
 * of the call.
 */
package com.garrano.api.datamanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrano.api.data.MsisdnResult;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Token;
import com.garrano.api.data.User;
import com.garrano.api.data.UserContent;
import com.garrano.api.utils.RefreshTokenTask;
import com.garrano.api.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Login, guest and refresh tokens, profile, password, MSISDN and push token. */
@RunWith(RobolectricTestRunner.class)
public class UserDataManagerTest {

    private ApiTestSupport s;
    private final UserDataManager users = new UserDataManager();

    @Before
    public void setUp() throws Exception {
        s = new ApiTestSupport().start("en_us");
        users.setDelegate(s.delegate(UserDataManagerDelegate.class));
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void loginThenProfileAndPasswordChange() {
        users.login("anna@example.com", "anna1234");
        Object[] login = s.await("finishLogin");
        assertEquals(true, login[0]);
        Token token = (Token) login[1];
        assertEquals("1001", token.customerId);
        // tokenExpiration is a string of epoch seconds, and it must lie in the future.
        assertTrue(Long.parseLong(token.tokenExpiration) > System.currentTimeMillis() / 1000);

        users.getUserProfile(token.token);
        Object[] profile = s.await("finishGetUserProfile");
        assertEquals(true, profile[0]);
        assertEquals("Anna", ((User) profile[1]).firstName);

        users.changePassword(token.token, "wrong", "anna5678");
        // The wrong old password is refused, and the new password works only after the correct
        // change, as the login below shows.
        assertEquals(false, s.await("finishChangePassword")[0]);
        users.changePassword(token.token, "anna1234", "anna5678");
        assertEquals(true, s.await("finishChangePassword")[0]);
        // Logging in by user name instead of email shows that both forms are accepted.
        users.login("anna", "anna5678");
        assertEquals(true, s.await("finishLogin")[0]);
    }

    @Test
    public void wrongPasswordIsRefused() {
        users.login("bela", "anna1234");
        // On a refused login, the token position is null.
        assertEquals(asList(false, null), asList(s.await("finishLogin")));
    }

    @Test
    public void guestTokenThenItsRefreshTokenThenAnUnknownOneFallsBackToANewGuest() {
        // An empty refresh token asks for a new guest, whose customerId starts with guest-.
        users.loginAsAnonymous("");
        Token guest = (Token) s.await("finishLogin")[1];
        assertTrue(guest.customerId.startsWith("guest-"));

        // Passing the guest's refresh token keeps the same customer but issues a different token.
        users.loginAsAnonymous(guest.refreshToken);
        Token refreshed = (Token) s.await("finishLogin")[1];
        assertEquals(guest.customerId, refreshed.customerId);
        assertNotEquals(guest.token, refreshed.token);

        // An unknown refresh token still ends in success: it is sent to the server, and a guest
        // with another customerId results.
        users.loginAsAnonymous("RTunknown");
        Object[] fallback = s.await("finishLogin");
        assertEquals(true, fallback[0]);
        assertNotEquals(guest.customerId, ((Token) fallback[1]).customerId);
        assertNotNull(s.request("AccessToken?refreshToken=RTunknown"));
    }

    @Test
    public void expiredTokenIsRefreshedBeforeAnAuthorizedCall() {
        Token token = s.login("anna", "anna1234");
        // The stored expiration is set a minute in the past, in epoch seconds, so the next
        // authorized call has to refresh first.
        SharedPreferencesUtil.setLongStore(s.context, "anonymous_refresh_token_expiration", System.currentTimeMillis() / 1000 - 60);
        ContentDataManager content = new ContentDataManager();
        content.setDetailDelegate(s.delegate(ContentDataManagerDelegate.DetailDataManagerDelegate.class));
        Poster poster = new Poster();
        poster.pid = "MOV_QUIET_HARBOR";
        content.loadUserContentForCheckRight(poster, token.token);
        assertEquals(true, ((UserContent) s.await("finishLoadUserContentForCheckRight")[1]).hasRights);

        List<String> requests = s.server.requests();
        int refresh = requests.indexOf(s.request("AccessToken?refreshToken=" + token.refreshToken));
        // indexOf returns -1 for a missing request, so the refresh must both be present and come
        // before the user content request.
        assertTrue(refresh >= 0 && refresh < requests.indexOf(s.request("usercontents?pids=MOV_QUIET_HARBOR")));
        // The first broadcast carries the new token as a parcelable extra, and it must differ from
        // the login token.
        Intent refreshed = shadowOf(s.context).getBroadcastIntents().get(0);
        assertEquals("com.talrimex.mytv.refreshTokenRefreshed", refreshed.getAction());
        assertNotEquals(token.token, ((Token) refreshed.getParcelableExtra("token")).token);
    }

    @Test
    public void withoutARefreshTokenAnExpiredSessionEndsAndTheCallIsDropped() {
        Token token = s.login("anna", "anna1234");
        // With the refresh token removed and the expiration set to 0, there is nothing to refresh
        // with.
        SharedPreferencesUtil.remove(s.context, "anonymous_refresh_token");
        SharedPreferencesUtil.setLongStore(s.context, "anonymous_refresh_token_expiration", 0);
        ContentDataManager content = new ContentDataManager();
        content.setDetailDelegate(s.delegate(ContentDataManagerDelegate.DetailDataManagerDelegate.class));
        Poster poster = new Poster();
        poster.pid = "MOV_QUIET_HARBOR";
        content.loadUserContentForCheckRight(poster, token.token);
        s.idleUntil(() -> !shadowOf(s.context).getBroadcastIntents().isEmpty(), "broadcast");
        assertEquals("com.talrimex.mytv.refreshTokenExpired", shadowOf(s.context).getBroadcastIntents().get(0).getAction());
        // No user content request appears, so the authorized call was dropped.
        assertNull(s.request("usercontents"));
    }

    @Test
    public void periodicRefreshHandsOnANewTokenOrEndsARefusedSession() {
        Token token = s.login("anna", "anna1234");
        // run is called directly, and finishLogin reports success at position 0, the new token at
        // position 1 and false at position 2.
        RefreshTokenTask task = new RefreshTokenTask(s.context, "anonymous_refresh_token", 900, s.delegate(UserDataManagerDelegate.class));
        task.run();
        Object[] refreshed = s.await("finishLogin");
        assertEquals(asList(true, false), asList(refreshed[0], refreshed[2]));
        assertNotEquals(token.token, ((Token) refreshed[1]).token);
        // The first task is cancelled before the stored refresh token is replaced.
        task.cancel();

        // RTrevoked becomes the stored refresh token, and the following run is expected to end in
        // the expired broadcast.
        SharedPreferencesUtil.setStringStore(s.context, "anonymous_refresh_token", "RTrevoked");
        new RefreshTokenTask(s.context, "anonymous_refresh_token", 0, s.delegate(UserDataManagerDelegate.class)).run();
        s.idleUntil(() -> !shadowOf(s.context).getBroadcastIntents().isEmpty(), "broadcast");
        assertEquals("com.talrimex.mytv.refreshTokenExpired", shadowOf(s.context).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void resetPasswordKnownAndUnknownEmail() {
        users.resetPassword("anna@example.com");
        // The callback gives the flag and the HTTP status: 200 for a known email and, below, 400
        // for an unknown one.
        assertEquals(asList(true, 200), asList(s.await("finishResetPassword")));
        // The reset is sent as a POST under the hu_hu path, although this test starts in en_us.
        assertNotNull(s.request("POST http://backend.example/subscription/1/hu_hu/resetPassword"));
        users.resetPassword("nobody@example.com");
        assertEquals(asList(false, 400), asList(s.await("finishResetPassword")));
    }

    @Test
    public void msisdnLoginAndPushToken() {
        users.setRegisterDelegate(s.delegate(UserDataManagerDelegate.UserRegisterDataManagerDelegate.class));
        // The number and the sig value are passed as they stand, and the result carries the number
        // back along with a token for customer 1001.
        users.getMsisdn("36301234567", "sig");
        MsisdnResult msisdn = (MsisdnResult) s.await("finishGetMsisdn")[0];
        assertEquals("36301234567", msisdn.msisdn);
        assertEquals("1001", msisdn.token.customerId);

        users.sendDevicePushToken(msisdn.token.token, "push-1");
        String push = s.awaitRequest("/api/pushtoken?token=" + msisdn.token.token);
        // The push token is sent as a PUT, with the session token in the query and pushToken and
        // os=1 in the request text.
        assertTrue(push, push.startsWith("PUT ") && push.contains("pushToken=push-1") && push.contains("os=1"));
    }
}
