/*
 * Builds REST URLs against the content API, queues Volley/Gson requests for channels, TV guide
 * schedules, catalog genres, details, seasons and user-specific rights, and hands each parsed
 * result to one of several delegate fields. Every public load method follows one pattern. It fills
 * the placeholders of a URL template from WebCMSDataManager configuration, wraps the call in a
 * GsonRequest or JsonObjectRequest, and queues it under a tag through addToRequestQueue. Callers
 * must register the matching delegate before calling a load method, because a null delegate
 * silently drops the result. Some flows chain requests inside callbacks: seasons lead to episodes
 * and then to details, and playback rights lead to media URLs one right at a time.
 */
package com.garrano.api.datamanager;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.garrano.api.data.AgeRating;
import com.garrano.api.data.Asset;
import com.garrano.api.data.CMSAnnoucementLNK;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.CMSPromoLNK;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Genre;
import com.garrano.api.data.MediaUrl;
import com.garrano.api.data.PlaybackRight;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterDetail;
import com.garrano.api.data.PosterGenre;
import com.garrano.api.data.PosterRelated;
import com.garrano.api.data.Season;
import com.garrano.api.data.Subscription;
import com.garrano.api.data.UserContent;
import com.garrano.api.data.Voucher;
import com.garrano.api.datamanager.WebCMSDataManager.ReloadPromosCallback;
import com.garrano.api.utils.APIConstant.ContentType;
import com.garrano.api.utils.APIConstant.DIRECTION;
import com.garrano.api.utils.APIConstant.OrderByKey;
import com.garrano.api.utils.APIConstant.REQUEST_TAG;
import com.garrano.api.utils.APIUtil;
import com.garrano.api.utils.DateUtil;
import com.garrano.api.utils.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * definition class to make a request to web CMS server
 * and parse the response from CMS server to array of objects
 */
public class ContentDataManager extends AbstractDataManager{

	static final String LOG_TAG = "ContentDataManager";
	
	/**
	 * the delegate used to receive the result from data manager when loadAllChannels
	 */
	private ContentDataManagerDelegate.ChannelsDelegate mChannelsDelegate;
	
	/**
	 * the delegate used to receive the result from  TV Guide data manager
	 */
	private ContentDataManagerDelegate.TVGuideDelegate mTVGuideDelegate;
	
	/**
	 * the delegate used to receive the result from data manager
	 */
	private ContentDataManagerDelegate mDelegate;
	
	/**
	 * the delegate used to receive the result from catalog Data  data manager
	 */
	private ContentDataManagerDelegate.CatalogDataDelegate mCatalogDataDelegate;
	
	/**
	 * the delegate used to receive the result from poster data manager
	 */
	private ContentDataManagerDelegate.PosterDataDelegate mPosterDataDelegate;
	
	/**
	 * to receive the result from recorded TV data manager 
	 */
	private ContentDataManagerDelegate.RecordedTVDelegate mRecordedTVDelegate;
	
	/**
	 * Receives the results of detail, season, episode, user-content, watch-list, star-rating and
	 * age-rating requests, and also the progress ratio computed in loadMediaUrl.
	 */
	private ContentDataManagerDelegate.DetailDataManagerDelegate mDetailDelegate;
	
	/**
	 * Receives media URLs and purchase-popup requests produced by loadMediaUrl and its recursive
	 * per-right chain.
	 */
	private ContentDataManagerDelegate.PlayActionDelegate mPlayActionDelegate;
	
	/**
	 * to receive the result from voucher active manager
	 */
	private ContentDataManagerDelegate.VoucherDelegate mVoucherActiveDelegate;
	
	/**
	 * Callback used only by chromeCastReloadLiveUrl. It receives the reloaded stream URL on
	 * success and an empty string on any request error.
	 */
	public interface ChromeCastReloadLiveUrl {
		void finishReLoadLiveUrl(String url);
	}

	/**
	 * @param delegate the delegate to set
	 */
	public void setVoucherDelegate(ContentDataManagerDelegate.VoucherDelegate delegate) {
		this.mVoucherActiveDelegate = delegate;
	}

	/**
	 * @param delegate the delegate to set
	 */
	public void setDetailDelegate(ContentDataManagerDelegate.DetailDataManagerDelegate delegate) {
		this.mDetailDelegate = delegate;
	}
	
	/**
	 * @param delegate the delegate to set
	 */
	public void setPlayActionDelegate(ContentDataManagerDelegate.PlayActionDelegate delegate) {
		mPlayActionDelegate = delegate;
	}

	/**
	 * @return the mDelegate
	 */
	public ContentDataManagerDelegate getDelegate() {
		return mDelegate;
	}

	/**
	 * @param mDelegate the mDelegate to set
	 */
	public void setDelegate(ContentDataManagerDelegate mDelegate) {
		this.mDelegate = mDelegate;
	}
	
	public void setCatalogDelegate(ContentDataManagerDelegate.CatalogDataDelegate mDelegate) {
		this.mCatalogDataDelegate = mDelegate;
	}

	/**
	 * @param mPosterDataDelegate the mPosterDataDelegate to set
	 */
	public void setPosterDataDelegate(ContentDataManagerDelegate.PosterDataDelegate mPosterDataDelegate) {
		this.mPosterDataDelegate = mPosterDataDelegate;
	}

	/**
	 * @param mDelegate the mDelegate to set
	 */
	public void setRecordedTVDelegate(ContentDataManagerDelegate.RecordedTVDelegate mDelegate) {
		this.mRecordedTVDelegate = mDelegate;
	}
	/**
	 * @param mChannelsDelegate the delegate to set
	 */
	public void setChannelsDelegate(ContentDataManagerDelegate.ChannelsDelegate mChannelsDelegate) {
		this.mChannelsDelegate = mChannelsDelegate;
	}
	/**
	 * @param mTVGuideDelegate the delegate to set
	 */
	public void setTVGuideDelegate(ContentDataManagerDelegate.TVGuideDelegate mTVGuideDelegate) {
		this.mTVGuideDelegate = mTVGuideDelegate;
	}
	

	/**
	 * get recorded channels
	 */
	public void loadRecordedChannels() {
		
		// The recorded-TV root channel id comes from the shared CMS config, so the config must
		// already be loaded before this call, or getConfig() supplies no root id.
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/" + WebCMSDataManager.getInstance().getConfig().apiCUTVRootChannel
				+ "/children";
		
		// The parsed Channel array is passed through unchanged. Error handling reports false with
		// a null array, so the delegate must check the flag before reading the array.
		GsonRequest<Channel[]> req = new GsonRequest<Channel[]>(Request.Method.GET, url, Channel[].class, "Content/List", new Response.Listener<Channel[]>() {

		    @Override
		    public void onResponse(Channel[] response) {
		    	if (mRecordedTVDelegate != null) {
		    		mRecordedTVDelegate.finishLoadRecordChannels(true, response);
				}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mRecordedTVDelegate != null) {
		    		mRecordedTVDelegate.finishLoadRecordChannels(false, null);
		    	}
		    }
		});

		// All recorded-channel requests share one tag, including loadRecordedDataByAllChannels, so
		// any tag-based handling in addToRequestQueue treats the two calls as one group.
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.RECORDED_CHANNELS));
	}
	
	/**
	 * load programs of all recordedChannels
	 * @param recordedChannels recorded channels retrieved when reload recorded channels
	 */
	public void loadRecordedDataByAllChannels(Channel[] recordedChannels) {
		// The limit is paginationLimit plus one. For example, a paginationLimit of 20 asks the
		// server for 21 children per channel.
		CMSConfig config = WebCMSDataManager.getInstance().getConfig();
        int limit = config.paginationLimit + 1;
        // Builds a comma-separated pid list by appending a comma after every pid and then dropping
        // the last character. For example, pids a and b give "a,b,", which is trimmed to "a,b".
        StringBuffer channelIds = new StringBuffer();
        for(Channel channel : recordedChannels)
        {
        	channelIds.append(channel.pid).append(",");
        }
        // An empty recordedChannels array leaves the buffer empty, and deleteCharAt(-1) then
        // throws StringIndexOutOfBoundsException, so callers must pass at least one channel.
        channelIds.deleteCharAt(channelIds.length()-1);
        
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "contents/children?pids=%channelIds&includeImages=%img&limit=%limit&offset=0&includeattributes=ca_product";
		
		// Placeholders are replaced one at a time with String.replace, which substitutes every
		// occurrence literally. A value that itself contains a placeholder token would be
		// rewritten by a later step.
		url = url.replace("%channelIds", channelIds);
		url = url.replace("%img", sImgSize);
		url = url.replace("%limit", String.valueOf(limit));
		
		// The ca_catalog flag is appended only when the CMS config enables it, so the same call
		// yields different result sets depending on configuration.
		if(config.caCatalog)
			url = url + "&ca_catalog=true";
		Log.d(LOG_TAG, "[loadRecordedDataByAllChannels] url:" +url);
		// The response is parsed as PosterGenre[], one entry per requested parent channel, and
		// forwarded unchanged to the recorded-TV delegate.
		GsonRequest<PosterGenre[]> req = new GsonRequest<PosterGenre[]>(Request.Method.GET, url, PosterGenre[].class, "Content", new Response.Listener<PosterGenre[]>() {

		    @Override
		    public void onResponse(PosterGenre[] response) {

		        if (mRecordedTVDelegate != null) {
		    		mRecordedTVDelegate.finishLoadRecordedDataByAllChannels(true, response);
				}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {

		        error.printStackTrace();
		        if (mRecordedTVDelegate != null) {
		    		mRecordedTVDelegate.finishLoadRecordedDataByAllChannels(false, null);
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.RECORDED_CHANNELS));
	}
	
	
	/**
	 * Loads one page of a channel's children for the recorded-TV screen. The channelId is returned
	 * to the delegate on both paths so results for several channels can be told apart.
	 */
	public void loadCatalogDataByChannelWithOrder (final String channelId, final int offset, final int limit) {
		
		// This template already carries ca_catalog=true, and the config check below can append it
		// a second time.
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%genreId/children?includeImages=%img&limit=%limit&offset=%offset&includeattributes=ca_product&ca_catalog=true";
		
		url = url.replace("%genreId", channelId);
		url = url.replace("%img", sImgSize);
		url = url.replace("%limit", String.valueOf(limit));
		url = url.replace("%offset", String.valueOf(offset));
		
		if(WebCMSDataManager.getInstance().getConfig().caCatalog)
			url = url + "&ca_catalog=true";
		
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content/List", new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {
		        if (mRecordedTVDelegate != null) {
		    		mRecordedTVDelegate.finishLoadCatalogDataByChannelWithOrder(true, response,channelId);
				}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {

		        error.printStackTrace();
		        if (mRecordedTVDelegate != null) {
		    		// On error an empty Poster array is reported rather than null, so the delegate
		    		// can iterate the result without a null check.
		    		mRecordedTVDelegate.finishLoadCatalogDataByChannelWithOrder(false, new Poster[0],channelId);
		    	}
		    }
		});

		// The request is tagged with the channel id itself, so concurrent loads for different
		// channels get distinct tags.
		addToRequestQueue(req, channelId);
	}
	
	
	/**
	 * to load adult EPG data for the one hour time slot starting at startTime
	 * @param startTime the start date to load
	 * @param onNowTag the tag used to identify following request is reading data for 'On Now' time slot which is not actually a time index
	 * @param withCatalog parameter indicating that request to server must be included "ca_catalog=true" or not
	 */
	public void loadEPGAdultData(Date startTime, final String TAG, String channelIds, final String onNowTag, final boolean withCatalog, final boolean noFilter) {   
		// Convenience form for a single one-hour slot. It wraps the date and tag in one-element
		// lists and passes a null size so the default image size is used.
		loadEPGAdultData(Arrays.asList(startTime), Arrays.asList(TAG), channelIds, onNowTag, withCatalog, noFilter, null);
	}
	/**
	 * Issues one schedule request per start time. tags must be at least as long as startTimes,
	 * because each index pairs a start time with the tag reported back to mDelegate.
	 */
	public void loadEPGAdultData(List<Date> startTimes, final List<String> tags, String channelIds, final String onNowTag, final boolean withCatalog, final boolean noFilter, String size) {
		 // A null size falls back to the shared sImgSize, so callers only pass a size to override
		 // the default poster image format.
		 final String SIZE = size != null ? size : sImgSize;
		 // Uses the base URL variant called with true, as loadAllAdultChannels does, while the
		 // non-adult loadEPGData uses the no-argument form.
		 String url =  WebCMSDataManager.getInstance().getAPIBaseUrl(true)
				+ "schedules?includeattributes=ca_product&livechannelpids=%channelIds&starttime=%start&endtime=%end&includeImages=" + SIZE;
		
		if(WebCMSDataManager.getInstance().getConfig().caCatalog && withCatalog)
			url = url + "&ca_catalog=true";
		
		// When noFilter is true, filterAvailability=false is sent, asking the schedule endpoint
		// not to filter by availability.
		if(noFilter)
			url = url + "&filterAvailability=false";

		
		// The template is kept in a final copy because url is overwritten inside the loop; each
		// iteration starts again from this unfilled template.
		final String epgURL = url;
		
		for(int index = 0; index < startTimes.size(); index++) {
			Date startDate = startTimes.get(index);
			// Dates are converted to whole seconds for the query. For example, 3,600,000 ms
			// becomes 3600.
			long startTime = startDate.getTime() / 1000;
			// Adding 3599 makes the window one inclusive hour. A start of 3600 s gives an end of
			// 7199 s, so consecutive slots do not overlap at the boundary second.
			long endTime = startTime + 3599;
			url = epgURL.replace("%channelIds", channelIds);
			url = url.replace("%start", String.valueOf(startTime));
			url = url.replace("%end", String.valueOf(endTime));

			final String TAG = tags.get(index);
			final GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content", new Response.Listener<Poster[]>() {

				@Override
				public void onResponse(Poster[] response) {
					if (mDelegate != null) {
						// Only the response whose tag equals onNowTag is filtered. All other slot
						// tags are forwarded with the full server result.
						if(TAG.equals(onNowTag)) {	
							//keep only the programs which are on now
							List<Poster> onNowPoster = new ArrayList<Poster>();
							for(Poster poster : response) {
								if(poster.isOnNow())
									onNowPoster.add(poster);
							}
							// The filtered list replaces the response array, so the delegate sees
							// only posters whose isOnNow() returned true, possibly an empty array.
							response = onNowPoster.toArray(new Poster[onNowPoster.size()]);
						}
						mDelegate.finishLoadData(response, TAG);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					error.printStackTrace();
					if (mDelegate != null) {
						mDelegate.failLoadData(TAG);
					}
				}
			});

			
			// The first slot is queued immediately. Every later slot is posted with the same
			// one-second delay measured from this loop, so slots after the first are all queued at
			// about the same moment rather than one second apart from each other.
			if(index == 0) {//load at once if it is the first transition-time-slot
				addToRequestQueue(req, TAG);
			}
			else {//load each following transition-time-slot after a 1 second delay
				// new Handler() binds to the Looper of the calling thread, so this method must run
				// on a thread with a Looper, such as the main thread, or the constructor throws.
				new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	addToRequestQueue(req, TAG);
                    }
                }, 1 * 1000);
			}
		}
	}
	
	/**
	 * Single-slot form that uses the default image size by passing null through to the list-based
	 * loader.
	 */
	public void loadEPGData(Date startTime, final String TAG, final String onNowTag, final boolean withCatalog, boolean noFilter) {
		loadEPGData(Arrays.asList(startTime), Arrays.asList(TAG), onNowTag, withCatalog, noFilter, null);
	}
	
	public void loadEPGData(Date startTime, final String TAG, final String onNowTag, final boolean withCatalog, boolean noFilter, Pair<Integer, Integer> size) {
		// Builds the image-size parameter from width and height. For example, a Pair of 200 and
		// 300 gives "200x300xcover". A null size Pair throws here.
		String imgSize = String.valueOf(size.first) + "x" + String.valueOf(size.second) + "xcover";
		loadEPGData(Arrays.asList(startTime), Arrays.asList(TAG), onNowTag, withCatalog, noFilter, imgSize);
	}
	
	/**
	 * Same flow as loadEPGAdultData, except that the channel list is taken from every channel
	 * stored in WebCMSDataManager rather than passed in, and the non-adult base URL is used.
	 */
	public void loadEPGData(List<Date> startTimes, final List<String> tags, final String onNowTag, final boolean withCatalog, boolean noFilter, String size) {		
		final String SIZE = size != null ? size : sImgSize;
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "schedules?includeattributes=ca_product&livechannelpids=%channelIds&starttime=%start&endtime=%end&includeImages=" + SIZE;
		
		if(WebCMSDataManager.getInstance().getConfig().caCatalog && withCatalog)
			url = url + "&ca_catalog=true";
		
		if(noFilter)
			url = url + "&filterAvailability=false";
		final String epgURL = url;
		
		// Joins the pids of all cached channels with commas, appending a separator only before
		// every element except the last. For example, three channels a, b and c give "a,b,c".
		StringBuffer channelIds = new StringBuffer();
		// WebCMSDataManager.mChannels must already be filled, normally from the result of
		// loadAllChannels. If it is null the loop throws; if it is empty the request carries an
		// empty channel list.
		Channel[] channels = WebCMSDataManager.getInstance().mChannels;
        for(int idx=0; idx < channels.length; idx++)
        {
        	Channel channel = channels[idx];
        	channelIds.append(channel.pid);
        	
        	if(idx != (channels.length -1)){
        		channelIds.append(",");
        	}
        }

		// The loop mirrors the adult variant: each index fills the template with one hour window
		// and reports under tags.get(index).
		for(int index = 0; index < startTimes.size(); index++) {
			Date startDate = startTimes.get(index);
			long startTime = startDate.getTime() / 1000;
			long endTime = startTime + 3599;
			url = epgURL.replace("%channelIds", channelIds);
			url = url.replace("%start", String.valueOf(startTime));
			url = url.replace("%end", String.valueOf(endTime));

			final String TAG = tags.get(index);
			final GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content", new Response.Listener<Poster[]>() {

				@Override
				public void onResponse(Poster[] response) {
					if (mDelegate != null) {
						if(TAG.equals(onNowTag)) {	
							//keep only the programs which are on now
							List<Poster> onNowPoster = new ArrayList<Poster>();
							for(Poster poster : response) {
								if(poster.isOnNow())
									onNowPoster.add(poster);
							}
							response = onNowPoster.toArray(new Poster[onNowPoster.size()]);
						}
						mDelegate.finishLoadData(response, TAG);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					error.printStackTrace();
					if (mDelegate != null) {
						mDelegate.failLoadData(TAG);
					}
				}
			});

			
			if(index == 0) {//load at once if it is the first transition-time-slot
				addToRequestQueue(req, TAG);
			}
			else {//load each following transition-time-slot after a 1 second delay
				new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	addToRequestQueue(req, TAG);
                    }
                }, 1 * 1000);
			}
		}
	}
	
	/**
	 * Loads the schedule for every cached channel over the whole calendar day containing
	 * startTime, with availability filtering disabled.
	 */
	public void loadEPGDataForOneDay(Date startTime, final String TAG) {		
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "schedules?livechannelpids=%channelIds&starttime=%start&endtime=%end&filterAvailability=false&includeImages=" + sImgSize;
		
		StringBuffer channelIds = new StringBuffer();
		Channel[] channels = WebCMSDataManager.getInstance().mChannels;
        for(int idx=0; idx < channels.length; idx++)
        {
        	Channel channel = channels[idx];
        	channelIds.append(channel.pid);
        	
        	if(idx != (channels.length -1)){
        		channelIds.append(",");
        	}
        }
		Date startDate = startTime;
		// DateUtil.getDayOfDate normalises the date before it is converted to seconds, so the
		// window is anchored to the start of the day returned by that helper rather than to the
		// given time.
		long start = DateUtil.getDayOfDate(startDate).getTime() / 1000;
		// 86400 seconds is 24 hours, and subtracting one keeps the end inclusive. A day starting
		// at 0 s ends at 86399 s.
		long end = start + 86400 -1;// 24hours
		url = url.replace("%channelIds", channelIds);
		url = url.replace("%start", String.valueOf(start));
		url = url.replace("%end", String.valueOf(end));
		Log.d(LOG_TAG, "[loadEPGDataForOneDay] " + url);
	
		// This request passes 1440 as an extra constructor argument, where the hourly loaders pass
		// none, and its result goes to finishLoadData without on-now filtering.
		final GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content",1440, new Response.Listener<Poster[]>() {

			@Override
			public void onResponse(Poster[] response) {
				if (mDelegate != null) {
					mDelegate.finishLoadData(response, TAG);
				}
			}
		}, new Response.ErrorListener() {
	
			@Override
			public void onErrorResponse(VolleyError error) {
	
				error.printStackTrace();
				if (mDelegate != null) {
					mDelegate.failLoadData(TAG);
				}
			}
		});
		
		// All one-day, period and poster-list requests share the ALL_POSTER tag rather than the
		// caller's TAG.
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.ALL_POSTER));
	}
	
	/**
	 * Loads the schedule between two arbitrary dates, converted to seconds without adjustment. The
	 * direction is forwarded so the delegate knows which side of the guide the extra data extends.
	 */
	public void loadEPGDataForAPeriod(Date startTime, Date endTime, final DIRECTION direction, final String TAG) {		
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "schedules?livechannelpids=%channelIds&starttime=%start&endtime=%end&filterAvailability=false&includeImages=" + sImgSize;
		
		StringBuffer channelIds = new StringBuffer();
		Channel[] channels = WebCMSDataManager.getInstance().mChannels;
        for(int idx=0; idx < channels.length; idx++)
        {
        	Channel channel = channels[idx];
        	channelIds.append(channel.pid);
        	
        	if(idx != (channels.length -1)){
        		channelIds.append(",");
        	}
        }
        
		url = url.replace("%channelIds", channelIds);
		url = url.replace("%start", String.valueOf(startTime.getTime()/1000));
		url = url.replace("%end", String.valueOf(endTime.getTime()/1000));
		Log.d(LOG_TAG, "[loadEPGDataForAPeriod] " + url);
	
		final GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content",1440, new Response.Listener<Poster[]>() {

			@Override
			public void onResponse(Poster[] response) {
				if (mDelegate != null) {
					// Results go to finishLoadMoreDataForEPG rather than finishLoadData, while
					// errors still use failLoadData with the same tag.
					mDelegate.finishLoadMoreDataForEPG(response, TAG, direction);
				}
			}
		}, new Response.ErrorListener() {
	
			@Override
			public void onErrorResponse(VolleyError error) {
	
				error.printStackTrace();
				if (mDelegate != null) {
					mDelegate.failLoadData(TAG);
				}
			}
		});
		
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.ALL_POSTER));
	}
	
	/**
	 * Fetches the children of the television root channel from the config. Covers are requested at
	 * a fixed cover:80:50 size instead of sImgSize.
	 */
	public void loadAllChannels() {
		
		CMSConfig config = WebCMSDataManager.getInstance().getConfig();
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/" + config.apiTelevisionRootChannel +"/children?" + "includeImages=cover:80:50";
		
		GsonRequest<Channel[]> req = new GsonRequest<Channel[]>(Request.Method.GET, url, Channel[].class, "Content/List",60, new Response.Listener<Channel[]>() {

		    @Override
		    public void onResponse(Channel[] response) {

		        if (mChannelsDelegate != null) {
		    		mChannelsDelegate.finishLoadChannels(true, response);
				}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {

		        error.printStackTrace();
		        if (mChannelsDelegate != null) {
		        	mChannelsDelegate.finishLoadChannels(false, null);
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.ALL_CHANNELS));
	}
	
	/**
	 * to load adult channels from server and add to queue
	 */
	public void loadAllAdultChannels() {
		
		// Requests the children of the adult television root with limit=1, so at most one channel
		// is asked for per call.
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl(true)
				+ "content/" + WebCMSDataManager.getInstance().getConfig().apiAdultTelevisionRootChannel +"/children?limit=1" ;
		
		//force only 1 request with cache for 60 minutes
		GsonRequest<Channel[]> req = new GsonRequest<Channel[]>(Request.Method.GET, url, Channel[].class, "Content/List",60, new Response.Listener<Channel[]>() {

		    @Override
		    public void onResponse(Channel[] response) {

		        if (mChannelsDelegate != null) {
		        	// The adult channel list is stored in WebCMSDataManager only inside the
		        	// delegate check, so without a registered channels delegate the response is
		        	// not kept.
		        	WebCMSDataManager.getInstance().mChannelsAdult = response;
		    		mChannelsDelegate.finishLoadChannels(true, response);
				}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {

		        error.printStackTrace();
		        if (mChannelsDelegate != null) {
		        	mChannelsDelegate.finishLoadChannels(false, null);
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.ALL_CHANNELS));
	}
	
	/**
	 * Loads one page of programmes and series-episode content types across all content, sorted by
	 * the given key, with a fixed page size of 50.
	 */
	public void loadAllPosterByOrderBy(final OrderByKey orderByKey, boolean isDescending, final int offset) {
		
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "contents/all?contenttypes=lpr,lse&includeImages=%img&offset=%offset&limit=%limit&includeattributes=ca_product&orderBy=%key";
		// The enum key is inserted via String.valueOf, so the URL carries whatever its toString()
		// returns.
		url = url.replace("%key", String.valueOf(orderByKey));
		url = url.replace("%img", sImgSize);
		url = url.replace("%offset", String.valueOf(offset));
		url = url.replace("%limit", String.valueOf(50));

		
		// The descending marker is appended to the end of the URL, where it attaches to the
		// orderBy value because orderBy is the last parameter. For example, orderBy=KEY becomes
		// orderBy=KEY|D.
		if (isDescending) {
			url =  url + "|D";
		}
		
		//force only 1 request with cache for 60 minutes
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content/List",60, new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {

		        if (mTVGuideDelegate != null) {
		        	// The empty string is passed as the tag, so callers of this loader cannot tell
		        	// pages apart by tag, only by the returned offset.
		        	mTVGuideDelegate.finishLoadPosters(true, response, offset, "");
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mTVGuideDelegate != null) {
		        	mTVGuideDelegate.finishLoadPosters(false, null, offset, "");
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.ALL_POSTER));
	}
	
 
	/**
	 * startTime and endTime are already in seconds here and are inserted unchanged, unlike the
	 * Date-based EPG loaders that divide by 1000.
	 */
	public void loadAllPosterByChannelAndTime(String channelpid,long startTime, long endTime, final String TAG, final String onNowTag) {
		 
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "schedules?livechannelpids=%channelpid&startTime=%startTime&endTime=%endTime&includeImages=%img&filterAvailability=false&includeattributes=ca_product";
		url = url.replace("%channelpid", channelpid);
		url = url.replace("%startTime", String.valueOf(startTime));
		url = url.replace("%endTime", String.valueOf(endTime));
		url = url.replace("%img", sImgSize);
		
		
		//force only 1 request with cache for 60 minutes
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content",60, new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {

		        if (mTVGuideDelegate != null) {
		        	
		        	// For the on-now tag the response is copied into a new array, with no poster
		        	// filtered out, before being reported with offset 0.
		        	if(TAG.equals(onNowTag)) {	
		        		
						long currentTime = new Date().getTime()/1000;
						List<Poster> onNowPoster = new ArrayList<Poster>();
						for(Poster poster : response){
							onNowPoster.add(poster);
						}
						response = onNowPoster.toArray(new Poster[onNowPoster.size()]);
					}
		        	mTVGuideDelegate.finishLoadPosters(true, response, 0, TAG);
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mTVGuideDelegate != null) {
		        	mTVGuideDelegate.finishLoadPosters(false, null, 0, TAG);
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.ALL_POSTER));
	}
	
	/**
	 * Loads shows related to a channel through the LiveTVShow relation, sorted and paged like
	 * loadAllPosterByOrderBy with a fixed limit of 50.
	 */
	public void loadAllPosterRelatedByChannelAndOrderBy(final String channelpid, final OrderByKey orderByKey, boolean isDescending, final int offset) {
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "relatedcontents?sourcepid=%channelpid&relationTypes=LiveTVShow&includeImages=%img&offset=%offset&limit=%limit&includeattributes=ca_product&orderBy=%key";
		url = url.replace("%channelpid", channelpid);
		url = url.replace("%key", String.valueOf(orderByKey));
		url = url.replace("%img", sImgSize);
		url = url.replace("%offset", String.valueOf(offset));
		url = url.replace("%limit", String.valueOf(50));
		
		if(isDescending){
			url = url  + "|D";
		}
		
		//force only 1 request with cache for 60 minutes
		GsonRequest<PosterRelated[]> req = new GsonRequest<PosterRelated[]>(Request.Method.GET, url, PosterRelated[].class, "Content/List",60, new Response.Listener<PosterRelated[]>() {

		    @Override
		    public void onResponse(PosterRelated[] response) {

		        if (mTVGuideDelegate != null) {
		        	// A null parse result is reported as a failure. Otherwise
		        	// PosterRelated.getPosters flattens the relation entries into posters for the
		        	// given channel.
		        	if(response != null){
		        		Poster[] posters = PosterRelated.getPosters(response, channelpid);
		        		mTVGuideDelegate.finishLoadPosters(true, posters, offset, "");
		        	}else {
		        		mTVGuideDelegate.finishLoadPosters(false, null, offset, "");
		        	}
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mTVGuideDelegate != null) {
		        	mTVGuideDelegate.finishLoadPosters(false, null, offset, "");
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.ALL_POSTER));
	}
	
	/**
	 * Loads up to 100 catalog genres. The root channel is chosen from config.isAdultMode, so
	 * switching mode changes which tree is listed.
	 */
	public void loadCatalogGenres() {
		CMSConfig config = WebCMSDataManager.getInstance().getConfig();
		String CMS_Catalog_rootChannel = config.isAdultMode ? config.apiAdultCatalogRootChannel : config.apiCatalogRootChannel;
		// The chained replace calls bind to the path literal before concatenation, so only the
		// template is rewritten and the base URL is never touched by the replacements.
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%catalog_root/children?limit=%limit"
				.replace("%catalog_root", CMS_Catalog_rootChannel)
				.replace("%limit", "100");
		
		GsonRequest<Genre[]> req = new GsonRequest<Genre[]>(Request.Method.GET, url, Genre[].class, "Content/List", new Response.Listener<Genre[]>() {

		    @Override
		    public void onResponse(Genre[] response) {

		        if (mCatalogDataDelegate != null) {
		        	mCatalogDataDelegate.finishLoadCatalogGenres(true, response);
				}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mCatalogDataDelegate != null) {
		        	mCatalogDataDelegate.finishLoadCatalogGenres(false, null);
		    	}
		    }
		});
		
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_CATALOG_GENRE));		
	}
	
	/**
	 * Loads one page of children for several genres in a single request. The genre pids are joined
	 * with commas, with no trailing comma.
	 */
	public void loadCatalogDataForGenres(final Genre[] genres, int offset, int limit) {
		StringBuffer genreIds = new StringBuffer();
		 for(int i = 0; i < genres.length; i++)
		 {
			 Genre genre = genres[i];
			 genreIds.append(genre.pid);
			
			 if(i != (genres.length -1))
				 genreIds.append(",");
		 }
        // The joined id string also serves as the request tag and as the id reported on failure.
        final String genreId = genreIds.toString();
        String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "contents/children?pids=%genreId&includeImages=%img&limit=%limit&offset=%offset&includeattributes=ca_product"
				.replace("%genreId", genreId)
				.replace("%img", sImgSize)
				.replace("%limit", String.valueOf(limit))
				.replace("%offset", String.valueOf(offset));
        if(WebCMSDataManager.getInstance().getConfig().caCatalog)
        	url = url + "&ca_catalog=true";
		GsonRequest<PosterGenre[]> req = new GsonRequest<PosterGenre[]>(Request.Method.GET, url, PosterGenre[].class, "Content", new Response.Listener<PosterGenre[]>() {

		    @Override
		    public void onResponse(PosterGenre[] response) {

		        if (mCatalogDataDelegate != null) {
		        	// The server result is reordered against the requested genres via
		        	// PosterGenre.reOderPosterGenre before the delegate receives it, so the
		        	// delegate can rely on the caller's genre order.
		        	mCatalogDataDelegate.finishLoadCatalogDataForAllGenre(true, PosterGenre.reOderPosterGenre(genres, response));
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mCatalogDataDelegate != null) {
		        	// The error path reports through the single-genre callback
		        	// finishLoadCatalogDataForGenre, passing the comma-joined id list as the genre
		        	// id.
		        	mCatalogDataDelegate.finishLoadCatalogDataForGenre(false, null,genreId);
		    	}
		    }
		});

		addToRequestQueue(req, genreId);
	}
	
	
	/**
	 * Loads one page of a single genre's children; offset and limit are passed straight into the
	 * query.
	 */
	public void loadCatalogDataForGenre(final String genreId, int offset, int limit) {
        String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%genreId/children?includeImages=%img&limit=%limit&offset=%offset&includeattributes=ca_product"
				.replace("%genreId", genreId)
				.replace("%img", sImgSize)
				.replace("%limit", String.valueOf(limit))
				.replace("%offset", String.valueOf(offset));
        
        if(WebCMSDataManager.getInstance().getConfig().caCatalog)
        	url = url + "&ca_catalog=true";
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content/List", new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {

		        if (mCatalogDataDelegate != null) {
		        	mCatalogDataDelegate.finishLoadCatalogDataForGenre(true, response,genreId);
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mCatalogDataDelegate != null) {
		        	mCatalogDataDelegate.finishLoadCatalogDataForGenre(false, null,genreId);
		    	}
		    }
		});

		addToRequestQueue(req, genreId);
	}
	
	/**
	 * Restricts results to the MOV and SER content types and sorts by the raw orderBy string. The
	 * orderBy value is reported back with the genre id so several sorted lists can be loaded in
	 * parallel.
	 */
	public void loadCatalogDataByGenreWithOrder (final String genreId, final String orderBy, int offset, int limit) {
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%genreId/children?includeImages=%img&limit=%limit&offset=%offset&includeattributes=ca_product&ca_catalog=true&contenttypes=MOV,SER&orderBy=%orderby"
				.replace("%genreId", genreId)
				.replace("%img", sImgSize)
				.replace("%limit", String.valueOf(limit))
				.replace("%orderby", orderBy)
				.replace("%offset", String.valueOf(offset));
        if(WebCMSDataManager.getInstance().getConfig().caCatalog)
        	url = url + "&ca_catalog=true";

		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content/List", new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {

		        if (mCatalogDataDelegate != null) {
		        	mCatalogDataDelegate.finishLoadCatalogDataByGenreWithOrder(true, response,genreId,orderBy);
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mCatalogDataDelegate != null) {
		        	mCatalogDataDelegate.finishLoadCatalogDataByGenreWithOrder(false, new Poster[0],genreId,orderBy);
		    	}
		    }
		});

		addToRequestQueue(req, genreId);
	}
	
	/**
	 * Finds the live channel that airs a poster by loading the poster's schedules and looking up
	 * the first schedule's liveChannelPid in the cached channel list.
	 */
	public void loadChannelOfPoster(final Poster poster) {
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%pid/schedules".replace("%pid", poster.pid);
		
		if(WebCMSDataManager.getInstance().getConfig().caCatalog)
        	url = url + "?ca_catalog=true";
		
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content/List",60, new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {

		        if (mPosterDataDelegate != null) {
		        	Channel channel = null;
		        	// With no schedules, or with a pid not present in the cache, channel stays
		        	// null while success is still reported as true.
		        	if (response.length > 0) {
		        		final Poster poster = response[0];
		        		channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid);
					}
		        	// The delegate receives the poster that was passed in; the local poster in the
		        	// block above only shadows it to read the channel pid.
		        	mPosterDataDelegate.finishLoadChannelOfPoster(true, channel, poster);
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mPosterDataDelegate != null) {
		        	mPosterDataDelegate.finishLoadChannelOfPoster(false, null, poster);
		    	}
		    }
		});
		
	
		// The tag includes the poster pid, so requests for different posters get distinct tags.
		addToRequestQueue(req, "CHANNEL_OF_POSTER_"+poster.pid);
	}
	
	/**
	 * <p>invoke detail channel info from DataManagerDelegate.DetailDataManagerDelegate.finishLoadChannelDetail</p>
	 * @param pid
	 */
	public void loadChannelDetail(String pid) {
		
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/"+pid;
		
		GsonRequest<Channel[]> req = new GsonRequest<Channel[]>(Request.Method.GET, url, Channel[].class, "Content" , new Response.Listener<Channel[]>() {

		    @Override
		    public void onResponse(Channel[] response) {
		    	// The endpoint returns an array; only the first entry is used, and an empty array
		    	// is reported as a failure with a null channel.
		    	if(response.length > 0){
		    		final Channel channel = response[0];
		    		if (mDetailDelegate != null) {
		        		mDetailDelegate.finishLoadChannelDetail(true, channel);
		        	}
		    	}else {
		    		if (mDetailDelegate != null) {
		        		mDetailDelegate.finishLoadChannelDetail(false, null);
		        	}
				}
		    	
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		    		mDetailDelegate.finishLoadChannelDetail(false, null);
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_CHANNEL_DETAIL));
	}
	
	/**
	 * <p>invoke detail poster info from DataManagerDelegate.DetailDataManagerDelegate.finishLoadPosterDetail</p>
	 * @param poster
	 */
	public void loadPosterDetail(final Poster poster) {
		// For broadcast and broadcast-series content that carries a live programme pid, details
		// are loaded for that programme rather than for the schedule entry itself.
		String pid = poster.pid;
		
		ContentType contentType = APIUtil.getContentType(poster.pid);
		if((contentType == ContentType.BROADCAST || contentType == ContentType.BROADCAST_SERIES) && !TextUtils.isEmpty(poster.liveProgramPid)) {
			pid = poster.liveProgramPid;
		}
		
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%pid?includeImages=%img"
				.replace("%pid", pid)
				.replace("%img", "cover:200:288");
		url += "&includerelations=Actor,Genre,Director,Producer,Writer&relatedcontents=true&includeattributes=ca_product";
		// Requests a fixed 200x288 cover plus actor, genre, director, producer and writer
		// relations and related contents.
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class , "Content", new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {
		    	if (mDetailDelegate != null) {
		    		if(response.length > 0){
		    			final Poster poster = response[0];
		    			// The first element is the main poster. Every following element is copied
		    			// into its mPosterDetails list, so three results give one poster with two
		    			// detail entries.
		    			poster.mPosterDetails = new ArrayList<PosterDetail>();
		    			for (int i = 1; i < response.length; i++) {
		    				poster.mPosterDetails.add(PosterDetail.copyFrom(response[i]));
						}
		    			
		    	        mDetailDelegate.finishLoadPosterDetail(true, poster);
		    		}else{
		    			mDetailDelegate.finishLoadPosterDetail(false, null);
		    		}
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		        	mDetailDelegate.finishLoadPosterDetail(false, null);
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_POSTER_DETAIL));
	}
	
	/**
	 * <p>invoke list of episode from DataManagerDelegate.DetailDataManagerDelegate.finishLoadCatchupEpisodes</p>
	 * @param poster
	 * @param withCatalog parameter indicating that request to server must be included "ca_catalog=true" or not
	 */
	public void loadCatchupEpisodes(Poster poster, boolean withCatalog, boolean noFilter) {
		// The schedule lookup id falls back in order: series pid, then live programme pid, then
		// the poster's own pid, each step taken when the previous one is empty.
		String seriesId = TextUtils.isEmpty(poster.liveSeriesPid) ? poster.liveProgramPid : poster.liveSeriesPid;
		if (TextUtils.isEmpty(seriesId)) {
			seriesId = poster.pid;
		}
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%seriesId/schedules?includeattributes=ca_product".replace("%seriesId", seriesId);
			
		if(WebCMSDataManager.getInstance().getConfig().caCatalog && withCatalog)
			url = url + "&ca_catalog=true";
		
		if(noFilter)
			url = url + "&filterAvailability=false";
		
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content/List" , new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {
		        if (mDetailDelegate != null) {
		        	mDetailDelegate.finishLoadCatchupEpisodes(true, response);
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		        	mDetailDelegate.finishLoadCatchupEpisodes(false, null);
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_CATCHUP_EPISODE));
	}
	
	/**
	 * <p>invoke list of episode from DataManagerDelegate.DetailDataManagerDelegate.finishLoadCatchupEpisodes</p>
	 * @param poster
	 * @param TAG the tag passed back with the result
	 */
	public void loadCatchupEpisodes(Poster poster, final String TAG) {
		// Same id fallback as the other overload, but ca_catalog depends only on config, and the
		// caller's TAG is passed back with the episodes.
		String seriesId = TextUtils.isEmpty(poster.liveSeriesPid) ? poster.liveProgramPid : poster.liveSeriesPid;
		if (TextUtils.isEmpty(seriesId)) {
			seriesId = poster.pid;
		}
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%seriesId/schedules?includeattributes=ca_product".replace("%seriesId", seriesId);
			
		if(WebCMSDataManager.getInstance().getConfig().caCatalog)
			url = url + "&ca_catalog=true";
		
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content/List" , new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {
		        if (mDetailDelegate != null) {
		        	mDetailDelegate.finishLoadCatchupEpisodes(true, response,TAG);
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		        	mDetailDelegate.finishLoadCatchupEpisodes(false, null,TAG);
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_CATCHUP_EPISODE));
	}
	
	/**
	 * <p>invoke list of season from DataManagerDelegate.DetailDataManagerDelegate.finishLoadSeasons</p>
	 * @param poster
	 */
	public void loadSeasons(final Poster poster) {
		// When seriesPid is empty the poster's own pid is treated as the series id.
		final String seriesId = "".equals(poster.seriesPid) ? poster.pid : poster.seriesPid;
		final String TYPE = "SEA";
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%seriesId/children?type=%type".replace("%seriesId", seriesId).replace("%type", TYPE);
		url += "&includeattributes=ca_product";
		GsonRequest<Season[]> req = new GsonRequest<Season[]>(Request.Method.GET, url, Season[].class, "Content/List" , new Response.Listener<Season[]>() {

		    @Override
		    public void onResponse(Season[] response) {
		    	
		    	if (mDetailDelegate != null) {
		    		// With no seasons the empty list is reported immediately as a success.
		    		// Otherwise the flow continues in loadEpisodesForLastSeason, which reports
		    		// finishLoadSeasons later.
		    		if (response.length == 0) {
		    			mDetailDelegate.finishLoadSeasons(true, Arrays.asList(response));
		    		}
		    		else {
		    			loadEpisodesForLastSeason(response);
		    		}
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		        	mDetailDelegate.finishLoadSeasons(false, null);
		    	}
		    }
		});

		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_SEASON));
	}
	
	
	/**
	 * Three-step chain. It loads the children of seasons[0], then requests details for all seasons
	 * and those episodes in one call, then splits the combined result back into seasons and
	 * episodes. seasons must be non-empty.
	 */
	private void loadEpisodesForLastSeason(final Season[] seasons) {
		Season firstSeason = seasons[0];
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%seasonId/children".replace("%seasonId", firstSeason.pid);
		
		if(WebCMSDataManager.getInstance().getConfig().caCatalog)
        	url = url + "?ca_catalog=true";
		
		// Adds the next parameter with "&" if ca_catalog already opened the query string, and with
		// "?" otherwise. With ca_catalog off, ".../children" becomes
		// ".../children?includeattributes=ca_product".
		url += (url.contains("?") ? "&" : "?") + "includeattributes=ca_product";
		
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content/List" , new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {
		    	
		    	if (mDetailDelegate != null) {
		    		// Season pids come first and episode pids follow, both comma-joined. The split
		    		// in the inner callback depends on the server returning results in this same
		    		// order.
		    		StringBuffer pids = new StringBuffer();
		    		for (Season season : seasons) {
		    			pids.append(season.pid).append(",");
		    		}
		    		
		    		for (Poster poster : response) {
		    			pids.append(poster.pid).append(",");
		    		}
		    		
		    		// Removes the trailing comma. The seasons array is non-empty here, so the
		    		// buffer always has at least one character.
		    		pids.delete(pids.length() - 1, pids.length());
		    		
		    		String urlDetail = WebCMSDataManager.getInstance().getAPIBaseUrl() + "contents?pids=%pids&includeattributes=ca_product".replace("%pids", pids.toString());
		    		Log.d("dev.gamma", urlDetail);
		    		// The combined detail request is parsed as Season[] even though it also holds
		    		// episodes, and the episodes are then added to a List<Poster> in the loop
		    		// below.
		    		GsonRequest<Season[]> req = new GsonRequest<Season[]>(Request.Method.GET, urlDetail, Season[].class, "Content", 
		    				new Response.Listener<Season[]>() {
								
								@Override
								public void onResponse(Season[] results) {
									Log.d("dev.gamma", "onResponse");
									
									if (mDetailDelegate != null) {
										List<Season> seasonDetails = new ArrayList<Season>();
										// The first seasons.length results are taken as season
										// details. For example, with two seasons and five results,
										// indices 0 to 1 are seasons and 2 to 4 are episodes.
										for (int i = 0; i < seasons.length; i++) {
											seasonDetails.add(results[i]);
										}
										List<Poster> episodes = new ArrayList<Poster>();
										for (int i = seasons.length; i < results.length; i++) {
											episodes.add(results[i]);
										}
										// Only the first season receives the episode list,
										// matching the episodes loaded from seasons[0].
										seasonDetails.get(0).episodes = episodes;
										Log.d("dev.gamma", "finishLoadSeasons");
										mDetailDelegate.finishLoadSeasons(true, seasonDetails);
									}


								}
							}, new Response.ErrorListener() {
								
								@Override
								public void onErrorResponse(VolleyError error) {
									error.printStackTrace();
									if (mDetailDelegate != null) {
										mDetailDelegate.finishLoadSeasons(false, null);
									}
								}
							});
					addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_SEASON_EPISODE));
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		        	// A failure while loading the first season's episodes is reported through
		        	// finishLoadSeasonEpisodes, while failures of the other two steps go to
		        	// finishLoadSeasons.
		        	mDetailDelegate.finishLoadSeasonEpisodes(false, null);
		    	}
		    }
		});
		
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_SEASON_EPISODE));
	}
	
	/**
	 * <p>invoke list of episode from DataManagerDelegate.DetailDataManagerDelegate.finishLoadSeasonEpisode</p>
	 * @param season
	 */
	public void loadSeasonEpisodes(final Season season) {
		// Loads the episodes of a single season. When the season has episodes a second request
		// fetches their full details; when it has none the empty result is reported at once.
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%seasonId/children".replace("%seasonId", season.pid);
		
		if(WebCMSDataManager.getInstance().getConfig().caCatalog)
        	url = url + "?ca_catalog=true";
		
		url += (url.contains("?") ? "&" : "?") + "includeattributes=ca_product";
		
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, url, Poster[].class, "Content/List" , new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {
		    	if (mDetailDelegate != null) {
		    		// Only a non-empty list triggers the detail request, because
		    		// loadSeasonEpisodesDetail trims one character from the joined pid list and
		    		// needs at least one pid.
		    		if(response.length > 0){
		    			loadSeasonEpisodesDetail(response);
		    		}else {
		    			mDetailDelegate.finishLoadSeasonEpisodes(true, response);
					}
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		        	mDetailDelegate.finishLoadSeasonEpisodes(false, null);
		    	}
		    }
		});
		
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_SEASON_EPISODE));
	}
	
	/**
	 * Fetches full records for the given episodes in one request capped at 100 results. With more
	 * than 100 episodes, only the first 100 returned are reported.
	 */
	private void loadSeasonEpisodesDetail(Poster[] episodes) {
		final int LIMIT = 100;
		final StringBuffer pids = new StringBuffer();
		for (Poster poster : episodes) {
			pids.append(poster.pid).append(",");
		}
		
		// Drops the trailing comma added after the last pid.
		pids.delete(pids.length()-1, pids.length());
		String urlEpisodes =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "contents?pids=%pids&limit=%limit".replace("%pids", pids).replace("%limit", String.valueOf(LIMIT));
		
		if(WebCMSDataManager.getInstance().getConfig().caCatalog)
			urlEpisodes += "&ca_catalog=true";
		
		urlEpisodes = urlEpisodes + "&includeattributes=ca_product";
		
		GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET, urlEpisodes, Poster[].class, "Content" , new Response.Listener<Poster[]>() {

		    @Override
		    public void onResponse(Poster[] response) {
		    	if (mDetailDelegate != null) {
		    		mDetailDelegate.finishLoadSeasonEpisodes(true, response);
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		        	mDetailDelegate.finishLoadSeasonEpisodes(false, null);
		    	}
		    }
		});
		
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_SEASON_EPISODE));
	}
	
	/**
	 * <p>invoke bookmark and star rating from DataManagerDelegate.DetailDataManagerDelegate.finishLoadBookMarkandStarRating</p>
	 * @param poster
	 * @param token
	 */
	public void loadBookMarkandStarRating(Poster poster, String token) {
		// Reads the user's bookmark and rating state for one poster from the security API. The
		// token is passed in the query string and only the first UserContent is used.
		final int LIMIT = 100;
		String url =  WebCMSDataManager.getInstance().getAPISecurityUrl()
				+ "usercontents?pids=%pids&limit=%limit&token=%token"
				.replace("%pids", poster.pid)
				.replace("%limit", String.valueOf(LIMIT))
				.replace("%token", token);
		
		GsonRequest<UserContent[]> req = new GsonRequest<UserContent[]>(Request.Method.GET, url, UserContent[].class, "Content", -1, new Response.Listener<UserContent[]>() {

		    @Override
		    public void onResponse(UserContent[] response) {
		    	if (mDetailDelegate != null) {
		    		if(response.length > 0){
		    			mDetailDelegate.finishLoadBookMarkandStarRating(true, response[0]);
		    		}else {
		    			mDetailDelegate.finishLoadBookMarkandStarRating(false, null);
					}
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		        	mDetailDelegate.finishLoadBookMarkandStarRating(false, null);
		    	}
		    }
		});
		
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_BOOKMARK_RATING));
	}
	
	
	/**
	 * <p>invoke user content from DataManagerDelegate.DetailDataManagerDelegate.finishLoadUserContentForCheckRight</p>
	 * @param poster
	 * @param token
	 */
	public void loadUserContentForCheckRight(Poster poster, String token) {
		String pid = poster.pid;
		
		// When the poster belongs to a live channel, rights are checked on the channel pid rather
		// than on the programme pid.
		if(!TextUtils.isEmpty(poster.liveChannelPid)){
			pid = poster.liveChannelPid;
		}
		
		String url =  WebCMSDataManager.getInstance().getAPISecurityUrl()
				+ "usercontents?pids=%pids&limit=%limit&token=%token"
				.replace("%pids", pid)
				.replace("%limit", String.valueOf(100))
				.replace("%token", token);
		
		// The token is replaced with asterisks before the URL is logged.
		Log.d("Package", "[loadUserContentForCheckRight] " + url.replace("token=" + token, "token=***"));
		
		GsonRequest<UserContent[]> req = new GsonRequest<UserContent[]>(Request.Method.GET, url, UserContent[].class, "Content", -1, new Response.Listener<UserContent[]>() {

		    @Override
		    public void onResponse(UserContent[] response) {
		    	if (mDetailDelegate != null) {
		    		if(response.length > 0){
		    			mDetailDelegate.finishLoadUserContentForCheckRight(true, response[0]);
		    		}else {
		    			mDetailDelegate.finishLoadUserContentForCheckRight(false, null);
					}
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		        	mDetailDelegate.finishLoadUserContentForCheckRight(false, null);
		    	}
		    }
		});
		
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_USER_CONTENT));
	}
	
	
	/**
	 * <p>invoke user contents from DataManagerDelegate.DetailDataManagerDelegate.finishLoadUserContentForCheckRightSeries</p>
	 * @param pids
	 * @param token
	 */
	public void loadUserContentForCheckRightSeries(String pids, String token) {
		// pids is inserted as given, so callers pass an already comma-joined list; all returned
		// entries go to the series callback.
		String url =  WebCMSDataManager.getInstance().getAPISecurityUrl()
				+ "usercontents?pids=%pids&limit=%limit&token=%token"
				.replace("%pids", pids)
				.replace("%limit", String.valueOf(100))
				.replace("%token", token);
		
		Log.d("Package", "[loadUserContentForCheckRight] " + url.replace("token=" + token, "token=***"));
		
		GsonRequest<UserContent[]> req = new GsonRequest<UserContent[]>(Request.Method.GET, url, UserContent[].class, "Content", -1, new Response.Listener<UserContent[]>() {

		    @Override
		    public void onResponse(UserContent[] response) {
		    	if (mDetailDelegate != null) {
		    		if(response.length > 0){
		    			mDetailDelegate.finishLoadUserContentForCheckRightSeries(true, response);
		    		}else {
		    			mDetailDelegate.finishLoadUserContentForCheckRightSeries(false, null);
					}
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDetailDelegate != null) {
		        	// On a network error this series loader reports through the single-item
		        	// callback finishLoadUserContentForCheckRight.
		        	mDetailDelegate.finishLoadUserContentForCheckRight(false, null);
		    	}
		    }
		});
		
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_USER_CONTENT));
	}
	
	/**
	 * Entry point for playback. It reads the user's content record and then either shows a
	 * purchase popup, resolves stream URLs through the private loadMediaUrl chain, or, when
	 * isPlayVideo is false, only reports the watched-progress ratio.
	 */
	public void loadMediaUrl(final Poster poster, final String token, final boolean isPlayVideo) {
		String pid = poster.pid;
		
		String mediaType = APIUtil.getMediaType(poster);
		// For live media the rights lookup uses the channel pid when one is present.
		if("LIVE".equals(mediaType) && !TextUtils.isEmpty(poster.liveChannelPid)){
			pid = poster.liveChannelPid;
		}
		
		String url =  WebCMSDataManager.getInstance().getAPISecurityUrl()
				+ "usercontents?pids=%pids&limit=%limit&token=%token"
				.replace("%pids", pid)
				.replace("%limit", String.valueOf(100))
				.replace("%token", token);
		
		Log.d("Dev.Alpha", "Url: " + url.replace("token=" + token, "token=***"));
		GsonRequest<UserContent[]> req = new GsonRequest<UserContent[]>(Request.Method.GET, url, UserContent[].class, "Content", -1, new Response.Listener<UserContent[]>() {

		    @Override
		    public void onResponse(UserContent[] response) {
		    	// The block runs when at least one of the two delegates is set. Purchase and
		    	// stream paths call mPlayActionDelegate, and the progress path calls
		    	// mDetailDelegate.
		    	if (mPlayActionDelegate != null || mDetailDelegate != null) {
		    		if (ArrayUtils.isEmpty(response)) {
		    			mPlayActionDelegate.finishLoadMediaUrl(false, null);
		    		}
		    		else {
		    			UserContent userContent = response[0];
		    			// Rights are checked only when playback is requested. A progress-only call
		    			// skips this branch even when the user has no rights.
		    			if (isPlayVideo && (userContent.hasRights == false)) {// if user doesn't have permission to watch video, return the purchase options
		    				if (!ArrayUtils.isEmpty(userContent.purchaseOptions)) {
		    					Subscription unsubPackage = null;
		    					// Walks the purchase options in order and stops at the first
		    					// ProductPid that Subscription.getSubscriptionById resolves. When
		    					// none resolves, the popup is requested with null.
		    					for(Map<String, String> purchaseOption : userContent.purchaseOptions) {
		    						String subId = purchaseOption.get("ProductPid");
		    						unsubPackage = Subscription.getSubscriptionById(subId);
		    						if(unsubPackage != null)
		    							break;
		    					}
		    					if(unsubPackage != null)
		    						mPlayActionDelegate.needDisplayPurchasePopup(unsubPackage);
		    					else
		    						mPlayActionDelegate.needDisplayPurchasePopup(null);
		    				}
		    				else {
		    					mPlayActionDelegate.needDisplayPurchasePopup(null);
		    				}
		    			}
		    			else if (!ArrayUtils.isEmpty(userContent.playbackRights)) {
		    				// Starts a MediaUrl that is filled step by step. It is passed through
		    				// every request of the chain so each playback right adds its own URL.
		    				MediaUrl mediaUrl = new MediaUrl();
		    				mediaUrl.playbackOffset = 0;
		    				
		    				if (userContent.tags.containsKey("PlaybackOffset")) {
		    					String playbackOffsetStr = userContent.tags.get("PlaybackOffset");
		    					
		    					int playbackOffset = 0;
		    					// A PlaybackOffset tag that is not a valid integer leaves the
		    					// offset at 0, so playback starts from the beginning instead of
		    					// failing.
		    					try {
		    						playbackOffset = Integer.parseInt(playbackOffsetStr);	
		    					} catch (NumberFormatException e) {}
		    					
		    					mediaUrl.playbackOffset = playbackOffset;
		    				}
		    				
		    				// All playback rights are passed to the recursive loader, which
		    				// requests one right per call in array order.
		    				if (isPlayVideo) {
		    					loadMediaUrl(poster, token, mediaUrl, response[0].playbackRights);
		    				}
		    				else {
		    					float ratio = 0;
		    					// Offsets of 30 seconds or less give a ratio of 0. Above that, the
		    					// offset is divided by the duration: for example, 600 over 2400
		    					// gives 0.25.
		    					if(mediaUrl.playbackOffset > 30) {
		    						// A duration of 0 falls back to end minus start, both taken
		    						// from the poster.
		    						int duration = poster.duration == 0 ? (int)(poster.end - poster.start) : poster.duration;
		    						ratio = (float)mediaUrl.playbackOffset / (float)duration;
		    					}
		    					mDetailDelegate.finishLoadMediaUrlToShowProgressBar(ratio, poster.pid);
		    				}
		    			}
		    			else if (mPlayActionDelegate != null) {
		    				mPlayActionDelegate.finishLoadMediaUrl(false, null);
		    			}
		    		}
		    	}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mPlayActionDelegate != null) {
		    		mPlayActionDelegate.finishLoadMediaUrl(false, null);
		    	}
		    }
		});
		
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_MEDIA_URL));
	}

	/**
	 * Re-requests the media URL for a known stream id for Chromecast and passes only the URL
	 * string to the callback, or an empty string on error.
	 */
	public void chromeCastReloadLiveUrl(String mediaSSId, String token, ChromeCastReloadLiveUrl callback) {
		String url = getMediaUrl(mediaSSId, token);
		GsonRequest<MediaUrl> req = new GsonRequest<MediaUrl>(Request.Method.GET, url, MediaUrl.class, "Content", -1, 
				new Response.Listener<MediaUrl>() {
					@Override
					public void onResponse(MediaUrl response) {
						callback.finishReLoadLiveUrl(response.url);
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						callback.finishReLoadLiveUrl("");
					}
				});
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_MEDIA_URL));
	}
	
	/**
	 * Recursive step. Each call requests the media URL for the first right and, on success, either
	 * finishes or calls itself with the remaining rights. playbackRights must hold at least one
	 * element, because the rest array is sized length minus one.
	 */
	private void loadMediaUrl(final Poster poster, final String token, final MediaUrl mediaUrlPartial, final PlaybackRight... playbackRights) {
        if (playbackRights != null) {
        	System.out.println("[ACTION]:: start get playlist for HLS from server. time: " + new Date());
        	
        	// isLast is true when exactly one right remains; only then is the final URL and
        	// metadata filled and the delegate notified.
        	final boolean isLast = playbackRights.length == 1? true : false;
        	
        	final PlaybackRight playbackRight = playbackRights[0];
        	// The rest array holds every right after the first. For three rights [A, B, C] the
        	// next call gets [B, C], and for a single right it is an empty array that is never
        	// used.
        	final PlaybackRight[] playbackRightsRest = new PlaybackRight[playbackRights.length - 1];
        	if (!isLast) {
        		for (int i = 0; i <= playbackRights.length - 2; i++) {
        	        playbackRightsRest[i] = playbackRights[i + 1];
        	    }
        	}
        	
			// Each right is resolved through the mediaurl endpoint using the right's pid and the
			// user token.
			String url = getMediaUrl(playbackRight.pid, token);
			
			Log.d("Dev.Alpha", "Url" + playbackRights.length + ": " + url.replace("token=" + token, "token=***"));
			final GsonRequest<MediaUrl> req = new GsonRequest<MediaUrl>(Request.Method.GET, url, MediaUrl.class, "Content", -1, new Response.Listener<MediaUrl>() {

			    @Override
			    public void onResponse(MediaUrl response) {
			    	if (mPlayActionDelegate != null) {
			    		
							// The same MediaUrl instance is mutated across the chain, so values
							// written for earlier rights remain when later rights add theirs.
							MediaUrl mediaUrl = mediaUrlPartial;
							
			    		mediaUrl.mediaType = APIUtil.getMediaType(poster);
			    		
			    		Log.d("Dev.Alpha", "MediaType: " + mediaUrl.mediaType);
			    		
			    		// The streaming type decides which slot is filled: HLS writes pid and
			    		// mediaUrl_HLS, SS writes mediaSSId and mediaUrl_SS, and any other type
			    		// fills neither slot.
			    		if (playbackRight.streamingType.equals("HLS")) {
							mediaUrl.pid = response.pid;
							mediaUrl.mediaUrl_HLS = response.url;
						}
						else if (playbackRight.streamingType.equals("SS")) {
							mediaUrl.mediaSSId = response.pid;
							mediaUrl.mediaUrl_SS = response.url;
						}
			    		
						// The general url field takes the response of the last right only. With
						// rights [HLS, SS], url ends up equal to the SS URL.
						if (isLast) {
							mediaUrl.url = response.url;
							mediaUrl.programName = poster.title;
							mediaUrl.imageUrl = poster.getImageUrl();
							Channel channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid);
							if(channel != null)
								mediaUrl.chanelName	= channel.title;
							mediaUrl.contentId = response.contentId;
							mPlayActionDelegate.finishLoadMediaUrl(true, mediaUrl);
						}
						else {
							// Moves to the next right only after this one succeeded. Any error in
							// the chain ends it with finishLoadMediaUrl(false, null).
							loadMediaUrl(poster, token, mediaUrl, playbackRightsRest);
						}
			    	}
			    }

			}, new Response.ErrorListener() {

			    @Override
			    public void onErrorResponse(VolleyError error) {
			        error.printStackTrace();
			        if (mPlayActionDelegate != null) {
			    		mPlayActionDelegate.finishLoadMediaUrl(false, null);
			    	}
			    }
			});

			addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_MEDIA_URL));
		}
	}
	
	/**
	 * Builds the mediaurl request URL for a media id with a fixed limit of 100 and the token. The
	 * token is masked in the log line, and the unmasked URL is returned.
	 */
	private String getMediaUrl(String mediaId, String token) {
		String url =  WebCMSDataManager.getInstance().getAPISecurityUrl()
				+ "mediaurl/%pid?limit=%limit&token=%token"
				.replace("%pid", mediaId)
				.replace("%limit", String.valueOf(100))
				.replace("%token", token);
		Log.d(LOG_TAG, url.replace("token=" + token, "token=***"));
		return url;
	}
	
	/**
	 * get  recently watched video
	 * @param offset
	 * @param limit
	 */
	public void loadRecentlyWatched(String token, final String TAG, int offset, int limit) {
		
		// Builds the paged recently-watched URL from the playbackoffset endpoint and hands it to
		// loadPostersWith, which reports through mDelegate with the caller's tag.
		String url =  WebCMSDataManager.getInstance().getAPISecurityUrl()
				+ "usercontents/playbackoffset?limit=%limit&offset=%offset&token=%token&includeImages=%img&includeattributes=ca_product"
				.replace("%limit", String.valueOf(limit))
				.replace("%offset", String.valueOf(offset))
				.replace("%token", token)
				.replace("%img", sImgSize);
		
		if(WebCMSDataManager.getInstance().getConfig().caCatalog)
        	url = url + "&ca_catalog=true";
		
		loadPostersWith(url, TAG);
	}
	
	/**
	 * The watch-list URL is built here so the cache eviction in addOrRemoveToWatchList and
	 * performActionRating can rebuild exactly the same string.
	 */
	private String getWatchListUrl(String token, int offset, int limit) {
		String url =  WebCMSDataManager.getInstance().getAPISecurityUrl()
				+ "usercontents/bookmark?limit=%limit&offset=%offset&token=%token&includeImages=%img&includeattributes=ca_product"
				.replace("%limit", String.valueOf(limit))
				.replace("%offset", String.valueOf(offset))
				.replace("%token", token)
				.replace("%img", sImgSize);
		
		if(WebCMSDataManager.getInstance().getConfig().caCatalog)
			url = url + "&ca_catalog=true";
		
		return url;
	}
	
	/**
	 * get  Watch List video
	 * @param offset
	 * @param limit
	 */
	public void loadWatchList(String token, final String TAG, int offset, int limit) {
		// Uses the shared builder so the request URL matches the cache key evicted after
		// watch-list changes.
		String url = getWatchListUrl(token, offset, limit);
		
		loadPostersWith(url, TAG);
	}
	
	/**
	 * @param pidArray flat to string to push to url
	 * @return a string
	 */
	private String flatArray(String[] pidArray) {
		// Null and empty arrays both give the empty string. Otherwise items are joined with
		// commas: a and b give "a,b".
		if (pidArray == null || pidArray.length == 0) {
			return "";
		}
		
		StringBuffer resultBuffer = new StringBuffer();
		for (String item: pidArray) {
			resultBuffer.append(item).append(",");
		}
		
		return resultBuffer.substring(0, resultBuffer.length() - 1);
	}
	
	
	/**
	 * Shared loader for the paged user lists. The response is parsed as an Asset wrapper and only
	 * its list field is forwarded.
	 */
	private void loadPostersWith(String url, final String TAG) {
		final GsonRequest<Asset> req = new GsonRequest<Asset>(Request.Method.GET, url, Asset.class, "Content", -1, new Response.Listener<Asset>() {

		    @Override
		    public void onResponse(Asset asset) { 
		        if (mDelegate != null) {
		        	// The callback reads asset.list with no null check on asset.
		        	mDelegate.finishLoadData(asset.list, TAG);
		        }
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        if (mDelegate != null) {
		        	mDelegate.failLoadData(TAG);
		    	}
		    }
		});

		addToRequestQueue(req, TAG);
	}
	

	/**
	 * The HTTP method chosen by the caller decides the action. PUT sends {"Value":"true"}; any
	 * other method sends no body.
	 */
	public void addOrRemoveToWatchList(int method, String posterId, final String token){
		String url =  WebCMSDataManager.getInstance().getAPISecurityUrl()
				+ "usercontent/%pid/bookmark?token=%token".replace("%pid", posterId).replace("%token", token);
		
		JSONObject params = null;
		if(Request.Method.PUT == method){
			params = new JSONObject();
			try {
				params.put("Value", "true");
			} catch (JSONException e) {
			}
		}
		
        JsonObjectRequest req = new JsonObjectRequest(method, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	
                    	// After a change, the cached first watch-list page is evicted. The key is
                    	// rebuilt with offset 0 and limit paginationLimit + 1, so only a page
                    	// fetched with exactly that URL is removed.
                    	getRequestQueue().getCache().remove(getWatchListUrl(token, 0, WebCMSDataManager.getInstance().getConfig().paginationLimit + 1));
			    		if (mDetailDelegate != null) {
			    			mDetailDelegate.finishAddOrRemoveToWatchList(true);
			    		}
                    }
                }, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
			    		if (mDetailDelegate != null) {
			    			mDetailDelegate.finishAddOrRemoveToWatchList(false);
			    		}
					}
				});
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_ADD_WATCHLIST));
	}
	
	/**
	 * Sends the playback position for a poster as a PUT with the integer offset in the Value
	 * field. Both listeners are empty, so the outcome is never reported.
	 */
	public void sendPlaybackOffset(String posterId, String token, int offsetValue){
		String url =  WebCMSDataManager.getInstance().getAPISecurityUrl()
				+ "usercontent/%pid/playbackoffset?token=%token".replace("%pid", posterId).replace("%token", token);
		Log.d("Dev.Alpha9", "Playback url: " + url.replace("token=" + token, "token=***"));
		JSONObject params = new JSONObject();
		try {
			params.put("Value", offsetValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        JsonObjectRequest req = new JsonObjectRequest(com.android.volley.Request.Method.PUT, url, params,
                new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CONTENT_SEND_PLAYBACKOFFSET));
	}
	
	
	/**
	 * Fetches the content record and parses it as AgeRating[]. The first entry's age goes to the
	 * detail delegate, and -1 is reported on a request error.
	 */
	public void loadAgeRating(String pid) {
		String url =  WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/" + pid;
		
		GsonRequest<AgeRating[]> request = new GsonRequest<AgeRating[]>(Request.Method.GET, url, AgeRating[].class, "Content", new Response.Listener<AgeRating[]>() {

		    @Override
		    public void onResponse(AgeRating[] response) {
		        if (mDetailDelegate != null) {
		    		// Reads index 0 with no length check, so an empty array would throw here.
		    		AgeRating ageRating = response[0];
		    		mDetailDelegate.finishLoadAgeRating(ageRating.age);
				}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        if (mDetailDelegate != null) {
		    		mDetailDelegate.finishLoadAgeRating(-1);
		    	}
		    }
		});

		addToRequestQueue(request, String.valueOf(REQUEST_TAG.AGE_RATING));
	}
	
	
	/**
	 * set (PUT) or remove the star rating of a content
	 * @param method
	 * @param pid
	 * @param token
	 * @param starRating
	 */
	public void performActionRating(int method, String pid, final String token, int starRating) {
		// Fixed value passed as the limit query parameter of the rating endpoint.
		final int constrainedRated = 100; // constrained count rated
		String url =  WebCMSDataManager.getInstance().getAPISecurityUrl()
				+ "usercontent/%pid/rating?limit=%limit&token=%token"
				.replace("%pid", pid)
				.replace("%limit", String.valueOf(constrainedRated))
				.replace("%token", token);
		
		JSONObject params = null;
		// Like the watch-list call, PUT carries the star value in the Value field, while other
		// methods send a null body.
		if(Request.Method.PUT == method){
			params = new JSONObject();
			try {
				params.put("Value", starRating);
			} catch (JSONException e) {
			}
		}
		
        JsonObjectRequest req = new JsonObjectRequest(method, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	
                    	// A successful rating change also evicts the cached first watch-list page,
                    	// using the same key built by getWatchListUrl.
                    	getRequestQueue().getCache().remove(getWatchListUrl(token, 0, WebCMSDataManager.getInstance().getConfig().paginationLimit + 1));
			    		if (mDetailDelegate != null) {
			    			mDetailDelegate.finishStarRating(true);
			    		}

                    }
                }, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
			    		if (mDetailDelegate != null) {
			    			mDetailDelegate.finishStarRating(false);
			    		}
					}
				});
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.STAR_RATING));
	}
	
	/**
	 * Loads banner promos under the banner root channel with child relations and related contents,
	 * stores them in WebCMSDataManager.mPromosLNK, and reports CMS_PROMOS to the given delegate.
	 */
	public void loadAllPromo_v2(final WebCMSDataManagerDelegate webCMSDelegate) {
		// Counts this request in the shared WebCMSDataManager request counter before it is queued.
		++WebCMSDataManager.sNumberOfRequests;
		CMSConfig config = WebCMSDataManager.getInstance().getConfig();
		String param = config.promoParam;
		String includeParam = "";
		
		// The includeParam string is empty, so the URL ends at includeImages=banner.
		String url = WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "content/%rootChannel/?includerelations=child&relatedcontents=true&includeImages=banner" + includeParam;
		url = url.replace("%rootChannel", WebCMSDataManager.getInstance().getConfig().apiBannerRootChannel);
		
		GsonRequest<CMSPromoLNK[]> req = new GsonRequest<CMSPromoLNK[]>(Request.Method.GET, url, CMSPromoLNK[].class, "Content", new Response.Listener<CMSPromoLNK[]>() {

		    @Override
		    public void onResponse(CMSPromoLNK[] response) {
		    	// Unlike the announcement loader, any response, including an empty array, replaces
		    	// the stored promos.
		    	WebCMSDataManager.getInstance().mPromosLNK = response;
		    	webCMSDelegate.finishLoadCMS(true, REQUEST_TAG.CMS_PROMOS);
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		        webCMSDelegate.finishLoadCMS(false, REQUEST_TAG.CMS_PROMOS);
		    }
		});

		req.setLastModifiedHeader();
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CMS_PROMOS));
	}
	
	/**
	 * Loads announcements under the notification root channel and reports CMS_ANNOUCEMENTS to the
	 * delegate or the reload callback, counting the request like loadAllPromo_v2.
	 */
	public void loadAllAnnouncements(final WebCMSDataManagerDelegate webCMSDelegate, final ReloadPromosCallback reloadCallback){
		++WebCMSDataManager.sNumberOfRequests;
		
		String url = WebCMSDataManager.getInstance().getAPIBaseUrl()
				+ "/content/%apiRootChannel?includerelations=child&relatedcontents=true&includeImages=cover";

		url = url.replace("%apiRootChannel", WebCMSDataManager.getInstance().getConfig().apiNotificationRootChannel);
		GsonRequest<CMSAnnoucementLNK[]> req = new GsonRequest<CMSAnnoucementLNK[]>(Request.Method.GET, url, CMSAnnoucementLNK[].class, "Content", new Response.Listener<CMSAnnoucementLNK[]>() {

		    @Override
		    public void onResponse(CMSAnnoucementLNK[] response) {
		    	// A null or empty reply leaves the stored announcements untouched. Either way a
		    	// given reload callback takes precedence over the CMS delegate.
		    	if (response != null && response.length > 0) {
		    		WebCMSDataManager.getInstance().mAnnouncementsLNK = response;
				}
		    	if (reloadCallback != null) {
					reloadCallback.finishLoadPromo(true);
				}
				else if (webCMSDelegate != null) {
					webCMSDelegate.finishLoadCMS(true, REQUEST_TAG.CMS_ANNOUCEMENTS);
				}
		    	
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        error.printStackTrace();
		    	if (reloadCallback != null) {
					reloadCallback.finishLoadPromo(false);
				}
				else if (webCMSDelegate != null) {
					webCMSDelegate.finishLoadCMS(false, REQUEST_TAG.CMS_ANNOUCEMENTS);
				}
		    }
		});

		req.setLastModifiedHeader();
		addToRequestQueue(req, String.valueOf(REQUEST_TAG.CMS_ANNOUCEMENTS));
	}
	
	
	/**
	 * Verify voucher code
	 * @param voucherCode
	 * @param token
	 */
	public void checkVoucherCode(String voucherCode, String token){
		// The voucher code is URI-encoded because it becomes a path segment. Characters such as
		// "/" or spaces would otherwise change the path.
		String encodeCode = Uri.encode(voucherCode);
		final String url = WebCMSDataManager.getInstance().getAPIBaseUrl() + "voucher/" + encodeCode + "/check?token=" + token;

		Log.i("Dev.Beta", "[checkVoucherCode][url]" + url.replace("token=" + token, "token=***"));
		
		GsonRequest<Voucher> request = new GsonRequest<Voucher>(Request.Method.GET, url, Voucher.class, "Content", -1, new Response.Listener<Voucher>() {

		    @Override
		    public void onResponse(Voucher voicher) {
		    	Log.d("Dev.Beta", "onResponse successfully");
		        mVoucherActiveDelegate.finishActive(true, voicher);
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError volleyError) {
		    	Log.d("Dev.Beta", "onErrorResponse");
		    	Voucher voucher = null;
		    	try {
		    		// On an error the body of the HTTP response is decoded as UTF-8 and parsed as
		    		// a Voucher, so the delegate gets the server's voucher details even though the
		    		// check failed.
		    		String responseBody = new String(volleyError.networkResponse.data, "utf-8");
		    		Log.d("Dev.Beta", responseBody);
				    // If decoding fails with UnsupportedEncodingException, null is reported
				    // instead of a parsed voucher.
				    voucher = new Gson().fromJson(responseBody, Voucher.class);
				    mVoucherActiveDelegate.finishActive(false, voucher);
		        } catch (UnsupportedEncodingException e) {
		        	mVoucherActiveDelegate.finishActive(false, null);
		        }
		    }
		});
		
		 addToRequestQueue(request, String.valueOf(REQUEST_TAG.VOUCHER_ACTIVE));
	}
}
