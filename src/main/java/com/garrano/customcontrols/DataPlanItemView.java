/*
 * Renders one subscription plan card: a sized icon, a title split over two lines, a price split
 * from its unit, and an order button. loadData works out the icon and card sizes from the screen
 * size, with a two-column layout on tablets. It also sets the margins, fills the text and starts
 * the image load. The order click sends anonymous users to login and other users to the
 * subscription screen with the stored subscription.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Subscription;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dataplan_item_view)
public class DataPlanItemView extends RelativeLayout {
	@ViewById
	RelativeLayout dataPlanItemMainView;
	@ViewById
	NetworkImageViewEx ivLargeIcon;
	@ViewById
	TextViewCustom tvPrice;
	@ViewById
	TextViewCustom tvPriceUnit;
	@ViewById
	TextViewCustom tvButtonText;
	@ViewById
	TextViewCustom tvTitleLine1;
	@ViewById
	TextViewCustom tvTitleLine2;
	@ViewById
	RelativeLayout rlMetadata;

	@ViewById
	RelativeLayout btnOrder;
	
	/**
	 * Must be set before loadData for the extra bottom margin to be applied.
	 */
	public boolean isLastItem = false;

	/**
	 * Read from SCREEN_W at construction, but loadData overwrites it with SCREEN_H on tablets.
	 */
	int width = Constant.SIZE.SCREEN_W;
	Context mContext;

	public DataPlanItemView(Context context) {
		super(context);
		mContext = context;
	}
	
	public DataPlanItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public DataPlanItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	Subscription mSubscription;
	/**
	 * On a phone the icon is square: with W=1080 and P=20, itemWidth is 1040 and the icon is
	 * 5*1040/11-20, about 452 px. On a tablet two cards share the row: with H=1200, itemWidth=570,
	 * imgWidth≈316.7, side padding≈39.6 and height≈237.5.
	 */
	public void loadData(Subscription subscription) {
		mSubscription = subscription;
		float itemWidth = width - Constant.APP_PADDING * 2;
		float imgWidth = (5 * itemWidth / 11) - Constant.APP_PADDING;
		float imgHeight = imgWidth;
		float imgPadding = 0;

		int itemPadding = Constant.APP_PADDING;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dataPlanItemMainView
				.getLayoutParams();
		// These margins belong to the params object that is assigned back after the tablet branch.
		lp.setMargins(0, itemPadding, 0, 0);
		if (isLastItem) {
			lp.setMargins(0, itemPadding, 0, itemPadding);
		}

		if (Util.isTablet(mContext)) {
			width = Constant.SIZE.SCREEN_H;
			itemWidth = (width - Constant.APP_PADDING * 3) / 2;
			imgWidth = (5 * itemWidth / 9);
			dataPlanItemMainView.getLayoutParams().width = (int) itemWidth;

			itemPadding = Constant.APP_PADDING;
			lp.setMargins(itemPadding / 2, itemPadding, itemPadding / 2, 0);
			imgPadding = (float) (imgWidth * 0.25 / 2);
			imgHeight = imgWidth - imgPadding * 2;
			
			if (isLastItem) {
				lp.setMargins(itemPadding / 2, itemPadding, itemPadding / 2,
						itemPadding);
			}
		}

		dataPlanItemMainView.setLayoutParams(lp);
		String title = subscription.packageTitle;
		String titleLine1 = "";
		String titleLine2 = "";
		int splitIdx = -1;
		// Title lines stay empty for other languages or when no marker is found; "24 hour pass"
		// splits after "hour" into "24 hour" and "pass", with one separator character skipped.
		if (!TextUtils.isEmpty(title)) {
			if("en_us".equals(Constant.SELECTED_LANG)){
				splitIdx = title.indexOf("hour");
				if (splitIdx != -1) {
					splitIdx += 4;
				}
			}else if("hu_hu".equals(Constant.SELECTED_LANG)){
				splitIdx = title.indexOf("\u00f3ra");
				if (splitIdx != -1) {
					splitIdx += 3;
				}
				// The longer marker, when present, takes priority over the shorter one.
				if(title.indexOf("\u00f3ras")!=-1){
					splitIdx = title.indexOf("\u00f3ras") + 4;
				}
			}
		}
		if (splitIdx != -1) {
			titleLine1 = title.substring(0, splitIdx);
			titleLine2 = title.substring(Math.min(splitIdx + 1, title.length()), title.length());
		}
		
		// subscription.price must be non-null.
		String price = subscription.price.toLowerCase();
		String[] priceSplit = new String[0];
		if (!TextUtils.isEmpty(price)) {
			// Splits at each digit-to-non-digit boundary outside a decimal number, so "990ft/day" gives "990" and "ft/day".
			priceSplit = price.split("(?<=\\d)(?=\\D)(?![.,]\\d)");
		}
		tvTitleLine1.setText(titleLine1);
		tvTitleLine2.setText(titleLine2);
		// With a single part, such as "990", the price views keep their earlier text.
		if (priceSplit.length > 1) {
			tvPrice.setText(priceSplit[0].trim());
			tvPriceUnit.setText(priceSplit[1].trim());
		}

		String orderText = MessageUtil.getMessage("dataplan.order_button");

		tvButtonText.setText(orderText);

		ivLargeIcon.getLayoutParams().width = (int) imgWidth;
		ivLargeIcon.getLayoutParams().height = (int) imgHeight;
		ivLargeIcon.setPadding((int) imgPadding, 0, (int) imgPadding, 0);
		ivLargeIcon.setImageUrl(subscription.packageImage, OTTApplication
				.getInstance().getImageLoader());
		// Makes the text block as tall as the icon so the two line up.
		rlMetadata.getLayoutParams().height = (int) imgHeight;
	}

	@Click(R.id.btnOrder)
	public void btnOrderClick() {
		// Anonymous users first close the plan screen and then open anonymous login.
		if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
			ScreenNavigation.getInstance().closeDataPlanFragment();
			ScreenNavigation.getInstance().initLoginAnonymousFragment();
		} else {
			SubscriptionBUS.displaySubscriptionScreen(mSubscription,
					new SubscriptionCallBack(), true);
		}
	}

	/**
	 * Adds nothing to the base result handling.
	 */
	public class SubscriptionCallBack extends SubscriptionBUS {
		@Override
		public void sendSubscriptionResult(boolean isSuccess) {
			super.sendSubscriptionResult(isSuccess);

		}
	}
}
