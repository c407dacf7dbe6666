/*
 * Deprecated landscape promo view group whose reloadData does nothing; its weights are the
 * percentages of device width that PromoSlideLandscapeItem uses for its poster and banner columns.
 */
package com.garrano.customcontrols.PromoSlide;

import android.content.Context;

import com.talrimex.mytv.R;

import org.androidannotations.annotations.EViewGroup;

@Deprecated
@EViewGroup(R.layout.fragment_promo_landscape)
public class PromoSlideLandscapeFragment extends AbstractPromoSlideFragment {
	
	public static final int WEIGHT_POSTER_LARGE = 20;
	public static final int WEIGHT_BANNER = 69;
	
	public PromoSlideLandscapeFragment(Context c) {
		super(c);
	}

	@Override
	public void reloadData() {
	}

}
