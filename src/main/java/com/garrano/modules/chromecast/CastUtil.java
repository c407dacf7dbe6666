package com.garrano.modules.chromecast;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

/**
 * Converts cast media into the "media" extra of the chromecast controller screen.
 */
public class CastUtil {

	/**
	 * The bundle holds the title and subtitle under their MediaMetadata keys and the stream type
	 * under "stream-type", as the controller screen reads them. Null gives null.
	 */
	public static Bundle fromMediaInfo(MediaInfo info) {
		if (info == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		MediaMetadata metadata = info.getMetadata();
		if (metadata != null) {
			bundle.putString(MediaMetadata.KEY_TITLE, metadata.getString(MediaMetadata.KEY_TITLE));
			bundle.putString(MediaMetadata.KEY_SUBTITLE, metadata.getString(MediaMetadata.KEY_SUBTITLE));
		}
		bundle.putInt("stream-type", info.getStreamType());
		return bundle;
	}
}
