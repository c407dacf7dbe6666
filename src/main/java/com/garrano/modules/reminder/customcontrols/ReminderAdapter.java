/*
 * Binds each Reminder in the list to a row showing its title, its channel logo and an edit button,
 * and recycles rows through a view holder kept in the row's tag. Tapping the title builds a Poster
 * from the reminder and opens the detail screen through ScreenNavigation. Tapping edit opens a
 * ReminderPopup in edit mode, which reports deletions back through the ReminderDelegate given to
 * the constructor. Both taps also log an analytics event tagged with the reminder's pId.
 */
package com.garrano.modules.reminder.customcontrols;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.reminder.model.Reminder;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

import java.util.List;

public class ReminderAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, so the rows show whatever the owner's list holds; after changing that
	 * list the owner has to call notifyDataSetChanged for the rows to redraw.
	 */
	private List<Reminder> mReminders;
	private Context mContext;
    /**
     * Handed to every popup opened from an edit button, so a deletion made there reaches the
     * screen that owns this list.
     */
    private ReminderDelegate mDelegate;
    
	public ReminderAdapter(Context _context, List<Reminder> _reminders, ReminderDelegate _delegate) {
		mContext 			= _context;
		mReminders 			= _reminders;
        mDelegate 			= _delegate;
	}

	@Override
	public int getCount() {
		return mReminders.size();
	}

	@Override
	public Object getItem(int position) {
		return mReminders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift whenever a reminder before it is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ReminderListViewHolder holder = null;
		// Only a new row is inflated and its child views looked up; a recycled row reuses the
		// holder stored in its tag when it was first inflated.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.reminder_item, null);
			holder = new ReminderListViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (ReminderListViewHolder) row.getTag();
		}

		final Reminder currentReminder = mReminders.get(position);
	
		holder.txtTitle.setText(currentReminder.title);
	
		// Listeners are set again on every bind because a recycled row must act on its current
		// position, not the one it first showed.
		holder.txtTitle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				Reminder theReminder = mReminders.get(position);
				
				// Use the first future episode, or an empty poster when there is none.
				int positonEpisode = theReminder.futureEpisodes.size() - 1;
				Poster thePoster = null;
				if (positonEpisode >= 0) {
					thePoster = theReminder.futureEpisodes.get(0);
				} else {
					thePoster = new Poster();
				}
				thePoster.title = theReminder.title;
				if (positonEpisode >= 0) {
					// The pid comes from the first episode, the same one as the other fields.
					thePoster.pid = theReminder.futureEpisodes.get(0).pid;
				}
				thePoster.image = theReminder.image;
				
				if (thePoster != null) {
					// The channel is looked up from the poster's liveChannelPid, and its title is
					// passed to the detail screen.
					Channel channel = WebCMSDataManager.getInstance().getChannelById(thePoster.liveChannelPid);

					ScreenNavigation.getInstance().openDetailFragment(thePoster, true, channel.title);
					// Written after the detail screen is opened, onto the detail fragment that
					// ScreenNavigation holds, to mark it as reached from the reminder page.
					ScreenNavigation.getInstance().mDetailFragment.openedFromPageTag = Constant.PAGES.REMINDER;
				}			
				GAFlurryHandler.getInstance().analyticsLogEvent("Reminder page", "Clicks on a reminder in list", "Click_" + theReminder.pId );
			}
		});
		
		holder.imgChannel.setImageUrl(currentReminder.channelLogo, OTTApplication.getInstance().getImageLoader());

		holder.btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The button stays unclickable for one second so that a quick second tap cannot
				// open a second popup.
				v.setClickable(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setClickable(true);
					}
				}, 1000);
				
				// Passing the row's position rather than -1 puts the popup in edit mode, with the
				// saved offset and a delete button; false marks the reminder as not live.
				ReminderPopup popup = new ReminderPopup(currentReminder, position, false);
				popup.setReminderFragmentDelegate(mDelegate);
				// mContext must be a MainActivity, because the popup is shown through its support
				// FragmentManager.
				FragmentManager fm = ((MainActivity) mContext).getSupportFragmentManager();
				
				popup.show(fm, "popup_reminder");
				
				Reminder theReminder = mReminders.get(position);

				GAFlurryHandler.getInstance().analyticsLogEvent("Reminder page", "Edits reminder", "Click_" + theReminder.pId );
				
			}
		});				
		
		return row;
	}

	private class ReminderListViewHolder {
		TextView txtTitle;
		NetworkImageView imgChannel;
		Button btnEdit;

		public ReminderListViewHolder(View base) {
			this.txtTitle = (TextView)base.findViewById(R.id.lblTitleReminder);
			this.imgChannel = (NetworkImageView)base.findViewById(R.id.imgChanelReminder);
			this.imgChannel.setAdjustViewBounds(true);
			
			this.btnEdit = (Button)base.findViewById(R.id.btnEditReminder);
			this.btnEdit.setText(MessageUtil.getMessage("edit"));
		}
	}

}
