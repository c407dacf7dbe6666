/*
 * Sends add and remove requests for a user's package subscriptions and loads the user's contents
 * and products, reporting results to one delegate set through setDelegate. After the server
 * accepts an add or remove, the result is not reported right away. checkSuccess repeatedly fetches
 * the contents URL built by getMySubscriptionUrl, clearing its cache entry first, until the
 * package's hasRights flag matches the expected state or the retry budget runs out. Timeouts and
 * polling pace come from the WebCMSDataManager config and are read once when the instance is
 * created. When no delegate is set, responses are dropped and no polling starts.
 */
package com.garrano.api.datamanager;

import android.os.CountDownTimer;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrano.api.data.Subscription;
import com.garrano.api.data.UserContent;
import com.garrano.api.data.UserSubscription;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.GsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionDataManager extends AbstractDataManager {
	

	/**
	 * Receives results from every request; each callback checks it for null, so without a delegate
	 * nothing is reported.
	 */
	private SubscriptionDataManagerDelegate mDelegate;

	final int packageTimeout = WebCMSDataManager.getInstance().getConfig().packagesRefreshTimeout;
    final int delay = WebCMSDataManager.getInstance().getConfig().packagesRefreshCheckDelay;
    /**
     * Number of polls, chosen so they span roughly the refresh timeout, using integer division: a
     * timeout of 30 and a delay of 4 give 7 polls. Callers fall back to 3 when this is zero or
     * below.
     */
    final int retryCount = WebCMSDataManager.getInstance().getConfig().packagesRefreshTimeout/delay;
    
	public void setDelegate(SubscriptionDataManagerDelegate mDelegate) {
		this.mDelegate = mDelegate;
	}


	public void addSubscription(final String packageSubscriptionId, final String packageProductId, final String token){


		// The product id and token go into the path and query without encoding, by plain
		// placeholder replacement.
		final String url = WebCMSDataManager.getInstance().getAPISecurityUrl() + 
				"userproduct/%productId?token=%token".replace("%productId", packageProductId)
				.replace("%token", token);

		GsonRequest<JSONObject> req = new GsonRequest<JSONObject>(Method.POST,
				url, JSONObject.class, null, -1,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(mDelegate!=null){
							try {

								Log.i("add",response.getString("StatusMessage"));
								// Content true means the server accepted the add; polling must
								// then see hasRights become true before the delegate is told.
								if(response.getBoolean("Content")){
									checkSuccessDelegate delegate = new checkSuccessDelegate() {
										
										@Override
										public void resultCheckSuccess(boolean result) {
											mDelegate.finishAddSubscription(result);
										}
									};
									checkSuccess(token, packageSubscriptionId,delegate,
											retryCount > 0 ? retryCount : 3,
											true);
								} else {
									mDelegate.finishAddSubscription(false);
								}
								
							} catch (JSONException e) {
								mDelegate.finishAddSubscription(false);
							}


						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Subscription",  "Error: " + error.getMessage());
						error.printStackTrace();
						if(mDelegate!=null){
							mDelegate.finishAddSubscription(false);


						}
					}
				});

		// The timeout is the config value in seconds converted to milliseconds, with one retry and
		// a backoff multiplier of 1.0, so the timeout does not grow.
		req.setRetryPolicy(new DefaultRetryPolicy(packageTimeout*1000,
				1, 1.0f));
		addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.SUBSCRIPTION_ADD));

	}

	public void removeSubscription(final String packageSubscriptionId, final String packageProductId, final String token){
		final String url = WebCMSDataManager.getInstance().getAPISecurityUrl() + 
				"userproduct/%productId?token=%token".replace("%productId", packageProductId)
				.replace("%token", token);

		GsonRequest<JSONObject> req = new GsonRequest<JSONObject>(Method.DELETE,
				url, JSONObject.class, null, -1,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(mDelegate!=null){
							try {

								Log.i("remove",response.getString("StatusMessage"));
								// Same flow as adding, except polling waits for hasRights to
								// become false.
								if(response.getBoolean("Content")){
									checkSuccessDelegate delegate = new checkSuccessDelegate() {
										
										@Override
										public void resultCheckSuccess(boolean result) {
											mDelegate.finishRemoveSubscription(result);
										}
									};
									checkSuccess(token, packageSubscriptionId,delegate,
											retryCount > 0 ? retryCount : 3,
											false);
								} else {
									mDelegate.finishRemoveSubscription(false);
								}

							} catch (JSONException e) {
								mDelegate.finishRemoveSubscription(false);
							}


						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Subscription", "Error");
						error.printStackTrace();
						if(mDelegate!=null){
							mDelegate.finishRemoveSubscription(false);
						}
					}
				});

		req.setRetryPolicy(new DefaultRetryPolicy(packageTimeout*1000,
				1, 1.0f));
		addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.SUBSCRIPTION_REMOVE));
	}
	
	/**
	 * Comma-joins the pids of all subscriptions held by WebCMSDataManager: pids a and b give
	 * "a,b," and the trailing comma is dropped to give "a,b". With no subscriptions the pids
	 * parameter is empty. checkSuccess relies on this returning the same string on each call,
	 * because it removes the cache entry under that exact string.
	 */
	public String getMySubscriptionUrl(String token){
		StringBuffer pids = new StringBuffer();
		for(Subscription subscription: WebCMSDataManager.getInstance().mSubscriptions){
			pids.append(subscription.subscriptionProductPid).append(",");
		}
		if(pids.length() > 1){
			pids.delete(pids.length() - 1, pids.length());
		}
		String url = WebCMSDataManager.getInstance().getAPISecurityUrlWithoutAdult() + 
				"usercontents?pids=%pids&limit=%limit&token=%token"
				.replace("%pids", pids)
				.replace("%limit", "100")
				.replace("%token", token);
		return url;
	}
	
	public void loadMySubscription(String token){
		String url = getMySubscriptionUrl(token);

		GsonRequest<UserContent[]> req = new GsonRequest<UserContent[]>(
				Method.GET, url, UserContent[].class, "Content", 60,
				new Response.Listener<UserContent[]>() {

					@Override
					public void onResponse(UserContent[] response) {
						if(mDelegate != null)
							mDelegate.finishLoadMySubscription(true, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						if(mDelegate != null)
							mDelegate.finishLoadMySubscription(false, null);
					}
				});
		addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.SUBSCRIPTION_MY));
	
	}
	
	
	public void loadUserSubscription(String token){
		String url = WebCMSDataManager.getInstance().getAPISecurityUrlWithoutAdult() + 
				"userproducts?token=" + token;

		
		// Unlike loadMySubscription, the array is read from the Content/List path; the request
		// still uses the SUBSCRIPTION_MY tag.
		GsonRequest<UserSubscription[]> req = new GsonRequest<UserSubscription[]>(
				Method.GET, url, UserSubscription[].class, "Content/List", 60,
				new Response.Listener<UserSubscription[]>() {

					@Override
					public void onResponse(UserSubscription[] response) {
						if(mDelegate != null)
							mDelegate.finishLoadUserSubscription(true, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						if(mDelegate != null)
							mDelegate.finishLoadUserSubscription(false, null);
					}
				});
		addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.SUBSCRIPTION_MY));
	
	}
	
	/**
	 * Receives the final outcome of a checkSuccess chain, once a match is found or the retries run
	 * out.
	 */
	public interface checkSuccessDelegate{
		public void resultCheckSuccess(boolean result);
	}
	
	// Polls the user's contents until the package's rights match the expected state or retries run out
	private void checkSuccess(final String token, 
							final String packageSubscriptionId, 
							final checkSuccessDelegate delegate, 
							int retry,
							final boolean resultCheck){
		Log.d("Alex.Doe", "Run "+ retry);
		// Stopping rule: with retry 3 there are three fetches, and the fourth call, with retry 0,
		// reports false.
		if(retry<1) 
			delegate.resultCheckSuccess(false);
		else {
		final int rC = retry -1;
		// Drops any cached response under this URL so that each poll sees the server's current
		// rights and not an earlier answer.
		getRequestQueue().getCache().remove(getMySubscriptionUrl(token));
		final String url = getMySubscriptionUrl(token);
		
		GsonRequest<UserContent[]> req =  new GsonRequest<UserContent[]>(0,
                url, UserContent[].class, "Content", 60,
                new Response.Listener<UserContent[]>() {
					
					@Override
					public void onResponse(UserContent[] response) {
						// Only the entry whose pid equals the package id, ignoring case, counts; a
						// missing entry is treated like a mismatch and leads to another poll.
						for(UserContent userContent : response){
							if(userContent.pid.equalsIgnoreCase(packageSubscriptionId)){
								if(userContent.hasRights == resultCheck) {
									delegate.resultCheckSuccess(true);
									return;
								} 
								
							}
						}
						// Waits delay seconds before the next poll; the tick handler does nothing,
						// and only onFinish matters.
						new CountDownTimer(delay*1000, delay*250) {
							@Override
							public void onTick(long millisUntilFinished) {
							}
							@Override
							public void onFinish() {
								checkSuccess(token, packageSubscriptionId, delegate, rC, resultCheck);
							}
						}.start();
						
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed fetch also uses up one retry after the same wait, so network
						// errors do not end polling early.
						new CountDownTimer(delay*1000, delay*250) {
							@Override
							public void onTick(long millisUntilFinished) {
							}
							@Override
							public void onFinish() {
								checkSuccess(token, packageSubscriptionId, delegate, rC, resultCheck);
							}
						}.start();
					}
				});	
		addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.CMS_SUBSCRIPTION_ACTION));
		}
	}
	
}
