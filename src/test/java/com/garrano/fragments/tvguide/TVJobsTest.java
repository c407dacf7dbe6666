/*
 * Drives the phone screens of the TV section from sign-in onward: On Now, the guide as carousels
 * and as a grid, the grid's calendar, switching guide style, and recorded TV. Each test calls
 * home, which signs in and sets main. It then moves through the side menu with menu or onNow and
 * checks fragment fields, shown texts and server's request log through requested. The static
 * helpers locate and tap views the way a user would. They read the current screens from the
 * ScreenNavigation singleton, and the tablet test imports them.
 */
package com.garrano.fragments.tvguide;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrano.AppTestBase;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Poster;
import com.garrano.fragments.MyTVFragment;
import com.garrano.fragments.catalog.CatalogFilterBar;
import com.garrano.fragments.tvarchive.RecordedTVFragment_v2_;
import com.squareup.timessquare.CalendarCellView;
import com.talrimex.mytv.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/** The TV jobs on a phone: On Now, the guide as carousels and as a grid, its calendar, its style, recorded TV. */
public class TVJobsTest extends AppTestBase {

    /**
     * Set by home and read by menu, so every test must call home first.
     */
    MainActivity main;

    /**
     * All tests read the selected, detail and player fragments from this singleton.
     */
    static ScreenNavigation nav() {
        return ScreenNavigation.getInstance();
    }

    /** A returning user on the home page. */
    MainActivity home(String user) throws Exception {
        signedIn(user, user + "1234");
        main = startApp();
        // The test fails here if the home page never becomes the selected fragment.
        assertTrue(idleUntil(() -> nav().mSelectedFragment instanceof MyTVFragment));
        return main;
    }

    /** Opens the side menu and taps the item; with the guide sub menu, TV only unfolds it. */
    void menu(int... ids) throws Exception {
        main.findViewById(R.id.btnMenu).performClick();
        idle(300);
        for (int id : ids) {
            main.findViewById(id).performClick();
            idle(300);
        }
        idle(1000);
    }

    /** The On Now page, once its package rows are shown; with the guide sub menu its buttons lead there. */
    OnNowFragment onNow(int... ids) throws Exception {
        // With no ids only the TV item is clicked; otherwise the ids are used as given, for
        // example TV and then a guide button.
        menu(ids.length > 0 ? ids : new int[] {R.id.tvMenuItem});
        assertTrue(nav().mSelectedFragment instanceof OnNowFragment_);
        OnNowFragment onNow = (OnNowFragment) nav().mSelectedFragment;
        assertTrue(idleUntil(() -> onNow.lvOnNowChannel.getChildCount() > 0));
        return onNow;
    }

    /**
     * Builds a fresh row through the adapter, with no view to reuse, and clicks it without any
     * layout; the id passed is the position itself.
     */
    static void pick(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The nearest clickable view holding the text (its last one, if asked), as a finger would hit it. */
    static View tappable(View root, String text, boolean last) {
        // Every visible TextView whose text equals the argument, in depth-first order; last takes
        // the final match, otherwise the first; v is null when nothing matches.
        java.util.List<View> all = new java.util.ArrayList<>();
        collect(root, text, all);
        View v = all.isEmpty() ? null : all.get(last ? all.size() - 1 : 0);
        // Climbs from the label to the first ancestor with an OnClickListener, since a tap on a
        // label lands on its clickable container.
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    static void collect(View v, String text, java.util.List<View> into) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            into.add(v);
        }
        // The ViewGroup check sits in the loop condition, so leaf views end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), text, into);
        }
    }

    static View findTextOrChannel(View root, String textOrChannelPid) {
        // Visibility is required for both branches: a TextView with exactly this text, or a view
        // whose Poster tag has this live channel pid.
        return find(root, v -> v.getVisibility() == View.VISIBLE && (v instanceof TextView && ((TextView) v).getText().toString().equals(textOrChannelPid)
                || v.getTag() instanceof Poster && ((Poster) v.getTag()).liveChannelPid.equals(textOrChannelPid)));
    }

    /** A programme of the channel in the grid, tapped as the grid reads a touch. */
    static Poster tapInGrid(View epg, String channelPid) {
        View item = findTextOrChannel(epg, channelPid);
        // Down and up events 50 ms apart at the same point (1,1) inside the view, so the view
        // reads a tap rather than a drag.
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The tag poster is returned so callers can compare its pid with the detail page that
        // opens.
        return (Poster) item.getTag();
    }

    static Poster detailPoster() throws Exception {
        // Fails the test if no detail fragment appears.
        assertTrue(idleUntil(() -> nav().mDetailFragment != null));
        return nav().mDetailFragment.mPoster;
    }

    /** Unix seconds of midnight, days from today. */
    static long midnight(int days) {
        // Uses the default time zone: called at 15:30 with days of -1, it gives yesterday at
        // 00:00:00.000, returned in seconds.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    static CalendarCellView selectableDay(View v, String day) {
        // Disabled cells are skipped; the first enabled cell with that day number, in depth-first
        // order, is returned, or null if there is none.
        if (v instanceof CalendarCellView && v.isEnabled() && ((TextView) v).getText().toString().equals(day)) {
            return (CalendarCellView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CalendarCellView found = selectableDay(((ViewGroup) v).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    boolean requested(String part) {
        // Plain substring search on the joined request list, with no regex.
        return server.requests().toString().contains(part);
    }

    @Test
    public void onNowShowsTheChannelsOnNowByPackageAndRefreshes() throws Exception {
        home("anna");
        OnNowFragment onNow = onNow();

        String shown = texts(onNow.lvOnNowChannel);
        assertTrue(shown, shown.startsWith("Basic tv\n"));
        assertTrue(shown, shown.contains("Movies & series\n"));
        // anna holds both packages: nothing to order; the free news channel is in no package row
        assertFalse(shown, shown.contains("Order package"));
        assertFalse(shown, shown.contains("News Desk"));

        // The old Date object is kept; the refresh must replace it with a later one.
        Date loaded = onNow.mOnNowTime;
        // Sleeping 5 ms ensures that a time taken at refresh is strictly later.
        Thread.sleep(5);
        // Advancing the main looper 30 s runs the callbacks posted within that span, which
        // includes the On Now refresh.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        idle(300);
        assertTrue(onNow.mOnNowTime.after(loaded));
    }

    @Test
    public void onNowOffersToOrderAMissingPackage() throws Exception {
        home("bela");
        OnNowFragment onNow = onNow();
        View basicRow = onNow.lvOnNowChannel.getChildAt(0);
        assertTrue(texts(basicRow), texts(basicRow).startsWith("Basic tv\nOrder package\n"));

        basicRow.findViewById(R.id.rlOrder).performClick();
        idle(500);

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(texts(popup.getWindow().getDecorView()), texts(popup.getWindow().getDecorView()).contains("990 Ft"));
    }

    @Test
    public void guideAsHourlyCarouselsWithDateChannelAndSortSelectors() throws Exception {
        // one day further back than the backend keeps programmes for
        server.setConfig("num_day_in_past_tv", 4);
        server.setConfig("tvguide.menu.options", "tvguide");
        home("anna");
        // The guide button leads to On Now first; the full programme guide link then opens the
        // carousel guide.
        onNow(R.id.tvMenuItem, R.id.btnTVGuideByCarousels).rlFullProgramGuide.performClick();
        idle(1500);
        TVFragment tv = (TVFragment) nav().mSelectedFragment;
        assertTrue(tv instanceof TVFragment_);
        assertEquals(View.VISIBLE, tv.tvGuideSelectionParent.getVisibility());
        assertEquals("Today", tv.txtSelectedDate.getText().toString());

        // dates: 4 sorts, the start hour, 4 past days, today, the next days
        tv.dateSelectionRelativeLayout.performClick();
        // Index 8 is yesterday: 0 to 3 are sorts, 4 is the start hour, 5 to 8 are the past days
        // from four days back to one, and 9 is today; hence midnight(-1) in the request.
        pick(tv.listDateSelection, 8);
        assertTrue(idleUntil(() -> requested("schedules?includeattributes=ca_product&livechannelpids=LCH_NEWS,LCH_SPORT,LCH_KIDS,LCH_CINEMA&starttime=" + midnight(-1))));
        idle(500);

        tv.channelSelectionRelativeLayout.performClick();
        // Index 2 here is Sport One; the day stays yesterday, so the channel request again starts
        // at midnight(-1).
        pick(tv.listChannelSelection, 2);
        assertTrue(idleUntil(() -> tv.listProgram.getAdapter() != null && tv.listProgram.getAdapter().getCount() > 0));
        assertEquals("Sport One", tv.txtSelectedChannel.getText().toString());
        assertTrue(idleUntil(() -> requested("schedules?livechannelpids=LCH_SPORT&startTime=" + midnight(-1))));
        assertTrue(texts(tv.listProgram).contains("Match Day"));

        tv.dateSelectionRelativeLayout.performClick();
        // Index 5 is four days back, one day past what the backend keeps, so a message replaces
        // the programme list.
        pick(tv.listDateSelection, 5);
        assertTrue(idleUntil(() -> tv.linearLayoutMessage.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, tv.listProgram.getVisibility());

        tv.dateSelectionRelativeLayout.performClick();
        // Index 1 is the sort by catalog date.
        pick(tv.listDateSelection, 1);
        assertTrue(idleUntil(() -> requested("relatedcontents?sourcepid=LCH_SPORT&relationTypes=LiveTVShow&includeImages=cover:200:288&offset=0&limit=50&includeattributes=ca_product&orderBy=Catalog_Date")));
        idle(1000);
        // newest first: Goals and Glory was added 2 days ago, the others 8 and 12
        assertEquals("Goals and Glory", ((ProgramAdapter) tv.listProgram.getAdapter()).arr[0].title);

        tv.dateSelectionRelativeLayout.performClick();
        // Index 0 is the most-viewed sort, and its label takes the date's place in
        // txtSelectedDate.
        pick(tv.listDateSelection, 0);
        assertTrue(idleUntil(() -> requested("relatedcontents?sourcepid=LCH_SPORT&relationTypes=LiveTVShow&includeImages=cover:200:288&offset=0&limit=50&includeattributes=ca_product&orderBy=Views")));
        idle(1000);
        assertEquals(View.VISIBLE, tv.listProgram.getVisibility());
        assertEquals("Most viewed", tv.txtSelectedDate.getText().toString());
        Poster first = ((ProgramAdapter) tv.listProgram.getAdapter()).arr[0];
        // most viewed first: Match Day has 700 views, Goals and Glory 450, Sport Talk 120
        assertEquals("Match Day", first.title);

        pick(tv.listProgram, 0);
        assertEquals(first.pid, detailPoster().pid);
        // the programme carries the chosen channel, not the one after it in the selector
        assertEquals("LCH_SPORT", detailPoster().channel.pid);
    }

    @Test
    public void guideAsGridOpensTheTappedProgramme() throws Exception {
        server.setConfig("tvguide.menu.options", "tvguide");
        home("anna");
        // The first grid button leads to On Now; the second click, made from On Now, opens the
        // grid.
        onNow(R.id.tvMenuItem, R.id.btnTVGuideByGrid);
        menu(R.id.tvMenuItem, R.id.btnTVGuideByGrid);
        TVGuideGridMobileFragment grid = (TVGuideGridMobileFragment) nav().mSelectedFragment;
        assertTrue(grid instanceof TVGuideGridMobileFragment_);
        assertTrue(idleUntil(() -> grid.loadingLayout.getVisibility() == View.GONE
                && findTextOrChannel(grid.tvGuideEPGView, "LCH_SPORT") != null));
        // The grid asks for all four channels from today's midnight.
        assertTrue(requested("schedules?livechannelpids=LCH_NEWS,LCH_SPORT,LCH_KIDS,LCH_CINEMA&starttime=" + midnight(0)));

        Poster tapped = tapInGrid(grid.tvGuideEPGView, "LCH_SPORT");

        assertEquals(tapped.pid, detailPoster().pid);
    }

    @Test
    public void calendarPicksTheGridsDay() throws Exception {
        server.setConfig("tvguide.menu.options", "tvguide");
        home("anna");
        onNow(R.id.tvMenuItem, R.id.btnTVGuideByGrid);
        menu(R.id.tvMenuItem, R.id.btnTVGuideByGrid);
        TVGuideGridMobileFragment grid = (TVGuideGridMobileFragment) nav().mSelectedFragment;
        assertTrue(idleUntil(() -> grid.loadingLayout.getVisibility() == View.GONE));
        assertEquals("Today", grid.txtDay.getText().toString());

        // The calendar icon adds a CalendarMobileFragment tagged with its simple class name, which
        // is how the next line finds it.
        main.findViewById(R.id.iconCalendar).performClick();
        idle(300);
        CalendarMobileFragment calendar = (CalendarMobileFragment) main.getSupportFragmentManager()
                .findFragmentByTag(CalendarMobileFragment.class.getSimpleName());
        assertTrue(texts(calendar.getView()).contains("Choose a day"));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday's day of the month as text; on the 1st of a month this is the last day of the
        // previous month.
        String day = String.valueOf(yesterday.get(Calendar.DAY_OF_MONTH));
        CalendarCellView cell = selectableDay(calendar.calendarView, day);

        cell.performClick();
        idle(1000);

        // Choosing a day removes the calendar fragment.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(CalendarMobileFragment.class.getSimpleName()));
        assertEquals(day, grid.txtDate.getText().toString());
        assertFalse("Today".equals(grid.txtDay.getText().toString()));
        // The grid reloads from the chosen day's midnight.
        assertTrue(idleUntil(() -> requested("schedules?livechannelpids=LCH_NEWS,LCH_SPORT,LCH_KIDS,LCH_CINEMA&starttime=" + midnight(-1))));
    }

    @Test
    public void guideStyleSwitchesFromTheSideMenuAndByChannel() throws Exception {
        server.setConfig("tvguide.menu.options", "tvguide");
        home("anna");
        // from another page the guide buttons lead to On Now, from On Now to the guide
        onNow(R.id.tvMenuItem, R.id.btnTVGuideByCarousels);
        // from On Now the side menu's grid button opens the grid at once
        menu(R.id.tvMenuItem, R.id.btnTVGuideByGrid);
        TVGuideGridMobileFragment grid = (TVGuideGridMobileFragment) nav().mSelectedFragment;
        assertTrue(grid instanceof TVGuideGridMobileFragment_);
        menu(R.id.tvMenuItem);
        // getCompoundDrawables returns left, top, right and bottom; index 2, the right drawable,
        // marks the current guide style on its menu button.
        assertNotNull(((TextView) main.findViewById(R.id.btnTVGuideByGrid)).getCompoundDrawables()[2]);
        assertNull(((TextView) main.findViewById(R.id.btnTVGuideByCarousels)).getCompoundDrawables()[2]);
        // A tap outside the menu closes it before the grid is used.
        main.findViewById(R.id.outsideRegion).performClick();
        idle(300);

        // a channel of the grid opens that channel's day in the carousel guide
        ListView channels = grid.listViewChannel;
        // Index 1 of the grid's channel list is Sport One; choosing it opens the carousel guide
        // for that channel and sets the style to DATE_SELECTION.
        pick(channels, 1);
        idle(1500);
        TVFragment tv = (TVFragment) nav().mSelectedFragment;
        assertTrue(tv instanceof TVFragment_);
        assertEquals("DATE_SELECTION", com.garrano.utils.Util.getTVGuideStyle());
        assertEquals("Sport One", tv.txtSelectedChannel.getText().toString());
        assertTrue(idleUntil(() -> tv.listProgram.getAdapter() != null && tv.listProgram.getAdapter().getCount() > 0));
    }

    @Test
    public void recordedTvByChannelPlaysARecording() throws Exception {
        home("anna");
        menu(R.id.recordTVMenuItem);
        assertTrue(nav().mSelectedFragment instanceof RecordedTVFragment_v2_);
        View page = nav().mSelectedFragment.getView();
        // Waits for the filter bar and for the first channel's recordings, which include Weather
        // Today.
        assertTrue(idleUntil(() -> find(page, CatalogFilterBar.class) != null && texts(page).contains("Weather Today")));
        CatalogFilterBar bar = find(page, CatalogFilterBar.class);
        assertTrue(texts(bar), texts(bar).contains("News 24"));

        bar.findViewById(R.id.llGenre).performClick();
        // The genre button opens a popup whose list lvGenres holds the channels; index 1 switches
        // to LCH_SPORT, whose recordings replace the news channel's.
        pick((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGenres), 1);
        assertTrue(idleUntil(() -> texts(page).contains("Match Day")));
        assertTrue(requested("content/LCH_SPORT/children"));
        assertFalse(texts(page).contains("Weather Today"));

        // The last "Match Day" label on the page, resolved to its clickable container.
        tappable(page, "Match Day", true).performClick();
        Poster recording = detailPoster();
        assertTrue(recording.pid.startsWith("LPR_SPORT_MATCH"));
        // the detail lists the programme's airings; the tapped one's row plays its recording
        int row = com.garrano.api.utils.APIUtil.hashEpisodeId(recording.pid);
        assertTrue(idleUntil(() -> nav().mDetailFragment.getView() != null
                && nav().mDetailFragment.getView().findViewById(row) != null));
        nav().mDetailFragment.getView().findViewById(row).findViewById(R.id.tvPlayButton).performClick();

        assertTrue(idleUntil(() -> nav().mExoPlayerFragment != null));
        // The recording plays from a media id built from its pid, not from the live channel's
        // stream.
        assertTrue(requested("mediaurl/MED_CU_" + recording.pid + "_HLS"));
        assertFalse(requested("mediaurl/MED_LC_SPORT"));
    }
}
