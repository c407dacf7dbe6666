/*
 * Runs the SMS exchange behind registration and reports each outcome to a RegistrationBUSDelegate.
 * verifyRegistration checks the entered user name and, if it is accepted, sends a first SMS to the
 * configured number. confirmRegistration sends a second SMS. Before each send, the code stores a
 * page id (1 or 2) and the expected reply pattern in static Constant fields. registerSMSReceived
 * reads those fields to decide how an incoming reply is parsed. The two BroadcastReceivers passed
 * to every send turn radio or delivery failures into an error toast and a hideWaitingScreen call.
 * One shared instance comes from getInstance.
 */
package com.garrano.modules.registration;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;

import com.google.i18n.phonenumbers.NumberParseException;
import com.garrano.OTTApplication;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationBUS {

	/**
	 * Created on the first getInstance call; every caller then shares the same delegate and
	 * activity.
	 */
	private static RegistrationBUS mInstance;
	/**
	 * Set only by verifyRegistration. Toasts from both receivers and from registerSMSReceived use
	 * it, so it is null until the first verifyRegistration call.
	 */
	private Activity mActivity;
	private RegistrationBUSDelegate delegate;

	/**
	 * Sent-result receiver for Util.sendSMS. The four listed failure codes show a generic error
	 * and drop the waiting screen. RESULT_OK and any other code are ignored.
	 */
	private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				Util.showToast(mActivity, MessageUtil.getMessage("an_error_occurred"));
				if (delegate != null) {
					delegate.hideWaitingScreen();
				}
				break;
			}
		}
	};

	/**
	 * Delivery receiver. Only RESULT_CANCELED counts as a failure here.
	 */
	private BroadcastReceiver smsDeliveredReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				break;
			case Activity.RESULT_CANCELED:
				Util.showToast(mActivity, MessageUtil.getMessage("an_error_occurred"));
				if (delegate != null) {
					delegate.hideWaitingScreen();
				}
				break;
			}
		}
	};

	public static RegistrationBUS getInstance() {
		if (mInstance == null) {
			mInstance = new RegistrationBUS();
		}
		return mInstance;
	}

	/**
	 * The sender must equal the configured SMS number, or a generic error is shown. When
	 * Constant.SMS_PAGE_ID is 0 or any value other than 1 or 2, a message from the right number is
	 * ignored without feedback.
	 */
	public void registerSMSReceived(String numberPhone, String messageBody) {
		if (numberPhone.equals(MessageUtil.getMessage("sms_message_number"))) {
			if (Constant.SMS_PAGE_ID == 1) {
				if (TextUtils.isEmpty(Constant.SMS_MESSAGE_BODY_PATTERN)) {
					Util.showToast(mActivity, MessageUtil.getMessage("an_error_occurred"));
					if (delegate != null) {
						delegate.hideWaitingScreen();
					}
				} else {
					// Page 1 does a case-insensitive substring test. For example, pattern "ok"
					// matches body "Account OK". English locale upper-casing keeps the result
					// independent of the device locale.
					if (messageBody.toUpperCase(Locale.ENGLISH).contains(Constant.SMS_MESSAGE_BODY_PATTERN.toUpperCase(Locale.ENGLISH))) {
						if (delegate != null) {
							delegate.finishVerifyRegistration();
						}
						// Resetting to 0 makes later messages from the same number fall through
						// without effect.
						Constant.SMS_PAGE_ID = 0;
					} else {
						Util.showToast(mActivity, MessageUtil.getMessage("an_error_occurred"));
						if (delegate != null) {
							delegate.hideWaitingScreen();
						}
					}
				}
			} else if (Constant.SMS_PAGE_ID == 2) {
				if (!TextUtils.isEmpty(Constant.SMS_MESSAGE_BODY_PATTERN)) {
					// Page 2 treats the pattern as a regex whose first capture group holds the
					// password. For example, "code: (\\w+)" on "Your code: ab12" yields "ab12". A
					// pattern without a group makes group(1) throw.
					Pattern pattern = Pattern.compile(Constant.SMS_MESSAGE_BODY_PATTERN);
					Matcher matcher = pattern.matcher(messageBody);
					String password = "";
					if (matcher.find()) {
						password = matcher.group(1);
					}
					// With no match or an empty group, nothing is reported and the waiting screen
					// stays up. The password is stored, and the page id reset, only while a
					// delegate is set.
					if (!TextUtils.isEmpty(password) && password != null) {
						if (delegate != null) {
							Constant.REGISTRATION_PASSWORD = password;
							delegate.completedRegistration(password);
							Constant.SMS_PAGE_ID = 0;
						}
					}
				}
			}
		} else {
			Util.showToast(mActivity, MessageUtil.getMessage("an_error_occurred"));
			if (delegate != null) {
				delegate.hideWaitingScreen();
			}
		}
	}

	public void setDelegate(RegistrationBUSDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Every validation failure shows a one-button popup and calls errorUserName. Only OK sends an
	 * SMS and returns early.
	 */
	public void verifyRegistration(final Activity activity, String userName, boolean isNewRegistrationFlow, RegistrationSubscription subscription) {
		mActivity = activity;
		String message = "";
		switch (validateUserName(userName)) {
			case USERNAME_BLANK:
				message = MessageUtil.getMessage("username_cannot_be_blank");
				break;
			case USERNAME_SHORT:
				message = MessageUtil.getMessage("username_too_short");
				break;
			case INVALID_NUMBER_PHONE:
			case INVALID_USERNAME_OR_PHONE_NUMBER:
				message = MessageUtil.getMessage("please_verify_entered_phone_no");
				break;
			case OK:
				// Page id and reply pattern are set before sending, so a fast reply is already
				// checked against the page-1 rules.
				Constant.SMS_PAGE_ID = 1;
				Constant.SMS_MESSAGE_BODY_PATTERN = MessageUtil.getMessage("sms_account_generation_message_pattern");
				String messageBody;
				// The subscription keyword is used only in the new flow with a non-null
				// subscription. Otherwise the default message body is sent.
				if (isNewRegistrationFlow && subscription != null) {
					messageBody = subscription.getKeyword();
				} else {
					messageBody = MessageUtil.getMessage("sms_message_body");
				}
				Util.sendSMS(activity, MessageUtil.getMessage("sms_message_number"), messageBody, smsSentReceiver, smsDeliveredReceiver);
				// The waiting screen is requested only when a SIM is present.
				if (delegate != null && Util.checkSimExist(OTTApplication.sContext)) {
					delegate.shouldShowWaitingScreen(1);
				}
				return;
			default:
				break;
		}
		final CustomPopup customPopup = CustomPopup.getInstance(activity, 111);
		View.OnClickListener[] listeners = { new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customPopup.closePopup();
			}
		} };
		if (delegate != null) {
			delegate.errorUserName();
		}
		customPopup.showPopup("", message, 1, new String[] { MessageUtil.getMessage("sms_message_confirm_body") }, listeners, null);
	}

	/**
	 * Switches the reply rules to page 2, which expects a password, then sends the confirm body.
	 * Unlike verifyRegistration, it does not update mActivity.
	 */
	public void confirmRegistration(Activity activity) {
		Constant.SMS_PAGE_ID = 2;
		Constant.SMS_MESSAGE_BODY_PATTERN = MessageUtil.getMessage("sms_updated_password_pattern");
		if (delegate != null) {
			if (Util.checkSimExist(OTTApplication.sContext)) {
				delegate.shouldShowWaitingScreen(2);
			}
		}
		Util.sendSMS(activity, MessageUtil.getMessage("sms_message_number"), MessageUtil.getMessage("sms_message_confirm_body"), smsSentReceiver, smsDeliveredReceiver);
	}

	/**
	 * Checks run in order on the trimmed length: blank, then shorter than 5 characters (e.g. "abc"
	 * gives USERNAME_SHORT), then neither email nor number. The validators themselves receive the
	 * untrimmed string. An email returns OK without touching Constant.REGISTRATION_USERNAME.
	 */
	private Constant.VALIDATE_REGISTRATION validateUserName(String userName) {
		if (userName.trim().isEmpty()) {
			return Constant.VALIDATE_REGISTRATION.USERNAME_BLANK;
		}
		if (userName.trim().length() < 5) {
			return Constant.VALIDATE_REGISTRATION.USERNAME_SHORT;
		}
		if (!Util.isValidEmail(userName) && !Util.isValidNumber(userName)) {
			return Constant.VALIDATE_REGISTRATION.INVALID_USERNAME_OR_PHONE_NUMBER;
		}
		if (Util.isValidEmail(userName)) {
			return Constant.VALIDATE_REGISTRATION.OK;
		}
		try {
			// A phone number is stored in E.164 form, parsed with region "HU". A parse failure
			// clears the stored name and yields INVALID_NUMBER_PHONE.
			Constant.REGISTRATION_USERNAME = Util.formatE164("HU", userName);
		} catch (NumberParseException | NumberFormatException e) {
			Constant.REGISTRATION_USERNAME = "";
			return Constant.VALIDATE_REGISTRATION.INVALID_NUMBER_PHONE;
		}
		return Constant.VALIDATE_REGISTRATION.OK;
	}

	/**
	 * Forwards the result together with the current page id, which tells the delegate which step
	 * the SMS belonged to.
	 */
	public void sendSMSStatus(boolean success) {
		if (delegate != null) {
			delegate.sendSMSStatus(success, Constant.SMS_PAGE_ID);
		}
	}

	/**
	 * The pageID arguments passed from this class are 1 (verify) or 2 (confirm).
	 */
	public interface RegistrationBUSDelegate {
		void completedRegistration(String password);

		void finishVerifyRegistration();

		void completedSelectedSubscription(int result);

		void hideWaitingScreen();

		void shouldShowWaitingScreen(int pageID);

		void sendSMSStatus(boolean success, int pageID);

		void errorUserName();
	}

	/**
	 * Pass-through; nothing is forwarded when no delegate is set.
	 */
	public void completedSelectedSubscription(int result) {
		if (delegate != null) {
			delegate.completedSelectedSubscription(result);
		}
	}
}
