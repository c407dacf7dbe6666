/*
 * Builds the bar in code and passes its two click targets to the one listener, doing nothing while
 * none is set. setPlaybackStatus turns the player state into the button's label and enabled state,
 * and hides the whole bar for any state other than playing, paused or buffering. Unlike the
 * library's MiniController, which reports a failed listener call through the listener's onFailed,
 * this stub only logs the exception as a warning, so nothing here calls onFailed.
 */
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

/**
 * Stand-in for the cast companion library's MiniController: a bar built in code with the title
 * and subtitle of what the device plays and a play/pause button. The button goes to the listener's
 * onPlayPauseClicked, a tap on the text to onTargetActivityInvoked. VideoCastManager feeds it the
 * remote state; an idle player hides it.
 */
public class MiniController extends LinearLayout {

    private static final String TAG = "MiniController";

    private final TextView mTitle;
    private final TextView mSubTitle;
    private final Button mPlayPause;
    private OnMiniControllerChangedListener mListener;

    public MiniController(Context context) {
        this(context, null);
    }

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.DKGRAY);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        mSubTitle = new TextView(context);
        mSubTitle.setTextColor(Color.LTGRAY);
        mSubTitle.setSingleLine(true);
        texts.addView(mTitle);
        texts.addView(mSubTitle);
        texts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                try {
                    mListener.onTargetActivityInvoked(getContext());
                } catch (TransientNetworkDisconnectionException e) {
                    Log.w(TAG, "open controller failed", e);
                } catch (NoConnectionException e) {
                    Log.w(TAG, "open controller failed", e);
                }
            }
        });
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mPlayPause = new Button(context);
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                try {
                    mListener.onPlayPauseClicked(v);
                } catch (CastException e) {
                    Log.w(TAG, "play/pause failed", e);
                } catch (TransientNetworkDisconnectionException e) {
                    Log.w(TAG, "play/pause failed", e);
                } catch (NoConnectionException e) {
                    Log.w(TAG, "play/pause failed", e);
                }
            }
        });
        addView(mPlayPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setPlaybackStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_NONE);
    }

    /** One listener at a time; a new one replaces the old. */
    public void setOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    /** Removes the listener only if it is the one set. */
    public void removeOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

    public void setPlaybackStatus(int state, int idleReason) {
        switch (state) {
        case MediaStatus.PLAYER_STATE_PLAYING:
            mPlayPause.setText("Pause");
            mPlayPause.setEnabled(true);
            break;
        case MediaStatus.PLAYER_STATE_PAUSED:
            mPlayPause.setText("Play");
            mPlayPause.setEnabled(true);
            break;
        case MediaStatus.PLAYER_STATE_BUFFERING:
            mPlayPause.setText("...");
            mPlayPause.setEnabled(false);
            break;
        default:
            // nothing loaded on the device: nothing to control
            mPlayPause.setText("Play");
            mPlayPause.setEnabled(false);
            setVisibility(GONE);
            break;
        }
    }

    public interface OnMiniControllerChangedListener {

        void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException,
                NoConnectionException;

        void onTargetActivityInvoked(Context context) throws TransientNetworkDisconnectionException,
                NoConnectionException;

        void onFailed(int resourceId, int statusCode);
    }
}
