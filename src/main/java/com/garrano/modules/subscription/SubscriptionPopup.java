/*
 * Builds the subscription popups and moves the user through a purchase or cancellation, with every
 * popup held in the one static slot mDialog. The package chooser shows a selected package and any
 * others. Clicking one closes the chooser and opens the confirm popup, which stores that package's
 * ids and type in static fields and loads the matching messages. OK hands those values to the
 * delegate's processSubscription. The dialog then either switches in place to a processing state
 * or is replaced by a separate progress dialog, and the matching processSubscriptionResult
 * overload later rewrites it with the outcome. The delegate is told of each user action, and
 * package images load in the background through DownloadImageTask.
 */
package com.garrano.modules.subscription;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Subscription;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class SubscriptionPopup {
	/**
	 * The one popup shared by every method here; null means none is open. Each close path
	 * dismisses it and sets it back to null, so the next show call gets past its guard.
	 */
	public static Dialog mDialog = null;
	/**
	 * Set by showSubscriptionPopup from the chosen package and read later by its OK, cancel and
	 * tracking code. Because they are static, opening another confirm popup overwrites them.
	 */
	public static String mPackageSubscriptionId = "";
	public static String mPackageProductId = "";
	public static SUBCRIPTION_TYPE mPackageSubscriptionType;
	/**
	 * Texts filled by settupMessages: the process message is shown while ordering, error and
	 * success by processSubscriptionResult(boolean, delegate), and the product subscription
	 * message heads the confirm popup. For type INFO only the process message is refreshed, so the
	 * other three keep whatever was last loaded.
	 */
	private static String mPackageProcessMessage = "";
	private static String mPackageErrorMessage = "";
	private static String mPackageSuccessMessage = "";
	private static String mPackageProductSubscriptionMessage = "";

	/**
	 * Values sent to the delegate's sendSubscriptionAction as the user clicks, dismisses or
	 * cancels a popup.
	 */
	public static enum SUBSCRIPTION_ACTION {
		OK, CONFIRM, DISMISS, BUY, CANCEL
	}

	/**
	 * Type passed to processSubscription. INFO selects no type-specific messages in
	 * settupMessages.
	 */
	public static enum SUBCRIPTION_TYPE {
		BUY, CANCEL, INFO
	}

	public interface SubscriptionDelegate {
		void sendSubscriptionResult(boolean isSuccess);

		void sendSubscriptionAction(SUBSCRIPTION_ACTION action);

		void processSubscription(String subscriptionProductId,
				String productPid, SUBCRIPTION_TYPE type);

		void setSubscriptionFragmentDelegate(
				SubscriptionBUS.SubscriptionFragmentDelegate delegate);
	}

	/**
	 * Shows the package chooser and returns true, or returns false if a popup is already showing
	 * or no package is given at all. max_height_int and location_y_int are in dp, and each package
	 * row leads to the confirm popup with type BUY.
	 */
	public static boolean showPosteClickPackagePopup(final Context context,
			Subscription[] subscription_selected,
			Subscription[] subscription_more, String dismiss_text,
			String confirm_text, String buy_product_btn_txt,
			int location_y_int, int max_height_int,
			final SubscriptionDelegate delegate) {

		MainActivity.getInstance().mSpinner.hide();

		Log.d("PSL", "CustomAlert showPosteClickPackagePopup inside");

		// A popup that is still showing blocks this call; a stored one that is no longer showing
		// is discarded.
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				Log.i("PSL", "CustomAlert showPosteClickPackagePopup return");

				return false;
			} else {
				mDialog = null;
			}
		}

		String selectedHeader = MessageUtil.getMessage("buy_package_heading1");
		String otherHeader = MessageUtil.getMessage("buy_package_heading2");
		// The dialog is created and stored before the package checks below. A false return at
		// those checks therefore leaves an unshown dialog in mDialog, which the next show call
		// discards because it is not showing.
		mDialog = new Dialog(context);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.custom_popup_mini_pkg);

		// With no selected package, the first entry of subscription_more is promoted. For example,
		// more [A, B, C] becomes selected [A] and more [B, C], while more [A] becomes selected [A]
		// and more null. The local subscriptionSelected stays null on this path.
		Subscription subscriptionSelected = null;
		if (subscription_selected != null && subscription_selected.length != 0) {
			subscriptionSelected = subscription_selected[0];
		} else {
			if (subscription_more != null) {
				if (subscription_more.length == 0) {
					return false;
				} else {
					if (subscription_more.length == 1) {
						Subscription[] tmpSlected = new Subscription[1];
						tmpSlected[0] = subscription_more[0];
						subscription_selected = tmpSlected;
						subscription_more = null;
					} else if (subscription_more.length > 1) {
						Subscription[] tmpSlected = new Subscription[1];
						tmpSlected[0] = subscription_more[0];
						subscription_selected = tmpSlected;
						Subscription[] tmpMore = new Subscription[subscription_more.length - 1];
						for (int i = 1; i < subscription_more.length; i++) {
							Subscription thisPkgBean = subscription_more[i];
							tmpMore[i - 1] = thisPkgBean;
						}

						subscription_more = tmpMore;
					}
				}
			} else {
				return false;

			}
		}

		// The height limit is converted to pixels; zero or a negative value means the full screen
		// height.
		int dialog_max_height;
		if (max_height_int > 0) {
			dialog_max_height = (int) Util.convertDPIToPixel(max_height_int,
					context);
		} else {
			dialog_max_height = Constant.SIZE.SCREEN_H;
		}

		// Estimated content height is rows times row height, plus the footer, the header, and half
		// a header for the "more" label. With 1 selected and 2 more, rows of 100px, footer 60 and
		// header 40, the total is 300 + 60 + 40 + 20 = 420.
		int list_height = ((subscription_selected.length + (subscription_more == null ? 0
				: subscription_more.length)) * (int) context.getResources()
				.getDimension(R.dimen.custom_popup_mini_pkg_item_height));
		int footer_height = (int) context.getResources().getDimension(
				R.dimen.custom_popup_mini_pkg_info_dismiss_height);
		int selected_pkg_txt_height = (int) context.getResources()
				.getDimension(R.dimen.custom_popup_mini_pkg_info_header_height);
		int more_pkg_txt_height = selected_pkg_txt_height / 2;
		int total_height = list_height + footer_height + selected_pkg_txt_height
				+ more_pkg_txt_height;

		// Only when the estimate exceeds the limit are the window height and vertical offset set;
		// otherwise location_y_int is not applied. With the 420 above and a limit of 400, the
		// window becomes 400px and the scroll view 340px.
		if (total_height > dialog_max_height) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(mDialog.getWindow().getAttributes());
			lp.height = dialog_max_height;
			lp.y = (int) Util.convertDPIToPixel(location_y_int, context);
			mDialog.getWindow().setAttributes(lp);

			// The scroll view gets the window height minus the footer, so the dismiss button stays
			// on screen below the scrolling list.
			LayoutParams layout_param = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (dialog_max_height
							- footer_height));
			ScrollView scrollView = (ScrollView) mDialog
					.findViewById(R.id.scroll_view);
			scrollView.setLayoutParams(layout_param);
		}

		TextView selected_pkg_header_tv = (TextView) mDialog
				.findViewById(R.id.custom_popup_mini_pkg_alert_selected_pkg_tv);
		selected_pkg_header_tv.setText(Html.fromHtml(selectedHeader));

		LinearLayout selectedPkgll = (LinearLayout) mDialog
				.findViewById(R.id.custom_popup_mini_pkg_alert_selected_pkg_item_ll);
		// Only the first entry is shown; any further entries of subscription_selected only add to
		// the height estimate above.
		final Subscription miniPackage_selected = subscription_selected[0];

		ImageView selected_pkg_img_view = (ImageView) selectedPkgll
				.findViewById(R.id.item_image);
		ProgressBar progressBar = (ProgressBar) selectedPkgll
				.findViewById(R.id.progressBar);
		// The image downloads in the background while the row's progress bar is visible.
		DownloadImageTask task = new DownloadImageTask(selected_pkg_img_view,
				progressBar);
		task.execute(miniPackage_selected.marketingPackageImage);

		TextView selected_pkg_left_top_tv = (TextView) selectedPkgll
				.findViewById(R.id.item_left_top_text);
		selected_pkg_left_top_tv.setText(Html
				.fromHtml(miniPackage_selected.marketingPrice + "<br>"
						+ miniPackage_selected.marketingInformation1));

		TextView selected_pkg_right_top_tv = (TextView) selectedPkgll
				.findViewById(R.id.item_right_top_text);
		selected_pkg_right_top_tv.setText(Html
				.fromHtml(miniPackage_selected.marketingInformation2));

		final SUBCRIPTION_TYPE _typeSelected = SUBCRIPTION_TYPE.BUY;
		Button selected_pkg_buy_btn = (Button) selectedPkgll
				.findViewById(R.id.buy_btn);
		selected_pkg_buy_btn.setText(buy_product_btn_txt + " \""
				+ miniPackage_selected.packageTitle + "\"");
		// The button and the whole row both dismiss this popup and clear the slot first; without
		// that, showSubscriptionPopup's guard would return false. Only the button click sends the
		// buy tracking event.
		selected_pkg_buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mDialog = null;
				if (delegate != null) {
					delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.BUY);
				}

				showSubscriptionPopup(context, miniPackage_selected,
						_typeSelected, confirm_text, dismiss_text, delegate);

				GAFlurryHandler.getInstance().doTrackingInLargePopupForBuy(
						miniPackage_selected.subscriptionProductPid);
			}
		});

		selectedPkgll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mDialog = null;
				if (delegate != null) {
					delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.BUY);
				}
				showSubscriptionPopup(context, miniPackage_selected,
						_typeSelected, confirm_text, dismiss_text, delegate);

			}
		});

		// One row is inflated per extra package, each followed by a 20dp spacer view.
		if (subscription_more != null && subscription_more.length != 0) {
			TextView more_pkg_tv = (TextView) mDialog
					.findViewById(R.id.custom_popup_mini_pkg_alert_more_pkg_tv);
			more_pkg_tv.setText(Html.fromHtml(otherHeader));

			LinearLayout more_pkg_ll = (LinearLayout) mDialog
					.findViewById(R.id.custom_popup_mini_pkg_alert_more_pkg_item_ll);

			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < subscription_more.length; i++) {

				final Subscription miniPackage = subscription_more[i];

				View custom_popup_mini_pkg_more_item = inflator.inflate(
						R.layout.custom_popup_mini_pkg_item, null);

				ImageView more_pkg_img_view = (ImageView) custom_popup_mini_pkg_more_item
						.findViewById(R.id.item_image);
				ProgressBar more_progressBar = (ProgressBar) custom_popup_mini_pkg_more_item
						.findViewById(R.id.progressBar);
				DownloadImageTask moreTask = new DownloadImageTask(
						more_pkg_img_view, more_progressBar);
				moreTask.execute(miniPackage.marketingPackageImage);

				TextView more_pkg_left_top_tv = (TextView) custom_popup_mini_pkg_more_item
						.findViewById(R.id.item_left_top_text);
				more_pkg_left_top_tv.setText(Html.fromHtml(miniPackage.marketingPrice + "<br>" + miniPackage.marketingInformation1));

				
				TextView more_pkg_right_top_tv = (TextView) custom_popup_mini_pkg_more_item
						.findViewById(R.id.item_right_top_text);
				more_pkg_right_top_tv.setText(Html
						.fromHtml(miniPackage.marketingInformation2));

				final SUBCRIPTION_TYPE _type = SUBCRIPTION_TYPE.BUY;
				Button more_pkg_buy_btn = (Button) custom_popup_mini_pkg_more_item
						.findViewById(R.id.buy_btn);
				more_pkg_buy_btn.setText(buy_product_btn_txt + " \""
						+ miniPackage.packageTitle + "\"");

				more_pkg_buy_btn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();
								mDialog = null;
								if (delegate != null) {
									delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.BUY);
								}
								showSubscriptionPopup(context, miniPackage,
										_type, confirm_text, dismiss_text, delegate);
							}
						});

				custom_popup_mini_pkg_more_item
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();
								mDialog = null;
								if (delegate != null) {
									delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.BUY);
								}
								showSubscriptionPopup(context, miniPackage,
										_type, confirm_text, dismiss_text, delegate);
							}
						});

				more_pkg_ll.addView(custom_popup_mini_pkg_more_item);

				View spaceView = new View(context);
				spaceView.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, (int) Util
								.convertDPIToPixel(20, context)));
				more_pkg_ll.addView(spaceView);
			}
		}

		// This is null when the selected package was promoted from subscription_more, and in that
		// case the dismiss tracking below is skipped.
		final Subscription thisSubscription = subscriptionSelected;

		Button mini_pkg_dismiss_btn = (Button) mDialog
				.findViewById(R.id.button_dismiss);
		mini_pkg_dismiss_btn.setText(dismiss_text);
		mini_pkg_dismiss_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					if (delegate != null) {
						delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.DISMISS);
					}
					mDialog.dismiss();
					mDialog = null;
				}
				if (thisSubscription != null) {
					GAFlurryHandler.getInstance()
							.doTrackingInLargePopupForDismiss(
									thisSubscription.subscriptionProductPid);
				}
			}
		});

		Log.i("PSL", "CustomAlert showPosteClickPackagePopup DONE");

		// Back press or an outside touch reports CANCEL before the slot is cleared.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mDialog != null) {
					if (delegate != null) {
						delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.CANCEL);
					}
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});

		mDialog.show();

		return true;
	}

	/**
	 * Shows the confirm popup for one package and returns true, or returns false while another
	 * popup is showing. subscriptionSelected must not be null. OK starts processing through the
	 * delegate, and the cancel button closes the popup.
	 */
	public static boolean showSubscriptionPopup(Context context,
			Subscription subscriptionSelected, SUBCRIPTION_TYPE _type,
			String confirm_text, String dismiss_text,
			final SubscriptionDelegate delegate) {

		Log.d("PSL", "CustomAlert showSubscriptionPopup");

		if (mDialog != null) {
			if (mDialog.isShowing()) {
				Log.d("PSL", "CustomAlert showSubscriptionPopup return");

				return false;
			} else {
				mDialog = null;
			}
		}

		// These must be set before settupMessages, which switches on the type. A null _type would
		// make that switch throw NullPointerException.
		mPackageSubscriptionId = subscriptionSelected.subscriptionProductPid;
		mPackageProductId = subscriptionSelected.productPid;
		mPackageSubscriptionType = _type;
		settupMessages();

		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.subscription_popup_layout);
		// Because it is not cancelable, back press and outside touch do not cancel it; the cancel
		// listener below runs only on an explicit cancel().
		mDialog.setCancelable(false);

		TextView pkg_header_tv = (TextView) mDialog
				.findViewById(R.id.pkg_header_tv);
		pkg_header_tv.setText(Html.fromHtml(mPackageProductSubscriptionMessage));
		pkg_header_tv.setVisibility(View.VISIBLE);

		LinearLayout ll_subscription_list_holder = (LinearLayout) mDialog
				.findViewById(R.id.ll_subscription_list_holder);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subscription_main_row = layoutInflater.inflate(
				R.layout.subscription_popup_row, null);
		ImageView img_pkg_name = (ImageView) subscription_main_row
				.findViewById(R.id.img_pkg_name);
		TextView txt_pkg_name = (TextView) subscription_main_row
				.findViewById(R.id.txt_pkg_name);

		// A package title is preferred. Otherwise the image is fetched synchronously inside this
		// call, unlike DownloadImageTask. If there is no URL or the fetch fails, both views keep
		// their layout visibility.
		if (!TextUtils.isEmpty(subscriptionSelected.packageTitle)) {
			Log.d("PSL", "CustomAlert showSubscriptionPopup package_title:"
					+ subscriptionSelected.packageTitle);

			txt_pkg_name.setText(subscriptionSelected.packageTitle);
			img_pkg_name.setVisibility(View.INVISIBLE);
			txt_pkg_name.setVisibility(View.VISIBLE);
		} else {
			Drawable drawableImage = null;

			Log.d("PSL", "CustomAlert showSubscriptionPopup imageSrc:"
					+ subscriptionSelected.packageImage);
			try {
				if (!TextUtils.isEmpty(subscriptionSelected.packageImage)) {
					InputStream is = (InputStream) new URL(
							subscriptionSelected.packageImage).getContent();
					drawableImage = Drawable.createFromStream(is, "src");
				}
			} catch (MalformedURLException e) {
				Log.e("PSL",
						"CustomAlert showSubscriptionPopup MalformedURLException:"
								+ e.getLocalizedMessage());

				e.printStackTrace();
			} catch (IOException e) {
				Log.e("PSL", "CustomAlert showSubscriptionPopup IOException:"
						+ e.getLocalizedMessage());

				e.printStackTrace();
			}

			if (drawableImage != null) {
				img_pkg_name.setImageDrawable(drawableImage);
				img_pkg_name.setVisibility(View.VISIBLE);
				txt_pkg_name.setVisibility(View.INVISIBLE);
			}
		}

		TextView txt_pkg_price = (TextView) subscription_main_row
				.findViewById(R.id.txt_pkg_price);
		txt_pkg_price.setText(subscriptionSelected.price);

		ll_subscription_list_holder.addView(subscription_main_row);

		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				GAFlurryHandler.getInstance().doTracingForUnsubscribe(
						"Unsubcribe: User dismisses", mPackageSubscriptionId);

				if (mDialog != null) {
					if (delegate != null) {
						delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.CANCEL);
					}
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});

		// Processing Width for Sub popup
		LinearLayout ll_layout_button = (LinearLayout) mDialog
				.findViewById(R.id.btn_holder_button_layout);
		// On tablets wider than 370dp the button row is held at 370dp instead of the layout width.
		if (Util.isTablet(context)
				&& Util.convertPixelsToDp(Constant.SIZE.SCREEN_W, context) > 370) {
			ll_layout_button.setLayoutParams(new LinearLayout.LayoutParams(
					(int) Util.convertDPIToPixel(Math.round(370), context),
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		mDialog.getWindow().getAttributes().width = Constant.SIZE.SUBSCRIPTION_WIDTH;

		Button btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancel);
		// An empty label falls back to the localized default; a given one is upper-cased in the
		// device locale. The OK button below does the same.
		if (TextUtils.isEmpty(dismiss_text)) {
			btn_cancel.setText(MessageUtil.getMessage("cancel"));
		} else {
			btn_cancel.setText(dismiss_text.toUpperCase(Locale.getDefault()));
		}

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAFlurryHandler.getInstance().doTracingForUnsubscribe(
						"Unsubcribe: User dismisses", mPackageSubscriptionId);

				if (mDialog != null) {
					if (delegate != null) {
						delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.CANCEL);
					}
					mDialog.dismiss();
					mDialog = null;
				}
				GAFlurryHandler.getInstance().doTrackingInSmallPopupForCancel(
						mPackageSubscriptionId, mPackageSubscriptionType);
			}
		});

		Button btn_ok = (Button) mDialog.findViewById(R.id.btn_ok);
		if (TextUtils.isEmpty(confirm_text)) {
			btn_ok.setText(MessageUtil.getMessage("ok"));
		} else {
			btn_ok.setText(confirm_text.toUpperCase(Locale.getDefault()));
		}

		// With a delegate, OK sends CONFIRM and then processSubscription with the stored ids and
		// type; without one, nothing is processed but the popup still changes state. If
		// subscriptionFullScreenEnable is false, this dialog becomes the processing view and waits
		// for processSubscriptionResult(boolean, delegate). If it is true, the dialog is replaced
		// by the progress dialog, which waits for the three-argument overload.
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View viewOkBtn) {
				if (delegate != null) {
					GAFlurryHandler.getInstance().doTracingForUnsubscribe(
							"Unsubcribe: User confirms",
							mPackageSubscriptionId);
					delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.CONFIRM);
					delegate.processSubscription(mPackageSubscriptionId,
							mPackageProductId, mPackageSubscriptionType);
				}

				if (mDialog != null) {
					if (!WebCMSDataManager.getInstance().getConfig().subscriptionFullScreenEnable) {
						TextView pkg_header_tv = (TextView) mDialog
								.findViewById(R.id.pkg_header_tv);
						pkg_header_tv.setText(Html
								.fromHtml(mPackageProcessMessage));
						pkg_header_tv.setVisibility(View.VISIBLE);

						mDialog.findViewById(R.id.progress_bar).setVisibility(
								View.VISIBLE);

						mDialog.findViewById(R.id.view_divider).setVisibility(
								View.INVISIBLE);
						mDialog.findViewById(R.id.ll_subscription_list_holder)
								.setVisibility(View.INVISIBLE);
						mDialog.findViewById(R.id.btn_ok).setVisibility(
								View.INVISIBLE);
						mDialog.findViewById(R.id.btn_ok_center).setVisibility(
								View.INVISIBLE);
						mDialog.findViewById(R.id.btn_cancel).setVisibility(
								View.INVISIBLE);
						mDialog.findViewById(R.id.btn_holder_layout)
								.setVisibility(View.INVISIBLE);
					} else {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
							// Passing false selects the "cancel_process" text, whatever the stored
							// type.
							showProgressSubscriptionDialog(context, false);
						}
					}
				}
				GAFlurryHandler.getInstance().doTrackingInSmallPopupForOK(
						mPackageSubscriptionId, mPackageSubscriptionType);
			}
		});

		// The centre button is labelled with the cancel text and reports OK.
		// processSubscriptionResult later replaces its listener so that it also delivers the
		// result.
		Button btn_ok_center = (Button) mDialog.findViewById(R.id.btn_ok_center);
		btn_ok_center.setText(MessageUtil.getMessage("cancel"));

		btn_ok_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					if (delegate != null) {
						delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.OK);
					}
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});

		Log.d("PSL", "CustomAlert showSubscriptionPopup DONE");

		mDialog.show();

		return true;
	}

	/**
	 * Turns the in-place processing view into a result view with the success or error message. It
	 * does nothing if no popup is open. It assumes mDialog still holds the confirm layout, since
	 * it looks up that layout's views.
	 */
	public static void processSubscriptionResult(final boolean result,
			final SubscriptionDelegate delegate) {

		if (mDialog != null) {

			TextView pkg_header_tv = (TextView) mDialog
					.findViewById(R.id.pkg_header_tv);
			if (result == true) {
				pkg_header_tv.setText(Html.fromHtml(mPackageSuccessMessage));
			} else {
				pkg_header_tv.setText(Html.fromHtml(mPackageErrorMessage));
			}
			pkg_header_tv.setVisibility(View.VISIBLE);

			Button btn_ok_center = (Button) mDialog
					.findViewById(R.id.btn_ok_center);
			// The new listener sends sendSubscriptionResult before OK, then closes the popup.
			btn_ok_center.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("PSL",
							"CustomAlert processSubscriptionResult btn_ok_center onClick result:"
									+ result);

					if (delegate != null) {
						delegate.sendSubscriptionResult(result);
						delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.OK);
					}
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
				}
			});

			LinearLayout ll_subscription_list_holder = (LinearLayout) mDialog
					.findViewById(R.id.ll_subscription_list_holder);
			ll_subscription_list_holder.setVisibility(View.VISIBLE);

			TextView txt_pkg_price = (TextView) ll_subscription_list_holder
					.findViewById(R.id.txt_pkg_price);

			// The price view is looked up inside the list holder and may be absent, so it is
			// hidden only when found.
			if (txt_pkg_price != null) {
				txt_pkg_price.setVisibility(View.INVISIBLE);
			}

			mDialog.findViewById(R.id.view_divider)
					.setVisibility(View.VISIBLE);
			mDialog.findViewById(R.id.btn_ok).setVisibility(View.INVISIBLE);
			mDialog.findViewById(R.id.btn_cancel)
					.setVisibility(View.INVISIBLE);
			mDialog.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
			mDialog.findViewById(R.id.btn_holder_layout).setVisibility(View.VISIBLE);
			btn_ok_center.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows an information list of packages and returns true, or returns false while another popup
	 * is showing. subscriptions must not be null. An empty array shows the all-subscribed message;
	 * otherwise the help text is shown, with one row per package only when
	 * subscriptionHelperShowAll is set. Dismiss only closes it and reports nothing to any
	 * delegate.
	 */
	public static boolean showAddSubscriptionHelpInfoPopup(Context context,
			Subscription[] subscriptions, String dismiss_text,
			int location_y_int, int max_height_int) {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				return false;
			} else {
				mDialog = null;
			}
		}

		mDialog = new Dialog(context);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.custom_popup_mini_pkg_info);
		LinearLayout pkg_ll = (LinearLayout) mDialog
				.findViewById(R.id.custom_popup_mini_pkg_info_alert_pkg_item_ll);

		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (subscriptions.length == 0) {
			TextView allSubscribedTextView = (TextView) mDialog
					.findViewById(R.id.custom_popup_mini_pkg_info_alert_pkg_all_subscribed_msg);
			allSubscribedTextView.setVisibility(View.VISIBLE);
			allSubscribedTextView.setText(Html.fromHtml(MessageUtil
					.getMessage("all_packages_subscribed_msg")));
		} else {
			TextView pkg_tv = (TextView) mDialog
					.findViewById(R.id.custom_popup_mini_pkg_info_alert_pkg_tv);
			pkg_tv.setText(Html.fromHtml(MessageUtil
					.getMessage("add_subscription_help_message")));

			if (WebCMSDataManager.getInstance().getConfig().subscriptionHelperShowAll) {
				for (int i = 0; i != subscriptions.length; i++) {
					View custom_popup_mini_pkg_info_item = inflator.inflate(
							R.layout.custom_popup_mini_pkg_info_item, null);

					ImageView pkg_img_view = (ImageView) custom_popup_mini_pkg_info_item
							.findViewById(R.id.item_image);
					ProgressBar more_progressBar = (ProgressBar) custom_popup_mini_pkg_info_item
							.findViewById(R.id.progressBar);
					DownloadImageTask task = new DownloadImageTask(
							pkg_img_view, more_progressBar);
					task.execute(subscriptions[i].marketingPackageImage);

					TextView pkg_left_top_tv = (TextView) custom_popup_mini_pkg_info_item
							.findViewById(R.id.item_left_top_text);
					pkg_left_top_tv.setText(Html
							.fromHtml(subscriptions[i].marketingPrice + "<br>"
									+ subscriptions[i].marketingInformation1));

					TextView pkg_right_top_tv = (TextView) custom_popup_mini_pkg_info_item
							.findViewById(R.id.item_right_top_text);
					pkg_right_top_tv
							.setText(Html
									.fromHtml(subscriptions[i].marketingInformation2));

					pkg_ll.addView(custom_popup_mini_pkg_info_item);

					View spaceView = new View(context);
					spaceView.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, (int) Util
									.convertDPIToPixel(20, context)));
					pkg_ll.addView(spaceView);
				}
			}
		}

		Button mButtonDismiss = (Button) mDialog
				.findViewById(R.id.button_dismiss);
		mButtonDismiss.setVisibility(View.VISIBLE);
		mButtonDismiss.setText(dismiss_text);
		mButtonDismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});

		mDialog.show();

		return true;
	}

	// set up global messages
	private static void settupMessages() {
		mPackageProcessMessage = MessageUtil.getMessage("ordering_process");

		switch (mPackageSubscriptionType) {
		case BUY:
			mPackageErrorMessage = MessageUtil.getMessage("add_error");
			mPackageSuccessMessage = MessageUtil.getMessage("add_success");
			mPackageProductSubscriptionMessage = MessageUtil
					.getMessage("add_subscription_message");
			break;
		case CANCEL:
			mPackageErrorMessage = MessageUtil.getMessage("cancel_error");
			mPackageSuccessMessage = MessageUtil.getMessage("cancel_success");
			mPackageProductSubscriptionMessage = MessageUtil
					.getMessage("cancel_subscription_message");
			break;
		default:
			break;
		}
	}

	/**
	 * Loads one image off the UI thread into a row. The progress bar is shown before the work
	 * starts and removed when it ends, and a null result leaves the image view unchanged.
	 */
	private static class DownloadImageTask extends
			AsyncTask<String, Integer, Drawable> {
		private ImageView imageView;
		private ProgressBar progressbar;

		public DownloadImageTask(ImageView imageView, ProgressBar progressbar) {
			this.imageView = imageView;
			this.progressbar = progressbar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (this.progressbar != null) {
				this.progressbar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Drawable doInBackground(String... imgurl) {
			// Only the first argument is used as the image address.
			return Util.downloadImageDrawable(imgurl[0].toString());
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);

			final Drawable drawable = result;
			if (this.imageView != null && drawable != null) {
				this.imageView.setImageDrawable(drawable);
			}
			if (this.progressbar != null) {
				this.progressbar.setVisibility(View.GONE);
			}
		}
	}

	// *********************************************//
	// ************ Call Processing *************//
	// *******************************************//
	public static boolean showProgressSubscriptionDialog(final Context context,
			boolean isAddSubscription) {
		Log.d("PSL", "showProgressSubscriptionDialog");
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				Log.i("PSL",
						"CustomAlert showProgressSubscriptionDialog return");
				return false;
			} else {
				mDialog = null;
			}
		}

		mDialog = new Dialog(context);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.custom_popup_progress_subscription);
		mDialog.getWindow().getAttributes().width = Constant.SIZE.SUBSCRIPTION_WIDTH * 4 / 5;
		mDialog.setCancelable(false);

		TextView tvProgressSubscription = (TextView) mDialog
				.findViewById(R.id.lbl_content_subscription);
		
		tvProgressSubscription.setText(MessageUtil.getMessage(isAddSubscription == true ? "add_process"
						: "cancel_process"));

		mDialog.show();
		return true;
	}

	/**
	 * Changes the progress dialog into a result view: the spinner is removed and a close button
	 * appears. The message comes from both flags; for example, isAdd false with result true gives
	 * "cancel_success". It does nothing if no popup is open.
	 */
	public static void processSubscriptionResult(final boolean isAdd,
			final boolean result, final SubscriptionDelegate delegate) {

		if (mDialog != null) {
			TextView resultSubscription = (TextView) mDialog
					.findViewById(R.id.lbl_content_subscription);
			ProgressBar progressBar = (ProgressBar) mDialog
					.findViewById(R.id.progressbar_subscription);
			Button btnOk = (Button) mDialog.findViewById(R.id.btn_progress_btn);
			View dividerView = mDialog
					.findViewById(R.id.subscription_divider_view);

			btnOk.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			btnOk.setText(MessageUtil.getMessage("close"));
			String resultMessage;
			if (isAdd) {
				resultMessage = MessageUtil.getMessage(result ? "add_success"
						: "add_error");
			} else {
				resultMessage = MessageUtil
						.getMessage(result ? "cancel_success" : "cancel_error");
			}

			resultSubscription.setText(Html.fromHtml(resultMessage));

			// Close delivers the result and then OK to the delegate. It closes the order
			// subscription screen if that fragment is present, and only then dismisses the dialog.
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (delegate != null) {
						delegate.sendSubscriptionResult(result);
						delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.OK);
					}

					Fragment orderFragment = MainActivity.getInstance()
							.getSupportFragmentManager()
							.findFragmentByTag(Constant.PAGES.ORDER_SUBSCRIPTION);
					if (orderFragment != null) {
						ScreenNavigation.getInstance()
								.closeSubscriptionFragment();
					}
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
				}
			});

		}
	}

	/**
	 * Shows a plain-text message in the progress layout, already in its finished state with a
	 * close button. The check above has an empty body, so the slot is replaced whether or not a
	 * popup is showing. Close reports OK only and clears the slot.
	 */
	public static void showInfomationOfSubscription(final Context context,
			String massageInfo, final SubscriptionDelegate delegate) {
		if (mDialog != null) {

		}

		mDialog = new Dialog(context);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.custom_popup_progress_subscription);
		mDialog.getWindow().getAttributes().width = Constant.SIZE.SUBSCRIPTION_WIDTH * 4 / 5;
		mDialog.setCancelable(false);

		TextView subScriptionInfo = (TextView) mDialog
				.findViewById(R.id.lbl_content_subscription);
		ProgressBar progressBar = (ProgressBar) mDialog
				.findViewById(R.id.progressbar_subscription);
		Button btnOk = (Button) mDialog.findViewById(R.id.btn_progress_btn);
		View dividerView = mDialog
				.findViewById(R.id.subscription_divider_view);

		btnOk.setVisibility(View.VISIBLE);
		dividerView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		btnOk.setText(MessageUtil.getMessage("close"));
		// The message is set as plain text, not through Html.fromHtml as the other popups do.
		subScriptionInfo.setText(massageInfo);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.sendSubscriptionAction(SUBSCRIPTION_ACTION.OK);
				}
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
		mDialog.show();

	}

}
