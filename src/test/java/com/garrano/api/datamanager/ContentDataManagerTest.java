/*
 * Drives ContentDataManager through catalog, detail, season, EPG, recorded TV, watch list, rating,
 * playback offset, media url and voucher calls, one scenario per test. setUp sets all six
 * delegates before any test runs, so no call finds its delegate unset, whichever one it reports
 * to. Callback arguments are read by position, and the positions differ by callback:
 * finishLoadData puts the posters first and the tag second, while the catalog and media url
 * callbacks put a success flag first and the data second. Tests that need a user log in first and
 * pass the token string. The EPG and rights tests first load CMS channels or subscriptions through
 * WebCMSDataManager, ahead of the calls whose results refer to them.
 */
package com.garrano.api.datamanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.Channel;
import com.garrano.api.data.MediaUrl;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterDetail;
import com.garrano.api.data.Season;
import com.garrano.api.data.Subscription;
import com.garrano.api.data.UserContent;
import com.garrano.api.data.Voucher;
import com.garrano.api.datamanager.ContentDataManagerDelegate.DetailDataManagerDelegate;
import com.garrano.api.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Catalog, detail, EPG, recorded TV, watch list, rating, offsets, rights and media urls, vouchers. */
@RunWith(RobolectricTestRunner.class)
public class ContentDataManagerTest {

    private ApiTestSupport s;
    /**
     * JUnit creates a new test instance for each test, so each test works on a fresh manager.
     */
    private final ContentDataManager content = new ContentDataManager();

    @Before
    public void setUp() throws Exception {
        s = new ApiTestSupport().start("en_us");
        content.setDelegate(s.delegate(ContentDataManagerDelegate.class));
        content.setDetailDelegate(s.delegate(DetailDataManagerDelegate.class));
        content.setCatalogDelegate(s.delegate(ContentDataManagerDelegate.CatalogDataDelegate.class));
        content.setRecordedTVDelegate(s.delegate(ContentDataManagerDelegate.RecordedTVDelegate.class));
        content.setPlayActionDelegate(s.delegate(ContentDataManagerDelegate.PlayActionDelegate.class));
        content.setVoucherDelegate(s.delegate(ContentDataManagerDelegate.VoucherDelegate.class));
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Casts the callback argument to AbstractModel[]. A Poster[] passes because Java arrays are
     * covariant, while a List would throw ClassCastException, which is why season episodes are
     * turned into an array before being passed here.
     */
    private static List<String> pids(Object models) {
        List<String> pids = new ArrayList<>();
        for (AbstractModel m : (AbstractModel[]) models) pids.add(m.pid);
        return pids;
    }

    /**
     * Builds a poster with only its pid set, which is all the detail, rating and media url calls
     * below are given.
     */
    private static Poster poster(String pid) {
        Poster p = new Poster();
        p.pid = pid;
        return p;
    }

    @Test
    public void catalogGenresThenAGenreInTitleOrder() {
        content.loadCatalogGenres();
        Object[] genres = s.await("finishLoadCatalogGenres");
        // The picks channel comes ahead of the genres, and the list comparison makes that order
        // part of the check.
        assertEquals(asList("CHA_MYTV_PICKS", "GEN_DRAMA", "GEN_COMEDY", "GEN_THRILLER", "GEN_FAMILY"), pids(genres[1]));

        content.loadCatalogDataByGenreWithOrder("GEN_DRAMA", "TITLE", 0, 50);
        Object[] page = s.await("finishLoadCatalogDataByGenreWithOrder");
        // The callback echoes the genre at position 2 and the order at position 3, next to the
        // success flag at position 0.
        assertEquals(asList(true, "GEN_DRAMA", "TITLE"), asList(page[0], page[2], page[3]));
        assertEquals(asList("MOV_COLD_CASE", "SER_LIGHTHOUSE", "MOV_PAPER_CROWN", "MOV_QUIET_HARBOR"), pids(page[1]));
        // Checking the first poster's product confirms that attributes are parsed with each
        // catalog entry, not only the pids.
        assertEquals("PRO_SUB_MOVIES", ((Poster[]) page[1])[0].attributes.caProduct[0]);
    }

    @Test
    public void seriesDetailSeasonsEpisodesAndAgeRating() {
        content.loadPosterDetail(poster("SER_LIGHTHOUSE"));
        Poster series = (Poster) s.await("finishLoadPosterDetail")[1];
        assertEquals("Lighthouse Keepers", series.title);
        List<String> people = new ArrayList<>();
        // The persons are checked with containsAll, so other details and their order do not
        // matter.
        for (PosterDetail d : series.mPosterDetails) people.add(d.pid);
        assertTrue(people.toString(), people.containsAll(asList("PER_MARIA_TOTH", "PER_EVA_SZABO")));

        // Seasons come back as a List rather than an array, hence the unchecked cast. The first
        // season already holds its episodes without a separate load.
        content.loadSeasons(series);
        @SuppressWarnings("unchecked")
        List<Season> seasons = (List<Season>) s.await("finishLoadSeasons")[1];
        assertEquals(asList("1", "2"), asList(seasons.get(0).seasonNumber, seasons.get(1).seasonNumber));
        assertEquals(asList("EPI_LIGHTHOUSE_1_1", "EPI_LIGHTHOUSE_1_2", "EPI_LIGHTHOUSE_1_3"),
                pids(seasons.get(0).episodes.toArray(new Poster[0])));

        // The second season's episodes are fetched with a separate call, and they arrive as a
        // Poster array.
        content.loadSeasonEpisodes(seasons.get(1));
        Poster[] episodes = (Poster[]) s.await("finishLoadSeasonEpisodes")[1];
        assertEquals(asList("EPI_LIGHTHOUSE_2_1", "EPI_LIGHTHOUSE_2_2", "EPI_LIGHTHOUSE_2_3"), pids(episodes));
        assertEquals(3, episodes[2].episodeNumber);

        content.loadAgeRating(series.ageRatingPid);
        // For the age rating, the age itself is at position 0 of the callback, which is 12 for
        // this series.
        assertEquals(12, s.await("finishLoadAgeRating")[0]);
    }

    @Test
    public void epgOnNowSlotAndOneDay() {
        // The CMS channels are loaded and awaited first. The on-now result is then expected to
        // hold one poster per channel, in the CMS channel order.
        WebCMSDataManager.getInstance().loadEGPChannels();
        s.await("finishLoadCMS");
        content.loadEPGData(new Date(), "ON_NOW", "ON_NOW", true, false);
        Object[] onNow = s.await("finishLoadData");
        // The ON_NOW tag comes back at position 1, with the posters at position 0.
        assertEquals("ON_NOW", onNow[1]);
        List<String> channels = new ArrayList<>();
        for (Poster p : (Poster[]) onNow[0]) {
            assertTrue(p.pid, p.isOnNow());
            channels.add(p.liveChannelPid);
        }
        assertEquals(asList("LCH_NEWS", "LCH_SPORT", "LCH_KIDS", "LCH_CINEMA"), channels);

        content.loadEPGDataForOneDay(new Date(), "DAY");
        Object[] day = s.await("finishLoadData");
        assertEquals("DAY", day[1]);
        // DateUtil gives the Date of the day's start, and getTime is in milliseconds, so dividing
        // by 1000 gives epoch seconds. Every airing must then start in the range from midnight up
        // to, but not including, midnight + 86400, where 86400 is 24 * 60 * 60.
        long midnight = DateUtil.getDayOfDate(new Date()).getTime() / 1000;
        int news = 0;
        for (Poster p : (Poster[]) day[0]) {
            assertTrue(p.pid, p.start >= midnight && p.start < midnight + 86400);
            if (p.liveChannelPid.equals("LCH_NEWS")) news++;
        }
        assertEquals(12 * 3, news); // twelve two-hour cycles of three news programmes
    }

    @Test
    public void recordedChannelsAndTheirCatchUpAirings() {
        content.loadRecordedChannels();
        Object[] recorded = s.await("finishLoadRecordChannels");
        // Only three channels are recorded, so LCH_CINEMA from the EPG list is absent.
        assertEquals(asList("LCH_NEWS", "LCH_SPORT", "LCH_KIDS"), pids(recorded[1]));

        content.loadCatalogDataByChannelWithOrder("LCH_KIDS", 0, 50);
        Object[] airings = s.await("finishLoadCatalogDataByChannelWithOrder");
        assertEquals("LCH_KIDS", airings[2]);
        // now is in epoch seconds, the unit of Poster.end, so every catch-up airing returned must
        // already have ended.
        long now = System.currentTimeMillis() / 1000;
        for (Poster p : (Poster[]) airings[1]) assertTrue(p.pid, p.end <= now && p.liveChannelPid.equals("LCH_KIDS"));
        // The loop above passes trivially on an empty array, so the length is checked on its own.
        assertTrue(((Poster[]) airings[1]).length > 0);
    }

    @Test
    public void watchListAddRateAndRemove() {
        // The token string of the logged-in user is what every call below takes.
        String token = s.login("anna", "anna1234").token;
        content.loadWatchList(token, "WATCHLIST", 0, 16);
        assertEquals(asList("SER_LIGHTHOUSE", "MOV_PAPER_CROWN"), pids(s.await("finishLoadData")[0]));

        // The same call adds with Request.Method.PUT and, further down, removes with DELETE.
        content.addOrRemoveToWatchList(Request.Method.PUT, "MOV_COLD_CASE", token);
        assertEquals(true, s.await("finishAddOrRemoveToWatchList")[0]);
        content.performActionRating(Request.Method.PUT, "MOV_COLD_CASE", token, 4);
        assertEquals(true, s.await("finishStarRating")[0]);
        content.loadBookMarkandStarRating(poster("MOV_COLD_CASE"), token);
        UserContent tags = (UserContent) s.await("finishLoadBookMarkandStarRating")[1];
        // Both tags are strings, so the bookmark reads as "true" and the rating 4 reads back as
        // "4".
        assertEquals(asList("true", "4"), asList(tags.tags.get("Bookmark"), tags.tags.get("Rating")));

        content.addOrRemoveToWatchList(Request.Method.DELETE, "MOV_COLD_CASE", token);
        assertEquals(true, s.await("finishAddOrRemoveToWatchList")[0]);
        content.loadWatchList(token, "WATCHLIST", 0, 16);
        assertFalse(pids(s.await("finishLoadData")[0]).contains("MOV_COLD_CASE"));
    }

    @Test
    public void playbackOffsetIsKeptAndShownAsProgress() {
        String token = s.login("anna", "anna1234").token;
        // 582 is the offset sent, and the request text must end with exactly {"Value":582}.
        content.sendPlaybackOffset("MOV_LAST_TRAIN", token, 582);
        assertTrue(s.awaitRequest("usercontent/MOV_LAST_TRAIN/playbackoffset").endsWith("{\"Value\":582}"));

        content.loadRecentlyWatched(token, "RECENT", 0, 16);
        Poster lastTrain = ((Poster[]) s.await("finishLoadData")[0])[0];
        assertEquals("MOV_LAST_TRAIN", lastTrain.pid);
        content.loadMediaUrl(lastTrain, token, false);
        Object[] progress = s.await("finishLoadMediaUrlToShowProgressBar");
        // The offset sent at the start of this test comes back here as the 0.1 progress fraction
        // for the same pid.
        assertEquals(asList(0.1f, "MOV_LAST_TRAIN"), asList(progress));
    }

    @Test
    public void mediaUrlWithRightsElsePurchaseOffer() {
        String anna = s.login("anna", "anna1234").token;
        // With true, the result arrives in finishLoadMediaUrl, while the earlier call with false
        // reported only the progress bar values.
        content.loadMediaUrl(poster("MOV_QUIET_HARBOR"), anna, true);
        Object[] media = s.await("finishLoadMediaUrl");
        assertEquals(true, media[0]);
        MediaUrl url = (MediaUrl) media[1];
        assertTrue(url.mediaUrl_SS, url.mediaUrl_SS.endsWith("/media/MED_VOD_MOV_QUIET_HARBOR_SS/Manifest"));
        assertTrue(url.mediaUrl_HLS, url.mediaUrl_HLS.endsWith("/media/MED_VOD_MOV_QUIET_HARBOR_HLS/index.m3u8"));
        // The playback offset of 1800 comes with the url, and contentId echoes the requested pid.
        assertEquals(asList(1800, "MOV_QUIET_HARBOR"), asList(url.playbackOffset, url.contentId));

        // The CMS subscriptions are loaded before the request from bela, whose purchase popup
        // hands back a Subscription.
        WebCMSDataManager.getInstance().loadAllSubscription(s.delegate(WebCMSDataManager.ReloadPromosCallback.class));
        s.await("finishLoadPromo");
        String bela = s.login("bela", "bela1234").token;
        content.loadMediaUrl(poster("MOV_QUIET_HARBOR"), bela, true);
        // bela gets no url for this movie, and the movies package is offered instead.
        assertEquals("PRO_SUB_MOVIES", ((Subscription) s.await("needDisplayPurchasePopup")[0]).productPid);

        // An airing on now plays its channel's live stream, with the channel's rights (News is free).
        Poster live = poster("LPR_NEWS_DESK_1");
        live.liveChannelPid = "LCH_NEWS";
        // start is in epoch seconds, a minute in the past, and end is an hour later, so the airing
        // counts as on now.
        live.start = System.currentTimeMillis() / 1000 - 60;
        live.end = live.start + 3600;
        content.loadMediaUrl(live, bela, true);
        MediaUrl liveUrl = (MediaUrl) s.await("finishLoadMediaUrl")[1];
        assertEquals("LIVE", liveUrl.mediaType);
        // The live url names the news channel's media, not a VOD media id like the one above.
        assertTrue(liveUrl.url, liveUrl.url.contains("/media/MED_LC_NEWS_"));
    }

    @Test
    public void voucherValidThenAlreadyUsed() {
        String token = s.login("bela", "bela1234").token;
        // Each code's outcome comes through finishActive as a flag plus the Voucher, whose
        // statusMessage tells a valid code from one already used.
        content.checkVoucherCode("WELCOME1", token);
        Object[] valid = s.await("finishActive");
        assertEquals(asList(true, "OK"), asList(valid[0], ((Voucher) valid[1]).statusMessage));
        content.checkVoucherCode("USED1", token);
        Object[] used = s.await("finishActive");
        assertEquals(asList(false, "VoucherAlreadyUsed"), asList(used[0], ((Voucher) used[1]).statusMessage));
    }
}
