/*
 * Shows one promo poster as a vertical item. The first cover image goes either into an ImageView
 * through the Volley image loader or, for a gif, into a GifWebView that forwards clicks to the
 * OnPromoItemClick callback. The promo constructor finds the views, binds the cover and then sizes
 * both views, in that order. updateSelectedItem switches the arrow and frame colours between black
 * and white.
 */
package com.garrano.customcontrols.PromoSlide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garrano.api.data.CMSPromo;
import com.garrano.customcontrols.GifWebView;
import com.garrano.utils.Constant;
import com.garrano.utils.ImageCacheManager;
import com.talrimex.mytv.R;

public class CustomPromoSlideItem extends LinearLayout {
	/**
	 * Poster width and height in pixels, set by initSize.
	 */
	int w;
	int h;
	LinearLayout linearLayoutImg;
	ImageView imgPoster;
	TextView txtArrow;
	GifWebView gifWebView;
	CMSPromo promo;
	OnPromoItemClick onPromoItemClick;
	LinearLayout linearLayoutParent;

	public CustomPromoSlideItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * The layout-based constructors only inflate and find views, so promo stays null and no image
	 * or size is applied.
	 */
	public CustomPromoSlideItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CustomPromoSlideItem(Context context, CMSPromo promo, OnPromoItemClick onPromoItemClick) {
		super(context);
		this.promo = promo;
		this.onPromoItemClick = onPromoItemClick;
		// initData and initSize both use the views that initView finds, so initView must run
		// first.
		initView();
		initData();
		initSize();
	}

	private void initView() {
		inflate(getContext(), R.layout.promo_slide_poster_item, this);
		imgPoster = (ImageView) findViewById(R.id.img_item);
		txtArrow = (TextView) findViewById(R.id.text_view_arrow);
		linearLayoutImg = (LinearLayout) findViewById(R.id.linear_layout_img_item);
		linearLayoutParent = (LinearLayout) findViewById(R.id.linear_layout_parent);
		gifWebView = (GifWebView)findViewById(R.id.gif_promo_poster_vertical);
	}

	private void initData() {
		// With no covers, no image is loaded and the image container keeps its layout visibility.
		if (promo.images.covers.length > 0) {			
			String imgExtendsion = GifWebView.getImgExtension(promo.images.covers[0].url);
			// The extension check ignores case. Every non-gif cover goes through Volley, and a
			// load error is ignored.
			if(!"gif".equalsIgnoreCase(imgExtendsion)){                    
	            //image loader
				ImageLoader imageLoader = ImageCacheManager.getInstance().getImageLoader();
				imageLoader.get(promo.images.covers[0].url, new ImageLoader.ImageListener() {
				public void onErrorResponse(VolleyError error) {
				}

				// Volley may call this at once with a null bitmap before the download ends, so the
				// container is shown and the bitmap is set only when one is present.
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					linearLayoutImg.setVisibility(View.VISIBLE);
					if (response.getBitmap() != null) {
						imgPoster.setImageBitmap(response.getBitmap());
					}
				}
				});
			}else{
				linearLayoutImg.setVisibility(View.VISIBLE);
				imgPoster.setVisibility(View.GONE);
				gifWebView.loadGifImg(promo.images.covers[0].url);
				// Only the gif path registers a click here, and it passes the image container and
				// the promo to the callback.
				gifWebView.setOnClickEventListenner(new GifWebView.OnClickEventListenner() {
					@Override
					public void onClicked() {
						onPromoItemClick.onClick(linearLayoutImg, promo);
					}
				});
			}
		}
	  
	}

	private void initSize() {
		// Worked example: POSTER_W of 270 gives w = 135. h is then w*195/135, which is 195. Using
		// 135F keeps the fraction until rounding, so w = 100 gives 144.44, rounded to 144.
		w = Math.round(Constant.SIZE.POSTER_W * 50 / 100);
		h = Math.round(w * 195 / 135F);
		imgPoster.getLayoutParams().width = w;
		imgPoster.getLayoutParams().height = h;
		gifWebView.getLayoutParams().width = w;
		gifWebView.getLayoutParams().height = h;
	}


	/**
	 * A checked item turns the arrow and the image frame white, and an unchecked one turns them
	 * black.
	 */
	public void updateSelectedItem(boolean isChecked) {
		if (!isChecked) {
			txtArrow.setTextColor(getResources().getColor(R.color.black));
			linearLayoutImg.setBackgroundColor(getResources().getColor(R.color.black));
		} else {
			txtArrow.setTextColor(getResources().getColor(R.color.white));
			linearLayoutImg.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	public interface OnPromoItemClick {
		public void onClick(View view, CMSPromo promo);
	}
}
