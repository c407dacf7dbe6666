/*
 * Shows the side menu's settings page: three network checkboxes, a language spinner and the app
 * version, loaded from the "com.garrano.credential" preferences and the supported-language map
 * when the view is created. Clicking a row toggles its checkbox or opens the spinner, but nothing
 * is stored until Save. Save writes the flags and, if the chosen language differs from the current
 * one, stores its key, closes the player, cancels CMS requests and switches to the splash screen.
 * Back and Cancel write nothing and ask the delegate obtained in onAttach to switch side-menu
 * page.
 */
package com.garrano.fragments.sidemenu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.fragments.AbstractFragment;
import com.garrano.fragments.FragmentDelegate;
import com.garrano.listeners.ExoPlayerListener;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Map;

public class SideMenuSettingFragment extends AbstractFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * The widgets used in onCreateView are bound in initUIComponents and are used immediately, so
	 * the layout must contain each id looked up there.
	 */
	Button btnBack, btnSave, btnCancel;
	TextView txtTitle, txtWifiOnly, txtCarrierNetwork, txtChooseLanguage,
			txtCurLanguage, txtDataUsage, txtAppVersion, txtAutoPlay;
	CheckBox cbWifiOnly, cbCarrierNetwork, cbDataUsage, cbAutoPlay;
	RelativeLayout relativeLayoutWifiOnly, relativeLayoutCarrierNetwork,
			relativeLayoutChooseLanguage, relativeLayoutDataUsage,
			relativeLayoutAutoPlay;
	ScrollView sideMenuScrollView;
	Spinner spinnerLanguage;
	CustomSpinner mSpinner;
	/**
	 * Set in onAttach from ScreenNavigation. onClick, save and cancel all call it, so they rely on
	 * the fragment having been attached.
	 */
	FragmentDelegate mDelegate;
	/**
	 * Language display names in the iteration order of the supported-language map's values. The
	 * adapter and every position lookup index this same array, so spinner position i means
	 * langs[i].
	 */
	String langs [];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_side_menu_setting,
				container, false);
		initUIComponents(v);
		// The width comes from a shared constant and replaces the layout parameters of the scroll
		// view.
		sideMenuScrollView.setLayoutParams(new LinearLayout.LayoutParams(Constant.SIZE.SIDEMENU_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT));
		initText();
		// Must run after initUIComponents because it fills the checkboxes and the spinner bound
		// there.
		initValue();
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		relativeLayoutWifiOnly.setOnClickListener(this);
		relativeLayoutCarrierNetwork.setOnClickListener(this);
		relativeLayoutChooseLanguage.setOnClickListener(this);
		relativeLayoutDataUsage.setOnClickListener(this);
		spinnerLanguage.setOnItemSelectedListener(this);
		reloadScreen();
		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.setting_back_button:
			mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.SETTING);
			break;
		case R.id.relativeLayoutWifiOnly:
			toggleCheckBox(cbWifiOnly);
			break;
		case R.id.relativeLayoutCarrierNetwork:
			toggleCheckBox(cbCarrierNetwork);
			break;
		case R.id.relativeLayoutDataUsage:
			toggleCheckBox(cbDataUsage);
			break;
		case R.id.relativeLayoutChooseLanguage:
			// With one or no supported language this row does nothing, because there is nothing to
			// choose.
			if (Util.getSupportLangs().values().size() > 1) {
				showComboboxChooseLanguage();
			}
			break;

		case R.id.btnSave:
			saveConfigChange();
			break;
		case R.id.btnCancel:
			cancelConfigChange();
			break;

		default:
			break;
		}
	}

	private void reloadScreen() {
		if (Util.getCarrierName(getActivity().getApplicationContext()) == "-1") {
			relativeLayoutCarrierNetwork.setVisibility(View.GONE);
			relativeLayoutWifiOnly.setVisibility(View.GONE);
			relativeLayoutDataUsage.setVisibility(View.GONE);
		}
	}

	private void initUIComponents(View v) {
		mSpinner = (CustomSpinner) getActivity().findViewById(
				R.id.spinner);
		sideMenuScrollView = (ScrollView) v
				.findViewById(R.id.sideMenuScrollViewSetting);
		btnBack = (Button) v.findViewById(R.id.setting_back_button);
		txtTitle = (TextView) v.findViewById(R.id.setting_title);
		txtWifiOnly = (TextView) v.findViewById(R.id.txtWifiOnly);
		txtCarrierNetwork = (TextView) v.findViewById(R.id.txtCarrierNetwork);
		txtChooseLanguage = (TextView) v.findViewById(R.id.txtChooseLanguage);
		txtDataUsage = (TextView) v.findViewById(R.id.txtDataUsage);
		txtCurLanguage = (TextView) v.findViewById(R.id.txtCurLanguage);
		btnSave = (Button) v.findViewById(R.id.btnSave);
		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		cbCarrierNetwork = (CheckBox) v.findViewById(R.id.cbCarrierNetwork);
		cbDataUsage = (CheckBox) v.findViewById(R.id.cbDataUsage);
		cbWifiOnly = (CheckBox) v.findViewById(R.id.cbWifiOnly);
		relativeLayoutWifiOnly = (RelativeLayout) v
				.findViewById(R.id.relativeLayoutWifiOnly);
		relativeLayoutCarrierNetwork = (RelativeLayout) v
				.findViewById(R.id.relativeLayoutCarrierNetwork);
		relativeLayoutChooseLanguage = (RelativeLayout) v
				.findViewById(R.id.relativeLayoutChooseLanguage);
		relativeLayoutDataUsage = (RelativeLayout) v
				.findViewById(R.id.relativeLayoutDataUsage);
		spinnerLanguage = (Spinner) v.findViewById(R.id.spinnerLanguage);
		txtAppVersion = (TextView) v.findViewById(R.id.txtAppVersion);
	}

	private void initText() {
		btnBack.setText(MessageUtil.getMessage("back"));
		txtTitle.setText(MessageUtil.getMessage("settings"));
		txtWifiOnly.setText(MessageUtil.getMessage("WiFi Only"));
		txtCarrierNetwork.setText(MessageUtil
				.getMessage("carrier_network_warning"));
		txtChooseLanguage.setText(MessageUtil
				.getMessage("choose_your_language_setting"));
		txtDataUsage.setText(MessageUtil.getMessage("optimize_data_usage_msg"));
		txtCurLanguage.setText(Util.getCurrentlanguage());
		btnSave.setText(MessageUtil.getMessage("save"));
		btnCancel.setText(MessageUtil.getMessage("cancel"));
		txtAppVersion.setText(Constant.APP_VERSION
				+ (WebCMSDataManager.getInstance().getConfig().appName.contains("DEV") ? " DEV" : ""));
	}

	private void initValue() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				"com.garrano.credential", 0);
		// Mode 0 is private mode, and a key that was never written reads as unchecked. The key
		// spellings, including CARRIER_NETWROK, must match those written in saveConfigChange.
		cbWifiOnly.setChecked(sharedPref.getBoolean("WIFI_ONLY", false));
		cbCarrierNetwork.setChecked(sharedPref
				.getBoolean("CARRIER_NETWROK", false));
		cbDataUsage.setChecked(sharedPref.getBoolean("DATA_USAGE", false));

		langs = Util.getSupportLangs().values().toArray(new String[0]);
		MyAdapter adapter = new MyAdapter(getActivity(),
				android.R.layout.simple_spinner_item, langs);
		spinnerLanguage.setAdapter(adapter);
		// With langs {"English","Français"} and a current language of "français", the
		// case-insensitive match selects position 1. An unknown language falls back to position 0.
		spinnerLanguage.setSelection(getSpinnerLangPosition(Util.getCurrentlanguage(), langs));
	}

	/**
	 * Writes no preferences. Checkbox toggles made on screen stay visual only.
	 */
	private void cancelConfigChange() {

		mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
	}

	/**
	 * Reverse lookup from display name to map key. The match is case-sensitive, the first matching
	 * entry wins, and the empty string is returned when nothing matches.
	 */
	private String getLanguageKey(Map<String, String> map, String lang){
		for (Map.Entry<String, String>  entry: map.entrySet()){
			if (entry.getValue().equals(lang)){
				return entry.getKey();
			}
		}
		return ""; 
	}

	private void saveConfigChange() {
		SharedPreferences.Editor editor = getActivity().getSharedPreferences(
				"com.garrano.credential", 0).edit();
		// check language change
		String CurLang = langs[spinnerLanguage.getSelectedItemPosition()];

		// Compared case-insensitively with the current language, so picking the language already
		// active skips the whole restart path.
		if (!CurLang.equalsIgnoreCase(Util.getCurrentlanguage())) {
			// change language

			String lang = getLanguageKey(Util.getSupportLangs(), CurLang);
			if (lang != ""){
				editor.putString("LANGUAGES", lang);
				// Set before setAppLang, which is passed this same value.
				Constant.SELECTED_LANG = lang;
				
				// Playback is closed and CMS requests are cancelled before switching to the splash
				// screen.
				ExoPlayerListener.sInstance.exoPlayerCloseButtonClicked();
				
				WebCMSDataManager.getInstance().cancelAll(null);
				// restart the app through the splash screen
				actionChangeLanguage();
				
				Util.setAppLang(OTTApplication.sContext, Constant.SELECTED_LANG);
				
				// tracking language selected
				GAFlurryHandler.doTracingForChangedLanguage(CurLang);
			}
		}
		editor.putBoolean("WIFI_ONLY", cbWifiOnly.isChecked());
		editor.putBoolean("CARRIER_NETWROK", cbCarrierNetwork.isChecked());
		editor.putBoolean("DATA_USAGE", cbDataUsage.isChecked());

		// One synchronous write that covers the language key and the three flags. The flags are
		// saved whether or not the language changed.
		editor.commit();
		mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
	}

	private void actionChangeLanguage() {
		Util.switchToSplashActivity(MainActivity.getInstance());
	}

	private void showComboboxChooseLanguage() {
		spinnerLanguage.performClick();
	}

	private void toggleCheckBox(CheckBox cb) {
		cb.setChecked(!cb.isChecked());
	}

	/**
	 * Case-insensitive search that returns 0, the first language, when value is absent.
	 */
	private int getSpinnerLangPosition(String value, String[] langs) {
		for (int i = 0; i < langs.length; i++) {
			if (langs[i].equalsIgnoreCase(value)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Spinner adapter that renders both the closed spinner and its dropdown with the
	 * language_spinner_item row.
	 */
	public class MyAdapter extends ArrayAdapter<String> {

		Activity context;

		String[] arrLang;

		public MyAdapter(Activity context, int textViewResourceId,
				String[] arrLang) {
			super(context, textViewResourceId, arrLang);
			this.context = context;
			this.arrLang = arrLang;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		/**
		 * Inflates a fresh row on every call and ignores convertView. The label is
		 * arrLang[position], which is the same array as langs.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = context.getLayoutInflater().inflate(
					R.layout.language_spinner_item, parent, false);
			TextView label = (TextView) row.findViewById(R.id.txtLanguage);
			label.setText(arrLang[position]);
			return row;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The delegate is the ScreenNavigation singleton, not the host activity.
		mDelegate = ScreenNavigation.getInstance();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		// show the picked language; it is stored only on save
		int index = parent.getSelectedItemPosition();
		// The index comes from the parent's current selection rather than pos. Both refer to
		// langs, the array given to the adapter.
		String lang = langs[index];
		txtCurLanguage.setText(lang);
		
}

	/**
	 * Losing the selection leaves txtCurLanguage showing the last picked language.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
