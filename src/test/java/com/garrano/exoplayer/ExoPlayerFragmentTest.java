/*
 * Serves a fixed 30 s HLS playlist from a loopback HTTP server that starts on a free port before
 * each test and stops after it. Each test points an ExoMediaUrl at that playlist and drives a
 * player fragment on Robolectric's paused main looper. Because the playlist is fetched off the
 * main thread, the tests poll with short sleeps and looper idles until the player or the server
 * log shows progress. The phone tests check views and the strings RecordingDelegate appends to
 * mReports. The TV test captures the fragment's controller through a dynamic-proxy host, then
 * checks that a channel switch requests the new stream and replaces the player.
 */
package com.garrano.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Channel;
import com.garrano.api.datamanager.TrackDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.exoplayer.controller.ExoPlayerControllerDelegate;
import com.garrano.exoplayer.controller.ExoPlayerDelegate;
import com.garrano.exoplayer.controller.ExoPlayerFragment;
import com.garrano.exoplayer.controller.ExoPlayerFragment_TV;
import com.garrano.exoplayer.controller.ExoPlayerTVDelegate;
import com.garrano.exoplayer.controller.LoadMediaUrlCallback;
import com.garrano.exoplayer.model.Episode;
import com.garrano.exoplayer.model.ExoMediaUrl;
import com.garrano.exoplayer.player.GarranoPlayer;
import com.garrano.exoplayer.util.ExoConstants;
import com.google.android.exoplayer.ExoPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a 30 s HLS VOD (three 10 s segments, served from a local playlist) in the phone player:
 * play, pause, seek, play to the end; and the TV player's start and channel switch on the same
 * playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerFragmentTest {

    /**
     * Bound to the loopback address on port 0, so the system picks a free port; tests read it back
     * with getAddress().getPort() when they build the URL.
     */
    private HttpServer mServer;
    private ExoPlayerFragment mFragment;
    /**
     * Tests only check it with contains, so the order and any repeats of the delegate's reports
     * never affect a result.
     */
    private final List<String> mReports = new ArrayList<>();
    /**
     * Synchronized because the server's handler thread appends while the test thread polls it with
     * contains and prints it with toString.
     */
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void servePlaylist() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer matches contexts by path prefix, so "?news" and "?sport" requests reach this
        // handler too, and getRequestURI keeps the query the TV test looks for.
        mServer.createContext("/vod/index.m3u8", exchange -> {
            mRequests.add(exchange.getRequestURI().toString());
            // Three 10.0 s entries make 30 s in total, and EXT-X-ENDLIST marks the playlist as
            // finished VOD, so the player knows a fixed 30000 ms duration.
            byte[] body = ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
                    + "#EXTINF:10.0,\nseg0.ts\n#EXTINF:10.0,\nseg1.ts\n#EXTINF:10.0,\nseg2.ts\n"
                    + "#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
            // Sending the exact byte length fixes Content-Length; this must come before anything
            // is written to the response body.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream completes the exchange; without it the client would wait for
            // more data.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void playsPausesSeeksAndEnds() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The config the app keeps after loading it; the statistic sender reads its watcher time.
        WebCMSDataManager.getInstance().initParams(activity, "", "", "", "", "");
        SharedPreferencesUtil.setObjectJsonStore(activity, new CMSConfig(), CMSConfig.class);

        String url = "http://localhost:" + mServer.getAddress().getPort() + "/vod/index.m3u8";
        // The first argument, "MED_VOD1", is the mediaId that later comes back in the delegate's
        // "offset" and "stat" reports. "Test movie" is the title the view must show.
        ExoMediaUrl media = new ExoMediaUrl("MED_VOD1", "CNT1", "", "Test movie", url, 0, null);
        // The delegate reads mFragment only when zoom is clicked, which happens after this
        // assignment, so building it before the fragment exists is fine.
        mFragment = new ExoPlayerFragment(Pair.create(320, 180), media, "", false, new RecordingDelegate(), 5);
        // commitNow attaches the fragment synchronously, so getView below already returns the
        // inflated layout.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitNow();
        View root = mFragment.getView();
        Button playPause = root.findViewById(R.id.btn_play_pause);
        SeekBar seekBar = root.findViewById(R.id.seekbar);
        TextView currentTime = root.findViewById(R.id.txt_currenttime);

        // The playlist is read off the main thread.
        for (int i = 0; i < 300 && mFragment.player.getPlaybackState() != ExoPlayer.STATE_READY; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted after the last check, so the title and duration views
        // are filled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ExoPlayer.STATE_READY, mFragment.player.getPlaybackState());
        assertEquals("Test movie", ((TextView) root.findViewById(R.id.txtTVTitle)).getText().toString());
        // The 30 s from the three segments, formatted as hours, minutes and seconds after a
        // separator.
        assertEquals("  /  00:00:30", ((TextView) root.findViewById(R.id.txt_duration)).getText().toString());
        // The seek bar works in milliseconds: 3 × 10000 ms = 30000.
        assertEquals(30000, seekBar.getMax());
        // The play/pause button is selected while playback runs and deselected after a pause, as
        // the checks after the pause click show.
        assertTrue(playPause.isSelected());
        assertTrue(mFragment.isPlayingInProgress());
        // "logId" shows the start event reached the delegate. Its answer, 42, is the id expected
        // in the final "stat" report.
        assertTrue(mReports.contains("logId"));

        // The click reaches RecordingDelegate.exoPlayerZoomButtonClicked(true), which calls
        // fullScreenMode; that is what sets isFullScreen.
        root.findViewById(R.id.btn_zoom).performClick();
        assertTrue(mFragment.isFullScreen);
        assertEquals(View.VISIBLE, seekBar.getVisibility());

        // Layout passes move Robolectric's clock a few frames too, so positions are checked to the
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Integer division, so any position from 5000 to 5999 ms passes: the extra frames from
        // layout passes only add milliseconds.
        assertEquals(5, mFragment.getCurrentPosition() / 1000);
        assertEquals("00:00:05", currentTime.getText().toString());

        playPause.performClick();
        // Read straight after the click, so the 3 s idle below must leave the position exactly
        // where it was.
        int pausedAt = mFragment.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(playPause.isSelected());
        assertFalse(mFragment.isPlayingInProgress());
        assertEquals(pausedAt, mFragment.getCurrentPosition());
        assertTrue(mReports.contains("playPause false"));

        // Dragging the seek bar thumb to 25 s.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The start and stop calls bracket a programmatic setProgress, as the listener would see a
        // real thumb drag.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(25000);
        drag.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly 25000, since playback is paused and moving the clock cannot shift the position
        // after the seek.
        assertEquals(25000, mFragment.getCurrentPosition());
        assertEquals(ExoPlayer.STATE_READY, mFragment.player.getPlaybackState());
        assertEquals("00:00:25", currentTime.getText().toString());

        // Resuming at 25 s and moving 6 s carries playback past the 30 s end, so the state is
        // ENDED and the position stops at 30000 rather than 31000.
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(mReports.contains("playPause true"));
        assertEquals(ExoPlayer.STATE_ENDED, mFragment.player.getPlaybackState());
        assertEquals(30000, mFragment.getCurrentPosition());
        assertEquals(30000, seekBar.getProgress());
        assertEquals("00:00:30", currentTime.getText().toString());
        // Reaching the end must not show the error view.
        assertEquals(View.GONE, root.findViewById(R.id.txt_error).getVisibility());
        // At the end the offset goes back to 0 and the playing time is reported with the log id.
        assertTrue(mReports.contains("offset MED_VOD1 0"));
        assertTrue(mReports.contains("stat MED_VOD1 log 42"));
    }

    @Test
    public void aLoneLiveChannelInFullScreenShowsNoChannelArrows() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebCMSDataManager.getInstance().initParams(activity, "", "", "", "", "");
        SharedPreferencesUtil.setObjectJsonStore(activity, new CMSConfig(), CMSConfig.class);
        // The app's channel list holds one channel, the one playing, known by its logo.
        Channel news = new Channel();
        news.title = "News";
        news.image = "news.png";
        // Sets the singleton's channel list directly; with one entry there is no neighbour on
        // either side of the playing channel.
        WebCMSDataManager.getInstance().mChannels = new Channel[] { news };

        String url = "http://localhost:" + mServer.getAddress().getPort() + "/vod/index.m3u8";
        // The media's image, "news.png", matches the channel's image, so the playing channel is
        // found in the one-entry list.
        ExoMediaUrl media = new ExoMediaUrl("MED_LC_NEWS", "CH_NEWS", "news.png", "News", url, 0, null);
        mFragment = new ExoPlayerFragment(Pair.create(320, 180), media, "", false, new RecordingDelegate(), 5);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitNow();
        View root = mFragment.getView();

        // Full screen shows neither a previous nor a next channel.
        root.findViewById(R.id.btn_zoom).performClick();
        assertTrue(mFragment.isFullScreen);
        assertEquals(View.GONE, root.findViewById(R.id.btn_previous_channel).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_next_channel).getVisibility());
    }

    @Test
    public void theTvPlayerStartsAndANextChannelPlaysItsOwnStream() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebCMSDataManager.getInstance().initParams(activity, "", "", "", "", "");
        SharedPreferencesUtil.setObjectJsonStore(activity, new CMSConfig(), CMSConfig.class);
        // A one-element array lets the lambda below store the controller, since locals captured by
        // a lambda must be effectively final.
        ExoPlayerControllerDelegate[] controller = new ExoPlayerControllerDelegate[1];
        // The proxy answers every host method. It records the controller the fragment registers
        // through exoPlayerSetControllerDelegate, returns "" where a String is expected and null
        // otherwise.
        ExoPlayerTVDelegate host = (ExoPlayerTVDelegate) Proxy.newProxyInstance(ExoPlayerTVDelegate.class.getClassLoader(),
                new Class<?>[] { ExoPlayerTVDelegate.class }, (proxy, method, args) -> {
                    if (method.getName().equals("exoPlayerSetControllerDelegate")) {
                        controller[0] = (ExoPlayerControllerDelegate) args[0];
                    }
                    return method.getReturnType() == String.class ? "" : null;
                });
        String url = "http://localhost:" + mServer.getAddress().getPort() + "/vod/index.m3u8";
        // Both channels use the same playlist; only the query differs, which lets the request log
        // tell the "?news" stream from the "?sport" one.
        ExoMediaUrl news = new ExoMediaUrl("MED_LC_NEWS", "CH_NEWS", "", "News", url + "?news", 0, null);
        ExoPlayerFragment_TV tv = new ExoPlayerFragment_TV(Pair.create(320, 180), news, null, host, false, "");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tv).commitNow();
        // Keeps the first channel's player so that identity can be compared after the switch.
        GarranoPlayer newsPlayer = tv.mNexPlayer;

        // The host hands the next channel to the player, which drops the old channel's player.
        ExoMediaUrl sport = new ExoMediaUrl("MED_LC_SPORT", "CH_SPORT", "", "Sport", url + "?sport", 0, null);
        // controller[0] must have been set while the fragment was being attached by commitNow;
        // otherwise this call would throw a NullPointerException.
        controller[0].playNextOrPreviousChannel(sport, null);
        // Moves the clock 300 ms first, so delayed main-thread work for the switch can run before
        // polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Polls for up to about 3 s of real time until the server has logged the sport request,
        // idling the looper each round.
        for (int i = 0; i < 300 && !mRequests.contains("/vod/index.m3u8?sport"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On failure the message lists every request the server received.
        assertTrue(mRequests.toString(), mRequests.contains("/vod/index.m3u8?sport"));
        assertNotSame(newsPlayer, tv.mNexPlayer);
    }

    /**
     * The host's side: records what the player reports, and goes full screen on zoom as the app
     * does.
     */
    private class RecordingDelegate implements ExoPlayerDelegate {
        @Override public void exoPlayerCloseButtonClicked() { mReports.add("close"); }
        /**
         * Only the entry into full screen is acted on; a false value changes nothing here.
         */
        @Override public void exoPlayerZoomButtonClicked(boolean isFullScreen) {
            if (isFullScreen) {
                mFragment.fullScreenMode();
            }
        }
        @Override public void exoPlayerPlayPauseButtonClicked(boolean isPlaying) { mReports.add("playPause " + isPlaying); }
        @Override public void exoPlayerLoadImage(NetworkImageView imageView, String imageUrl) { }
        /**
         * Answers at once with an empty list, so the fragment finds no live channels through this
         * delegate.
         */
        @Override public void exoPlayerLoadLiveChannels(LiveChannelCallback callback) { callback.finishLoadLiveChannels(Collections.emptyList()); }
        /**
         * Returns the key itself, so any message the fragment shows is just its lookup key.
         */
        @Override public String exoPlayerGetMessage(String key) { return key; }
        @Override public void exoPlayerPlayLiveChannelAtIndex(int index, boolean needDelay, LoadMediaUrlCallback callback, boolean getAll) { }
        @Override public void exoPlayerPlayEpisode(Episode episode, LoadMediaUrlCallback callback) { }
        @Override public void loadEpisodeList(ExoMediaUrl mediaUrl, LoadEpisodesCallback callback) { callback.finishLoadEpisodes(Collections.emptyList()); }
        @Override public void exoPlayerSendPlayingStat(ExoMediaUrl mediaUrl, long watchedSeconds, int playerLogId) {
            mReports.add("stat " + mediaUrl.mediaId + " log " + playerLogId);
        }
        @Override public void exoPlayerSendPlayStartedEvent(ExoMediaUrl mediaUrl, TrackDataManager.TrackDataManagerCallback callback) {
            mReports.add("logId");
            // Answers synchronously with log id 42; the end-of-play "stat" report must carry this
            // id.
            callback.playerLogIdReceived(42);
        }
        @Override public void exoPlayerOnViewCreated() { }
        @Override public void exoPlayerShouldStartTracking() { }
        @Override public void exoPlayerShouldStopTracking() { }
        @Override public void exoPlayerShouldSendTracking(ExoConstants.TRACKING_TYPE type, Object param) { }
        @Override public void exoPlayerShouldSendPlaybackOffset(String id, int offset) { mReports.add("offset " + id + " " + offset); }
        @Override public void exoPlayerShouldSendWatchingEvent(String channelId) { mReports.add("watching " + channelId); }
        @Override public void trackingExpandPIP(String channelId) { }
        @Override public void trackingClosePIP() { }
        @Override public void trackingSwitchPIP(String channelId) { }
        @Override public void trackingAddPIP(String channelId) { }
        @Override public void trackingChannelInChannelList(String channelId) { }
    }
}
