/*
 * Turns an array of posters into poster views for a carousel list and can replace one position
 * with a "load more" tile. setData must be called before the list asks for items, because getCount
 * reads the array directly. getView chooses between the two kinds of item by comparing the
 * position with the pagination limit read from the CMS config at construction. Tapping the
 * load-more tile opens a category page using the tag and header given to setData.
 */
package com.garrano.customcontrols.horizontallistview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.poster.AbstractPosterView;
import com.garrano.factories.DeviceFactory;
import com.garrano.utils.Constant;
import com.talrimex.mytv.R;

public class CarouselHorizontalListAdapter extends BaseAdapter {
	
	static final String LOG_TAG = "CarouselHorizontalListAdapter";
	public Poster[] mPosters;
	private boolean mIsEnableLimitCarousel;
	Context mContext;
	private int mLimit;
	CustomHorizontalListView mListView;
	View nextItemView;
	public String mCarouselTag;
	String mCarouselHeader;
	private Constant.POSTER_TYPE mPosterViewType = Constant.POSTER_TYPE.DEFAULT;
	
	public CarouselHorizontalListAdapter(Context context, CustomHorizontalListView listview, Constant.POSTER_TYPE posterViewType){
		mContext = context;
		mListView = listview;
		// The limit is read once here, so this adapter does not see later config changes.
		mLimit = WebCMSDataManager.getInstance().getConfig().paginationLimit;
		mPosterViewType = posterViewType;
	}
	
	public void setData(Poster[] posters, boolean enable_load_more, String userCarouselHeader, String userCarouselTag){
		mPosters = posters;
		mIsEnableLimitCarousel = enable_load_more;
		mCarouselHeader = userCarouselHeader;
		mCarouselTag = userCarouselTag;
	}
	
    /**
     * The count is just the array length, so any load-more tile takes the place of one of these
     * positions.
     */
    public int getCount() {
        return mPosters.length;
    }

    public Object getItem(int i)
    {
        return mPosters[i];
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

    /**
     * convertView is not reused, and a new item view is built on every call.
     */
    public View getView(final int index, View convertView, final ViewGroup parent) {
    	Log.d(LOG_TAG, "[getView] "+(convertView == null));
    	// Example: with a limit of 20 and load-more enabled, position 20 shows the tile instead of
    	// mPosters[20]. If the array holds 20 or fewer entries, that position never comes up and
    	// no tile appears.
    	if (mIsEnableLimitCarousel && index == mLimit) {
    		return createLoadMoreItemView(parent);
    	} else {    		
    		return createItemView(index);
    	}    	
    }
    
    private View createItemView(final int index) {
    	// If it is special poster view, we need create special view for first item.
    	Constant.POSTER_TYPE posterType = mPosterViewType;
    	// With SPECIAL, only position 0 gets the special layout, and every later position falls
    	// back to DEFAULT.
    	if (mPosterViewType == Constant.POSTER_TYPE.SPECIAL && index > 0) {
    		posterType = Constant.POSTER_TYPE.DEFAULT;
    	}
    	
    	AbstractPosterView abstractPosterView = DeviceFactory.createPosterView(posterType, mContext, mListView);
		View view = abstractPosterView.mMainView;
        // The poster view object is stored as the tag so that code holding only the child View can
        // get it back through getTag.
        view.setTag(abstractPosterView);        
        
        //Loading data
        if(index < mPosters.length) {	
        	abstractPosterView.loadData(mPosters[index]);        	
        	// Display grey out for poster
        	abstractPosterView.displayGreyOutPoster(mPosters[index]);
        	abstractPosterView.mHeaderTitle = mCarouselHeader;
        }
        return view;  
    }
    
    private View createLoadMoreItemView(ViewGroup parent) {
    	LayoutInflater inflater = LayoutInflater.from(mContext);
    	View view = inflater.inflate(R.layout.footer_carousel_view, parent, false);
    	TextViewCustom tvPlus = (TextViewCustom) view.findViewById(R.id.tvPlus);
    	// The tile is given the poster image size so that it lines up with the posters beside it.
    	tvPlus.getLayoutParams().width = Constant.SIZE.POSTER_IMG_W;
    	tvPlus.getLayoutParams().height = Constant.SIZE.POSTER_IMG_H;
    	tvPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Log.d(LOG_TAG, "[openCarouselPage] tag:" + mCarouselTag + "-" + mCarouselHeader);
				ScreenNavigation.getInstance().openNewCategoryFragment(mCarouselTag, mCarouselHeader);
			}
    	});
        return view;  
    }
}
