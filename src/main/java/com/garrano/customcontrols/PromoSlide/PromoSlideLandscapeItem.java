/*
 * Lays out one landscape promo item: a poster column and a banner column sized as percentages of
 * device width, each filled from the promo's first cover or banner. An image whose URL extension
 * is gif is shown in a GifWebView, and clicking it opens the promo's poster detail. Other images
 * load into a NetworkImageView through the shared image loader. A click on the item container is
 * passed to the supplied listener together with the promo.
 */
package com.garrano.customcontrols.PromoSlide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.CMSPromo;
import com.garrano.customcontrols.GifWebView;
import com.garrano.utils.Constant;
import com.garrano.utils.ImageCacheManager;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@SuppressLint("ValidFragment")
@EViewGroup(R.layout.fragment_promo_landscape_item)
public class PromoSlideLandscapeItem extends LinearLayout {

	@ViewById(R.id.text_view_promo_title)
	TextView txtTitle;
	@ViewById(R.id.frame_layout_promo_banner)
	FrameLayout frameLayoutBanner;
	@ViewById(R.id.gif_promo_banner)
	GifWebView gifPromoBanner;
	@ViewById(R.id.linear_layout_promo_poster_large)
	LinearLayout linearLayoutPosterLarge;
	@ViewById(R.id.promo_banner)
	NetworkImageView imgBanner;
	@ViewById(R.id.promo_poster_large)
	NetworkImageView imgPosterLarge;
	@ViewById(R.id.gif_promo_poster_large)
	GifWebView gifPromoPoster;
	@ViewById(R.id.text_view_promo_desciption)
	TextView txtDesciption;
	@ViewById(R.id.linear_layout_promo_view)
    LinearLayout linearLayoutPromoView;

	CustomPromoSlideItem.OnPromoItemClick onPromoItemClick;
	CMSPromo promo;
    
    /**
     * Only stores the promo and the listener; the child views are not bound yet, so no view work
     * happens here.
     */
    public PromoSlideLandscapeItem(Context context, CMSPromo promo, CustomPromoSlideItem.OnPromoItemClick onPromoItemClick) {
		super(context);
		
		this.promo = promo;
		this.onPromoItemClick = onPromoItemClick;
	}
    
    @AfterViews
    public void onCreateView() {

		initSize();
    	initData();
    }

	/**
	 * Poster size in pixels, computed by initSize.
	 */
	private int width, height;
	private void initSize() {
		// The columns are 20 and 69 percent of device width; on a 1000 px wide device that is 200
		// and 690 px.
		linearLayoutPosterLarge.getLayoutParams().width = Util.getWidthOfDevice(MainActivity.getInstance()) * PromoSlideLandscapeFragment.WEIGHT_POSTER_LARGE / 100;
		frameLayoutBanner.getLayoutParams().width = Util.getWidthOfDevice(MainActivity.getInstance()) * PromoSlideLandscapeFragment.WEIGHT_BANNER / 100;

		// Poster height is the promo height less 50 dp, and its width follows a 135:195 ratio in
		// integer arithmetic: a height of 390 gives 390*135/195 = 270.
		height = Math.round(Constant.SIZE.PROMO_HEIGHT - Util.convertDpToPixel(50, MainActivity.getInstance()));
		width = Math.round(height * 135 / 195);
		imgPosterLarge.getLayoutParams().width = width;
        imgPosterLarge.getLayoutParams().height = height;

		gifPromoPoster.getLayoutParams().width = width;
		gifPromoPoster.getLayoutParams().height = height;

	}

	private void initData() {
		String imgExtendsion;
		// promo.images and its banners and covers arrays are read without null checks, so all must
		// be present; an empty array loads an empty URL instead.
		if(promo.images.banners.length > 0) {
			imgExtendsion = GifWebView.getImgExtension(promo.images.banners[0].url);
			// A gif banner swaps the NetworkImageView for the GifWebView, and clicks on it go
			// straight to the poster detail screen rather than through onPromoItemClick.
			if("gif".equalsIgnoreCase(imgExtendsion)) {
				imgBanner.setVisibility(View.GONE);
				gifPromoBanner.setVisibility(View.VISIBLE);
				gifPromoBanner.loadGifImg(promo.images.banners[0].url);
				gifPromoBanner.setOnClickEventListenner(new GifWebView.OnClickEventListenner() {
					
					@Override
					public void onClicked() {
						ScreenNavigation.getInstance().openDetailFragment(promo.poster, true);
					}
				});
			} else {
				//Hide gif webview
				gifPromoBanner.setVisibility(View.GONE);
				// Only the GifWebView is hidden here; imgBanner keeps whatever visibility the
				// layout gives it.
				imgBanner.setImageUrl(promo.images.banners[0].url, ImageCacheManager.getInstance().getImageLoader());
			}	
		} else {
			imgBanner.setImageUrl("", ImageCacheManager.getInstance().getImageLoader());
		}
		if(promo.images.covers.length > 0) {
			imgExtendsion = GifWebView.getImgExtension(promo.images.covers[0].url);
			if("gif".equalsIgnoreCase(imgExtendsion)) {
				gifPromoPoster.setVisibility(View.VISIBLE);
				imgPosterLarge.setVisibility(View.GONE);
				gifPromoPoster.loadGifImg(promo.images.covers[0].url);
				gifPromoPoster.setOnClickEventListenner(new GifWebView.OnClickEventListenner() {
					
					@Override
					public void onClicked() {
						ScreenNavigation.getInstance().openDetailFragment(promo.poster, true);
					}
				});
			} else {
				gifPromoPoster.setVisibility(View.GONE);				
				imgPosterLarge.setImageUrl(promo.images.covers[0].url, ImageCacheManager.getInstance().getImageLoader());
			}
		} else {
			imgPosterLarge.setImageUrl("", ImageCacheManager.getInstance().getImageLoader());
		}		
		txtTitle.setText(promo.title);
		txtDesciption.setText(promo.shortDescription);
	}
    
	@Click
    public void linearLayoutPromoView(){
		if(onPromoItemClick!=null){
			onPromoItemClick.onClick(linearLayoutPromoView, promo);
		}
    }
}
