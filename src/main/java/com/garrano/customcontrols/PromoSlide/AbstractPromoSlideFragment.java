/*
 * Base for promo slide views. It keeps a Timer, the slide interval taken from the CMS config and
 * the promo links. It builds and updates the row of circle indicators that mark the active slide.
 * checkAndReloadData asks the data manager for fresh promos only after the configured refresh
 * period has passed since the last successful load, which is kept in shared preferences. On
 * success it cancels the running timer and hands over to the subclass's reloadData. onDestroyView
 * stops the timer and detaches the view.
 */
package com.garrano.customcontrols.PromoSlide;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.LNK;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.factories.DeviceFactory;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractPromoSlideFragment extends FrameLayout {

    final static String TAG = "PromoSlide";
    /**
     * Static, so every instance shares one interval. Each construction overwrites it with the
     * config's promosTimer.
     */
    static int sPromoTimeTick = 5000; 


    LNK[] mPromos;
    Timer mTimer;
    TimerTask mTimerTask;


    public AbstractPromoSlideFragment(Context context) {
        super(context);
        sPromoTimeTick = WebCMSDataManager.getInstance().getConfig().promosTimer;
    }

    /**
     * Create the circle promo slide control
     *
     * @param count - the number of promo slide items
     */
    protected void genPromoSlideControl(int count, LinearLayout parent) {
        // Any existing indicators are removed first, so calling this again rebuilds exactly count
        // circles that all share one layout params object.
        Context context = MainActivity.getInstance().getApplicationContext();
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(Constant.SIZE.PROMO_CONTROL_W, Constant.SIZE.PROMO_CONTROL_W);
        ll.gravity = Gravity.CENTER;
        ll.setMargins(0, 0, Constant.SIZE.PROMO_CONTROL_W / 2, 0);
        parent.removeAllViews();
        for (int i = 0; i < count; i++) {
            View v = new View(context);
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle));
            v.measure(Constant.SIZE.PROMO_CONTROL_W, Constant.SIZE.PROMO_CONTROL_W);
            parent.addView(v, ll);
            v.requestLayout();
        }
        parent.requestLayout();
    }

    /**
     * Index values from 0 to count are accepted. An index equal to count matches no child, so
     * every indicator then takes the small size.
     */
    protected void changeActivePromoSlide(LinearLayout parent, int index) {
        int count = parent.getChildCount();
        if (index <= count && index >= 0) {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(Constant.SIZE.PROMO_CONTROL_W, Constant.SIZE.PROMO_CONTROL_W);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(Constant.SIZE.PROMO_CONTROL_LARGE_W, Constant.SIZE.PROMO_CONTROL_LARGE_W);
            ll.setMargins(0, 0, Constant.SIZE.PROMO_CONTROL_W / 2, 0);
            l.setMargins(0, 0, Constant.SIZE.PROMO_CONTROL_W / 2, 0);
            for (int i = 0; i < count; i++) {
                View v = parent.getChildAt(i);
                // Only the active indicator gets the larger size. Both sizes keep the same right
                // margin of half the small width.
                if (i == index) {
                    v.setLayoutParams(l);
                } else {
                    v.setLayoutParams(ll);
                }
            }
        }
    }
    
    public abstract void reloadData();
    
    /**
     * The timer is cancelled and set to null, so the refresh callback that checks for a live timer
     * will not reload after destruction.
     */
    public void onDestroyView(){
    	Log.d(TAG, "onDestroyView: ");
    	if(mTimer != null){
    		mTimer.cancel();
    		mTimer.purge();
    		mTimer = null;
    	}
    	Util.removeViewOutOfParentView(this);
    }
    
    public void checkAndReloadData(){
		CMSConfig config = WebCMSDataManager.getInstance().getConfig();
		int promosRefreshSeconds = config.promosRefreshSeconds;
		long lastLoadPromos = SharedPreferencesUtil.getLongStore(OTTApplication.sContext, "LAST_LOAD_PROMOS", 0);
		// Worked example: promosRefreshSeconds of 600 puts expiry at the last load time plus
		// 600000 ms. A missing timestamp defaults to 0, so the first check always reloads.
		Date expTime = new Date(promosRefreshSeconds * 1000 + lastLoadPromos);
		Date currentDate = new Date();
		Log.d(TAG, "[checkAndReloadData] cur: " + currentDate + " - exp: " + expTime);
		if(currentDate.before(expTime)){
			return;
		}
    	// The flag is true only in landscape when the promo source is "contentAPI", compared
    	// without regard to case.
    	boolean isContentApiLandscape = DeviceFactory.SCREEN_MODE.LANDSCAPE == Constant.SCREENMODE && "contentAPI".equalsIgnoreCase(config.promoSlideSource);
		WebCMSDataManager.getInstance().reloadAllPromos(isContentApiLandscape, new WebCMSDataManager.ReloadPromosCallback() {
			public void finishLoadPromo(boolean isSuccessful) {				
				// The load time is stored only on success with a running timer. A failed load is
				// therefore retried on the next check.
				if(isSuccessful && mTimer != null){
					Log.d(TAG, "[finishLoadPromo] " + isSuccessful);
					SharedPreferencesUtil.setLongStore(OTTApplication.sContext, "LAST_LOAD_PROMOS", new Date().getTime());
					// The timer is stopped before reloadData so that the old slide schedule does
					// not keep running alongside the new data.
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
					reloadData();
				}				
			}
		});

    }

}
