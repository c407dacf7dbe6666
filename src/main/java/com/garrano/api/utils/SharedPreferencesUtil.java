/*
 * Wraps the app's private SharedPreferences store with typed getters and setters, and stores whole
 * objects as JSON. Every accessor opens STORE_NAME in MODE_PRIVATE through getStore. Each setter
 * and remove uses commit, which writes synchronously, so the value is saved by the time the call
 * returns. The two getStore(key, default) overloads forward to the String and boolean getters.
 * setObjectJsonStore and getObjectJsonStore share one key, the class's getName().
 */
package com.garrano.api.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Typed access to the app's one preference store, "com.garrano.credential". Objects are kept as
 * JSON under their class name.
 */
public class SharedPreferencesUtil {

    private static final String STORE_NAME = "com.garrano.credential";

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        // A null or empty name falls back to STORE_NAME, so getSharedPreferences(context, "")
        // opens the same store as getStore(context).
        return context.getSharedPreferences(TextUtils.isEmpty(name) ? STORE_NAME : name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getStore(Context context) {
        return getSharedPreferences(context, STORE_NAME);
    }

    public static String getStringStore(Context context, String key, String defValue) {
        return getStore(context).getString(key, defValue);
    }

    public static void setStringStore(Context context, String key, String value) {
        // commit blocks until the write finishes, so a caller on the main thread waits for the
        // disk.
        getStore(context).edit().putString(key, value).commit();
    }

    public static long getLongStore(Context context, String key, long defValue) {
        return getStore(context).getLong(key, defValue);
    }

    public static void setLongStore(Context context, String key, long value) {
        getStore(context).edit().putLong(key, value).commit();
    }

    public static int getIntStore(Context context, String key, int defValue) {
        return getStore(context).getInt(key, defValue);
    }

    public static void setIntStore(Context context, String key, int value) {
        getStore(context).edit().putInt(key, value).commit();
    }

    public static boolean getBooleanStore(Context context, String key, boolean defValue) {
        return getStore(context).getBoolean(key, defValue);
    }

    public static void setBooleanStore(Context context, String key, boolean value) {
        getStore(context).edit().putBoolean(key, value).commit();
    }

    public static String getStore(Context context, String key, String defValue) {
        return getStringStore(context, key, defValue);
    }

    public static boolean getStore(Context context, String key, boolean defValue) {
        return getBooleanStore(context, key, defValue);
    }

    public static void remove(Context context, String key) {
        getStore(context).edit().remove(key).commit();
    }

    public static boolean checkKeyExist(Context context, String key) {
        return getStore(context).contains(key);
    }

    /**
     * Null when nothing was stored for the class.
     */
    public static <T> T getObjectJsonStore(Context context, Class<T> clazz) {
        // The key is the fully qualified class name, so the store holds one object per class, and
        // saving another object of that class replaces it.
        String json = getStore(context).getString(clazz.getName(), null);
        return json == null ? null : new Gson().fromJson(json, clazz);
    }

    public static void setObjectJsonStore(Context context, Object object, Class clazz) {
        // clazz only picks the key; Gson serializes the object by its own runtime class, so both
        // should match for getObjectJsonStore to read it back.
        getStore(context).edit().putString(clazz.getName(), new Gson().toJson(object)).commit();
    }
}
