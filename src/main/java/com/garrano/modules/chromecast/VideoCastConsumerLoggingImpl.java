/*
 * Logs cast events for debugging: each overridden callback builds a message and hands it to log,
 * which writes it only when the CMS config flag is set. The cast manager passed in is read only on
 * status updates, for the playback status and idle reason.
 */
package com.garrano.modules.chromecast;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.utils.LogUtil;

/**
 * Logs every cast event, with the remote player's state on status updates, while the CMS config
 * has chromecast.debug on.
 */
public class VideoCastConsumerLoggingImpl extends VideoCastConsumerImpl {
	private static final String TAG = LogUtil.makeLogTag(VideoCastConsumerLoggingImpl.class);
	private VideoCastManager mCastManager;

	public VideoCastConsumerLoggingImpl(VideoCastManager castManager) {
		mCastManager = castManager;
	}

	private void log(String message) {
		// The flag is read on every event, so changing it in the config takes effect without
		// recreating this consumer; the message has already been built even when it is then
		// dropped.
		if (WebCMSDataManager.getInstance().getConfig().isChromecastDebug) {
			LogUtil.LOGD(TAG, message);
		}
	}

	@Override
	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
		log("onApplicationConnected: session " + sessionId + ", launched " + wasLaunched);
	}

	@Override
	public void onApplicationDisconnected(int errorCode) {
		log("onApplicationDisconnected: error " + errorCode);
	}

	@Override
	public void onDisconnected() {
		log("onDisconnected");
	}

	@Override
	public void onRemoteMediaPlayerStatusUpdated() {
		// Both values are read from the manager when the update arrives, before log checks the
		// flag.
		log("onRemoteMediaPlayerStatusUpdated: state " + mCastManager.getPlaybackStatus() + ", idle reason "
				+ mCastManager.getIdleReason());
	}

	@Override
	public void onRemoteMediaPlayerMetadataUpdated() {
		log("onRemoteMediaPlayerMetadataUpdated");
	}

	@Override
	public void onCastAvailabilityChanged(boolean castPresent) {
		log("onCastAvailabilityChanged: " + castPresent);
	}

	@Override
	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
		log("onCastDeviceDetected: " + info.getName());
	}
}
