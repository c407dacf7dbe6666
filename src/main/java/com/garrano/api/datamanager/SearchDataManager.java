/*
 * Runs content searches against the API base URL and reports the results to a search delegate.
 * autoSuggestSearch fetches up to 100 matches, drops those whose content type is unknown and
 * labels each of the rest with a SearchType string. searchAll fetches up to SEARCH_LIMIT matches;
 * when some of them are genres, it sends one searchRelation request per genre, and every one of
 * those requests appends to the same list. The two genre counters decide when that merged list is
 * delivered. Every request adds a ca_catalog flag when the configuration asks for it and is queued
 * under a tag that later cancelAll calls refer to.
 */
package com.garrano.api.datamanager;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.SearchRelation;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.api.utils.GsonRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchDataManager extends AbstractDataManager
{
	/**
	 * Delegate for all three search calls; when it is null, every listener skips its work.
	 */
	private SearchDataManagerDelegate				mSearchDelegate;
    /**
     * Item limit for the searchAll and searchRelation requests, and also the size at which a
     * merged genre result is delivered early.
     */
    private static final int SEARCH_LIMIT       = 50;

    /**
     * Number of genre relation requests issued for the current searchAll, and how many have
     * answered. Both are reset to 0 when the merged result is delivered or a relation request fails.
     */
    private int mNumberOfGenres;
    private int mNumberOfGenresFinish;

    /**
     * Values written into Poster.searchType by autoSuggestSearch; the strings differ in case, so
     * they must be compared exactly as stored.
     */
    public static class SearchType{
    	public static final String UNDEFINED	= "Undefined";
    	public static final String GENRES		= "genre";
    	public static final String PERSON		= "Person";
    	public static final String SERIES		= "series";
    	public static final String TITLE		= "title";
    }

	public void setSearchDelegate(SearchDataManagerDelegate delegate)
	{
		mSearchDelegate = delegate;
	}

    /**
     * Encodes the query and requests up to 100 results across movies, series, LSE, LPR, persons
     * and genres, then labels each result that is kept.
     */
    public void autoSuggestSearch(String searchQuery)
    {
        String query = Uri.encode(searchQuery);

        // Adjust the limit here
        String baseUrl = WebCMSDataManager.getInstance().getAPIBaseUrl();
        String url = "search?term=%query&contenttypes=MOV,SER,LSE,LPR,PER,GEN&limit=%limit&includeImages=%img";
        // Lower-casing happens after encoding, so the percent escapes become lower-case too: "Été"
        // encodes as "%C3%89t%C3%A9" and is sent as "%c3%89t%c3%a9".
        url = url.replace("%query", query.toLowerCase());
        url = url.replace("%limit", "100");
        url = url.replace("%img", sImgSize);
        url = baseUrl + url;
        
        // Checking that it is ca catalog or not, if yes then add additional gets query
        // ca_catalog=[true, false]
        Log.e("[Sam Taylor]", "SearchDataManager - autoSuggestSearch: url = " + url);
        // The flag is appended after the URL is logged, so the log line never shows it.
        if(WebCMSDataManager.getInstance().getConfig().caCatalog)
        {
        	url += "&ca_catalog=true";
        }
        
        GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Method.GET, url, Poster[].class, "Content/List", 60,
                new Response.Listener<Poster[]>()
                {
                    @Override
                    public void onResponse(Poster[] results)
                    {
                    	if(mSearchDelegate != null)
                    	{
	                    	// filter 'Undefined' results
	                    	List<Poster> filterResults = new ArrayList<Poster>();
	                    	
	                    	// Items whose pid maps to UNDEFINED are dropped; every other item is
	                    	// kept, with a label chosen from its content type.
	                    	for (Poster item : results)
							{
								APIConstant.ContentType contentType = APIUtil.getContentType(item.pid);
								if(APIConstant.ContentType.UNDEFINED != contentType)
								{
									// Movies/VOD/Broadcast
									if(APIConstant.ContentType.MOVIE == contentType || APIConstant.ContentType.BROADCAST == contentType)
									{
										item.searchType = SearchType.TITLE;
									}
									else if (APIConstant.ContentType.SERIES == contentType 
											|| APIConstant.ContentType.BROADCAST_SERIES == contentType)
									{
										// Series/Broadcast Series
										item.searchType = SearchType.SERIES;
									}
									else if (APIConstant.ContentType.GENRE == contentType)
									{
										// Genres
										item.searchType = SearchType.GENRES;
									}
									else if (APIConstant.ContentType.PERSON == contentType)
									{
										// Person
										item.searchType = SearchType.PERSON;
									}
									else
									{
										// Known content types without a label of their own are
										// kept but marked Undefined.
										item.searchType = SearchType.UNDEFINED;
									}
									
									filterResults.add(item);								
								}
							}
	                    	
	                        mSearchDelegate.finishAutoSuggestSearch(true, filterResults);
                    	}
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError arg0)
                    {
                    	arg0.printStackTrace();
                    	if(mSearchDelegate != null)
                    	{
                    		// A failure gives an empty list rather than null, so the delegate can
                    		// iterate the result in both cases.
                    		mSearchDelegate.finishAutoSuggestSearch(false, new ArrayList<Poster>());
                    	}
                    }
                });
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.SEARCH_AUTO_SUGGEST));
    }

    /**
     * Searches by the item's title; genre hits are expanded into their related contents.
     */
    public void searchAll(final AbstractModel item)
    {
        // Unlike autoSuggestSearch, the title is lower-cased before it is encoded, and persons are
        // not among the requested content types.
        String query = item.title.toLowerCase();
        query = Uri.encode(query);

        // Adjust the limit here
        String baseUrl = WebCMSDataManager.getInstance().getAPIBaseUrl();
        String url = "search?term=%query&contenttypes=MOV,SER,LSE,LPR,GEN&limit=%limit&includeImages=%img&includeattributes=ca_product";
        url = url.replace("%query", query);
        url = url.replace("%limit", String.valueOf(SEARCH_LIMIT));
        url = url.replace("%img", sImgSize);
        url = baseUrl + url;

	    Log.e("[Sam Taylor]", "ContentDataManager - searchAll: url = " + url);
	    
	    // Checking that it is ca catalog or not, if yes then add additional gets query
        // ca_catalog=[true, false]
        if(WebCMSDataManager.getInstance().getConfig().caCatalog)
        {
        	url += "&ca_catalog=true";
        }
	    
        GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Method.GET, url, Poster[].class, "Content/List",
                new Response.Listener<Poster[]>()
                {
                    @Override
                    public void onResponse(Poster[] posters)
                    {
                        if(mSearchDelegate != null)
                        {
                            List<AbstractModel> postersWithoutGenres = new ArrayList<>();
                            List<Poster> genres = new ArrayList<>();
                            for(Poster poster : posters)
                            {
                                if(APIConstant.ContentType.GENRE.equals(APIUtil.getContentType(poster.pid)))
                                {
                                    genres.add(poster);
                                }
                                else
                                    postersWithoutGenres.add(poster);
                            }

                            // Equal sizes mean no genre was found, so the raw array goes straight
                            // to the delegate and no relation request is made.
                            if(postersWithoutGenres.size() == posters.length)
                                mSearchDelegate.finishSearch(true, posters);
                            else {
                                //we have genres
                                mNumberOfGenres = genres.size();
                                // Genre posters are left out of the result and replaced by their
                                // related contents, which each searchRelation call appends to the
                                // same postersWithoutGenres list; with 2 genres, mNumberOfGenres
                                // becomes 2 and 2 requests start.
                                for (Poster poster : genres)
                                    searchRelation(poster, postersWithoutGenres);
                            }
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError arg0)
                    {
                        arg0.printStackTrace();
                        if(mSearchDelegate != null)
                        {
                            mSearchDelegate.finishSearch(false, null);
                        }
                    }
                });
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.SEARCH_RESULT));
    }


    /**
     * Fetches contents related to item's pid. With a null list, the results go straight to the
     * delegate; with a list, they are merged into it as one part of a searchAll.
     */
    public void searchRelation(final AbstractModel item, final List<AbstractModel> postersWithoutGenres)
    {
        String baseUrl = WebCMSDataManager.getInstance().getAPIBaseUrl();
        String url = "relatedcontents?targetPid=%pid&contenttypes=MOV,SER,LSE,LPR,GEN&limit=%limit&includeImages=%img&includeattributes=ca_product";

        url = url.replace("%pid", item.pid);
        url = url.replace("%limit", String.valueOf(SEARCH_LIMIT));
        url = url.replace("%img", sImgSize);
        url = baseUrl + url;

        Log.e("[Sam Taylor]", "ContentDataManager - searchRelation: url = " + url);
        
        // Checking that it is ca catalog or not, if yes then add additional gets query
        // ca_catalog=[true, false]
        if(WebCMSDataManager.getInstance().getConfig().caCatalog)
        {
        	url += "&ca_catalog=true";
        }

        GsonRequest<SearchRelation[]> req = new GsonRequest<SearchRelation[]>(Method.GET, url, SearchRelation[].class, "Content/List",
                new Response.Listener<SearchRelation[]>()
                {
                    @Override
                    public void onResponse(SearchRelation[] searchRelations)
                    {
                        if(mSearchDelegate != null)
                        {
                            if(postersWithoutGenres == null)
                            {
                                mSearchDelegate.finishSearch(true, searchRelations);
                            }
                            else
                            {
                                // Each answer counts one genre as finished and adds its relations
                                // to the shared list.
                                mNumberOfGenresFinish++;
                                postersWithoutGenres.addAll(Arrays.asList(searchRelations));
                                // Delivery happens once every genre has answered or the list
                                // reaches SEARCH_LIMIT. With 3 genres and 20 non-genre hits, 20
                                // relations from the first answer bring the list to 40 and 15 from
                                // the second bring it to 55, so the merged list is delivered after
                                // 2 answers; as here, the list can go past the limit.
                                if(mNumberOfGenresFinish >=  mNumberOfGenres || postersWithoutGenres.size() >= SEARCH_LIMIT)
                                {
                                    // Asks the queue to cancel requests under the auto-suggest and
                                    // search-result tags before the merged list is delivered.
                                    getRequestQueue().cancelAll(APIConstant.REQUEST_TAG.SEARCH_AUTO_SUGGEST);
                                    getRequestQueue().cancelAll(APIConstant.REQUEST_TAG.SEARCH_RESULT);
                                    mSearchDelegate.finishSearch(true, postersWithoutGenres.toArray(new AbstractModel[postersWithoutGenres.size()]));
                                    mNumberOfGenres = 0;
                                    mNumberOfGenresFinish = 0;
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError arg0)
                    {
                        arg0.printStackTrace();
                        if(mSearchDelegate != null)
                        {
                            // Only a merged search has counters to reset and requests to cancel; a
                            // standalone relation request just reports failure, and both report it
                            // with a null array.
                            if(postersWithoutGenres != null)
                            {
                                getRequestQueue().cancelAll(String.valueOf(APIConstant.REQUEST_TAG.SEARCH_RESULT));
                                mNumberOfGenres = 0;
                                mNumberOfGenresFinish = 0;
                            }
                            mSearchDelegate.finishSearch(false, null);
                        }
                    }
                });
        // Relation requests use the same search-result tag as searchAll.
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.SEARCH_RESULT));
    }
}
