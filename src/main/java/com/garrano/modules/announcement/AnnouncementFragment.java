/*
 * Shows the announcement panel. It filters the announcements held by WebCMSDataManager, lists them
 * with AnnouncementAdapter, saves them through AnnouncementHelper and refreshes the header's
 * announcement icon. Tapping a row opens a live channel player, a catalog carousel, a detail page
 * or a browser, depending on the entry's content ID and URL, and then closes the panel. A left
 * swipe, the close button or a tap outside the panel also close it, always through the header
 * fragment held by ScreenNavigation. On tablets the top bar is hidden and the panel height wraps
 * its content.
 */
package com.garrano.modules.announcement;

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
import com.garrano.api.data.CMSAnnoucementLNK;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.customcontrols.AnnouncementHelper;
import com.garrano.fragments.AbstractFragment;
import com.garrano.listeners.OnSwipeTouchListener;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.EnhanceItemClickUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Arrays;
import java.util.List;

public class AnnouncementFragment extends AbstractFragment {

    private static final String TAG = "AnnouncementFragment";
    /**
     * Static, so it outlives the fragment. It is set to true on any row tap, and nothing in this
     * class resets it.
     */
    public static boolean hasAnnouncemtnIconCheck = false;
    private FrameLayout searchArea;    
    private TextView titleFragment;    
    private TextView closeButton;
    private ListView lvAnnouncement;
    private RelativeLayout mainView, outsideView, announcementTopBar,announcement_main_layout_body;
    private List<CMSAnnoucementLNK> mAnnouncements;
    private AnnouncementAdapter mAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        
        View view = inflater.inflate(R.layout.new_design_announcement, container, false);
        // mapLayout must run first, because initContent and setEventListeners both use the views
        // it looks up.
        mapLayout(view);
        initContent();
        setEventListeners();
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Sizes the panel to the fixed subscription dimensions. On tablets the height is then
        // replaced by wrap content below.
        mainView.getLayoutParams().width = Constant.SIZE.SUBSCRIPTION_WIDTH;
        mainView.getLayoutParams().height = Constant.SIZE.SUBSCRIPTION_HEIGHT;
        
        // On tablets the top bar is hidden and the list margins are cleared. The body is instead
        // pushed down by the header height, and the panel shrinks to fit its content.
        if ("tab".equals(Util.getDevice())) {
            announcementTopBar = (RelativeLayout)view.findViewById(R.id.announcement_top_bar_view);
            //announcement top bar
            announcementTopBar.setVisibility(View.GONE);
            
            RelativeLayout.LayoutParams listLp = (RelativeLayout.LayoutParams)lvAnnouncement.getLayoutParams();
            listLp.setMargins(0, 0, 0, 0);
            
            //Fit main height to content
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mainView.getLayoutParams();
            //Margin
            announcement_main_layout_body = (RelativeLayout)view.findViewById(R.id.announcement_main_layout_body);
            RelativeLayout.LayoutParams announcementLayoutParams = (RelativeLayout.LayoutParams)announcement_main_layout_body.getLayoutParams();
            announcementLayoutParams.topMargin = (int)getResources().getDimension(R.dimen.height_header_fragment);
            //Height of main view
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            
        }        
    }
    
    private void mapLayout(View view) {
        outsideView = (RelativeLayout)view.findViewById(R.id.announcement_view_outside);
        mainView =(RelativeLayout)view.findViewById(R.id.announcement_main_layout);
        lvAnnouncement = (ListView)view.findViewById(R.id.annoucement_content);
        closeButton =(TextView)view.findViewById(R.id.page_header_btn_close);
        titleFragment = (TextView)view.findViewById(R.id.page_header_title);
        searchArea = (FrameLayout)view.findViewById(R.id.page_header_search_area);
        // The shared page header layout carries a search area, which this panel hides.
        searchArea.setVisibility(View.GONE);
    }
    
    private void initContent() {        
        titleFragment.setText(MessageUtil.getMessage("announcements-message-title"));
        // Arrays.asList wraps the filtered result in a fixed-size list, so the adapter's list
        // cannot grow or shrink afterwards.
        mAnnouncements = Arrays.asList(Util.filterValidAnnoucementLNK(
                WebCMSDataManager.getInstance().mAnnouncementsLNK));
        mAdapter = new AnnouncementAdapter(mAnnouncements, getActivity());
        lvAnnouncement.setAdapter(mAdapter);   
        // The displayed entries are saved before the header icon is refreshed, so the refresh
        // happens after the save.
        AnnouncementHelper.saveOldAnnoucementLNK(mAnnouncements);
        ScreenNavigation.getInstance().mHeaderFragment.showAnnoucementIcon();
    }
    
    private void setEventListeners () {
        lvAnnouncement.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View itemView, int pos,
                    long id) {
                hasAnnouncemtnIconCheck = true;
                Log.d(TAG, "onItemClick");
                final CMSAnnoucementLNK annoucementLNK = 
                        (CMSAnnoucementLNK)adapter.getItemAtPosition(pos);
                if (annoucementLNK != null) {
                    handlerAction(annoucementLNK);
                }
            }
        });
        
        // Only a left swipe is overridden to close the panel, and the base handler still runs
        // first.
        lvAnnouncement.setOnTouchListener(new OnSwipeTouchListener (getActivity()) {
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
        
        // A tap on the area around the panel closes it.
        outsideView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClickOutSide");
                closeFragment();
            }
        });
    }
    
    private void handlerAction(CMSAnnoucementLNK annoucement) {
        Log.i("Dev.Tag","on button Click"); 

        // The checks run in order. A content ID typed as a live channel opens the player, and one
        // typed as sub-navigation opens the catalog carousel. Any other content ID opens a detail
        // page. Only an entry with no content ID falls back to its URL, and an entry with neither
        // just closes the panel.
        if (!TextUtils.isEmpty(annoucement.contentPid) 
                && APIConstant.ContentType.LIVE_CHANNEL.equals(
                        APIUtil.getContentType(annoucement.contentPid))) {
            EnhanceItemClickUtil.getInstance().openPlayer(annoucement.contentPid);
        } else if (!TextUtils.isEmpty(annoucement.contentPid)
                && APIConstant.ContentType.SUBNAV.equals(APIUtil.getContentType(annoucement.contentPid))) {
            EnhanceItemClickUtil.getInstance().openCatalogCarousel(annoucement.contentPid);
        } else if (!TextUtils.isEmpty(annoucement.contentPid)) {
            // Tracking is recorded only on the detail-page path, before navigation.
            GAFlurryHandler.getInstance().doTrackingAtPromos( annoucement.contentPid);
            
            // episodes are not all loaded when opened from the catalog page
            boolean loadAllEpisodes = true;
            // loadAllEpisodes is false only when the catalog page is the selected page.
            if (Constant.PAGES.CATALOG.equals(ScreenNavigation.getInstance().mSelectedPageTag)) {
                loadAllEpisodes = false;
            }
            
            Poster p = new Poster();
            // Only the pid is set on the Poster handed to the detail page.
            p.pid = annoucement.contentPid;
            
            ScreenNavigation.getInstance().openDetailFragment(p, loadAllEpisodes);
            
        } else if (!TextUtils.isEmpty(annoucement.url)) {
            EnhanceItemClickUtil.getInstance().openBrowser(annoucement.url,
                    MainActivity.getInstance());
        }

        // Runs after every tap that reaches this method, including when no branch matched.
        closeFragment();
    }   
    private void closeFragment () {        
         // When no header fragment exists, a close request does nothing.
         if (ScreenNavigation.getInstance().mHeaderFragment != null) {
             ScreenNavigation.getInstance().mHeaderFragment.closeAnnouncementFragment();
         }
    }   
    
}
