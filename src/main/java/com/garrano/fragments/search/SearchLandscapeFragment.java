/*
 * Shows a landscape search panel with a SearchView and a suggestion list whose height grows to a
 * fixed cap when the results overflow. initLayout wires every listener once the views are
 * injected. Typing a non-blank query calls the inherited searchAutoSuggest, and results come back
 * through createAutoSearchLayout, which toggles the no-result text, picks the panel height and
 * swaps the adapter data. Submitting, or tapping the all-results button, hands the trimmed query
 * to searchAll, while a blank query or closing the view empties the list and collapses the panel.
 * Item clicks index searchResults directly, so it must stay the list the adapter shows.
 */
package com.garrano.fragments.search;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.garrano.api.data.Poster;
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

@EFragment(R.layout.fragment_search_landscape)
public class SearchLandscapeFragment extends AbstractSearchFragment {

    @ViewById
    LinearLayout viewSearchLandscape;
    @ViewById
    RelativeLayout footerView;
    @ViewById
    SearchView searchViewLandscape;
    @ViewById
    ListView lvSearchLandScape;
    @ViewById
    Button btnAllResultLandscape;
    @ViewById
    TextView tvNoResult;
    @ViewById
    RelativeLayout backgroundSearchLandscape;

    /**
     * Holds the list the adapter last received; after createAutoSearchLayout it is the caller's
     * own list, so clearItemInListView empties that list in place.
     */
    private List<Poster> searchResults;
    private SearchAdapter searchAdapter;

    static final String LOG_TAG = "SearchLandscapeFragment";

    @AfterViews
    public void initLayout() {
        btnAllResultLandscape.setText(MessageUtil.getMessage("all_results"));
        searchViewLandscape.setQueryHint(MessageUtil.getMessage("search"));
        tvNoResult.setText(MessageUtil.getMessage("no_result_found_msg"));
        // Panel width is half of Constant.SIZE.SCREEN_H, set on the params before the first layout
        // pass.
        viewSearchLandscape.getLayoutParams().width = Constant.SIZE.SCREEN_H / 2;
        //Setup List view
        searchResults = new ArrayList<Poster>();
        // The adapter starts over the empty list; later data goes through updateListAdapter rather
        // than a new adapter.
        searchAdapter = new SearchAdapter(getActivity(), searchResults);
        lvSearchLandScape.setAdapter(searchAdapter);
        // Auto focus on search view
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 100 ms later on the main looper, so this runs after initLayout returns;
                // setIconified(false) expands the view before focus is requested.
                searchViewLandscape.setIconified(false);
                searchViewLandscape.requestFocus();
            }
        }, 100); // 100ms delay
        //Setup event
        searchViewLandscape.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d(LOG_TAG, "onQueryTextSubmit");
                hideSoftKeyboard(searchViewLandscape);
                searchAll(query.trim());
                // Returning true marks the submit as handled, so SearchView does not launch its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(LOG_TAG, "[onQueryTextChange] : " + newText);
                // Reads the view's current query rather than newText and trims it, so input of
                // only spaces counts as empty and takes the reset branch.
                String query = searchViewLandscape.getQuery().toString().trim();
                if (query.length() > 0) {
                    searchAutoSuggest(searchViewLandscape);
                } else {
                    tvNoResult.setVisibility(View.GONE);
                    clearItemInListView();
                    setHeightForSearchView(false);
                }
                return true;
            }
        });
        // on close search view
        searchViewLandscape.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchViewLandscape.clearFocus();
                tvNoResult.setVisibility(View.GONE);
                clearItemInListView();
                setHeightForSearchView(false);
                // Returning true overrides SearchView's default close behaviour of clearing the
                // text and iconifying; only focus, the message and the list are reset here.
                return true;
            }
        });
        // click item and open details
        lvSearchLandScape.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchViewLandscape.clearFocus();
                // position indexes searchResults directly, which matches the adapter because both
                // were given the same list.
                clickOnSearchItem(searchResults.get(position));
            }
        });
        // scroll event of listview
        lvSearchLandScape.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer shows while items remain below the visible window; e.g. first 3 plus
                // visible 5 with total 8 gives 8, so the footer hides at the end of the list.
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
            }
        });
    }

    @Click
    public void btnAllResultLandscape() {
        String txtSearch = searchViewLandscape.getQuery().toString().trim();
        if (txtSearch.length() > 0) {
            searchViewLandscape.clearFocus();
            searchAll(txtSearch);
        }
    }

    /**
     * Precondition: results is non-null, since size() is called on it; returns early when the
     * fragment has no activity, as after it is detached.
     */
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
        this.searchResults = results;
        // The adapter receives the trimmed query text along with the list.
        searchAdapter.updateListAdapter(searchResults, searchViewLandscape.getQuery().toString().trim());
    }

    /**
     * Capped mode fixes the height at half of SCREEN_W and shows the footer; otherwise the panel
     * wraps its content and the footer hides. The scroll listener may toggle the footer again
     * afterwards.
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
     * Passes an empty query string along with the now empty list.
     */
    private void clearItemInListView() {
        searchResults.clear();
        searchAdapter.updateListAdapter(searchResults, "");
    }


}
