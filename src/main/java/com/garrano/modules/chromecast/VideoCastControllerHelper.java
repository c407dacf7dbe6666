package com.garrano.modules.chromecast;

import android.content.Intent;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.MediaUrl;
import com.garrano.utils.LogUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Starts a media on the connected Chromecast and opens the chromecast controller on it.
 */
public class VideoCastControllerHelper {
	private static final String TAG = LogUtil.makeLogTag(VideoCastControllerHelper.class);

	/**
	 * media.url must already hold the address to cast (the Smooth Streaming one). position is in
	 * milliseconds; LIVE media is cast as a live stream. Failures are logged, never thrown, since
	 * callers call this outside any try.
	 */
	public static void startChromecast(MediaUrl media, int position, boolean autoPlay) {
		MainActivity activity = MainActivity.getInstance();
		VideoCastManager castManager = OTTApplication.getCastManager(activity);
		if (castManager == null) {
			return;
		}
		MediaMetadata metadata = new MediaMetadata();
		// A channel without a programme name shows the channel name as title.
		metadata.putString(MediaMetadata.KEY_TITLE,
				StringUtils.isEmpty(media.programName) ? media.chanelName : media.programName);
		metadata.putString(MediaMetadata.KEY_SUBTITLE, media.chanelName);
		MediaInfo mediaInfo = new MediaInfo.Builder(media.url)
				.setContentType("application/vnd.ms-sstr+xml")
				.setStreamType("LIVE".equals(media.mediaType) ? MediaInfo.STREAM_TYPE_LIVE
						: MediaInfo.STREAM_TYPE_BUFFERED)
				.setMetadata(metadata)
				.build();
		try {
			castManager.loadMedia(mediaInfo, autoPlay, position);
		} catch (TransientNetworkDisconnectionException e) {
			LogUtil.LOGD(TAG, "startChromecast: " + e);
			return;
		} catch (NoConnectionException e) {
			LogUtil.LOGD(TAG, "startChromecast: " + e);
			return;
		}
		Intent intent = new Intent(activity, VideoCastControllerActivity.class);
		intent.putExtra("media", CastUtil.fromMediaInfo(mediaInfo));
		activity.startActivity(intent);
	}
}
