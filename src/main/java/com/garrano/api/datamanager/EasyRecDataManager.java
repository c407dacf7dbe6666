/*
 * Builds GET requests against a recommendation service whose base URL comes from
 * WebCMSDataManager, queues them through AbstractDataManager, and reports results to one delegate.
 * Every request follows the same path: a query string of %placeholders is built, each placeholder
 * is replaced with a literal or an encoded argument, and a GsonRequest is queued under a
 * per-action tag. User ids go through validateUserId and free text through encodeStringWithUTF8.
 * The view and rate calls share one static session id that is created on first use. The three list
 * calls turn item arrays into Poster arrays before the delegate gets them with a success flag.
 */
package com.garrano.api.datamanager;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.RecommendedItem;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.GsonRequest;
import com.garrano.api.utils.PhoneNumberValidator;

import java.net.URLEncoder;

import org.json.JSONObject;

public class EasyRecDataManager extends AbstractDataManager
{
	/**
	 * Receives the results of the rate, recommendation, most-viewed and related-item calls; each
	 * callback checks it for null, so with no delegate set the results are discarded.
	 */
	private EasyRecDataManagerDelegate mDelegate;
	/**
	 * Static, so one session id is shared by all instances; an empty value means none has been
	 * generated yet, and generateSessionId fills it.
	 */
	private static String mSessionId = "";
	
	public void setDelegate(EasyRecDataManagerDelegate delegate)
	{
		mDelegate = delegate;
	}
	
	/**
	 * Records that the user viewed an item, without waiting for an answer: both listeners return
	 * without notifying the delegate. The URL, description and image URL are percent-encoded,
	 * while tenant, key, item id and rating are inserted as given.
	 */
	public void sendPlayedItem(String tenantId,
							   String apiKey,
							   String userId,
							   String itemId,
							   String itemUrl,
							   String itemDescription,
							   String itemImageUrl,
							   String ratingvalue)
	{
		StringBuffer baseUrlBuffer = new StringBuffer();
		baseUrlBuffer.append(WebCMSDataManager.getInstance().getEasyRecUrl());
		baseUrlBuffer.append("view?");
		// tenantid=%tenantid&apikey=%apikey&userid=%userid&itemid=%itemid&sessionid=%sessionid&itemurl=%itemurl&itemdescription=%itemdescription&itemimageurl=%itemimageurl&ratingvalue=%ratingvalue&itemtype=ITEM
		baseUrlBuffer.append("tenantid=%tenantid&");
		baseUrlBuffer.append("apikey=%apikey&");
		baseUrlBuffer.append("userid=%userid&");
		baseUrlBuffer.append("itemid=%itemid&");
		baseUrlBuffer.append("sessionid=%sessionid&");
		baseUrlBuffer.append("itemurl=%itemurl&");
		baseUrlBuffer.append("itemdescription=%itemdescription&");
		baseUrlBuffer.append("itemimageurl=%itemimageurl&");
		baseUrlBuffer.append("ratingvalue=%ratingvalue&");
		baseUrlBuffer.append("itemtype=%itemtype");
		
		// Placeholders are swapped by plain substring replacement, so a placeholder must not be a
		// prefix of one still pending; %itemid is not a prefix of %itemimageurl because the two
		// differ at their seventh character.
		String url = baseUrlBuffer.toString();
		url = url.replace("%tenantid", tenantId);
		url = url.replace("%apikey", apiKey);
		url = url.replace("%userid", validateUserId(userId));
		url = url.replace("%itemid", itemId);
		// Reuses the stored session id, or creates and stores one on the first call.
		url = url.replace("%sessionid", getSessionId());
		url = url.replace("%itemurl", encodeStringWithUTF8(itemUrl));
		url = url.replace("%itemdescription", encodeStringWithUTF8(itemDescription));
		url = url.replace("%itemimageurl", encodeStringWithUTF8(itemImageUrl));
		url = url.replace("%ratingvalue", ratingvalue);
		url = url.replace("%itemtype", "ITEM");
		
		GsonRequest<Item> req = new GsonRequest<Item>(Method.GET, url, Item.class, "viewaction",
				-1,
				new Response.Listener<Item>()
				{
					@Override
					public void onResponse(Item result)
					{
						return;
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				return;
			}
		});

		addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.EASYREC_VIEW_ACTION));
	}
	
	/**
	 * Sends the same parameters as sendPlayedItem to the rate endpoint, but parses the response
	 * and passes the stored rating to the delegate through finishGetViewAction.
	 */
	public void performRateAction(String tenantId,
								   String apiKey,
								   String userId,
								   String itemId,
								   String itemUrl,
								   String itemDescription,
								   String itemImageUrl,
								   String ratingvalue)
	{
		StringBuffer baseUrlBuffer = new StringBuffer();
		baseUrlBuffer.append(WebCMSDataManager.getInstance().getEasyRecUrl());
		baseUrlBuffer.append("rate?");
		// tenantid=%tenantid&apikey=%apikey&userid=%userid&itemid=%itemid&sessionid=%sessionid&itemurl=%itemurl&itemdescription=%itemdescription&itemimageurl=%itemimageurl&ratingvalue=%ratingvalue&itemtype=ITEM
		baseUrlBuffer.append("tenantid=%tenantid&");
		baseUrlBuffer.append("apikey=%apikey&");
		baseUrlBuffer.append("userid=%userid&");
		baseUrlBuffer.append("itemid=%itemid&");
		baseUrlBuffer.append("sessionid=%sessionid&");
		baseUrlBuffer.append("itemurl=%itemurl&");
		baseUrlBuffer.append("itemdescription=%itemdescription&");
		baseUrlBuffer.append("itemimageurl=%itemimageurl&");
		baseUrlBuffer.append("ratingvalue=%ratingvalue&");
		baseUrlBuffer.append("itemtype=%itemtype");
		
		String url = baseUrlBuffer.toString();
		url = url.replace("%tenantid", tenantId);
		url = url.replace("%apikey", apiKey);
		url = url.replace("%userid", validateUserId(userId));
		url = url.replace("%itemid", itemId);
		url = url.replace("%sessionid", getSessionId());
		url = url.replace("%itemurl", encodeStringWithUTF8(itemUrl));
		url = url.replace("%itemdescription", encodeStringWithUTF8(itemDescription));
		url = url.replace("%itemimageurl", encodeStringWithUTF8(itemImageUrl));
		url = url.replace("%ratingvalue", ratingvalue);
		url = url.replace("%itemtype", "ITEM");
		
		GsonRequest<JSONObject> req = new GsonRequest<JSONObject>(Method.GET, url, JSONObject.class, null,
				-1,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject result)
					{
						if (mDelegate != null)
						{
							try
							{
								// The rating arrives as a string and is parsed with Float.valueOf,
								// so "4.5" reports success with 4.5f; a missing key or a value
								// like "abc" throws, and the catch reports false with 0.
								String starRating = result.getString("ratingValue");
								
								mDelegate.finishGetViewAction(true, Float.valueOf(starRating));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								mDelegate.finishGetViewAction(false, 0f);
							}
						}
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				arg0.printStackTrace();
				// A network or parse failure reports false with a 0 rating, the same result as the
				// catch branch above.
				if (mDelegate != null)
				{
					mDelegate.finishGetViewAction(false, 0f);
				}
			}
		});
		
		addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.EASYREC_RATE_ACTION));
	}
	
	/**
	 * Returns the cached id when there is one; otherwise generateSessionId builds a new id and
	 * stores it, so later calls reuse it.
	 */
	private String getSessionId()
	{
		if (mSessionId.length() != 0)
			return mSessionId;
		
		return generateSessionId(15);
	}
	
	/**
	 * Builds "JS_" followed by maxCharacter characters taken from the 62-character alphabet in
	 * chars, and stores the result in the static field; with maxCharacter 15 the id is 18
	 * characters long.
	 */
	private String generateSessionId(int maxCharacter)
	{
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
		String value = "";
		int index = 0;
		
		for (int i = 0; i < maxCharacter; ++i)
		{
			// Math.random() is in [0, 1), so the product stays below 62 and floor gives an index
			// from 0 to 61, which is always inside chars.
			index = (int) Math.floor(Math.random() * 62);
			value += chars.charAt(index);
		}
		String thisString = "JS_" + value;
		mSessionId = "JS_" + value;
		
		return thisString;
	}
	
	/**
	 * Percent-encodes a value as UTF-8 for a query string; if encoding throws, the input is kept
	 * as it is and only the plus replacement below is applied.
	 */
	private String encodeStringWithUTF8(String input)
	{
		String encodedString = input;
		try
		{
			encodedString = URLEncoder.encode(input, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// URLEncoder writes spaces as '+', and turning them into %20 keeps them as spaces in the
		// query; a literal plus is already %2B, so "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
		encodedString = encodedString.replaceAll("\\+", "%20");
		
		return encodedString;
	}
	
	/**
	 * Asks for up to numberOfResults recommendations for the user, based on VIEW actions, with
	 * itemid fixed at -1 and both item types set to ITEM.
	 */
	public void getRecommendationsForUser(String tenantId,
										  String apiKey,
										  String userId,
										  final int numberOfResults)
	{
		StringBuffer baseUrlBuffer = new StringBuffer();
		baseUrlBuffer.append(WebCMSDataManager.getInstance().getEasyRecUrl());
		baseUrlBuffer.append("recommendationsforuser?");
		// tenantid=%tenantid&apikey=%apikey&userid=%userid&itemid=%itemid&itemtype=%itemtype&requesteditemtype=%requesteditemtype&actiontype=%actiontype&numberOfResults=%numberOfResults
		baseUrlBuffer.append("tenantid=%tenantid&");
		baseUrlBuffer.append("apikey=%apikey&");
		baseUrlBuffer.append("userid=%userid&");
		baseUrlBuffer.append("itemid=%itemid&");
		baseUrlBuffer.append("itemtype=%itemtype&");
		baseUrlBuffer.append("requesteditemtype=%requesteditemtype&");
		baseUrlBuffer.append("actiontype=%actiontype&");
		baseUrlBuffer.append("numberOfResults=%numberOfResults");

		String url = baseUrlBuffer.toString();
		url = url.replace("%tenantid", tenantId);
		url = url.replace("%apikey", apiKey);
		url = url.replace("%userid", validateUserId(userId));
		url = url.replace("%itemid", "-1");
		url = url.replace("%itemtype", "ITEM");
		url = url.replace("%requesteditemtype", "ITEM");
		url = url.replace("%actiontype", "VIEW");
		url = url.replace("%numberOfResults", "" + numberOfResults);

		GsonRequest<Item> req = new GsonRequest<Item>(Method.GET, url, Item.class, "recommendeditems",
				-1,
				new Response.Listener<Item>()
				{
					@Override
					public void onResponse(Item result)
					{
						if (mDelegate != null)
						{
							Poster[] posters = null;
							// A missing or empty list still counts as success, and the delegate
							// then gets a null array.
							if (result != null && result.items != null && result.items.length > 0)
							{
								posters = mapToPosters(result.items);
							}
							
							mDelegate.finishGetRecommendationsForUser(true, posters);
						}
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				arg0.printStackTrace();
				// A failure also passes a null array, so only the flag tells the delegate an empty
				// success from a failure.
				if (mDelegate != null)
				{
					mDelegate.finishGetRecommendationsForUser(false, null);
				}
			}
		});

		addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.EASYREC_RECOMMENDATIONS_FOR_USER));
	}
	
	/**
	 * Wrapper for list responses; Gson fills items from the JSON field named item.
	 */
	public class Item extends AbstractModel
	{
		@SerializedName("item")
		public RecommendedItem[] items;
	}
	
	/**
	 * Converts each RecommendedItem with toPoster and keeps order and length; null or empty input
	 * gives null, not an empty array.
	 */
	private Poster[] mapToPosters(RecommendedItem[] items)
	{
		Poster[] result = null;
		
		if (items != null && items.length != 0)
		{
			result = new Poster[items.length];
			int count = 0;
			for (RecommendedItem item : items)
			{
				result[count] = item.toPoster();
				count++;
			}
		}
		
		return result;
	}
	
	/**
	 * An id that PhoneNumberValidator accepts gets the encoded plus sign %2B and 36 put in front
	 * of it, so an accepted "123456789" becomes "%2B36123456789"; any other id is percent-encoded.
	 */
	private CharSequence validateUserId(String userId)
	{
		PhoneNumberValidator pnva = new PhoneNumberValidator();
        return (pnva.validate(userId) ? "%2B36" + userId : encodeStringWithUTF8(userId));
	}
	
	/**
	 * Requests the most viewed items over a fixed WEEK range; no user id or session id is sent.
	 */
	public void getMostViewedItems(String tenantId, String apiKey, final int numberOfResults)
	{
		StringBuffer baseUrlBuffer = new StringBuffer();
		baseUrlBuffer.append(WebCMSDataManager.getInstance().getEasyRecUrl());
		baseUrlBuffer.append("mostvieweditems?");
		// tenantid=%tenantid&apikey=%apikey&timeRange=%timeRange&requesteditemtype=%requesteditemtype&numberOfResults=%numberOfResults
		baseUrlBuffer.append("tenantid=%tenantid&");
		baseUrlBuffer.append("apikey=%apikey&");
		baseUrlBuffer.append("timeRange=%timeRange&");
		baseUrlBuffer.append("requesteditemtype=%requesteditemtype&");
		baseUrlBuffer.append("numberOfResults=%numberOfResults");

		String url = baseUrlBuffer.toString();
		
		url = url.replace("%tenantid", tenantId);
		url = url.replace("%apikey", apiKey);
		url = url.replace("%requesteditemtype", "ITEM");
		url = url.replace("%timeRange", "WEEK");
		url = url.replace("%numberOfResults", "" + numberOfResults);

		GsonRequest<Item> req = new GsonRequest<Item>(Method.GET, url, Item.class, "mostvieweditems",
				-1,
				new Response.Listener<Item>()
				{
					@Override
					public void onResponse(Item result)
					{
						if (mDelegate != null)
						{
							Poster[] posters = null;
							if (result != null && result.items != null && result.items.length > 0)
							{
								posters = mapToPosters(result.items);
							}
							
							mDelegate.finishGetMostViewedItems(true, posters);
						}
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				arg0.printStackTrace();
				if (mDelegate != null)
				{
					mDelegate.finishGetMostViewedItems(false, null);
				}
			}
		});

		addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.EASYREC_MOST_VIEWED));
	}
	
	/**
	 * Fetches items related to itemId for the user and parses them the same way as
	 * getRecommendationsForUser. When haveCallBack is false the request is still sent, but neither
	 * listener notifies the delegate.
	 */
	public void getRelatedItems(final String tenantId,
															final String apiKey,
															final String itemId,
															String userId,
															final int numberOfResults,
															final boolean haveCallBack)
	{
		StringBuffer baseUrlBuffer = new StringBuffer();
		baseUrlBuffer.append(WebCMSDataManager.getInstance().getEasyRecUrl());
		baseUrlBuffer.append("relateditems?");
		// tenantid=%tenantid&apikey=%apikey&userid=%userid&itemid=%itemid&itemtype=%itemtype&requesteditemtype=%requesteditemtype&actiontype=%actiontype&numberOfResults=%numberOfResults
		baseUrlBuffer.append("tenantid=%tenantid&");
		baseUrlBuffer.append("apikey=%apikey&");
		baseUrlBuffer.append("userid=%userid&");
		baseUrlBuffer.append("itemid=%itemid&");
		baseUrlBuffer.append("itemtype=%itemtype&");
		baseUrlBuffer.append("requesteditemtype=%requesteditemtype&");
		baseUrlBuffer.append("actiontype=%actiontype&");
		baseUrlBuffer.append("numberOfResults=%numberOfResults");

		String url = baseUrlBuffer.toString();
		
		url = url.replace("%tenantid", tenantId);
		url = url.replace("%apikey", apiKey);
		url = url.replace("%userid", validateUserId(userId));
		url = url.replace("%itemid", itemId);
		url = url.replace("%itemtype", "ITEM");
		url = url.replace("%requesteditemtype", "ITEM");
		url = url.replace("%actiontype", "VIEW");
		url = url.replace("%numberOfResults", "" + numberOfResults);

		GsonRequest<Item> req = new GsonRequest<Item>(Method.GET, url, Item.class, "recommendeditems",
				-1,
				new Response.Listener<Item>()
				{
					@Override
					public void onResponse(Item result)
					{
						if (mDelegate != null && haveCallBack)
						{
							Poster[] posters = null;
							if (result != null && result.items != null && result.items.length > 0)
							{
								posters = mapToPosters(result.items);
							}
							
							mDelegate.finishGetRelatedItems(true, posters);
						}
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				arg0.printStackTrace();
				if (mDelegate != null && haveCallBack)
				{
					mDelegate.finishGetRelatedItems(false, null);
				}
			}
		});
		
		addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.EASYREC_RELATED_ITEMS));
	}
}
