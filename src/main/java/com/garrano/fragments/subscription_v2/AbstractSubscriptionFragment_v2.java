/*
 * Base for the v2 subscription screens. Subclasses supply loadData, and checkAndReloadData decides
 * whether the cached subscriptions can be shown now or must be fetched again first.
 */
package com.garrano.fragments.subscription_v2;

import android.util.Log;

import com.garrano.OTTApplication;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.fragments.AbstractFragment;

import java.util.Date;

public abstract class AbstractSubscriptionFragment_v2 extends AbstractFragment {

	static final String TAG = "SubsriptionFragment";

	public abstract void loadData();

	/**
	 * Uses the cached subscriptions while they are fresh, otherwise reloads them
	 * from the CMS before calling {@link #loadData()}.
	 */
	public void checkAndReloadData() {
		CMSConfig config = WebCMSDataManager.getInstance().getConfig();
		int subRefreshSeconds = config.subscriptionRefreshSeconds;
		long lastLoadSubscriptions = SharedPreferencesUtil.getLongStore(
				OTTApplication.sContext, "LAST_LOAD_SUBSCRIPTIONS", 0L);

		// Expiry = last load in ms + refresh seconds × 1000. Example: 300 s after 1,000,000 ms
		// gives 1,300,000 ms. The long literal keeps the product from overflowing int. A missing
		// preference defaults to 0, so the data reloads.
		Date expTime = new Date(subRefreshSeconds * 1000L
				+ lastLoadSubscriptions);
		Date currentDate = new Date();

		Log.d(TAG, "[checkAndReloadData] cur: " + currentDate + " - exp: " + expTime);
		if (currentDate.before(expTime)) {
			loadData();
		} else {
			WebCMSDataManager.getInstance().loadAllSubscription(
					new WebCMSDataManager.ReloadPromosCallback() {

						@Override
						public void finishLoadPromo(boolean hasReloadPromo) {
							// The timestamp is stored and loadData runs only when the reload
							// succeeded and the fragment is still attached. Otherwise nothing is
							// shown.
							if (hasReloadPromo
									&& getActivity() != null) {
								Log.d(TAG, "[finishLoadSubscription] "+hasReloadPromo);
								SharedPreferencesUtil.setLongStore(
										OTTApplication.sContext,
										"LAST_LOAD_SUBSCRIPTIONS", new Date()
												.getTime());
								loadData();
							}
						}
					});
		}
	}
}
