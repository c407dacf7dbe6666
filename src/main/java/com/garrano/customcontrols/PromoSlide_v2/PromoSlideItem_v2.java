/*
 * Shows one promo page of the carousel and handles taps on it. setData stores the link and loads
 * its image on the UI thread through the shared image loader. initLayout runs once the views are
 * bound: it enlarges the image by the shadow size on every side and attaches a drop shadow. A tap
 * routes the stored link to a browser, the live player, a nested catalog carousel or a detail
 * screen, testing those cases in that order.
 */
package com.garrano.customcontrols.PromoSlide_v2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrano.ShadowHelper.ShadowProperty;
import com.garrano.ShadowHelper.ShadowViewHelper;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.LNK;
import com.garrano.api.data.Poster;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.customcontrols.NetworkImageViewEx;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.EnhanceItemClickUtil;
import com.garrano.utils.ImageCacheManager;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The layout is inflated by the AndroidAnnotations-generated subclass, so instances are built
 * through PromoSlideItem_v2_.build rather than by calling this constructor directly.
 */
@EViewGroup(R.layout.promo_slide_item_view_v2)
public class PromoSlideItem_v2 extends LinearLayout {

	@ViewById
	NetworkImageViewEx ivPromoSlideItem;

	@ViewById
	RelativeLayout promoSlideItemMainLayout;

	/**
	 * Set by setData and read again when the item is clicked.
	 */
	LNK mPromo;

	public PromoSlideItem_v2(Context context) {
		super(context);
	}

	public void setData(LNK data) {
		mPromo = data;

		// Loading is posted to the UI thread so setData can be called from any thread. mPromo is
		// read only when the runnable runs, so a later setData that lands before it wins.
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				String imageUrl = mPromo.image;
				if(TextUtils.isEmpty(imageUrl)) {
					imageUrl = mPromo.image;
				}

				ivPromoSlideItem.setImageUrl(imageUrl,
						ImageCacheManager.getInstance().getImageLoader());
			}
		});
	}

	@Click(R.id.iv_promo_slide_item)
	public void onItemClick() {
		clickedOnItem(mPromo);
	}

	@AfterViews
	public void initLayout() {

		int width = Constant.PROMO_SLIDE_ITEM_V2.SIZE.WIDTH;
		int height = Constant.PROMO_SLIDE_ITEM_V2.SIZE.HEIGHT;
		int shadowSize = Constant.PROMO_SLIDE_ITEM_V2.SHADOW_SIZE;

		// Adds the shadow on both sides: with a width of 300 and a shadow size of 10, the image
		// view becomes 320 wide.
		ivPromoSlideItem.getLayoutParams().width = width + shadowSize * 2;
		ivPromoSlideItem.getLayoutParams().height = height + shadowSize * 2;

		ShadowViewHelper
				.bindShadowHelper(new ShadowProperty()
						.setShadowColor(0x77000000)
						.setShadowDy(
								Constant.PROMO_SLIDE_ITEM_V2.SHADOW_WIDTH)
						.setShadowRadius(
								Constant.PROMO_SLIDE_ITEM_V2.SHADOW_RADIUS),
						ivPromoSlideItem);
	}

	/**
	 * The first matching case wins. A link with an empty url and an empty contentPid does nothing.
	 */
	private void clickedOnItem(LNK promo) {

		// click into outside link
		if (!TextUtils.isEmpty(promo.url)) {
			EnhanceItemClickUtil.getInstance().openBrowser(promo.url,
					MainActivity.getInstance());
		}
		// click into channel live play
		else if (!TextUtils.isEmpty(promo.contentPid)
				&& APIConstant.ContentType.LIVE_CHANNEL.equals(APIUtil
						.getContentType(promo.contentPid))) {
			EnhanceItemClickUtil.getInstance().openPlayer(promo.contentPid);
		}
		// click into nested catalog
		else if(!TextUtils.isEmpty(promo.contentPid) &&
				APIConstant.ContentType.SUBNAV.equals(APIUtil.getContentType(promo.contentPid))){
			EnhanceItemClickUtil.getInstance().openCatalogCarousel(promo.contentPid);

		}
		// open vod or catalog detail related to pid
		else if (!TextUtils.isEmpty(promo.contentPid)) {

			// Only this fallback branch records a promo tracking event.
			GAFlurryHandler.getInstance().doTrackingAtPromos(promo.contentPid);

			boolean loadAllEpisodes = true;
			// Details opened while the catalog page is selected skip loading all episodes; from
			// any other page, all episodes load.
			if (Constant.PAGES.CATALOG
					.equals(ScreenNavigation.getInstance().mSelectedPageTag)) {
				loadAllEpisodes = false;
			}
			// Only pid is filled in, so the detail screen starts from a Poster that carries just
			// the id.
			Poster p = new Poster();
			p.pid = promo.contentPid;

			ScreenNavigation.getInstance().openDetailFragment(p,
					loadAllEpisodes);
		}
	}
}
