/*
 * ListView adapter that shows each search result Poster as a row with a thumbnail, a title and its
 * upper-cased search type. Rows reuse recycled views through a view holder stored in the view's
 * tag, and updateListAdapter swaps in a new list and redraws.
 */
package com.garrano.fragments.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.api.data.Poster;
import com.talrimex.mytv.R;

import java.util.List;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter {
	private Context mContext;
	private List<Poster> results;

	private String boldText = "";

	public SearchAdapter(Context _context, List<Poster> _results) {
		mContext = _context;
		results = _results;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SearchResultListViewHolder viewHolder = null;

		// Only a freshly inflated row builds a holder. A recycled row already carries one in its
		// tag, which saves repeating the three findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.fragment_search_landscape_item, parent, false);

			viewHolder = new SearchResultListViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SearchResultListViewHolder) view.getTag();
		}

		Poster model = results.get(position);
		String url = "";

		// Only the first image is used. With no images the URL stays empty, and NetworkImageView
		// then shows the placeholder set just below as its default image.
		if (model.images.urls.length > 0) {
			url = model.images.urls[0].url;
		}

		viewHolder.imgThumbnail.setErrorImageResId(R.drawable.placeholder);
		viewHolder.imgThumbnail.setDefaultImageResId(R.drawable.placeholder);
		viewHolder.imgThumbnail.setImageUrl(url, OTTApplication.getInstance().getImageLoader());
		viewHolder.tvTitle.setText(model.title);
		// searchType is upper-cased without a null check, so every result must carry one.
		viewHolder.tvDetail.setText(model.searchType.toUpperCase(Locale.getDefault()));

		return view;
	}

	/*
	 * Update Data when get Movie List New
	 */
	public void updateListAdapter(List<Poster> models, String _boldText) {
		// A null list is ignored, leaving the current rows and bold text as they were.
		if (models != null) {
			// update
			boldText = _boldText;
			results = models;
			notifyDataSetChanged();
		}
	}

	private class SearchResultListViewHolder {
		NetworkImageView imgThumbnail;
		TextView tvTitle;
		TextView tvDetail;

		public SearchResultListViewHolder(View base) {
			imgThumbnail = (NetworkImageView) base.findViewById(R.id.img_search_landscape_item);
			tvTitle = (TextView) base.findViewById(R.id.title_search_landscape_item);
			tvDetail = (TextView) base.findViewById(R.id.detail_search_landscape_item);
		}
	}

	// end public class SearchResultListViewHolder
}
