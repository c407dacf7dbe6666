package com.garrano.exoplayer.player;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.PlayerControl;
import com.garrano.exoplayer.controller.ExoPlayerDelegate;
import com.garrano.exoplayer.controller.ExoPlayerTVDelegate;
import com.garrano.exoplayer.model.ExoMediaUrl;
import com.garrano.exoplayer.player.controller.OttapPlayerStatisticSenderManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps one ExoPlayer for the player fragments. A RendererBuilder reads the stream first and hands
 * back the renderers; until then the player reports STATE_PREPARING. Every state the ExoPlayer
 * reports also goes to the statistic sender, which reports offsets, watching and playing time to
 * the delegate.
 */
public class GarranoPlayer implements ExoPlayer.Listener {

    /**
     * Builds the renderers for one stream, then calls onRenderers, or onRenderersError when the
     * stream can't be read.
     */
    public interface RendererBuilder {
        void buildRenderers(GarranoPlayer player);
        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    // One video renderer stands for the stream.
    public static final int RENDERER_COUNT = 1;

    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private final RendererBuilder mRendererBuilder;
    private final ExoPlayer mPlayer;
    private final PlayerControl mPlayerControl;
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final OttapPlayerStatisticSenderManager mStatisticSenderManager;

    private int mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    private int mLastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean mLastReportedPlayWhenReady;

    private Surface mSurface;
    private boolean mBackgrounded;

    // The renderers decode nothing, so no cues or ID3 frames reach these yet.
    private CaptionListener mCaptionListener;
    private Id3MetadataListener mId3MetadataListener;

    public GarranoPlayer(ExoMediaUrl mediaUrl, RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        mPlayer.addListener(this);
        mPlayerControl = new PlayerControl(mPlayer);
        // The sender only holds the control weakly; this player keeps it alive.
        mStatisticSenderManager = new OttapPlayerStatisticSenderManager(mediaUrl, new WeakReference<>(mPlayerControl));
    }

    public PlayerControl getPlayerControl() {
        return mPlayerControl;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void setCaptionListener(CaptionListener listener) {
        mCaptionListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        mId3MetadataListener = listener;
    }

    public void setExoPlayerDelegate(ExoPlayerDelegate delegate) {
        mStatisticSenderManager.setmDelegate(delegate);
    }

    public void setExoPlayerTvDelegate(ExoPlayerTVDelegate delegate) {
        mStatisticSenderManager.setmDelegateTv(delegate);
    }

    public void setPlayerLogId(int playerLogId) {
        mStatisticSenderManager.setmPlayerLogId(playerLogId);
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * Called when the surface is going away; nothing draws on it after this returns.
     */
    public void blockingClearSurface() {
        mSurface = null;
    }

    public boolean getBackgrounded() {
        return mBackgrounded;
    }

    /**
     * Backgrounded keeps the player running without its video surface.
     */
    public void setBackgrounded(boolean backgrounded) {
        mBackgrounded = backgrounded;
    }

    public void prepare() {
        if (mRendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            mPlayer.stop();
        }
        mRendererBuilder.cancel();
        mRendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        maybeReportPlayerState();
        mRendererBuilder.buildRenderers(this);
    }

    /**
     * From the RendererBuilder, on the main thread.
     */
    void onRenderers(TrackRenderer[] renderers) {
        mPlayer.prepare(renderers);
        mRendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    /**
     * From the RendererBuilder, on the main thread.
     */
    void onRenderersError(Exception e) {
        for (Listener listener : mListeners) {
            listener.onError(e);
        }
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return mPlayer.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        mPlayer.seekTo(positionMs);
    }

    public void release() {
        mRendererBuilder.cancel();
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        mSurface = null;
        mPlayer.release();
    }

    /**
     * STATE_PREPARING while the renderers are still being built.
     */
    public int getPlaybackState() {
        if (mRendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        if (mRendererBuildingState == RENDERER_BUILDING_STATE_IDLE) {
            return ExoPlayer.STATE_IDLE;
        }
        return mPlayer.getPlaybackState();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    // ExoPlayer.Listener implementation

    /**
     * Also called by the fragments with STATE_ENDED just before release, so the statistic sender
     * closes the watched time.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        mStatisticSenderManager.calculateAndSendStatisticBasedOnPlayerState(playbackState);
        maybeReportPlayerState();
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (Listener listener : mListeners) {
            listener.onError(e);
        }
    }

    private void maybeReportPlayerState() {
        boolean playWhenReady = mPlayer.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (mLastReportedPlayWhenReady != playWhenReady || mLastReportedPlaybackState != playbackState) {
            for (Listener listener : mListeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            mLastReportedPlayWhenReady = playWhenReady;
            mLastReportedPlaybackState = playbackState;
        }
    }
}
