/*
 * Drives a landscape search panel from an EditTextCustom supplied by the caller rather than a view
 * found in the layout. The caller must pass that field in through setEditTextSearchToTrack before
 * views are injected, because initLayout uses it at once. Each text change either schedules a
 * suggestion lookup through this class's own searchAutoSuggest or, for blank text, clears and
 * collapses the list. The search IME action and the all-results button run searchAll. Results
 * reaching createAutoSearchLayout are reordered so posters with images come first, and that
 * reordered list is what item clicks index.
 */
package com.garrano.fragments.search;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.api.data.Poster;
import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search_landscape_v2)
public class SearchLandscapeFragment_v2 extends AbstractSearchFragment{
    @ViewById
    LinearLayout viewSearchLandscape;
    @ViewById
    RelativeLayout footerView;
    @ViewById
    ListView lvSearchLandScape;
    @ViewById
    TextView tvNoResult;
    @ViewById
    RelativeLayout backgroundSearchLandscape;

    /**
     * Not injected; set only through setEditTextSearchToTrack and must be non-null before
     * initLayout runs.
     */
    EditTextCustom etSearch;

    /**
     * May become null, since sortResults returns null for an empty result, so readers check it
     * first.
     */
    private ArrayList<Poster> searchResults;
    private SearchAdapter searchAdapter;

    /**
     * Same tag string as SearchLandscapeFragment, so log lines from both share one tag.
     */
    static final String LOG_TAG = "SearchLandscapeFragment";

    @AfterViews
    public void initLayout() {
        etSearch.setHint(MessageUtil.getMessage("search"));
        tvNoResult.setText(MessageUtil.getMessage("no_result_found_msg"));
        viewSearchLandscape.getLayoutParams().width = Constant.SIZE.SCREEN_H / 2;
        //Setup List view
        searchResults = new ArrayList<>();
        searchAdapter = new SearchAdapter(getActivity(), searchResults);
        lvSearchLandScape.setAdapter(searchAdapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is read from the field and trimmed, so whitespace-only input takes the
                // reset branch.
                String query = etSearch.getText().toString().trim();
                if (query.length() > 0) {
                    searchAutoSuggest(etSearch);
                } else {
                    tvNoResult.setVisibility(View.GONE);
                    clearItemInListView();
                    setHeightForSearchView(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers searchAll; returning false leaves the event
                // unconsumed, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(etSearch);
                    searchAll(etSearch.getText().toString().trim());
                }
                return false;
            }
        });
        // click item and open details
        lvSearchLandScape.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etSearch.clearFocus();
                // Guards against searchResults being null after an empty result.
                if (searchResults != null) {
                    clickOnSearchItem(searchResults.get(position));
                }
            }
        });

        // scroll event of listview
        lvSearchLandScape.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    footerView.setVisibility(View.GONE);
                } else {
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        });
        // close search view when clicking background
        backgroundSearchLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(v);
                close();
                // setText fires onTextChanged, which for empty text already clears the list and
                // collapses the panel; the calls below repeat that reset directly.
                etSearch.setText("");
                etSearch.clearFocus();
                tvNoResult.setVisibility(View.GONE);
                clearItemInListView();
                setHeightForSearchView(false);
            }
        });
    }

    /**
     * Stores the field this fragment listens to; must be called before views are injected, because
     * initLayout registers listeners on it.
     */
    public void setEditTextSearchToTrack(EditTextCustom etSearch){
        this.etSearch = etSearch;
    }

    /** Search auto suggest content after stop typing an amount of time **/
    private void searchAutoSuggest(final EditTextCustom etSearch) {
        // Lazily creates the handler and one shared runnable from inherited fields; the runnable
        // reads the text when it fires, not when posted, so it searches the latest input.
        if (mHandler == null) {
            mHandler = new Handler();
            doSearchRunnable = new Runnable() {
                @Override
                public void run() {
                    inputCount = 0;
                    String query = etSearch.getText().toString().trim();
                    // Skips the request when the text is blank or mIsSearchAll is set; otherwise
                    // shows mSpinner and asks mSearchDataManager for suggestions.
                    if (query.length() > 0 && !mIsSearchAll) {
                        mSpinner.show();
                        mSearchDataManager.autoSuggestSearch(query);
                    }
                    // Removes every pending post on the handler, so only the first run to fire in
                    // a burst searches; inputCount was reset to zero above.
                    mHandler.removeCallbacksAndMessages(null);
                }
            };
        }
        // Each call posts another run with a delay shortened by 10 ms per call since the last run:
        // the first keystroke waits 1000 ms, the third 980 ms, and from the 101st call on the
        // delay is zero or below.
        long delay = 1000 - 10 * inputCount++;
        mHandler.postDelayed(doSearchRunnable, delay);
    }

    @Click
    public void btnAllResultLandscape() {
        // @Click binds by method name; blank text is ignored.
        String txtSearch = etSearch.getText().toString().trim();
        if (txtSearch.length() > 0) {
            etSearch.clearFocus();
            searchAll(txtSearch);
        }
    }

    @Override
    public void createAutoSearchLayout(List<Poster> results) {
        // If null activity
        if (getActivity() == null) { return; }
        // show no result found
        if (results.size() == 0) {
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            tvNoResult.setVisibility(View.GONE);
        }
        //check size of listview and expand
        int heightFullView = Util.convertPixelsToDp(Constant.SIZE.SCREEN_W / 2, getActivity());
        int heightTotal = getActivity().getResources().getInteger(R.integer.header_search_landscape)
                + results.size() * getActivity().getResources().getInteger(R.integer.height_item_search_landscape);
        Log.d(LOG_TAG, "[heightFullView] :" + heightFullView + " [heightTotal] :" + heightTotal);
        setHeightForSearchView(heightTotal > heightFullView ? true : false);
        //update List results
        this.searchResults = sortResults(results);
        searchAdapter.updateListAdapter(searchResults,etSearch.getText().toString().trim());
    }

    /**
     * Stable partition: posters with at least one image url keep their order and come first, then
     * those with none; e.g. A(no), B(img), C(no), D(img) becomes B, D, A, C. Builds a new list,
     * returns null for empty input and assumes each item's images and urls are non-null.
     */
    private ArrayList<Poster> sortResults(List<Poster> results) {
        ArrayList<Poster> itemsHaveImage;
        if(results.isEmpty()) {
            itemsHaveImage = null;
        } else {
            itemsHaveImage = new ArrayList();
            ArrayList<Poster> itemDontHaveImage = new ArrayList();

            for (Poster item : results) {
                if (item.images.urls.length == 0) itemDontHaveImage.add(item);
                else itemsHaveImage.add(item);
            }
            itemsHaveImage.addAll(itemDontHaveImage);
        }
        return itemsHaveImage;
    }

    /**
     * Capped height is half of SCREEN_W with the footer shown; otherwise the panel wraps its
     * content with the footer hidden.
     */
    private void setHeightForSearchView(boolean isFullView) {
        if (isFullView) {
            viewSearchLandscape.getLayoutParams().height = Constant.SIZE.SCREEN_W / 2;
            footerView.setVisibility(View.VISIBLE);
        } else {
            viewSearchLandscape.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            footerView.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing when searchResults is null; otherwise empties it in place and refreshes the
     * adapter with an empty query.
     */
    private void clearItemInListView() {
        if (searchResults != null) {
            searchResults.clear();
            searchAdapter.updateListAdapter(searchResults, "");
        }
    }
}
