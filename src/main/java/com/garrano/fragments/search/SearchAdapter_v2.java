/*
 * Text-only variant of the result adapter. Each AbstractModel row shows its title, with the part
 * matching boldText set in bold, and its upper-cased search type. Recycled rows are reused through
 * a tagged view holder.
 */
package com.garrano.fragments.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrano.api.data.AbstractModel;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.List;
import java.util.Locale;

public class SearchAdapter_v2 extends BaseAdapter {
	private Context mContext;
	private List<AbstractModel> results;

	private String boldText = "";

	public SearchAdapter_v2(Context _context, List<AbstractModel> _results) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SearchResultListViewHolder viewHolder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.custom_search_item_v2, parent, false);

			viewHolder = new SearchResultListViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SearchResultListViewHolder) view.getTag();
		}

		AbstractModel model = results.get(position);
		// boldText comes from the last updateListAdapter call, so the highlight follows the query
		// the list was built for.
		viewHolder.tvTitle.setText(Util.makeSectionOfTextBold(model.title, boldText));
		viewHolder.tvGenre.setText(model.searchType.toUpperCase(Locale.getDefault()));
		return view;
	}

	/*
	 * Update Data when get Movie List New
	 */
	public void updateListAdapter(List<AbstractModel> models, String _boldText) {
		// A null list leaves both the rows and the highlight text unchanged; otherwise both are
		// replaced before the redraw.
		if (models != null) {
			// update
			boldText = _boldText;
			results = models;
			notifyDataSetChanged();
		}
	}

	private class SearchResultListViewHolder {
		TextView tvTitle;
		TextView tvGenre;

		public SearchResultListViewHolder(View base) {
			// The title id comes from the api module's resources, while the type id comes from the
			// app's own.
			tvTitle = (TextView) base.findViewById(com.garrano.api.R.id.title);
			tvGenre = (TextView) base.findViewById(R.id.type);
		}
	}

	// end public class SearchResultListViewHolder
}
