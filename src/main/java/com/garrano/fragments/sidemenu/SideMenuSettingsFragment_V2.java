/*
 * Shows a settings screen with three on/off switches kept in a private shared-preferences file, a
 * language picker and the app version. initLayout runs once the views are bound. It sizes the
 * layout and the toggles, attaches listeners, and then calls loadMetadata, which sets localized
 * labels and calls initCurrentValue to read the saved switch states and possibly hide the network
 * rows. Each toggle change restyles the button and writes its boolean back to the same file, and
 * tapping a row flips that row's toggle. Picking a different language in the popup dialog saves
 * the language key and sends the app to its splash activity.
 */
package com.garrano.fragments.sidemenu;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.fragments.AbstractFragment;
import com.garrano.listeners.ExoPlayerListener;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.registration.OnBackPressedListener;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_side_menu_settings_v2)
public class SideMenuSettingsFragment_V2 extends AbstractFragment implements OnBackPressedListener {

	@ViewById(R.id.page_header_icon)
	TextViewCustom pageIcon;
	@ViewById(R.id.page_header_title)
	TextViewCustom pageTitle;
	@ViewById(R.id.page_header_search_area)
	FrameLayout searchArea;

	@ViewById(R.id.settings_page_main_content_view_v2)
	LinearLayout llMainContentView;
	@ViewById(R.id.settings_wifi_wrapper)
	RelativeLayout wifiWrapper;
	@ViewById(R.id.settings_wifi_text)
	TextViewCustom wifiOnlyText;
	@ViewById(R.id.settings_wifi_toggle)
	ToggleButton wifiOnlyToggle;

	@ViewById(R.id.settings_mobile_data_text)
	TextViewCustom carrierNetworkText;
	@ViewById(R.id.settings_mobile_data_toggle)
	ToggleButton carrierNetworkToggle;
	
	@ViewById(R.id.settings_data_usage_wrapper)
	RelativeLayout dataUsageWrapper;

	@ViewById(R.id.settings_carrier_network_wrapper)
	RelativeLayout carrierNetworkWrapper;
	
	@ViewById(R.id.settings_optimize_text)
	TextViewCustom lblDataUsage;
	@ViewById(R.id.settings_optimize_toggle)
	ToggleButton dataUsageToggle;

	@ViewById(R.id.settings_language_text)
	TextViewCustom lblLanguage;

	@ViewById(R.id.settings_language_select)
	TextViewCustom lblLangugeSelection;
	@ViewById(R.id.settings_language_wrapper)
	RelativeLayout languageWrapper;

	@ViewById(R.id.settings_version_text)
	TextViewCustom lblVersionText;
	@ViewById(R.id.settings_version_number)
	TextViewCustom lblVersionNumber;

	/**
	 * Holds the display values of the supported-language map, in the map's iteration order. Both
	 * the dialog adapter and the item click handler index this same array, so list position N maps
	 * to languageSupports[N]. The array is built once, when the fragment instance is created.
	 */
	private final String[] languageSupports = Util.getSupportLangs().values().toArray(new String[0]);

	@AfterViews
	public void initLayout() {
		searchArea.setVisibility(View.GONE);

		pageIcon.setText(getActivity().getResources().getString(R.string.telenor_icon_sidemenu_settings));
		pageIcon.setVisibility(View.VISIBLE);

		// CORRECT POSITION INFORMATION LAYOUT FOR TABLETS
		if (Util.isTablet(getActivity())) {

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llMainContentView.getLayoutParams();
			// On tablets the content column is half of SCREEN_H wide. It sits below the header,
			// offset by app padding plus header height, and each dimension is truncated to int
			// before the two are added.
			lp.width = Constant.SIZE.SCREEN_H / 2;

			int margin = (int) getActivity().getResources().getDimension(R.dimen.app_padding)
					+ (int) getActivity().getResources().getDimension(R.dimen.height_header_fragment);
			lp.setMargins(0, margin, 0, 0);
			llMainContentView.setLayoutParams(lp);
		}

		// Resize toggle button
		int itemHeight = (int) getActivity().getResources().getDimension(R.dimen.settings_item_height);
		int padding = (int) getActivity().getResources().getDimension(R.dimen.app_widget_padding_10);
		// The toggle height leaves the padding free above and below inside the row, and the width
		// keeps a 165:80 proportion. For example, an item height of 60 px and padding of 10 px
		// give a height of 40 and a width of 40*165/80 = 82 after integer division.
		int toggleHeight = itemHeight - padding * 2;
		int toggleWidth = toggleHeight * 165 / 80;

		wifiOnlyToggle.getLayoutParams().width = toggleWidth;
		wifiOnlyToggle.getLayoutParams().height = toggleHeight;

		carrierNetworkToggle.getLayoutParams().width = toggleWidth;
		carrierNetworkToggle.getLayoutParams().height = toggleHeight;

		dataUsageToggle.getLayoutParams().width = toggleWidth;
		dataUsageToggle.getLayoutParams().height = toggleHeight;

		// Listeners are attached before loadMetadata restores the saved states. A toggle restored
		// as true therefore fires its change listener, which restyles it and writes the same value
		// back.
		setEventListenner();

		loadMetadata();
	}

	/**
	 * LOAD METADATA
	 */
	private void loadMetadata() {
		// METADATA
		pageTitle.setText(MessageUtil.getMessage("settings"));

		wifiOnlyText.setText(MessageUtil.getMessage("WiFi Only"));
		carrierNetworkText.setText(MessageUtil.getMessage("carrier_network_warning"));
		lblDataUsage.setText(MessageUtil.getMessage("optimize_data_usage_msg"));

		String toggleOn = MessageUtil.getMessage("settings.toggle.text.on");
		String toggleOff = MessageUtil.getMessage("settings.toggle.text.off");

		wifiOnlyToggle.setTextOn(toggleOn);
		wifiOnlyToggle.setTextOff(toggleOff);

		carrierNetworkToggle.setTextOn(toggleOn);
		carrierNetworkToggle.setTextOff(toggleOff);

		dataUsageToggle.setTextOn(toggleOn);
		dataUsageToggle.setTextOff(toggleOff);

		initCurrentValue();
	}

	/**
	 * INIT CURRENT VALUE
	 * 
	 * To base on value in memmory to assign toggle button
	 */
	private void initCurrentValue() {
		// Mode 0 is Context.MODE_PRIVATE. Every setting in this class reads and writes this file,
		// and a missing key reads as false. These key strings must match the ones the listeners
		// write.
		SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrano.credential", 0);

		wifiOnlyToggle.setChecked(sharedPref.getBoolean("WIFI_ONLY", false));
		carrierNetworkToggle.setChecked(sharedPref.getBoolean("CARRIER_NETWROK", false));
		dataUsageToggle.setChecked(sharedPref.getBoolean("DATA_USAGE", false));
		
		lblLanguage.setText(MessageUtil.getMessage("choose_your_language_setting"));
		lblLangugeSelection.setText(Util.getCurrentlanguage().toUpperCase());

		lblVersionText.setText(MessageUtil.getMessage("settings.application.version"));

		// Appends " DEV" when the config's app name contains "DEV", so a version X is shown as "X
		// DEV". This assumes getConfig() returns a config with a non-null appName.
		String verNum = Constant.APP_VERSION + (WebCMSDataManager.getInstance().getConfig().appName.contains("DEV") ? " DEV" : "");
		lblVersionNumber.setText(verNum);

		// TOGGLE STATUS
		if (wifiOnlyToggle.isChecked())
			setToggleOn(wifiOnlyToggle);
		else
			setToggleOff(wifiOnlyToggle);

		if (carrierNetworkToggle.isChecked())
			setToggleOn(carrierNetworkToggle);
		else
			setToggleOff(carrierNetworkToggle);

		if (dataUsageToggle.isChecked())
			setToggleOn(dataUsageToggle);
		else
			setToggleOff(dataUsageToggle);

		correctSettingItemsForDevice();
	}

	/**
	 * Correct Setting Items For Device
	 * 
	 * @description Hides the network related settings when the device has no
	 *              carrier.
	 */
	private void correctSettingItemsForDevice() {
		// When the carrier lookup yields "-1", the Wi-Fi-only, carrier network and data usage rows
		// are hidden. The language and version rows stay visible.
		if (Util.getCarrierName(getActivity().getApplicationContext()) == "-1") {
			carrierNetworkWrapper.setVisibility(View.GONE);
			wifiWrapper.setVisibility(View.GONE);
			dataUsageWrapper.setVisibility(View.GONE);
		}
	}

	/**
	 * SET EVENT LISTENNER
	 * 
	 */
	private void setEventListenner() {
		// TOGGLE STATUS CHANGED
		wifiOnlyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// All three toggles follow the same pattern: restyle, then persist synchronously
				// with commit() under that toggle's own key. The stored value is therefore written
				// before the handler returns.
				if (isChecked)
					setToggleOn(wifiOnlyToggle);
				else
					setToggleOff(wifiOnlyToggle);

				// SAVE INTO MEMMORY
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.garrano.credential", 0).edit();
				editor.putBoolean("WIFI_ONLY", isChecked);
				editor.commit();
			}
		});

		carrierNetworkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					setToggleOn(carrierNetworkToggle);
				else
					setToggleOff(carrierNetworkToggle);

				// SAVE INTO MEMMORY
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.garrano.credential", 0).edit();
				editor.putBoolean("CARRIER_NETWROK", isChecked);
				editor.commit();
			}
		});

		dataUsageToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					setToggleOn(dataUsageToggle);
				else
					setToggleOff(dataUsageToggle);

				// SAVE INTO MEMMORY
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.garrano.credential", 0).edit();
				editor.putBoolean("DATA_USAGE", isChecked);
				editor.commit();
			}
		});

		// LANGUAGE WRAPPER
		languageWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLangugePopup();
			}
		});

		// WIFI WRAPPER
		wifiWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row taps flip the toggle in code, which fires the toggle's change listener.
				// Styling and saving thus stay in that single handler.
				wifiOnlyToggle.setChecked(!wifiOnlyToggle.isChecked());
			}
		});

		// CARRIER NETWORK WRAPPER
		carrierNetworkWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carrierNetworkToggle.setChecked(!carrierNetworkToggle.isChecked());
			}
		});

		// DATA USAGE WRAPPER
		dataUsageWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataUsageToggle.setChecked(!dataUsageToggle.isChecked());
			}
		});
	}

	/**
	 * Set toggle ON depend on toggle button
	 * 
	 * @param toggle
	 *            Toggle button to handle
	 */
	private void setToggleOn(ToggleButton toggle) {
		// The gravity flags share no bits, so adding them is the same as OR-ing them. In the on
		// state, white text sits at the left with left padding of 7 dp when the current language
		// equals the en_us entry of Constant.LANGUAGES, and 8 dp otherwise. Setting right padding
		// to 0 clears what setToggleOff applied.
		toggle.setGravity(Gravity.CENTER_VERTICAL + Gravity.LEFT);
		toggle.setTextColor(0xffffffff);

		int padding = Util.convertDpToPixel(8, getActivity());

		boolean isEnglish = Util.getCurrentlanguage().equalsIgnoreCase(Constant.LANGUAGES.get("en_us"));
		if (isEnglish)
			padding = Util.convertDpToPixel(7, getActivity());

		toggle.setPadding(padding, 0, 0, 0);
	}

	/**
	 * Set toggle Off depend on toggle button
	 * 
	 * @param toggle
	 *            Toggle button to handle
	 */
	private void setToggleOff(ToggleButton toggle) {
		// Mirrors setToggleOn: black text at the right with only right padding, 3 dp for the en_us
		// language and 12 dp for others. The left padding is zeroed so that switching states never
		// stacks both paddings.
		toggle.setGravity(Gravity.CENTER_VERTICAL + Gravity.RIGHT);
		toggle.setTextColor(0xff000000);

		int padding = Util.convertDpToPixel(12, getActivity());

		boolean isEnglish = Util.getCurrentlanguage().equalsIgnoreCase(Constant.LANGUAGES.get("en_us"));
		if (isEnglish)
			padding = Util.convertDpToPixel(3, getActivity());

		toggle.setPadding(0, 0, padding, 0);
	}

	/**
	 * OPEN LANGUAGE POPUP
	 */
	private void openLangugePopup() {
		// A new cancelable dialog is built on every tap of the language row. It closes on an
		// outside touch or back, and the item click handler itself never calls dismiss.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.settings_language_popup);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		final TextViewCustom title = (TextViewCustom) dialog.findViewById(R.id.settings_language_popup_title);
		final ListView list = (ListView) dialog.findViewById(R.id.settings_language_popup_list);

		title.setText(MessageUtil.getMessage("choose_your_language_setting"));

		final LanguageAdapter adapter = new LanguageAdapter(getActivity(), languageSupports);
		list.setAdapter(adapter);

		// List language dynamic height
		list.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The list wraps its rows for up to 10 languages. From 11 upward it is set to fill the
		// dialog, so it scrolls instead of growing.
		if (adapter.getCount() > 10)
			list.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

		// LIST ITEM CLICKED
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String curLanguage = Util.getCurrentlanguage();
				String selectedLanguage = languageSupports[position];

				// Choosing the language already in use does nothing. Otherwise only the rows
				// currently on screen are restyled, with children indexed from the first visible
				// position. With position 12 and first visible position 10, the offset is 2 and
				// the third child gets the blue text and check mark.
				if (!curLanguage.equalsIgnoreCase(selectedLanguage)) {

					int count = parent.getChildCount();
					int firstChildVisible = parent.getFirstVisiblePosition();
					int offset = position - firstChildVisible;

					for (int index = 0; index < count; index++) {
						View v = parent.getChildAt(index);

						TextViewCustom lang_text = (TextViewCustom) v.findViewById(R.id.settings_language_item_text);
						TextViewCustom lang_check = (TextViewCustom) v.findViewById(R.id.settings_language_item_checked);
						if (index == offset) {
							lang_text.setTextColor(getActivity().getResources().getColor(R.color.text_color_blue));
							lang_check.setVisibility(View.VISIBLE);
						} else {
							lang_text.setTextColor(getActivity().getResources().getColor(R.color.black));
							lang_check.setVisibility(View.GONE);
						}
					}

					changeLanguage(selectedLanguage);
				}
			}
		});

		dialog.show();
	}

	/**
	 * CHANGE LANGUAGE
	 * 
	 * @param selectedLang
	 */
	private void changeLanguage(String selectedLang) {
		// Reverses the map lookup: the dialog works with display values, while the preference and
		// Constant.SELECTED_LANG store the matching key.
		String lang = getLanguageKey(Util.getSupportLangs(), selectedLang);

		if (lang != "") {
			SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.garrano.credential", 0).edit();
			editor.putString("LANGUAGES", lang);
			editor.commit();

			// Steps run in this order: save the key to the LANGUAGES preference and the global,
			// close the player through the shared ExoPlayerListener instance, cancel pending data
			// manager tasks, then switch the main activity to splash. Setting the app locale and
			// tracking the change with the display value come last.
			Constant.SELECTED_LANG = lang;

			ExoPlayerListener.sInstance.exoPlayerCloseButtonClicked();

			// Cancel all pending download task
			WebCMSDataManager.getInstance().cancelAll(null);
			actionChangeLanguage();
			
			Util.setAppLang(OTTApplication.sContext, Constant.SELECTED_LANG);
			GAFlurryHandler.doTracingForChangedLanguage(selectedLang);
		}
	}

	private void actionChangeLanguage()
	{
		Util.switchToSplashActivity(MainActivity.getInstance());
	}
	/**
	 * GET LANGUAGE KEY FROM HASH MAP
	 * 
	 * @param map
	 * @param value
	 * 
	 * @description Get Key from Language value
	 */
	private String getLanguageKey(Map<String, String> map, String value) {
		// Scans linearly and returns the first key whose value equals the argument exactly,
		// case-sensitive unlike the other language comparisons in this class. If no value matches,
		// it returns an empty string. If two keys share a value, the map's iteration order decides
		// which one is returned.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue().equals(value)) {
				return entry.getKey();
			}
		}
		return "";
	}

	/**
	 * CLOSE PAGE
	 * 
	 * @description return to Main Page
	 */
	@Click(R.id.page_header_close_icon)
	public void closePage() {
		// doBackPress delegates here, so the back key and the header close icon leave the page the
		// same way.
		ScreenNavigation.getInstance().closeSideMenuSettingsFragment();
	}

	@Override
	public void doBackPress() {
		closePage();
	}
	
	
	/**
	 * LANGUAGE ADAPTER CLASS
	 */
	private class LanguageAdapter extends BaseAdapter {
		/**
		 * Holds the caller's array itself, and positions in this adapter are indices into it.
		 */
		private String[] mLangs;
		private LayoutInflater mInflater;

		public LanguageAdapter(Context context, String[] langs) {
			this.mLangs = langs;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null array gives a count of zero, so the list never asks getItem for a position in
			// that case.
			return mLangs != null ? mLangs.length : 0;
		}

		@Override
		public String getItem(int position) {
			return mLangs != null ? mLangs[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View v = view;

			// Recycled rows are reused, and a new row is inflated without a parent. Both branches
			// below reset the color and the check visibility, so a reused row never keeps another
			// language's highlight.
			if (v == null) {
				v = mInflater.inflate(R.layout.settings_language_item, null);
			}

			final TextViewCustom lang_text = (TextViewCustom) v.findViewById(R.id.settings_language_item_text);
			final TextViewCustom lang_check = (TextViewCustom) v.findViewById(R.id.settings_language_item_checked);

			lang_text.setText(getItem(position));

			// The current language is read for each row and compared ignoring case. The highlight
			// therefore reflects the language in effect when the row is drawn.
			String currentLanguage = Util.getCurrentlanguage();
			if (currentLanguage.equalsIgnoreCase(getItem(position))) {
				lang_text.setTextColor(getActivity().getResources().getColor(R.color.text_color_blue));
				lang_check.setVisibility(View.VISIBLE);
			} else {
				lang_text.setTextColor(getActivity().getResources().getColor(R.color.black));
				lang_check.setVisibility(View.GONE);
			}
			return v;
		}
	}
}
