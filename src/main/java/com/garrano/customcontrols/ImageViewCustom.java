package com.garrano.customcontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that can also show a bitmap from the app itself, such as the icon for all
 * channels in the TV guide's channel selector.
 */
public class ImageViewCustom extends NetworkImageView {

	public ImageViewCustom(Context context) {
		super(context);
	}

	public ImageViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// A url replaces the local bitmap, which must not stay behind as the placeholder
		setDefaultImageBitmap(null);
		super.setImageUrl(url, imageLoader);
	}

	public void setLocalImageBitmap(Bitmap bitmap) {
		// With no url the view shows its default image on every layout pass, so the bitmap is
		// kept there; the pending download, if any, is dropped.
		setDefaultImageBitmap(bitmap);
		super.setImageUrl(null, null);
		setImageBitmap(bitmap);
	}
}
