/*
 * Route callbacks from the MediaRouter drive the session. A selected route gets a new random
 * session id, a cleared player and a saved route id. An unselected route clears them and tells
 * consumers, adding onApplicationDisconnected only when the route has left the router. loadMedia
 * sets buffering at once and posts the move to playing or paused on the main looper; that runnable
 * does nothing if mLoadCount has changed meanwhile, since every load and every clearRemoteMedia
 * raises it. The position is stored with its clock time and runs on only while playing. setContext
 * with another router drops the consumers, the mini controllers and the session.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the cast companion library's VideoCastManager. No real device exists: the devices
 * are the routes of the MediaRouter stand-in, which only a test's own call adds. Selecting a route
 * (MediaRouteButton, reconnectSessionIfPossible) connects and launches the receiver application;
 * the receiver's player is kept here: the loaded MediaInfo, player state, idle reason and a
 * position that runs with the clock while playing. Nothing is streamed. Consumers and mini
 * controllers hear every change, as a sender hears the receiver's status messages.
 */
public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {

    private static final String TAG = "VideoCastManager";
    private static final String PREFS_NAME = "cast_manager";
    private static final String PREF_ROUTE_ID = "route-id";
    /** error code handed to onApplicationDisconnected when the device is lost */
    private static final int ERROR_DEVICE_LOST = 7;

    private static VideoCastManager sInstance;

    private Context mContext;
    private Context mAppContext;
    private final String mApplicationId;
    private final Class<?> mTargetActivity;
    /** feature flags; the lock screen controls they ask for have no screen here */
    private int mCapabilities;
    private boolean mStopOnDisconnect;
    private int mUiCounter;

    private MediaRouter mMediaRouter;
    private MediaRouter.RouteInfo mConnectedRoute;
    private String mSessionId;
    private String mReconnectRouteId;
    private long mReconnectDeadline;

    private final Set<IVideoCastConsumer> mConsumers = new CopyOnWriteArraySet<IVideoCastConsumer>();
    private final Set<MiniController> mMiniControllers = new LinkedHashSet<MiniController>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // the receiver's player
    private MediaInfo mRemoteMediaInfo;
    private int mState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mPosition;
    private long mPositionTime;
    private int mLoadCount;

    private final MediaRouter.Callback mRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            if (mUiCounter > 0) {
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onCastDeviceDetected(route);
                }
                if (router.getRoutes().size() == 1) {
                    for (IVideoCastConsumer consumer : mConsumers) {
                        consumer.onCastAvailabilityChanged(true);
                    }
                }
            }
            if (route.getId().equals(mReconnectRouteId)) {
                mReconnectRouteId = null;
                if (SystemClock.elapsedRealtime() <= mReconnectDeadline) {
                    router.selectRoute(route);
                }
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            if (mUiCounter > 0 && router.getRoutes().isEmpty()) {
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onCastAvailabilityChanged(false);
                }
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            onDeviceSelected(route);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            onDeviceUnselected(router.getRoutes().contains(route));
        }
    };

    private VideoCastManager(Context context, String applicationId, Class<?> targetActivity) {
        mApplicationId = applicationId;
        mTargetActivity = targetActivity;
        setContext(context);
    }

    /**
     * dataNamespace is only logged, while the library opens a custom data channel on it; no data
     * channel exists here.
     */
    public static synchronized VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            Log.d(TAG, "initialize: app " + applicationId + ", namespace " + dataNamespace);
            sInstance = new VideoCastManager(context, applicationId, targetActivity);
        }
        return sInstance;
    }

    public static VideoCastManager getInstance(Context context) throws CastException {
        if (sInstance == null) {
            throw new CastException("VideoCastManager is not initialized");
        }
        sInstance.setContext(context);
        return sInstance;
    }

    /** The cast stack is this stand-in, so it is always available. */
    public static boolean checkGooglePlayServices(Activity activity) {
        return true;
    }

    public void enableFeatures(int capabilities) {
        mCapabilities = capabilities;
    }

    public void setContext(Context context) {
        mContext = context;
        mAppContext = context.getApplicationContext();
        MediaRouter router = MediaRouter.getInstance(context);
        if (router == mMediaRouter) {
            return;
        }
        // another application: the old router's devices, the session, consumers and mini
        // controllers are not this one's
        if (mMediaRouter != null) {
            mMediaRouter.removeCallback(mRouterCallback);
        }
        mConsumers.clear();
        mMiniControllers.clear();
        mUiCounter = 0;
        mReconnectRouteId = null;
        synchronized (this) {
            mConnectedRoute = null;
            mSessionId = null;
            clearRemoteMedia(MediaStatus.IDLE_REASON_NONE);
        }
        mMediaRouter = router;
        mMediaRouter.addCallback(mRouterCallback);
    }

    public void clearContext(Context context) {
        if (mContext == context) {
            mContext = null;
        }
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        mStopOnDisconnect = stopOnDisconnect;
    }

    public void addVideoCastConsumer(IVideoCastConsumer consumer) {
        if (consumer != null) {
            mConsumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(IVideoCastConsumer consumer) {
        mConsumers.remove(consumer);
    }

    /** A screen shows: discovery runs and first reports the devices already there. */
    public void incrementUiCounter() {
        mUiCounter++;
        if (mUiCounter == 1) {
            List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
            for (MediaRouter.RouteInfo route : routes) {
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onCastDeviceDetected(route);
                }
            }
            if (!routes.isEmpty()) {
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onCastAvailabilityChanged(true);
                }
            }
        }
    }

    /** At zero no screen shows, and device discovery is no longer reported. */
    public void decrementUiCounter() {
        if (mUiCounter > 0) {
            mUiCounter--;
        }
    }

    /** Every route of the stand-in router is a cast device, so the button needs nothing more. */
    public MediaRouteButton addMediaRouterButton(MediaRouteButton button) {
        return button;
    }

    /** Joins the device of the last session again if it shows up within the timeout. */
    public void reconnectSessionIfPossible(Context context, boolean showDialog, int timeoutInSeconds) {
        if (isConnected()) {
            return;
        }
        String routeId = getPreferences(context).getString(PREF_ROUTE_ID, null);
        if (routeId == null) {
            return;
        }
        for (MediaRouter.RouteInfo route : mMediaRouter.getRoutes()) {
            if (route.getId().equals(routeId)) {
                mMediaRouter.selectRoute(route);
                return;
            }
        }
        mReconnectRouteId = routeId;
        mReconnectDeadline = SystemClock.elapsedRealtime() + timeoutInSeconds * 1000L;
    }

    public boolean isConnected() {
        return mConnectedRoute != null;
    }

    public void disconnect() {
        if (isConnected()) {
            mMediaRouter.unselect();
        }
    }

    private void onDeviceSelected(MediaRouter.RouteInfo route) {
        synchronized (this) {
            mConnectedRoute = route;
            mSessionId = UUID.randomUUID().toString();
            clearRemoteMedia(MediaStatus.IDLE_REASON_NONE);
        }
        mReconnectRouteId = null;
        getPreferences(mAppContext).edit().putString(PREF_ROUTE_ID, route.getId()).apply();
        for (IVideoCastConsumer consumer : mConsumers) {
            // wasLaunched is always true here, even when a saved route is rejoined, whereas the
            // library passes false when it joins an application that is already running.
            consumer.onApplicationConnected(new ApplicationMetadata(mApplicationId), mSessionId, true);
        }
    }

    private void onDeviceUnselected(boolean deviceStillThere) {
        if (mConnectedRoute == null) {
            return;
        }
        if (deviceStillThere) {
            // the user left the device: no reconnect to it, and its media stops if asked to
            getPreferences(mAppContext).edit().remove(PREF_ROUTE_ID).apply();
            if (mStopOnDisconnect && mRemoteMediaInfo != null) {
                synchronized (this) {
                    clearRemoteMedia(MediaStatus.IDLE_REASON_CANCELED);
                }
                notifyStatus();
            }
        }
        synchronized (this) {
            mConnectedRoute = null;
            mSessionId = null;
            clearRemoteMedia(MediaStatus.IDLE_REASON_NONE);
        }
        updateMiniControllersVisibility(false);
        if (!deviceStillThere) {
            for (IVideoCastConsumer consumer : mConsumers) {
                consumer.onApplicationDisconnected(ERROR_DEVICE_LOST);
            }
        }
        for (IVideoCastConsumer consumer : mConsumers) {
            consumer.onDisconnected();
        }
    }

    public void loadMedia(MediaInfo media, final boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        final int load;
        synchronized (this) {
            mRemoteMediaInfo = media;
            mPosition = Math.max(0, position);
            mPositionTime = SystemClock.elapsedRealtime();
            mState = MediaStatus.PLAYER_STATE_BUFFERING;
            mIdleReason = MediaStatus.IDLE_REASON_NONE;
            load = ++mLoadCount;
        }
        notifyMetadata();
        notifyStatus();
        // the receiver reports the end of buffering in a later message
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (VideoCastManager.this) {
                    if (load != mLoadCount || mState != MediaStatus.PLAYER_STATE_BUFFERING) {
                        return;
                    }
                    setState(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
                }
                notifyStatus();
            }
        });
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        synchronized (this) {
            checkRemoteMedia();
            setState(MediaStatus.PLAYER_STATE_PAUSED);
        }
        notifyStatus();
    }

    private void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        synchronized (this) {
            checkRemoteMedia();
            setState(MediaStatus.PLAYER_STATE_PLAYING);
        }
        notifyStatus();
    }

    public void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        if (isRemoteMoviePlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        synchronized (this) {
            checkRemoteMedia();
            clearRemoteMedia(MediaStatus.IDLE_REASON_CANCELED);
        }
        notifyStatus();
    }

    public void seekAndPlay(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        synchronized (this) {
            if (mRemoteMediaInfo == null) {
                Log.w(TAG, "seekAndPlay: nothing is loaded");
                return;
            }
            mPosition = Math.max(0, position);
            mPositionTime = SystemClock.elapsedRealtime();
            mState = MediaStatus.PLAYER_STATE_PLAYING;
        }
        notifyStatus();
    }

    public synchronized boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        return mState == MediaStatus.PLAYER_STATE_PLAYING || mState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public synchronized long getCurrentMediaPosition() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        return currentPosition();
    }

    public synchronized MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        return mRemoteMediaInfo;
    }

    public synchronized int getPlaybackStatus() {
        return mState;
    }

    public synchronized int getIdleReason() {
        return mIdleReason;
    }

    public void addMiniController(MiniController miniController) {
        if (miniController == null || !mMiniControllers.add(miniController)) {
            return;
        }
        miniController.setOnMiniControllerChangedListener(this);
        updateMiniTitle(miniController);
        miniController.setVisibility(isConnected() && mRemoteMediaInfo != null ? View.VISIBLE : View.GONE);
        miniController.setPlaybackStatus(mState, mIdleReason);
    }

    public void removeMiniController(MiniController miniController) {
        if (mMiniControllers.remove(miniController)) {
            miniController.removeOnMiniControllerChangedListener(this);
        }
    }

    public void updateMiniControllersVisibility(boolean visible) {
        for (MiniController miniController : mMiniControllers) {
            miniController.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException,
            NoConnectionException {
        togglePlayback();
    }

    /** Opens the target activity on what the device plays. */
    @Override
    public void onTargetActivityInvoked(Context context) throws TransientNetworkDisconnectionException,
            NoConnectionException {
        MediaInfo media = getRemoteMediaInformation();
        Intent intent = new Intent(context, mTargetActivity);
        if (media != null) {
            // the "media" extra as the controller screen reads it
            Bundle bundle = new Bundle();
            if (media.getMetadata() != null) {
                bundle.putString(MediaMetadata.KEY_TITLE, media.getMetadata().getString(MediaMetadata.KEY_TITLE));
                bundle.putString(MediaMetadata.KEY_SUBTITLE, media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
            }
            bundle.putInt("stream-type", media.getStreamType());
            intent.putExtra("media", bundle);
        }
        context.startActivity(intent);
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        Log.e(TAG, "onFailed: resource " + resourceId + ", status " + statusCode);
    }

    private void checkConnectivity() throws NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException("no cast device is connected");
        }
    }

    private void checkRemoteMedia() throws CastException {
        if (mRemoteMediaInfo == null) {
            throw new CastException("no media is loaded on the device");
        }
    }

    private long currentPosition() {
        if (mState == MediaStatus.PLAYER_STATE_PLAYING) {
            return mPosition + SystemClock.elapsedRealtime() - mPositionTime;
        }
        return mPosition;
    }

    private void setState(int state) {
        mPosition = currentPosition();
        mPositionTime = SystemClock.elapsedRealtime();
        mState = state;
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
    }

    private void clearRemoteMedia(int idleReason) {
        mRemoteMediaInfo = null;
        mState = MediaStatus.PLAYER_STATE_IDLE;
        mIdleReason = idleReason;
        mPosition = 0;
        mLoadCount++;
    }

    private void notifyStatus() {
        for (MiniController miniController : new ArrayList<MiniController>(mMiniControllers)) {
            miniController.setPlaybackStatus(mState, mIdleReason);
        }
        for (IVideoCastConsumer consumer : mConsumers) {
            consumer.onRemoteMediaPlayerStatusUpdated();
        }
    }

    private void notifyMetadata() {
        for (MiniController miniController : new ArrayList<MiniController>(mMiniControllers)) {
            updateMiniTitle(miniController);
        }
        for (IVideoCastConsumer consumer : mConsumers) {
            consumer.onRemoteMediaPlayerMetadataUpdated();
        }
    }

    private void updateMiniTitle(MiniController miniController) {
        MediaInfo media = mRemoteMediaInfo;
        if (media != null && media.getMetadata() != null) {
            miniController.setTitle(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
            miniController.setSubTitle(media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
