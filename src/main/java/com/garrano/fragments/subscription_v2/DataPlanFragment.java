/*
 * Lists the data-subscription plans from the shared CMS cache. Unlike content packages, no
 * subscribed state is set on them. initLayout runs after injection: it sets the headline, calls
 * checkAndReloadData (which ends in loadData) and sets up search. loadData picks a two-per-row
 * tablet adapter or a one-per-row phone adapter. The header views come from shared page_header
 * ids, and back navigation closes the screen and hides the keyboard.
 */
package com.garrano.fragments.subscription_v2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Subscription;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.DataPlanItemView;
import com.garrano.customcontrols.DataPlanItemView_;
import com.garrano.modules.registration.OnBackPressedListener;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dataplan_fragment)
public class DataPlanFragment extends AbstractSubscriptionFragment_v2 implements
		OnBackPressedListener {

	@ViewById
	ListView lvDataPlan;

	/**
	 * Explicit ids are needed because these field names differ from the ids in the shared page
	 * header.
	 */
	@ViewById(R.id.page_header_title)
	TextViewCustom dataPlanTitle;

	@ViewById(R.id.page_header_btn_search)
	TextViewCustom btnSearchDataPlan;

	@ViewById(R.id.page_header_rlSearchForTablet)
	RelativeLayout rlSearchForTablet;

	@ViewById(R.id.page_header_etSearch)
	EditTextCustom etSearch;

	@Override
	public void loadData() {
		// Reads the cache array directly, so it must be non-null. Only entries whose type equals
		// "data-subscription" are kept, in cache order.
		Subscription[] allSubscriptions = WebCMSDataManager.getInstance().mSubscriptions;
		List<Subscription> dataPlans = new ArrayList<Subscription>();
		int subscriptionLength = allSubscriptions.length;
		for (int i = 0; i < subscriptionLength; i++) {
			if ("data-subscription"
					.equals(allSubscriptions[i].subScriptionType))
				dataPlans.add(allSubscriptions[i]);
		}
		// The tablet check decides between paired rows and single rows.
		if(Util.isTablet(OTTApplication.sContext))
		{
			DataPlanTabletAdapter tabletAdapter = new DataPlanTabletAdapter(getActivity(), dataPlans.toArray(new Subscription[dataPlans.size()]));
			lvDataPlan.setAdapter(tabletAdapter);
		}
		else {
			DataPlanAdapter adapter = new DataPlanAdapter(getActivity(), dataPlans.toArray(new Subscription[dataPlans.size()]));
			lvDataPlan.setAdapter(adapter);
		}

	}

	@AfterViews
	public void initLayout() {
		dataPlanTitle.setText(MessageUtil.getMessage("dataplan.page.headline"));

		// May call loadData at once, or only after a successful reload.
		checkAndReloadData();

		showSearchLayout();
	}

	/**
	 * Does the same as doBackPress.
	 */
	@Click(R.id.btn_dataPlanBack)
	public void dataPlanBackButtonClick() {
		ScreenNavigation.getInstance().closeDataPlanFragment();
		Util.hideSoftKeyboard(getActivity());
	}

	@Click(R.id.page_header_btn_search)
	public void btnSearchDataPlanClick() {
		ScreenNavigation.getInstance().openSearchFragment();
	}

	@Override
	public void doBackPress() {
		ScreenNavigation.getInstance().closeDataPlanFragment();
		Util.hideSoftKeyboard(getActivity());
	}

	private void showSearchLayout() {
		if (Util.isTablet(getActivity())) {
			rlSearchForTablet.setVisibility(View.VISIBLE);
			btnSearchDataPlan.setVisibility(View.GONE);
			etSearch.setHint(MessageUtil.getMessage("search"));
			// Typing in the tablet field opens the search fragment once. It stays open while
			// mSearchFragment is non-null, so later keystrokes do nothing here.
			etSearch.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					if (!s.toString().isEmpty()
							&& ScreenNavigation.getInstance().mSearchFragment == null) {
						ScreenNavigation.getInstance().openSearchFragment(etSearch);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			});
		}
		else
		{
			// Phones show the search button, which opens the search fragment without a text field.
			rlSearchForTablet.setVisibility(View.GONE);
			btnSearchDataPlan.setVisibility(View.VISIBLE);
		}
	}

	/** Shows two data plans per row on tablets. */
	public class DataPlanTabletAdapter extends BaseAdapter {

		Context mContext;
		Subscription[] mSubscriptions;

		public DataPlanTabletAdapter(Context context, Subscription[] subscriptions) {
			mContext = context;
			mSubscriptions = subscriptions;
		}

		@Override
		public int getCount() {
			// Returns the number of two-item rows, rounded up. For example, 3 plans give 2 rows.
			return mSubscriptions != null ? getItemCount(): 0;
		}

		@Override
		public Object getItem(int position) {
			return mSubscriptions != null ? mSubscriptions[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			// When there is no array, it falls back to the base class's view type count.
			return mSubscriptions != null ? Math.max(getCount(), 1): super
					.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new horizontal row and does not use convertView.
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);

			for(int i = 0; i < 2; i++)
			{
				// Row 1 covers indices 2 and 3. With 3 plans only index 2 is added.
				int index = position*2 + i;
				if(index < mSubscriptions.length) {
					DataPlanItemView item = DataPlanItemView_.build(mContext);
					if (position == getCount() - 1) {
						item.isLastItem = true;
					}
					item.loadData(mSubscriptions[index]);
					row.addView(item);
				}
			}
			return row;
		}

		/**
		 * The row count is half the plan count, plus one for an odd remainder. For example, 7
		 * gives 3 + 1 = 4.
		 */
		private int getItemCount() {
			int itemCount = mSubscriptions.length/2;
			if (mSubscriptions.length%2 > 0)
			{
				itemCount += 1;
			}
			return itemCount;
		}
	}

	/**
	 * The phone list shows one plan per row and recycles item views.
	 */
	public class DataPlanAdapter extends BaseAdapter {

		Context mContext;
		Subscription[] mSubscriptions;

		public DataPlanAdapter(Context context, Subscription[] subscriptions) {
			mContext = context;
			mSubscriptions = subscriptions;
		}

		@Override
		public int getCount() {
			return mSubscriptions != null ? mSubscriptions.length: 0;
		}

		@Override
		public Object getItem(int position) {
			return mSubscriptions != null ? mSubscriptions[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return Math.max(getCount(), 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The cast expects recycled views to be data plan item views from this adapter.
			DataPlanItemView dataPlanItemView = (DataPlanItemView) convertView;
			if(dataPlanItemView == null)
			{
				dataPlanItemView = DataPlanItemView_.build(mContext);
			}
			// Assigned every time so that a reused view loses an earlier last-item flag.
			dataPlanItemView.isLastItem = (position == getCount() - 1);
			// Reads the array directly, so position must be within its bounds.
			dataPlanItemView.loadData(mSubscriptions[position]);
			return dataPlanItemView;
		}
	}
}
