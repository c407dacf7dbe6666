/*
 * Turns player state changes into playback statistics for one media item. Each state goes through
 * calculateAndSendStatisticBasedOnPlayerState, which adds up watched wall-clock time across READY
 * play/pause changes. On READY it also schedules two messages on a private Handler: a watching
 * event after the configured watcher seconds, and a playback-offset report that repeats every 10
 * seconds. On ENDED it cancels both, turns the total into seconds and reports a zero offset and
 * the watched time through whichever delegates were set with the setters. The handler reaches the
 * manager and the player only through weak references, so reports stop quietly once either is
 * collected.
 */
package com.garrano.exoplayer.player.controller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.exoplayer.controller.ExoPlayerDelegate;
import com.garrano.exoplayer.controller.ExoPlayerTVDelegate;
import com.garrano.exoplayer.model.ExoMediaUrl;

import java.lang.ref.WeakReference;

/**
 * the PlayerStatisticSenderManager for handle some logic sender like player playing offset, playing stat, watching time
 */
public class OttapPlayerStatisticSenderManager {
    /**
     * Created with the constructing thread's Looper, so the manager must be built on a thread that
     * has one, and message callbacks run on that thread.
     */
    private StatisticHandler mStatisticHandler;
    /**
     * Wall-clock start of the current watched interval in ms; 0 means none is running.
     */
    private long mStartTimeStamp = 0;
    /**
     * Watched time from closed intervals in milliseconds. It holds seconds only briefly at ENDED,
     * before being reset.
     */
    private long mAllTimeStamp = 0;

    private ExoPlayerDelegate mDelegate;
    private ExoPlayerTVDelegate mDelegateTv;

    private ExoMediaUrl mMediaUrl;
    private WeakReference<PlayerControl> mPlayerControlWeakReference;

    /**
     * State seen on the previous call. It lets a resume after buffering or preparing keep the open
     * interval instead of restarting or closing it.
     */
    private int mPlayerLastState;

    /**
     * Passed only to the phone delegate's playing stat, and it stays -1 until setmPlayerLogId is
     * called.
     */
    private int mPlayerLogId;

    public OttapPlayerStatisticSenderManager(ExoMediaUrl mediaUrl, WeakReference<PlayerControl> playerControlWeakReference) {
        this.mStatisticHandler = new StatisticHandler(this);
        this.mMediaUrl = mediaUrl;
        this.mPlayerControlWeakReference = playerControlWeakReference;
        if (this.mStatisticHandler != null) {
            this.mStatisticHandler.removeMessages(StatisticHandler.STATISTIC_MESSAGE_WATCHING);
            this.mStatisticHandler.removeMessages(StatisticHandler.STATISTIC_MESSAGE_PLAYER_OFFSET);
        }
        this.mPlayerLogId = -1;
    }

    public void setmDelegate(ExoPlayerDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public void setmDelegateTv(ExoPlayerTVDelegate mDelegateTv) {
        this.mDelegateTv = mDelegateTv;
    }

    public void setmPlayerLogId(int mPlayerLogId) {
        this.mPlayerLogId = mPlayerLogId;
    }

    public void calculateAndSendStatisticBasedOnPlayerState(int playbackState) {
        PlayerControl playerControl = mPlayerControlWeakReference.get();

        // The state is still recorded, so the next call compares against it.
        if (playerControl == null) {
            Log.e("test--", "calculateAndSendStatisticBasedOnPlayerState playerControl is null");
            mPlayerLastState = playbackState;
            return;
        }
        if (playbackState == ExoPlayer.STATE_READY) {
            Log.d("test--", "Ready");
            // Scheduled only when none is pending. The delay is the config watcher value times
            // 1000, so watcher 30 gives 30000 ms. Once it fires, the next READY state schedules it
            // again.
            if (!mStatisticHandler.hasMessages(StatisticHandler.STATISTIC_MESSAGE_WATCHING)) {
                mStatisticHandler.sendEmptyMessageDelayed(StatisticHandler.STATISTIC_MESSAGE_WATCHING, WebCMSDataManager.getInstance().getConfig().watcher * 1000);
            }
            // Offset reports start only for media with a positive duration, and the handler then
            // reschedules them itself every 10 s.
            if (!mStatisticHandler.hasMessages(StatisticHandler.STATISTIC_MESSAGE_PLAYER_OFFSET) && null != playerControl && playerControl.getDuration() > 0) {
                mStatisticHandler.sendEmptyMessageDelayed(StatisticHandler.STATISTIC_MESSAGE_PLAYER_OFFSET, StatisticHandler.PLAYER_OFFSET_SENDER_TIMESTAMP);
            }

            // Opens an interval when none is running and the player is playing.
            if (mStartTimeStamp == 0 && null != playerControl && playerControl.isPlaying()) {
                mStartTimeStamp = System.currentTimeMillis();
            } else if (mStartTimeStamp > 0 && playerControl.isPlaying() && mPlayerLastState != ExoPlayer.STATE_BUFFERING && mPlayerLastState != ExoPlayer.STATE_PREPARING) {
                mStartTimeStamp = System.currentTimeMillis();
            } else if (mStartTimeStamp > 0 && !playerControl.isPlaying() && mPlayerLastState != ExoPlayer.STATE_BUFFERING && mPlayerLastState != ExoPlayer.STATE_PREPARING) {
                mAllTimeStamp += System.currentTimeMillis() - mStartTimeStamp;
                mStartTimeStamp = 0;
            }
            Log.d("test--", "All: " + mAllTimeStamp);
        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            // Both periodic reports are stopped before the final report.
            mStatisticHandler.removeMessages(StatisticHandler.STATISTIC_MESSAGE_PLAYER_OFFSET);
            mStatisticHandler.removeMessages(StatisticHandler.STATISTIC_MESSAGE_WATCHING);
            Log.d("test--", "Ended");
            // Adds an interval that is still open at the end.
            if (mStartTimeStamp > 0) {
                mAllTimeStamp += System.currentTimeMillis() - mStartTimeStamp;
            }
            // Integer division to whole seconds, so 61500 ms becomes 61.
            mAllTimeStamp /= 1000;


            if (mDelegate != null) {
                // The final zero offset is keyed by mediaId, while the periodic reports use
                // contentId, and it is sent only for media with a positive duration.
                if (playerControl.getDuration() > 0) {
                    mDelegate.exoPlayerShouldSendPlaybackOffset(mMediaUrl.mediaId, 0);
                }

                // The phone delegate gets the playing stat for any duration, while the TV delegate
                // below gets both reports only when the duration is positive.
                mDelegate.exoPlayerSendPlayingStat(mMediaUrl, mAllTimeStamp, mPlayerLogId);
            }
            if (mDelegateTv != null && playerControl.getDuration() > 0) {
                mDelegateTv.exoPlayerShouldSendPlaybackOffset(mMediaUrl.mediaId, 0);
                mDelegateTv.exoPlayerSendPlayingStat(mMediaUrl, mAllTimeStamp);
            }

            // Reset so that a replay through the same manager starts a new total.
            mAllTimeStamp = 0;
            mStartTimeStamp = 0;
        }
        mPlayerLastState = playbackState;
    }

    /**
     * the StatisticHandler for OttapPlayerStatisticSenderManager, it will send some message with the interval time
     */
    private static class StatisticHandler extends Handler {
        private static final String LOG_TAG = "StatisticHandler";

        /**
         * Weak, so pending delayed messages do not keep the manager reachable.
         */
        WeakReference<OttapPlayerStatisticSenderManager> statisticSenderManagerWeakReference;

        // Handler message type
        public static final int STATISTIC_MESSAGE_PLAYER_OFFSET = 0x00000021;
        public static final int STATISTIC_MESSAGE_WATCHING = 0x0000002C;

        // Frequency offset sending
        public static final long PLAYER_OFFSET_SENDER_TIMESTAMP = 10 * 1000; //10s


        StatisticHandler(OttapPlayerStatisticSenderManager statisticSenderManager) {
            statisticSenderManagerWeakReference = new WeakReference<>(statisticSenderManager);
        }

        @Override
        public void handleMessage(Message msg) {

            // If the manager or the player is gone, the message is dropped, and an offset message
            // is then not rescheduled, which ends its 10-second cycle.
            OttapPlayerStatisticSenderManager statisticSenderManager = statisticSenderManagerWeakReference.get();

            if (statisticSenderManager == null) {
                return;
            }

            if (statisticSenderManager == null) {
                return;
            }
            PlayerControl playerControl = statisticSenderManager.mPlayerControlWeakReference.get();
            if (playerControl == null) {
                return;
            }
            switch (msg.what) {
                case STATISTIC_MESSAGE_PLAYER_OFFSET: {
                    Log.d(LOG_TAG, "STATISTIC_MESSAGE_PLAYER_OFFSET");
                    // Removes any other pending offset message, so only one chain keeps running.
                    removeMessages(STATISTIC_MESSAGE_PLAYER_OFFSET);
                    // An offset is reported only while playing. The position in ms becomes whole
                    // seconds, so 125400 gives 125.
                    if (playerControl.isPlaying() && playerControl.getDuration() > 0) {
                        int playerOffset = playerControl.getCurrentPosition() / 1000;
                        if (statisticSenderManager.mDelegate != null) {
                            statisticSenderManager.mDelegate.exoPlayerShouldSendPlaybackOffset(statisticSenderManager.mMediaUrl.contentId, playerOffset);
                        }
                        if (statisticSenderManager.mDelegateTv != null) {
                            statisticSenderManager.mDelegateTv.exoPlayerShouldSendPlaybackOffset(statisticSenderManager.mMediaUrl.contentId, playerOffset);
                        }
                        Log.d("test--", "send offset: " + playerOffset);
                    }
                    // Rescheduled even while paused, so reports resume when playback does.
                    sendEmptyMessageDelayed(STATISTIC_MESSAGE_PLAYER_OFFSET, PLAYER_OFFSET_SENDER_TIMESTAMP);
                }
                break;
                // Not rescheduled here. It fires once per scheduling from a READY state.
                case STATISTIC_MESSAGE_WATCHING: {
                    Log.d(LOG_TAG, "STATISTIC_MESSAGE_WATCHING");
                    if (statisticSenderManager.mDelegate != null) {
                        statisticSenderManager.mDelegate.exoPlayerShouldSendWatchingEvent(statisticSenderManager.mMediaUrl.mediaId);
                    }
                    if (statisticSenderManager.mDelegateTv != null) {
                        statisticSenderManager.mDelegateTv.exoPlayerShouldSendWatchingEvent(statisticSenderManager.mMediaUrl.mediaId);
                    }
                }
                break;
            }
        }
    }

}
