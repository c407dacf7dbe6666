/*
 * Pager adapter that repeats the promo array LOOP times: position p shows promo p mod length,
 * built fresh as a PromoSlideItem_v2. A null or empty array gives 0 pages, one promo gives 1, and
 * otherwise the count is 100 times the length. POSITION_NONE makes notifyDataSetChanged rebuild
 * every page after reloadData.
 */
package com.garrano.customcontrols.PromoSlide_v2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrano.api.data.LNK;

public class PromoSlide_v2_Adapter extends PagerAdapter {
	private final int LOOP = 100;
	Context mContext;
	LNK[] mPromos;

	public PromoSlide_v2_Adapter(Context context, LNK[] promos) {
		mContext = context;
		mPromos = promos;
	}

	public int getStartIndex() {
		if (getCount() == 0) {
			return 0;
		}
		int idx = getCount() / 2;
		// Rounds the midpoint down to a multiple of the length so the start shows the first promo.
		// For example, 3 promos give 300 / 2 = 150, and 150 - 150 % 3 = 150.
		return idx - idx % mPromos.length;
	}

	@Override
	public int getCount() {
		return (mPromos != null && mPromos.length > 0) ? ((mPromos.length != 1) ? (LOOP * mPromos.length)
				: 1) : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (LinearLayout) object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		PromoSlideItem_v2 promo = PromoSlideItem_v2_.build(mContext);
		promo.setData(mPromos[position % mPromos.length]);

		container.addView(promo);

		return promo;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((LinearLayout) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void reloadData(LNK[] promos) {
		mPromos = promos;
		notifyDataSetChanged();
	}
}
