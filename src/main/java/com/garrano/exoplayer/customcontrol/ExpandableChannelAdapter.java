/*
 * Adapts a channel list for an ExpandableListView. Each channel is a group row showing logo, name,
 * start and end times and a progress bar, and each group has exactly one child: a button that adds
 * that channel to picture-in-picture. Row taps and button taps go to the ChannelListCallback with
 * the group position, while logos and the button label come from the ExoPlayerDelegate. Times are
 * epoch seconds shown as HH:mm. The progress value is worked out on an AsyncTask from those same
 * strings and the current clock, then set on the row's bar.
 */
package com.garrano.exoplayer.customcontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.assets.customcontrols.ButtonCustom;
import com.garrano.exoplayer.R;
import com.garrano.exoplayer.controller.ExoPlayerDelegate;
import com.garrano.exoplayer.model.ExoChannel;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExpandableChannelAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<ExoChannel> mChannels;
    private ChannelListFragment.ChannelListCallback mCallback;
    private ExoPlayerDelegate mDelegate;

    public ExpandableChannelAdapter(Context context, List<ExoChannel> channels, ChannelListFragment.ChannelListCallback _callback, ExoPlayerDelegate _delegate) {
        mContext = context;
        mChannels = channels;
        mCallback = _callback;
        mDelegate = _delegate;
    }


    /**
     * Returns null because the single child carries no data object; getChildView builds it from
     * the group position alone.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return null;
    }

    /**
     * Uses the group position as the id because each group has one child; ids are not stable
     * across list changes, as hasStableIds reports false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.channel_list_item_layout, null);
        }

        ButtonCustom btnChannel = (ButtonCustom)convertView.findViewById(R.id.btnChannel);
        btnChannel.setFontFamilyCustom(mContext.getResources().getString(R.string.font_App_Normal));
        btnChannel.setText(mDelegate.exoPlayerGetMessage("add_to_pip"));
        // The listener is replaced on every bind, so a recycled child view reports the group it
        // now shows and not the group it was inflated for.
        btnChannel.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                            if(mCallback != null){
                                                // Passes the position together with the current
                                                // list, so the receiver looks the channel up itself.
                                                mCallback.channelListAddToPip(groupPosition, mChannels);
                                            }
                                          }
                                      }
        );
        return convertView;
    }

    /**
     * Exactly one child per group: the add-to-picture-in-picture row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mChannels.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mChannels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ChannelListViewHolder viewHolder;

        // Recycles rows through a view holder kept in the view's tag, so the view lookups and
        // click-listener setup run only once per inflated row.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.channel_list_group_layout, null);
            viewHolder = new ChannelListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChannelListViewHolder) convertView.getTag();
        }

        ExoChannel programList = mChannels.get(groupPosition);
        mDelegate.exoPlayerLoadImage(viewHolder.imgChannel, programList.logo);

            if (isExpanded)
            {
                viewHolder.imbExp.setImageResource(R.drawable.arrow_up);
                viewHolder.contentChannel.setBackgroundColor(mContext.getResources().getColor(R.color.grey));

            } else {
                viewHolder.imbExp.setImageResource(R.drawable.arrow_down);
                viewHolder.contentChannel.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            }
            // The holder's click listener is created once, so the current position must be written
            // here on every bind for taps to report the right channel.
            viewHolder.setItemIndex(groupPosition);
            viewHolder.tvTitleChannel.setText(programList.name);

        // startTime and endTime are epoch seconds; the formatted HH:mm strings are both shown on
        // screen and passed to TimeHandler for the progress computation.
        String textStartTime = getDate(programList.startTime);
        String textEndTime = getDate(programList.endTime);
        viewHolder.tvStartTime.setText(textStartTime);
        viewHolder.tvEndTime.setText(textEndTime);
        // The task captures this holder and sets its bar when the background computation finishes.
        ChannelListViewHolder holder = viewHolder;
        new TimeHandler(){
            @Override
            protected void onPostExecute(Integer result) {
                holder.progressTime.setProgress(result);
            }
        }.execute(textStartTime, textEndTime);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
         return false;
    }

    private class ChannelListViewHolder {
        public ChannelListViewHolder(View base) {
            contentChannel = (RelativeLayout) base.findViewById(R.id.contentChannel);
            imgChannel = (NetworkImageView) base.findViewById(R.id.imgChannel);
            tvStartTime = (TextView) base.findViewById(R.id.tvStartTime);
            tvEndTime = (TextView) base.findViewById(R.id.tvEndTime);
            progressTime = (ProgressBar) base.findViewById(R.id.progressTime);
            imbExp = (ImageView) base.findViewById(R.id.imgExp);
            tvTitleChannel = (TextView) base.findViewById(R.id.tvTitleChannel);
            rlItemLayout = (RelativeLayout) base.findViewById(R.id.rlItemLayout);

            Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.progress_time_offset);
            progressTime.setProgressDrawable(drawable1);
            setEventListener();
        }
        NetworkImageView imgChannel;
        TextView tvStartTime;
        TextView tvEndTime;
        ProgressBar progressTime;
        ImageView imbExp;
        TextView tvTitleChannel;
        RelativeLayout contentChannel;
        RelativeLayout rlItemLayout;
        int mItemIndex;
        private void setEventListener(){
            rlItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires a non-null mCallback; the child button checks for null, but this
                    // listener does not.
                    mCallback.channelListClickedAtIndex(mItemIndex);
                }
            });
        }
        public void setItemIndex(int itemIndex){
            mItemIndex = itemIndex;
        }
    }


    /**
     * Swaps the backing list by reference and asks the list view to rebuild every row.
     */
    public void updateListAdapter(List<ExoChannel> channels){
        this.mChannels = channels;
        notifyDataSetChanged();
    }

    // computes how far (in percent) the current time is between start and end time
    private class TimeHandler extends AsyncTask<String, Void, Integer> {

        /**
         * Only hour and minute are compared, all parsed onto the same day. Example: start 10:00,
         * end 11:00, now 10:15 gives total 60, offset 15, result 25. Before the start the result
         * is negative, and after the end it exceeds 100. Across midnight, 23:00 to 01:00 gives a
         * total of 120, with the end and any time up to it taken on the next day.
         */
        @Override
        protected Integer doInBackground(String... params) {

            String textStartTime = params[0];
            String textEndTime = params[1];
            Calendar thisCalendar = Calendar.getInstance();
            // Builds the current time as an unpadded H:m string, so 9:05 becomes 9:5; the numeric
            // parse still reads it as 09:05, which puts all three dates on the same epoch day.
            String nowTime = thisCalendar.get(Calendar.HOUR_OF_DAY) + ":" + thisCalendar.get(Calendar.MINUTE);
            Date startDate = getDateFormat(textStartTime);
            Date endDate = getDateFormat(textEndTime);
            Date currentTime = getDateFormat(nowTime);
            long totalMinutes = calculateMinutesBetween2Dates(startDate, endDate);
            long offsetMinutes = calculateMinutesBetween2Dates(startDate, currentTime);
            // An end before the start means the programme crosses midnight, so a day is added to
            // the span. The offset also gets a day, but only when now is at or before the end,
            // meaning the clock is already past midnight. Example: 23:00 to 01:00 at 00:30 gives
            // an offset of -1350 + 1440 = 90, which is 75 percent.
            if (totalMinutes < 0) {
                totalMinutes += 24 * 60;
                if (offsetMinutes < 0 && !currentTime.after(endDate)) {
                    offsetMinutes += 24 * 60;
                }
            }

            // A zero span, where start equals end, returns 0 instead of dividing by zero.
            if (totalMinutes == 0) {
                return 0;
            }
            // Integer division truncates toward zero, so 10:00 to 10:03 at 10:01 gives 100 / 3 =
            // 33.
            int result = (int)((100 * offsetMinutes)/totalMinutes);
            return result;
        }
    }

    /**
     * Multiplies as a long, so large epoch-second values cannot overflow an int; formats in the
     * device's default time zone with US digits.
     */
    private String getDate( long seconds) {
        Date date = new Date(seconds * 1000L);
        Format formatter = new SimpleDateFormat("HH:mm", Locale.US);
        return formatter.format(date);
    }

    /**
     * Whole minutes from date1 to date2, negative when date2 is earlier; truncation never drops a
     * part here, because every input comes from an HH:mm parse and is minute-aligned.
     */
    private long calculateMinutesBetween2Dates(Date date1, Date date2){
        final long milis1 = date1.getTime();
        final long milis2 = date2.getTime();
        final long minutes =  (milis2 - milis1) / (60 * 1000);
        return minutes;
    }

    /**
     * Parses HH:mm onto the epoch day in the default time zone; when the text does not parse, it
     * prints the stack trace and returns null.
     */
    private Date getDateFormat(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        Date thisDate = null;
        try {
            thisDate = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return thisDate;
    }
}
