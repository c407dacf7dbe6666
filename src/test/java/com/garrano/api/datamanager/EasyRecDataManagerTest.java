/*
 * Tests EasyRecDataManager's calls to the recommendation service: sending a view and a rating,
 * then reading recommended, related and most viewed items, plus the failure caused by a wrong api
 * key. The tenant id and api key come from the CMS config read in setUp, and each call takes them
 * as its first two arguments. Results come back as Poster arrays at callback position 1, with the
 * success flag at position 0.
 */
package com.garrano.api.datamanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Poster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Recommendations: views and ratings sent to EasyRec, related, recommended and most viewed items. */
@RunWith(RobolectricTestRunner.class)
public class EasyRecDataManagerTest {

    private ApiTestSupport s;
    private final EasyRecDataManager easyRec = new EasyRecDataManager();
    /**
     * Filled in setUp for each test from WebCMSDataManager's config.
     */
    private CMSConfig config;

    @Before
    public void setUp() throws Exception {
        s = new ApiTestSupport().start("en_us");
        easyRec.setDelegate(s.delegate(EasyRecDataManagerDelegate.class));
        config = WebCMSDataManager.getInstance().getConfig();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private static List<String> pids(Object posters) {
        List<String> pids = new ArrayList<>();
        for (Poster p : (Poster[]) posters) pids.add(p.pid);
        return pids;
    }

    @Test
    public void viewAndRateThenRecommendationsForThatUser() {
        // A phone number as user id is sent with the +36 prefix.
        easyRec.sendPlayedItem(config.tenantId, config.apiKey, "301112222", "MOV_LAST_TRAIN", "", "The Last Train", "", "0");
        // In the query, the + of the prefix is percent-encoded as %2B, and the tenantid and apikey
        // are the config's values.
        assertNotNull(s.awaitRequest("/easyrec/api/1.0/json/view?tenantid=tenant1&apikey=key1&userid=%2B36301112222&itemid=MOV_LAST_TRAIN"));

        easyRec.performRateAction(config.tenantId, config.apiKey, "bela@example.com", "MOV_LAST_TRAIN", "", "The Last Train", "", "8");
        // The rating string "8" comes back as the float 8, next to the success flag.
        assertEquals(asList(true, 8f), asList(s.await("finishGetViewAction")));

        easyRec.getRecommendationsForUser(config.tenantId, config.apiKey, "301112222", 10);
        Object[] recommended = s.await("finishGetRecommendationsForUser");
        // Only MOV_COLD_CASE is recommended for this user, not the title just viewed.
        assertEquals(asList("MOV_COLD_CASE"), pids(recommended[1]));
    }

    @Test
    public void relatedAndMostViewedItems() {
        easyRec.getRelatedItems(config.tenantId, config.apiKey, "MOV_QUIET_HARBOR", "anna", 3, true);
        Object[] related = s.await("finishGetRelatedItems");
        assertEquals(asList("SER_LIGHTHOUSE", "MOV_COLD_CASE", "MOV_PAPER_CROWN"), pids(related[1]));
        assertEquals("Lighthouse Keepers", ((Poster[]) related[1])[0].title);

        easyRec.getMostViewedItems(config.tenantId, config.apiKey, 2);
        // The count of 2 limits the result to two items, in this order.
        assertEquals(asList("SER_LIGHTHOUSE", "MOV_LAST_TRAIN"), pids(s.await("finishGetMostViewedItems")[1]));
    }

    @Test
    public void wrongApiKeyFails() {
        easyRec.getRelatedItems(config.tenantId, "nokey", "MOV_QUIET_HARBOR", "anna", 3, true);
        Object[] related = s.await("finishGetRelatedItems");
        assertEquals(false, related[0]);
        // On failure, the data position holds null rather than an empty array.
        assertNull(related[1]);
    }
}
