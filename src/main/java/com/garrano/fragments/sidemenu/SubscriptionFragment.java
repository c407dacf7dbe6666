/*
 * Builds one collapsible section of a slide-out menu that lists the subscriptions of one kind,
 * chosen by the "TAG" argument. onCreateView inflates the view and wires the expand and collapse
 * listeners. Later, loadSubscriptionData filters the user's content by that tag and either fills
 * the list through initSubscriptionSection or removes the fragment. The fields subscriptions,
 * listAdapter and isGroupExpand are shared with resizeView, which sets the list's height in pixels
 * after every change. setSlideMenuDelegate must be called before a group expands or an empty load
 * happens, because both paths use the delegate without a null check.
 */
package com.garrano.fragments.sidemenu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrano.activities.MainActivity;
import com.garrano.api.data.Subscription;
import com.garrano.api.data.UserContent;
import com.garrano.fragments.AbstractFragment;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.modules.subscription.SubscriptionPopup;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.SlideMenuDelegate;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.HashMap;
import java.util.List;

public class SubscriptionFragment extends AbstractFragment {

	/**
	 * Read from the arguments. It selects which of the four filters loadSubscriptionData applies,
	 * and it is also passed to the delegate and the adapter.
	 */
	public String subscriptionTag = "";
	
	SubscriptionCallBack subscriptionCallBack;
	Context context;

	List<Subscription> subscriptions = null;
	
	TextView txtSubscriptionHeader;
	ImageView ivHelp;

	/**
	 * True while a group is open. resizeView adds the action button's height only while this is
	 * set.
	 */
	boolean isGroupExpand = false;
	boolean isMySubscription;
	boolean isDataPlanSubscription;

	List<String> listDataHeader;
	HashMap<String, List<Subscription>> listDataChild;

	SlideMenuDelegate slideMenuDelegate;

	ExpandableListView expListView;
	ExpandableListAdapter listAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_subscription, container,
				false);
		// The fragment must be created with an arguments bundle. A missing "TAG" gives "", which
		// matches none of the four tags in loadSubscriptionData.
		subscriptionTag = getArguments().getString("TAG", "");
		v.setTag(subscriptionTag);

		Log.i("Subscription", "Subscrition: " + subscriptionTag);
		txtSubscriptionHeader = (TextView) v
				.findViewById(R.id.textview_slide_menu_header);
		// Kept hidden until initSubscriptionSection gives it text.
		txtSubscriptionHeader.setVisibility(View.GONE);
		ivHelp = (ImageView) v.findViewById(R.id.iv_slide_menu_header_help);
		subscriptionCallBack = new SubscriptionCallBack();
		// The main activity is used as context, both for resources in resizeView and for the
		// adapter.
		context = MainActivity.getInstance();

		expListView = (ExpandableListView) v
				.findViewById(R.id.expandableListView);

		expListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						// Cleared before resizing so that resizeView drops the action button's
						// height. Passing -1 counts no child rows.
						isGroupExpand = false;
						resizeView(-1);
						listAdapter.hideActionButton(groupPosition);
					}
				});

		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// Stored in the listener instance. -1 means no group has been expanded yet.
			int previousItem = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				isGroupExpand = true;
				// Only one group may be expanded at a time
				if (previousItem != -1) {
					if (groupPosition != previousItem) {
						// collapseGroup calls the collapse listener synchronously, which clears
						// isGroupExpand and shrinks the view. That is why the flag is set to true
						// again below before resizing.
						expListView.collapseGroup(previousItem);
					}
				}
				slideMenuDelegate.expand(subscriptionTag);

				listAdapter.showActionButton(groupPosition);
				
				isGroupExpand = true;
				// Passing the open group's index makes resizeView add that group's child rows to
				// the height.
				resizeView(groupPosition);
				System.out.println("isGroupExpanded:: "
						+ expListView.isGroupExpanded(groupPosition));

				previousItem = groupPosition;

			}
		});

		return v;
	}

	/**
	 * Handed to each adapter. After the base handling of a result, it closes the slide menu if a
	 * delegate is set.
	 */
	public class SubscriptionCallBack extends SubscriptionBUS {

		@Override
		public void sendSubscriptionResult(boolean result) {
			super.sendSubscriptionResult(result);
			if (slideMenuDelegate != null) {
				slideMenuDelegate.closeSlideMenu();
			}
		}
	}

	/**
	 * Loops over getCount(), the number of visible rows, and then resizes to the height with only
	 * groups showing.
	 */
	public void collapseAll() {
		for (int i = 0; i < expListView.getCount(); i++) {
			expListView.collapseGroup(i);
		}
		resizeView(-1);
	}

	/**
	 * Height = groups × (group height + divider) + child rows × item height + action button.
	 * Example with 3 groups at 96px, a 2px divider, an open group with 4 real children (childCount
	 * 5) at 80px, and a 60px button: 288 + 6 + 400 + 60 = 754px.
	 */
	private void resizeView(int childSelectedIndex) {

		if (listAdapter == null)
			listAdapter = (ExpandableListAdapter) expListView.getAdapter();
		int groupItemHeight = Util.convertDpToPixel(context.getResources()
				.getInteger(R.integer.slide_menu_group_item_height), context);
		int itemHeight = Util.convertDpToPixel(context.getResources()
				.getInteger(R.integer.slide_menu_item_height), context);
		// Uses the subscriptions field, so it needs loadSubscriptionData to have set a non-null
		// list first.
		int groupCount = subscriptions.size();
		int childCount = 0;
		// Only a valid group index adds rows. The count is the group's real children plus one. -1
		// leaves it at 0.
		if (childSelectedIndex > -1 && childSelectedIndex < groupCount)
			childCount = listAdapter.getChildrenRealCount(childSelectedIndex)+1;

		int actionButtonHeight = 0;
		
		if(listAdapter.isShowActionButton&&isGroupExpand)
		actionButtonHeight = (int) context.getResources().getDimension(
				R.dimen.side_menu_action_button_height);
		
		int heightOfView = groupCount * groupItemHeight+ expListView.getDividerHeight()*groupCount + childCount * itemHeight + actionButtonHeight;
		
		
		ViewGroup.LayoutParams layoutParams = expListView.getLayoutParams();
		// Fixes the list to the computed pixel height. requestLayout makes the new size take
		// effect.
		layoutParams.height = heightOfView;
		expListView.requestLayout();
	}

	public void setSlideMenuDelegate(SlideMenuDelegate slideMenuDelegate) {
		this.slideMenuDelegate = slideMenuDelegate;
	}

	/**
	 * Maps the tag to a subscription type and a flag: MY_DATA_PLANS gives data-subscription and
	 * true, ADD_DATA_PLANS gives data-subscription and false, MY_SUBSCRIPTION gives
	 * content-subscription and true, and ADD_SUBSCRIPTION gives content-subscription and false. An
	 * unknown tag leaves subscriptions as it was.
	 */
	public void loadSubscriptionData(UserContent[] userContents) {
		String strHeader = "";
		if ("MY_DATA_PLANS".equalsIgnoreCase(subscriptionTag)) {
			subscriptions = SubscriptionBUS.getSubscriptionByType(
					userContents, "data-subscription", true);
			strHeader = MessageUtil.getMessage("sidemenu.my_dataplans");

		} else if ("ADD_DATA_PLANS"
				.equalsIgnoreCase(subscriptionTag)) {
			subscriptions = SubscriptionBUS.getSubscriptionByType(
					userContents, "data-subscription", false);
			strHeader = MessageUtil.getMessage("sidemenu.add_dataplans");
		} else if ("MY_SUBSCRIPTION"
				.equalsIgnoreCase(subscriptionTag)) {
			subscriptions = SubscriptionBUS.getSubscriptionByType(
					userContents, "content-subscription", true);
			strHeader = MessageUtil.getMessage("my_subscription");
		} else if ("ADD_SUBSCRIPTION"
				.equalsIgnoreCase(subscriptionTag)) {
			subscriptions = SubscriptionBUS.getSubscriptionByType(
					userContents, "content-subscription", false);
			strHeader = MessageUtil.getMessage("add_subscription");
		}

		// With no list, the delegate is told, and this fragment removes itself.
		// commitAllowingStateLoss keeps the removal from throwing if the activity state was
		// already saved.
		if (subscriptions != null)
			initSubscriptionSection(subscriptionTag, strHeader, subscriptions);
		else {
			txtSubscriptionHeader.setVisibility(View.GONE);
			slideMenuDelegate.removedNullSubscriptionFragment(subscriptionTag);
			getFragmentManager().beginTransaction()
					.remove(SubscriptionFragment.this).commitAllowingStateLoss();
		}
	}

	private void initSubscriptionSection(String subScriptionTag,
			String header, final List<Subscription> listSubsciption) {

		txtSubscriptionHeader.setVisibility(View.VISIBLE);
		txtSubscriptionHeader.setText(header);

		// Only the ADD_SUBSCRIPTION section shows the help icon. Its popup receives every listed
		// subscription as an array.
		boolean isShowHelpInfoPopup = "ADD_SUBSCRIPTION"
				.equalsIgnoreCase(subScriptionTag);

		if (isShowHelpInfoPopup) {
			ivHelp.setVisibility(View.VISIBLE);
			ivHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SubscriptionPopup.showAddSubscriptionHelpInfoPopup(context,
							listSubsciption.toArray(new Subscription[listSubsciption.size()]),
							MessageUtil.getMessage("dismiss"), 0, 1000);
				}
			});
		} else {
			// Other sections clear every compound drawable on the header text.
			txtSubscriptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// Each load replaces the adapter field, so the listeners and resizeView work on the
		// current one.
		listAdapter = new ExpandableListAdapter(context, listSubsciption,
				subScriptionTag, subscriptionCallBack);

		expListView.setAdapter(listAdapter);

		// Sets the starting height with every group collapsed.
		resizeView(-1);
	}
}
