/*
 * Adapts an array of channels to list rows that show each channel's image and, optionally, its
 * title. getView inflates a row only when the list offers no recycled view. When it inflates, it
 * fixes the image height and the title visibility once and stores a ChannelViewHolder as the
 * view's tag. Recycled rows reuse that holder, and only displayData runs again to bind the channel
 * at the given index.
 */
package com.garrano.customcontrols.ChannelListControl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.Channel;
import com.talrimex.mytv.R;

public class ChannelListAdapter extends BaseAdapter { 

    Channel[] mChannels;
    boolean mShowChannelName;
    /**
     * Pixel height given to each row's image; it is read only when a row is first inflated.
     */
    int sRowHeight;
 
    public ChannelListAdapter(Channel[] channels, boolean showChannelName, int rowHeight) {
        mChannels = channels;
        mShowChannelName = showChannelName;
        sRowHeight = rowHeight;
    }

    public int getCount() {
        return mChannels.length;
    }

    public Channel getItem(int index) {
        return mChannels[index];
    }

    public long getItemId(int position) {
        // Every row reports the same id, 0, so no row can be told apart by its id.
        return 0;
    }


    public View getView(int index, View itemView, ViewGroup groupView) {

    	ChannelViewHolder viewHolder;
    	// Height and title visibility are set only on a fresh row, because a recycled row already
    	// carries both from its first inflation.
    	if (itemView == null) {
        	itemView = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.channel_item_view, null);
        	viewHolder = new ChannelViewHolder(itemView);
        	viewHolder.imgChannel.getLayoutParams().height = sRowHeight;
        	viewHolder.txtChannelName.setVisibility(mShowChannelName ? View.VISIBLE : View.GONE);
        	itemView.setTag(viewHolder);
        } else {
        	viewHolder = (ChannelViewHolder) itemView.getTag();
        }

        viewHolder.displayData(getItem(index));
    	
        return itemView;
    }

    public class ChannelViewHolder {

        /**
         * Bound once in the constructor; displayData then only swaps the title text and the image
         * URL.
         */
        NetworkImageView imgChannel;
        TextView txtChannelName;
        
        Channel mChannel;

        public ChannelViewHolder(View view) {
            imgChannel = (NetworkImageView) view.findViewById(R.id.imgChannel);
            txtChannelName = (TextView) view.findViewById(R.id.txtChannelName);
        }

        public void displayData(Channel channel) {
        	mChannel = channel;
        	txtChannelName.setText(channel.title);
        	imgChannel.setImageUrl(channel.getImage(), OTTApplication.getInstance().getImageLoader());
        }
    }
}
