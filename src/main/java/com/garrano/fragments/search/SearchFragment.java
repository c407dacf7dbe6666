/*
 * Search screen built on a platform SearchView. Typing feeds the base class's delayed
 * auto-suggest, submitting runs a full search, and suggestion results come back into
 * createAutoSearchLayout, which rebuilds the list below the box. Each suggestion row opens its
 * item through clickOnSearchItem, and a trailing row runs the full search on the current query.
 * Clearing the box or closing the SearchView empties the list.
 */
package com.garrano.fragments.search;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.api.data.Poster;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search)
public class SearchFragment extends AbstractSearchFragment {
	@ViewById
	Button btnClose;
	@ViewById
	SearchView searchView;

	@ViewById
	LinearLayout searchResult;

	@AfterViews
	public void initLayout() {
		btnClose.setText(MessageUtil.getMessage("close"));
		searchView.setQueryHint(MessageUtil.getMessage("search"));

		// Get Focus to open keyboard
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchView.setIconified(false);
				searchView.requestFocus();
			}
		}, 100);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				String query = newText.trim();
				// Blank or whitespace-only text schedules no request and clears the old
				// suggestions instead.
				if (query.length() > 0) {
					searchAutoSuggest(searchView);
				} else {
					searchResult.removeAllViews();
				}

				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				query = query.trim();
				// Submit skips the delay and runs the full search at once.
				searchAll(query);
				return true;
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener (){
			@Override
			public boolean onClose() {
				searchView.clearFocus();
				searchResult.removeAllViews();
				// Returning true overrides the SearchView's default close behaviour of clearing
				// the query and collapsing, so only the focus and the list are cleared.
				return true;
			}

		});
	}

	@Click
	public void btnClose() {
		// Disabled first so that a second tap cannot run close() again.
		btnClose.setEnabled(false);
		// hide keyboard
		searchView.clearFocus();
		close();
	}

	@Override
	public void createAutoSearchLayout(List<Poster> results) {
		searchResult.removeAllViews();
		if (results != null && results.size() > 0) {
			int i = 0;
			for (final Poster item : results) {
				// inflater layout
				View v = LayoutInflater.from(OTTApplication.sContext).inflate(R.layout.custom_search_item, null);
				TextView txt = (TextView) v.findViewById(com.garrano.api.R.id.title);
				txt.setText(item.title);

				txt = (TextView) v.findViewById(R.id.type);
				// The type label is a localized message keyed by the item's search type.
				txt.setText(MessageUtil.getMessage(item.searchType));

				final View row = v.findViewById(R.id.searchItem);
				// Rows at odd positions get the alternate background, and i keeps counting into
				// the trailing row. With three results, rows 1 and 3 (the view-all row) are
				// tinted; with two results only row 1 is.
				if (i++ % 2 == 1) {
					row.setBackgroundColor(OTTApplication.getInstance().getResources().getColor(R.color.search_item_bg_1));
				}
				searchResult.addView(v);

				row.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						searchView.clearFocus();
						v.setBackgroundColor(getResources().getColor(R.color.header_background));

						clickOnSearchItem(item);
					}           
				}); 
			}	   
			// inflater layout
			View v = LayoutInflater.from(OTTApplication.sContext).inflate(R.layout.custom_search_item, null);
			final View row = v.findViewById(R.id.searchItem);
			if (i++ % 2 == 1) {
				row.setBackgroundColor(getResources().getColor(R.color.search_item_bg_1));
			}
			TextView txt = (TextView) v.findViewById(com.garrano.api.R.id.title);
			txt.setText(MessageUtil.getMessage("view_all_results"));
			searchResult.addView(v);

			row.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(getResources().getColor(R.color.header_background));
					searchView.clearFocus();
					// Reads the query at click time, not the one the suggestions were built from.
					String txtSearch = searchView.getQuery().toString().trim();
					searchAll(txtSearch);
				}           
			});  
			GAFlurryHandler.getInstance().analyticsLogScreen(
					"SearchPage: Details shown");
		} else {
			// Null or empty results show a single message row with no click handler.
			View v = LayoutInflater.from(OTTApplication.sContext).inflate(R.layout.custom_search_item, null);

			TextView txt = (TextView) v.findViewById(com.garrano.api.R.id.title);
			txt.setText(MessageUtil.getMessage("no_result_found_msg"));
			searchResult.addView(v);
		}
	}
}
