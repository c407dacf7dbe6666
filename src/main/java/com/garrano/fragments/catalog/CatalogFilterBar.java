/*
 * Catalog header bar that lets the user pick a genre (or channel) and a sort filter, and reports
 * each effective change through CatalogFilterBarListener.clickedOnItem(genreId, filterId). The
 * constructor inflates the bar and two popup lists, binds views, shows either the llFilter
 * dropdown (phones) or the llFilterButton row (tablets), and wires the click handlers. Callers
 * must then call loadGenreList or loadChannelList before loadFilterList, because loadFilterList
 * updates titles through the genre adapter. A listener must be set before any click. currentGenre
 * and currentFilter hold the pid of the active choice, and the setSelected methods keep the popup
 * highlight and the bar titles in line with them.
 */
package com.garrano.fragments.catalog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Genre;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Collections;

public class CatalogFilterBar extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private CatalogFilterBarListener mEventListener;
	
	private Context mContext;
	public View mMainView;
	
	private TextViewCustom tvGenres, tvFilters, tvNew, tvPopular, tvAZ;
	private LinearLayout llFilter, llFilterButton;
	
	private PopupWindow genrePopup;
	private ListView lvGenres;
	private View genreView;
	private PopupWindow filterPopup;
	private ListView lvFilter;
	private View filterView;
	
	private ArrayList<Genre> mGenres;
	private ArrayList<Genre> mFilters;
	
	private GenreDropBoxAdapter genreAdapter, filterAdapter;
	public String currentGenre;
	public String currentFilter;
	
	public CatalogFilterBar(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) MainActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMainView = inflater.inflate(R.layout.catalog_filter_bar, this);
		// The popups must exist before mapXMLLayout, which looks up the list views inside
		// genreView and filterView.
		this.createWindowPopup(inflater);
		
		mapXMLLayout();
		
		checkShowFilter();
		
		addListener();
		
		createUIData();
	}
	
	public void setEventListener(CatalogFilterBarListener eventListener){
		mEventListener = eventListener;
	}
	
	private void mapXMLLayout(){
		tvGenres = (TextViewCustom) mMainView.findViewById(R.id.tvGenres);
		tvFilters = (TextViewCustom) mMainView.findViewById(R.id.tvFilters);
		tvNew = (TextViewCustom) mMainView.findViewById(R.id.tvNew);
		tvPopular = (TextViewCustom) mMainView.findViewById(R.id.tvPopular);
		tvAZ = (TextViewCustom) mMainView.findViewById(R.id.tvAZ);
		
		lvGenres = (ListView)genreView.findViewById(R.id.lvGenres);
		// Both popups inflate the same layout, so each list is found by the lvGenres id under its
		// own root.
		lvFilter = (ListView)filterView.findViewById(R.id.lvGenres);
	}
	
	private void addListener(){
		LinearLayout llGenre = (LinearLayout) mMainView.findViewById(R.id.llGenre);
		llGenre.setOnClickListener(this);
		
		LinearLayout llFilter = (LinearLayout) mMainView.findViewById(R.id.llFilter);
		llFilter.setOnClickListener(this);
		
		tvNew.setOnClickListener(this);
		tvPopular.setOnClickListener(this);
		tvAZ.setOnClickListener(this);
		lvGenres.setOnItemClickListener(this);
		lvFilter.setOnItemClickListener(this);
	}
	
	private void createUIData(){
		tvGenres.setText(MessageUtil.getMessage("all"));
	}
	
	private void checkShowFilter() {
		llFilter = (LinearLayout) mMainView.findViewById(R.id.llFilter);
		llFilterButton = (LinearLayout) mMainView.findViewById(R.id.llFilterButton);
		
		if (Util.isTablet(mContext)) {
			llFilter.setVisibility(View.GONE);
			llFilterButton.setVisibility(View.VISIBLE);
		} else {
			llFilter.setVisibility(View.VISIBLE);
			llFilterButton.setVisibility(View.GONE);
		}
	}
	
	private void createWindowPopup(LayoutInflater inflater){
		//-------------------------------Show Genre List -------------------------------
		genreView = inflater.inflate(R.layout.genre_popup_window, null, false);
		
		int widthGenrePopup = Util.getWidthOfDevice( MainActivity.getInstance() );
		if (Util.isTablet(mContext)) {
			// On tablets the genre popup is half the device width, truncated by the int compound
			// assignment (1081 becomes 540). On phones it spans the full width. The filter popup
			// is always half width.
			widthGenrePopup *= 0.5;
		}
		// The popup is focusable, and the background drawable plus the outside-touchable flag let
		// a touch outside it close the popup.
		genrePopup = new PopupWindow(genreView, widthGenrePopup, LayoutParams.WRAP_CONTENT, true);
		genrePopup.setBackgroundDrawable(new BitmapDrawable());
		genrePopup.setOutsideTouchable(true);
		
		//-------------------------------Show Filter List -------------------------------
		filterView = inflater.inflate(R.layout.genre_popup_window, null, false);
		filterPopup = new PopupWindow(filterView, (int)(Util.getWidthOfDevice(MainActivity.getInstance()) * 0.5), LayoutParams.WRAP_CONTENT, true);
		filterPopup.setBackgroundDrawable(new BitmapDrawable());
		filterPopup.setOutsideTouchable(true);
	}
	
	public interface CatalogFilterBarListener {
		public void clickedOnItem(String genreId, String filterId);
	}
	
	public void loadGenreList(Genre[] genres){
		mGenres = new ArrayList<Genre>();
		//add button All to list
		Genre genreAll = new Genre();
		genreAll.pid = WebCMSDataManager.getInstance().getConfig().apiVodRootChannel;
		genreAll.title = MessageUtil.getMessage("all");
		mGenres.add(genreAll);
		Collections.addAll(mGenres, genres);
		currentGenre = mGenres.get(0).pid;
		genreAdapter = new GenreDropBoxAdapter(mContext,mGenres);
		lvGenres.setAdapter(genreAdapter);
	}
	
	public void loadChannelList(Channel[] channels){
		mGenres = new ArrayList<Genre>();
		Collections.addAll(mGenres, this.convertChannelToGenre(channels));
		// No All entry is added here, so the first channel is the default. The channel array must
		// not be empty, or get(0) fails.
		currentGenre = mGenres.get(0).pid;
		genreAdapter = new GenreDropBoxAdapter(mContext,mGenres);
		lvGenres.setAdapter(genreAdapter);
	}
	
	private Genre[] convertChannelToGenre(Channel[] channels){
		Genre[] genres = new Genre[channels.length];
		for (int i = 0; i < genres.length; i++) {
			genres[i] = new Genre();
			genres[i].pid = channels[i].pid;
			genres[i].title = channels[i].title;
		}
		return genres;
	}
	
	public void loadFilterList(){
		
		mFilters = new ArrayList<Genre>();
		
		// The three sort keys are fixed in this order, and the dropdown positions follow it.
		Genre genreNew = new Genre();
		genreNew.pid = "CATALOG_DATE";
		genreNew.title = MessageUtil.getMessage("new");
		mFilters.add(genreNew);
		
		Genre genrePopular = new Genre();
		genrePopular.pid = "RECENT_VIEWS";
		genrePopular.title = MessageUtil.getMessage("popular");
		mFilters.add(genrePopular);
		
		Genre genreAZ = new Genre();
		genreAZ.pid = "TITLE";
		genreAZ.title = "A-Z";
		mFilters.add(genreAZ);
		
		currentFilter = mFilters.get(0).pid;

		filterAdapter = new GenreDropBoxAdapter(mContext,mFilters);
		lvFilter.setAdapter(filterAdapter);
		
		// New is the default. Both the button row and the dropdown selection are set to it, so
		// either UI variant starts consistent.
		tvNew.setEnabled(false);
		tvNew.setTextColor(mContext.getResources().getColor(R.color.color_header));
		
		setSelectedFilter(mFilters.get(0).pid);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llGenre:
			// The genre popup anchors under the whole bar and the filter popup under its title.
			// Opening one closes the other.
			genrePopup.showAsDropDown((RelativeLayout)findViewById(R.id.rlCatalogFilterBar));
			filterPopup.dismiss();
			// Reapplying the selection is posted to run after this click handling, once the popup
			// is on screen, so the list scrolls to and highlights the current genre.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setSelectedGenre(currentGenre);
				}
			}, 0);
			
			break;
		case R.id.llFilter:
			filterPopup.showAsDropDown(tvFilters);
			genrePopup.dismiss();
			break;
		case R.id.tvNew:
			currentFilter = "CATALOG_DATE";
			setCurrentFilterButton(tvNew);
			// With the filters-with-carousels catalog and All selected, no event is sent. The new
			// filter is still recorded and used by the next genre change.
			if(!isBothAndSelecedAll())
				mEventListener.clickedOnItem(currentGenre, currentFilter);
			break;
		case R.id.tvPopular:
			currentFilter = "RECENT_VIEWS";
			setCurrentFilterButton(tvPopular);
			
			// don't load data if both and all is selected
			if (!isBothAndSelecedAll()) {
				mEventListener.clickedOnItem(currentGenre, currentFilter);
			}
			break;
		case R.id.tvAZ:
			currentFilter = "TITLE";
			setCurrentFilterButton(tvAZ);
			
			// don't load data if both and all is selected
			if (!isBothAndSelecedAll()) {
				mEventListener.clickedOnItem(currentGenre, currentFilter);
			}
		
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * The selected button is disabled and drawn in the header colour, which blocks repeat taps on
	 * it. The other two are re-enabled in white.
	 */
	private void setCurrentFilterButton(TextView selectedView){
		tvNew.setEnabled(true);
		tvNew.setTextColor(mContext.getResources().getColor(R.color.white));
		
		tvPopular.setEnabled(true);
		tvPopular.setTextColor(mContext.getResources().getColor(R.color.white));
		
		tvAZ.setEnabled(true);
		tvAZ.setTextColor(mContext.getResources().getColor(R.color.white));
		
		selectedView.setEnabled(false);
		selectedView.setTextColor(mContext.getResources().getColor(R.color.color_header));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// One listener serves both lists, so whichever popup is open decides which list the
		// position indexes. Picking the entry that is already current closes the popup without
		// notifying.
		if (genrePopup.isShowing()) {
			genrePopup.dismiss();
			if(mGenres.get(position).pid.equalsIgnoreCase(currentGenre)){
				return;
			}
			setSelectedGenre(mGenres.get(position).pid);
		}
		
		if (filterPopup.isShowing()) {
			filterPopup.dismiss();
			// A filter choice with All selected under filters-with-carousels is dropped entirely,
			// unlike the button path, which still records it.
			if(mFilters.get(position).pid.equalsIgnoreCase(currentFilter)|| isBothAndSelecedAll()){
				return;
			}
			setSelectedFilter(mFilters.get(position).pid);
		}
		// Also reached when neither popup was showing at click time.
		mEventListener.clickedOnItem(currentGenre, currentFilter);
	}
	
	public void setSelectedGenre(String genreId){
		currentGenre = genreId;
		// The resolved position is used directly as an index. currentGenre is then rewritten from
		// that mGenres entry, so it holds the list's own pid rather than the argument.
		int currentPosition = genreAdapter.getPositionFromGenreId(genreId);
		currentGenre = mGenres.get(currentPosition).pid;
		genreAdapter.setCurrentPosition(currentPosition);
		lvGenres.smoothScrollToPositionFromTop(currentPosition, 0);
		updateDropDownTitle();
	}
	
	public void setSelectedFilter(String filterId){
		currentFilter = filterId;
		// Same pattern as setSelectedGenre: currentFilter ends up as the pid stored at the
		// resolved position, and the filter title is refreshed.
		int currentPosition = filterAdapter.getPositionFromGenreId(filterId);
		tvFilters.setText(mFilters.get(currentPosition).title);
		currentFilter = mFilters.get(currentPosition).pid;
		filterAdapter.setCurrentPosition(currentPosition);
		updateDropDownTitle();
	}
	
	private void updateDropDownTitle(){
		// Both adapters and both lists must already be loaded, because titles for the genre and
		// the filter are refreshed together.
		int positonGenre = genreAdapter.getPositionFromGenreId(currentGenre);
		int positonFilter = filterAdapter.getPositionFromGenreId(currentFilter);
		tvGenres.setText(mGenres.get(positonGenre).title);
		tvFilters.setText(mFilters.get(positonFilter).title);
	}
	
	
	
	public boolean isShowingDropDown(){
		
		return genrePopup.isShowing() || filterPopup.isShowing();
	}
	
	/**
	 * True only when the CMS catalog type is filters-with-carousels and the current genre is the
	 * root VOD channel pid used by the All entry. In that case filter changes do not trigger a
	 * load.
	 */
	public boolean isBothAndSelecedAll() {
		//if filters_with_carousels AND default show = [ALL] then don't load data
		boolean isFiltersAndCarousel = "filters-with-carousels".equalsIgnoreCase(Util.getCatalogTypeFromCMSConfig());
		boolean isSelectedAll = currentGenre.equalsIgnoreCase(WebCMSDataManager.getInstance().getConfig().apiVodRootChannel);
		return isFiltersAndCarousel && isSelectedAll;
	}

	public void enableFilterDropDown(boolean enable) {
		// Enabling shows only the variant that matches the device type, as checkShowFilter does.
		// Disabling hides both variants.
		if(enable){
			if (Util.isTablet(OTTApplication.sContext)) {
				llFilterButton.setVisibility(View.VISIBLE);
			} else {
				llFilter.setVisibility(View.VISIBLE);
			}
		}else{
			llFilter.setVisibility(View.GONE);
			llFilterButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @return Selected genre title(displayed)
	 */
	public String getSelectedGenreTitle() {
		return tvGenres.getText().toString();
	}
}
