/*
 * Exercises the CMS loads of the WebCMSDataManager instance in the hu_hu locale, with one test
 * following the splash sequence and one the home page. Each load is started on cms, the named
 * callback is awaited, and then the fields the manager filled are read back. The callback
 * arguments are compared as a whole list, so both the success flag and the request tag must match.
 * The config is checked first because later calls take their ids and urls from it.
 */
package com.garrano.api.datamanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Subscription;
import com.garrano.api.utils.APIConstant.REQUEST_TAG;
import com.garrano.api.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The CMS loads of the splash and the home page, in Hungarian. */
@RunWith(RobolectricTestRunner.class)
public class CmsDataManagerTest {

    private ApiTestSupport s;
    /**
     * Taken from getInstance rather than built here. The config asserted in the first test is read
     * from it without any load call in this class.
     */
    private final WebCMSDataManager cms = WebCMSDataManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // The hu_hu locale is what the Hungarian message and the locale in the images file name
        // below depend on.
        s = new ApiTestSupport().start("hu_hu");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void splashLoadsConfigMessagesImagesChannelsWalkthroughAndVersions() throws Exception {
        // The config chain: the config is kept for a cold start, then the MyTV subnav title is read.
        assertEquals("Our picks", cms.getConfig().mytvCatalogDefaultSubnavTitle);
        // The stored copy is checked through a field other than the one read via getConfig, so
        // both the in-memory config and the persisted config are covered.
        assertEquals("CHA_TV", SharedPreferencesUtil.getObjectJsonStore(s.context, CMSConfig.class).apiTelevisionRootChannel);
        assertNotNull(s.request("GET http://backend.example/api/1/main/v1/content/CHA_MYTV_PICKS"));

        // On success the most viewed carousel's title is only stored, nobody is called.
        cms.loadMyTVCatalogMostView(cms.getConfig().myTVCatalogMostViewId);
        // No callback fires on success, so the test polls the config until the title appears
        // instead of awaiting a callback name.
        s.idleUntil(() -> "Most viewed".equals(cms.getConfig().myTVCatalogMostViewTitle), "most viewed title");

        cms.loadAllMessages();
        // Every CMS load below reports through finishLoadCMS, and only the tag in the second
        // argument tells the loads apart.
        assertEquals(asList(true, REQUEST_TAG.CMS_MESSAGES), asList(s.await("finishLoadCMS")));
        assertEquals("Megerősítés", cms.mJSONMessage.getString("Confirm"));

        cms.loadAllImages();
        assertEquals(asList(true, REQUEST_TAG.CMS_IMAGES), asList(s.await("finishLoadCMS")));
        // The requested file name carries the hu_hu locale, so a load made for another locale
        // would not match.
        assertNotNull(s.request("getallimages_mob_hu_hu_demo_tn.json"));
        assertEquals(8, cms.mImages.length);
        assertEquals(2976, cms.mImages[0].imageId);

        cms.loadEGPChannels();
        assertEquals(asList(true, REQUEST_TAG.EGP_CHANNELS), asList(s.await("finishLoadCMS")));
        List<String> channels = new ArrayList<>();
        for (Channel c : cms.mChannels) channels.add(c.pid);
        // The pids are compared as a list, so the channel order must match exactly, not just the
        // set of channels.
        assertEquals(asList("LCH_NEWS", "LCH_SPORT", "LCH_KIDS", "LCH_CINEMA"), channels);
        // The lower-case id still finds LCH_SPORT, so getChannelById must match pids regardless of
        // case.
        assertEquals("Sport One", cms.getChannelById("lch_sport").title);

        cms.loadAllWalkthrough();
        assertEquals(asList(true, REQUEST_TAG.CMS_WALKTHROUGH), asList(s.await("finishLoadCMS")));
        assertEquals(3, cms.mWalkthroughs.length);

        // The version check url is the one from the config loaded at the start.
        cms.loadVersionVariants(cms.getConfig().urlsCheckVersionUrl);
        assertEquals(asList(true, REQUEST_TAG.VERSION_VARIANT), asList(s.await("finishLoadCMS")));
        // Index 1 is read, so at least two variants must have been parsed.
        assertEquals("tn", cms.versionVariants.get(1).getBrand());
        assertEquals("1.0.0", cms.versionVariants.get(1).getVersion());
    }

    @Test
    public void homeLoadsSubscriptionsPromosAndAnnouncements() {
        // Subscriptions report to the ReloadPromosCallback through finishLoadPromo, not through
        // finishLoadCMS.
        cms.loadAllSubscription(s.delegate(WebCMSDataManager.ReloadPromosCallback.class));
        assertEquals(true, s.await("finishLoadPromo")[0]);
        List<String> titles = new ArrayList<>();
        for (Subscription p : cms.mSubscriptions) titles.add(p.packageTitle);
        // The titles are compared in order and include accented Hungarian text, so both ordering
        // and character decoding are checked.
        assertEquals(asList("Alap TV", "Filmek és sorozatok", "Éjszakai", "24 órás jegy", "Ingyenes"), titles);
        assertEquals("PRO_SUB_MOVIES", cms.mSubscriptions[1].productPid);

        // With a null callback, the result comes through finishLoadCMS with the CMS_PROMOS tag.
        cms.reloadAllPromos(false, null);
        assertEquals(asList(true, REQUEST_TAG.CMS_PROMOS), asList(s.await("finishLoadCMS")));
        // The first entry is the promo channel itself; the UI skips it.
        assertEquals("Lighthouse Keepers", cms.mPromosLNK[1].title);
        assertEquals("SER_LIGHTHOUSE", cms.mPromosLNK[1].contentPid);
        assertEquals("Mobile", cms.mPromosLNK[1].images.banners[0].imageClass);
        // A reload with a callback (the promo slider's) reports to it.
        cms.reloadAllPromos(false, s.delegate(WebCMSDataManager.ReloadPromosCallback.class));
        assertEquals(true, s.await("finishLoadPromo")[0]);

        // With announcements found, HeaderFragment's callback is not called; the array is set.
        new ContentDataManager().loadAllAnnouncements(null, s.delegate(WebCMSDataManager.ReloadPromosCallback.class));
        s.idleUntil(() -> cms.mAnnouncementsLNK.length > 0, "announcements");
        assertEquals("Welcome", cms.mAnnouncementsLNK[1].title);
        assertEquals("Web", cms.mAnnouncementsLNK[1].images.covers[0].imageClass);
    }
}
