/*
 * A date cell showing the weekday (or the today label), day number and month for one
 * DateSelectionItem; it reports clicks to a listener and turns blue when it matches the selected
 * date. Only the constructor taking an item and a now-time fills in the text and wires the click.
 * The two attribute constructors just inflate the layout, leaving the item null.
 */
package com.garrano.fragments.tvguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrano.utils.DateUtil;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

import java.util.Date;

public class CustomDateView extends LinearLayout {
	
	DateSelectionItem dateSelectionItem;
	
	TextView textViewDay, textViewNumber, textViewMonth;
	LinearLayout linearLayoutDateContent;
	/**
	 * The now-time the cell's date is checked against for the today label.
	 */
	Date mOnNowTime;
	
	public interface OnDateClickListener {
		public void onClick(DateSelectionItem date);
	}
	
	OnDateClickListener listener;
	
	public void setOnDateClickListener(OnDateClickListener listener) {
		this.listener = listener;
	}
	
	public CustomDateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	public CustomDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public CustomDateView(Context context, DateSelectionItem dateSelectionItem, Date onNowTime) {
		super(context);
		this.dateSelectionItem = dateSelectionItem;
		this.mOnNowTime = onNowTime;
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		inflate(getContext(), R.layout.fragment_tv_guide_landscape_date_view, this);
		
		textViewDay = (TextView) findViewById(R.id.text_view_day);
		textViewNumber = (TextView) findViewById(R.id.text_view_number);
		textViewMonth = (TextView) findViewById(R.id.text_view_month);
		linearLayoutDateContent = (LinearLayout) findViewById(R.id.linear_layout_date_content);
		
	}
	
	/**
	 * Requires dateSelectionItem and mOnNowTime to be set, which only the item constructor does.
	 */
	private void initData() {
		if (checkOnNowDate(dateSelectionItem.date)) {
			textViewDay.setText(MessageUtil.getMessage("tv_today"));
		} else {
			textViewDay.setText(DateUtil.getDayInWeek(dateSelectionItem.date));
		}
		textViewNumber.setText(DateUtil.getDayInMonth(dateSelectionItem.date));
		textViewMonth.setText(DateUtil.getMonthInYear(dateSelectionItem.date));
	}
	
	private void initEvent() {
		linearLayoutDateContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks before a listener is set are dropped.
				if (listener != null) {
					listener.onClick(dateSelectionItem);
				}
			}
		});
	}
	
	public void changeColor(Date selectedDate) {
		// A null selected date, or one that DateUtil.compareDate does not match, resets all three
		// labels to black.
		if (selectedDate != null && DateUtil.compareDate(selectedDate, dateSelectionItem.date)) {
			textViewDay.setTextColor(getResources().getColor(R.color.blue_program_time));
			textViewNumber.setTextColor(getResources().getColor(R.color.blue_program_time));
			textViewMonth.setTextColor(getResources().getColor(R.color.blue_program_time));
		} else {
			textViewDay.setTextColor(getResources().getColor(R.color.black));
			textViewNumber.setTextColor(getResources().getColor(R.color.black));
			textViewMonth.setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	private boolean checkOnNowDate(Date date) {
		// Exact Date comparison down to the millisecond, so the today label shows only when the
		// item's date equals mOnNowTime exactly, not merely on the same day.
		if (mOnNowTime.compareTo(date) == 0) {
			return true;
		}
		return false; 
	}
}
