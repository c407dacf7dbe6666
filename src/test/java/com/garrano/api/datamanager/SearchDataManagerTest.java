/*
 * Tests SearchDataManager: suggestions while typing, full search by title or by genre, and a
 * person's relations, all reported to the search delegate as finishAutoSuggestSearch or
 * finishSearch. The hits helper turns results into strings, so one comparison covers plain models
 * as well as SearchRelation entries, and List results as well as arrays.
 */
package com.garrano.api.datamanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.SearchRelation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Suggestions while typing, the result page, and what a person is related to. */
@RunWith(RobolectricTestRunner.class)
public class SearchDataManagerTest {

    private ApiTestSupport s;
    private final SearchDataManager search = new SearchDataManager();

    @Before
    public void setUp() throws Exception {
        s = new ApiTestSupport().start("en_us");
        search.setSearchDelegate(s.delegate(SearchDataManagerDelegate.class));
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Builds the minimal model that searchAll and searchRelation take. An empty pid is used below
     * for a plain title search.
     */
    private static AbstractModel model(String pid, String title) {
        AbstractModel m = new AbstractModel();
        m.pid = pid;
        m.title = title;
        return m;
    }

    /** Each hit as pid:type, or the pid of the content a relation points to. */
    private static List<String> hits(Object results) {
        List<String> hits = new ArrayList<>();
        // Accepts either a List or an array, because the callbacks deliver both. Any other type
        // fails the cast.
        for (Object r : results instanceof List ? ((List<?>) results).toArray() : (Object[]) results) {
            // A relation is reduced to its poster's pid with no type suffix, while a plain model
            // becomes pid:searchType, so a missing type shows as null.
            hits.add(r instanceof SearchRelation ? ((SearchRelation) r).poster.pid
                    : ((AbstractModel) r).pid + ":" + ((AbstractModel) r).searchType);
        }
        return hits;
    }

    @Test
    public void autoSuggestTagsTitlesSeriesAndPersons() {
        search.autoSuggestSearch("Kiss");
        Object[] suggest = s.await("finishAutoSuggestSearch");
        assertEquals(true, suggest[0]);
        List<String> hits = hits(suggest[1]);
        assertTrue(hits.toString(), hits.containsAll(asList("PER_PETER_KISS:Person", "MOV_COLD_CASE:title")));
        // The request carries the term in lower case, with "Kiss" sent as term=kiss, and ends with
        // the ca_catalog flag.
        assertTrue(s.request("search?term=kiss&").endsWith("&ca_catalog=true"));

        search.autoSuggestSearch("lighthouse");
        assertEquals(asList("SER_LIGHTHOUSE:series"), hits(s.await("finishAutoSuggestSearch")[1]));
    }

    @Test
    public void searchListsTitlesAndExpandsGenresIntoTheirContents() {
        search.searchAll(model("", "Last Train"));
        // A title search result has no searchType, hence the :null suffix.
        assertEquals(asList("MOV_LAST_TRAIN:null"), hits(s.await("finishSearch")[1]));

        search.searchAll(model("GEN_COMEDY", "Comedy"));
        Object[] comedy = s.await("finishSearch");
        assertEquals(true, comedy[0]);
        // The hits have no type suffix, so a genre search expands into relations pointing to the
        // genre's contents.
        assertEquals(asList("MOV_SUMMER_BIKES", "MOV_WRONG_DOOR", "LPR_CINEMA_SHORTS"), hits(comedy[1]));
    }

    @Test
    public void relationOfAPerson() {
        search.searchRelation(model("PER_LAURA_HILL", "Laura Hill"), null);
        Object[] related = s.await("finishSearch");
        // The relations must come in this exact order.
        assertEquals(asList("MOV_LAST_TRAIN", "MOV_PAPER_CROWN", "MOV_COLD_CASE"), hits(related[1]));
    }
}
