/*
 * Base fragment for the TV guide screens: it builds the date and sort selector list, works out
 * which hour slots the vertical carousel list has already loaded, and requests poster data through
 * a ContentDataManager that calls back into this class as its delegate. Setup runs
 * initDataByWebCMS for the config values and initCarousels/initTime for the current-hour anchors;
 * both must run before getDateSelectionData, which reads startDate, DATE_FORMAT and the day
 * counts. currDateTop and currDateBottom bound the loaded hour range and are moved by
 * changeVariable as the user pulls. An hourly Runnable posted on mHandler refreshes the on-now
 * view, and onDestroyView tears down the handler and manager.
 */
package com.garrano.fragments.tvguide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrano.OTTApplication;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.customcontrols.CarouselListFragment;
import com.garrano.customcontrols.ImageViewCustom;
import com.garrano.customcontrols.PromoSlide.AbstractPromoSlideFragment;
import com.garrano.customcontrols.horizontallistview.CustomHorizontalListView;
import com.garrano.fragments.AbstractFragment;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.StringUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TVAbstractFragment extends AbstractFragment implements ContentDataManagerDelegate {
	protected int prevVisibleItem = 0;
	/**
	 * Number of hours ahead of startDate that the initial (NONE) load spans when changeVariable
	 * sets currDateBottom.
	 */
	protected static int NUMBER_OF_CAROUSEL = 5;

	protected enum PULL_DIRECTION {
		UP, DOWN, NONE
	}

	protected boolean isPause;
	/**
	 * Minute-of-hour threshold checked in onResume; the values 0 and -1 switch that check off and
	 * fall through to scheduling a refresh at the top of the next hour.
	 */
	protected long timeDelay;
	protected Runnable mRefreshRunnable;
	protected Handler mHandler = new Handler();

	protected ContentDataManager mContentDataManager = new ContentDataManager();
	protected ProgramAdapter adapter;
	

	/**
	 * Earliest hour slot already shown; a DOWN pull to this same date is skipped by
	 * needLoadTimeSlot.
	 */
	protected Date currDateTop;
	/**
	 * Latest hour slot already shown; an UP pull to this same date is skipped by needLoadTimeSlot.
	 */
	protected Date currDateBottom;
	protected Date startDate;
	protected Date mOnNowTime;
	protected long mStartTimeMilisecond;
	protected boolean isPullToRefreshEnable;
	protected int currPositionOfChannelSelection;
	protected int currPositionOfDateSelection;	
	public Channel channelSelectedToLoad;
	public DateSelectionItem dateSelectionItemSelectedToLoad = new DateSelectionItem(DateUtil.getCurrentHour()); // default is display current hour channel guide
	protected int NUM_LOAD_MORE;
	protected int NUM_DAY_IN_FUTURE;
	protected int NUM_DAY_IN_PAST;
	protected String SELECTED_DATE;
	protected String DATE_FORMAT;
	protected int NUM_SPECIAL_DATE = 5;
	protected String AZ = "A-Z";
	protected String ZA = "Z-A";
	protected int offset;
	protected List<DateSelectionItem> dateSelection;
	protected AbstractPromoSlideFragment mPromoSlideFragment;

	

	

	/**
	 * Decides direction only from firstVisibleItem: any value above 0 gives UP, and 0 (top of the
	 * list) gives DOWN.
	 */
	protected PULL_DIRECTION detectScrollDirection(int firstVisibleItem, int totalItem) {
		PULL_DIRECTION mScrollDirection;

		if (firstVisibleItem > 0) {
			mScrollDirection = PULL_DIRECTION.UP;
		} else {
			mScrollDirection = PULL_DIRECTION.DOWN;
		}
     
		return mScrollDirection;
	}


	

	/**
	 * The delegate must be set before any load so that finishLoadData and failLoadData reach this
	 * fragment; the measured load time covers only initTime plus the screen log call.
	 */
	protected void initCarousels() {
		mContentDataManager.setDelegate(this);
		isPause = false;
		mStartTimeMilisecond = new Date().getTime(); 
		initTime();
		GAFlurryHandler.getInstance().analyticsLogScreen("TV content CRSL is loaded");
		long loadTime = new Date().getTime() - mStartTimeMilisecond; 
		GAFlurryHandler.getInstance().analyticsLogEvent("TV Page","Load time Television Page",String.valueOf(loadTime) + " ms");
	}


	/**
	 * All four anchors start equal at the current hour, so until changeVariable moves them,
	 * needLoadTimeSlot rejects that hour in both directions.
	 */
	protected void initTime() {
		mOnNowTime = DateUtil.getCurrentHour();
		startDate = mOnNowTime;
		currDateTop = startDate;
		currDateBottom = startDate;
	}

	
	protected boolean isTVGuide(){
			// The style string is compared case-insensitively; any style other than these two
			// counts as not a TV guide.
			return "DATE_SELECTION".equalsIgnoreCase(Util.getTVGuideStyle()) || "TIME_LINE".equalsIgnoreCase(Util.getTVGuideStyle());
	}


	protected void initDataByWebCMS() {
		// Every config field is read again on each call; offset goes back to 0 so paging restarts.
		NUM_LOAD_MORE = WebCMSDataManager.getInstance().getConfig().numCarouselTV;
		NUM_DAY_IN_FUTURE = WebCMSDataManager.getInstance().getConfig().numDayInFutureTV;
		NUM_DAY_IN_PAST = WebCMSDataManager.getInstance().getConfig().numDayInPastTV;
		SELECTED_DATE = "Today";
		DATE_FORMAT = MessageUtil.getMessage("date_format_tv");
		isPullToRefreshEnable = WebCMSDataManager.getInstance().getConfig().isPullToRefreshEnable;
		offset = 0;
	}

	/**
	 * Builds the list in a fixed order: four sort items, an unlabelled startDate item, past days
	 * oldest first, today labelled with the formatted date, then future days. With NUM_DAY_IN_PAST
	 * 2 and NUM_DAY_IN_FUTURE 3 the list holds 4 + 1 + 2 + 1 + 3 = 11 items.
	 */
	protected List<DateSelectionItem> getDateSelectionData() {
		List<DateSelectionItem> _dateSelection = new ArrayList<DateSelectionItem>();

		// sort options
		_dateSelection.add(new DateSelectionItem(R.drawable.most_viewed_1, MessageUtil.getMessage("tvguide.most_viewed"), APIConstant.OrderByKey.Views, false));
		_dateSelection.add(new DateSelectionItem(R.drawable.recent_add_icon, MessageUtil.getMessage("tvguide.recently_added"), APIConstant.OrderByKey.Catalog_Date, false));
		_dateSelection.add(new DateSelectionItem(R.drawable.a_z, AZ, APIConstant.OrderByKey.Title, false));
		_dateSelection.add(new DateSelectionItem(R.drawable.z_a, ZA, APIConstant.OrderByKey.Title, true));
		_dateSelection.add(new DateSelectionItem(startDate));

		// date
		Date d;
		for (int i = NUM_DAY_IN_PAST; i > 0; i--) {
			d = DateUtil.appendDay(this.startDate, -i);
			// Past and future entries are moved to hour 0 so they load from the start of the day,
			// while both today entries keep the current hour.
			d = DateUtil.setHour(d, 0);
			_dateSelection.add(new DateSelectionItem(d));
		}

		SimpleDateFormat ft = getSimpleDateFormatByWebCMS();
		String dateString = ft.format(startDate);
		_dateSelection.add(new DateSelectionItem(startDate, dateString + " (" + MessageUtil.getMessage("tv_today") + ")"));

		for (int i = 1; i <= NUM_DAY_IN_FUTURE; i++) {
			d = DateUtil.appendDay(this.startDate, i);
			d = DateUtil.setHour(d, 0);
			_dateSelection.add(new DateSelectionItem(d));
		}
		return _dateSelection;
	}

	/**
	 * Like the date part of getDateSelectionData but with no sort items and no hour reset, so
	 * every entry keeps onNowTime's hour; with 2 past and 3 future days it returns 6 items.
	 */
	public List<DateSelectionItem> prepareListDate(Date onNowTime) {
		List<DateSelectionItem> _dateSelection = new ArrayList<DateSelectionItem>();
		Date dateSelected;

		for (int i = NUM_DAY_IN_PAST; i > 0; i--) {
			dateSelected = DateUtil.appendDay(onNowTime, -i);
			_dateSelection.add(new DateSelectionItem(dateSelected));
		}

		_dateSelection.add(new DateSelectionItem(onNowTime));

		for (int i = 1; i <= NUM_DAY_IN_FUTURE; i++) {
			dateSelected = DateUtil.appendDay(onNowTime, i);
			_dateSelection.add(new DateSelectionItem(dateSelected));
		}
		return _dateSelection;
	}

	public SimpleDateFormat getSimpleDateFormatByWebCMS() {
		Locale locale = Locale.US;
		// Only the hu_hu language switches to a Hungarian locale; every other language uses US
		// month names.
		if(Constant.SELECTED_LANG.equalsIgnoreCase("hu_hu")){
			locale = new Locale("hu", "HU");
		}
		SimpleDateFormat ft;
		try {
			ft = new SimpleDateFormat(DATE_FORMAT, locale);
		} catch (Exception e) {
			e.printStackTrace();
			// Used when the configured pattern cannot be built, for example when SimpleDateFormat
			// rejects an invalid or null DATE_FORMAT.
			ft = new SimpleDateFormat("MMMM dd", locale);
		}
		return ft;
	}

	public boolean checkOnNowDate(Date date) {
		// Compares whole days rather than instants, so any hour on the on-now day counts as today.
		int compare = com.garrano.api.utils.DateUtil.getDayOfDate(date).compareTo(com.garrano.api.utils.DateUtil.getDayOfDate(mOnNowTime));
		if (compare == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Only the DAY_OF_WEEK fields are compared, so two Mondays from different weeks return true
	 * and a Monday and Tuesday of the same week return false.
	 */
	public boolean isSameWeek(Date dateFirst, Date dateSecond) {
		Calendar calFrist = Calendar.getInstance();
		calFrist.setTime(dateFirst);
		Calendar calSecond = Calendar.getInstance();
		calSecond.setTime(dateSecond);

		if (calFrist.get(Calendar.DAY_OF_WEEK) == calSecond.get(Calendar.DAY_OF_WEEK)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false only when the pull would reload a boundary slot already held; NONE always
	 * returns true.
	 */
	public boolean needLoadTimeSlot(Date date, PULL_DIRECTION direction) {
		if (direction == PULL_DIRECTION.DOWN && date.compareTo(currDateTop) == 0) {
			return false;
		}

		if (direction == PULL_DIRECTION.UP && date.compareTo(currDateBottom) == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Only items with iconLocal -1 are treated as dates; when none matches, 0 is returned, which
	 * in the getDateSelectionData list is the first sort item.
	 */
	public int getSpinnerDatePosition(Date value, DateSelectionItem[] date) {
		int position = 0;
		for (int i = 0; i < date.length; i++) {
			if (date[i].iconLocal == -1 && DateUtil.compareDate(date[i].date, value)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Matches pid case-insensitively and falls back to 0 when the channel is absent.
	 */
	public int getSpinnerChannelPosition(Channel channel, Channel[] defaultChannels) {
		int ret = 0;
		for (int i = 0; i < defaultChannels.length; i++) {
			if (channel.pid.equalsIgnoreCase(defaultChannels[i].pid)) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh on now date if more than 1 hour has passed
		try {
			isPause = false;
			Date currentTime = new Date();
			// If more than 3,600,000 ms have passed since the on-now hour was fixed, the refresh
			// runs at once.
			if (currentTime.getTime() - mOnNowTime.getTime() > 60 * 60 * 1000) {
				mRefreshRunnable.run();
			}
			else {
				if (Calendar.getInstance().get(Calendar.MINUTE) >= timeDelay && timeDelay != -1 && timeDelay != 0) {
					int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
					long delay = timeDelay - currentMinute;
					if (delay >= 0) {
						mRefreshRunnable.run();
					}
				} else {
					// Earlier pending posts are cleared first so that repeated resumes leave only
					// one scheduled refresh.
					mHandler.removeCallbacksAndMessages(null);
					// Milliseconds until the next full hour; at minute 45 this is (60 - 45) * 60 *
					// 1000 = 900000 ms.
					long delay = (60 - Calendar.getInstance().get(Calendar.MINUTE)) * 60 * 1000;
					mHandler.postDelayed(mRefreshRunnable, delay); // auto load on
																	// now
				}
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onPause() {
		// Set before super.onPause so that code checking isPause already sees the paused state.
		isPause = true;
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The delegate is detached before the manager is dropped so late load results do not call
		// into a destroyed view; after this mHandler is null, so loadDataByChannel must not be
		// called again.
		mContentDataManager.setDelegate(null);
		mContentDataManager = null;
		mHandler.removeCallbacksAndMessages(null);
		mRefreshRunnable = null;
		mHandler = null;
		isPause = true;
		destroyChildrenFragments();
		super.onDestroyView();
	}
	@Override
	public void finishLoadData(Poster[] poster, String TAG) {
	}
	protected void autoRefreshLiveTV(long timeDelay) {

	}
	@Override
	public void finishLoadMoreDataForEPG(Poster[] poster, String TAG, APIConstant.DIRECTION direction) {
		
	}

	@Override
	public void failLoadData(String TAG) {
		// TAG is the fragment tag used in createCarousel, so the failed request's carousel is
		// found and shows the missing-EPG message; if that fragment is already gone nothing
		// happens.
		CarouselListFragment fragmentCarousel = (CarouselListFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragmentCarousel != null)
		{
			fragmentCarousel.showMessageEmpty(MessageUtil.getMessage("missing_epg_data"));
		}
	}

	

	/**
	 * The icon is forced to 19 by 19 dp; date items (iconLocal -1) get the calendar drawable and
	 * sort items show their own icon.
	 */
	public void changeDateIconSelected(DateSelectionItem date, ImageViewCustom imgChannel) {
		android.view.ViewGroup.LayoutParams layout = imgChannel.getLayoutParams();
		layout.width = Util.convertDpToPixel(19, getActivity().getApplicationContext());
		layout.height = Util.convertDpToPixel(19, getActivity().getApplicationContext());
		imgChannel.setLayoutParams(layout);

		if (date.iconLocal == -1) {
			imgChannel.setBackgroundResource(R.drawable.ic_calendar);
		} else {
			imgChannel.setBackgroundResource(date.iconLocal);
		}
	}

	/**
	 * Joins the parts with single spaces, capitalising each part's first character; an empty array
	 * gives an empty string.
	 */
	public String correctDateString(String[] str) {
		String st = "";
		for (int i = 0; i < str.length; i++) {
			if (i != 0) {
				st += " ";
			}
			st += StringUtil.capitalizeFirstChar(str[i]);
		}
		return st;
	}

	/**
	 * Shows the localized today text for the on-now day and the configured date format for any
	 * other day.
	 */
	public String correctDateString(Date date) {
		String str = "";
		if (checkOnNowDate(date)) {
			str = MessageUtil.getMessage("tv_today");
		} else {
			SimpleDateFormat ft = getSimpleDateFormatByWebCMS();
			str = ft.format(date);
		}
		return str;
	}

	public String correctDateStringFromTimeLine(Date date) {
		String str;
		if (checkOnNowDate(date)) {
			str = MessageUtil.getMessage("tv_today");
		} else {
			SimpleDateFormat ft = getSimpleDateFormatByWebCMS();
			str = ft.format(date);
		}

		return str;
	}

	/**
	 * Width and height are in dp and converted to pixels; a null channel, or one that fails the
	 * pid check, shows the bundled menu_tv_active bitmap instead of loading the channel image.
	 */
	public void changeChannelIconSelected(ImageViewCustom imgChannel, Channel channel, int width, int height) {
		android.view.ViewGroup.LayoutParams layout = imgChannel.getLayoutParams();
		layout.width = Util.convertDpToPixel(width, getActivity().getApplicationContext());
		layout.height = Util.convertDpToPixel(height, getActivity().getApplicationContext());
		imgChannel.setLayoutParams(layout);

		// check all channel
		if (channel != null && channel.pid != "-1") {
			imgChannel.setImageUrl(channel.getImage(), OTTApplication.getInstance().getImageLoader());
		} else {
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.menu_tv_active);
			imgChannel.setLocalImageBitmap(bm);
		}
	}

	/**
	 * Unlike getSpinnerChannelPosition, pid matching here is case-sensitive and a miss returns -1
	 * rather than 0.
	 */
	public int getPositionChannelInList(Channel channel, List<Channel> channels) {
		for (int i = 0; i < channels.size(); i++) {
			if (channel.pid.equals(channels.get(i).pid)) {
				return i;
			}
		}

		return -1;
	}

	protected void loadDataByChannel(DateSelectionItem date, Channel ch, int offsetLoadData) {
		// Pending refresh posts are cancelled so a scheduled on-now reload cannot overwrite the
		// data requested here.
		mHandler.removeCallbacksAndMessages(null);
		// The branch is chosen by the pair of date item kind (sort option or date) and channel
		// kind (placeholder or real).
		if (date.iconLocal != -1 && ch.pid == "-1") {
			// load all channel by date special
			mContentDataManager.loadAllPosterByOrderBy(date.orderByKey, date.isDescending, offsetLoadData);
		} else if (date.iconLocal == -1 && ch.pid != "-1") {
			// tvguide
			Date dateSlect = date.date;
			String tagID = ch.pid;
			// Exact equality with mOnNowTime, down to the millisecond, routes the result to the
			// on-now carousel instead of the channel's own tag.
			if (dateSlect.compareTo(mOnNowTime) == 0) {
				tagID = Constant.ON_NOW_TAG;
			}
			// Times are in epoch seconds: the window runs from midnight S to S + 86399, the last
			// second of that day.
			long startTime = (DateUtil.setHour(dateSlect, 0).getTime()) / 1000;
			long endTime = startTime + 86400 - 1;

			mContentDataManager.loadAllPosterByChannelAndTime(ch.pid, startTime, endTime, tagID, Constant.ON_NOW_TAG);
		} else if (date.iconLocal != -1 && ch.pid != "-1") {
			// load by date special and channel

			mContentDataManager.loadAllPosterRelatedByChannelAndOrderBy(ch.pid, date.orderByKey, date.isDescending, offsetLoadData);
		}
	}

	/**
	 * When date's weekday differs from startDate's, the result is clamped back to startDate's day:
	 * UP gives 23:00, DOWN gives 00:00 and NONE gives startDate itself. For example, startDate
	 * Monday 21:00 and date Tuesday 01:00 with UP yield Monday 23:00.
	 */
	public Date getDateByDirection(Date date, PULL_DIRECTION direction) {
		// validate condition date
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		Calendar calendarStart = Calendar.getInstance();
		calendarStart.setTime(startDate);
		int dayOfWeekStart = calendarStart.get(Calendar.DAY_OF_WEEK);

		Calendar cal = Calendar.getInstance();
		if (dayOfWeek != dayOfWeekStart) {
			// different day
			if (direction == PULL_DIRECTION.UP) {
				cal.setTime(startDate);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				return cal.getTime();
			} else if (direction == PULL_DIRECTION.DOWN) {
				cal.setTime(startDate);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				return cal.getTime();
			}
			return startDate;
		}
		
		return date;
	}

	public void changeVariable(int differentHour, Date date, PULL_DIRECTION direction) {
		if (direction == PULL_DIRECTION.DOWN) {
			currDateTop = date;
		} else if (direction == PULL_DIRECTION.UP) {
			currDateBottom = date;
		} else if (direction == PULL_DIRECTION.NONE) {
			currDateTop = startDate;
			// With startDate 21:00 and NUMBER_OF_CAROUSEL 5, the sum is 02:00 the next day, so
			// getDateByDirection clamps currDateBottom to 23:00 the same day.
			currDateBottom = getDateByDirection(DateUtil.appendHour(startDate, NUMBER_OF_CAROUSEL), PULL_DIRECTION.UP);
		}
	}

	/**
	 * NONE removes any fragment already holding TAG and adds the new one to the given homeLayout;
	 * DOWN inserts a fresh container at the top of carouselLayoutParent and adds the fragment
	 * there; UP adds to homeLayout as passed.
	 */
	protected void createCarousel(Date currentTime, String TAG, String header, PULL_DIRECTION direction, LinearLayout carouselLayoutParent, int homeLayout,
			CustomHorizontalListView.OnUpdateReminderInfoPosterDelegate listener) {
		try {
			CarouselListFragment fragmentCarousel = new CarouselListFragment();
			fragmentCarousel.setOnUpdateReminderInfoPosterDelegate(listener);

			Bundle bun = new Bundle();
			bun.putString(Constant.CAROUSEL_TAG, TAG);
			bun.putString("header", header);
			fragmentCarousel.setArguments(bun);

			// handle direction of scroll
			if (direction == PULL_DIRECTION.NONE) {
				// clear all fragment and scroll to top
				removeFragmentFromContainer(TAG);
			} else if (direction == PULL_DIRECTION.DOWN) {
				// add layout and add fragment
				LinearLayout linearLayout = new LinearLayout(getActivity());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setLayoutParams(layoutParams);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(currentTime);

				// The container id is the slot's hour plus 10, so a 14:00 slot gets id 24 and the
				// fragment is added to that view.
				homeLayout = calendar.get(Calendar.HOUR_OF_DAY) + 10;

				linearLayout.setId(homeLayout);
				carouselLayoutParent.addView(linearLayout, 0);
			}

			addFragmentToContainer(fragmentCarousel, homeLayout, TAG);
		} catch (IllegalArgumentException ee) {
			ee.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The pid value "-1" marks the all-channels entry that loadDataByChannel and
	 * changeChannelIconSelected test for.
	 */
	public Channel getDefaultChannel() {
		Channel c = new Channel();
		c.pid = "-1";
		c.title = MessageUtil.getMessage("tvguide.browse_channels");
		return c;
	}

	// return list left + right;
	public Poster[] clonePoster(Poster[] posterReturn, Poster[] posterPre) {
		// posterPre comes first, so previously loaded posters keep their positions; 3 earlier and
		// 2 new posters give a 5-item array.
		List<Poster> list = new ArrayList<Poster>();
		list.addAll(Arrays.asList(posterPre));
		list.addAll(Arrays.asList(posterReturn));
		Poster[] posters = list.toArray(new Poster[] {});
		return posters;
	}

}
