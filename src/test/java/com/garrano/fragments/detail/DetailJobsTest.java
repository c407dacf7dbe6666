/*
 * Robolectric tests that drive the detail page through MainActivity and the ScreenNavigation
 * singleton, against the test server of AppTestBase whose recorded requests they count. Each test
 * first calls home to sign in and wait for the home rows. It then opens a detail, either by a
 * poster click or by open with only a pid, and acts on its buttons. Results are checked by polling
 * with idleUntil until a view, a navigation field or the request log reaches the expected state.
 * Closing is judged by nav().mDetailFragment turning null, and play by MainActivity.mSelectedMedia
 * being set. Helpers build touch and drag MotionEvents by hand and click views found by their
 * exact text.
 */
package com.garrano.fragments.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.garrano.AppTestBase;
import com.garrano.OTTApplication;
import com.garrano.activities.FacebookHelperActivity;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Poster;
import com.garrano.exoplayer.model.Episode;
import com.garrano.fragments.MyTVFragment;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.talrimex.mytv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail page and what it offers: metadata, closing, play with its checks, watch list,
 * stars, sharing, seasons and catch-up episodes.
 */
public class DetailJobsTest extends AppTestBase {

    /**
     * Set by home; every helper that reads views goes through it, so each test must call home
     * before anything else.
     */
    private MainActivity main;

    @Test
    public void posterOpensDetailWithMetadataAgeRatingBookmarkAndStars() throws Exception {
        home("anna");

        // Clicking the poster's main view in the row tagged CHA_MYTV_PICKS opens the detail as a
        // user would, with the poster as the row holds it rather than a bare pid.
        poster(main.findViewById(R.id.main_layout).findViewWithTag("CHA_MYTV_PICKS"), "MOV_QUIET_HARBOR").mMainView.performClick();
        // detailLoaded also needs the watch-list button visible, so the wait lasts until the page
        // data is in, not only until the fragment exists.
        assertTrue(idleUntil(this::detailLoaded));

        String shown = texts(detail());
        for (String line : new String[] {"The Quiet Harbor", "DRAMA", "Director: Maria Toth", "Cast: Eva Szabo, Adam Nagy",
                "Year: 2015", "Country: HU", "A fisherman's daughter returns home.", "(120)"}) {
            // Each expected piece is checked as a substring of the collected detail text, so order
            // does not matter; the piece itself is the failure message.
            assertTrue(line, shown.contains(line));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgAgeRating).getVisibility());
        // The watch-list button keeps its state in its tag: "0" here, while MOV_PAPER_CROWN opens
        // with "1" and turns to "0" after the DELETE in watchListRemoveIsSentAndShown.
        assertEquals("0", main.findViewById(R.id.tvAddToList).getTag());
        // The average 4.1 shows as four and a half stars.
        assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.starBarRating)).getRating(), 0.01f);
        // Half an hour of 104 minutes watched.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlProgressBarPlaybackOffset).getVisibility());
    }

    @Test
    public void detailClosesByButtonBackAndSwipeDown() throws Exception {
        home("anna");

        open("MOV_PAPER_CROWN");
        main.findViewById(R.id.detailHeaderBtnClose).performClick();
        // Each close path below is judged the same way, by waiting until the singleton drops its
        // detail fragment.
        assertTrue(idleUntil(() -> nav().mDetailFragment == null));

        open("MOV_PAPER_CROWN");
        main.onBackPressed();
        assertTrue(idleUntil(() -> nav().mDetailFragment == null));

        // Back is ignored while a watch-list change is under way.
        open("MOV_PAPER_CROWN");
        main.findViewById(R.id.tvAddToList).performClick();
        main.onBackPressed();
        assertNotNull(nav().mDetailFragment);
        // The test waits for the watch-list change to finish, so the swipe that follows is not
        // tried while back is still ignored.
        assertTrue(idleUntil(() -> "0".equals(main.findViewById(R.id.tvAddToList).getTag())));

        View scroll = main.findViewById(R.id.scrollViewDetail);
        int height = main.getWindowManager().getDefaultDisplay().getHeight();
        // The drag starts at y 40 and goes down six tenths of the display; on a 1920-pixel display
        // dy is 1152, covered by drag in ten steps of about 115 pixels.
        drag(scroll, 40, height * 6 / 10);
        assertTrue(idleUntil(() -> nav().mDetailFragment == null));
    }

    @Test
    public void playFromDetailOpensThePlayerAtTheResumePoint() throws Exception {
        home("anna");
        // Baseline taken before opening, because the home page may already have sent view reports
        // of its own.
        int views = count("easyrec/api/1.0/json/view?");
        open("MOV_QUIET_HARBOR");
        // the loaded detail reports its view; the request may still be on its way
        assertTrue(idleUntil(() -> count("easyrec/api/1.0/json/view?") == views + 1));

        main.findViewById(R.id.llPlayButton).performClick();

        // mSelectedMedia stays null until play has resolved a stream, so it marks that the player
        // got its media.
        assertTrue(idleUntil(() -> main.mSelectedMedia != null));
        assertTrue(main.mSelectedMedia.url, main.mSelectedMedia.url.endsWith("/media/MED_VOD_MOV_QUIET_HARBOR_HLS/index.m3u8"));
        // The resume point is in seconds, 1800 being the half hour the progress bar showed.
        assertEquals(1800, main.mSelectedMedia.playbackOffset);
        assertNotNull(nav().mExoPlayerFragment);
        // Starting playback sends a second view report on top of the one sent when the detail
        // loaded.
        assertTrue(idleUntil(() -> count("easyrec/api/1.0/json/view?") == views + 2));
    }

    @Test
    public void playWithoutRightsOffersThePackageInstead() throws Exception {
        home("bela");
        open("MOV_QUIET_HARBOR");
        // Baseline of stream-URL requests, so the later equality shows that play asked the server
        // for no stream.
        int mediaRequests = count("/mediaurl/");

        main.findViewById(R.id.llPlayButton).performClick();
        // A fixed wait rather than idleUntil, because part of what is checked is that nothing is
        // requested.
        idle(500);

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup != null && popup.isShowing());
        // The package offer popup names the package that carries the title.
        assertTrue(texts(popup.getWindow().getDecorView()).contains("Movies & Series"));
        assertEquals(mediaRequests, count("/mediaurl/"));
        assertNull(main.mSelectedMedia);
    }

    @Test
    public void playIsStoppedOutsideTheRegionAndOffWifiWhenWifiOnly() throws Exception {
        home("anna");
        open("MOV_QUIET_HARBOR");

        // locationCanPlay is a static flag on the application; it is set back to true before the
        // Wi-Fi check so only one refusal applies at a time.
        OTTApplication.locationCanPlay = false;
        main.findViewById(R.id.llPlayButton).performClick();
        idle(300);
        String popup = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(popup, popup.contains("not available in your region"));
        ShadowDialog.getLatestDialog().dismiss();

        OTTApplication.locationCanPlay = true;
        // commit writes the preference at once, so the flag is in place before the click reads it.
        main.getSharedPreferences(LoginFragmentHelper.COM_GARRANO_CREDENTIAL, Context.MODE_PRIVATE).edit().putBoolean("WIFI_ONLY", true).commit();
        main.findViewById(R.id.llPlayButton).performClick();
        idle(500);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Connect to Wi-Fi to watch."));
        assertNull(main.mSelectedMedia);
        // No stream URL was ever requested, showing that both refusals happened before any media
        // call.
        assertEquals(0, count("/mediaurl/"));
    }

    @Test
    public void watchListRemoveIsSentAndShown() throws Exception {
        home("anna");
        open("MOV_PAPER_CROWN");
        assertEquals("1", main.findViewById(R.id.tvAddToList).getTag());

        main.findViewById(R.id.tvAddToList).performClick();

        assertTrue(idleUntil(() -> "0".equals(main.findViewById(R.id.tvAddToList).getTag())));
        assertTrue(count("DELETE http://backend.example/security/1/main/v1/usercontent/MOV_PAPER_CROWN/bookmark") == 1);
        // The fragment's flag is still set after the tag has changed.
        assertTrue(nav().mDetailFragment.isAddRemoveWatchlist);
    }

    @Test
    public void starsRateTheContentAndTellEasyRec() throws Exception {
        home("anna");
        open("MOV_QUIET_HARBOR");
        RatingBar stars = (RatingBar) main.findViewById(R.id.starBarRating);
        // The touch positions are fractions of the width, so the bar must be laid out first; at
        // width 0 every touch would land at x 0.
        assertTrue(idleUntil(() -> stars.getWidth() > 0));

        // A touch at 70 % of the bar gives four stars.
        touch(stars, stars.getWidth() * 0.7f);
        assertEquals(4f, stars.getRating(), 0.01f);
        // A second touch before the answer sends nothing more.
        touch(stars, stars.getWidth() * 0.1f);

        // Exactly one of each request proves the second touch, made before the answer came, sent
        // nothing.
        assertTrue(idleUntil(() -> count("usercontent/MOV_QUIET_HARBOR/rating") == 1 && count("json/rate?") == 1));
        assertTrue(requestWith("usercontent/MOV_QUIET_HARBOR/rating").endsWith("{\"Value\":4}"));
        // The same four stars go to the recommendation service as ratingvalue 8.
        assertTrue(requestWith("json/rate?").contains("ratingvalue=8"));
    }

    @Test
    public void shareOnFacebookAndRecommendViaMessenger() throws Exception {
        home("anna");
        open("MOV_QUIET_HARBOR");

        main.findViewById(R.id.llFacebookButton).performClick();
        // getNextStartedActivityForResult takes the next recorded intent off the queue, so later
        // calls see the intents that follow.
        Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FacebookHelperActivity.class.getName(), share.getComponent().getClassName());
        // Robolectric records started activities but does not run them, so the helper is built
        // from the recorded intent.
        FacebookHelperActivity helper = Robolectric.buildActivity(FacebookHelperActivity.class, share).setup().get();
        // No Facebook session yet: it logs in for publishing first, then shares the title.
        Intent login = shadowOf(helper).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.login.LOGIN", login.getAction());
        // Feeding back a login result with a token lets the helper go on to the share intent.
        shadowOf(helper).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        Intent feed = shadowOf(helper).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.share.SHARE", feed.getAction());
        assertEquals("The Quiet Harbor", feed.getStringExtra("title"));

        idle(1100);
        main.findViewById(R.id.llMessengerButton).performClick();
        Intent recommend = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("facebook_action_recommend", recommend.getStringExtra("facebook_action_type"));
        FacebookHelperActivity messenger = Robolectric.buildActivity(FacebookHelperActivity.class, recommend).setup().get();
        // Without Messenger installed the store page opens.
        assertEquals("market://details?id=com.facebook.orca", shadowOf(messenger).getNextStartedActivity().getDataString());
    }

    @Test
    public void seasonsListTheirEpisodesAndAnEpisodePlays() throws Exception {
        home("anna");
        open("SER_LIGHTHOUSE");
        // "Arrival" is an episode title of the first season, shown once the series detail has
        // loaded its episodes.
        assertTrue(idleUntil(() -> texts(detail()).contains("Arrival")));
        // The season labels 01 and 02 appear next to each other in the collected text.
        assertTrue(texts(detail()).contains("01\n02"));
        assertTrue(texts(detail()).contains("DRAMA, FAMILY"));

        clickText(detail(), "02");
        // Both conditions are needed: the second season's title must appear and the first season's
        // must be gone, so the list was replaced, not added to.
        assertTrue(idleUntil(() -> texts(detail()).contains("New Keeper") && !texts(detail()).contains("Arrival")));

        clickText(detail(), "Fog");
        assertTrue(idleUntil(() -> main.mSelectedMedia != null));
        // "Fog" is an episode title in season 2, and its stream id carries the season and episode
        // numbers.
        assertTrue(main.mSelectedMedia.url.contains("MED_VOD_EPI_LIGHTHOUSE_2_2"));
        // the player's episode list holds the chosen season's three episodes only
        List<?> episodes = (List<?>) main.mSelectedMedia.episodes;
        // Season 2 has three episodes, and the loop checks that no episode of another season
        // slipped in.
        assertEquals(3, episodes.size());
        for (Object episode : episodes) {
            assertTrue(((Episode) episode).id, ((Episode) episode).id.startsWith("EPI_LIGHTHOUSE_2_"));
        }
    }

    @Test
    public void freeChannelProgrammeOpensItsDetailForAUserWithoutPackages() throws Exception {
        home("bela");
        open("LSE_NEWS_DESK");

        // The channel name appears once the programme's detail has loaded.
        assertTrue(idleUntil(() -> texts(detail()).contains("News 24")));
    }

    @Test
    public void broadcastDetailShowsItsChannelCatchupAndUpcomingEpisodes() throws Exception {
        home("anna");
        open("LSE_SPACE_PALS");

        // The catch-up layout may not exist before loading ends, so the null check comes before
        // the cast and the child count.
        assertTrue(idleUntil(() -> texts(detail()).contains("Kids Club") && main.findViewById(R.id.episodesPlayLayout) != null
                && ((ViewGroup) main.findViewById(R.id.episodesPlayLayout)).getChildCount() > 0));
        assertTrue(((ViewGroup) main.findViewById(R.id.episodesFutureLayout)).getChildCount() > 0);

        View first = ((ViewGroup) main.findViewById(R.id.episodesPlayLayout)).getChildAt(0);
        // Only the first row's play button is pressed, and which stream it gives depends on
        // whether that airing is still on.
        first.findViewById(R.id.tvPlayButton).performClick();
        assertTrue(idleUntil(() -> main.mSelectedMedia != null));
        // the newest airing comes first: its recording, or the channel's live stream while it is on
        assertTrue(main.mSelectedMedia.url, main.mSelectedMedia.url.contains("MED_CU_LPR_KIDS_SPACE_")
                || main.mSelectedMedia.url.contains("MED_LC_KIDS"));
    }

    // ---- helpers ----

    private static ScreenNavigation nav() {
        // One global instance holds the current fragments, and tests read its fields to see what
        // is on screen.
        return ScreenNavigation.getInstance();
    }

    private void home(String user) throws Exception {
        // The password is the user name followed by 1234, the pattern the test server accounts
        // use.
        signedIn(user, user + "1234");
        main = startApp();
        // Home counts as ready only when MyTVFragment is selected and a known poster has been
        // rendered, so the rows have loaded.
        assertTrue(idleUntil(() -> nav().mSelectedFragment instanceof MyTVFragment
                && poster(main.findViewById(R.id.main_layout), "MOV_SUMMER_BIKES") != null));
    }

    /** Opens the detail as a search hit or a guide poster does, with only the pid known. */
    private void open(String pid) throws Exception {
        // Only pid is set, so the detail page must fetch every other field itself.
        Poster poster = new Poster();
        poster.pid = pid;
        nav().openDetailFragment(poster, true);
        assertTrue(idleUntil(this::detailLoaded));
    }

    /**
     * The fragment must be resumed and the watch-list button visible; the button turns visible
     * only after the data arrives.
     */
    private boolean detailLoaded() {
        return nav().mDetailFragment != null && nav().mDetailFragment.isResumed()
                && main.findViewById(R.id.tvAddToList).getVisibility() == View.VISIBLE;
    }

    private View detail() {
        return main.findViewById(R.id.main_layout_detail);
    }

    private int count(String part) {
        // Counts substring matches over every request since the app started, which is why tests
        // take a baseline before acting.
        int n = 0;
        for (String r : server.requests()) {
            if (r.contains(part)) n++;
        }
        return n;
    }

    private String requestWith(String part) {
        // Returns the first matching request, or null if there is none.
        for (String r : server.requests()) {
            if (r.contains(part)) return r;
        }
        return null;
    }

    /** Clicks the view that takes the clicks on the text view showing exactly this text. */
    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // the loop below keeps only an exact match; "02" would also match a longer text holding
        // it.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.contentEquals(((android.widget.TextView) view).getText())) {
                while (!view.hasOnClickListeners()) view = (View) view.getParent();
                view.performClick();
                return;
            }
        }
        // No exact match means the expected text is not on screen, and the test fails here.
        throw new AssertionError("no view shows " + text);
    }

    private static void touch(View view, float x) {
        long t = SystemClock.uptimeMillis();
        // Down and up share downTime t and lie 10 ms apart at y 5 inside the bar, so the bar sees
        // one tap at x.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** A slow downward drag from y0 by dy, in screen coordinates. */
    private static void drag(View view, int y0, int dy) {
        long t = SystemClock.uptimeMillis();
        // The drag runs over 600 ms, with ten moves 50 ms apart and x drifting one pixel each, so
        // it reads as a slow vertical drag rather than a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100 + i, y0 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 110, y0 + dy, 0));
    }
}
