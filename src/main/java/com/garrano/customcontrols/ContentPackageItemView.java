/*
 * Shows one content package as a list item. loadData stores the Subscription, sizes the card
 * through initLayout, and fills in the title, marketing text, icon, subscribed label and a price
 * split into amount and unit. initLayout picks margins and heights from the tablet check and the
 * last-item flag. It then switches between the subscribed look (remove button and subscribed area)
 * and the unsubscribed look (order button) based on the package's item type. The order and remove
 * click handlers read the stored Subscription, so loadData must run before either button is used,
 * and each handler passes a new SubscriptionCallBack to the subscription logic.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Subscription;
import com.garrano.api.utils.APIConstant;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.modules.subscription.SubscriptionPopup;
import com.garrano.utils.Constant;
import com.garrano.utils.HtmlTagHandler;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * This class represents for each item Content package item
 * 
 */
@EViewGroup(R.layout.content_package_item_view)
public class ContentPackageItemView extends RelativeLayout {

    /***
     * Views
     * 
     ***/
    @ViewById
    RelativeLayout contentSubscriptionItemPrice;
    @ViewById
    RelativeLayout btnOrderContentSubscription;
    @ViewById
    TextViewCustom contentSubscriptionItemMarketingInfo;
    @ViewById
    TextViewCustom contentSubscriptionIcon;
    @ViewById
    RelativeLayout btnRemoveContentSubscription;
    @ViewById
    TextViewCustom contentSubscriptionItemTitle;
    @ViewById
    RelativeLayout subscribedArea;
    @ViewById
    TextViewCustom subscribedText;
    @ViewById
    TextViewCustom contentSubscriptionItemPriceTextView;
    @ViewById
    RelativeLayout contentSubscriptionItemMetadata;
    @ViewById
    LinearLayout contentSubscriptionItemMainLayout;
    @ViewById
    TextViewCustom contentSubscriptionItemPriceUnitTextView;
    @ViewById
    TextViewCustom tvButtonTextContentSubscription;

    /***
     * Variables
     * 
     *** */
    Context mContext;
    /**
     * Package shown by this item; set by loadData and dereferenced by initLayout's item-type check
     * and by both click handlers, which need it to be non-null.
     */
    Subscription mSubscription;
    /**
     * Read by initLayout to decide on a bottom margin, so it has to be set before loadData is
     * called.
     */
    public boolean isLastItem = false;

    // Informs the view that it is the last item in the adapter or not.

    /***
     * Constructor
     * 
     ***/
    public ContentPackageItemView(Context context) {
        super(context);
        mContext = context;
    }

    public ContentPackageItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ContentPackageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /************
     * Event click Handler
     * 
     *****************/

    @Click(R.id.btnOrderContentSubscription)
    public void btnOrderContentSubscriptionClick() {
        // Anonymous users are sent to login instead: the subscription fragment is closed first,
        // then the anonymous login fragment is opened.
        if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
            ScreenNavigation.getInstance().closeContentSubscriptionFragment();
            ScreenNavigation.getInstance().initLoginAnonymousFragment();
        } else {
            // Signed-in users have the package pid tracked before the subscription screen opens
            // with a fresh callback.
            GAFlurryHandler.getInstance().doTrackingInSubscribingAPackage(mSubscription.subscriptionProductPid);
            SubscriptionBUS.displaySubscriptionScreen(mSubscription, new SubscriptionCallBack(), true);
        }

    }

    @Click(R.id.btnRemoveContentSubscription)
    public void btnRemoveContentSubscriptionClick() {
        // Both tracking events are logged before the popup appears, so they fire even if the user
        // then dismisses the confirmation.
        GAFlurryHandler.getInstance().doTrackingInUnsubscribingAPackage(mSubscription.subscriptionProductPid);
        GAFlurryHandler.getInstance().doTracingForUnsubscribe("Unsubcribe: App asks for confirmation", mSubscription.subscriptionProductPid);
        String confirmButton = MessageUtil.getMessage("btn_confirm");
        String dismissButton = MessageUtil.getMessage("btn_dismiss");
        // No unsubscribe happens in this handler itself; it only opens the popup in CANCEL mode
        // with localized confirm and dismiss labels.
        SubscriptionPopup.showSubscriptionPopup(mContext, mSubscription, SubscriptionPopup.SUBCRIPTION_TYPE.CANCEL,
                confirmButton, dismissButton, new SubscriptionCallBack());

    }

    /*******************
     * Init data and layout
     *****************************/

    public void loadData(Subscription subscription) {
        // Stored before initLayout runs because initLayout reads its item type to choose the
        // subscribed or unsubscribed look.
        mSubscription = subscription;

        // Runs even for a null subscription; sizes and margins are then still applied, but the
        // item type resolves to null and neither visibility set is chosen.
        initLayout();
        if (subscription != null) {

            // Set title
            contentSubscriptionItemTitle.setText(subscription.packageTitle);
            // Set Metadata
            contentSubscriptionItemMarketingInfo.setText(Html.fromHtml(subscription.marketingInformation2, null, new HtmlTagHandler()));

            // Set button text
            tvButtonTextContentSubscription.setText(MessageUtil.getMessage("contentpackages.order_button"));

            // Set icon
            String strIcon = "";
            // matches must cover the whole string, so only '#e' followed by exactly three digits
            // qualifies; '#e1234' or 'e123' does not.
            String pattern = "#e\\d{3}";
            if (subscription.subscriptionIcon.matches(pattern)) {
                // "#e123" becomes "&#xe123;", a hex character reference that Html.fromHtml turns
                // into the single character U+E123. Any other value leaves the icon text empty.
                strIcon = subscription.subscriptionIcon.replace("#", "&#x") + ";";
            }
            contentSubscriptionIcon.setText(Html.fromHtml(strIcon));

            // Set subscribed text
            subscribedText.setText(MessageUtil.getMessage("contentpackages.activated"));
            // The label width is changed on its existing layout params so it wraps the localized
            // text.
            subscribedText.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

            // Show price
            String[] prices = subscription.price.toLowerCase().split("(?<=\\d)(?=\\D)(?![.,]\\d)");
            // The price is lowercased and split wherever a digit is followed by a non-digit that
            // does not start a decimal part, so '9.99 EUR / month' gives ['9.99', ' eur / month']
            // and '5 EUR/30 days' gives ['5', ' eur/30', ' days']. Only the first two pieces are
            // used; with fewer than two (no digit, or nothing after the last digit) both price
            // views keep whatever text they already had.
            if (prices.length > 1) {
                String price = prices[0].trim();
                // Only the amount is trimmed; the unit keeps its leading space.
                String priceUnit = prices[1];
                // Remove the space between / and unit if it has.
                while (priceUnit.indexOf(" /") != -1 || priceUnit.indexOf("/ ") != -1) {
                    if (priceUnit.indexOf(" /") != -1) {
                        priceUnit = priceUnit.replace(" /", "/");
                    } else if (priceUnit.indexOf("/ ") != -1) {
                        priceUnit = priceUnit.replace("/ ", "/");
                    }
                }
                // Show price value and unit seperately
                contentSubscriptionItemPriceTextView.setText(price);
                contentSubscriptionItemPriceUnitTextView.setText(priceUnit);
            }

        }
    }

    /**
     * Inits layout: size, margin, padding. Calculates views according device
     * screen resolution. Dynamically set size, margin, padding to all views.
     */
    
    private void initLayout() {
        // Item sizes and padding come from shared constants rather than from this view's own
        // measurement.
        int itemWidth = Constant.SUBSCRIPTION_PACKAGE_ITEM.SIZE.WIDTH;
        int itemHeight = Constant.SUBSCRIPTION_PACKAGE_ITEM.SIZE.HEIGHT;
        int padding = Constant.SUBSCRIPTION_PACKAGE_ITEM.PADDING;

        // Set main width
        contentSubscriptionItemMainLayout.getLayoutParams().width = itemWidth;

        // Set main margin
        LayoutParams mainLP = (LayoutParams) contentSubscriptionItemMainLayout.getLayoutParams();
        // Each later setMargins call overwrites the earlier one, so the order of these checks
        // decides the result. With padding 20: phone (0,20,0,0), tablet (10,20,10,0), and a last
        // item also gets a bottom margin of 20 on either device.
        mainLP.setMargins(0, padding, 0, 0);

        if (Util.isTablet(mContext)) {
            mainLP.setMargins(padding / 2, padding, padding / 2, 0);
        }
        if (this.isLastItem) {

            if (Util.isTablet(mContext)) {
                mainLP.setMargins(padding / 2, padding, padding / 2, padding);
            } else
                mainLP.setMargins(0, padding, 0, padding);
        }
        contentSubscriptionItemMainLayout.setLayoutParams(mainLP);

        // Set for metadata height and price height

        if (Util.isTablet(mContext)) {
            // Tablets split the item height between metadata and price in a 5:2 ratio using
            // integer math, e.g. height 140 gives 100 and 40; phones keep the layout's own
            // heights.
            contentSubscriptionItemMetadata.getLayoutParams().height = itemHeight * 5 / 7;
        }
        if (Util.isTablet(mContext)) {
            contentSubscriptionItemPrice.getLayoutParams().height = itemHeight * 2 / 7;
        }

        // A missing subscription gives a null type, which matches neither branch below and leaves
        // visibility as the layout or an earlier bind set it.
        APIConstant.CONTENT_PACKAGE_ITEM_TYPE itemType = mSubscription != null ? mSubscription.contentPackageItemType : null;

        if (APIConstant.CONTENT_PACKAGE_ITEM_TYPE.CONTENT_PACKAGE_SUBSCRIBED == itemType) {
            setSubscribedItem();
        } else if (APIConstant.CONTENT_PACKAGE_ITEM_TYPE.CONTENT_PACKAGE_UNSUBSCRIBED == itemType) {
            setUnSubscribedItem();
        }

        // Set current width for oder button
        btnOrderContentSubscription.getLayoutParams().width = (Constant.SUBSCRIPTION_PACKAGE_ITEM.ORDER_BUTTON_SIZE.WIDTH - (padding * 2));
    }

    /**
     * setUnSubscribedItem sets each of these same views the opposite way, so a reused item fully
     * switches between the two states.
     */
    private void setSubscribedItem() {
        btnOrderContentSubscription.setVisibility(View.GONE);
        subscribedArea.setVisibility(View.VISIBLE);
        btnRemoveContentSubscription.setVisibility(View.VISIBLE);
        contentSubscriptionIcon.setTextColor(getResources().getColor(R.color.subscribed_text_color));
        contentSubscriptionItemTitle.setTextColor(getResources().getColor(R.color.subscribed_text_color));
        contentSubscriptionItemPriceTextView.setTextColor(getResources().getColor(R.color.subscribed_text_color));
        contentSubscriptionItemPriceUnitTextView.setTextColor(getResources().getColor(R.color.subscribed_text_color));
    }

    private void setUnSubscribedItem() {
        btnOrderContentSubscription.setVisibility(View.VISIBLE);
        subscribedArea.setVisibility(View.GONE);
        btnRemoveContentSubscription.setVisibility(View.GONE);
        contentSubscriptionIcon.setTextColor(getResources().getColor(R.color.unsubscribed_text_color));
        contentSubscriptionItemTitle.setTextColor(getResources().getColor(R.color.unsubscribed_text_color));
        contentSubscriptionItemPriceTextView.setTextColor(getResources().getColor(R.color.unsubscribed_text_color));
        contentSubscriptionItemPriceUnitTextView.setTextColor(getResources().getColor(R.color.unsubscribed_text_color));
    }

    /**
     * This Class for receiving call back from the bussiness logic for
     * Subscribing/Unsubscribing a package/product
     * 
     * */

    public class SubscriptionCallBack extends SubscriptionBUS {
        /**
         * Adds no behaviour of its own; each result is handed to the SubscriptionBUS
         * implementation unchanged.
         */
        @Override
        public void sendSubscriptionResult(boolean result) {
            super.sendSubscriptionResult(result);
        }
    }

}
