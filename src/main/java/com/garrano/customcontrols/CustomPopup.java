/*
 * Shows the app's modal dialogs. A single shared CustomPopup holds one general Dialog (popup) with
 * a title, an HTML message and up to two buttons. That dialog is tagged with an integer id, so
 * callers can ask which popup is up or close it by id, and static helpers build the wifi, carrier,
 * geoblock, push-message, error and tablet-registration popups on it. A separate static dialog,
 * mDialogAdult, runs the adult-mode flow: showPopupAdultMode inflates one of four layouts by type,
 * and each of its buttons and Enter keys calls actionOfAdultPopup. That method checks the entry
 * against the static pin or password, dismisses the dialog, and reports an event plus the
 * resulting PIN to the callback. Neither dialog opens a second copy while one is already showing.
 */
package com.garrano.customcontrols;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.factories.DeviceFactory;
import com.garrano.listeners.ExoPlayerListener;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Locale;

/**
 * Instance fields hold the general popup; the adult-mode dialog and its inputs live in static
 * fields further down, apart from mInstance.
 */
public class CustomPopup {
	
	/**
	 * Created lazily by getInstance and never reset, so every caller of getInstance shares popup,
	 * popupID, mContext and mCancelableFlag.
	 */
	public static CustomPopup mInstance;
	/**
	 * Null until showPopup or setBackgroundForRegistrationTablet builds it; closePopup sets it
	 * back to null, and a builder replaces it when it is found not showing.
	 */
	public Dialog popup;
	/**
	 * Id chosen by the caller of getInstance, such as 9090 for the wifi-only popup below;
	 * closePopup sets it to -1.
	 */
	public int popupID;
	/**
	 * Context for the next Dialog constructor; getInstance only updates it while nothing is
	 * showing.
	 */
	private Context mContext;
	/**
	 * Applied to each new general popup through setCancelable; since the instance is shared, a
	 * false set once stays for later popups until changed.
	 */
	boolean mCancelableFlag = true;
	
	//Android simple popup
	public static CustomPopup getInstance(Context context, int popup_id){
		// One shared instance is reused. popupID and the context are kept while an earlier popup
		// is still showing, so whichPopupIsShowing keeps reporting the id of the shown popup.
		if (mInstance == null){
			mInstance = new CustomPopup();
		}
		// Example: while popup 9090 is showing, getInstance(ctx, 8080) returns the instance still
		// tagged 9090, and the following showPopup returns false.
		if (mInstance.popup == null || !mInstance.popup.isShowing()){
			mInstance.popupID = popup_id;
			mInstance.mContext = context;
		}
		return mInstance;
	}
	
	/**
	 * Returns true only after a new dialog is built and shown; returns false when a popup is
	 * already showing or any step throws. listener needs at least buttonCount entries.
	 */
	public boolean showPopup(String title,String message, int buttonCount,
			String[] button_texts, OnClickListener[] listener, String cb_title){
		
		
		try{
			if (popup != null){
				
				// Refuses to stack a second popup; the caller's texts and listeners are dropped.
				if (popup.isShowing()){
					
					//Do nothing
					return false;
				}else{
					
					// A dialog that is no longer showing is discarded so a fresh one is built with
					// the current mContext.
					popup = null;
				}
			}
			
			//Create a new popup
			popup = new Dialog (mContext);
			
			
			popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
			popup.setContentView(R.layout.custom_popup);
			
			popup.getWindow().setBackgroundDrawableResource(R.drawable.white_background_with_corner);
										
			setWidthPopup(popup);
			/*
			 * Fixing size for mobile in landscape mode
			 */
			if (Util.getDevice()=="mob" && Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.LANDSCAPE) {
				int width = Util.getWidthOfDevice(OTTApplication.getInstance().getCurrentActivity());
				LinearLayout ln = (LinearLayout) popup.findViewById(R.id.custom_alert_layout);
				// Subtracts 20 px from the device width reported for the current activity.
				ln.getLayoutParams().width = width - 10*2;
				ln.requestLayout();
			}
			// TextUtils.isEmpty covers both null and "", so either hides the header instead of
			// leaving an empty title bar.
			if (!TextUtils.isEmpty(title)){
				TextView header_tv = (TextView)popup.findViewById(R.id.header_tv);			
				header_tv.setText(title.toUpperCase(Locale.getDefault()));
			}else{
				TextView header_tv = (TextView)popup.findViewById(R.id.header_tv);
				header_tv.setVisibility(View.GONE);
			}
			
			
			// The message is parsed as HTML, so markup such as bold tags renders; an empty message
			// leaves message_tv as inflated.
			if (!TextUtils.isEmpty(message))
			{
				TextView header_tv = (TextView)popup.findViewById(R.id.message_tv);
				header_tv.setText(Html.fromHtml(message));		
			}
			
			// The back key dismisses only when mCancelableFlag is true; touching outside never
			// dismisses this popup.
			popup.setCancelable(mCancelableFlag);
			
			popup.setCanceledOnTouchOutside(false);
			
			// Buttons appear only when buttonCount equals the number of texts; for example, a
			// count of 2 with one text hides the whole row. A null button_texts with a positive
			// count throws, and showPopup returns false.
			if (buttonCount > 0 && buttonCount == button_texts.length){
				
			    //Create buttons
				if (buttonCount >=1){
					// The first text and listener go to button_2; the second pair goes to button_1
					// further down.
					Button btn = (Button)popup.findViewById(R.id.button_2);
					btn.setText(button_texts[0].toUpperCase(Locale.getDefault()));
					btn.setOnClickListener(listener[0]);
					// With one button, button_1 is hidden and the row is padded by a quarter of
					// the layout width on each side, converted through dp and back. For example,
					// 600 px gives about 150 px each side, leaving about 300 px for the button.
					if (buttonCount == 1) {
						 LinearLayout ln = (LinearLayout) popup.findViewById(R.id.custom_alert_layout);
						 int width = ln.getLayoutParams().width;
						 int margin = Util.convertDpToPixel(Util.convertPixelsToDp(width, mContext)/4, mContext);
						 LinearLayout ln_buttons = (LinearLayout) popup.findViewById(R.id.layout_buttons);
						 ln_buttons.setPadding(margin, 0, margin, 0);
						 Button btn1 = (Button)popup.findViewById(R.id.button_1);
						 btn1.setVisibility(View.GONE);
					}
				}
				
				if (buttonCount == 2){
					Button btn = (Button)popup.findViewById(R.id.button_1);
					btn.setText(button_texts[1].toUpperCase(Locale.getDefault()));
					btn.setOnClickListener(listener[1]);
				}
				
			}else{
				
				// INVISIBLE rather than GONE, so the empty row still keeps its height in the
				// layout.
				LinearLayout layout_bts = (LinearLayout)popup.findViewById(R.id.layout_buttons);
				
				//Hide buttons
				layout_bts.setVisibility(View.INVISIBLE);
			}
			
			popup.show();		
			
			return true;
		}catch(Exception e){
			e.printStackTrace();			
		}
		
		return false;
	}
	
	//Close popup
	public void closePopup(){
		
		// Does nothing when no popup is showing, and then popupID keeps its old value.
		if ( popup!=null && popup.isShowing())
		{
			popup.dismiss();
			
			popup = null;
			
			// Resetting the shared id makes whichPopupIsShowing and getCurrentPopupID report -1
			// afterwards.
			mInstance.popupID = -1;
		}
	}

	/**
	 * Checks the general popup first, then reports 0 for a showing adult dialog, else -1. If both
	 * are showing, the general popup's id wins.
	 */
	public static int whichPopupIsShowing() {

		if (mInstance != null && mInstance.popup != null
				&& mInstance.popup.isShowing()) {
			return mInstance.popupID;
		}
		if (mDialogAdult != null && mDialogAdult.isShowing()) {
			return 0;
		}
		return -1;
	};
	
	public void closePopupById(int id){
		// Example: closePopupById(9090) while popup 8080 is showing leaves it open.
		if (id == popupID){
			closePopup();
		}
	}
	// return current popup ID
	public int getCurrentPopupID(){
		// Reads mInstance rather than this; these are the same object when obtained through
		// getInstance. Returns the last assigned id even when nothing is showing.
		return mInstance.popupID;
	}
	
	/**
	 * Purpose: If needs the popup has attribute cancelable ?
	 * @param cancelableFlag
	 */
	public void setCancelableFlag(boolean cancelableFlag){
		// Takes effect at the next showPopup; a dialog already showing keeps its cancelable
		// setting.
		mCancelableFlag = cancelableFlag;
	}
	/**
	 * Purpose: Show popup for sharing action
	 * @param activity
	 */
	public static void showShare(Activity activity, String url) {
	    // Sends url as plain text through the system chooser; the result comes back to the
	    // activity under request code 1986.
	    Intent share = new Intent(android.content.Intent.ACTION_SEND);
	    share.setType("text/plain");
	   
	    String shareBody = url;
	    share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Likes this movie");
	    share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	    // With a null activity the intent is built but nothing is launched.
	    if(activity != null)
	    	activity.startActivityForResult(Intent.createChooser(share, "Share via"), 1986);
	} 
	
	
	/**
	 * Non-null while an adult dialog exists; actionOfAdultPopup nulls it after an accepted action,
	 * and the next showPopupAdultMode replaces it if it is not showing.
	 */
	public static Dialog mDialogAdult = null;
	/**
	 * These point at the input fields of the layout inflated last; only the SET_PIN type assigns
	 * etxt_adult_mode_2.
	 */
	private static EditText etxt_adult_mode_1, etxt_adult_mode_2;
	/**
	 * PIN that ENTER_PIN input is compared against. SET_PIN replaces it with the new PIN and a
	 * password reset clears it to ""; it is passed to the callback in each case.
	 */
	private static String pin;
	/**
	 * Compared against the input of the FORGOT_PIN layout.
	 */
	private static String password;
	
	// Texts of messages, loaded from MessageUtil
	private static String I_do_not_need_a_pin, forgot_pin, to_access_adult_mode_pin, incorrect_password_try_again;
	private static String enter_your_mytv_password, reset_your_pin, submit, select_this_option_if_you_want_to_reset_your_pin;
	private static String incorrect_pin_please_try_again, set_pin, confirm_pin;
	private static String pin_must_have_4_digits, You_can_choose_to_protect_your_access, are_you_18_years_or_older;
	private static String to_access_adult_mode_age, reset, str_yes, str_no; 

	/**
	 * Header or label that doubles as the error line; actionOfAdultPopup turns it red on bad
	 * input, and which view it is depends on the layout type.
	 */
	private static TextView txt_input_wrong;
	/**
	 * Purpose: show popup for 
	 * 						Age verification,
	 * 						Set PIN, 
	 * 						Forgot PIN,
	 * 						Enter PIN
	 * @param callback
	 * @param type
	 * @return
	 */
	public static boolean showPopupAdultMode(Context context, String _pin, String _password, 
			final Constant.POPUP_TYPE_OF_ADULT_MODE type, final CallbackPopupAdultModeInterface callback) {
		// pin and password are replaced only after the already-showing check, so a refused call
		// leaves the values the open dialog compares against.
		if (mDialogAdult != null) {
			if (mDialogAdult.isShowing()) {
				return false;
			} else {
				mDialogAdult = null;
			}
		}
		pin = _pin;
		password = _password;
		// A new Dialog is built on each call, so the view references below always belong to the
		// layout inflated here.
		mDialogAdult = new Dialog(context);
		mDialogAdult.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Strings are fetched from MessageUtil on every show rather than cached once; submit and
		// reset both use the "ok" key.
		incorrect_password_try_again= MessageUtil.getMessage("incorrect_password_try_again");
		enter_your_mytv_password = MessageUtil.getMessage("adult_enter_password");
		reset_your_pin = MessageUtil.getMessage("adult_reset_pin");
		submit = MessageUtil.getMessage("ok");
		select_this_option_if_you_want_to_reset_your_pin = MessageUtil.getMessage("adult_select_this_to_reset");
		forgot_pin = MessageUtil.getMessage("adult_forgot_pin_question");
		incorrect_pin_please_try_again = MessageUtil.getMessage("adult_incorect_pin");
		to_access_adult_mode_pin = MessageUtil.getMessage("adult_enter_pin");
		I_do_not_need_a_pin = MessageUtil.getMessage("adult_dont_need_pin");
		set_pin = MessageUtil.getMessage("adult_set_pin");
		confirm_pin = MessageUtil.getMessage("adult_confirm_pin");
		pin_must_have_4_digits = MessageUtil.getMessage("adult_pin_must_have_4_digits");
		You_can_choose_to_protect_your_access = MessageUtil.getMessage("adult_create_pin");
		are_you_18_years_or_older = MessageUtil.getMessage("adult_18y_old_question");
		to_access_adult_mode_age = MessageUtil.getMessage("adult_verify_age");
		reset = MessageUtil.getMessage("ok");
		str_yes =  MessageUtil.getMessage("yes");
		str_no = MessageUtil.getMessage("no");
		
		// add listener when keydown ENTER
		View.OnKeyListener onKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					actionOfAdultPopup(v, callback);
					return true;
				}
				return false;
			}
		};

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionOfAdultPopup(v, callback);
			}
		};
		
		// Switching on a null type throws NullPointerException; a type with no case reaches
		// default and shows the dialog with no content set.
		switch (type) {
		case POPUP_TYPE_AGE_VERIFICATION:
			// dialog window containing Yes and No options for the user to verify that he is 18 or over
			mDialogAdult.setContentView(R.layout.custom_popup_adult_mode_confirm_age);
			mDialogAdult.getWindow().setBackgroundDrawableResource(R.drawable.white_background_with_corner);
			setWidthPopup(mDialogAdult);
			
			Button btnYes = (Button) mDialogAdult.findViewById(R.id.btn_adult_mode_yes);
			Button btnNo = (Button) mDialogAdult.findViewById(R.id.btn_adult_mode_no);	
			
			TextView txt_adult_mode_header = (TextView) mDialogAdult.findViewById(R.id.txt_adult_mode_header);
			txt_adult_mode_header.setText(to_access_adult_mode_age);
			
			TextView txt_adult_mode_confirm_age = (TextView) mDialogAdult.findViewById(R.id.txt_adult_mode_confirm_age);
			txt_adult_mode_confirm_age.setText(are_you_18_years_or_older);
			
			// Yes and No share one listener; actionOfAdultPopup tells them apart by view id.
			btnYes.setOnClickListener(onClickListener);
			btnNo.setOnClickListener(onClickListener);	
			
			btnYes.setText(str_yes.toUpperCase(Locale.getDefault()));
			btnNo.setText(str_no.toUpperCase(Locale.getDefault()));
			break;
		case POPUP_TYPE_SET_PIN:
			// dialog window allows the user to create a PIN for entering adult mode
			mDialogAdult.setContentView(R.layout.custom_popup_adult_mode_set_pin);
			mDialogAdult.getWindow().setBackgroundDrawableResource(R.drawable.white_background_with_corner);
			setWidthPopup(mDialogAdult);
			etxt_adult_mode_1 = (EditText) mDialogAdult.findViewById(R.id.etxt_adult_mode_enter_pin);
			etxt_adult_mode_2 = (EditText) mDialogAdult.findViewById(R.id.etxt_adult_mode_confirm_pin);
			
			// Enter in either field submits both fields, just like the set-PIN button.
			etxt_adult_mode_1.setOnKeyListener(onKeyListener);
			etxt_adult_mode_2.setOnKeyListener(onKeyListener);
			
			Button btn_adult_mode_set_pin = (Button) mDialogAdult.findViewById(R.id.btn_adult_mode_set_pin);
			Button btn_adult_mode_skip_pin = (Button) mDialogAdult.findViewById(R.id.btn_adult_mode_skip_pin);	
			btn_adult_mode_set_pin.setOnClickListener(onClickListener);
			btn_adult_mode_skip_pin.setOnClickListener(onClickListener);	
			btn_adult_mode_set_pin.setText(set_pin.toUpperCase(Locale.getDefault()));
			btn_adult_mode_skip_pin.setText(I_do_not_need_a_pin.toUpperCase(Locale.getDefault()));
			
			TextView txt_adult_mode_set_pin_header_1 = (TextView) mDialogAdult.findViewById(R.id.txt_adult_mode_set_pin_header_1);
			txt_adult_mode_set_pin_header_1.setText(You_can_choose_to_protect_your_access);
			
			// Starts out showing the 4-digit rule; a rejected entry only recolours it red.
			txt_input_wrong  = (TextView) mDialogAdult.findViewById(R.id.txt_adult_mode_set_pin_header_2);
			txt_input_wrong.setText(pin_must_have_4_digits);
			
			TextView txt_adult_mode_confirm_pin = (TextView) mDialogAdult.findViewById(R.id.txt_adult_mode_confirm_pin);
			txt_adult_mode_confirm_pin.setText(confirm_pin);
			break;

		case POPUP_TYPE_ENTER_PIN:
			// dialog window allows user to enter his adult mode PIN 
			mDialogAdult.setContentView(R.layout.custom_popup_adult_mode_enter_pin);
			mDialogAdult.getWindow().setBackgroundDrawableResource(R.drawable.white_background_with_corner);					
			setWidthPopup(mDialogAdult);
			
			etxt_adult_mode_1 = (EditText) mDialogAdult.findViewById(R.id.etxt_adult_mode_enter_pin_enter_pin);
			
			// Show soft keyboard shortly after the pop-up is created
			etxt_adult_mode_1.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					InputMethodManager  imm = (InputMethodManager)  MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.showSoftInput(etxt_adult_mode_1, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 200);
			
			etxt_adult_mode_1.setOnKeyListener(onKeyListener);
			
			Button btn_adult_mode_enter_pin_forgot_pin = (Button) mDialogAdult.findViewById(R.id.btn_adult_mode_enter_pin_forgot_pin);
			Button btn_adult_mode_enter_pin_submit = (Button) mDialogAdult.findViewById(R.id.btn_adult_mode_enter_pin_submit);	
			btn_adult_mode_enter_pin_forgot_pin.setOnClickListener(onClickListener);
			btn_adult_mode_enter_pin_submit.setOnClickListener(onClickListener);	
			
			// The span covers the whole upper-cased text so the forgot-PIN button reads as a link.
			SpannableString underLineForgot_pin = new SpannableString(forgot_pin.toUpperCase(Locale.getDefault())); 
			underLineForgot_pin.setSpan(new UnderlineSpan(), 0, underLineForgot_pin.length(), 0);

			btn_adult_mode_enter_pin_forgot_pin.setText(underLineForgot_pin);
			btn_adult_mode_enter_pin_submit.setText(submit.toUpperCase(Locale.getDefault()));
			
			// The header first shows the enter-PIN prompt and is overwritten with the
			// incorrect-PIN text on a mismatch.
			txt_input_wrong  = (TextView) mDialogAdult.findViewById(R.id.txt_adult_mode_enter_pin_header);
			txt_input_wrong.setText(to_access_adult_mode_pin);
			
			TextView txt_adult_mode_enter_pin_forgot_pin = (TextView) mDialogAdult.findViewById(R.id.txt_adult_mode_enter_pin_forgot_pin);
			txt_adult_mode_enter_pin_forgot_pin.setText(select_this_option_if_you_want_to_reset_your_pin);
			break;
			
		case POPUP_TYPE_FORGOT_PIN:
			mDialogAdult.setContentView(R.layout.custom_popup_adult_mode_reset_pin);
			mDialogAdult.getWindow().setBackgroundDrawableResource(R.drawable.white_background_with_corner);
			setWidthPopup(mDialogAdult);
			etxt_adult_mode_1 = (EditText) mDialogAdult.findViewById(R.id.etxt_adult_mode_reset_pin_enter_password);
			
			Button btn_adult_mode_reset_pin_submit = (Button) mDialogAdult.findViewById(R.id.btn_adult_mode_reset_pin_submit);
			btn_adult_mode_reset_pin_submit.setOnClickListener(onClickListener);
			btn_adult_mode_reset_pin_submit.setText(reset.toUpperCase(Locale.getDefault()));
			
			TextView txt_adult_mode_set_pin_forgot_pin_header_1 = (TextView) mDialogAdult.findViewById(R.id.txt_adult_mode_reset_pin_header_1);
			txt_adult_mode_set_pin_forgot_pin_header_1.setText(reset_your_pin);
			
			TextView txt_adult_mode_reset_pin_header_2 = (TextView) mDialogAdult.findViewById(R.id.txt_adult_mode_reset_pin_header_2);
			txt_adult_mode_reset_pin_header_2.setText(enter_your_mytv_password);
			// The password prompt itself becomes the error line, so a wrong password replaces its
			// text.
			txt_input_wrong = txt_adult_mode_reset_pin_header_2;
			
			break;
			
		default:
			break;
		}
		// Tracking runs after show, and the method returns true for every type, including default.
		mDialogAdult.show();
		/** Tracking with GA **/
		GAFlurryHandler.getInstance().doTrackingWithAdultPopup(type);
		
		return true;		
	}
	/**
	 * Only for a "mob" device whose SCREEN_W is exactly 480: the window becomes 480 - 20 = 460 px
	 * wide and keeps its current height attribute. Other sizes keep the layout's own width.
	 */
	private static void setWidthPopup(Dialog dialog) {
		// only for mobiles with a 480px wide screen
		if (Util.getDevice()=="mob" && Constant.SIZE.SCREEN_W == 480) {
			int h = dialog.getWindow().getAttributes().height;
			dialog.getWindow().setLayout(Constant.SIZE.SCREEN_W - 20, h);
		}			
	}
	/**
	 * Maps the triggering view's id to an event. Rejected input returns early with the dialog left
	 * open; every other path dismisses the dialog, calls the callback with the event and pin, then
	 * tracks the event. An id matching no branch keeps the default cancel event.
	 */
	private static void actionOfAdultPopup(View v, CallbackPopupAdultModeInterface callback) {
		Constant.EVENTS_POPUP_OF_ADULT_MODE event = Constant.EVENTS_POPUP_OF_ADULT_MODE.EVENT_POPUP_CANCEL_AGE_VERIFICATION;
		if (v.getId() == R.id.btn_adult_mode_no) {
			event = Constant.EVENTS_POPUP_OF_ADULT_MODE.EVENT_POPUP_CANCEL_AGE_VERIFICATION;
		} else if (v.getId() == R.id.btn_adult_mode_yes) {
			// anonymous users skip setting a PIN
			if (Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
				event = Constant.EVENTS_POPUP_OF_ADULT_MODE.EVENT_POPUP_SUBMIT_AGE_VERIFICATION;
			} else {
				event = Constant.EVENTS_POPUP_OF_ADULT_MODE.EVENT_POPUP_SKIP_SET_PIN;
			}
		} else if (v.getId() == R.id.btn_adult_mode_set_pin || v.getId() == R.id.etxt_adult_mode_enter_pin ||
				v.getId() == R.id.etxt_adult_mode_confirm_pin) {
		    
            // Both fields must match, ignoring case, and each must be exactly 4 characters. For
            // example, "1234"/"1234" passes, while "123"/"123" fails on length and "1234"/"1243"
            // fails on equality.
            if (!etxt_adult_mode_1.getText().toString().equalsIgnoreCase(etxt_adult_mode_2.getText().toString()) 
                    || etxt_adult_mode_1.getText().toString().length() != 4|| etxt_adult_mode_2.getText().toString().length() != 4)
            {
			    // Both fields are cleared so the user types the PIN and its confirmation again.
			    etxt_adult_mode_1.setText("");
			    etxt_adult_mode_2.setText("");
			    
			    txt_input_wrong.setTextColor(Color.RED);
			    
			    // Tracking entering a pin incorrectly 
			   GAFlurryHandler.getInstance().analyticsLogEvent(
                       "Adult",
                       "US_ENTER_5: User enters a PIN incorrectly",
                       "");
                return;
			} else {
				// The new PIN replaces the static pin and is what the callback receives.
				pin = etxt_adult_mode_2.getText().toString().trim();
			}
			
			event = Constant.EVENTS_POPUP_OF_ADULT_MODE.EVENT_POPUP_SUBMIT_SET_PIN;
		} else if (v.getId() == R.id.btn_adult_mode_skip_pin) {
			event = Constant.EVENTS_POPUP_OF_ADULT_MODE.EVENT_POPUP_SKIP_SET_PIN;
		} else if (v.getId() == R.id.btn_adult_mode_enter_pin_forgot_pin) {
			event = Constant.EVENTS_POPUP_OF_ADULT_MODE.EVENT_POPUP_FORGOT_PIN;
		} else if (v.getId() == R.id.btn_adult_mode_enter_pin_submit || v.getId() == R.id.etxt_adult_mode_enter_pin_enter_pin) {
			// A null stored pin is compared as an empty string.
			if( pin == null)
				pin = "";
			
            // The trimmed stored pin is compared with the raw input, ignoring case; on a mismatch
            // the field is cleared and the error text is shown.
            if (!pin.trim().equalsIgnoreCase(etxt_adult_mode_1.getText().toString())) 
            {
                etxt_adult_mode_1.setText("");
                txt_input_wrong.setTextColor(Color.RED);
                txt_input_wrong.setText(incorrect_pin_please_try_again);
                
                // Tracking : wrong pin user enters when enter adult menu
                GAFlurryHandler.getInstance().analyticsLogEvent(
                        "Adult",
                        "US_ENTER_10: Wrong PIN when reentering the Adult Menu",
                        "");
                return;
            }
			event = Constant.EVENTS_POPUP_OF_ADULT_MODE.EVENT_POPUP_SUBMIT_ENTER_PIN;
		} else if (v.getId() == R.id.btn_adult_mode_reset_pin_submit) {
			//show error message
			if (!password.trim().equalsIgnoreCase(etxt_adult_mode_1.getText().toString())) {
				txt_input_wrong.setTextColor(Color.RED);
				txt_input_wrong.setText(incorrect_password_try_again);
				// Tracking forgot pin to reset with wrong password
		        GAFlurryHandler.getInstance().analyticsLogEvent(
		                "Adult", 
		                "US_ENTER_12: Entering wrong Password when resetting the PIN",
		                "");
				return;
			}
			// After a password reset the callback receives an empty PIN.
			pin = "";
			event = Constant.EVENTS_POPUP_OF_ADULT_MODE.EVENT_POPUP_SUBMIT_RESET_PIN;
		}
		
		
		// The dialog is dismissed and nulled before the callback, so the callback can open the
		// next adult popup without being refused by the already-showing check.
		if (mDialogAdult != null) {
			mDialogAdult.dismiss();
			mDialogAdult = null;
		}
		callback.callbackPopupAdultMode(event, pin);
		
		/** Tracking with GA **/
		GAFlurryHandler.getInstance().doTrackingWithAdultEvent(event);
	}
	/**
	 * Receives the event and a PIN: the new PIN after SUBMIT_SET_PIN, "" after a reset, and
	 * otherwise the pin given to showPopupAdultMode.
	 */
	public interface CallbackPopupAdultModeInterface {
		void callbackPopupAdultMode(Constant.EVENTS_POPUP_OF_ADULT_MODE event, String pin);
	}
	
	/**
	 * Lets the carrier popup resume playback of a specific poster.
	 */
	public static interface PopupListener {
		
		void playVideo (Poster poster);
	}
	
	/**
	 * Settings closes the detail screen and opens the settings side menu; Dismiss closes the popup
	 * and, when there is no poster, closes the player.
	 */
	public static void showWifiOnlyPopup(final Poster poster, final PopupListener popupListener){
		
		String header = MessageUtil.getMessage("wifi_not_detected_header");
		String message = MessageUtil.getMessage("wifi_not_detected_msg");
		String cb_title = "";
		int nbr_buttons = 2;
		
		
		
		// If another popup is showing, showPopup refuses and this popup does not appear.
		final CustomPopup instance = CustomPopup.getInstance(MainActivity.getInstance(), 9090);
		
		
		OnClickListener[] listeners = new OnClickListener[nbr_buttons];
		
		listeners[0] = new OnClickListener(){
			public void onClick(View paramView){
				
				ScreenNavigation.getInstance().closeDetailFragment(false);
				ScreenNavigation.getInstance().openSideMenuSettingsFragment();
				
				instance.closePopup();
			}
		};
		
		// When click Dismiss button on popup, we should  
		// close popup and exit exoplayer fragment
		listeners[1] = new OnClickListener(){
			public void onClick(View paramView){
				
				instance.closePopup();
				
				// With no poster, the playback screen is assumed to be open, so Dismiss closes the
				// player.
				if(poster == null){
					
					ExoPlayerListener.sInstance.exoPlayerCloseButtonClicked();
				}
				
			}
			
		};
		String Setting_string = MessageUtil.getMessage("settings");
		String Dismiss_string = MessageUtil.getMessage("dismiss");
		instance.showPopup(header, message, nbr_buttons, 
				new String[]{Setting_string,Dismiss_string}, listeners, cb_title);
		
		
		
	}
	
	
	/**
	 * Settings closes the popup and opens the system settings screen. Dismiss resumes playback
	 * through popupListener when a poster is given, or restarts the current player fragment if
	 * there is one.
	 */
	public static void showCarrierWarningPopup(final Poster poster, final PopupListener popupListener){
		
		String header = MessageUtil.getMessage("carrier_network_warning_header");
		String message = MessageUtil.getMessage("carrier_network_warning_msg");
		String cb_title = MessageUtil.getMessage("do_not_show_msg_again");
		int nbr_buttons = 2;
		
		final CustomPopup instance = CustomPopup.getInstance(MainActivity.getInstance(), 8080);
		
		OnClickListener[] listeners = new OnClickListener[nbr_buttons];
		
		listeners[0] = new OnClickListener(){
			public void onClick(View paramView){
				
				instance.closePopup();
				// "android.settings.SETTINGS" is the platform action for the main system settings
				// screen.
				Intent intent = new Intent( "android.settings.SETTINGS" );
				MainActivity.getInstance().startActivity( intent );
			}
		};
		
		listeners[1] = new OnClickListener(){
			public void onClick(View paramView){
				
				if(poster != null){
					
					popupListener.playVideo(poster);
					
				}else if(ScreenNavigation.getInstance().mExoPlayerFragment != null){
					
					ScreenNavigation.getInstance().mExoPlayerFragment.startPlay();
					
				}
				
				// The popup is closed after playback is started.
				instance.closePopup();
				
			}
		};
		String Setting_string = MessageUtil.getMessage("settings");
		String Dismiss_string = MessageUtil.getMessage("dismiss");
		instance.showPopup(header, message, nbr_buttons, 
				new String[]{Setting_string,Dismiss_string}, listeners, cb_title);
	
	}
	/**
	 * Purpose : Display Popup at Main Activity level with the geoblock text
	 */
	public static void showGeoBlockPopup(){
		
		// An empty header hides the title bar in showPopup, so only the geoblock text and one
		// button appear.
		String header = "";
		String message = OTTApplication.getInstance().getString(R.string.label_geoblock_text);
		String cb_title = "";
		int nbr_buttons = 1;
		
		final CustomPopup instance = CustomPopup.getInstance(MainActivity.getInstance(), 7070);
		
		OnClickListener[] listeners = new OnClickListener[nbr_buttons];
		
		listeners[0] = new OnClickListener(){
			@Override
			public void onClick(View v) {

				instance.closePopup();
				
			}};
			
		// One button, so showPopup hides button_1 and pads the row around button_2.
		String positiveButton = OTTApplication.getInstance().getString(R.string.yes);
		instance.showPopup(header, message, nbr_buttons, 
				new String[]{positiveButton}, 
				listeners, 
				cb_title);
	
	}
	/**
	 * Purpose : Display Popup at Main Activity level. This popup will appear 
	 * whenever app recieves a GCM Message
	 * 
	 * @param message Message to be displayed
	 */
	public static void showGCMMessagePopup(String message){
		
		// The message passes through Html.fromHtml in showPopup, so markup in the pushed text is
		// rendered; the button label is the literal "OK".
		String header = "";
		String cb_title = "";
		int nbr_buttons = 1;
		
		final CustomPopup instance = CustomPopup.getInstance(MainActivity.getInstance(), 3030);
		
		OnClickListener[] listeners = new OnClickListener[nbr_buttons];
		
		listeners[0] = new OnClickListener(){
			@Override
			public void onClick(View v) {

				instance.closePopup();
				
			}};
			
		
		instance.showPopup(header, message, nbr_buttons, 
				new String[]{"OK"}, 
				listeners, 
				cb_title);
	
	}
	
	/*
	 * Show Downloading popup when occurring an error
	 */
	public static void showErrorDownloadImgPopup(){
		String title = "";
		String message = MessageUtil.getMessage("an_error_occurred");
		String checkBoxMessage = "";
		int buttonCount = 1;
		// Fixed id so callers can find or close this popup through whichPopupIsShowing or
		// closePopupById.
		int id = 6060;
		
		final CustomPopup instance = CustomPopup.getInstance(MainActivity.getInstance(), id);
		
		// button clicked listener array
		OnClickListener[] listeners = new OnClickListener[buttonCount];
		
		// button 1 clicked
		listeners[0] = new OnClickListener(){
			@Override
			public void onClick(View paramView){
				
				instance.closePopup();
			}
		};
		String positiveButton = OTTApplication.getInstance().getString(R.string.yes);
		instance.showPopup(title, message, buttonCount, new String[]{positiveButton}, listeners, checkBoxMessage);
	}
	
	public static void showPopupRegistrationOnTablet() {
		int id = 5050;
		
		// Tags the shared instance with 5050 and skips showPopup, building a full-screen image
		// dialog instead.
		final CustomPopup instance = CustomPopup.getInstance(MainActivity.getInstance(), id);
		// call background popup
		instance.setBackgroundForRegistrationTablet();
	}
	
	/**
	 * Applies the same guard as showPopup and returns false while any general popup is showing.
	 * Until the image arrives, only the progress view is visible and outside touches do not
	 * cancel.
	 */
	private boolean setBackgroundForRegistrationTablet(){
		if (popup != null) {
			if (popup.isShowing()) {
				return false;
			} else {
				popup = null;
			}
		}
		// create new popup
		popup = new Dialog(mContext);
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// add view background
		popup.setContentView(R.layout.custom_popup_registration);
		// Window spans the full screen width with wrapped height; the transparent background lets
		// the image alone form the popup.
		popup.getWindow().setLayout(Constant.SIZE.SCREEN_W, LayoutParams.WRAP_CONTENT);
		popup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popup.setCanceledOnTouchOutside(false);	
		
		final ImageView imgClose = (ImageView)popup.findViewById(R.id.imgClosePopup);
		final ImageView backgroundImg = (ImageView)popup.findViewById(R.id.imgBackgroundRegistration);
		final ProgressBar progress = (ProgressBar)popup.findViewById(R.id.progressbar_registration);
		final RelativeLayout view = (RelativeLayout)popup.findViewById(R.id.popupRegistrationView);
		final RelativeLayout progressView = (RelativeLayout)popup.findViewById(R.id.progressbar_registration_view);
		// event click in dialog, close popup
		view.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				closePopup();
			}
		});
		ImageLoader imgLoader = OTTApplication.getInstance().getImageLoader();
		// Volley's ImageLoader first calls onResponse right away, with a null bitmap unless the
		// image is cached, which is why the bitmap is checked below.
		imgLoader.get(WebCMSDataManager.getInstance().getConfig().registrationTabletPortrait, new ImageListener() {			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A load failure closes the popup instead of leaving the progress view up.
				closePopup();					
			}
			
			@Override
			public void onResponse(ImageContainer response, boolean arg1) {
				// popup is null if the user closed the dialog before the image arrived; the late
				// response is then ignored.
				if (response.getBitmap() != null && popup != null) {
					progress.setVisibility(View.GONE);
					// The image is scaled to screen width with its aspect ratio kept. Example: a
					// 1536x2048 bitmap gives ratio 0.75, so with SCREEN_W 768 the height is 1024.
					float ratio = (float) response.getBitmap().getWidth() / (float) response.getBitmap().getHeight();				
					backgroundImg.getLayoutParams().width = Constant.SIZE.SCREEN_W;
					backgroundImg.getLayoutParams().height = (int) (Constant.SIZE.SCREEN_W / ratio);
					imgClose.setVisibility(View.VISIBLE);
					// Outside-touch cancel is enabled only once the image is shown.
					popup.setCanceledOnTouchOutside(true);
					backgroundImg.setImageBitmap(response.getBitmap());
					// stop the progress view from taking clicks after a short delay
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							progressView.setClickable(false);
						}
					}, 500);
				}
			}
		});
		
		// event click close popup
		imgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
			}
		});
		// show popup
		popup.show();
		return true;		
	}
}
