/*
 * Feeds a list of programme posters, from its own array, into rows of a TV-guide list. Each row
 * shows the poster image, title, short description and a start–end time. A row is highlighted when
 * the programme is on now and greyed when a logged-in user lacks the matching product. As rows are
 * built at positions beyond the last one seen, the adapter tells a ScrollEvent listener to
 * advance. That notice can be paused with disableTriggerScroll and comes back one second after
 * enableTriggerScroll.
 */
package com.garrano.fragments.tvguide;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIUtil;
import com.garrano.customcontrols.ImageViewCustom;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

public class ProgramAdapter extends ArrayAdapter<Poster> {

	Activity context;
	public Poster[] arr;
	
	public ScrollEvent scrollEvent;
	/**
	 * Highest position seen while scroll triggering was on; it is not updated while triggering is
	 * off.
	 */
	int prePosition = 0;
	boolean isMarginTop;
	public ProgramAdapter(Activity context, int textViewResourceId, Poster[] arr, ScrollEvent scrollEvent, boolean isMarginTop) {
		super(context, textViewResourceId, arr);
		this.context = context;
		this.arr = arr;
		this.scrollEvent = scrollEvent;
		isTriggerScroll = true;
		this.isMarginTop = isMarginTop;
		// One-shot 1000 ms timer with an empty tick. Its finish is what turns scroll triggering
		// back on after enableTriggerScroll.
		countDown = new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				isTriggerScroll = true;
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Count and items come from arr, the array given to the constructor.
	 */
	public int getCount() {
		return arr.length;
	}

	public Poster getItem(int pos)  {
		return arr[pos];
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void addAll(Poster... items) {
		super.addAll(items);
	}

	private boolean isTriggerScroll = true;
	private CountDownTimer countDown ;
	
	/**
	 * Inflates a fresh row on every call and ignores convertView, so each row's state is set from
	 * scratch.
	 */
	public View getCustomView(int position, View convertView,
			ViewGroup parent) {
	    final Poster  poster = arr[position];

		LayoutInflater inflater = context.getLayoutInflater();
		View row = inflater.inflate(R.layout.tv_guide_program_item, parent,
				false);

		FrameLayout frame = (FrameLayout) row
				.findViewById(R.id.frameLayout_parent);
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) frame
				.getLayoutParams();
		
		// Only the first row gets the 44 dp top margin, and only when the adapter was created with
		// isMarginTop. Every other row has its margins reset to zero.
		if (isMarginTop && position == 0) {
			ll.setMargins(0, Util.convertDpToPixel(44, context), 0, 0);
		} else {
			ll.setMargins(0, 0, 0, 0);
		}
		frame.setLayoutParams(ll);

		ImageViewCustom img = (ImageViewCustom) row
				.findViewById(R.id.img_poster_liveProgram);
		img.setLayoutParams(new LinearLayout.LayoutParams(
				Constant.SIZE.POSTER_IMG_W, Constant.SIZE.POSTER_IMG_H));

		img.setImageUrl(
				poster.image,
		         OTTApplication.getInstance().getImageLoader());
		
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenNavigation.getInstance().openDetailFragment(poster, true);
				// This must follow openDetailFragment, which is expected to leave mDetailFragment
				// ready to record the page the user came from.
				ScreenNavigation.getInstance().mDetailFragment.openedFromPageTag = ScreenNavigation.getInstance().mSelectedPageTag; 
			}
		});
		
		LinearLayout linearLayoutParent = (LinearLayout) row.findViewById(R.id.linearLayout_liveProgram_parent);
		if (poster.isOnNow()) {
			// set background color this item
			linearLayoutParent.setBackgroundColor(context.getResources().getColor(R.color.hight_light_program));
		} else {
			// set normal color
			linearLayoutParent.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		
		// Alpha starts at full opacity; only the permission checks below may lower it.
		img.setAlpha(1.0f);
		if (Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
			if (Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
				// The integer resource is a percentage, so a value of 40 becomes an alpha of 0.4.
				float greyoutAlpha = ((float) getContext().getResources().getInteger(R.integer.greyout_poster_alpha))/100;
				// A live programme is checked against its channel's product and other posters
				// against their own. A channel that cannot be found leaves the image fully opaque.
				if (!TextUtils.isEmpty(poster.liveChannelPid)) {
					Channel channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid);
					if (channel != null) {
						if(!APIUtil.hasPermission(channel.attributes.caProduct, OTTApplication.sMySubcriptionPids)) {
							img.setAlpha(greyoutAlpha);
						}	
					}
				} else {
					if (!APIUtil.hasPermission(poster.attributes.caProduct, OTTApplication.sMySubcriptionPids)) {
						img.setAlpha(greyoutAlpha);
					}
				}

			}
		}

		TextView txtTitle = (TextView) row
				.findViewById(R.id.txt_title_live_program);
		txtTitle.setText(poster.title);
		TextView txtDes = (TextView) row
				.findViewById(R.id.txt_description_live_program);
		txtDes.setText(poster.shortDescription);

		TextView txtTimeLiveProgram = (TextView) row
				.findViewById(R.id.txt_time_live_program);
		// Both times must be positive. Otherwise the view is made INVISIBLE rather than GONE, so
		// the row keeps its space.
		if (poster.start > 0 && poster.end > 0) {
			txtTimeLiveProgram
					.setText(DateUtil.getDate(poster.start, "HH:mm") + "-"
							+ DateUtil.getDate(poster.end, "HH:mm"));
			txtTimeLiveProgram.setVisibility(View.VISIBLE);
		} else {
			txtTimeLiveProgram.setVisibility(View.INVISIBLE);
		}
		
		// The listener is called only when rows are built at increasing positions, with the total
		// count, while triggering is enabled.
		if (isTriggerScroll) {
			if (position > prePosition) {
				scrollEvent.scrollToNextPosition(position, arr.length);
			}
			prePosition = position;
		}
		
		return row;
	}

	
	public interface ScrollEvent {
		void scrollToNextPosition(int currentPosition, int numTotalPrograms);
		void scrollToPosition(int preIndex, int mCurrentIndex, View selectedView);
	}

	/**
	 * Stops any pending re-enable so that triggering stays off until enableTriggerScroll is
	 * called.
	 */
	public void disableTriggerScroll() {
		countDown.cancel();
		isTriggerScroll = false;
	}
	
	/**
	 * Triggering is not turned on straight away; the countdown's onFinish sets it one second
	 * later.
	 */
	public void enableTriggerScroll() {
		countDown.start();
	}
}
