/*
 * Shows the content-subscription packages from the shared CMS cache, marking each one as
 * subscribed or not against the user's package list. After the views are injected, initLayout sets
 * the title, runs checkAndReloadData (which ends in loadData, now or after a reload) and prepares
 * search. loadData fills the list with one of two adapters: on tablets each row holds two
 * packages, and on phones each row holds one. The back button and the system back press both close
 * the screen through ScreenNavigation and hide the keyboard.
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
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.ContentPackageItemView;
import com.garrano.customcontrols.ContentPackageItemView_;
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

@EFragment(R.layout.content_subscription_fragment)
public class ContentPackageFragment extends AbstractSubscriptionFragment_v2
		implements OnBackPressedListener {

	@ViewById
	ListView lvContentSubscription;

	@ViewById
	TextViewCustom contentSubscriptionTitle;

	@ViewById
	TextViewCustom btnSearchContentSubscription;

	@ViewById
	RelativeLayout rlSearchForTablet;

	@ViewById
	EditTextCustom etSearch;

	@Override
	public void loadData() {
		// Assumes the cache array is non-null. The item type is written onto the cached
		// Subscription objects themselves, so it stays on them after this call.
		Subscription[] allSubscriptions = WebCMSDataManager.getInstance().mSubscriptions;
		List<Subscription> contentSubscriptions = new ArrayList<Subscription>();
		int subscriptionLength = allSubscriptions.length;
		for (int i = 0; i < subscriptionLength; i++) {
			if ("content-subscription".equals(allSubscriptions[i].subScriptionType)) {
				// The single product id is wrapped in an array to match the isSubscribed
				// signature.
				if (APIUtil.isSubscribed(new String[]{allSubscriptions[i].productPid},
                        OTTApplication.sMySubscriptionPackages)) {
					allSubscriptions[i].contentPackageItemType = APIConstant.CONTENT_PACKAGE_ITEM_TYPE.CONTENT_PACKAGE_SUBSCRIBED;
                } else {
                    allSubscriptions[i].contentPackageItemType = APIConstant.CONTENT_PACKAGE_ITEM_TYPE.CONTENT_PACKAGE_UNSUBSCRIBED;
                }
                contentSubscriptions.add(allSubscriptions[i]);
            }
		}
		// The same filtered array goes to a paired-row adapter on tablets and a single-row adapter
		// on phones.
		if(Util.isTablet(OTTApplication.sContext))
		{
			ContentSubscriptionTabletAdapter tabletAdapter = new ContentSubscriptionTabletAdapter(getActivity(), contentSubscriptions.toArray(new Subscription[contentSubscriptions.size()]));
			lvContentSubscription.setAdapter(tabletAdapter);
		}
		else {
			ContentSubscriptionAdapter adapter = new ContentSubscriptionAdapter(getActivity(), contentSubscriptions.toArray(new Subscription[contentSubscriptions.size()]));
			lvContentSubscription.setAdapter(adapter);
		}
    }

	@AfterViews
	public void initLayout() {
		contentSubscriptionTitle.setText(MessageUtil.getMessage("contentpackages.page.headline"));
        checkAndReloadData();
		showSearchLayout();
	}

	private void showSearchLayout() {
		if (Util.isTablet(getActivity())) {
			rlSearchForTablet.setVisibility(View.VISIBLE);
			btnSearchContentSubscription.setVisibility(View.GONE);
			etSearch.setHint(MessageUtil.getMessage("search"));
			// On tablets the inline field is shown instead of the button. The first non-empty text
			// opens the search fragment, passing the field along. The null check stops further
			// typing from opening it again.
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
			rlSearchForTablet.setVisibility(View.GONE);
			btnSearchContentSubscription.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Mirrors doBackPress.
	 */
	@Click(R.id.btn_ContentSubscriptionBack)
	public void btnContentSubscriptionBackClick() {
		ScreenNavigation.getInstance().closeContentSubscriptionFragment();
		Util.hideSoftKeyboard(getActivity());
	}

	@Click(R.id.btnSearchContentSubscription)
	public void btnSearchContentSubscriptionClick() {
		ScreenNavigation.getInstance().openSearchFragment();
	}

	@Override
	public void doBackPress() {
		ScreenNavigation.getInstance().closeContentSubscriptionFragment();
		Util.hideSoftKeyboard(getActivity());
	}

	/** Shows two subscriptions per row on tablets. */
	public class ContentSubscriptionTabletAdapter extends BaseAdapter {

		Context mContext;
		Subscription[] mSubscriptions;

		public ContentSubscriptionTabletAdapter(Context context, Subscription[] subscriptions) {
			mContext = context;
			mSubscriptions = subscriptions;
		}

		@Override
		public int getCount() {
			// Counts rows, not packages: the row count is rounded up from half the package count.
			// For example, 5 packages give 3 rows.
			return mSubscriptions != null ? getItemCount(): 0;
		}

		@Override
		public Subscription getItem(int position) {
			return mSubscriptions != null ? mSubscriptions[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return Math.max(getCount(), 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is built on every call, and convertView is ignored.
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);

			for(int i = 0; i < 2; i++)
			{
				// Row 2 asks for indices 4 and 5. With 5 packages only index 4 exists, so the last
				// row shows one item.
				int index = position*2 + i;
				if(index < mSubscriptions.length) {
					ContentPackageItemView item = ContentPackageItemView_.build(mContext);
					// Both items in the final row get the last-item flag.
					if (position == getCount() - 1) {
						item.isLastItem = true;
					}
					item.loadData(mSubscriptions[index]);
					row.addView(item);
				}
			}
			return row;
		}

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
	 * The phone list shows one package per row and reuses recycled views.
	 */
	public class ContentSubscriptionAdapter extends BaseAdapter {

		Context mContext;
		Subscription[] mSubscriptions;

		public ContentSubscriptionAdapter(Context context, Subscription[] subscriptions) {
			mContext = context;
			mSubscriptions = subscriptions;
		}

		@Override
		public int getCount() {
			return mSubscriptions != null ? mSubscriptions.length : 0;
		}

		@Override
		public Subscription getItem(int position) {
			return mSubscriptions != null ? mSubscriptions[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return Math.max(getCount(), 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast expects recycled views to be package item views made by this adapter.
			ContentPackageItemView contentPackageItem = (ContentPackageItemView) convertView;
			if(contentPackageItem == null)
			{
				contentPackageItem = ContentPackageItemView_.build(mContext);
			}
			// Assigned on every bind so that a recycled view does not keep a stale true.
			contentPackageItem.isLastItem = (position == getCount() - 1);
			contentPackageItem.loadData(getItem(position));
			return contentPackageItem;
		}
	}
}
