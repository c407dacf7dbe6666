package com.garrano.utils;

import android.util.Log;

/**
 * Log tags made from class names, and debug logging through them.
 */
public class LogUtil {

    // Android rejects tags longer than 23 characters on older versions
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        if (tag.length() > MAX_LOG_TAG_LENGTH) {
            tag = tag.substring(0, MAX_LOG_TAG_LENGTH);
        }
        return tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }
}
