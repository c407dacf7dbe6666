/*
 * Shows one promo link either as a network image or, when the image URL ends in gif, as a
 * GifWebView. Both paths route clicks to clickedOnItem. A click opens the link's URL in a browser
 * when one is set. Otherwise, when a content pid is set, it logs an analytics event and opens that
 * content's detail screen.
 */
package com.garrano.customcontrols.PromoSlide;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.LNK;
import com.garrano.api.data.Poster;
import com.garrano.customcontrols.GifWebView;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.EnhanceItemClickUtil;
import com.garrano.utils.ImageCacheManager;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.myfragment_layout)
public class PromoItemView extends RelativeLayout {

    private static final String LOG_TAG = "PromoItemView";

    @ViewById(R.id.promo_img)
    NetworkImageView img;
    
    @ViewById(R.id.gif_promo)
    GifWebView gifPromo;
    
    LNK promo;

    public PromoItemView(Context context, LNK promo) {
        super(context);
        this.promo = promo;
    }
    
    /**
     * Runs after the annotated views are bound, so img and gifPromo are non-null here.
     */
    @AfterViews
    public void onCreateView(){
    	String imgExtendsion = GifWebView.getImgExtension(promo.image);
		if("gif".equalsIgnoreCase(imgExtendsion)){
			img.setVisibility(View.GONE);
			gifPromo.setVisibility(View.VISIBLE);
			gifPromo.loadGifImg(promo.image);
			gifPromo.setOnClickEventListenner(new GifWebView.OnClickEventListenner() {
				public void onClicked() {
					clickedOnItem();
				}
			});
		}else{
			gifPromo.setVisibility(View.GONE);
			img.setImageUrl(promo.image, ImageCacheManager.getInstance().getImageLoader());
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					clickedOnItem();
				}
			});  
		}
    }
    
    private void clickedOnItem(){
    	// The URL takes priority over the content pid. With neither set, a click does nothing.
    	if(!TextUtils.isEmpty(promo.url)){
        	EnhanceItemClickUtil.getInstance().openBrowser(promo.url, MainActivity.getInstance());
        }else if(!TextUtils.isEmpty(promo.contentPid)){
        	GAFlurryHandler.getInstance().doTrackingAtPromos(promo.contentPid);
        	boolean loadAllEpisodes = true;
        	// On the catalog page the detail screen opens without loading all episodes; on every
        	// other page it loads them all.
        	if (Constant.PAGES.CATALOG.equals(ScreenNavigation.getInstance().mSelectedPageTag)) {
        		loadAllEpisodes = false;
			}
        	// Only the pid is filled in on this Poster before it is handed to the detail screen.
        	Poster p = new Poster();
        	p.pid = promo.contentPid;
        	ScreenNavigation.getInstance().openDetailFragment(p, loadAllEpisodes);
        }
    }
}
