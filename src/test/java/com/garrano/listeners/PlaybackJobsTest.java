/*
 * Tests the video player from sign-in onward: the mini player's controls, full screen by zoom,
 * tilt, pinch and swipe, closing, the playback offset, event reports, live channels from On Now,
 * zapping and the next episode. fastWifi runs before each test so the app's network checks see a
 * fast connected Wi-Fi link. Each test calls startAs, or playFromDetail which calls it, and this
 * sets mMain. Playback then starts from a detail page or from an On Now tile found by onNowItems,
 * and playing waits until the ExoPlayer is ready. Gestures from touch and touch2 go straight to
 * the player's root view. requested matches each logged request as a whole against a regex.
 */
package com.garrano.listeners;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrano.AppTestBase;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Poster;
import com.garrano.exoplayer.controller.ExoPlayerFragment;
import com.garrano.exoplayer.customcontrol.ChannelListFragment;
import com.garrano.fragments.MyTVFragment;
import com.garrano.fragments.tvguide.OnNowFragment;
import com.garrano.utils.Constant;
import com.google.android.exoplayer.ExoPlayer;
import com.google.gson.JsonParser;
import com.talrimex.mytv.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The player's jobs from the app's start: a logged-in user plays from a detail page or from On Now,
 * and the stand-in backend serves the media urls and HLS playlists and records the player's reports.
 */
public class PlaybackJobsTest extends AppTestBase {

    /**
     * Set by startAs; used for the back press, the fragment manager and the audio service.
     */
    private MainActivity mMain;

    /**
     * The phone is on a Wi-Fi link of 72 Mbit/s, which the app's bandwidth check finds fast enough.
     */
    @Before
    public void fastWifi() {
        // Both the Wi-Fi slot and the active network are set, so a lookup by type and a lookup of
        // the active network both see the same connected link.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNetwork);
        shadowOf(connectivity).setActiveNetworkInfo(wifiNetwork);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo reports link speed in Mbps, so 72 means 72 Mbit/s; the COMPLETED supplicant
        // state marks the link as fully associated.
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void miniPlayerPlaysPausesSeeksAndSetsTheVolume() throws Exception {
        ExoPlayerFragment player = playFromDetail("anna", "MOV_LAST_TRAIN");

        assertFalse(player.isFullScreen);
        // Not in full screen, the player's root view is exactly PLAYER_W wide.
        assertEquals(Constant.SIZE.PLAYER_W, player.getView().getLayoutParams().width);
        assertEquals("The Last Train", text(player, R.id.txtTVTitle));
        // 97 minutes shown as 01:37:00, after two spaces and a slash.
        assertEquals("  /  01:37:00", text(player, R.id.txt_duration));
        assertTrue(player.isPlayingInProgress());
        // String.matches needs the whole request to match, hence the leading and trailing .*; the
        // media id is the pid with MED_VOD_ before it and _HLS after it.
        assertTrue(requested("POST .*/events/playbackstart .*Pid=MED_VOD_MOV_LAST_TRAIN_HLS&.*"));

        View playPause = player.getView().findViewById(R.id.btn_play_pause);
        playPause.performClick();
        // The position right after pausing; it must not change while 2 s pass.
        int pausedAt = player.getCurrentPosition();
        idle(2000);
        assertFalse(player.isPlayingInProgress());
        // The play/pause button is selected only while playing.
        assertFalse(playPause.isSelected());
        assertEquals(pausedAt, player.getCurrentPosition());
        playPause.performClick();
        assertTrue(player.isPlayingInProgress());

        SeekBar seekBar = player.getView().findViewById(R.id.seekbar);
        // The listener is called directly around setProgress, as a finger drag would: start
        // tracking, set 3,600,000 ms, stop; the player then seeks to 3600 s, shown as 01:00:00.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(3600000);
        drag.onStopTrackingTouch(seekBar);
        idle(100);
        assertEquals(3600, player.getCurrentPosition() / 1000);
        assertEquals("01:00:00", text(player, R.id.txt_currenttime));

        SeekBar volume = player.getView().findViewById(R.id.volumeBar);
        // Volume bar progress maps one to one onto the STREAM_MUSIC volume, so 3 gives 3.
        volume.setProgress(3);
        AudioManager audio = (AudioManager) mMain.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void zoomRotationSwipeUpAndPinchGoFullScreenAndBackLeavesIt() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before playback starts, so the player has a sensor to listen
        // to when the tilt event is sent later.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ExoPlayerFragment player = playFromDetail("anna", "MOV_LAST_TRAIN");
        View zoom = player.getView().findViewById(R.id.btn_zoom);

        zoom.performClick();
        assertTrue(player.isFullScreen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getView().getLayoutParams().width);
        assertEquals(View.VISIBLE, player.getView().findViewById(R.id.seekbar).getVisibility());
        // Back first leaves full screen and restores the mini player's width.
        mMain.onBackPressed();
        assertFalse(player.isFullScreen);
        assertEquals(Constant.SIZE.PLAYER_W, player.getView().getLayoutParams().width);

        // The phone turned on its side: the accelerometer reads gravity along x.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 9.8 on x with nothing on y or z reads as the phone lying on its side, which puts the
        // player in full screen.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        idle(100);
        assertTrue(player.isFullScreen);

        // Two fingers pinching in.
        View frame = player.getView();
        // First finger down at (300,500); the second finger's pointer index 1 is shifted into the
        // action bits of POINTER_DOWN.
        touch(frame, MotionEvent.ACTION_DOWN, 300, 500);
        touch2(frame, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 500, 900, 500);
        // Ten steps of 30 px each bring the fingers from 100 and 900 to 400 and 600, shrinking the
        // gap from 800 to 200 px, which is a pinch in.
        for (int step = 1; step <= 10; step++) {
            touch2(frame, MotionEvent.ACTION_MOVE, 100 + step * 30, 500, 900 - step * 30, 500);
        }
        touch2(frame, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 500, 600, 500);
        touch(frame, MotionEvent.ACTION_UP, 400, 500);
        assertFalse(player.isFullScreen);

        // One finger dragging the mini player straight up, x never moving, past 40 % of the screen.
        idle(2100);
        // A drag from y 1500 to 900, 600 px straight up; the first short 20 px move starts the
        // drag.
        touch(frame, MotionEvent.ACTION_DOWN, 500, 1500);
        touch(frame, MotionEvent.ACTION_MOVE, 500, 1480);
        touch(frame, MotionEvent.ACTION_MOVE, 500, 1000);
        touch(frame, MotionEvent.ACTION_UP, 500, 900);
        idle(100);
        assertTrue(player.isFullScreen);
    }

    @Test
    public void closesByItsButtonAndBySwipingItSideways() throws Exception {
        ExoPlayerFragment player = playFromDetail("anna", "MOV_LAST_TRAIN");

        // Closing clears the navigation's player, removes the PLAYER fragment, releases the
        // ExoPlayer and leaves the activity in the PAUSED state.
        player.getView().findViewById(R.id.btn_close).performClick();
        idle(100);
        assertNull(ScreenNavigation.getInstance().mExoPlayerFragment);
        assertNull(mMain.getSupportFragmentManager().findFragmentByTag("PLAYER"));
        assertNull(player.player);
        assertEquals(MainActivity.PlaybackState.PAUSED, mMain.mPlaybackState);

        // The same detail page is still open, so its play button starts playback again.
        ScreenNavigation.getInstance().mDetailFragment.getView().findViewById(R.id.llPlayButton).performClick();
        player = playing();
        View frame = player.getView();
        // A drag left from x 300 to 60 with only 2 px of vertical drift; the player fades during
        // the drag and closes on release.
        touch(frame, MotionEvent.ACTION_DOWN, 300, 400);
        touch(frame, MotionEvent.ACTION_MOVE, 280, 401);
        touch(frame, MotionEvent.ACTION_MOVE, 100, 402);
        assertTrue(frame.getAlpha() < 1);
        touch(frame, MotionEvent.ACTION_UP, 60, 402);
        idle(100);
        assertNull(ScreenNavigation.getInstance().mExoPlayerFragment);
        assertNull(mMain.getSupportFragmentManager().findFragmentByTag("PLAYER"));
    }

    @Test
    public void playbackOffsetIsSentWhilePlayingAndTheKeptOneComesBack() throws Exception {
        ExoPlayerFragment player = playFromDetail("anna", "MOV_QUIET_HARBOR");
        // The offset the backend kept from an earlier session, in seconds: 30 of the 104 minutes.
        assertEquals(1800, player.mMediaUrl.playbackOffset);
        ProgressBar watched = ScreenNavigation.getInstance().mDetailFragment.getView().findViewById(R.id.progressBarPlaybackOffset);
        // 1800 s of 104 minutes (6240 s) is 28.8 %, which shows as progress 28.
        assertEquals(28, watched.getProgress());

        // 21 s of looper time runs the posted offset report; its body carries Value 20.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        idle(500);
        assertTrue(requested("PUT .*/usercontent/MOV_QUIET_HARBOR/playbackoffset\\?.* \\{\"Value\":20\\}"));

        // Closing the player keeps it: played again, the title starts from what was sent.
        player.getView().findViewById(R.id.btn_close).performClick();
        idle(500);
        // Plays again without a new sign-in, through the one-argument playFromDetail; the offset
        // now comes back as the 20 that was sent.
        assertEquals(20, playFromDetail("MOV_QUIET_HARBOR").mMediaUrl.playbackOffset);
    }

    @Test
    public void watchingAndTimeSpentAreSentWhilePlaying() throws Exception {
        // The CMS sends the watching event after 5 s of playing.
        server.setConfig("watcher", 5);
        ExoPlayerFragment player = playFromDetail("anna", "MOV_LAST_TRAIN");
        assertTrue(requested("POST .*/events/playbackstart .*Pid=MED_VOD_MOV_LAST_TRAIN_HLS&.*"));

        // The sender times the playing on the wall clock, so real seconds pass here.
        idle(6000);
        assertTrue(requested("POST .*/events/watching .*Pid=MED_VOD_MOV_LAST_TRAIN_HLS&.*"));
        player.getView().findViewById(R.id.btn_close).performClick();
        idle(500);
        // About 6 s played, under the log id of the playbackstart answer.
        assertTrue(requested("POST .*/events/playing (?=.*logId=1&)(?=.*time=[67]&).*"));
        // The negative lookahead rejects any playing event whose time is not 6 or 7, so exactly
        // one value range is allowed.
        assertFalse(requested("POST .*/events/playing (?!.*time=[67]&).*"));
    }

    @Test
    public void timeSpentLeavesOutAPauseBeforeClosing() throws Exception {
        ExoPlayerFragment player = playFromDetail("anna", "MOV_LAST_TRAIN");

        // About 3 s played, then 3 s paused before the player is closed.
        idle(3000);
        player.getView().findViewById(R.id.btn_play_pause).performClick();
        idle(3000);
        player.getView().findViewById(R.id.btn_close).performClick();
        idle(500);
        // Only the 3 s of playing count; the paused 3 s must not be added.
        assertTrue(requested("POST .*/events/playing (?=.*time=[34]&).*"));
        // Any playing event with a time other than 3 or 4 fails the test.
        assertFalse(requested("POST .*/events/playing (?!.*time=[34]&).*"));
    }

    @Test
    public void liveChannelFromOnNowPlays() throws Exception {
        startAs("anna");

        // The first tile in the Basic TV package row.
        onNowItems("Basic TV").get(0).performClick();
        ExoPlayerFragment player = playing();

        // Either the sport or the kids channel is accepted as the first tile's stream.
        assertTrue(player.mMediaUrl.mediaId.matches("MED_LC_(SPORT|KIDS)_HLS"));
        assertTrue(player.mIsLive);
        // The live label and the hidden seek bar are checked in full screen.
        player.getView().findViewById(R.id.btn_zoom).performClick();
        assertEquals("Live", text(player, R.id.txtLiveProgram));
        assertEquals(View.GONE, player.getView().findViewById(R.id.seekbar).getVisibility());
    }

    @Test
    public void onNowChannelWithoutRightsOffersItsPackage() throws Exception {
        startAs("bela");

        // bela lacks the rights for this channel, so no player opens and a dialog names the
        // package instead.
        onNowItems("Basic TV").get(0).performClick();
        idle(500);

        assertNull(ScreenNavigation.getInstance().mExoPlayerFragment);
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell.isShowing());
        assertTrue(texts(upsell.getWindow().getDecorView()).contains("Basic TV"));
        upsell.dismiss();
    }

    @Test
    public void zapsWithPreviousAndNextAndFromTheChannelList() throws Exception {
        startAs("anna");
        onNowItems("Basic TV").get(0).performClick();
        ExoPlayerFragment player = playing();
        assertEquals("MED_LC_SPORT_HLS", player.mMediaUrl.mediaId);
        player.getView().findViewById(R.id.btn_zoom).performClick();
        TextView next = player.getView().findViewById(R.id.btn_next_channel);
        TextView previous = player.getView().findViewById(R.id.btn_previous_channel);
        // Playing the sport channel, the neighbours' names label the buttons: News 24 before it,
        // Kids Club after it.
        assertEquals("Kids Club", next.getText().toString());
        assertEquals("News 24", previous.getText().toString());

        next.performClick();
        // Next moves to kids, and the next button's label moves on to Cinema Plus.
        playing("MED_LC_KIDS_HLS");
        assertEquals("Cinema Plus", next.getText().toString());
        previous.performClick();
        playing("MED_LC_SPORT_HLS");

        // Tapping the channel area adds ChannelListFragment to the player's child fragments.
        player.getView().findViewById(R.id.tvChannelLayout).performClick();
        assertTrue(idleUntil(() -> player.getChildFragmentManager().findFragmentByTag("ChannelListFragment") != null
                && player.getChildFragmentManager().findFragmentByTag("ChannelListFragment").getView() != null));
        ChannelListFragment channels = (ChannelListFragment) player.getChildFragmentManager().findFragmentByTag("ChannelListFragment");
        ExpandableListView list = channels.getView().findViewById(R.id.expLvChannel);
        // The list creates its row views only once measured and laid out, so it is given a fixed
        // 1000 by 3000 px size before its children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        assertEquals(4, list.getChildCount());
        // Row 3 is Cinema Plus; after choosing it, the list hides, the next button disappears and
        // previous names Kids Club.
        list.getChildAt(3).findViewById(R.id.rlItemLayout).performClick();
        playing("MED_LC_CINEMA_HLS");
        assertEquals(View.GONE, channels.getView().getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals("Kids Club", previous.getText().toString());
    }

    @Test
    public void zappingToAChannelWithoutRightsOffersItsPackageAndALostNetworkShowsTheError() throws Exception {
        // Cancelling the movies package before start means Cinema Plus, after Kids Club, needs a
        // package anna no longer holds.
        cancelled("anna", "PRO_SUB_MOVIES");
        startAs("anna");
        onNowItems("Basic TV").get(1).performClick();
        ExoPlayerFragment player = playing();
        assertEquals("MED_LC_KIDS_HLS", player.mMediaUrl.mediaId);
        View zoom = player.getView().findViewById(R.id.btn_zoom);
        zoom.performClick();

        player.getView().findViewById(R.id.btn_next_channel).performClick();
        // Zapping to a channel without rights shows the Movies & Series offer and keeps the kids
        // channel playing.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Movies & Series"));
        assertEquals("MED_LC_KIDS_HLS", playing().mMediaUrl.mediaId);
        ShadowDialog.getLatestDialog().dismiss();

        // With the server stopped, the zap to the previous channel cannot load, so the error text
        // shows and the player is released.
        server.stop();
        zoom.performClick();
        player.getView().findViewById(R.id.btn_previous_channel).performClick();
        assertTrue(idleUntil(() -> player.getView().findViewById(R.id.txt_error).getVisibility() == View.VISIBLE));
        assertEquals("The video cannot be played.", text(player, R.id.txt_error));
        assertNull(player.player);
    }

    @Test
    public void playsTheNextEpisodeFromThePlayer() throws Exception {
        ExoPlayerFragment player = playFromDetail("anna", "EPI_LIGHTHOUSE_1_1");
        TextView nextEpisode = player.getView().findViewById(R.id.txt_next_episode);
        // The next-episode button appears some time after playback starts, so the test waits for
        // it.
        assertTrue(idleUntil(() -> nextEpisode.getVisibility() == View.VISIBLE));
        assertEquals("Next episode", nextEpisode.getText().toString());

        nextEpisode.performClick();
        playing("MED_VOD_EPI_LIGHTHOUSE_1_2_HLS");
        assertEquals("EPI_LIGHTHOUSE_1_2", player.mMediaUrl.contentId);
        // The next episode starts from its beginning, within the first second.
        assertTrue(player.getCurrentPosition() < 1000);
    }

    /** The On Now page's channel tiles in the row of a package. */
    private List<View> onNowItems(String packageTitle) throws Exception {
        // Opens the TV page through the navigation directly, without the side menu.
        ScreenNavigation.getInstance().sideMenuItemSelected(Constant.PAGES.TV);
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof OnNowFragment
                && ((OnNowFragment) ScreenNavigation.getInstance().mSelectedFragment).lvOnNowChannel != null
                && ((OnNowFragment) ScreenNavigation.getInstance().mSelectedFragment).lvOnNowChannel.getCount() > 0));
        ListView list = ((OnNowFragment) ScreenNavigation.getInstance().mSelectedFragment).lvOnNowChannel;
        // The list creates rows only once laid out; a 5000 px height at the list's own width gives
        // every package row a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 5000);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The header is compared ignoring case, so "Basic TV" matches a header shown as "Basic
            // tv".
            if (packageTitle.equalsIgnoreCase(((TextView) row.findViewById(R.id.tv_header)).getText().toString())) {
                collectTiles(row, items);
            }
        }
        assertFalse(items.isEmpty());
        return items;
    }

    private static void collectTiles(View view, List<View> tiles) {
        // A tile is the parent of its image wrapper, and the search does not descend below a
        // wrapper.
        if (view.getId() == R.id.lnl_on_now_item_image_wrapper) {
            tiles.add((View) view.getParent());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same; the event is recycled into the pool once
        // dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        // Two finger pointers with ids 0 and 1, each with its own coordinates.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
        }
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        // Arguments after the coordinates: meta state 0, button state 0, x and y precision 1,
        // device id 0, edge flags 0, source 0, flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // A 20 ms sleep makes each following event carry a later uptime.
        SystemClock.sleep(20);
    }

    /** Opens the item's detail page and presses its play button. */
    private ExoPlayerFragment playFromDetail(String user, String pid) throws Exception {
        startAs(user);
        return playFromDetail(pid);
    }

    private ExoPlayerFragment playFromDetail(String pid) throws Exception {
        // A Poster holding only the pid is enough to open its detail page, which then loads the
        // rest; the play button is pressed only once visible.
        Poster poster = new Poster();
        poster.pid = pid;
        ScreenNavigation.getInstance().openDetailFragment(poster, false);
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mDetailFragment.getView() != null
                && ScreenNavigation.getInstance().mDetailFragment.getView().findViewById(R.id.llPlayButton).getVisibility() == View.VISIBLE));
        ScreenNavigation.getInstance().mDetailFragment.getView().findViewById(R.id.llPlayButton).performClick();
        return playing();
    }

    private ExoPlayerFragment playing() throws Exception {
        // Waits for the fragment, its ExoPlayer and STATE_READY together; fails the test if they
        // never arrive.
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mExoPlayerFragment != null
                && ScreenNavigation.getInstance().mExoPlayerFragment.player != null
                && ScreenNavigation.getInstance().mExoPlayerFragment.player.getPlaybackState() == ExoPlayer.STATE_READY));
        return ScreenNavigation.getInstance().mExoPlayerFragment;
    }

    /** The user cancels a package elsewhere, as on the web, before starting the app. */
    private void cancelled(String user, String productPid) throws Exception {
        // Signs in against SECURITY_URL outside the app and reads the token from Content.Token in
        // the JSON answer.
        HttpURLConnection login = (HttpURLConnection) new URL(SECURITY_URL + "accesstoken?login=" + user
                + "&password=" + user + "1234").openConnection();
        String token;
        try (Reader in = new InputStreamReader(login.getInputStream(), StandardCharsets.UTF_8)) {
            token = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("Content").get("Token").getAsString();
        }
        // Deletes the user's product with that token and requires HTTP 200.
        HttpURLConnection cancel = (HttpURLConnection) new URL(SECURITY_URL + "userproduct/" + productPid
                + "?token=" + token).openConnection();
        cancel.setRequestMethod("DELETE");
        assertEquals(200, cancel.getResponseCode());
    }

    private void playing(String mediaId) throws Exception {
        // Waits until the player's media id equals the expected one, then until that stream is
        // ready.
        assertTrue(idleUntil(() -> mediaId.equals(ScreenNavigation.getInstance().mExoPlayerFragment.mMediaUrl.mediaId)));
        playing();
    }

    private void startAs(String user) throws Exception {
        signedIn(user, user + "1234");
        mMain = startApp();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
    }

    private static String text(ExoPlayerFragment player, int id) {
        return ((TextView) player.getView().findViewById(id)).getText().toString();
    }

    /**
     * Each request is matched on its own with String.matches, so the regex must cover the whole
     * request string.
     */
    private boolean requested(String regex) {
        for (String request : server.requests()) {
            if (request.matches(regex)) {
                return true;
            }
        }
        return false;
    }
}
