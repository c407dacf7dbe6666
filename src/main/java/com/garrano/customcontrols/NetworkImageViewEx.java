package com.garrano.customcontrols;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView used in layouts for the promo slides, the promo blur background and the data
 * plan icons; it adds nothing to Volley's view.
 */
public class NetworkImageViewEx extends NetworkImageView {

	public NetworkImageViewEx(Context context) {
		super(context);
	}

	public NetworkImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
