/*
 * Drives the header search through the running app and checks what the user and the fake server
 * see. On phone layouts openPhoneSearch signs in, waits for the home page and opens search from
 * the header. The tests then type into its field and read the suggestion rows, the recorded server
 * requests and the fragments ScreenNavigation holds. The tablet test, under xlarge-land
 * qualifiers, types into the header's own field instead.
 */
package com.garrano.fragments.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.garrano.AppTestBase;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.SearchRelation;
import com.garrano.fragments.HeaderFragment_v2;
import com.garrano.fragments.MyTVFragment;
import com.talrimex.mytv.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Search from the header: auto-suggest, a hit's detail, the full results page and the drill-down. */
public class SearchJobsTest extends AppTestBase {

    /**
     * Set by openPhoneSearch or the tablet test's own setup, so resultTitles and every nav read
     * must come after one of them.
     */
    private ScreenNavigation nav;

    /** anna on her home page, with the phone's search screen opened from the header. */
    private SearchFragment_v2 openPhoneSearch() throws Exception {
        signedIn("anna", "anna1234");
        MainActivity main = startApp();
        // Read after startApp so the checks see the navigation state of the activity just
        // launched.
        nav = ScreenNavigation.getInstance();
        assertTrue(idleUntil(() -> nav.mSelectedFragment instanceof MyTVFragment));
        main.findViewById(R.id.tvSearch).performClick();
        // Gives the click time to attach the search fragment. The cast relies on the default phone
        // qualifiers producing SearchFragment_v2 rather than the landscape one.
        idle(300);
        return (SearchFragment_v2) nav.mSearchFragment;
    }

    /**
     * Counts every recorded request whose URL contains "/search?", so it covers suggestion and
     * full searches alike.
     */
    private int searchRequests() {
        int n = 0;
        for (String r : server.requests()) {
            if (r.contains("/search?")) n++;
        }
        return n;
    }

    /** The titles of the results page, each entry a poster or a relation's poster. */
    private List<String> resultTitles() {
        List<String> titles = new ArrayList<>();
        // Valid only while the results page is selected. An entry that is neither a Poster nor a
        // SearchRelation fails the cast.
        for (AbstractModel m : ((SearchResultFragment) nav.mSelectedFragment).mSearchResults) {
            titles.add(m instanceof Poster ? m.title : ((SearchRelation) m).poster.title);
        }
        // Sorting makes the assertions independent of the order the server returns, e.g. "The Last
        // Train" before "Cold Case File" still compares as "[Cold Case File, …]".
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void suggestionsFollowTypingAndAHitOpensItsDetail() throws Exception {
        SearchFragment_v2 search = openPhoneSearch();

        // A term cleared within the wait sends nothing and leaves no rows.
        search.etSearch.setText("harb");
        search.etSearch.setText("");
        // 1500 ms outlasts the suggestion wait, so any queued request would have been sent by now.
        idle(1500);
        assertEquals(0, searchRequests());
        assertEquals(0, search.searchResult.getChildCount());

        // A burst of keystrokes sends one request, for the text at the end of the wait.
        search.etSearch.setText("h");
        search.etSearch.setText("ha");
        search.etSearch.setText("harb");
        assertTrue(idleUntil(() -> search.searchResult.getChildCount() > 0));
        assertEquals(1, searchRequests());
        // The trailing "&" pins the term to exactly "harb": a request for "h", "ha" or "harbor"
        // would not match.
        assertTrue(server.requests().toString().contains("search?term=harb&"));
        // One hit gives a title row and a type-label row, followed by the closing "view all" row.
        assertEquals("The Quiet Harbor\nTITLE\nVIEW ALL RESULTS\n", texts(search.searchResult));

        search.searchResult.getChildAt(0).findViewById(R.id.searchItem).performClick();
        idle(500);
        // Opening a hit's detail also closes the search fragment.
        assertNull(nav.mSearchFragment);
        assertEquals("MOV_QUIET_HARBOR", nav.mDetailFragment.mPoster.pid);
        assertTrue(idleUntil(() -> texts(nav.mDetailFragment.getView()).contains("A fisherman's daughter returns home.")));
    }

    @Test
    public void backBeforeTheWaitEndsSendsNoSuggestion() throws Exception {
        SearchFragment_v2 search = openPhoneSearch();

        // Back within the wait closes search; the queued suggestion never goes out.
        search.etSearch.setText("harb");
        // Pressed before idling, so the wait has not yet ended when search closes.
        mainController.get().onBackPressed();
        idle(1500);
        assertNull(nav.mSearchFragment);
        assertEquals(0, searchRequests());
    }

    @Test
    public void aTermWithoutHitsSaysSo() throws Exception {
        SearchFragment_v2 search = openPhoneSearch();

        search.etSearch.setText("xyzzy");
        assertTrue(idleUntil(() -> search.searchResult.getChildCount() > 0));
        // A term without hits shows only the message row; no "view all" row follows it.
        assertEquals("No results found.\n", texts(search.searchResult));

        // The full search of the same term opens the results page with its empty message.
        search.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(idleUntil(() -> nav.mSelectedFragment instanceof SearchResultFragment));
        View page = nav.mSelectedFragment.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtNoResult).getVisibility());
        assertEquals("No results found.\n", texts(page));
    }

    @Test
    public void fullSearchShowsTheResultsPageWithAGenreHitsContents() throws Exception {
        SearchFragment_v2 search = openPhoneSearch();
        search.etSearch.setText("thriller");
        assertTrue(idleUntil(() -> search.searchResult.getChildCount() > 0));
        assertTrue(texts(search.searchResult).startsWith("Thriller\nGENRE\n"));

        // "View all results" runs the full search; the genre hit is replaced by its contents.
        View viewAll = search.searchResult.getChildAt(search.searchResult.getChildCount() - 1);
        viewAll.findViewById(R.id.searchItem).performClick();
        assertTrue(idleUntil(() -> nav.mSelectedFragment instanceof SearchResultFragment));
        assertNull(nav.mSearchFragment);
        assertEquals("SEARCH_RESULT", nav.mSelectedPageTag);
        // The genre hit is expanded through a related-contents request for its pid.
        assertTrue(server.requests().toString().contains("relatedcontents?targetPid=GEN_THRILLER&"));
        assertEquals("[Cold Case File, Premiere Night, The Last Train]", resultTitles().toString());
        assertEquals(View.GONE, nav.mSelectedFragment.getView().findViewById(R.id.txtNoResult).getVisibility());
    }

    @Test
    public void aPersonHitDrillsIntoTheirContents() throws Exception {
        SearchFragment_v2 search = openPhoneSearch();
        search.etSearch.setText("adam");
        assertTrue(idleUntil(() -> search.searchResult.getChildCount() > 0));

        // The loop keeps the last row whose text matches. If none matches, personRow stays null
        // and the click below throws, failing the test.
        View personRow = null;
        for (int i = 0; i < search.searchResult.getChildCount(); i++) {
            if (texts(search.searchResult.getChildAt(i)).equals("Adam Nagy\nPERSON\n")) {
                personRow = search.searchResult.getChildAt(i);
            }
        }
        personRow.findViewById(R.id.searchItem).performClick();

        assertTrue(idleUntil(() -> nav.mSelectedFragment instanceof SearchResultFragment));
        assertTrue(server.requests().toString().contains("relatedcontents?targetPid=PER_ADAM_NAGY&"));
        assertEquals("[Lighthouse Keepers, Summer Bikes, The Quiet Harbor, The Wrong Door]", resultTitles().toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSearchesFromTheHeaderField() throws Exception {
        // Repeats the sign-in and home setup because the header's search button, which
        // openPhoneSearch clicks, is hidden on this layout.
        signedIn("anna", "anna1234");
        MainActivity main = startApp();
        nav = ScreenNavigation.getInstance();
        assertTrue(idleUntil(() -> nav.mSelectedFragment instanceof MyTVFragment));
        HeaderFragment_v2 header = (HeaderFragment_v2) main.getSupportFragmentManager().findFragmentById(R.id.header_layout);
        assertEquals(View.GONE, header.tvSearch.getVisibility());

        // The first keystroke opens the search panel on the header's field; the next ones search.
        header.etSearch.setText("h");
        idle(300);
        // On this layout the search fragment is the landscape one, which shows hits in a ListView.
        SearchLandscapeFragment_v2 search = (SearchLandscapeFragment_v2) nav.mSearchFragment;
        // "All results" ignores a blank term.
        header.etSearch.setText("  ");
        search.getView().findViewById(R.id.btnAllResultLandscape).performClick();
        idle(300);
        assertEquals(0, searchRequests());
        assertTrue(nav.mSelectedFragment instanceof MyTVFragment);

        header.etSearch.setText("harb");
        ListView list = search.lvSearchLandScape;
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > 0));
        assertEquals("The Quiet Harbor", ((Poster) list.getAdapter().getItem(0)).title);

        // Clicks position 0 with a null view and id 0, which is enough for the list's item
        // listener to open the first poster.
        list.performItemClick(null, 0, 0);
        idle(500);
        assertNull(nav.mSearchFragment);
        assertEquals("MOV_QUIET_HARBOR", nav.mDetailFragment.mPoster.pid);
    }
}
