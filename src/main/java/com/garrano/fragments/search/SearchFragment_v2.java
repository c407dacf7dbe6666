/*
 * Search screen built on an EditTextCustom. Text changes feed a delayed auto-suggest, and the
 * keyboard's search action runs a full search. Suggestion results come back into
 * createAutoSearchLayout as thumbnail rows, with items that have images first, followed by a
 * trailing view-all row. The screen keeps its own copy of the delay logic because the base version
 * reads a SearchView, but both share the base class's handler, keystroke count, runnable and
 * mIsSearchAll flag. Closing clears the text, drops pending requests and hides the keyboard.
 */
package com.garrano.fragments.search;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.api.data.Poster;
import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search_v2)
public class SearchFragment_v2 extends AbstractSearchFragment {
	@ViewById
	Button btnClose;
	@ViewById
	EditTextCustom etSearch;

	@ViewById
	LinearLayout searchResult;
	@ViewById
	LinearLayout llClose;

	@AfterViews
	public void initLayout() {
		btnClose.setText(MessageUtil.getMessage("close"));
		etSearch.setHint(MessageUtil.getMessage("search"));

		etSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence newText, int start,
					int before, int count) {
				String query = newText.toString().trim();
				// Blank text clears the list instead of scheduling a request.
				if (query.length() > 0) {
					searchAutoSuggest(etSearch);
				} else {
					searchResult.removeAllViews();
				}
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only the search action triggers a full search. Returning false leaves the event
		        // unconsumed, so the editor's default handling still runs.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	// hide softkeyboadr
					hideSoftKeyboard(etSearch);
		            searchAll(etSearch.getText().toString().trim());
		        }
		        return false;
		    }
		});
	}
	
	private void searchAutoSuggest(final EditTextCustom etSearch) {
		// The runnable is created once and captures the etSearch passed on that first call,
		// reading its text whenever it fires.
		if (mHandler == null) {
			mHandler = new Handler();
			doSearchRunnable = new Runnable() {
				public void run() {
					inputCount = 0;
					String query = etSearch.getText().toString().trim();
					if (query.length() > 0 && !mIsSearchAll) {
						// open spinner
						mSpinner.show();
						mSearchDataManager.autoSuggestSearch(query);
					}
					mHandler.removeCallbacksAndMessages(null);
				}
			};
		}
		// Same timing as the base class: 1000 ms minus 10 ms per earlier keystroke, so the fourth
		// keystroke posts at 970 ms. The first copy to run resets the count and removes the rest.
		long delay = 1000 - inputCount * 10;
		inputCount++;
		mHandler.postDelayed(doSearchRunnable, delay);
	}

	@Click
	public void llClose() {
		llClose.setEnabled(false);
		// hide keyboard
		etSearch.clearFocus();
		// Clearing the text fires onTextChanged with a blank query. That empties the list without
		// posting a request, and then close() drops any request still pending.
		etSearch.setText("");
		close();
		Util.hideSoftKeyboard(getActivity());
	}

	@Override
	public void createAutoSearchLayout(List<Poster> results) {
		searchResult.removeAllViews();
		if (results != null && results.size() > 0) {
			// items with a thumbnail first, then those without
			ArrayList<Poster> itemHasImage = new ArrayList<>();
			ArrayList<Poster> itemDontHasImage = new ArrayList<>();
			for(final Poster item : results){
				// images.urls is read without a null check, so every result must carry a non-null
				// array.
				if(item.images.urls.length == 0){
					itemDontHasImage.add(item);
				}else{
					itemHasImage.add(item);
				}
			}
			itemHasImage.addAll(itemDontHasImage);

			Log.e("[Alex Sample]", "itemHasImage lenght: " + itemHasImage.size());
			for(final Poster item : itemHasImage){
				// inflater layout
				View v = LayoutInflater.from(OTTApplication.sContext).inflate(R.layout.fragment_search_landscape_item, null);

				final NetworkImageView imgThumbnail = (NetworkImageView) v.findViewById(R.id.img_search_landscape_item);
				final TextView tvTitle = (TextView) v.findViewById(R.id.title_search_landscape_item);
				final TextView tvDetail = (TextView) v.findViewById(R.id.detail_search_landscape_item);
				// Rows without an image get no URL set, so the thumbnail keeps whatever the layout
				// defines.
				if(item.images.urls.length != 0){
					imgThumbnail.setImageUrl(item.images.urls[0].url,
							OTTApplication.getInstance().getImageLoader());
				}
				tvTitle.setText(item.title);
				tvDetail.setText(item.searchType.toUpperCase(Locale.getDefault()));
				final View row = v.findViewById(R.id.searchItem);
				searchResult.addView(v);

				row.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						etSearch.clearFocus();
						// The tapped row is tinted with the page background before the item opens.
						v.setBackgroundColor(getResources().getColor(R.color.page_background));
						clickOnSearchItem(item);
					}           
				}); 
			}	   
			// inflater layout
			View v = LayoutInflater.from(OTTApplication.sContext).inflate(R.layout.custom_search_item, null);
			final View row = v.findViewById(R.id.searchItem);
			TextView txt = (TextView) v.findViewById(com.garrano.api.R.id.title);
			// Unlike the first version, the trailing row gets no alternating tint, and its label
			// is upper-cased.
			txt.setText(MessageUtil.getMessage("view_all_results").toUpperCase(Locale.getDefault()));
			searchResult.addView(v);

			row.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(getResources().getColor(R.color.header_background));
					etSearch.clearFocus();
					String txtSearch = etSearch.getText().toString().trim();
					searchAll(txtSearch);
				}           
			});  
			GAFlurryHandler.getInstance().analyticsLogScreen(
					"SearchPage: Details shown");
		} else {
			// Null or empty results show one message row with no click handler.
			View v = LayoutInflater.from(OTTApplication.sContext).inflate(R.layout.custom_search_item, null);

			TextView txt = (TextView) v.findViewById(com.garrano.api.R.id.title);
			txt.setText(MessageUtil.getMessage("no_result_found_msg"));
			searchResult.addView(v);
		}
	}
}
