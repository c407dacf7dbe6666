/*
 * Backs an expandable list of subscription packages: each Subscription is one group row showing
 * its packageTitle. Expanding a group shows one child row that lists all of that package's
 * channels, its price, a renewal or marketing line and an action button. The constructors either
 * take a ready list or flatten a header-to-children map into it, and every getter then indexes
 * that list by group position. The tag from the first constructor decides whether rows count as
 * owned, which switches the info line and the button between cancel and buy/info. Clicks send
 * anonymous users to login and otherwise open the purchase screen or a popup.
 */
package com.garrano.fragments.sidemenu;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.PackageChannel;
import com.garrano.api.data.Subscription;
import com.garrano.api.datamanager.SubscriptionDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.modules.subscription.SubscriptionPopup;
import com.garrano.utils.Constant;
import com.garrano.utils.ImageCacheManager;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subscription adapter is used for show and manage the subscription data.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Subscription> listSubscription;
    List<View> groupViews;
    /**
     * Compared case-insensitively against MY_DATA_PLANS and MY_SUBSCRIPTION, and a match marks
     * every row in this adapter as owned. The second constructor leaves it null, which
     * equalsIgnoreCase treats as no match, so those rows count as not owned.
     */
    String subscriptionTag;
    /**
     * Rebound by initActionButton to the button of whichever child row was bound last, so it
     * refers only to the most recently bound row.
     */
    Button actionButton;
    boolean isMySubscription;
    SubscriptionFragment.SubscriptionCallBack subscriptionCallBack;
    /**
     * Switched to false when the remote config's btnBehavior is hide.
     */
    public boolean isShowActionButton = true;
    SubscriptionDataManager subscriptionDataManager;

    /**
     * Keeps a reference to the caller's list rather than a copy, and leaves isMySubscription and
     * subscriptionDataManager at their defaults.
     */
    public ExpandableListAdapter(Context context, List<Subscription> listSubscription, String tag,
            SubscriptionFragment.SubscriptionCallBack subscriptionCallBack) {
        this.context = context;
        this.listSubscription = listSubscription;
        this.subscriptionCallBack = subscriptionCallBack;
        groupViews = new ArrayList<View>();
        this.subscriptionTag = tag;
    }

    /**
     * Flattens the map in the order of listDataHeader and skips headers with no entry. For
     * example, headers [A, B] with A→[s1, s2] and no B give [s1, s2]. If either argument is null
     * the list stays null and getGroupCount reports 0.
     */
    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<Subscription>> listChildData,
            boolean isMySubscription, SubscriptionDataManager subscriptionDataManager,
            SubscriptionFragment.SubscriptionCallBack subscriptionCallBack) {
        this.context = context;
        this.isMySubscription = isMySubscription;
        this.subscriptionDataManager = subscriptionDataManager;
        if (listDataHeader != null && listChildData != null) {
            this.listSubscription = new ArrayList<Subscription>();
            for (String header : listDataHeader) {
                List<Subscription> children = listChildData.get(header);
                if (children != null) {
                    this.listSubscription.addAll(children);
                }
            }
        }
        this.subscriptionCallBack = subscriptionCallBack;
        groupViews = new ArrayList<View>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        if (listSubscription != null)
            return listSubscription.get(groupPosition).packageChanels[childPosititon];
        else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Comes from the adapter-wide tag, so every child row gets the same owned or not-owned
        // treatment.
        boolean isSubscriptioned = false;
        if ("MY_DATA_PLANS".equalsIgnoreCase(subscriptionTag) || "MY_SUBSCRIPTION".equalsIgnoreCase(subscriptionTag)) {
            isSubscriptioned = true;
        } else {
            isSubscriptioned = false;
        }
        Subscription subscription = (Subscription) getGroup(groupPosition);
        final PackageChannel[] packageChanels = subscription.packageChanels;
        // Only the outer row is recycled, and the channel rows inside it are inflated fresh on
        // each call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.fragment_subscription_list_item, null);
        }

        LinearLayout listChannels = (LinearLayout) convertView.findViewById(R.id.subscription_list_channel);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears the channel rows left from the group a recycled view showed before. Without this,
        // a reused row would pile up channels from several packages.
        listChannels.removeAllViews();
        for (int i = 0; i < packageChanels.length; i++) {
            final PackageChannel packageChannel = packageChanels[i];
            View view = inflater.inflate(R.layout.subscription_channel_item, null);
            NetworkImageView img = (NetworkImageView) view.findViewById(R.id.subscription_channel_logo);
            // channelImage, channelName and channelShortDescription must be non-null, because
            // isEmpty is called on them directly. Hiding the logo cannot leak into another row
            // because each channel view is new.
            if (!packageChannel.channelImage.isEmpty()) {
                img.setImageUrl(packageChannel.channelImage, ImageCacheManager.getInstance().getImageLoader());
            } else {
                img.setVisibility(View.GONE);
            }
            TextView textview = (TextView) view.findViewById(R.id.subscription_channel_title_line1);
            if (!packageChannel.channelName.isEmpty()) {
                textview.setText(packageChannel.channelName);
            }
            TextView textview1 = (TextView) view.findViewById(R.id.subscription_channel_title_line2);
            if (!packageChannel.channelShortDescription.isEmpty()) {
                textview1.setText(packageChannel.channelShortDescription);
            } else {
                // Only data-subscription packages hide an empty second line; other types keep it
                // visible but blank.
                boolean isDataPlanType = "data-subscription".equalsIgnoreCase(subscription.subScriptionType);
                if (isDataPlanType) {
                    textview1.setVisibility(View.GONE);
                }
            }
            listChannels.addView(view);
        }
        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        txtListChild.setText(subscription.marketingPrice);

        TextView information = (TextView) convertView.findViewById(R.id.subscription_maketing_information1);
        // Reset because the view may be recycled from a row that showed renewal text.
        information.setText("");
        // Made visible first so that a view recycled from a basic package (isBasic == 1) does not
        // stay hidden for a non-basic one.
        convertView.findViewById(R.id.relative_channel).setVisibility(View.VISIBLE);

        if (subscription.isBasic == 1) {
            convertView.findViewById(R.id.relative_channel).setVisibility(View.INVISIBLE);
        }

        if (isSubscriptioned) {
            // The renewal line appears only when a date is present, as the localized next_renewal
            // text, a colon and the date.
            if (!subscription.renewalDate.equalsIgnoreCase("")) {
                information.setText(MessageUtil.getMessage("next_renewal") + ": " + subscription.renewalDate);
            }
        } else {
            information.setText(subscription.marketingInformation1);
            information.setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.child_divider).setVisibility(View.VISIBLE);
        // The integer resource is passed through Util.convertDpToPixel with the context before it
        // becomes the row's minimum height.
        int h = Util.convertDpToPixel(context.getResources().getInteger(R.integer.slide_menu_item_height), context);
        convertView.setMinimumHeight(h);
        initActionButton(convertView, subscription);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A package always reports exactly one child, however many channels it has, because
        // getChildView draws all of them in that one row. getChildrenRealCount gives the actual
        // channel count.
        int childrenCount = 0;
        if (listSubscription == null) {
            childrenCount = 0;
        } else {
            childrenCount = 1;
            Log.i("Subscription", "Child size: " + listSubscription.get(groupPosition).packageChanels.length);
        }
        return childrenCount;
    }

    /**
     * Treats a null channel array as zero. Unlike getChildrenCount, it assumes listSubscription is
     * non-null.
     */
    public int getChildrenRealCount(int groupPosition) {
        Subscription subscription = listSubscription.get(groupPosition);
        if (subscription.packageChanels == null) {
            return 0;
        } else {
            return subscription.packageChanels.length;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (listSubscription != null)
            return listSubscription.get(groupPosition);
        else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        Log.i("Subscription", "get group count size: " + (listSubscription == null ? 0 : listSubscription.size()));
        return listSubscription == null ? 0 : listSubscription.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Shows only the package title; isExpanded does not change the view.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = ((Subscription) getGroup(groupPosition)).packageTitle;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.fragment_subscription_list_group, null);
        }
        Subscription group = (Subscription) getGroup(groupPosition);
        TextViewCustom lblListHeader = (TextViewCustom) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle);
        int h = Util.convertDpToPixel(context.getResources().getInteger(R.integer.slide_menu_group_item_height), context);
        convertView.setMinimumHeight(h);
        return convertView;
    }

    /**
     * Changes no view and only records a side-menu analytics event whose label is Click_ followed
     * by the package's product id.
     */
    public void showActionButton(int groupPosition) {
        final Subscription subscription = (Subscription) getGroup(groupPosition);
        if (subscription.isBasic == 0) {
        }
        GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User opens PKG", "Click_"
                + subscription.subscriptionProductPid);
    }

    public void hideActionButton(int groupPosition) {
    }

    /**
     * Ids are plain positions, so they are reported as unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The label comes from ownership and the remote config's btnBehavior. Owned rows get a cancel
     * label. Otherwise, info gives an info label, hide removes the button, and any other value
     * gives a buy label. The click handler reads btnBehavior again when tapped, so the action
     * follows the config at click time.
     */
    private void initActionButton(View convert, final Subscription subscription) {
        actionButton = (Button) convert.findViewById(R.id.subscription_button_action);
        boolean subscriptioned = false;
        if ("MY_DATA_PLANS".equalsIgnoreCase(subscriptionTag) || "MY_SUBSCRIPTION".equalsIgnoreCase(subscriptionTag)) {
            subscriptioned = true;
        } else {
            subscriptioned = false;
        }
        if (subscriptioned) {
            actionButton.setText(MessageUtil.getMessage("btn_cancel_subscription"));
        } else {
            // btnBehavior must be non-null, since equalsIgnoreCase is called on it.
            String sideMenuButtonBehavior = WebCMSDataManager.getInstance().getConfig().btnBehavior;
            if (sideMenuButtonBehavior.equalsIgnoreCase("info")) {
                actionButton.setText(MessageUtil.getMessage("sidemenu.subscriptions.button.info"));
            } else if (sideMenuButtonBehavior.equalsIgnoreCase("hide")) {
                actionButton.setVisibility(View.GONE);
                isShowActionButton = false;
            } else {
                actionButton.setText(MessageUtil.getMessage("btn_buy"));
            }

        }
        // Copied to a final local so the anonymous listener can read it.
        final boolean isSubscribed = subscriptioned;
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous users never reach a purchase flow: the side menu switches to its
                // default page, then the login screen opens.
                if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
                    ScreenNavigation.getInstance().openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
                    ScreenNavigation.getInstance().initLoginAnonymousFragment();
                } else {
                    // Starts as BUY. Owned packages become CANCEL, and unowned ones become INFO
                    // when btnBehavior is info. For example, an unowned package with btnBehavior
                    // buy stays BUY and opens the subscription screen.
                    SubscriptionPopup.SUBCRIPTION_TYPE typeSelected = SubscriptionPopup.SUBCRIPTION_TYPE.BUY;
                    boolean subscriptionFullScreenEnable = WebCMSDataManager.getInstance().getConfig().subscriptionFullScreenEnable;
                    String btnBehavior = WebCMSDataManager.getInstance().getConfig().btnBehavior;
                    if (isSubscribed) {
                        typeSelected = SubscriptionPopup.SUBCRIPTION_TYPE.CANCEL;
                        GAFlurryHandler.getInstance().doTrackingInUnsubscribingAPackage(subscription.subscriptionProductPid);
                    } else {
                        GAFlurryHandler.getInstance().doTrackingInSubscribingAPackage(subscription.subscriptionProductPid);
                        if (btnBehavior.equalsIgnoreCase("info")) {
                            typeSelected = SubscriptionPopup.SUBCRIPTION_TYPE.INFO;
                        }
                    }

                    if (typeSelected == SubscriptionPopup.SUBCRIPTION_TYPE.BUY) {
                        SubscriptionBUS.displaySubscriptionScreen(subscription, subscriptionCallBack, true);
                    }

                    // Cancelling is not immediate: a popup with the confirm and dismiss labels and
                    // the fragment callback is shown first.
                    if (typeSelected == SubscriptionPopup.SUBCRIPTION_TYPE.CANCEL) {
                        GAFlurryHandler.getInstance().doTracingForUnsubscribe("Unsubcribe: App asks for confirmation", subscription.subscriptionProductPid);
                        String confirmButton = MessageUtil.getMessage("btn_confirm");
                        String dismissButton = MessageUtil.getMessage("btn_dismiss");
                        SubscriptionPopup.showSubscriptionPopup(context, subscription, typeSelected, confirmButton, dismissButton,
                                subscriptionCallBack);
                    } else if (typeSelected == SubscriptionPopup.SUBCRIPTION_TYPE.INFO) {
                        String _massageInfo = MessageUtil.getMessage("sidemenu.subscriptions.infotext");
                        SubscriptionPopup.showInfomationOfSubscription(context, _massageInfo, subscriptionCallBack);
                    }
                }
            }
        });
    }
}
