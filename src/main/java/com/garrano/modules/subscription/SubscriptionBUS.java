/*
 * Runs subscription add and remove requests and routes each result to a fragment or to
 * SubscriptionPopup. It also refreshes the app-wide subscription caches kept in OTTApplication
 * statics. processSubscription makes a new SubscriptionDataManager with this object as its
 * delegate. The manager answers through finishAddSubscription or finishRemoveSubscription, which
 * route the result, broadcast, track analytics and, on success, reload both caches. The static
 * helpers open the upsell screen or popup and filter configured subscriptions by type and rights.
 * For a fragment to receive the result, setSubscriptionFragmentDelegate must be called before
 * processSubscription.
 */
package com.garrano.modules.subscription;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Subscription;
import com.garrano.api.data.UserContent;
import com.garrano.api.data.UserSubscription;
import com.garrano.api.datamanager.SubscriptionDataManager;
import com.garrano.api.datamanager.SubscriptionDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIUtil;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.subscription.SubscriptionPopup.SUBCRIPTION_TYPE;
import com.garrano.modules.subscription.SubscriptionPopup.SUBSCRIPTION_ACTION;
import com.garrano.modules.subscription.SubscriptionPopup.SubscriptionDelegate;
import com.garrano.utils.Constant;
import com.garrano.utils.ImageDownloadUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SubscriptionBUS implements SubscriptionDelegate, SubscriptionDataManagerDelegate {

	private SubscriptionDataManager mSubscriptionDataManager;
	/**
	 * Stays null until processSubscription runs; while null, the finish callbacks skip the
	 * broadcast and tracking.
	 */
	private String mPackageSubscriptionId = null;
	/**
	 * Implemented by screens that want the add or remove outcome instead of the popup.
	 */
	public static interface SubscriptionFragmentDelegate {
		void processSubscriptionResult(boolean result);
	}

	private SubscriptionFragmentDelegate mSubscriptionFragmentDelegate;

	@Override
	public void processSubscription(String packageSubscriptionId, String packageProductId, SUBCRIPTION_TYPE type) {
		// A fresh manager per request, with this object as its delegate, receives that request's
		// finish callback.
		mSubscriptionDataManager = new SubscriptionDataManager();
		mSubscriptionDataManager.setDelegate(this);
		mPackageSubscriptionId = packageSubscriptionId;

		// BUY adds the subscription, and every other type removes it. OTTApplication.sToken must
		// be non-null here.
		if( SUBCRIPTION_TYPE.BUY.equals(type) )
			mSubscriptionDataManager.addSubscription(packageSubscriptionId, packageProductId, OTTApplication.sToken.token);
		else
			mSubscriptionDataManager.removeSubscription(packageSubscriptionId, packageProductId, OTTApplication.sToken.token);
	}

	@Override
	public void sendSubscriptionResult(boolean result) {
	}

	@Override
	public void sendSubscriptionAction(SUBSCRIPTION_ACTION action) {
	}
	
    @Override
    public void setSubscriptionFragmentDelegate(SubscriptionFragmentDelegate delegate) {
            // The delegate is never cleared here, so later results keep going to it.
            mSubscriptionFragmentDelegate = delegate;
    }

	/**
	 * @category Tracking
	 */
	@SuppressWarnings("unused")
	private void sendUserDataOnParse(String broadcastName, String subscriptionPackage) {
		Intent intent = new Intent(broadcastName);
		// Only the action name is broadcast; the package argument is not put into the intent.
		OTTApplication.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public void finishAddSubscription(boolean success) {
		// The result is routed to the UI before any tracking runs.
		processSubscriptionResult(success);
		if (mPackageSubscriptionId != null) {
			sendUserDataOnParse("uux.subscription.subscribed_package", mPackageSubscriptionId);

			// Tracking mode 1 sends a subscribe event carrying the success flag; any other value
			// sends the small-popup success or failure event.
			if (com.garrano.modules.analytics.GAFlurryHandler.getInstance()
					.getmTrackingOn() == 1) {
				com.garrano.modules.analytics.GAFlurryHandler.getInstance()
						.doTrackingInSubscribe(mPackageSubscriptionId, success);
			} else {
				if (success)
					com.garrano.modules.analytics.GAFlurryHandler
							.getInstance()
							.doTrackingInSmallPopupAndGotSuccess(
									mPackageSubscriptionId);
				else
					com.garrano.modules.analytics.GAFlurryHandler
							.getInstance()
							.doTrackingInSmallPopupAndGotFailure(
									mPackageSubscriptionId);
			}

			// Resetting to 0 makes the next result use the small-popup events unless mode 1 is set
			// again.
			com.garrano.modules.analytics.GAFlurryHandler.getInstance()
					.setmTrackingOn(0);
		}

		// On success both caches are rebuilt, and false skips downloading upsell images.
		if(success)
		{
			// Preload Subscription again
			preloadSubscriptionData(false);

			// Reload user subscription data
			loadUserSubscriptionData();
		}
	}

	@Override
	public void finishRemoveSubscription(boolean success) {
		processSubscriptionResult(success);
		if (mPackageSubscriptionId != null) {
			sendUserDataOnParse("uux.subscription.unsubscribed_package", mPackageSubscriptionId);

			if (com.garrano.modules.analytics.GAFlurryHandler.getInstance()
					.getmTrackingOn() == 1) {
				com.garrano.modules.analytics.GAFlurryHandler.getInstance()
						.doTrackingInUnsubscribe(mPackageSubscriptionId, success);
			} else {
				// Outside mode 1, an unsubscribe sends two events: the cancel outcome and the
				// small-popup outcome.
				if (success) {
					com.garrano.modules.analytics.GAFlurryHandler
							.getInstance()
							.doTracingForUnsubscribe(
									"Unsubcribe: cancel_success",
									mPackageSubscriptionId);
					com.garrano.modules.analytics.GAFlurryHandler
							.getInstance()
							.doTrackingInSmallPopupAndGotSuccess(
									mPackageSubscriptionId);
				} else {
					com.garrano.modules.analytics.GAFlurryHandler
							.getInstance()
							.doTracingForUnsubscribe(
									"Unsubcribe: cancel_error",
									mPackageSubscriptionId);
					com.garrano.modules.analytics.GAFlurryHandler
							.getInstance()
							.doTrackingInSmallPopupAndGotFailure(
									mPackageSubscriptionId);
				}
			}

			com.garrano.modules.analytics.GAFlurryHandler.getInstance()
					.setmTrackingOn(0);
		}

		if(success)
		{
			// Preload Subscription again
			preloadSubscriptionData(false);

			// Reload user subscription data
			loadUserSubscriptionData();
		}
	}

	/**
	 * A registered fragment delegate takes priority. Otherwise the config's full-screen flag picks
	 * which SubscriptionPopup handler shows the result.
	 */
	private void processSubscriptionResult(boolean success) {
		if( mSubscriptionFragmentDelegate != null )
			mSubscriptionFragmentDelegate.processSubscriptionResult(success);
		else {
			if( !WebCMSDataManager.getInstance().getConfig().subscriptionFullScreenEnable )
				SubscriptionPopup.processSubscriptionResult(success, this);
			else
				SubscriptionPopup.processSubscriptionResult(false, success, this);
		}
	}

	@Override
	public void finishLoadMySubscription(boolean success, UserContent[] userContents) {
	}

	@Override
	public void finishLoadUserSubscription(boolean success, UserSubscription[] userSubscriptions) {
		
	}

	public static void displaySubscriptionScreen(Subscription subscription, SubscriptionBUS subscriptionCallback, boolean needHidePlayer) {
		// A null subscription only shows an error toast; nothing is opened.
		if( subscription == null ) {
			Util.showToast(MainActivity.getInstance(), MessageUtil.getMessage("unknown_error"));
		}
		else {
			GAFlurryHandler.getInstance().doTracingForUpSellPopup("Upsell: App show upsell image", subscription.subscriptionProductPid);
			// Full-screen config opens the subscription fragment, hiding the player first if
			// asked. Otherwise a popup is shown for a one-item array.
			if (WebCMSDataManager.getInstance().getConfig().subscriptionFullScreenEnable) {
				if(needHidePlayer)
					ScreenNavigation.getInstance().hidePlayer();
				ScreenNavigation.getInstance().openSubscriptionFragment(subscription, subscriptionCallback);
			}
			else {
				String dismiss = MessageUtil.getMessage(Constant.BUTTON_TITLE.DISMISS);
				String buy = MessageUtil.getMessage(Constant.BUTTON_TITLE.BUY);
				String confirm = MessageUtil.getMessage(Constant.BUTTON_TITLE.CONFIRM);

				SubscriptionPopup.showPosteClickPackagePopup(MainActivity.getInstance(),
						new Subscription[]{subscription}, null, dismiss, confirm, buy,
						0, 1000, subscriptionCallback);
			}
		}
	}

	public static void preloadSubscriptionData(final boolean willDownloadUpsellImages)
	{
		// CLEAR all data purchased before
		OTTApplication.sMySubcriptionPids = null;

		SubscriptionDataManager subManager = new SubscriptionDataManager();
		final SubscriptionDataManagerDelegate delegate = new SubscriptionDataManagerDelegate() {

			@Override
			public void finishRemoveSubscription(boolean success) {}

			@Override
			public void finishLoadUserSubscription(boolean success, UserSubscription[] userSubscriptions) {}

			@Override
			public void finishLoadMySubscription(boolean success,
					final UserContent[] userContents) {
				// The cache is filled only from a successful, non-empty response.
				if( success && !ArrayUtils.isEmpty(userContents) ) {
					OTTApplication.sMySubcriptionPids = APIUtil
							.getSubscriptionPackageIds(userContents, true);

					if (willDownloadUpsellImages) {
						// new Handler() binds to the looper of the thread running this callback.
						Handler handler = new Handler();
						// The download waits 1000 * 4 = 4000 ms, then fetches images for the ids
						// the utility returns with its flag set to false.
						handler.postDelayed(new Runnable() {
							public void run() {
								ImageDownloadUtil imgDownload = new ImageDownloadUtil();
								List<String> unsubcribePids = APIUtil.getSubscriptionPackageIds(userContents, false);
								imgDownload.downloadUnSubcribeImages(unsubcribePids);
							}
						}, 1000 * 4);
					}
				}
			}

			@Override
			public void finishAddSubscription(boolean success) {}
		};
		subManager.setDelegate(delegate);

		// load subscription from server
		if (subManager != null && OTTApplication.sToken != null) {
			// Without a token no request is sent and the cache stays null.
			subManager.loadMySubscription(OTTApplication.sToken.token);
		}
	}

	public static void loadUserSubscriptionData()
	{
		// Remove All data
		OTTApplication.sMySubscriptionPackages = null;

		// Process new data
		SubscriptionDataManager subManager = new SubscriptionDataManager();
		SubscriptionDataManagerDelegate delegate = new SubscriptionDataManagerDelegate() {

			@Override
			public void finishRemoveSubscription(boolean success) {}
			@Override
			public void finishLoadMySubscription(boolean success, UserContent[] userContents) {}
			@Override
			public void finishAddSubscription(boolean success) {}
			@Override
			public void finishLoadUserSubscription(boolean success,
					UserSubscription[] userSubscriptions) {
				if (success) {
					// The response array is copied into a mutable ArrayList; a failed load leaves
					// the cache null.
					OTTApplication.sMySubscriptionPackages =  new ArrayList<UserSubscription>( Arrays.asList(userSubscriptions) );
				}
			}
		};
		subManager.setDelegate(delegate);

		// load subscription from server
		if (subManager != null && OTTApplication.sToken != null) {
			subManager.loadUserSubscription(OTTApplication.sToken.token);
		}
	}
	
	/**
	 * Pairs userContents and the configured subscriptions by position. It adds subscriptions[i]
	 * when userContents[i].hasRights equals hasRight and the types match ignoring case. Example:
	 * contents [true, false], subscriptions of type "tvod" and "svod", type "SVOD" and hasRight
	 * false give [the "svod" one]. It returns null rather than an empty list when nothing matches
	 * or when the type or subscriptions array is null.
	 */
	public static List<Subscription> getSubscriptionByType(UserContent[] userContents, String subScriptionType, boolean hasRight){
    	List<Subscription> result = null;
    	Subscription[] subscriptions = WebCMSDataManager.getInstance().mSubscriptions;
		Log.i("Subscription", "Fragment: " + subScriptionType + " hasRight: " + hasRight);
    	if(subScriptionType != null && subscriptions != null) {
    		int i = 0;
    		result = null;
    		for(UserContent userContent : userContents){
				if(userContent.hasRights == hasRight && subScriptionType.equalsIgnoreCase(subscriptions[i].subScriptionType)){
					if(result == null)
						result = new ArrayList<Subscription>();
					result.add(subscriptions[i]);
				}
				i++;
			}
		}
    	
    	return result;
    }
	

}
