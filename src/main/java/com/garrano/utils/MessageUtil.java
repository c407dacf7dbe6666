package com.garrano.utils;

import android.content.res.AssetManager;

import com.garrano.OTTApplication;
import com.garrano.api.datamanager.WebCMSDataManager;

import java.io.InputStream;

import org.json.JSONObject;

public class MessageUtil {

	/**
	 * Use key to get its appropriate message from json object.
	 * 
	 * @param key
	 * @return
	 */
	public static String getMessage(String key) {
		// Returned when the key is missing or any error occurs, so callers never get null.
		String result = "";
		try {
			JSONObject message = WebCMSDataManager.getInstance().mJSONMessage;
			// If message contains the key then get data from message.
			if (message != null && message.has(key)) {
				result = message.getString(key);
			} else {
				// Else read from message json file.
				JSONObject jsonO = readMessageFromFile();
				if (jsonO != null && jsonO.has(key)) {
					result = jsonO.getString(key);
					if (message != null) {
						// Copies the file value into the CMS messages so the next lookup skips the
						// file.
						message.put(key, result);
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	private static JSONObject readMessageFromFile() {
		JSONObject object = null;
		try {
			AssetManager manager = OTTApplication.getInstance().getAssets();
			// Reads i18n/<SELECTED_LANG>.js from assets, e.g. i18n/hu_hu.js.
			InputStream is = manager.open("i18n/"+Constant.SELECTED_LANG + ".js");

			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			object = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when the asset is missing or not valid JSON.
		return object;
	}
}
