/*
 * End-to-end browsing tests built on AppTestBase. Each test signs a user in, starts MainActivity,
 * and waits with idleUntil until pages built from the test server's responses appear. Assertions
 * read ScreenNavigation's singleton state, the text of view trees, the activity's selected media
 * and how many server requests contain a given fragment. Helpers reach private fields by
 * reflection: the address a NetworkImageView was given and the promo behind each slider page.
 * fling feeds a synthetic touch gesture to a carousel.
 */
package com.garrano.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrano.AppTestBase;
import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Genre;
import com.garrano.customcontrols.PromoSlide_v2.PromoSlideItem_v2;
import com.garrano.customcontrols.PromoSlide_v2.PromoSlide_v2;
import com.garrano.customcontrols.poster.AbstractPosterView;
import com.garrano.fragments.catalog.CatalogFilterBar;
import com.garrano.fragments.catalog.CatalogFragment_;
import com.garrano.fragments.catalog.CatalogFragment_v2_;
import com.garrano.fragments.detail.DetailFragment_v2;
import com.garrano.fragments.newcategory.NewCategoryFragment;
import com.garrano.fragments.tvguide.OnNowFragment;
import com.garrano.utils.Constant;
import com.talrimex.mytv.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Home, MyTV, "see all" and catalog jobs, from the app's start with a signed-in user.
 */
public class BrowseJobsTest extends AppTestBase {

    @Test
    public void homePageOpensWithTheUsersPackages() throws Exception {
        home("anna", "anna1234");

        assertEquals(Constant.PAGES.MYTV, nav().mSelectedPageTag);
        // Subscription data arrives asynchronously, so the test polls until both static fields are
        // set before reading them.
        assertTrue(idleUntil(() -> OTTApplication.sMySubcriptionPids != null && OTTApplication.sMySubscriptionPackages != null));
        // Copied and sorted so the comparison does not depend on the order the app stored the ids,
        // and the app's own set is left untouched.
        List<String> pids = new ArrayList<String>(OTTApplication.sMySubcriptionPids);
        Collections.sort(pids);
        assertEquals(Arrays.asList("SUB_BASIC", "SUB_FREE", "SUB_MOVIES"), pids);
        assertEquals(3, OTTApplication.sMySubscriptionPackages.size());
    }

    /** Util.getHomePage: an unknown home page setting lands on TV (its On Now page). */
    @Test
    public void unknownHomePageSettingLandsOnTvForAUserWithoutPackages() throws Exception {
        // Set before sign-in so the app reads the setting when it starts.
        server.setConfig("homepage.default", "radio");

        home("bela", "bela1234");

        assertTrue(nav().mSelectedFragment instanceof OnNowFragment);
        assertEquals(Constant.PAGES.TV, nav().mSelectedPageTag);
        assertTrue(idleUntil(() -> OTTApplication.sMySubscriptionPackages != null));
        // An empty, non-null list shows the packages were loaded and this user has none.
        assertTrue(OTTApplication.sMySubscriptionPackages.isEmpty());
    }

    @Test
    public void myTvShowsThePromoSliderOverItsBlurredBackground() throws Exception {
        MainActivity main = home("anna", "anna1234");

        View blur = main.findViewById(R.id.ivBlurBackground);

        assertEquals(View.VISIBLE, main.findViewById(R.id.rlBlurBackgroundWrapper).getVisibility());
        // The adapter reports a multiple of the promo count, so integer division recovers it: a
        // count of 400, for example, gives 4 promos.
        assertEquals(4, promoSlider(main).getAdapter().getCount() / 100);
        // url reads the address the blurred background view was last given. The suffix shows it
        // holds the blurred form of the current promo's image.
        assertTrue(idleUntil(() -> url(blur).endsWith("/LNK_PROMO_LIGHTHOUSE.png_blurred")));
        // A request for the plain image shows the original was also fetched from the server.
        assertTrue(idleUntil(() -> count("/LNK_PROMO_LIGHTHOUSE.png") > 0));
        // The background follows the slider to the next promo.
        promoSlider(main).setCurrentItem(promoSlider(main).getCurrentItem() + 1);
        assertTrue(idleUntil(() -> url(blur).endsWith("/LNK_PROMO_SPORT.png_blurred")));
    }

    @Test
    public void promosOpenTheirDetailLiveChannelCatalogGenreAndLink() throws Exception {
        MainActivity main = home("anna", "anna1234");

        // Each promo leads somewhere different: a detail page, a live channel, an external link
        // and a catalog genre.
        promo(main, "LNK_PROMO_LIGHTHOUSE").findViewById(R.id.iv_promo_slide_item).performClick();
        assertTrue(idleUntil(() -> detailShown(main)));
        assertTrue(texts(main.findViewById(R.id.main_layout_detail)).contains("Lighthouse Keepers"));
        nav().closeDetailFragment(false);
        // Lets the close finish before the next promo is clicked.
        idle(1000);

        promo(main, "LNK_PROMO_SPORT").findViewById(R.id.iv_promo_slide_item).performClick();
        assertTrue(idleUntil(() -> main.mSelectedMedia != null));
        // The message shows the actual URL if the live channel check fails.
        assertTrue(main.mSelectedMedia.url, main.mSelectedMedia.url.contains("MED_LC_SPORT"));

        promo(main, "LNK_PROMO_STORE").findViewById(R.id.iv_promo_slide_item).performClick();
        // The link promo starts no screen of its own; it hands a VIEW intent with the page's
        // address to an outside activity, captured here by Robolectric's shadow.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://backend.example/pages/store.html", browser.getDataString());

        promo(main, "LNK_PROMO_PICKS").findViewById(R.id.iv_promo_slide_item).performClick();
        // Waits for the catalog fragment, for a request sorted by catalog date, and for the filter
        // bar, in that one condition.
        assertTrue(idleUntil(() -> nav().mSelectedFragment instanceof CatalogFragment_v2_
                && count("orderBy=CATALOG_DATE") > 0 && filterBar(main) != null));
        assertEquals("Our picks", filterBar(main).getSelectedGenreTitle());

        // From the open catalog's own slider the genre is loaded in place.
        int loads = count("content/CHA_MYTV_PICKS/children?");
        // Clicking the same promo from inside the catalog must raise the genre's request count
        // above the number taken before; the hidden spinner shows the reload has finished.
        promo(main, "LNK_PROMO_PICKS").findViewById(R.id.iv_promo_slide_item).performClick();
        assertTrue(idleUntil(() -> count("content/CHA_MYTV_PICKS/children?") > loads
                && main.findViewById(R.id.spinner).getVisibility() == View.GONE));
    }

    @Test
    public void myTvCarouselsShowOnNowCatalogListsAndRecommendations() throws Exception {
        MainActivity main = home("anna", "anna1234");
        View page = main.findViewById(R.id.main_layout);

        String shown = texts(page);
        for (String header : new String[] {"On now", "Our picks", "Watch list", "Recently watched", "Most viewed", "Recommended for you"}) {
            assertTrue(header, shown.contains(header));
        }
        assertNotNull(poster(page, "MOV_PAPER_CROWN"));
        // Exactly one request to the recommendation service, so recommendations load once per page
        // build.
        assertEquals(1, count("easyrec/api/1.0/json/relateditems"));

        // On now reloads itself at the next full hour.
        int before = count("/schedules?includeattributes");
        // 61 minutes from any starting minute always crosses the next full hour.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertTrue(idleUntil(() -> count("/schedules?includeattributes") > before));
    }

    @Test
    public void emptyListsShowTheirMessageAndRecommendationsFollowTheConfig() throws Exception {
        // Turns recommendations off before the app starts; with it off, no recommendation request
        // may be made at all.
        server.setConfig("easyrec.enable", false);
        MainActivity main = home("bela", "bela1234");
        View page = main.findViewById(R.id.main_layout);

        assertTrue(idleUntil(() -> texts(page).contains("You have not added anything to your watch list yet.")
                && texts(page).contains("Watched and saved items")));
        assertFalse(texts(page).contains("Recommended for you"));
        assertEquals(0, count("relateditems"));
    }

    @Test
    public void watchListCarouselIsReloadedAfterTheDetailChangesIt() throws Exception {
        MainActivity main = home("anna", "anna1234");
        View page = main.findViewById(R.id.main_layout);
        View watchList = page.findViewWithTag(Constant.MYTV_CAROUSEL_TAG.WATCH_LIST);
        // The watch list carousel is captured before the change; the later check reads this same
        // view, so the reload must update it in place.
        assertNull(poster(watchList, "MOV_COLD_CASE"));

        poster(page.findViewWithTag("CHA_MYTV_PICKS"), "MOV_COLD_CASE").mMainView.performClick();
        assertTrue(idleUntil(() -> detailShown(main)));
        main.findViewById(R.id.tvAddToList).performClick();
        // The add-to-list button's tag becomes "1" once the title is on the list.
        assertTrue(idleUntil(() -> "1".equals(main.findViewById(R.id.tvAddToList).getTag())));
        // Closing the detail is what triggers the watch list reload checked below.
        main.findViewById(R.id.detailHeaderBtnClose).performClick();

        assertTrue(idleUntil(() -> poster(watchList, "MOV_COLD_CASE") != null));
    }

    @Test
    public void recentlyWatchedResumesWhereTheUserStopped() throws Exception {
        MainActivity main = home("anna", "anna1234");
        View recently = main.findViewById(R.id.main_layout).findViewWithTag(Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED);
        AbstractPosterView tile = poster(recently, "MOV_QUIET_HARBOR");
        // Waits for the user-content request for this title, then idles a little more before
        // clicking the poster.
        assertTrue(idleUntil(() -> count("usercontents?pids=MOV_QUIET_HARBOR&") > 0));
        idle(500);

        tile.mMainView.findViewById(R.id.rl_poster_image_wrapper).performClick();

        assertTrue(idleUntil(() -> main.mSelectedMedia != null));
        // The media starts at 1800 and not 0: playback resumes where the user stopped.
        assertEquals(1800, main.mSelectedMedia.playbackOffset);
        assertTrue(main.mSelectedMedia.url.contains("MED_VOD_MOV_QUIET_HARBOR"));
    }

    @Test
    public void seeAllOpensThePagedCategoryAndHeadersJumpToTvAndCatalog() throws Exception {
        MainActivity main = home("anna", "anna1234");
        View page = main.findViewById(R.id.main_layout);

        // The right arrow in a carousel's header opens its "see all" category page.
        page.findViewWithTag("CHA_MOST_VIEWED").findViewById(R.id.fra_carousel_nav_right).performClick();
        assertTrue(idleUntil(() -> category(main) != null && poster(category(main).getView(), "MOV_LAST_TRAIN") != null));
        assertTrue(texts(category(main).getView()).contains("Most viewed"));
        // The category loads in pages of 50: the request with offset 50 is the second page.
        assertTrue(idleUntil(() -> count("content/CHA_MOST_VIEWED/children?includeImages=cover:200:288&limit=50&offset=50") > 0));
        category(main).getView().findViewById(R.id.new_category_btn_close).performClick();
        assertTrue(idleUntil(() -> category(main) == null));

        // The same arrow on a catalog list's carousel opens the catalog with that genre selected
        // instead of a category page.
        page.findViewWithTag("CHA_MYTV_PICKS").findViewById(R.id.fra_carousel_nav_right).performClick();
        assertTrue(idleUntil(() -> nav().mSelectedFragment instanceof CatalogFragment_v2_ && filterBar(main) != null));
        assertEquals("Our picks", filterBar(main).getSelectedGenreTitle());

        // Going back to MyTV rebuilds the page, so the test waits for the On now header arrow to
        // exist again before clicking it.
        nav().initPage(Constant.PAGES.MYTV);
        assertTrue(idleUntil(() -> main.findViewById(R.id.onNowLayout) != null
                && main.findViewById(R.id.onNowLayout).findViewById(R.id.fra_carousel_nav_right) != null));
        main.findViewById(R.id.onNowLayout).findViewById(R.id.fra_carousel_nav_right).performClick();
        assertTrue(idleUntil(() -> nav().mSelectedFragment instanceof OnNowFragment));
    }

    @Test
    public void swipingACarouselTitleMovesBetweenMainPages() throws Exception {
        MainActivity main = home("anna", "anna1234");
        // A negative dx flings leftwards, moving on to the next main page, TV.
        fling(main.findViewById(R.id.main_layout).findViewWithTag("CHA_MOST_VIEWED"), -150);
        assertTrue(idleUntil(() -> Constant.PAGES.TV.equals(nav().mSelectedPageTag)));

        nav().initPage(Constant.PAGES.MYTV);
        assertTrue(idleUntil(() -> main.findViewById(R.id.main_layout).findViewWithTag("CHA_MOST_VIEWED") != null));
        fling(main.findViewById(R.id.main_layout).findViewWithTag("CHA_MOST_VIEWED"), 250);
        // Right from the first page wraps to the last one, skipping the adult section.
        assertTrue(idleUntil(() -> Constant.PAGES.CATALOG.equals(nav().mSelectedPageTag)));
    }

    @Test
    public void catalogListsAGenreSortedNewPopularAndAToZ() throws Exception {
        MainActivity main = home("anna", "anna1234");

        // The catalog fragment is selected at once, as the check on the next line shows, but its
        // filter bar appears later.
        nav().sideMenuItemSelected(Constant.PAGES.CATALOG);
        assertTrue(nav().mSelectedFragment instanceof CatalogFragment_v2_);
        assertTrue(idleUntil(() -> filterBar(main) != null));
        CatalogFilterBar bar = filterBar(main);
        View list = main.findViewById(R.id.catalogListView);

        // Drama from the genre drop-down: the newest first, three a row.
        bar.findViewById(R.id.llGenre).performClick();
        // The genre drop-down opens as a popup window, so its list is found through the last popup
        // Robolectric recorded.
        ListView genres = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lvGenres);
        assertEquals("GEN_DRAMA", ((Genre) genres.getAdapter().getItem(2)).pid);
        // Clicks position 2, passing 2 as the row id as well.
        genres.performItemClick(genres.getAdapter().getView(2, null, genres), 2, 2);
        assertTrue(idleUntil(() -> inOrder(texts(list), "Drama", "The Quiet Harbor", "Lighthouse Keepers", "Cold Case File")));

        bar.findViewById(R.id.tvPopular).performClick();
        assertTrue(idleUntil(() -> inOrder(texts(list), "Lighthouse Keepers", "The Quiet Harbor", "Cold Case File")));

        bar.findViewById(R.id.tvAZ).performClick();
        assertTrue(idleUntil(() -> inOrder(texts(list), "Cold Case File", "Lighthouse Keepers", "The Paper Crown")));
        // One genre request per sort order makes three, and only the A to Z one is ordered by
        // title.
        assertTrue(count("content/GEN_DRAMA/children?") == 3 && count("orderBy=TITLE") == 1);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletCatalogShowsGenreButtonsAndCarousels() throws Exception {
        MainActivity main = home("anna", "anna1234");

        nav().sideMenuItemSelected(Constant.PAGES.CATALOG);

        assertTrue(nav().mSelectedFragment instanceof CatalogFragment_);
        View page = main.findViewById(R.id.main_layout);
        assertTrue(idleUntil(() -> texts(page).contains("THRILLER") && poster(page, "MOV_COLD_CASE") != null));
        // The genre buttons appear in this order, in capitals, one per line in the collected text.
        assertTrue(texts(page).contains("OUR PICKS\nDRAMA\nCOMEDY\nTHRILLER\nFAMILY"));

        // A genre button opens that genre's category page.
        clickable(page, "THRILLER").performClick();
        assertTrue(idleUntil(() -> category(main) != null && poster(category(main).getView(), "MOV_LAST_TRAIN") != null));
        // The category holds only thriller titles, so a title shown elsewhere in the catalog is
        // absent here.
        assertNull(poster(category(main).getView(), "MOV_PAPER_CROWN"));
    }

    // ---- helpers ----

    private static ScreenNavigation nav() {
        return ScreenNavigation.getInstance();
    }

    /** Starts the app signed in and waits for MyTV's carousels. */
    private MainActivity home(String user, String password) throws Exception {
        signedIn(user, password);
        MainActivity main = startApp();
        assertTrue(idleUntil(() -> nav().mSelectedFragment != null && nav().mSelectedFragment.isResumed()));
        // The MyTV carousels are awaited only when the app landed on MyTV; a user can land on
        // another page, as the unknown home page test shows.
        if (Constant.PAGES.MYTV.equals(nav().mSelectedPageTag)) {
            assertTrue(idleUntil(() -> poster(main.findViewById(R.id.main_layout), "MOV_SUMMER_BIKES") != null));
        }
        return main;
    }

    /**
     * Counts requests whose text contains part. It iterates over a copy, since the server may log
     * new requests while the count runs.
     */
    private int count(String part) {
        int n = 0;
        for (String r : new ArrayList<String>(server.requests())) {
            if (r.contains(part)) n++;
        }
        return n;
    }

    /** The address a network image view was last given. */
    private static String url(View image) throws Exception {
        // Reads the private mUrl field of Volley's NetworkImageView. String.valueOf turns an unset
        // address into "null", so endsWith checks just return false.
        java.lang.reflect.Field f = com.android.volley.toolbox.NetworkImageView.class.getDeclaredField("mUrl");
        f.setAccessible(true);
        return String.valueOf(f.get(image));
    }

    private static PromoSlide_v2 promoSlider(MainActivity main) {
        return find(main.findViewById(R.id.main_layout), PromoSlide_v2.class);
    }

    /** The slider's page for a promo, brought to the front as a swipe would. */
    private static View promo(MainActivity main, String pid) throws Exception {
        // Matches each child page by the pId of its private mPromo field. Every child is taken to
        // be a PromoSlideItem_v2, and an AssertionError is thrown when no page matches.
        PromoSlide_v2 slider = promoSlider(main);
        for (int i = 0; i < slider.getChildCount(); i++) {
            View page = slider.getChildAt(i);
            java.lang.reflect.Field f = PromoSlideItem_v2.class.getDeclaredField("mPromo");
            f.setAccessible(true);
            if (pid.equals(((com.garrano.api.data.LNK) f.get(page)).pId)) {
                return page;
            }
        }
        throw new AssertionError("no promo page " + pid);
    }

    /** Whether the titles appear in the text in this order. */
    private static boolean inOrder(String text, String... titles) {
        // Starts at -1 so a first title at index 0 passes. Each later title must start strictly
        // after the previous one, and a missing title (-1) always fails. With "Drama\nA\nB",
        // "Drama", "A", "B" gives indices 0, 6, 8 and passes.
        int at = -1;
        for (String title : titles) {
            int next = text.indexOf(title);
            if (next <= at) {
                return false;
            }
            at = next;
        }
        return true;
    }

    private static NewCategoryFragment category(MainActivity main) {
        // Returns the first NewCategoryFragment the activity holds, or null; tests wait for null
        // to know the category page closed.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewCategoryFragment) {
                return (NewCategoryFragment) f;
            }
        }
        return null;
    }

    private static CatalogFilterBar filterBar(MainActivity main) {
        return find(main.findViewById(R.id.main_layout), CatalogFilterBar.class);
    }

    /** The view that takes the clicks on the text view showing exactly this text. */
    static View clickable(View root, String text) {
        // Finds a TextView whose text equals the given string exactly, then climbs its parents
        // until one has click listeners. The result is null when no such text exists.
        View view = find(root, v -> v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()));
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    static boolean detailShown(MainActivity main) {
        DetailFragment_v2 detail = ScreenNavigation.getInstance().mDetailFragment;
        // The detail counts as shown only once its fragment is resumed and its add-to-list button
        // is visible, which also means the content has loaded.
        return detail != null && detail.isResumed() && main.findViewById(R.id.tvAddToList) != null
                && main.findViewById(R.id.tvAddToList).getVisibility() == View.VISIBLE;
    }

    /** A quick horizontal fling by dx pixels across a carousel's title, given to the carousel as a touch would be. */
    static void fling(View carousel, float dx) {
        View title = carousel.findViewById(R.id.linearLayout_carousel_title_nav);
        int[] at = new int[2], base = new int[2];
        title.getLocationInWindow(at);
        carousel.getLocationInWindow(base);
        // Coordinates are relative to the carousel, because it receives the events directly. A
        // leftward fling starts mid-title so there is room to move left; a rightward one starts 10
        // px in. With a 300 px title and dx = -150, the finger moves from 150 to 0.
        float x = at[0] - base[0] + (dx < 0 ? title.getWidth() / 2 : 10), y = at[1] - base[1] + title.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, a move halfway at 20 ms, then up at the full distance at 40 ms: the short time
        // gives a fast fling.
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
