/*
 * Checks casting: each test signs in, waits for the home screen, and may start local playback the
 * way a promo does. It then adds a route to the `MediaRouter` and picks it in the header's route
 * button. The results are read from the cast manager's state, from the activity that the main
 * activity starts next, and from the requests the test server recorded. `castToDevice` returns the
 * request count from before the cast, so `offsetsSince` looks only at requests made after casting
 * began. Routes are removed after each test, so every test starts with no device on the network.
 */
package com.garrano.modules.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garrano.AppTestBase;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.exoplayer.model.ExoChannel;
import com.garrano.fragments.MyTVFragment;
import com.garrano.modules.subscription.SubscriptionPopup;
import com.garrano.utils.EnhanceItemClickUtil;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.talrimex.mytv.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** Casting, each from the app's start on a phone, to a device the test adds to the network. */
public class CastJobsTest extends AppTestBase {

    private MainActivity main;

    /** The device leaves the network, so this test's cast reporting stops with it. */
    @After
    public void deviceLeaves() {
        MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        for (MediaRouter.RouteInfo route : router.getRoutes()) router.removeRoute(route);
    }

    private void home(String user) throws Exception {
        // Passwords follow the user name plus "1234".
        signedIn(user, user + "1234");
        main = startApp();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
    }

    /** Plays the content as a promo's or app link's action does. */
    private void play(String pid) throws Exception {
        EnhanceItemClickUtil.getInstance().openPlayer(pid);
        // Waits for both the fragment and its player, because callers read the local position
        // straight after this returns.
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mExoPlayerFragment != null
                && ScreenNavigation.getInstance().mExoPlayerFragment.player != null));
        idle(1000);
    }

    /** The user picks the device in the header's cast button; returns the request count before. */
    private int castToDevice() throws Exception {
        // Adding the route is what makes the button and its picker offer the device.
        MediaRouter.getInstance(main).addRoute("tv1", "Living room");
        // Counted before the click, so every request caused by starting the cast falls at or after
        // this index.
        int before = server.requests().size();
        ScreenNavigation.getInstance().mHeaderFragment.mediaRouteButton.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first item in the picker, which must be the device added just above.
        shadowOf(picker).clickOnItem(0);
        // Returns only once the cast manager reports playing.
        assertTrue(idleUntil(() -> cast().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING));
        return before;
    }

    private static VideoCastManager cast() throws Exception {
        // Fetched through `MainActivity.getInstance()` rather than the test's `main`.
        return VideoCastManager.getInstance(MainActivity.getInstance());
    }

    private VideoCastControllerActivity controller() {
        // `getNextStartedActivity` consumes the intent, so each call moves on to the next started
        // activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoCastControllerActivity.class.getName(), next.getComponent().getClassName());
        // Builds the controller from the very intent the app sent. `setup()` takes it through
        // create, start and resume, so its views are ready to click.
        return Robolectric.buildActivity(VideoCastControllerActivity.class, next).setup().get();
    }

    /**
     * Joins every PUT request to a `/playbackoffset` path from index `from` on, one per line, and
     * gives an empty string when there are none. For example, with `from` = 12 and 15 recorded
     * requests, only requests 12 to 14 are scanned.
     */
    private String offsetsSince(int from) {
        List<String> requests = server.requests();
        StringBuilder out = new StringBuilder();
        for (String r : requests.subList(from, requests.size())) {
            if (r.startsWith("PUT") && r.contains("/playbackoffset")) out.append(r).append('\n');
        }
        return out.toString();
    }

    @Test
    public void castButtonShowsOnceADeviceIsOnTheNetwork() throws Exception {
        home("anna");
        MediaRouteButton button = ScreenNavigation.getInstance().mHeaderFragment.mediaRouteButton;
        idle(5500);
        // discovery found nothing: no button
        assertNotEquals(View.VISIBLE, button.getVisibility());

        MediaRouter.getInstance(main).addRoute("tv1", "Living room");

        // The button shows as soon as the route exists, with no idle in between.
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void castingAMovieResumesItThereAndReportsTheOffset() throws Exception {
        home("anna");
        play("MOV_QUIET_HARBOR");
        // Read before casting, so the remote position can be compared with where local playback
        // stood.
        long local = ScreenNavigation.getInstance().mExoPlayerFragment.getCurrentPosition();

        int from = castToDevice();

        // Casting closes the local player fragment.
        assertNull(ScreenNavigation.getInstance().mExoPlayerFragment);
        MediaInfo media = cast().getRemoteMediaInformation();
        assertEquals("http://backend.example/media/MED_VOD_MOV_QUIET_HARBOR_SS/Manifest", media.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        // The movie resumes on the device at or after the local position, not from zero.
        assertTrue(cast().getCurrentMediaPosition() >= local);
        // Only peeks, so the started controller is not consumed here.
        assertEquals(VideoCastControllerActivity.class.getName(),
                shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        // the position goes to the backend 5 s after the device plays, then every 10 s
        assertTrue(idleUntil(() -> offsetsSince(from).contains("usercontent/MOV_QUIET_HARBOR/playbackoffset")));
    }

    @Test
    public void castingLiveTvAsksForAFreshUrlAndReportsNoOffset() throws Exception {
        home("anna");
        play("LCH_NEWS");

        int from = castToDevice();

        // A live cast asks the backend for a new media URL rather than reusing the local player's.
        assertTrue(server.requests().subList(from, server.requests().size()).toString()
                .contains("/mediaurl/MED_LC_NEWS_SS?"));
        MediaInfo media = cast().getRemoteMediaInformation();
        assertEquals("http://backend.example/media/MED_LC_NEWS_SS/Manifest", media.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, media.getStreamType());
        // Live TV starts near its live point: under 3 s, with no resume position carried over.
        assertTrue(cast().getCurrentMediaPosition() < 3000);
        // Six seconds is past the five-second first report, so an empty result means a live cast
        // reports no offset at all.
        idle(6000);
        assertEquals("", offsetsSince(from));
    }

    @Test
    public void miniAndFullControllerPauseSeekAndStop() throws Exception {
        home("anna");
        play("MOV_QUIET_HARBOR");
        castToDevice();
        VideoCastControllerActivity controller = controller();
        // Clicking `imageView2` in the full controller leaves it and shows the mini controller on
        // the main activity.
        controller.findViewById(R.id.imageView2).performClick();
        assertEquals(View.VISIBLE, main.mMiniChromecastController.getVisibility());

        // the mini controller's play/pause button
        Button playPause = (Button) main.mMiniChromecastController.getChildAt(1);
        playPause.performClick();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, cast().getPlaybackStatus());
        playPause.performClick();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, cast().getPlaybackStatus());

        // the full controller, opened from the mini controller: back 30 s, then stop
        main.mMiniChromecastController.getChildAt(0).performClick();
        controller = controller();
        // Forty seconds of play keeps `position - 30000` positive, so the back-30-s result can be
        // compared without a clamp at zero.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(40));
        long position = cast().getCurrentMediaPosition();
        controller.findViewById(R.id.imageView3).performClick();
        // Allows 500 ms either way around the expected position.
        assertTrue(Math.abs(cast().getCurrentMediaPosition() - (position - 30000)) < 500);
        // Stopping both finishes the controller and returns the player to idle, which hides the
        // mini controller.
        controller.findViewById(R.id.imageView4).performClick();
        assertTrue(controller.isFinishing());
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, cast().getPlaybackStatus());
        assertEquals(View.GONE, main.mMiniChromecastController.getVisibility());
    }

    private ListView openLiveChannelList(VideoCastControllerActivity controller) throws Exception {
        // The live channel controls are only visible while a live channel is cast.
        assertEquals(View.VISIBLE, controller.findViewById(R.id.rl_live_chromecast_top_control).getVisibility());
        controller.findViewById(R.id.rl_liveChannelDropdown).performClick();
        ListView list = controller.findViewById(R.id.lv_liveChannelList);
        // The list gets its adapter later, so callers wait before searching it.
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        return list;
    }

    /**
     * Clicks the first row whose channel pid matches, passing the position as both position and
     * id. The AssertionError fails the test when no row matches.
     */
    private static void pick(ListView list, String channelPid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (channelPid.equals(((ExoChannel) list.getAdapter().getItem(i)).pid)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no live programme on " + channelPid);
    }

    @Test
    public void liveChannelListSwitchesTheCastToAnotherChannel() throws Exception {
        home("anna");
        play("LCH_NEWS");
        castToDevice();
        ListView list = openLiveChannelList(controller());

        pick(list, "LCH_CINEMA");

        // Switching channels changes the cast media to the cinema channel's stream.
        assertTrue(idleUntil(() -> cast().getRemoteMediaInformation() != null
                && cast().getRemoteMediaInformation().getContentId().contains("MED_LC_CINEMA_SS")));
        // Switching also does not bring the local player back.
        assertNull(ScreenNavigation.getInstance().mExoPlayerFragment);
    }

    @Test
    public void liveChannelWithoutItsPackageOffersThePackage() throws Exception {
        // This user lacks the sport channel's package.
        home("bela");
        play("LCH_NEWS");
        castToDevice();
        ListView list = openLiveChannelList(controller());

        pick(list, "LCH_SPORT");

        // Picking a channel outside the user's packages opens the subscription popup instead of
        // switching.
        assertTrue(idleUntil(() -> SubscriptionPopup.mDialog != null && SubscriptionPopup.mDialog.isShowing()));
        // No media URL is requested for that channel, and the cast stays on the news stream.
        assertFalse(server.requests().toString().contains("/mediaurl/MED_LC_SPORT"));
        assertTrue(cast().getRemoteMediaInformation().getContentId().contains("MED_LC_NEWS_SS"));
    }
}
