/*
 * Adapts live programme entries to list rows that show the channel icon, the start and end times
 * as HH:mm, the title and a progress bar. The row whose pid matches the current channel gets a
 * tinted background. Each bind starts an AsyncTask, and that task works out how far the current
 * time of day lies between the start and end times. The task's result goes to the row's progress
 * bar. Times are compared as times of day only, so a programme that crosses midnight is measured
 * by adding one day.
 */
package com.garrano.customcontrols.ChannelListControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.Channel;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.exoplayer.model.ExoChannel;
import com.talrimex.mytv.R;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LiveChannelListAdapter extends BaseAdapter{

	private ExoChannel[] mChannels;
	private Context mContext;
	private String mCurrentChannel;
	
	public LiveChannelListAdapter(Context context, ExoChannel[] channels, String currentChannel){
		this.mChannels = channels;
		this.mContext = context;
		this.mCurrentChannel = currentChannel;
	}
	
	@Override
	public int getCount() {
		// A null array is treated as an empty list, so getCount returns 0 and getItem returns
		// null.
		return (mChannels != null) ? mChannels.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mChannels != null) ? mChannels[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every position has its own view type, so the list only hands back a recycled view that was
	 * built for the same position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The list requires at least one view type even when the array is empty or null.
		return Math.max(1, getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelViewHolder viewHolder;
    	if (convertView == null) {
    		convertView = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.live_channel_list_item, null);        	
        	viewHolder = new ChannelViewHolder(convertView);
        	convertView.setTag(viewHolder);  
        } else {        	
        	viewHolder = (ChannelViewHolder) convertView.getTag();
        }
        // getCount guards this index, since the list asks only for positions below the count.
        viewHolder.setData(mChannels[position] , position);
		return convertView;
	}
	
	public class ChannelViewHolder {
		RelativeLayout rlContentLayout;
		NetworkImageView ivChannelIcon;
		ProgressBar progress;
		TextView tvStartTime;
		TextView tvEndTime;
		TextView tvTitle;
		ExoChannel mChannel;
		
		public ChannelViewHolder(View view){			
			rlContentLayout = (RelativeLayout) view.findViewById(R.id.rl_liveChannelItem_contentChannel);
			ivChannelIcon = (NetworkImageView) view.findViewById(R.id.iv_liveChannelItem_channelIcon);
			progress = (ProgressBar) view.findViewById(R.id.gb_liveChannelItem_progressTime);
			tvStartTime = (TextView) view.findViewById(R.id.tv_liveChannelItem_startTime);
			tvEndTime = (TextView) view.findViewById(R.id.tv_liveChannelItem_endTime);
			tvTitle = (TextView) view.findViewById(R.id.tv_liveChannelItem_titleChannel);
			// The progress drawable is set once per inflated row and is shared by every later bind
			// of that row.
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.progress_time_offset); 
			progress.setProgressDrawable(drawable);
		}
		
		public void setData(ExoChannel channel , int index){
			this.mChannel = channel;
			if (channel != null) {			
				// The comparison ignores case. With a null current channel equalsIgnoreCase
				// returns false, so no row is tinted.
				if(channel.pid.equalsIgnoreCase(mCurrentChannel))
					rlContentLayout.setBackgroundColor(Color.parseColor("#800e8ecc"));
				else rlContentLayout.setBackgroundResource(android.R.color.transparent);

				// startTime and endTime are seconds since the epoch, and getDate formats them in
				// the device's default time zone.
				String startTime = getDate(channel.startTime);
				String endTime = getDate(channel.endTime); 
				tvStartTime.setText(startTime);
				tvEndTime.setText(endTime);
				tvTitle.setText(channel.name);
				
				String strChannelIcon = "";
				// When no CMS channel matches the pid, the icon URL stays empty.
				Channel _channel = WebCMSDataManager.getInstance().getChannelById(channel.pid);
				if (_channel != null)  strChannelIcon = _channel.getImage();
				ivChannelIcon.setImageUrl(strChannelIcon, OTTApplication.getInstance().getImageLoader());
				// Each bind starts a new task, and onPostExecute writes its percentage to this
				// row's progress bar on the UI thread.
				new  TimeHandler(){

					@Override
					protected void onPostExecute(Integer result) {
						progress.setProgress(result);
					}
					
				}.execute(startTime,endTime);
			}
		}
		
		private class TimeHandler extends AsyncTask<String, Void, Integer>{

			@Override
			protected Integer doInBackground(String... params) {
				String textStartTime = params[0];
				String textEndTime = params[1];
				Calendar thisCalendar = Calendar.getInstance();
				// The hour and minute are not zero-padded, for example "9:5", before they are
				// parsed with the HH:mm pattern.
				String nowTime = thisCalendar.get(Calendar.HOUR_OF_DAY) + ":" + thisCalendar.get(Calendar.MINUTE);
				Date startDate = getDateFormat(textStartTime);
				Date endDate = getDateFormat(textEndTime);
				Date currentTime = getDateFormat(nowTime);
				long totalMinutes = calculateMinutesBetween2Dates(startDate,
						endDate);
				long offsetMinutes = calculateMinutesBetween2Dates(startDate,
						currentTime);
				// Times of day only: a negative span crosses midnight, so one day is added.
				if (totalMinutes < 0) totalMinutes += 24 * 60;
				if (offsetMinutes < 0) offsetMinutes += 24 * 60;
				// A start equal to the end would divide by zero, so such a span reports 0.
				if (totalMinutes == 0) return 0;
				// Long division truncates the percentage. If the current time is past the end,
				// offset exceeds total and the result is above 100.
				int result = (int) ((offsetMinutes * 100) / totalMinutes);
				return result;
			}
			
		}
		
		/**
		 * Multiplying by 1000 converts the seconds value to the milliseconds that Date expects.
		 */
		private String getDate(long tmpDate) {
			Date date = new Date(tmpDate * 1000);
			Format formatter = new SimpleDateFormat("HH:mm", Locale.US);
			return formatter.format(date);
		}
		
		/**
		 * The millisecond difference is divided by 60000, and Java integer division truncates
		 * toward zero, so a partial minute is dropped.
		 */
		private long calculateMinutesBetween2Dates(Date time1, Date time2){
			long milis1 = time1.getTime();
			long milis2 = time2.getTime();
			// calculate difference in milliseconds
			long diff = milis2 - milis1;
			long diffMinutes = diff / (60 * 1000);
			return diffMinutes;
		}

		/**
		 * Returns null when the text does not match HH:mm. Both parsed values fall on the same
		 * base day, so only the time of day counts.
		 */
		private Date getDateFormat(String strDate) {
			Date thisDate = null;
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
			try {
				thisDate = formatter.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return thisDate;
		}
	}
}
