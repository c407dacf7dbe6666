/*
 * Shows the programmes on air now, grouped by package: each list row is one package key from the
 * map given by the fragment. A row has a header with the package title, an optional order button
 * and the channel item views under it. The constructor and updateData rebuild the row order from
 * the subscription catalogue in WebCMSDataManager, and keep that catalogue array in subscriptions
 * so that orderClickListener later searches the same entries. getView inflates a row through
 * makeView or rebinds a recycled one. Each row's holder keeps its item views and tablet row
 * layouts for reuse; phones stack items vertically and tablets place three per horizontal row.
 */
package com.garrano.fragments.tvguide;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Subscription;
import com.garrano.api.data.UserSubscription;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OnNowChannelAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Maps a package key to the on-now posters of the channels in that package; updateData
     * replaces it whole.
     */
    HashMap<String, ArrayList<Poster>> mPackageList;

    /**
     * Catalogue array read at the last build of mKeys; orderClickListener searches this same
     * array, so every key in mKeys has a match here.
     */
    Subscription[] subscriptions;

    /**
     * Row order, one entry per row. A key is added once for each subscription whose productPid
     * equals it ignoring case, so keys with no such subscription get no row.
     */
    ArrayList<String> mKeys;

    public OnNowChannelAdapter(Context context , HashMap<String, ArrayList<Poster>> mPackageList) {
        super();
        this.mContext = context;
        this.mPackageList = mPackageList;

        //sort the packages list by mSubscriptions order.
        this.mKeys = new ArrayList<String>();
        String[] keys = mPackageList.keySet().toArray(new String[mPackageList.size()]);

        subscriptions = WebCMSDataManager.getInstance().mSubscriptions;

        // The outer loop over the catalogue sets the order: if the catalogue lists product A
        // before B, row A comes before row B whatever order the map's keys come in.
        for (Subscription subscription : subscriptions) {
            for (String key : keys) {
                if (subscription.productPid.equalsIgnoreCase(key)) {
                    mKeys.add(key);
                }
            }
        }
    }

    /**
     * Same rebuild as the constructor, followed by notifyDataSetChanged so the ListView requests
     * its rows again.
     */
    public void updateData(HashMap<String, ArrayList<Poster>> mPackageList) {

        this.mPackageList = mPackageList;

        //sort the packages list by mSubscriptions order.
        this.mKeys = new ArrayList<String>();
        String[] keys = mPackageList.keySet().toArray(new String[mPackageList.size()]);

        subscriptions = WebCMSDataManager.getInstance().mSubscriptions;

        for (Subscription subscription : subscriptions) {
            for (String key : keys) {
                if (subscription.productPid.equalsIgnoreCase(key)) {
                    mKeys.add(key);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by suffix, not equality: the key must end with the subscription's
     * subscriptionProductPid. The loop does not stop at a match, so the last matching subscription
     * wins, and an empty string comes back when none matches.
     */
    private String getSubscripttionTitleByCAProduct(String CAProduct) {
        String str = "";

        for (Subscription subscription : WebCMSDataManager.getInstance().mSubscriptions) {
            if(CAProduct.endsWith(subscription.subscriptionProductPid)) {
                str = subscription.packageTitle;
            }
        }

        return str;
    }

    /**
     * Stored as the row view's tag; items and rowOfTable persist across rebinds, so item views and
     * tablet rows are reused instead of rebuilt.
     */
    private class OnNowViewHolder {
        ArrayList<OnNowItemView_v2> items;
        LinearLayout llContainer;
        // Used: to show onnow item for tablet.
        ArrayList<LinearLayout> rowOfTable;
    }

    @Override
    public int getCount() {
        return mKeys.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    // All rows share one view type, so a view may be recycled for any position.
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Never below 1, because ListView rejects a count below 1; with no rows this still returns
        // 1.
        return Math.max(getCount(), 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The header, the order button and its listener are set when the row is inflated, and set
        // again on a reused view along with its channel items.
        if (convertView == null) {
            OnNowViewHolder onNowViewHolder = new OnNowViewHolder();
            onNowViewHolder.items = new ArrayList<OnNowItemView_v2>();
            onNowViewHolder.rowOfTable = new ArrayList<LinearLayout>();

            convertView = makeView(position, onNowViewHolder);

            convertView.setTag(onNowViewHolder);
        } else {
            // The holder was attached in the branch above when this view was first inflated, so
            // llContainer is already set.
            OnNowViewHolder onNowViewHolder = (OnNowViewHolder) convertView.getTag();
            bindHeader(convertView, position);
            if (Util.isTablet(mContext)) {
                addChannelToItemForTablet(position, onNowViewHolder);
            } else {
                addChannelToItemForMobile(position, onNowViewHolder);
            }
        }
        return convertView;
    }

    private void bindHeader(View convertView, final int position) {
        String packageName = getSubscripttionTitleByCAProduct(mKeys.get(position));
        ((TextView) convertView.findViewById(R.id.tv_header)).setText(toUpperCaseFirstLetter(packageName));
        // The {{packagename}} placeholder is filled with the raw title and only then is the whole
        // text recased, so every letter after the first ends up lower case.
        String upsellContent = MessageUtil.getMessage("onnowpage.button.orderpackage").replace("{{packagename}}", packageName);
        ((TextView) convertView.findViewById(R.id.tv_order)).setText(toUpperCaseFirstLetter(upsellContent));
        RelativeLayout rlOrder = (RelativeLayout) convertView.findViewById(R.id.rlOrder);
        // The order button is shown only when the package is not in the user's subscriptions and
        // the user is not anonymous.
        if (!isSubscribed(mKeys.get(position), OTTApplication.sMySubscriptionPackages)
                && Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
            rlOrder.setVisibility(View.VISIBLE);
            // Each bind installs a new listener in place of the old one, so a recycled row orders
            // the package it now shows.
            rlOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderClickListener(position);
                }
            });
        } else {
            rlOrder.setVisibility(View.GONE);
        }
    }

    private void addChannelToItemForMobile(int position, OnNowViewHolder onNowViewHolder) {


        // Views are detached first because each item's mainView is added again below, and a view
        // can have only one parent.
        onNowViewHolder.llContainer.removeAllViewsInLayout();

        ArrayList<OnNowItemView_v2> items = onNowViewHolder.items;
        ArrayList<Poster> posters = mPackageList.get(mKeys.get(position));

        int oldSize = items.size();
        int newSize = posters.size();
        // Walks the longer of the two lists so cached item views are reused one to one and missing
        // ones are created. Example: 5 cached items and 3 posters load items 0 to 2, then at i = 3
        // drop items 3 and 4 and stop; 2 items and 4 posters create items 2 and 3.
        int sizeLoop = Math.max(oldSize, newSize);


        for (int i = 0; i < sizeLoop ; i++) {

            Poster poster = null;
            if (i < posters.size()) {
                poster = posters.get(i);
            }

            OnNowItemView_v2 item = null;
            if (i < items.size()) {
                item = items.get(i);
            }

            // Reached only when i is past the cached items, and then i is below the poster count,
            // so a new item always gets a poster.
            if (item == null) {
                item = new OnNowItemView_v2(mContext);
                items.add(item);
            }

            if (poster == null) {
                // Drop the item views that are no longer needed.
                items.subList(i, items.size()).clear();
                break;
            }else {
                item.loadData(poster);
                // Each item is told the package key of the row it sits in.
                item.setProductIdPackage(mKeys.get(position));
                onNowViewHolder.llContainer.addView(item.mainView);
            }
        }

    }

    private void addChannelToItemForTablet(int position, OnNowViewHolder onNowViewHolder) {
        // Used to define number of view in one line on the screen. ( tablet = 3 ).
        int numberColumn = 3;

        // Remove views in a vertical LinearLayout.
        onNowViewHolder.llContainer.removeAllViewsInLayout();

        // -- Start add onNowItemView( channel ). --
        ArrayList<OnNowItemView_v2> items = onNowViewHolder.items;
        // Same item sync as the mobile path, except the views are placed into rows afterwards.
        ArrayList<Poster> posters = mPackageList.get(mKeys.get(position));

        int oldSize = items.size();
        int newSize = posters.size();
        int sizeLoop = Math.max(oldSize, newSize);


        for (int i = 0; i < sizeLoop ; i++) {
            Poster poster = null;
            if (i < posters.size()) {
                poster = posters.get(i);
            }

            OnNowItemView_v2 item = null;
            if (i < items.size()) {
                item = items.get(i);
            }

            if (item == null) {
                item = new OnNowItemView_v2(mContext);
                items.add(item);
            }

            if (poster == null) {
                // Drop the item views that are no longer needed.
                items.subList(i, items.size()).clear();
                break;
            }else {
                item.loadData(poster);
                item.setProductIdPackage(mKeys.get(position));
            }
        } // -- Finish add onNowItemView( channel ). --

        // -- Starting add onNowItemView into each row of LinearLayout. --
        for (int i = 0; i < items.size(); i += numberColumn) {
            LinearLayout llRow = null;
            int indexRow =  i / numberColumn;
            if (indexRow < onNowViewHolder.rowOfTable.size()) {
                llRow = onNowViewHolder.rowOfTable.get(i / numberColumn);

                // i advances by numberColumn, so this holds for every reused row and it is emptied
                // before its items are added again.
                if((i % numberColumn) == 0){
                    // Remove all child from a Row LinearLayout.
                    llRow.removeAllViews();
                }
            }

            if (llRow == null) {
                llRow = new LinearLayout(mContext);
                llRow.setOrientation(LinearLayout.HORIZONTAL);
                llRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // Keep llRow (a horizontal LinearLayout) for reuse.
                onNowViewHolder.rowOfTable.add(llRow);
            }

            // Add column into a horizontal LinearLayout.
            for (int j = 0; j < numberColumn; j++) {
                OnNowItemView_v2 item;
                int index = i + j;
                if (index < items.size()) {
                    item = items.get(index);
                    // A divider follows an item unless it is in the last column or is the last
                    // item. Example with 5 items: items 0, 1 and 3 show it; item 2 ends the first
                    // row and item 4 is last.
                    if(( j < ((numberColumn) - 1)) && (index < (items.size() - 1))){
                        item.mainView.findViewById(R.id.v_on_now_item_divider).setVisibility(View.VISIBLE);
                    } else {
                        item.mainView.findViewById(R.id.v_on_now_item_divider).setVisibility(View.GONE);
                    }
                }else {
                    // Empty slots in the last row get a fresh INVISIBLE item, which still takes up
                    // its width, so the row keeps three equal columns; these fillers are not
                    // stored in items.
                    item = new OnNowItemView_v2(mContext);
                    item.mainView.setVisibility(View.INVISIBLE);
                }

                // Each column is 30% of the device width, for example 324 px on a 1080 px wide
                // screen; the cast requires mContext to be an Activity.
                item.mainView.getLayoutParams().width = (int) (0.30 * Util.getWidthOfDevice((Activity) mContext));
                llRow.addView(item.mainView);

            }

            // Add horizontal LinearLayout to vertical LinearLayout.
            onNowViewHolder.llContainer.addView(llRow);

        } // -- End adding onNowItemView into each row of LinearLayout. --
    }

    private View makeView(final int position, OnNowViewHolder onNowViewHolder){




        // Inflated without a parent view, and the header is bound before the item container is
        // looked up.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_on_now_channel_v2, null);
        bindHeader(convertView, position);

        LinearLayout llItemContainer = (LinearLayout) convertView.findViewById(R.id.ll_on_now_container);
        // llContainer must be set before the add methods run, since both start by clearing it.
        onNowViewHolder.llContainer = llItemContainer;

        if (Util.isTablet(mContext)) {
            addChannelToItemForTablet(position, onNowViewHolder);
        } else {
            addChannelToItemForMobile(position, onNowViewHolder);
        }

        return convertView;
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "sPORT pack" becomes "Sport
     * pack"; an empty string comes back empty.
     */
    private String toUpperCaseFirstLetter(String string){
        // Prevent crash if receive a empty String.
        String returnString = "";

        if(!string.equals("")) {
            String first = string.substring(0, 1).toUpperCase(Locale.getDefault());
            String after = string.substring(1, string.length()).toLowerCase(Locale.getDefault());
            returnString = first + after;
        }

        return returnString;
    }

    /**
     * A null list counts as subscribed, so the order button stays hidden while the user's
     * subscriptions are not known.
     */
    private boolean isSubscribed(String CAPid, List<UserSubscription> listSubcrition) {
        if (listSubcrition != null) {
            for (UserSubscription userSubcrition : listSubcrition) {
                if (userSubcrition.productPid.equalsIgnoreCase(CAPid)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private void orderClickListener(int position){

        // The login mode is checked again at click time; an anonymous user is sent to the login
        // screen with the side menu reset to its default page.
        if (Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
            //process subscription
            Subscription subscriptionSelected = null;

            // Seach subscription of selected item
            for (Subscription subscription1 : subscriptions) {
                if (subscription1.productPid.equalsIgnoreCase(mKeys.get(position))) {
                    subscriptionSelected = subscription1;
                    break;
                }
            }

            SubscriptionBUS.displaySubscriptionScreen(subscriptionSelected, new SubscriptionBUS(), true);


        } else {
            ScreenNavigation.getInstance().openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
            ScreenNavigation.getInstance().initLoginAnonymousFragment();
        }

    }
}
