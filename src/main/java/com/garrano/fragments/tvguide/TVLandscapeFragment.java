/*
 * Shows a landscape TV guide in one of two modes: hourly carousels stacked in a pull-to-refresh
 * scroll view (loadDataByDate), or a paged grid of one channel's programmes for a chosen date
 * (loadDataByChannel). initCarousels runs after view injection and again from the auto-refresh
 * runnable; it builds the date strip, the date and channel selector lists and the menu bar, then
 * loadData picks the mode from dateSelectionItemSelectedToLoad and channelSelectedToLoad. Click
 * handlers and the refresh runnable share startDate, offset, currPositionOfDateSelection (an index
 * into dateSelection) and currPositionOfChannelSelection, where -1 means all channels. Carousel
 * results come back through finishLoadData keyed by tag, grid results through TVGuideCallBack, and
 * both can schedule the next refresh on mHandler.
 */
package com.garrano.fragments.tvguide;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.customcontrols.CarouselListFragment;
import com.garrano.customcontrols.ImageViewCustom;
import com.garrano.customcontrols.horizontallistview.CustomHorizontalListView;
import com.garrano.customcontrols.poster.PosterView;
import com.garrano.factories.DeviceFactory;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The fragment serves as the reminder delegate passed to every carousel in createCarousel, so
 * poster views report to onUpdate.
 */
@EFragment(R.layout.fragment_tv_landscape)
public class TVLandscapeFragment extends TVAbstractFragment implements CustomHorizontalListView.OnUpdateReminderInfoPosterDelegate {
	/**
	 * Created once by initMenuBar and attached to linearLayoutTvGuideLandscape;
	 * reselectedTVGuideBar reads it to mark a special item.
	 */
	CustomTVGuideBar customTVGuideBar;
	/**
	 * Rebuilt by initDatesView from prepareListDate(mOnNowTime); getPositionOfDate maps a strip
	 * item back to a dateSelection index through this list.
	 */
	List<DateSelectionItem> dateSelectionItemsTvGuide;

	@ViewById(R.id.promo_layout_tv_landscape)
	LinearLayout promoLayout;

	@ViewById(R.id.img_tv_landscape)
	ImageViewCustom imgChannelSelected;
	
	@ViewById(R.id.img_calendar_landscape)
	ImageViewCustom imgDateSelected;

	@ViewById(R.id.main_scroll_tv_landscape)
	PullToRefreshScrollView mPullRefreshScrollView;

	@ViewById(R.id.carousel_layout_tv_top_landscape)
	LinearLayout carouselLayoutParent;
	
	@ViewById(R.id.carousel_layout_footer_landscape)
	LinearLayout carouselLayoutFooter;

	@ViewById(R.id.linear_layout_tv_guide_landscape)
	LinearLayout linearLayoutTvGuideLandscape;

	@ViewById(R.id.tv_guide_bar_landscape)
	LinearLayout tvGuideBar;
	
	@ViewById(R.id.relative_layout_selection_landscape)
	RelativeLayout relativeLayoutSelectionLandscape;
	
	@ViewById(R.id.relative_layout_selection_landscape_line)
	RelativeLayout relativeLayoutSelectionLandscapeLine;
	
	@ViewById(R.id.date_selection_relativeLayout_landscape)
	RelativeLayout dateSelectionRelativeLayout;
	
	@ViewById(R.id.channel_selection_relativeLayout_landscape)
	RelativeLayout relativeLayoutAllChannels;

	@ViewById(R.id.txt_selected_channel_landscape)
	TextView txtSelectedChannel;
	
	@ViewById(R.id.txt_selected_date_landscape)
	TextView txtSelectedDate;
	
	@ViewById(R.id.list_channel_selection_landscape)
	ListView listChannelSelection;

	@ViewById(R.id.list_selection_frameLayout)
	FrameLayout listSelectionFrameLayout;

	@ViewById(R.id.list_date_selection_landscape)
	ListView listDateSelection;
	
	@ViewById(R.id.linear_layout_dates_view)
	LinearLayout linearLayoutDate;
	
	@ViewById(R.id.grid_program)
	GridView gridProgram;

	/**
	 * The ScrollView inside mPullRefreshScrollView, taken once the refresh listener is set.
	 */
	ScrollView mScrollView;
	
	@ViewById(R.id.linearLayout_message_missing_landscape)
	LinearLayout linearLayoutMessage;

	@ViewById(R.id.textView_message_missing_landscape)
	TextView textViewMessage;

	/**
	 * The one poster view that currently shows its reminder detail icon; onUpdate hides it before
	 * showing the next.
	 */
	private PosterView mPosterView;
	/**
	 * Last date picked in the date strip; the menu bar's non-special item reloads it through
	 * reselectedDateView.
	 */
	DateSelectionItem dateViewItemSelection;

	/**
	 * Also called by the auto-refresh runnable, so every step here must tolerate running again on
	 * already built views; the menu bar and promo slide guard against being added twice.
	 */
	@Override
	@AfterViews
	public void initCarousels() {
		System.out.println("[TVLandscapeFragment]");
		super.initCarousels();

		// Runs first so that adapter holds an empty ProgramAdapter before any grid load or scroll
		// callback reads it.
		initDataByWebCMS();

		// set listener pullToView
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Queues the load as its own message, so scroll position and height are read after
				// onRefresh has returned.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						PULL_DIRECTION direction = detectScrollDirection(mPullRefreshScrollView.getScrollY(),
								mPullRefreshScrollView.getHeight());
						// A DOWN pull extends the list from the earliest loaded hour
						// (currDateTop), any other direction from the latest (currDateBottom), by
						// NUM_LOAD_MORE hours each time.
						if (direction == PULL_DIRECTION.DOWN) {
							loadDataByDate(currDateTop, NUM_LOAD_MORE, direction);
						} else {
							loadDataByDate(currDateBottom, NUM_LOAD_MORE, direction);
						}
					}
				});
			}
		});

		mScrollView = mPullRefreshScrollView.getRefreshableView();

		hideCarouselViewFooter();		
		initViewByWebCSM();
		initDatesView();
		loadData();		
		// -1 schedules the first refresh for the start of the next hour; see autoRefreshLiveTV.
		autoRefreshLiveTV(-1L);
		// pulltoRefresh
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(MessageUtil.getMessage("timeslots.pull_to_refresh"));
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(MessageUtil.getMessage("timeslots.release_to_refresh"));
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(MessageUtil.getMessage("loading_msg"));
	}
	
	/**
	 * Adds one CustomDateView per item; a click stores the item and reloads through
	 * reselectedDateView.
	 */
	private void initDatesView(){
		linearLayoutDate.removeAllViews();
		dateSelectionItemsTvGuide = prepareListDate(mOnNowTime);
		for (int i = 0; i < dateSelectionItemsTvGuide.size(); i++) {
			final DateSelectionItem item = dateSelectionItemsTvGuide.get(i);
			CustomDateView custom = new CustomDateView(getActivity(), item, mOnNowTime);
			custom.setOnDateClickListener(new CustomDateView.OnDateClickListener() {

				@Override
				public void onClick(DateSelectionItem dateSelectionItem) {
					dateViewItemSelection = dateSelectionItem;
					reselectedDateView(dateViewItemSelection);
				}
			});
			
			// With nothing preselected, or a preselected plain date (iconLocal -1), the strip
			// highlights startDate; a preselected special item leaves every strip view uncoloured
			// and first defaults dateViewItemSelection to now.
			if (dateSelectionItemSelectedToLoad == null || dateSelectionItemSelectedToLoad.iconLocal == -1) {
				custom.changeColor(startDate);
			} else {
				dateViewItemSelection = new DateSelectionItem(mOnNowTime);
			}
			
			// Whenever a preselected item exists it overrides the default above, so
			// dateViewItemSelection ends up holding the preselected date.
			if (dateSelectionItemSelectedToLoad != null){
				dateViewItemSelection = new DateSelectionItem(dateSelectionItemSelectedToLoad.date);
			}
			
			linearLayoutDate.addView(custom);
		}
		linearLayoutDate.requestLayout();
	}
	
	/**
	 * Sets startDate, recolours the strip and resets paging, then picks a mode: with all channels
	 * and a plain date it either switches to the TIME_LINE screen or rebuilds the hourly
	 * carousels; any other case loads the channel grid behind the spinner.
	 */
	private void reselectedDateView(DateSelectionItem dateSelectionItem){
		startDate = dateSelectionItem.date;
		int count = linearLayoutDate.getChildCount();
		for (int i=0; i<count; i++){
			CustomDateView custom = (CustomDateView) linearLayoutDate.getChildAt(i);
			custom.changeColor(startDate);
		}
		offset = 0;
		ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
		Channel c = getDefaultChannel();
		if (currPositionOfChannelSelection != -1) {
			c = adap.arr[currPositionOfChannelSelection]; 
		}

		if (currPositionOfChannelSelection == -1 && dateSelectionItem.iconLocal == -1) {
			if ("TIME_LINE".equalsIgnoreCase(Util.getTVGuideStyle())) {
				ScreenNavigation.getInstance().switchTVGuideByModeCarouselView("TIME_LINE", dateSelectionItem, c);
			} else {
				removeAllView();
				// For today the current time and the date selector list are refreshed before
				// loading, so the hourly range starts from the up-to-date time.
				if (checkOnNowDate(startDate)){
					initTime();
					reloadDateSelectionFilter();
				}
				loadDataByDate(startDate, NUMBER_OF_CAROUSEL, PULL_DIRECTION.NONE);
			}			
		} else {
			MainActivity.getInstance().mSpinner.show();
			loadDataByChannel(dateSelectionItem, c, offset);	
		}
		// Recorded after loading, so the date list and later reloads index dateSelection at the
		// item just shown.
		currPositionOfDateSelection = getPositionOfDate(dateSelectionItem);
	}
	
	/**
	 * Returns the strip position shifted by NUM_SPECIAL_DATE, i.e. the matching index in
	 * dateSelection, where the special items come first. A match at strip index 2 gives 2 +
	 * NUM_SPECIAL_DATE; no match falls back to NUM_SPECIAL_DATE, the first plain date.
	 */
	private int getPositionOfDate(DateSelectionItem item){
		int index = NUM_SPECIAL_DATE;
		for (int i=0; i<dateSelectionItemsTvGuide.size(); i++){
			if (DateUtil.compareDate(item.date, dateSelectionItemsTvGuide.get(i).date)){
				index = i + NUM_SPECIAL_DATE;
				break;
			}
		}
		return index;
	}
	
	private void hideDatesView(){
		linearLayoutDate.setVisibility(View.GONE);
	}
	private void showDatesView(){
		linearLayoutDate.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores a saved date and channel when both are set; otherwise it loads hourly carousels
	 * from startDate.
	 */
	private void loadData(){
		if (dateSelectionItemSelectedToLoad != null && channelSelectedToLoad != null){
			// When DateUtil.compareDate matches the saved date with mOnNowTime, the saved item
			// itself is overwritten with mOnNowTime.
			if (DateUtil.compareDate(mOnNowTime, dateSelectionItemSelectedToLoad.date)){
				dateSelectionItemSelectedToLoad.date = mOnNowTime;
			}			
			startDate = dateSelectionItemSelectedToLoad.date;
			// reselected date
			if (dateSelectionItemSelectedToLoad.iconLocal == -1) {
				// The date is formatted, split on spaces and reformatted from the parts; a label
				// equal to the localised "today" maps straight to NUM_SPECIAL_DATE, any other one
				// is searched for by date. If nothing matches, the previous position is kept.
				String[] dateString = correctDateString(startDate).split(" ");
				String s = correctDateString(dateString);
				txtSelectedDate.setText(s);
				if (!s.equalsIgnoreCase(MessageUtil.getMessage("tv_today"))){
					for (int i = 0; i < dateSelection.size(); i++) {
						DateSelectionItem item = dateSelection.get(i);
						if (DateUtil.compareDate(dateSelectionItemSelectedToLoad.date, item.date)) {
							currPositionOfDateSelection = i;
							break;
						}
					}
				} else {
					currPositionOfDateSelection = NUM_SPECIAL_DATE;
				}
			} else {
				// Special items carry a title and are matched by their iconLocal value rather than
				// by date.
				txtSelectedDate.setText(dateSelectionItemSelectedToLoad.title);
				for (int i = 0; i < dateSelection.size(); i++) {
					DateSelectionItem item = dateSelection.get(i);
					if (item.iconLocal == dateSelectionItemSelectedToLoad.iconLocal) {
						currPositionOfDateSelection = i;
						break;
					}
				}
			}
			listDateSelection.setSelection(currPositionOfDateSelection);
			changeDateIconSelected(dateSelectionItemSelectedToLoad, imgDateSelected);

			// reselected channel
			if (!"-1".equals(channelSelectedToLoad.pid)){
				Channel[] channels = WebCMSDataManager.getInstance().mChannels;
				List<Channel> temp = new ArrayList<Channel>(Arrays.asList(channels));				
				currPositionOfChannelSelection = getPositionChannelInList(channelSelectedToLoad, temp);
				if (currPositionOfChannelSelection < 0){
					currPositionOfChannelSelection = 0;
				}
				listChannelSelection.setSelection(currPositionOfChannelSelection);
			}
			// Uses the current offset as it stands, unlike the click handlers, which reset it to 0
			// first.
			loadDataByChannel(dateSelectionItemSelectedToLoad, channelSelectedToLoad, offset);
			reselectedTVGuideBar();
		} else {
			loadDataByDate(startDate, NUMBER_OF_CAROUSEL, PULL_DIRECTION.NONE);
		}
	}
	
	/**
	 * A special item is marked in the menu bar and the date strip is hidden; a plain date is
	 * highlighted in the strip, which is shown.
	 */
	private void reselectedTVGuideBar(){
		if (dateSelectionItemSelectedToLoad.iconLocal != -1  ){
			customTVGuideBar.selectedItem(dateSelectionItemSelectedToLoad);	
			hideDatesView();
		} else {			
			int count = linearLayoutDate.getChildCount();
			for (int i=0; i<count; i++){
				CustomDateView custom = (CustomDateView) linearLayoutDate.getChildAt(i);
				custom.changeColor(dateSelectionItemSelectedToLoad.date);
			}
			showDatesView();
		}
	}
	
	/**
	 * Gives adapter an empty poster array, wired to ScrollEventCallBack, until TVGuideCallBack
	 * replaces it with the first page.
	 */
	@Override
	protected void initDataByWebCMS() {
		super.initDataByWebCMS();		
		adapter = new ProgramAdapter(getActivity(), android.R.layout.simple_spinner_item, new Poster[0], new ScrollEventCallBack(), false);		
	}

	/**
	 * TV guide mode gets the bar and both selectors; otherwise the selector rows are hidden and
	 * the promo slide is shown instead.
	 */
	private void initViewByWebCSM() {
		if (isTVGuide()) {	
			tvGuideBar.setVisibility(View.VISIBLE);
			initDateSelection();
			initChannelsSelection();
			initMenuBar();
		} else {
			relativeLayoutSelectionLandscape.setVisibility(View.GONE);
			relativeLayoutSelectionLandscapeLine.setVisibility(View.GONE);			
			initPromoSlide();			
		}
	}

	/**
	 * Returns early when the bar is already attached here, so repeated initCarousels calls do not
	 * add a second bar.
	 */
	private void initMenuBar() { 
		if (customTVGuideBar != null && customTVGuideBar.getParent() == linearLayoutTvGuideLandscape) {
			return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		customTVGuideBar = new CustomTVGuideBar(getActivity());
		customTVGuideBar.setOnItemClickListener(new CustomTVGuideBar.OnItemClickListener() {	

			@Override
			public void onClick(View v, DateSelectionItem item) {
				// A special item clears every strip highlight, finds the dateSelection entry with
				// the same title (case-insensitive), loads the grid for it with the current
				// channel, or the default one, and records its position.
				if (item.iconLocal != -1) {	
					int count = linearLayoutDate.getChildCount();
					for (int i=0; i<count; i++){
						CustomDateView custom = (CustomDateView) linearLayoutDate.getChildAt(i);
						custom.changeColor(null);
					}
					
					ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
					Channel c = getDefaultChannel();
					if (currPositionOfChannelSelection != -1) {
						c = adap.arr[currPositionOfChannelSelection]; 
					}
					for (int i = 0; i < dateSelection.size(); i++) {
						offset = 0;
						DateSelectionItem it = dateSelection.get(i);
						System.out.println("it.title: " + it.title + " -- item.title: " + item.title);
						if (it.title.equalsIgnoreCase(item.title)){
							MainActivity.getInstance().mSpinner.show();
							loadDataByChannel(item, c, offset);
							currPositionOfDateSelection = i;
							break;
						}
					}
					 
					hideDatesView();
				} else {
					// The plain-date item goes back to the date last picked in the strip.
					reselectedDateView(dateViewItemSelection);
					showDatesView();
				}				
			}
		});				
		linearLayoutTvGuideLandscape.addView(customTVGuideBar, lp);
	}

	private void initChannelsSelection() {
		listChannelSelection.setVisibility(View.VISIBLE);
		changeSelectedChannel(null);
		relativeLayoutAllChannels.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing when all channels are already selected; otherwise it clears the row
				// selection and calls notifyDataSetChanged so scrollToPosition repaints every row
				// white, since no position matches -1.
				if (currPositionOfChannelSelection != -1){
					currPositionOfChannelSelection = -1;
					DateSelectionItem item = dateSelection.get(currPositionOfDateSelection);
					listChannelSelection.setItemChecked(-1,true);
						
                    ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
                    adap.notifyDataSetChanged();					
					MainActivity.getInstance().mSpinner.show();
					offset = 0;
					// A plain date returns to the hourly view (TIME_LINE screen or rebuilt
					// carousels); a special item loads the default channel's grid.
					if (item.iconLocal == -1) {
						if ("TIME_LINE".equalsIgnoreCase(Util.getTVGuideStyle())) {
							ScreenNavigation.getInstance().switchTVGuideByModeCarouselView("TIME_LINE", item, getDefaultChannel());
						} else {
							removeAllView();							
							startDate = item.date;
							loadDataByDate(item.date, NUMBER_OF_CAROUSEL, PULL_DIRECTION.NONE);
						}						
					} else {
						loadDataByChannel(item, getDefaultChannel(), offset);
					}
				}				
		   }
			
	   });
		
		// With no channel list, no adapter or click listener is set on the channel list.
		Channel[] channels = WebCMSDataManager.getInstance().mChannels;
		if (channels != null) {
			
			// Copying through a new list gives the adapter its own array in the same order as
			// mChannels, so a row position still indexes mChannels.
			List<Channel> temp = new ArrayList<Channel>(Arrays.asList(channels));
			Channel[] channels1 = temp.toArray(new Channel[temp.size()]);

			ChannelSelectionAdapter adapter = new ChannelSelectionAdapter(getActivity(), android.R.layout.simple_spinner_item,
					channels1, new ProgramAdapter.ScrollEvent() {
						@Override
						public void scrollToPosition(int position, int totalItem, View view) {
							ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
							
							ImageViewCustom imgChannel = (ImageViewCustom) view.findViewById(R.id.img_item);
							changeChannelIconSelected(imgChannel, adap.arr[position], 35, 35);
							android.widget.LinearLayout.LayoutParams layoutparams =(android.widget.LinearLayout.LayoutParams)imgChannel.getLayoutParams();
							layoutparams.leftMargin = Util.convertDpToPixel(5, getActivity());
							
							if (position == currPositionOfChannelSelection) {
								view.setBackgroundColor(getResources().getColor(R.color.bright_gray));
							} else {
								view.setBackgroundColor(getResources().getColor(R.color.white));
							}
						}

						@Override
						public void scrollToNextPosition(int position, int totalItem) {
						}
					});
			listChannelSelection.setAdapter(adapter);
			// Starts with no channel selected, which every handler reads as all channels.
			currPositionOfChannelSelection = -1;
			
			listChannelSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// check if clicking same channel				
					if (currPositionOfChannelSelection != pos) {
						offset = 0;
						mHandler.removeCallbacksAndMessages(null);						
						gridProgram.setVisibility(View.VISIBLE);
						for (int i = 0; i < listChannelSelection.getChildCount(); i++) {
							listChannelSelection.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
						}
						currPositionOfChannelSelection = pos;
						view.setBackgroundColor(getResources().getColor(R.color.bright_gray));
						ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
						DateSelectionItem item = dateSelection.get(currPositionOfDateSelection);
						if (item.iconLocal == -1 && adap.arr[pos].pid.equalsIgnoreCase("-1")) {
							if ("TIME_LINE".equalsIgnoreCase(Util.getTVGuideStyle())) {
								ScreenNavigation.getInstance().switchTVGuideByModeCarouselView("TIME_LINE", item, adap.arr[pos]);
							} else {
								removeAllView();
								loadDataByDate(item.date, NUMBER_OF_CAROUSEL, PULL_DIRECTION.NONE);
							}
						} else {
							MainActivity.getInstance().mSpinner.show();
							loadDataByChannel(item, adap.arr[pos], offset);
						}
					}
					listSelectionFrameLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * A null channel or the "-1" entry shows the browse-channels label; the icon is set in both
	 * cases.
	 */
	private void changeSelectedChannel(Channel channel) {
		if (channel != null && !"-1".equals(channel.pid)) {
			txtSelectedChannel.setText(channel.title);
		} else {
			txtSelectedChannel.setText(MessageUtil.getMessage("tvguide.browse_channels"));
		}
		changeChannelIconSelected(imgChannelSelected, channel, 35, 35);
	}
	
	/**
	 * The date row opens listSelectionFrameLayout, the overlay that each selector's item click
	 * closes again.
	 */
	private void initDateSelection() {
		txtSelectedDate.setText(correctDateString(startDate));
		dateSelectionRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listSelectionFrameLayout.setVisibility(View.VISIBLE);
			}
		});
		
		dateSelection = getDateSelectionData();
		DateSelectionItem[] dates = dateSelection.toArray(new DateSelectionItem[dateSelection.size()]);
		// The icon is set from this position before the adapter exists; the position is computed
		// again once the adapter is attached.
		currPositionOfDateSelection = getSpinnerDatePosition(startDate, dates);
		changeDateIconSelected(dates[currPositionOfDateSelection], imgDateSelected);
		
		DateSelectionAdapter adapter = new DateSelectionAdapter(getActivity(), android.R.layout.simple_spinner_item,
				dates, new ProgramAdapter.ScrollEvent() {

					@Override
					public void scrollToPosition(int position, int totalItem, View view) {
						DateSelectionAdapter adapter = (DateSelectionAdapter) listDateSelection.getAdapter();
						DateSelectionItem item = adapter.arrDate[position];
						String[] dateString = correctDateString(item.date).split(" ");

						TextView label = (TextView) view.findViewById(R.id.txt_date);
						
						ImageViewCustom imgChannel = (ImageViewCustom) view.findViewById(R.id.img_item);
						android.widget.LinearLayout.LayoutParams layoutparams =(android.widget.LinearLayout.LayoutParams)imgChannel.getLayoutParams();
						layoutparams.leftMargin = Util.convertDpToPixel(5, getActivity());
						
						
						// Plain dates with an empty title show the formatted date; every other
						// item shows its own title.
						if (item.iconLocal == -1 && "".equals(item.title)) {
							label.setText(correctDateString(dateString));
						} else {
							label.setText(item.title);
						}
						
						changeDateIconSelected(item, imgChannel);
						if (position == currPositionOfDateSelection) {
							view.setBackgroundColor(getResources().getColor(R.color.bright_gray));
						} else {
							view.setBackgroundColor(getResources().getColor(R.color.white));
						}
					}

					@Override
					public void scrollToNextPosition(int position, int totalItem) {
					}
				});
		
		listDateSelection.setAdapter(adapter);
		currPositionOfDateSelection = getSpinnerDatePosition(startDate, dates);
		listDateSelection.setSelection(currPositionOfDateSelection);		
		
		changeDateIconSelected(dates[currPositionOfDateSelection], imgDateSelected);
		listDateSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// A new date cancels pending refresh posts and resets paging. A special item
				// changes only the label, leaving startDate as it was; a plain date also moves
				// startDate.
				if (currPositionOfDateSelection != pos) {
					offset = 0;
					mHandler.removeCallbacksAndMessages(null);

					DateSelectionItem item = dateSelection.get(pos);
					ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();

					if (item.iconLocal != -1) {
						txtSelectedDate.setText(item.title);
					} else {
						startDate = item.date;
						String[] dateString = correctDateString(startDate).split(" ");						
						txtSelectedDate.setText(correctDateString(dateString));
					}

					Channel c = getDefaultChannel();
					if (currPositionOfChannelSelection != -1) {
						c = adap.arr[currPositionOfChannelSelection];  
					}

					// Same mode choice as reselectedDateView: all channels with a plain date go
					// back to hourly carousels, anything else loads the channel grid.
					if (currPositionOfChannelSelection == -1 && item.iconLocal == -1) {
						if ("TIME_LINE".equalsIgnoreCase(Util.getTVGuideStyle())) {
							ScreenNavigation.getInstance().switchTVGuideByModeCarouselView("TIME_LINE", item, c);
						} else {
							removeAllView();
							if (checkOnNowDate(startDate)){
								initTime();
								reloadDateSelectionFilter();
							}
							loadDataByDate(startDate, NUMBER_OF_CAROUSEL, PULL_DIRECTION.NONE);
						}
					} else {
						MainActivity.getInstance().mSpinner.show();
						loadDataByChannel(item, c, offset);	
					}
					changeDateIconSelected(item, imgDateSelected);
					
					for (int i = 0; i < listDateSelection.getChildCount(); i++) {
						listDateSelection.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
					}
					currPositionOfDateSelection = pos;
					view.setBackgroundColor(getResources().getColor(R.color.bright_gray));
				}
				listSelectionFrameLayout.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * Needs initDateSelection to have set the adapter first; it swaps in a fresh array from
	 * getDateSelectionData, so positions may shift.
	 */
	private void reloadDateSelectionFilter(){
		DateSelectionAdapter adapter = (DateSelectionAdapter) listDateSelection.getAdapter();
		dateSelection = getDateSelectionData();
		DateSelectionItem[] dates = dateSelection.toArray(new DateSelectionItem[dateSelection.size()]);
		adapter.arrDate = dates;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Switches the screen to the grid and routes the results to TVGuideCallBack before the load
	 * starts.
	 */
	@Override
	public void loadDataByChannel(DateSelectionItem item, Channel channel, int offset) {
		gridProgram.setVisibility(View.VISIBLE);
		mPullRefreshScrollView.setVisibility(View.GONE);	
		linearLayoutMessage.setVisibility(View.GONE);
		hideCarouselViewFooter();
		mContentDataManager.setTVGuideDelegate(new TVGuideCallBack());
		System.out.println("[loadDataByChannel]:: mOnNowTime: " + mOnNowTime + " -- item.date: " + item.date);
		// When DateUtil.compareDate matches the item's date with mOnNowTime, the item is
		// overwritten in place, so the caller's DateSelectionItem changes too.
		if (DateUtil.compareDate(mOnNowTime, item.date)){
			item.date = mOnNowTime;
		}
		super.loadDataByChannel(item, channel, offset);
	}

	/**
	 * Builds one carousel per hour offset and then requests EPG data for all of them in one call.
	 * With NONE, offsets run from 0 to number, e.g. number 3 gives hours +0, +1, +2 and +3; a pull
	 * skips offset 0, since that hour is already shown, and DOWN counts backwards, e.g. number 2
	 * from currDateTop gives -1 and -2.
	 */
	private void loadDataByDate(Date date, int number, PULL_DIRECTION direction) {
		gridProgram.setVisibility(View.GONE);
		mPullRefreshScrollView.setVisibility(View.VISIBLE);	
		linearLayoutMessage.setVisibility(View.GONE);
		// Turns pulling off up front; changePullToRefreshMode only turns it back on while
		// isPullToRefreshEnable is true.
		if(number <= 0 || isPullToRefreshEnable == false){
			setPullRefreshScrollViewMode(PullToRefreshBase.Mode.DISABLED);
		}
		List<String> tags = new ArrayList<String>();
		List<Date> dates = new ArrayList<Date>();
		int startIndex = (direction != PULL_DIRECTION.NONE) ? 1 : 0;
		for (int i = startIndex; i <= number; i++) {
			int appendHour = -i;
			if (direction == PULL_DIRECTION.UP || direction == PULL_DIRECTION.NONE) {
				appendHour = i;
			}
			Date currentTime = DateUtil.appendHour(date, appendHour);
			String TAG = "TV_" + appendHour;
			String header = DateUtil.getHourStr(currentTime);
			// The slot equal to the current hour gets ON_NOW_TAG and the on-now header;
			// finishLoadData uses that tag to schedule the next refresh.
			if (currentTime.compareTo(DateUtil.getCurrentHour()) == 0) {
				TAG = Constant.ON_NOW_TAG;
				header = MessageUtil.getMessage("on_now");
			}

			// Only hours in the same week as startDate that needLoadTimeSlot accepts get a
			// carousel, and only those are sent to loadEPGData.
			if (isSameWeek(currentTime, startDate) && needLoadTimeSlot(currentTime, direction)) {
				tags.add(TAG);
				dates.add(currentTime);
				createCarousel(currentTime, TAG, header, direction, carouselLayoutParent);
				changeVariable(appendHour, currentTime, direction);
				changePullToRefreshMode(currentTime, direction);
			}
		}
		mContentDataManager.loadEPGData(dates, tags, Constant.ON_NOW_TAG, false, true, null);
	}

	private void showCarouselViewFooter() {
		System.out.println("[showCarouselViewFooter]");
		carouselLayoutFooter.setVisibility(View.VISIBLE);
	}
	private void hideCarouselViewFooter() {
		System.out.println("[hideCarouselViewFooter]");
		carouselLayoutFooter.setVisibility(View.GONE);
	}

	/**
	 * Limits pulling to the ends of the day based on the hours of currDateTop and currDateBottom.
	 * A DOWN load reaching hour 0 leaves only pull-from-end; an UP load reaching 23 leaves
	 * pull-from-start and shows the footer. A first load allows both and narrows at either end;
	 * with 0 to 23 loaded, the last check disables pulling and shows the footer.
	 */
	private void changePullToRefreshMode(Date currDate, PULL_DIRECTION direction) {
		Calendar currCalendar = Calendar.getInstance();
		currCalendar.setTime(currDate);

		Calendar top = Calendar.getInstance();
		top.setTime(currDateTop);
		int topHour = top.get(Calendar.HOUR_OF_DAY);

		Calendar bottom = Calendar.getInstance();
		bottom.setTime(currDateBottom);
		int bottomHour = bottom.get(Calendar.HOUR_OF_DAY);

		if (bottomHour != 23 && direction == PULL_DIRECTION.DOWN && currCalendar.get(Calendar.HOUR_OF_DAY) == 0 && isPullToRefreshEnable) {
			setPullRefreshScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}

		if (topHour != 0 && direction == PULL_DIRECTION.UP && currCalendar.get(Calendar.HOUR_OF_DAY) == 23 && isPullToRefreshEnable) {
			setPullRefreshScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_START);
			showCarouselViewFooter();
		}

		if (direction == PULL_DIRECTION.NONE && isPullToRefreshEnable) {
			setPullRefreshScrollViewMode(PullToRefreshBase.Mode.BOTH);
			if (bottomHour == 23) {
				setPullRefreshScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_START);
				showCarouselViewFooter();
			}

			if (topHour == 0) {
				setPullRefreshScrollViewMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}
		
		if (bottomHour == 23 && topHour == 0) {
			setPullRefreshScrollViewMode(PullToRefreshBase.Mode.DISABLED);
			showCarouselViewFooter();			
		}
	}

	private void setPullRefreshScrollViewMode(PullToRefreshBase.Mode mode) {
		mPullRefreshScrollView.setMode(mode);
	}
	/**
	 * Passes the inner carousel container id and this fragment as the reminder delegate for each
	 * carousel.
	 */
	public void createCarousel(Date currentTime, String TAG, String header, PULL_DIRECTION direction, LinearLayout carouselLayoutParent) {
		super.createCarousel(currentTime, TAG, header, direction, carouselLayoutParent, R.id.carousel_layout_tv_landscape, this);
	}

	// ================= LOAD PROMOSLIDE FRAGMENT ========================
	private void initPromoSlide() {
		if (WebCMSDataManager.getInstance().getConfig().promoSlideEnabled) {
			if (!getActivity().isFinishing() && mPromoSlideFragment == null) {
				ViewGroup v = (ViewGroup) getActivity().findViewById(R.id.promo_layout_tv_landscape);
				mPromoSlideFragment = DeviceFactory.createPromoSlideFragment();
				v.addView(mPromoSlideFragment);
			}
		}
	}
	// ================= END PROMOSLIDE ========================

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The runnable is created on the first call and reused, so d keeps that first call's delay on
	 * every run. When it runs and the fragment is not paused, all carousels are cleared; all
	 * channels on a plain date rebuilds everything through initCarousels, while any other
	 * selection resets the time and reloads the grid from offset 0. Errors inside are caught and
	 * dropped.
	 */
	@Override
	public void autoRefreshLiveTV(long delay) {
		super.autoRefreshLiveTV(delay);
		final long d = delay;
		if (mRefreshRunnable == null) {
			mRefreshRunnable = new Runnable() {
				@Override
				public void run() {
					boolean isLoadTimeSlot = false;
					if (!isPause) {
						removeAllView();
						try {
							if (isTVGuide()) {
								DateSelectionItem item = dateSelection.get(currPositionOfDateSelection);
								ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
								if (currPositionOfChannelSelection == -1 && item.iconLocal == -1) {
									isLoadTimeSlot = true;
								}
								
								if (isLoadTimeSlot) {
									initCarousels();
								} else {
									initTime();
									offset = 0;
									Channel c = getDefaultChannel();
									if (currPositionOfChannelSelection != -1) {
										c = adap.arr[currPositionOfChannelSelection];  
									}
									loadDataByChannel(item, c, offset);
								}
								// An hourly refresh (-1) also rebuilds the date selector list,
								// since the date options may have moved on.
								if (d == -1L){
									reloadDateSelectionFilter();
								}
							} else {
								initCarousels();
							}
						} catch (Exception e) {
						}
					}
				}
			};
		}

		// -1 means: refresh at the start of the next hour
		long l = 0;
		// At 14:25 this gives (60 - 25) * 60 * 1000 = 2,100,000 ms. Seconds are ignored, so from
		// 14:25:40 the run comes at about 15:00:40.
		if (delay == -1L) {
			l = (60 - Calendar.getInstance().get(Calendar.MINUTE)) * 60 * 1000;
		} else {
			l = delay;
		}
		// postDelayed does not replace an earlier post of the same runnable; only the
		// removeCallbacksAndMessages calls in the click handlers clear pending ones.
		mHandler.postDelayed(mRefreshRunnable, l);
	}

	/**
	 * Looks up both the outer carousel column and the inner carousel container through the
	 * activity and empties each one that has children.
	 */
	private void removeAllView() {
		hideCarouselViewFooter();
		LinearLayout tvLayoutTop = (LinearLayout) MainActivity.getInstance().findViewById(R.id.carousel_layout_tv_top_landscape);
		if (tvLayoutTop != null && tvLayoutTop.getChildCount() > 0) {
			tvLayoutTop.removeAllViews();
			tvLayoutTop.requestLayout();
		}

		LinearLayout tvLayout = (LinearLayout) MainActivity.getInstance().findViewById(R.id.carousel_layout_tv_landscape);
		if (tvLayout != null && tvLayout.getChildCount() > 0) {
			tvLayout.removeAllViews();
			tvLayout.requestLayout();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Fills the carousel registered under tag; a non-empty on-now result schedules a refresh at
	 * its earliest end time. The spinner and the pull indicator are reset whether or not a
	 * carousel was found.
	 */
	@Override
	public void finishLoadData(Poster[] posters, String tag) {
		super.finishLoadData(posters, tag);
		CarouselListFragment fragmentCarousel = (CarouselListFragment) fragmentManager.findFragmentByTag(tag);
		if (fragmentCarousel != null) {
			fragmentCarousel.loadData(posters);
			if (posters.length > 0) {
				if (tag.equals(Constant.ON_NOW_TAG)) {
					autoReloadData(posters);
				}
				fragmentCarousel.hideMessageEmpty();
			} else {
				String missingData = MessageUtil.getMessage("missing_epg_data");
				fragmentCarousel.showMessageEmpty(missingData);
			}
		}
		MainActivity.getInstance().mSpinner.hide();
		mPullRefreshScrollView.onRefreshComplete();
	}

	/**
	 * Needs at least one poster, which both callers check. End times are sorted and the first one
	 * whose minute is past the current minute sets the delay. Only minute fields are compared:
	 * ends at 14:50 and 15:10 seen at 14:30 give 20 minutes, 1,200,000 ms, while at 14:55 they
	 * give -5 and -45, so nothing is scheduled.
	 */
	private void autoReloadData(Poster[] posters){
		List<Long> arr = new ArrayList<Long>();
		for (int i=0; i<posters.length; i++){
			arr.add(posters[i].end);
		}
		Collections.sort(arr);

		int minute = Integer.parseInt(DateUtil.getDate(arr.get(0), "mm")); 
		int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
		long delay = minute - currentMinute;

		System.out.println("[autoRefreshLiveTV]:: delay: " + delay);
		for (int i=1; i<arr.size() && delay <= 0; i++){
			minute = Integer.parseInt(DateUtil.getDate(arr.get(i), "mm"));
			delay = minute - currentMinute;
		}
				
		if (delay > 0 && !isPause){
			timeDelay = minute;
			autoRefreshLiveTV(delay*60*1000);
		}
	}
	
	/**
	 * Stops the pull indicator after a failure so a new pull can start.
	 */
	@Override
	public void failLoadData(String tag) {
		super.failLoadData(tag);
		mPullRefreshScrollView.onRefreshComplete();
	}

	/**
	 * Keeps the reminder icon on just one poster at a time.
	 */
	@Override
	public void onUpdate(PosterView posterView) {
		if (mPosterView != null) {
			mPosterView.showHideReminderDetailIconView(false);
		}
		mPosterView = posterView;
		mPosterView.showHideReminderDetailIconView(true);
	}

	/**
	 * Drives paging of the channel grid; row styling is not needed here.
	 */
	public class ScrollEventCallBack implements ProgramAdapter.ScrollEvent {

		@Override
		public void scrollToPosition(int position, int totalItem, View view) {
		}

		@Override
		public void scrollToNextPosition(int position, int totalItem) {
			// Past the halfway row, e.g. row 26 of 50, it loads the next page from the current
			// offset. Triggering is disabled first, so it fires once until finishLoadPosters
			// enables it again.
			if (position > totalItem / 2) {
				adapter.disableTriggerScroll();
				DateSelectionItem item = dateSelection.get(currPositionOfDateSelection);
				ChannelSelectionAdapter adap = (ChannelSelectionAdapter) listChannelSelection.getAdapter();
				Channel channel = getDefaultChannel();
				if (currPositionOfChannelSelection != -1) {
					channel = adap.getItem(currPositionOfChannelSelection);
				}
				loadDataByChannel(item, channel, offset);				
			}
		}
	}

	/**
	 * startIndex 0 means a first page: a new adapter, the click handler, the empty message or the
	 * on-now scroll. Any other value appends through clonePoster.
	 */
	public class TVGuideCallBack implements ContentDataManagerDelegate.TVGuideDelegate {

		@Override
		public void finishLoadPosters(boolean success, Poster[] ps, int startIndex, String tag) {
			// Results that arrive while the fragment is not visible are dropped, but the spinner
			// is still hidden.
			if (isVisible()) {
				if (success && ps != null) {
					if (startIndex == 0) {
						prevVisibleItem = 0;						
						adapter = new ProgramAdapter(getActivity(), android.R.layout.simple_list_item_1, ps, new ScrollEventCallBack(), false);
						gridProgram.setAdapter(adapter);
						gridProgram.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
								ProgramAdapter adapter = (ProgramAdapter) gridProgram.getAdapter();
								Poster poster = adapter.arr[pos];
								try {
									// Index -1 or one out of range throws here, and the poster
									// keeps the channel it came with.
									poster.channel = WebCMSDataManager.getInstance().mChannels[currPositionOfChannelSelection];
								} catch (Exception e) {
								}
								ScreenNavigation.getInstance().openDetailFragment(poster, true);
								ScreenNavigation.getInstance().mDetailFragment.openedFromPageTag = ScreenNavigation.getInstance().mSelectedPageTag;
							}
						});
						if (ps.length == 0) {
							gridProgram.setVisibility(View.GONE);
							linearLayoutMessage.setVisibility(View.VISIBLE);
							textViewMessage.setText(MessageUtil.getMessage("missing_epg_data"));
						} else {
							if (tag.equalsIgnoreCase(Constant.ON_NOW_TAG)) {
								List<Poster> onNowPoster = new ArrayList<Poster>();
								int scrollToIndex = 0;
								for (int i = 0; i < ps.length; i++) {
									Poster poster = ps[i];
									if (poster.isOnNow()) {
										// Only the first on-now programme sets the index, so the
										// grid scrolls to it, or stays at the top if there is
										// none.
										if (onNowPoster.isEmpty()){
											scrollToIndex = i;
										}
										onNowPoster.add(poster);
									}
								} 
								// Scrolls to the first on-now programme and schedules the hourly
								// refresh; the earliest on-now end may also schedule an earlier
								// one.
								gridProgram.setSelection(scrollToIndex);
								autoRefreshLiveTV(-1L);
								
								if (onNowPoster.size() > 0){
									autoReloadData(onNowPoster.toArray(new Poster[onNowPoster.size()]));
								}
								
							}
						}
					} else {
						adapter.arr = clonePoster(ps, adapter.arr);
					}
					// offset counts the posters received so far and is the start for the next page
					// request.
					offset += ps.length;
					adapter.notifyDataSetChanged();
					// Paging continues only after a full page of 50 with an empty tag; a shorter
					// page, e.g. 37, marks the end.
					if (ps.length == 50 && tag.equals("")) {
						adapter.enableTriggerScroll();
					} else {
						adapter.disableTriggerScroll();
					}
				}
				
			}
			MainActivity.getInstance().mSpinner.hide();
		}
	}
}
