/*
 * Runs the tablet versions of the TV guide and recorded-TV tests in an extra-large landscape
 * configuration. It reuses the phone test's static helpers for list picks, grid taps, midnight
 * timestamps and the opened detail poster. Each test calls home first, because home sets main,
 * which menu reads. Tests then drive the side menu and check fragment fields, shown texts and the
 * request log kept by server.
 */
package com.garrano.fragments.tvguide;

import static com.garrano.fragments.tvguide.TVJobsTest.detailPoster;
import static com.garrano.fragments.tvguide.TVJobsTest.midnight;
import static com.garrano.fragments.tvguide.TVJobsTest.nav;
import static com.garrano.fragments.tvguide.TVJobsTest.pick;
import static com.garrano.fragments.tvguide.TVJobsTest.tapInGrid;
import static com.garrano.fragments.tvguide.TVJobsTest.tappable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.garrano.AppTestBase;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.Poster;
import com.garrano.fragments.MyTVFragment;
import com.garrano.fragments.tvarchive.RecordedTVFragment_;
import com.talrimex.mytv.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The TV jobs where a tablet has its own screens. "xlarge": Robolectric's "sw720dp" alone keeps a
 * normal-size 470x320 screen, which Util.isTablet takes for a phone.
 */
@Config(qualifiers = "xlarge-land")
public class TVJobsTabletTest extends AppTestBase {

    /**
     * Set by home; menu reads it, so it stays null until home has run.
     */
    MainActivity main;

    /**
     * Signs in with the user name plus "1234" as password, starts the app and fails the test if
     * the home page never becomes the selected fragment.
     */
    void home(String user) throws Exception {
        signedIn(user, user + "1234");
        main = startApp();
        assertTrue(idleUntil(() -> nav().mSelectedFragment instanceof MyTVFragment));
    }

    /**
     * Opens the side menu, then clicks each id in order, idling 300 ms after each click and 1000
     * ms at the end so loads can settle; with no ids it only opens the menu.
     */
    void menu(int... ids) throws Exception {
        main.findViewById(R.id.btnMenu).performClick();
        idle(300);
        for (int id : ids) {
            main.findViewById(id).performClick();
            idle(300);
        }
        idle(1000);
    }

    /**
     * Plain substring search on the string form of the whole request list, so "?" and "." in part
     * count literally.
     */
    boolean requested(String part) {
        return server.requests().toString().contains(part);
    }

    @Test
    public void onNowLaysEachPackageOutInRowsOfThree() throws Exception {
        home("anna");
        menu(R.id.tvMenuItem);
        OnNowFragment onNow = (OnNowFragment) nav().mSelectedFragment;
        assertTrue(idleUntil(() -> onNow.lvOnNowChannel.getChildCount() > 0));

        // The first row of the On Now list and its package container.
        ViewGroup basic = onNow.lvOnNowChannel.getChildAt(0).findViewById(R.id.ll_on_now_container);
        // what is on now depends on the hour; the sport channel's programme has a time range
        assertTrue(texts(basic), texts(basic).matches("(?s).*\\d\\d:\\d\\d\n\\d\\d:\\d\\d.*"));
        // The container's first child is one row of cells; the next assertions need exactly three
        // cells in it.
        ViewGroup row = (ViewGroup) basic.getChildAt(0);
        assertEquals(3, row.getChildCount());
        // the sport and kids channels, then a blank keeping the column widths
        assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
    }

    @Test
    public void guideAsCarouselsWithDateStripChannelListAndSortBar() throws Exception {
        // Enables the guide sub menu, so the carousel and grid buttons exist under the TV menu
        // item.
        server.setConfig("tvguide.menu.options", "tvguide");
        home("anna");
        menu(R.id.tvMenuItem, R.id.btnTVGuideByCarousels);
        ((OnNowFragment) nav().mSelectedFragment).rlFullProgramGuide.performClick();
        idle(1500);
        TVLandscapeFragment tv = (TVLandscapeFragment) nav().mSelectedFragment;
        // The concrete subclass that the navigation instantiates, not only the declared type.
        assertTrue(tv instanceof TVLandscapeFragment_);
        assertEquals(View.VISIBLE, tv.tvGuideBar.getVisibility());

        // the strip: 3 past days, today, 7 next days; yesterday from this hour on
        tv.linearLayoutDate.getChildAt(2).findViewById(R.id.linear_layout_date_content).performClick();
        // mOnNowTime in seconds minus 86400, one day: an On Now time of 1,000,000 s gives a
        // starttime of 913,600.
        long yesterdayThisHour = tv.mOnNowTime.getTime() / 1000 - 86400;
        assertTrue(idleUntil(() -> requested("livechannelpids=LCH_NEWS,LCH_SPORT,LCH_KIDS,LCH_CINEMA&starttime=" + yesterdayThisHour)));
        idle(500);

        // Only the channel changes here; the schedule request still starts at yesterday's
        // midnight, because the day picked above is kept.
        pick(tv.listChannelSelection, 1);
        assertTrue(idleUntil(() -> requested("schedules?livechannelpids=LCH_SPORT&startTime=" + midnight(-1))));
        assertTrue(idleUntil(() -> tv.gridProgram.getAdapter() != null && tv.gridProgram.getAdapter().getCount() > 0));
        assertTrue(texts(tv.gridProgram).contains("Match Day"));

        // The sort bar's popular item; the request it triggers orders by Views.
        tv.customTVGuideBar.findViewById(R.id.linear_layout_item_popular).performClick();
        assertTrue(idleUntil(() -> requested("relatedcontents?sourcepid=LCH_SPORT&relationTypes=LiveTVShow&includeImages=cover:200:288&offset=0&limit=50&includeattributes=ca_product&orderBy=Views")));
        idle(1000);
        // The first entry of the adapter's backing array after the sort, kept so it can be
        // compared with the detail page that opens.
        Poster first = ((ProgramAdapter) tv.gridProgram.getAdapter()).arr[0];

        pick(tv.gridProgram, 0);
        assertEquals(first.pid, detailPoster().pid);
    }

    @Test
    public void guideAsGridOpensTheTappedProgramme() throws Exception {
        server.setConfig("tvguide.menu.options", "tvguide");
        home("anna");
        // Called twice: from the home page the grid button leads to On Now, and from On Now it
        // opens the grid.
        menu(R.id.tvMenuItem, R.id.btnTVGuideByGrid);
        menu(R.id.tvMenuItem, R.id.btnTVGuideByGrid);
        TVGuideLandscapeFragment grid = (TVGuideLandscapeFragment) nav().mSelectedFragment;
        assertTrue(grid instanceof TVGuideLandscapeFragment_);
        // Waits until loading is hidden and the grid holds a view for LCH_SPORT, matched either by
        // its text or by its tag poster's channel.
        assertTrue(idleUntil(() -> grid.relativeLayoutLoading.getVisibility() == View.GONE
                && TVJobsTest.findTextOrChannel(grid.tvGuideEPGView, "LCH_SPORT") != null));

        Poster tapped = tapInGrid(grid.tvGuideEPGView, "LCH_SPORT");

        assertEquals(tapped.pid, detailPoster().pid);
    }

    @Test
    public void recordedTvAsChannelCarousels() throws Exception {
        home("anna");
        menu(R.id.recordTVMenuItem);
        // On a tablet, recorded TV opens RecordedTVFragment_; the phone test expects the _v2_
        // fragment.
        assertTrue(nav().mSelectedFragment instanceof RecordedTVFragment_);
        View page = nav().mSelectedFragment.getView();
        assertTrue(idleUntil(() -> texts(page).contains("Sport One") && texts(page).contains("Goals and Glory")));
        String shown = texts(page);
        assertTrue(shown, shown.startsWith("News 24\nSee all\n"));
        assertTrue(requested("contents/children?pids=LCH_NEWS,LCH_SPORT"));

        // The first "Goals and Glory" label, climbing to its nearest clickable ancestor.
        tappable(page, "Goals and Glory", false).performClick();
        assertTrue(detailPoster().pid.startsWith("LPR_SPORT_GOALS"));
    }
}
