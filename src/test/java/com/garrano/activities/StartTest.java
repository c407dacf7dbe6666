/*
 * Covers three start-up paths from SplashActivity into MainActivity against the backend from
 * AppTestBase: a first run without stored credentials, a returning signed-in user, and a failed
 * config load. The first two go through startApp. The third builds the splash directly so it can
 * stop the server before the load and start a new one afterwards.
 */
package com.garrano.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.garrano.AppTestBase;
import com.garrano.OTTApplication;
import com.garrano.fragments.MyTVFragment;
import com.garrano.fragments.walkthrough.WalkthroughFragment_v2;
import com.talrimex.mytv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.BackendServer;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsTheWalkthrough() throws Exception {
        MainActivity main = startApp();

        // A first run shows the walkthrough with its Live TV text, and the config request names
        // getallconfigs_app_tn.json.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("WALKTHROUGH") instanceof WalkthroughFragment_v2);
        assertTrue(texts(main.findViewById(R.id.container_layout)).contains("Live TV"));
        assertTrue(server.requests().toString().contains("getallconfigs_app_tn.json"));
    }

    @Test
    public void returningUserLandsOnTheHomePage() throws Exception {
        signedIn("anna", "anna1234");

        MainActivity main = startApp();

        assertTrue(OTTApplication.userIsExists());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("WALKTHROUGH"));
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        // A signed-in user skips both the walkthrough and the login form and ends on MyTVFragment.
        assertEquals(View.GONE, main.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void failedConfigLoadStaysOnSplashUntilReload() throws Exception {
        // With the server stopped, the config load fails and no activity is started after idling.
        // The new server's port goes into the proxy property before checkToReload retries.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(500);
        assertNull(shadowOf(splash).getNextStartedActivity());

        server = BackendServer.start();
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        splash.checkToReload();

        // peek leaves the intent queued so that getNextStartedActivity below can read its target
        // class.
        assertTrue(idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
