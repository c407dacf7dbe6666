package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Stand-in for the cast companion library's IVideoCastConsumer: what VideoCastManager tells its
 * consumers about devices, the session and the remote player.
 */
public interface IVideoCastConsumer {

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationDisconnected(int errorCode);

    void onDisconnected();

    void onRemoteMediaPlayerStatusUpdated();

    void onRemoteMediaPlayerMetadataUpdated();

    void onCastAvailabilityChanged(boolean castPresent);

    void onCastDeviceDetected(MediaRouter.RouteInfo info);
}
