/*
 * Decides when to offer the user a rating prompt and shows it, using one shared instance from
 * getInstance. init must run first with an Activity: it opens the private "apprater" preferences,
 * records the first-run time once, and stores the package name that the rate link uses.
 * isShowRateDialog then opens the dialog only if none is on screen, the configured number of days
 * has passed since that first run, and the opt-out flag is unset. Each of the three buttons sets
 * that flag before closing, so the prompt is not offered again. countShow keeps a separate launch
 * counter that the dialog logic does not read.
 */
package com.garrano.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.exoplayer.controller.ExoPlayerFragment;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.talrimex.mytv.R;

import java.util.Locale;

public class AppRater
{
	private final static String APP_RATER = "apprater";
	
	private final static String LOG_TAG = "AppRater";

	private final static String FIRST_DAY = "first_day";

	private final static String LAUCH_COUNT = "lauch_count";

	private final static String DONT_SHOW = "dont_show";

	public static AppRater mInstance;

	/**
	 * Set by init, and appended to the configured store uri when the rate button is pressed.
	 */
	private static String APP_PNAME = "YOUR-PACKAGE-NAME";

	private Dialog dialog;

	private SharedPreferences prefs;

	private SharedPreferences.Editor mEditor;

	public static long firtTime = 0;

	public static long lastTime = 0;

	public Activity mActivity;

	public static AppRater getInstance()
	{
		if (mInstance == null)
			mInstance = new AppRater();
		return mInstance;
	}

	public void init(Activity pActivity)
	{
		mActivity = pActivity;
		createSharedPreferences();
		// Once the user has answered, nothing is written, including the first-day timestamp and
		// package name.
		if (!prefs.getBoolean(DONT_SHOW, false))
		{
			// A stored 0 means no first run has been recorded, so the timestamp is written only on
			// the first call that reaches here.
			if (prefs.getLong(FIRST_DAY, 0) == 0)
			{
				mEditor.putLong(FIRST_DAY, System.currentTimeMillis());
				Log.d(LOG_TAG, "" + System.currentTimeMillis());
			}
			AppRater.APP_PNAME = pActivity.getApplicationContext().getPackageName();
			// commit writes synchronously, so FIRST_DAY is on disk before daysShow reads it.
			mEditor.commit();
		}
	}

	public void showRateDialog(final SharedPreferences.Editor pEditor)
	{
		dialog = new Dialog(mActivity, R.style.rate_dialog);

		String version = "";
		
		try
		{
			// If the package cannot be found, version stays empty and the feedback body gets an
			// empty app id.
			version = mActivity.getPackageManager().getPackageInfo(mActivity.getApplicationContext().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		String userId = LoginFragmentHelper.getUserId(mActivity);

		String titleValue = MessageUtil.getMessage("rating.popup.headline");
		String desValue = MessageUtil.getMessage("rating.popup.information.text").replace("{app-bundle}", mActivity.getResources().getString(R.string.app_name));
		String rateValue = MessageUtil.getMessage("rating.popup.button.positive.text").replace("{app-bundle}", mActivity.getResources().getString(R.string.app_name));
		String dontLikeValue = MessageUtil.getMessage("rating.popup.button.negative.text");
		String cancelValue = MessageUtil.getMessage("rating.popup.button.dismiss");
		String uriValue = WebCMSDataManager.getInstance().getConfig().uri;
		final String emailValue = WebCMSDataManager.getInstance().getConfig().email_rate;
		final String subjectValue = MessageUtil.getMessage("rating.feedback.email.subject").replace("{user-id}", userId);
		final String bodyValue = MessageUtil.getMessage("rating.feedback.email.body").replace("{os}", "Android").replace("{app-id}", version).replace("{user-id}", userId);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog_layout);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.white_background_with_corner);
		// Back presses and outside taps do not close the dialog, so it only ends through one of
		// the three buttons or dismissDialog.
		dialog.setCancelable(false);
		
		// Runs on every dismissal, whichever button caused it, and clears the player's
		// pending-pause flag set around the prompt.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{	
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				ExoPlayerFragment nexPlayer = ScreenNavigation.getInstance().mExoPlayerFragment;
				if(nexPlayer != null)
				{
					nexPlayer.mNeedPause = false;
				}
			}
		});

		TextView title = (TextView) dialog.findViewById(R.id.tv_title_rate_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.tv_description_rate_dialog);
		Button btnRate = (Button) dialog.findViewById(R.id.btn_rate);
		Button btnDontLike = (Button) dialog.findViewById(R.id.btn_remind);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

		title.setText(titleValue.toUpperCase(Locale.getDefault()));
		text.setText(desValue);
		btnRate.setText(rateValue.toUpperCase(Locale.getDefault()));
		btnDontLike.setText(dontLikeValue.toUpperCase(Locale.getDefault()));
		btnCancel.setText(cancelValue.toUpperCase(Locale.getDefault()));

		final String uri = uriValue;

		btnRate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				pEditor.putBoolean(DONT_SHOW, true);
				pEditor.commit();
				// The link is the configured uri with the package name appended.
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri + APP_PNAME)));
				dialog.dismiss();
			}
		});

		btnDontLike.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pEditor.putBoolean(DONT_SHOW, true);
				pEditor.commit();
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setType("plain/text");
				// Targets the Gmail compose activity by explicit class name, with the configured
				// address, subject and body filled in from the templates above.
				sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailValue });
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectValue);
				sendIntent.putExtra(Intent.EXTRA_TEXT, bodyValue);
				mActivity.startActivity(sendIntent);
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				pEditor.putBoolean(DONT_SHOW, true);
				pEditor.commit();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void isShowRateDialog()
	{
		// Keeps repeated calls from stacking a second dialog over one already shown.
		if(dialog != null && dialog.isShowing())
			return;
		
		if (daysShow() && !prefs.getBoolean(DONT_SHOW, false))
		{
			// The player is paused before the dialog opens, and the dismiss listener clears its
			// pending-pause flag afterwards.
			ExoPlayerFragment nexPlayer = ScreenNavigation.getInstance().mExoPlayerFragment;
			if (nexPlayer != null)
				nexPlayer.pause();
			showRateDialog(mEditor);
		}

		Log.d(LOG_TAG, "DaysShow : " + daysShow());
	}

	public void createSharedPreferences()
	{
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = mActivity.getSharedPreferences(APP_RATER, 0);
		mEditor = prefs.edit();
	}

	public boolean daysShow()
	{
		long firstDays = prefs.getLong(FIRST_DAY, 0);
		Log.d(LOG_TAG, "First days : " + firstDays + " - Current days : " + System.currentTimeMillis());
		// Days are turned into milliseconds and added to the first run. With untilDays 3 and
		// firstDays 1,000,000, the threshold is 259,200,000 + 1,000,000 = 260,200,000 ms. If
		// FIRST_DAY was never stored, the sum is measured from the epoch instead.
		return System.currentTimeMillis() >= WebCMSDataManager.getInstance().getConfig().untilDays * 24 * 60 * 60 * 1000 + firstDays;
	}

	public void dismissDialog()
	{
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public boolean countShow()
	{
		// The stored count is incremented before comparing, so with launchCount "3" the stored
		// values go 0 to 1, then 1 to 2, and the third call returns true.
		int countShow = prefs.getInt(LAUCH_COUNT, 0);
		countShow++;
		Log.d(LOG_TAG, "count show : " + countShow);
		// The count is only saved while below the limit, so once the limit is reached the stored
		// value stays put and every later call returns true. A non-numeric launchCount makes
		// Integer.parseInt throw NumberFormatException.
		if (countShow >= Integer.parseInt(WebCMSDataManager.getInstance().getConfig().launchCount))
		{
			return true;
		}
		else
		{
			mEditor.putInt(LAUCH_COUNT, countShow);
			mEditor.commit();

		}

		return false;
	}
}
