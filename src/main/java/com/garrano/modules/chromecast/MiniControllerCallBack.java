/*
 * Routes the mini controller's callbacks to the cast manager passed in at construction: play/pause
 * toggles playback on it, a tap converts its remote media into the controller screen's "media"
 * extra, and failures are only logged. Exceptions from the cast manager are declared and passed on
 * to the caller, not handled here.
 */
package com.garrano.modules.chromecast;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.garrano.utils.LogUtil;

/**
 * Handles the mini controller for the cast manager: play/pause toggles the device, a tap opens the
 * chromecast controller on what the device plays. MainActivity extends it.
 */
public class MiniControllerCallBack implements MiniController.OnMiniControllerChangedListener {
	private static final String TAG = LogUtil.makeLogTag(MiniControllerCallBack.class);
	private VideoCastManager mCastManager;

	public MiniControllerCallBack(VideoCastManager castManager) {
		mCastManager = castManager;
	}

	@Override
	public void onPlayPauseClicked(View v)
			throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
		mCastManager.togglePlayback();
	}

	@Override
	public void onTargetActivityInvoked(Context context)
			throws TransientNetworkDisconnectionException, NoConnectionException {
		Intent intent = new Intent(context, VideoCastControllerActivity.class);
		// getRemoteMediaInformation can throw when the connection is lost, and then no activity is
		// started; a null media info gives a null extra, since CastUtil returns null for it.
		intent.putExtra("media", CastUtil.fromMediaInfo(mCastManager.getRemoteMediaInformation()));
		context.startActivity(intent);
	}

	@Override
	public void onFailed(int resourceId, int statusCode) {
		// Nothing is shown to the user; the failure only reaches the debug log.
		LogUtil.LOGD(TAG, "onFailed: resource " + resourceId + ", code: " + statusCode);
	}
}
