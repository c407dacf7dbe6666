/*
 * Shows a loading overlay with an optional message and hides it again, either on request or after
 * a timer. Each show cancels pending hide timers, brings the view to the front of its parent and
 * starts a new 60-second auto-hide.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrimex.mytv.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.custom_spinner)
public class CustomSpinner extends RelativeLayout{
	
	@ViewById(R.id.progressBar)
	ProgressBar progressBar;
	
	@ViewById(R.id.txtLoading)
	TextView txtLoading;
	
	/**
	 * Created on the first hideAfterDelay call and tied to the looper of that calling thread.
	 */
	private Handler hideHandler;
	
	/**
	 * A null or empty message leaves the text and its visibility unchanged.
	 */
	public void setText(String message){
		if(!TextUtils.isEmpty(message)){
			txtLoading.setText(message);
			txtLoading.setVisibility(VISIBLE);
		}
	}

	public CustomSpinner(Context context) {
		super(context);
	}

	/**
	 * Only this constructor starts the view hidden.
	 */
	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}
	
	public void show(){
		if(hideHandler != null){
			// Clears every pending callback on this handler, including those from direct
			// hideAfterDelay calls, so an older timer cannot cut this show short.
			hideHandler.removeCallbacksAndMessages(null);
		}
		setVisibility(View.VISIBLE);
		// The view must already be attached to a parent.
		getParent().bringChildToFront(this);
		hideAfterDelay(60000);
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
	
	/**
	 * Does not cancel earlier timers, so every call adds another pending hide.
	 */
	public void hideAfterDelay(int miliseconds){
		if(hideHandler == null){
			hideHandler = new Handler();
		}
		hideHandler.postDelayed(
			new Runnable() {
				@Override
				public void run() {
					hide();
				}
			}, miliseconds);
	}
}
