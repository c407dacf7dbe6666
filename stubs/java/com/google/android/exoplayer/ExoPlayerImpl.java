package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 1's ExoPlayerImpl: no decoding. The duration comes from the renderers
 * handed to prepare; the position runs on SystemClock while the player is READY and meant to play,
 * and reaching the duration ends playback. State changes reach the listeners through a Handler on
 * the main looper.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final int mRendererCount;

    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mDurationMs = UNKNOWN_TIME;
    // Position at mAnchorRealtime; while running the position is this plus the time since.
    private long mPositionMs;
    private long mAnchorRealtime;

    private final Runnable mEndCheck = new Runnable() {
        @Override
        public void run() {
            long position = getCurrentPosition();
            if (position >= mDurationMs) {
                anchor();
                mPositionMs = mDurationMs;
                setState(STATE_ENDED);
            } else {
                mHandler.postDelayed(this, mDurationMs - position);
            }
        }
    };

    ExoPlayerImpl(int rendererCount) {
        mRendererCount = rendererCount;
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        if (renderers.length > mRendererCount) {
            throw new IllegalArgumentException("More renderers than " + mRendererCount);
        }
        mHandler.removeCallbacksAndMessages(null);
        setState(STATE_PREPARING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The longest known track gives the duration; a track of unknown length (live)
                // leaves it unknown.
                long durationUs = 0;
                for (TrackRenderer renderer : renderers) {
                    if (renderer == null) {
                        continue;
                    }
                    long trackUs = renderer.getDurationUs();
                    if (trackUs == TrackRenderer.UNKNOWN_TIME_US) {
                        durationUs = TrackRenderer.UNKNOWN_TIME_US;
                        break;
                    }
                    durationUs = Math.max(durationUs, trackUs);
                }
                mDurationMs = durationUs == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : durationUs / 1000;
                mPositionMs = clamp(mPositionMs);
                buffer();
            }
        });
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        anchor();
        mPlayWhenReady = playWhenReady;
        scheduleEnd();
        notifyState();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        anchor();
        mPositionMs = clamp(positionMs);
        // Before prepare the position is only kept as the start point.
        if (mState == STATE_READY || mState == STATE_ENDED) {
            buffer();
        }
    }

    @Override
    public void stop() {
        anchor();
        mHandler.removeCallbacksAndMessages(null);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        anchor();
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mState = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (!isRunning()) {
            return mPositionMs;
        }
        return clamp(mPositionMs + SystemClock.elapsedRealtime() - mAnchorRealtime);
    }

    private boolean isRunning() {
        return mState == STATE_READY && mPlayWhenReady;
    }

    /**
     * Folds the time run so far into mPositionMs, before anything that starts or stops the clock.
     */
    private void anchor() {
        mPositionMs = getCurrentPosition();
        mAnchorRealtime = SystemClock.elapsedRealtime();
    }

    private long clamp(long positionMs) {
        if (positionMs < 0) {
            return 0;
        }
        return mDurationMs != UNKNOWN_TIME && positionMs > mDurationMs ? mDurationMs : positionMs;
    }

    /**
     * Nothing is loaded, so buffering ends on the next turn of the looper.
     */
    private void buffer() {
        mHandler.removeCallbacks(mEndCheck);
        setState(STATE_BUFFERING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                anchor();
                setState(mDurationMs != UNKNOWN_TIME && mPositionMs >= mDurationMs ? STATE_ENDED : STATE_READY);
                scheduleEnd();
            }
        });
    }

    private void scheduleEnd() {
        mHandler.removeCallbacks(mEndCheck);
        if (isRunning() && mDurationMs != UNKNOWN_TIME) {
            mHandler.postDelayed(mEndCheck, mDurationMs - mPositionMs);
        }
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        anchor();
        mState = state;
        notifyState();
    }

    private void notifyState() {
        final boolean playWhenReady = mPlayWhenReady;
        final int state = mState;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
