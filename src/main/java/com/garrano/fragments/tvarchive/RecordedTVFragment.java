/*
 * Lists recorded channels. After views bind, it shows the spinner, becomes the data manager's
 * recorded-TV delegate and requests channels. A successful non-empty channel reply builds the list
 * adapter and requests posters for all channels, which the second callback passes to that adapter.
 */
package com.garrano.fragments.tvarchive;

import android.util.Log;
import android.widget.ListView;

import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterGenre;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.fragments.RecordedTVAdapter;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

@EFragment(R.layout.fragment_recorded_tv)
public class RecordedTVFragment extends AbstractRecordedTVFragment implements ContentDataManagerDelegate.RecordedTVDelegate {
    static final String LOG_TAG = RecordedTVFragment.class.getSimpleName();

    @ViewById
    ListView recordedTVListView;
    
    RecordedTVAdapter mRecordedTVAdapter;
    
    @AfterViews
    public void initLayout() {
    	// The spinner lives in the host activity's layout, not in this fragment's.
    	mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);
        mSpinner.show();
    	
        // Registered before loading so the channel reply reaches this fragment.
        mContentDataManager.setRecordedTVDelegate(this);
        mContentDataManager.loadRecordedChannels();
    }
        
    @Override
    public void onDestroyView() {
        mSpinner.hide();
        // Detached so replies arriving after the view is gone no longer reach this fragment.
        mContentDataManager.setRecordedTVDelegate(null);
        super.onDestroyView();
    }
    
    //=====================================================================
    //Implement RecordedTVDelegate
    //=====================================================================
	@Override
	public void finishLoadRecordChannels(boolean result, Channel[] channels) {
		mSpinner.hide();
		if (result && !ArrayUtils.isEmpty(channels)) {
			Log.d(LOG_TAG, "[finishLoadRecordChannels] channels = " + channels.length);
	        
			mContentDataManager.loadRecordedDataByAllChannels(channels);
			
			// Built with channels only; posters arrive later through
			// finishLoadRecordedDataByAllChannels.
			mRecordedTVAdapter = new RecordedTVAdapter(channels, recordedTVListView, null, null);
			recordedTVListView.setAdapter(mRecordedTVAdapter);
		}
	}

	@Override
	public void finishLoadRecordedDataByAllChannels(boolean result, PosterGenre[] channelData) {
		if (result && !ArrayUtils.isEmpty(channelData)) {
			Log.d(LOG_TAG, "[finishLoadRecordedDataByAllChannels] posterGenres = " + channelData.length);

			// Uses the adapter made in finishLoadRecordChannels, which exists only after a
			// successful non-empty channel load.
			mRecordedTVAdapter.setPostersOfRecordedChannels(channelData);
		}		
	}

	/**
	 * Genre selection and paged catalog loading are unused here.
	 */
	@Override
	public void selectGenre(String pid) {
		
	}

	@Override
	public void finishLoadCatalogDataByChannelWithOrder(
			boolean result, Poster[] posters, String channelId) {
		
	}
}
