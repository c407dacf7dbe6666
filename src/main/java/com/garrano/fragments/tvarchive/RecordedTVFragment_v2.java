/*
 * Shows recorded posters one channel at a time, 50 per page. The channel-list reply builds the
 * filter bar with the first channel preselected, mirrors the channels as Genre objects for the
 * adapter, loads page one and installs a scroll listener that fetches later pages. Choosing a
 * channel cancels the old channel's request and restarts at offset 0. Page replies replace or
 * append to the adapter depending on isLoadMore, and delayed runnables later advance offset and
 * clear isLoadMore.
 */
package com.garrano.fragments.tvarchive;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrano.activities.MainActivity;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Genre;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterGenre;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.factories.DeviceFactory;
import com.garrano.fragments.catalog.CatalogFilterBar;
import com.garrano.fragments.catalog.VideoCatalogAdapter;
import com.garrano.fragments.catalog.VideoCatalogBothAdapter;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

@EFragment(R.layout.fragment_recorded_tv)
public class RecordedTVFragment_v2 extends AbstractRecordedTVFragment implements ContentDataManagerDelegate.RecordedTVDelegate {
    static final String LOG_TAG = RecordedTVFragment_v2.class.getSimpleName();

    @ViewById
    ListView recordedTVListView;
    
    /**
     * Null until the first page reply; replaced on each first-page reply and appended to on
     * load-more replies.
     */
    VideoCatalogAdapter mRecordedTVAdapter;

    private Channel[] mChannels;
    private Genre[] mGenre;
    
    private CatalogFilterBar mCatalogFilterBar;
    
    /**
     * Set while a load-more page is pending so scrolling can't request another; cleared on failure
     * or 2 seconds after an appended page.
     */
    private boolean isLoadMore = false;
    
    /**
     * Next poster index for the selected channel; 0 after a channel change, then grown by each
     * page's length.
     */
    private int offset = 0;
    
    @AfterViews
    public void initLayout() {
    	mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);
        mSpinner.show();
        
        mContentDataManager.setRecordedTVDelegate(this);
        mContentDataManager.loadRecordedChannels();
    }
    
    /**
     * Needs a non-empty channels array, since the first channel becomes the selection.
     */
    private void initFilterBar(Channel[] channels) {      
        mCatalogFilterBar = new CatalogFilterBar(MainActivity.getInstance());
        mCatalogFilterBar.setEventListener(new CatalogFilterBar.CatalogFilterBarListener() {
            @Override
            public void clickedOnItem(String genre, String filter) {
            	// Cancels the request still running for the previously selected channel.
            	mContentDataManager.cancelRequest(selectedChannelId);
            	
                Log.v(LOG_TAG, "[clickedOnItem] " + genre + " - " + filter);
                selectGenre(genre);
            }
        });
        
        mCatalogFilterBar.loadChannelList(channels);
        mCatalogFilterBar.loadFilterList();
        mCatalogFilterBar.enableFilterDropDown(false);
        
        selectedChannelId = channels[0].pid;
        mCatalogFilterBar.setSelectedGenre(selectedChannelId);
    }
    
    @Override
    public void onDestroyView() {
        mSpinner.hide();
        mContentDataManager.setRecordedTVDelegate(null);
        super.onDestroyView();
    }
       
    public boolean isShowingDropDown() {
        return mCatalogFilterBar.isShowingDropDown();
    }
    
    private void loadChannelData(String channelId) {
        Log.d(LOG_TAG, "[loadChannelData] " + channelId);
        
        selectedChannelId = channelId;
        // Empties the list at once so the old channel's posters don't linger while the new page
        // loads.
        if (mRecordedTVAdapter != null) {
            mRecordedTVAdapter.loadData(new Poster[0], false);
        }
        
        offset = 0;
        //load data
        loadPostersByChannelAndFilter(channelId);
    }
    
    private void loadPostersByChannelAndFilter(String currentChannel) {
        Log.d(LOG_TAG, "[loadPostersByChannelAndFilter] " + currentChannel + " - " + offset);
        
        mContentDataManager.loadCatalogDataByChannelWithOrder(currentChannel, offset, 50);
    }
    
    //=====================================================================
    //Implement RecordedTVDelegate
    //=====================================================================
	@Override
	public void finishLoadRecordChannels(boolean result, Channel[] channels) {
		mSpinner.hide();
		if (result && !ArrayUtils.isEmpty(channels)) {
			Log.d(LOG_TAG, "[finishLoadRecordChannels] channels = " + channels.length);
			initFilterBar(channels);
			mChannels = channels;
			

			mGenre = new Genre[channels.length];
			for (int i = 0; i < mGenre.length; i++) {
				mGenre[i] = new Genre();
				mGenre[i].pid = channels[i].pid;
				mGenre[i].title = channels[i].title;
			}
			
			// Loads page one, at offset 0, for the filter bar's current genre once initFilterBar
			// has preselected the first channel.
			loadPostersByChannelAndFilter(mCatalogFilterBar.currentGenre);
			
			recordedTVListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    // Load the next page once the end of the list becomes visible
                    if (isLoadMore == false
                            && offset != 0
                            && mRecordedTVAdapter.getLengthOfPosters() % 50 == 0
                            && mCatalogFilterBar.isBothAndSelecedAll() == false 
                            && mRecordedTVAdapter.getLengthOfPosters() != 0) {
                        // Only reached when no page is pending, page one has landed (offset not
                        // 0), the adapter holds a non-zero multiple of 50 posters so the last page
                        // was full, and the bar is not in its both-and-all state; 100 posters
                        // allow another page, 73 do not.
                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        // Fires when the last visible row is the list's last row, e.g. first
                        // visible 90 plus 10 visible equals 100 total.
                        if((lastInScreen > 0) && (lastInScreen == totalItemCount)){
                            isLoadMore = true;
                            Log.d(LOG_TAG, "[onLoadMore] ");
                            
                            loadPostersByChannelAndFilter(mCatalogFilterBar.currentGenre);
                        }
                    }
                }
            });
		}
	}

	@Override
	public void finishLoadRecordedDataByAllChannels(boolean result, PosterGenre[] channelData) {
		if (result && !ArrayUtils.isEmpty(channelData)) {
			Log.d(LOG_TAG, "[finishLoadRecordedDataByAllChannels] posterGenres = " + channelData.length);

	        ((VideoCatalogBothAdapter) mRecordedTVAdapter).setPostersOfRecordedChannels(channelData);
		}		
	}

	@Override
	public void finishLoadCatalogDataByChannelWithOrder(boolean result, final Poster[] posters, final String channelId) {
        mSpinner.hide();
        // A failed page clears isLoadMore at once so scrolling can retry.
        if(result == false) {
            isLoadMore = false;
        } else {
            if(isLoadMore) {
                Log.v(LOG_TAG, "[finishLoadCatalogDataByChannelWithOrder] - Load more");
                mRecordedTVAdapter.loadData(posters, true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isLoadMore = false;
                        }
                }, 2000L);
            } else {
                Log.v(LOG_TAG, "[finishLoadCatalogDataByGenreWithOrder] - Change filter");
                // Any reply outside load-more counts as a first page and rebuilds the adapter
                // through DeviceFactory.
                mRecordedTVAdapter = DeviceFactory.createVideoCatalogAdapter(MainActivity.getInstance(), posters, null, mCatalogFilterBar, mGenre);
                recordedTVListView.setAdapter(mRecordedTVAdapter);
		        
                if (mRecordedTVAdapter instanceof VideoCatalogBothAdapter && ((VideoCatalogBothAdapter) mRecordedTVAdapter).isSelectedAll()) {
	    	        // Load all record channels
	    	        mContentDataManager.loadRecordedDataByAllChannels(mChannels);
	            }
            }
            Handler handler = new Handler();
            // offset grows after 500 ms, and only when the reply's channel is still selected, so a
            // late reply for a channel the user left can't shift the new channel's paging; a full
            // first page takes offset from 0 to 50.
            handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.equals(channelId, selectedChannelId)) {
                            offset += posters.length;
                        }
                    }
            }, 500L);
        }
	}

	@Override
	public void selectGenre(String genre) {
		// Reloads from offset 0 and shows the spinner until the page reply hides it.
		mCatalogFilterBar.setSelectedGenre(genre);
		loadChannelData(genre);
		
		mSpinner.show();
	}
}
