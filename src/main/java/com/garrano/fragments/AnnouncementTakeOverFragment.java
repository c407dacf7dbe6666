/*
 * Shows the message center as a take-over panel that lists unexpired CMS announcement links, and
 * routes a chosen entry to a browser, live channel, detail page, subscription screen or catalog
 * carousel. onCreateView binds the views, fills the list and wires the listeners in that order,
 * because the later steps use the fields that mapLayout sets. Closing, whether by the close
 * button, a left swipe, a list choice or a row button, goes through closeFragment, which asks the
 * header fragment to dismiss the panel.
 */
package com.garrano.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.CMSAnnoucement;
import com.garrano.api.data.CMSAnnoucementLNK;
import com.garrano.api.data.LNK;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Subscription;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.listeners.OnSwipeTouchListener;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.announcement.AnnouncementAdapter;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.utils.Constant;
import com.garrano.utils.EnhanceItemClickUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Arrays;
import java.util.List;

public class AnnouncementTakeOverFragment extends AbstractFragment implements
        AnnouncementAdapter.OnButtonClickLister {

    // Using for Debug
    private static final String TAG = "AnnouncementFragmentTakeOver";
    
    /**
     * Layout
     */
    private ListView lvAnnouncement;
    /**
     * Built once from the expired-filtered array; Arrays.asList gives a fixed-size list, so
     * entries cannot be added or removed later.
     */
    private List<CMSAnnoucementLNK> mAnnouncements;
    private AnnouncementAdapter mAdapter;

    private TextView closeButton;
    private TextView titleFragment;
    private FrameLayout searchArea;
    private RelativeLayout mainView;
    private RelativeLayout outsideView;
    /**
     * Override
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_design_announcement, container, false);

        mapLayout(view);
        initContent();
        setEventListeners();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The panel takes the fixed subscription-sized width and height from the app constants.
        mainView.getLayoutParams().width = Constant.SIZE.SUBSCRIPTION_WIDTH;
        mainView.getLayoutParams().height = Constant.SIZE.SUBSCRIPTION_HEIGHT;

        // On tablets the close button is hidden, the panel starts below the header, and its height
        // becomes wrap-content, replacing the fixed height set just above.
        if ("tab".equals(Util.getDevice())) {
            closeButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
            mainLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.height_header_fragment);
            mainLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
    
    /**
     * Create UI
     *
     * @param view
     */
    private void mapLayout(View view) {
        outsideView = (RelativeLayout) view.findViewById(R.id.announcement_view_outside);
        mainView = (RelativeLayout) view.findViewById(R.id.announcement_main_layout);
        lvAnnouncement = (ListView) view.findViewById(R.id.annoucement_content);

        closeButton = (TextView) view.findViewById(R.id.page_header_btn_close);
        titleFragment = (TextView) view.findViewById(R.id.page_header_title);
        searchArea = (FrameLayout) view.findViewById(R.id.page_header_search_area);
        // The shared page header's search area is hidden on this screen.
        searchArea.setVisibility(View.GONE);
    }
    
    /**
     * Init content.
     */
    private void initContent() {
        titleFragment.setText(MessageUtil.getMessage("message_center_header"));

        mAnnouncements = Arrays.asList(Util.filterExpiredAnnoucementLNK( WebCMSDataManager.getInstance().mAnnouncementsLNK ));
        
        mAdapter = new AnnouncementAdapter(mAnnouncements, getActivity(), this);
        lvAnnouncement.setAdapter(mAdapter);
        
        lvAnnouncement.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
                // The panel closes before the choice is acted on. A URL wins over a content id, so
                // an entry with both opens the browser, and an entry with neither only closes the
                // panel.
                closeFragment();
                LNK annouce = mAnnouncements.get(position);
                if (!TextUtils.isEmpty(annouce.url)){
                    EnhanceItemClickUtil.getInstance().openBrowser(annouce.url, MainActivity.getInstance());
                    return;
                }

                if (!TextUtils.isEmpty(annouce.contentPid) &&
                        APIConstant.ContentType.LIVE_CHANNEL.equals(APIUtil.getContentType(annouce.contentPid)) ){
                    EnhanceItemClickUtil.getInstance().openLiveChannelDetail(annouce.contentPid);
                }else if (!TextUtils.isEmpty(annouce.contentPid)){
                    GAFlurryHandler.getInstance().doTrackingAtPromos(annouce.contentPid);
                    boolean showEpisodePage = true;
                    if (Constant.PAGES.CATALOG.equals(ScreenNavigation.getInstance().mSelectedPageTag)){
                        showEpisodePage = false;
                    }
                    Poster p = new Poster();
                    p.pid = annouce.contentPid;
                    ScreenNavigation.getInstance().openDetailFragment(p, showEpisodePage);
                }
            } 
        });
    }
    
    /**
     * set event listeners.
     */
    private void setEventListeners() {
        // swipe mode
        lvAnnouncement.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

            // Only a left swipe is handled here, and it closes the panel.
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                Log.d(TAG, "onSwipeLeft");
                closeFragment();
                
            }
        });
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        
        // A left swipe on the area outside the panel closes it as well.
        outsideView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                Log.d(TAG, "onSwipeLeft");
                closeFragment();
            }
        });
    }

    @Override
    public void onClick(CMSAnnoucement announcement) {
        Log.d(TAG, "[btnItem][onClick]: " + announcement.elementID);
        
        // Row button clicks from the adapter arrive here and are routed by the announcement's
        // element id.
        handlerAction(announcement);
    }
    
    private void handlerAction(CMSAnnoucement announcement) {
        final String elementID = announcement.elementID;
        Poster poster = new Poster();
        poster.pid = elementID;
        // An empty element id does nothing, not even close. Otherwise the checks run in order: an
        // "http" prefix opens the browser, a known subscription id shows its subscription screen,
        // a SUBNAV content type opens the catalog carousel, and a LIVE media type opens the detail
        // as live; anything else opens a normal detail page.
        if(!TextUtils.isEmpty(elementID)) {
            closeFragment();
            // startsWith is case-sensitive, so an id beginning "HTTP" falls through to the later
            // checks.
            if (elementID.startsWith("http")) {
                EnhanceItemClickUtil.getInstance().openBrowser(elementID, getActivity());
            }
            
            else  if (Subscription.getSubscriptionById(elementID) != null
                    ) {
                SubscriptionBUS.displaySubscriptionScreen(Subscription.getSubscriptionById(elementID), new SubscriptionBUS(), true);
            }
            
            else if (APIConstant.ContentType.SUBNAV.equals(APIUtil.getContentType(elementID))) {
                EnhanceItemClickUtil.getInstance().openCatalogCarousel(elementID);
            }
            
            else if(poster != null && "LIVE".equals(APIUtil.getMediaType(poster))) {
                EnhanceItemClickUtil.getInstance().openDetailContent(poster, true);
            }
            
            else if(poster != null) {
                EnhanceItemClickUtil.getInstance().openDetailContent(poster, false);
            }
        }
    }
    
    private void closeFragment() {
        // When no header fragment is registered nothing happens and the panel stays open.
        if(ScreenNavigation.getInstance().mHeaderFragment != null) {
            ScreenNavigation.getInstance().mHeaderFragment.closeAnnounTakeOverFragment();
        }
    }

    @Override
    public void onClick(CMSAnnoucementLNK primaryLink) {
        
    }
}
