/*
 * A process-wide cache from asset font paths to Typeface objects, so each path is loaded from
 * assets at most once. The single instance is created eagerly in the static initializer.
 * sharedInstance overwrites the stored application context on every call, and getFont relies on
 * that context to open the assets.
 */
package com.garrano.assets.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FontManager {
    static final String LOG_TAG = FontManager.class.getSimpleName();

    private static Context mContext;
    private static volatile FontManager sInstance;

    /**
     * Keys are the paths exactly as passed, so different spellings of one file become separate
     * entries.
     */
    Map<String, Typeface> cachedFonts;

    static {
        sInstance = new FontManager();
    }

    FontManager() {
        cachedFonts = new HashMap<String, Typeface>();
    }

    public static FontManager sharedInstance(Context context) {
        // Storing the application context avoids keeping an Activity alive. getFont dereferences
        // mContext, so sharedInstance must be called at least once before getFont.
        mContext = context.getApplicationContext();
        return sInstance;
    }

    public Typeface getFont(String pathOfFont) {
        Typeface tf;
        // A null or empty path returns Typeface.DEFAULT without touching the cache.
        if (TextUtils.isEmpty(pathOfFont)) {
            tf = Typeface.DEFAULT;
        } else {
            if (cachedFonts.containsKey(pathOfFont)) {
                tf = cachedFonts.get(pathOfFont);
            } else {
                try {
                    tf = Typeface.createFromAsset(mContext.getAssets(), pathOfFont);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Could not set custom font: " + e.getMessage());
                    tf = Typeface.DEFAULT;
                }

                // put the Font into the cached font
                cachedFonts.put(pathOfFont, tf);
            }
        }
        return tf;
    }
}
