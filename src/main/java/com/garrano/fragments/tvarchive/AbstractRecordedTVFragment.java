/*
 * Base for the recorded-TV fragments, sharing the spinner, the selected channel id and a
 * per-instance content data manager, and requiring genre selection.
 */
package com.garrano.fragments.tvarchive;

import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.fragments.AbstractFragment;

public abstract class AbstractRecordedTVFragment extends AbstractFragment {
	
	CustomSpinner mSpinner;
	
	String selectedChannelId;
    
    ContentDataManager mContentDataManager = new ContentDataManager();
    
    public abstract void selectGenre(String pid);
    
}
