/*
 * Loads Typefaces from app assets by path and caches each result in a map, so a path is read from
 * assets at most once per process. A null or empty path gives Typeface.DEFAULT, and the single
 * instance is created eagerly when the class loads.
 */
package com.garrano.utils;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.garrano.OTTApplication;

import java.util.HashMap;
import java.util.Map;

public class FontManager {

	static final String LOG_TAG = FontManager.class.getSimpleName();
	
	private static volatile FontManager sInstance = new FontManager();
	
	public static FontManager sharedInstance() {
		return sInstance;
	}
	
	Map<String, Typeface> cachedFonts = new HashMap<String, Typeface>();
	
	public Typeface getFont(String pathOfFont) {
		Typeface tf;
		if (TextUtils.isEmpty(pathOfFont)) {
			tf = Typeface.DEFAULT;
		} else if (cachedFonts.containsKey(pathOfFont)) {
			tf = cachedFonts.get(pathOfFont);
		} else {
			// On failure the error is logged and Typeface.DEFAULT is cached under the path, so a
			// failing path is not retried.
			try {
				tf = Typeface.createFromAsset(OTTApplication.sContext.getAssets(), pathOfFont);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Could not set custom font: " + e.getMessage());
				tf = Typeface.DEFAULT;
			}
			cachedFonts.put(pathOfFont, tf);
		}
		return tf;
	}
}
