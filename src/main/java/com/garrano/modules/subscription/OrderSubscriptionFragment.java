/*
 * Shows one subscription package full screen and lets the user order it or go back to the player.
 * On order, the fragment registers itself with the SubscriptionDelegate as the result receiver and
 * starts the request. The delegate later calls processSubscriptionResult, which stores the
 * outcome, hides the order button and re-enables back. Back reports that stored outcome to the
 * delegate, closes the fragment, reopens the Chromecast controller once if flagged, and shows the
 * player. The subscription, type and delegate come only from the constructor, and onCreateView
 * must bind the views before onViewCreated fills them.
 */
package com.garrano.modules.subscription;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Subscription;
import com.garrano.fragments.AbstractFragment;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.subscription.SubscriptionBUS.SubscriptionFragmentDelegate;
import com.garrano.modules.subscription.SubscriptionPopup.SUBCRIPTION_TYPE;
import com.garrano.modules.subscription.SubscriptionPopup.SUBSCRIPTION_ACTION;
import com.garrano.modules.subscription.SubscriptionPopup.SubscriptionDelegate;
import com.garrano.utils.Constant;
import com.garrano.utils.ImageCacheManager;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

@SuppressLint("ValidFragment")
public class OrderSubscriptionFragment extends AbstractFragment implements SubscriptionFragmentDelegate {

	private RelativeLayout subscriptionLayout;
	private ImageView btnBack;
	private Button btnOrder;
	private TextView tvHeaderTopBar;
	private NetworkImageView imgBackground;

	// Subscription info
	private Subscription mSubscription;
	/**
	 * Stays empty until onViewCreated copies the id from mSubscription; the order click sends
	 * whatever is held here.
	 */
	private String mPackageSubscriptionId = "";
	private String mPackageProductId = "";
	private SUBCRIPTION_TYPE mPackageSubscriptionType;

	private SubscriptionDelegate delegate;

	/**
	 * Static flag that other code sets. closeFragment consumes it and resets it to false, so the
	 * controller reopens at most once per set.
	 */
	public static boolean mShouldReopenChromecastController = false;
	private SubscriptionFragmentDelegate fragmentDelegate;

	/**
	 * Stays false until a result arrives, so backing out before any result reports false to the
	 * delegate.
	 */
	private boolean resultSubscription;

	public OrderSubscriptionFragment(Subscription subscription, SUBCRIPTION_TYPE typeSelected, SubscriptionDelegate _delegate) {
		mSubscription = subscription;
		mPackageSubscriptionType = typeSelected;

		delegate = _delegate;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscription_flow, container, false);
		// Kept so the order click can pass this fragment as the receiver of the subscription
		// result.
		fragmentDelegate = this;
		mapLayout(view);
		setEventListeners();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		boolean isBigImage = false;
		boolean isLandscapeExoplayer = false;
		// Width over height, e.g. 1920/1080 ≈ 1.78. It selects which background image variant to
		// load.
		float ratio = (float) Constant.SIZE.SCREEN_W / (float) Constant.SIZE.SCREEN_H;
		boolean isTablet = "tab".equals(Util.getDevice());
		if (ScreenNavigation.getInstance().mExoPlayerFragment != null && ScreenNavigation.getInstance().mExoPlayerFragment.isFullScreen)
		{
			isLandscapeExoplayer = true;
		}
		// The large layout is used only on a non-tablet while the player is in full screen.
		isBigImage = !isTablet && isLandscapeExoplayer ? true : false;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subscriptionLayout.getLayoutParams();
		if (isBigImage)
		{
			//Set layout
			lp.height = Constant.SIZE.SCREEN_W;
			// Example: SCREEN_W 1080 and a popup dimension of 80 give (1080-80)*40/53 ≈ 754.7,
			// which the int cast truncates to 754.
			lp.width = (int)((Constant.SIZE.SCREEN_W - getResources().getDimension(R.dimen.height_upsell_flow_popup)) * 40f/53f);
		}
		else
		{
			lp.width = Constant.SIZE.SUBSCRIPTION_WIDTH;
			lp.height = Constant.SIZE.SUBSCRIPTION_HEIGHT;
		}
		subscriptionLayout.setLayoutParams(lp);

		// The second argument is true on tablets and in the large layout, asking for the larger
		// image variant.
		imgBackground.setImageUrl(mSubscription.getBgImageUrlByRatio(ratio, isTablet || isBigImage), ImageCacheManager.getInstance().getImageLoader());

		btnOrder.setText(MessageUtil.getMessage("upsell.btn.confirm"));

		// The ids are copied here so the order listener sends the product of the displayed
		// subscription.
		mPackageSubscriptionId = mSubscription.subscriptionProductPid;
		mPackageProductId = mSubscription.productPid;
		tvHeaderTopBar.setText(mSubscription.packageTitle);
	}

	private void mapLayout(View view) {
		subscriptionLayout = (RelativeLayout)view.findViewById(R.id.subscription_layout);
		btnBack			= (ImageView)view.findViewById(R.id.btn_back_subcription);
		tvHeaderTopBar 	= (TextView)view.findViewById(R.id.lbl_top_bar_subcription);
		btnOrder 		= (Button)view.findViewById(R.id.btn_order_subscription);
		imgBackground 	= (NetworkImageView)view.findViewById(R.id.img_background_subscription);
	}

	private void setEventListeners() {
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GAFlurryHandler.getInstance().doTracingForUpSellPopup("Upsell: user cancels upsell", mSubscription.subscriptionProductPid);

				// Closing first reports the stored result to the delegate before the player is
				// shown again.
				closeFragment();

				ScreenNavigation.getInstance().showPlayer();
			}
		});
		
		btnOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if( delegate != null ) {
					// Back stays disabled while the request is pending; processSubscriptionResult
					// re-enables it.
					btnBack.setClickable(false);

					showProgressView();
					// Registering before processSubscription means the result reaches this
					// fragment instead of the popup path.
					delegate.setSubscriptionFragmentDelegate(fragmentDelegate);
					delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.CONFIRM);
					// Does nothing when no delegate was supplied, so the button is inert in that
					// case.
					delegate.processSubscription(mPackageSubscriptionId, mPackageProductId, mPackageSubscriptionType);

					GAFlurryHandler.getInstance().doTracingForUpSellPopup("Upsell: user confirms upsell", mSubscription.subscriptionProductPid);
					GAFlurryHandler.getInstance().doTrackingInSmallPopupForOK(mPackageSubscriptionId, mPackageSubscriptionType);
				}
			}
		});
	}

	@SuppressLint("DefaultLocale")
	private void showProgressView()
	{
		btnOrder.setText(MessageUtil.getMessage("loading_msg").toUpperCase());
		SubscriptionPopup.showProgressSubscriptionDialog(getActivity(), true);
	}

	@Override
	public void processSubscriptionResult(boolean result) {
		// Process UI result in pop-up
		SubscriptionPopup.processSubscriptionResult(true, result, delegate);
		// The first argument true selects the full-screen result handling in SubscriptionPopup.
		if(result) {
			GAFlurryHandler.getInstance().doTracingForUpSellPopup("Upsell: add_success", mSubscription.subscriptionProductPid);
		}
		else {
			GAFlurryHandler.getInstance().doTracingForUpSellPopup("Upsell: add_error", mSubscription.subscriptionProductPid);
		}
		resultSubscription = result;
		// Show Player
		btnOrder.setVisibility(View.INVISIBLE);
		// Hiding the order button after any result prevents a second request from this screen.
		btnBack.setClickable(true);
		ScreenNavigation.getInstance().showPlayer();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();

     // Update reference
        ScreenNavigation.getInstance().mOrderSubscription = null;
    }

    private void closeFragment() {
        // Reports the last stored result, or false if no request finished.
        if( delegate != null )
            delegate.sendSubscriptionResult(resultSubscription);

        // Check open chromecast controller or not
    	ScreenNavigation.getInstance().closeSubscriptionFragment();
    	if( mShouldReopenChromecastController ) {
    		MainActivity.getInstance().reOpenChromecastController();
    		mShouldReopenChromecastController = false;
    	}
    }

}
