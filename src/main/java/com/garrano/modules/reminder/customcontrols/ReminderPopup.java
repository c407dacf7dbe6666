/*
 * Shows a dialog for creating, editing or deleting one reminder, keeping the Reminder it was built
 * with and its position in the stored list, where -1 means a new reminder. onCreateView wires the
 * buttons and loads saved reminders from preferences, then onViewCreated fills in the texts and
 * the minutes picker. Saving stores the picker value times 60 as the offset, writes the reminder
 * through ReminderDataManager and registers its alarm; deleting removes it and tells one delegate.
 * Cancel, back and outside cancels all end in dismissPopup, so the detail delegate hears that the
 * popup closed.
 */
package com.garrano.modules.reminder.customcontrols;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garrano.api.data.Poster;
import com.garrano.modules.reminder.model.Reminder;
import com.garrano.modules.reminder.model.ReminderDataManager;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ReminderPopup extends DialogFragment {

	private static final String LOG_TAG = "ReminderPopup";

	private TextView titleReminder;
	private Button btnOnce;
	private Button btnEpisode;
	private Button btnDelete;
	private Button btnCancel;
	private TextView lblMinute;
	private NumberPicker minutesPicker;
	private TextView lblExplaine;
    private ReminderDelegate mReminderFragmentDelegate;
    private ReminderDelegate.ReminderDetailFragementDelegate mDetailDelegate;

    private Reminder mReminder;
	/**
	 * -1 marks a new reminder; the field becomes the stored index once the reminder is first
	 * saved.
	 */
	private int mPosition = -1;
	/**
	 * When true, Once saves a recurring reminder and the per-episode button is hidden.
	 */
	private boolean mIsLive = false;
	
	private ReminderDataManager reminderManager;	
	
	public ReminderPopup(Reminder reminder, int positionReminder, boolean isLive) {
		mReminder = reminder;
		mPosition = positionReminder;
		mIsLive = isLive;
	}
	
	public void setReminderFragmentDelegate(ReminderDelegate delegate) {
		mReminderFragmentDelegate = delegate;
	}
	
	public void setDetailDelegate(ReminderDelegate.ReminderDetailFragementDelegate delegate) {
		mDetailDelegate = delegate;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Fixes the dialog's width to the subscription popup size and lets its height follow the
		// content.
		getDialog().getWindow().setLayout(Constant.SIZE.SUBSCRIPTION_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancels such as an outside touch also pass through dismissPopup, so the detail delegate
		// is told.
		dismissPopup();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_popup_reminder, container);
		titleReminder = (TextView)view.findViewById(R.id.reminder_title);
		minutesPicker = (NumberPicker)view.findViewById(R.id.minutes_picker);
		btnOnce = (Button)view.findViewById(R.id.btn_reminder_once);
		btnEpisode = (Button)view.findViewById(R.id.btn_reminder_episode);
		btnDelete = (Button)view.findViewById(R.id.btn_reminder_delete);
		btnCancel = (Button)view.findViewById(R.id.btn_reminder_cancel);
		lblMinute = (TextView)view.findViewById(R.id.lbl_minute_picker);
		lblExplaine = (TextView)view.findViewById(R.id.lbl_reminder_explaine);

		// Window features must be requested before the dialog's content is set, which is why this
		// runs in onCreateView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// The episodes are copied into a new list before sorting, so the list object the caller
		// still holds is not reordered.
		List<Poster> newEpisodes = new ArrayList<Poster>();
		for (Poster po : mReminder.futureEpisodes) {
			newEpisodes.add(po);
		}
		mReminder.futureEpisodes = newEpisodes;
		Util.sortEpisodeRecentlyAdded(mReminder.futureEpisodes, true);
		
		// Saved reminders are loaded first, so the positions used when saving and deleting refer
		// to the stored list.
		reminderManager = new ReminderDataManager(getActivity());
		reminderManager.getDataFromPreference();
		
		btnOnce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Once on a live reminder still saves it as recurring; otherwise Once means a
				// single alarm.
				if(mIsLive){
					mReminder.recurring = true;
				}else{
					mReminder.recurring = false;
				}
				// true asks registerAlarmManager for a one-time alarm, while the Episode button
				// passes false.
				addOrUpdateReminderToPreference(true);
				if(mDetailDelegate != null){
					mDetailDelegate.onUpdateReminder(false,mReminder.offset);
				}
				dismissPopup();
			}
		});

		btnEpisode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mReminder.recurring = true;
				addOrUpdateReminderToPreference(false);
				if(mDetailDelegate != null){
					mDetailDelegate.onUpdateReminder(true,mReminder.offset);
				}
				dismissPopup();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteReminder();
				// Only one delegate hears of the deletion, and the list delegate takes priority
				// over the detail one.
				if(mReminderFragmentDelegate != null){
					mReminderFragmentDelegate.onDeleteReminder(mPosition);
				}else if(mDetailDelegate != null){
					mDetailDelegate.onDeleteReminder(mPosition);
				}
				dismissPopup();
			}	
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		
		return view;
	}

	private void dismissPopup() {
		dismiss();
		if(mDetailDelegate!=null){
			mDetailDelegate.reminderPopupClosed();
		}
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLayout();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back closes the popup through dismissPopup directly instead of the dialog's default back
		// handling.
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				dismissPopup();
			}
		};
	}

	@SuppressLint("DefaultLocale")
	private void initLayout() {

		minutesPicker.setMinValue(0);
		minutesPicker.setMaxValue(99);
		// A new reminder starts at 2 minutes; an existing one is set below from its offset, e.g.
		// 300 / 60 = 5.
		minutesPicker.setValue(2);
		
		lblMinute.setText(MessageUtil.getMessage("reminders.start_x_min_before"));
		btnOnce.setText(MessageUtil.getMessage("reminders.once"));
		btnEpisode.setText(MessageUtil.getMessage("reminders.before_every_episode"));
		btnDelete.setText(MessageUtil.getMessage("reminders.delete_reminder"));
		btnCancel.setText(MessageUtil.getMessage("cancel"));
		
		// With exactly one future episode, or a live reminder, the Once button becomes Save and
		// the per-episode choice is removed.
		if((mReminder.futureEpisodes!=null && mReminder.futureEpisodes.size() == 1) || mIsLive) {
			btnOnce.setText(MessageUtil.getMessage("save"));
			btnEpisode.setVisibility(View.GONE);
		}
		
		if(mPosition != -1){
			minutesPicker.setValue(mReminder.offset/60);
			titleReminder.setText(MessageUtil.getMessage("reminders.edit_reminder").toUpperCase());
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			titleReminder.setText(MessageUtil.getMessage("reminders.set_reminder").toUpperCase());
			btnDelete.setVisibility(View.GONE);
			lblExplaine.setVisibility(View.VISIBLE);						
			lblExplaine.setText(MessageUtil.getMessage("reminders.popup_explanation"));
		}
		
	}
	
	private void addOrUpdateReminderToPreference(boolean isOnce) {
		// Clearing focus commits a value typed into the picker, so getValue returns what the user
		// entered.
		minutesPicker.clearFocus();

		// Stored as the picker value times 60, e.g. 5 becomes 300, which initLayout divides back
		// to 5 when editing.
		mReminder.offset = minutesPicker.getValue()*60;
		Log.d(LOG_TAG, "addOrUpdateReminderToPreference:[offset] " + mReminder.offset);
		
		if(mPosition == -1){
			reminderManager.addRemindersToPreferended(mReminder);
			// The new reminder's position is taken as the last index of the manager's list, so
			// later updates and deletes address that entry.
			mPosition = reminderManager.getmReminders().size() - 1;
		}else {
			reminderManager.updateRemindersToPreferended(mReminder, mPosition);
		}
		
		reminderManager.registerAlarmManager(mReminder, isOnce);
	}
	
    private void deleteReminder() {
    	// Removes the entry at mPosition from the list loaded from preferences.
    	reminderManager.deleteReminder(mPosition);    	
    }
}
