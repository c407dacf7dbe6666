/*
 * onCreate builds the screen once and fills the title, subtitle and stream type from the intent's
 * media bundle. Between onResume and onPause it is a VideoCastManager consumer, counts as a shown
 * screen, and re-reads the position every second on the main looper. Unlike the library's screen,
 * it has no seek bar and no image.
 */
package com.google.sample.castcompanionlibrary.cast.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.Locale;

/**
 * Stand-in for the cast companion library's VideoCastControllerActivity: the full-screen remote
 * control of what the device plays. It shows the app's layout named "cast_activity" (looked up by
 * name; the app supplies it) with a bar built in code over its bottom: title, subtitle, position
 * and play/pause. The "media" extra is a Bundle with the strings MediaMetadata.KEY_TITLE and
 * KEY_SUBTITLE and the int "stream-type". While shown it follows VideoCastManager: status comes to
 * setPlaybackStatus, the stream type to setStreamType and adjustControllersForLiveStream, and a
 * disconnect closes it.
 */
public class VideoCastControllerActivity extends Activity {

    private static final String TAG = "VideoCastControllerActivity";

    private VideoCastManager mCastManager;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mPosition;
    private Button mPlayPause;
    private ProgressBar mLoading;
    private int mStreamType = MediaInfo.STREAM_TYPE_BUFFERED;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mPositionUpdater = new Runnable() {
        @Override
        public void run() {
            updatePosition();
            mHandler.postDelayed(this, 1000);
        }
    };

    private final VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            setPlaybackStatus(mCastManager.getPlaybackStatus());
            updatePosition();
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            try {
                MediaInfo media = mCastManager.getRemoteMediaInformation();
                if (media != null) {
                    if (media.getMetadata() != null) {
                        mTitle.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
                        mSubTitle.setText(media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
                    }
                    setStreamType(media.getStreamType());
                    adjustControllersForLiveStream(media.getStreamType() == MediaInfo.STREAM_TYPE_LIVE);
                }
            } catch (TransientNetworkDisconnectionException e) {
                Log.w(TAG, "metadata update", e);
            } catch (NoConnectionException e) {
                Log.w(TAG, "metadata update", e);
            }
        }

        @Override
        public void onDisconnected() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        int layoutId = getResources().getIdentifier("cast_activity", "layout", getPackageName());
        // Without such a layout in the app, only the bar is shown, whereas the library's screen
        // always has its own layout.
        if (layoutId != 0) {
            getLayoutInflater().inflate(layoutId, root, true);
        }

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(0xAA000000);
        mTitle = new TextView(this);
        mTitle.setTextColor(Color.WHITE);
        mSubTitle = new TextView(this);
        mSubTitle.setTextColor(Color.LTGRAY);
        LinearLayout controls = new LinearLayout(this);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        mPlayPause = new Button(this);
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mCastManager.togglePlayback();
                } catch (CastException e) {
                    Log.w(TAG, "play/pause", e);
                } catch (TransientNetworkDisconnectionException e) {
                    Log.w(TAG, "play/pause", e);
                } catch (NoConnectionException e) {
                    Log.w(TAG, "play/pause", e);
                }
            }
        });
        mLoading = new ProgressBar(this);
        mPosition = new TextView(this);
        mPosition.setTextColor(Color.WHITE);
        controls.addView(mPlayPause);
        controls.addView(mLoading);
        controls.addView(mPosition);
        bar.addView(mTitle);
        bar.addView(mSubTitle);
        bar.addView(controls);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        Bundle media = getIntent().getBundleExtra("media");
        if (media != null) {
            mTitle.setText(media.getString(MediaMetadata.KEY_TITLE));
            mSubTitle.setText(media.getString(MediaMetadata.KEY_SUBTITLE));
            mStreamType = media.getInt("stream-type", MediaInfo.STREAM_TYPE_BUFFERED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCastManager = VideoCastManager.getInstance(this);
        } catch (CastException e) {
            Log.e(TAG, "no cast manager", e);
            finish();
            return;
        }
        mCastManager.addVideoCastConsumer(mCastConsumer);
        mCastManager.incrementUiCounter();
        setStreamType(mStreamType);
        adjustControllersForLiveStream(mStreamType == MediaInfo.STREAM_TYPE_LIVE);
        setPlaybackStatus(mCastManager.getPlaybackStatus());
        mHandler.post(mPositionUpdater);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mPositionUpdater);
        if (mCastManager != null) {
            mCastManager.removeVideoCastConsumer(mCastConsumer);
            mCastManager.decrementUiCounter();
        }
        super.onPause();
    }

    public void setPlaybackStatus(int state) {
        mPlayPause.setText(state == MediaStatus.PLAYER_STATE_PLAYING ? "Pause" : "Play");
        mPlayPause.setEnabled(state == MediaStatus.PLAYER_STATE_PLAYING || state == MediaStatus.PLAYER_STATE_PAUSED);
        mLoading.setVisibility(state == MediaStatus.PLAYER_STATE_BUFFERING ? View.VISIBLE : View.GONE);
    }

    /** A live stream has no position to show. */
    public void adjustControllersForLiveStream(boolean isLive) {
        mPosition.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    private void updatePosition() {
        try {
            long seconds = mCastManager.getCurrentMediaPosition() / 1000;
            mPosition.setText(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
        } catch (TransientNetworkDisconnectionException e) {
            mPosition.setText("");
        } catch (NoConnectionException e) {
            mPosition.setText("");
        }
    }
}
