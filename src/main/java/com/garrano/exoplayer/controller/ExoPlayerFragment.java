/*
 * Plays one media stream in a fragment that is either a small window pinned to the bottom-right
 * corner or fills its container, with a tap-driven control overlay, a seek bar, a volume bar, a
 * next-episode link and live channel switching. onViewCreated wires the views, enters mini mode
 * and calls startPlay, which builds a GarranoPlayer through preparePlayer; releasePlayer stores
 * the position in playerPosition so the next preparePlayer resumes there. Overlay timing and seek
 * bar refresh run as messages on mPlayerControlHandler, which ignores them while player is null,
 * and view text updates are posted on mHandler. Episode and channel changes go through the
 * ExoPlayerDelegate, whose callbacks update mMediaUrl, release the current player and call
 * startPlay again. onPause releases the player unless background audio is enabled, and onDestroy
 * clears both handlers and unregisters the receivers registered during view creation.
 */
package com.garrano.exoplayer.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.metadata.GeobMetadata;
import com.google.android.exoplayer.metadata.PrivMetadata;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.DebugTextViewHelper;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.garrano.api.data.Channel;
import com.garrano.api.datamanager.TrackDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.ButtonCustom;
import com.garrano.exoplayer.R;
import com.garrano.exoplayer.customcontrol.ChannelListFragment;
import com.garrano.exoplayer.model.Episode;
import com.garrano.exoplayer.model.ExoChannel;
import com.garrano.exoplayer.model.ExoMediaUrl;
import com.garrano.exoplayer.player.DashRendererBuilder;
import com.garrano.exoplayer.player.ExtractorRendererBuilder;
import com.garrano.exoplayer.player.HlsRendererBuilder;
import com.garrano.exoplayer.player.GarranoPlayer;
import com.garrano.exoplayer.player.WidevineMediaDrmCallback;
import com.garrano.exoplayer.util.ExoConstants;
import com.garrano.exoplayer.util.ExoPlayerHelper;
import com.garrano.exoplayer.util.gesture.ExoGestureListener;
import com.garrano.exoplayer.util.gesture.ExoScaleListener;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Hosts one GarranoPlayer over a SurfaceView, switching between a mini window of mSize pinned
 * bottom-right and full screen. It listens for player state, errors, ID3 metadata, audio
 * capability changes and channel list picks, and runs the control overlay's auto-hide through
 * MessageHandler messages.
 */
public class ExoPlayerFragment extends Fragment implements SurfaceHolder.Callback, GarranoPlayer.Listener, GarranoPlayer.CaptionListener, GarranoPlayer.Id3MetadataListener, AudioCapabilitiesReceiver.Listener, ChannelListFragment.ChannelListCallback{
    public static final String LOG_TAG = "ExoPlayer";
    /**
     * Content type codes read by getRendererBuilder. startPlay sets contentType to TYPE_HLS on
     * every call. TYPE_SS has no case there and would reach the default branch, which throws.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * Message codes for mPlayerControlHandler. SHOW restarts a 5 s hide timer, HIDE hides the
     * overlay when shown, and SEEK_BAR_SHOW_PROGRESS refreshes the seek bar and reschedules itself for the
     * next whole second.
     */
    private static final int PLAYER_CONTROL_SHOW = 1;
    private static final int PLAYER_CONTROL_HIDE = 2;
    private static final int PLAYER_SEEK_BAR_SHOW_PROGRESS = 3;

    /**
     * Set in onAttach, where the context is also cast to Activity, so this fragment must be
     * attached to an Activity or a ClassCastException is thrown.
     */
    private Context                 mContext;
    private Activity                mParentActivity;
    /**
     * Created in onViewCreated. The gesture listener gets this fragment through its
     * mPlayerFragment field and is installed as the touch listener of mLayoutPlayer.
     */
    public  ScaleGestureDetector    scaleGestureDetector;
    public  ExoGestureListener      onTouchListener;

    /**
     * Looked up in mapLayoutFromXML and exposed publicly; nothing in this class changes its
     * visibility.
     */
    public RelativeLayout           mChromecastLayout;

    /**
     * Holds the fragment through a WeakReference, so delayed messages waiting in the queue do not
     * keep a destroyed fragment reachable. onDestroy removes every pending message.
     */
    private Handler mPlayerControlHandler = new MessageHandler(this);

    /**
     * Null until preparePlayer builds one and again after releasePlayer. Most callers check for
     * null first; getCurrentPosition falls back to the stored offset in that case.
     */
    public GarranoPlayer             player;
    private RelativeLayout          mLayoutControl, mLayoutTopControl, mLayoutBotControl, mLayoutPlayer;
    private RelativeLayout          mLayoutLoading;
    private LinearLayout            bottomTitleLayout;
    /**
     * progressBar is the full-player loading overlay toggled by showBigLoading and hideBigLoading;
     * tvChannelLayout holds the TV channel list button.
     */
    private RelativeLayout          progressBar, tvChannelLayout;
    private Button                  mBtnPlayPause, mBtnZoom, mBtnClose, mBtnAudioSubtitle, btnArrow;
    private ButtonCustom            mNextChannel, mPreviousChannel;
    private SeekBar                 mSeekBar, mVolumnBar;
    private TextView                mTxtCurrentTime, mTxtDuration, mTxtError, mTxtLoading, mTxtTVTitle, mTxtLiveProgram,
                                    mTxtTVChannel, mTxtNextEpisode, mTxtBottomTitle;

    private NetworkImageView        mImgChannelLogo;
    private ProgressBar             channelProgressBar;

    /**
     * Set by miniMode and fullScreenMode. It decides whether taps toggle the overlay and whether
     * the previous and next channel buttons are updated.
     */
    public boolean                  isFullScreen;
    public boolean                  mNeedPause;
    public boolean                  mIsBuffering = false;
    private boolean                 mIsPlaying;
    /**
     * When true, switching to live content does not show the TV channel list button.
     */
    private boolean                 mIsAdult;

    public  ExoPlayerDelegate       mDelegate;
    public  ExoMediaUrl             mMediaUrl;
    /**
     * When true, miniMode requests sensor portrait and fullScreenMode requests sensor landscape;
     * otherwise the requested orientation is left alone.
     */
    public boolean                  mIsAppPortrait;
    public boolean                  mIsEnableMutliAudioSubtitle;
    private int                     secondsHideControls = 0;
    /**
     * Wall-clock seconds (currentTimeMillis divided by 1000) at which the overlay was last shown,
     * reset to 0 when showOrHideControls hides it.
     */
    public int                      mSecondsWhenShowControls = 0;
    /**
     * Reset to 0 on every switch between mini and full screen.
     */
    private double                  mScaleMode;

    /**
     * Playback position in milliseconds. releasePlayer saves it, preparePlayer seeks a new player
     * to it, and new content resets it to 0 before startPlay.
     */
    private long playerPosition;

    /**
     * contentUri, contentType and contentId are refreshed from mMediaUrl on each startPlay and
     * read by getRendererBuilder.
     */
    private 				Uri 			contentUri;
    private 				int 			contentType;
    private 				String 			contentId;
    private  				String 			provider;
    String mTokenizeServer = "";
    /**
     * Registered in onCreateView and unregistered in onDestroy; it calls
     * onAudioCapabilitiesChanged.
     */
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Starts as whether the media id has the MED_LC prefix. After construction it is only ever set
     * to true: by onStateChanged on a non-positive duration, and by the episode and channel
     * callbacks for MED_LC media.
     */
    public boolean mIsLive = false;


    /**
     * Its aspect ratio is set by onVideoSizeChanged so the video keeps its shape inside the player
     * area.
     */
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;


    private DebugTextViewHelper         debugViewHelper;

    /**
     * True after a new player is built and after onError. preparePlayer calls prepare only while
     * it is true, so a play tap after an error prepares the same player again.
     */
    private boolean playerNeedsPrepare;
    /**
     * Chooses in onPause between releasing the player and only backgrounding it. Nothing in this
     * class assigns it, so it keeps its default of false.
     */
    private boolean enableBackgroundAudio;

    /**
     * Cached result of getCurrentChannelIndex, or -1 when no channel matches the current logo.
     */
    private int     currentChannelIndex = -1;
    /**
     * Fixed-size list view over WebCMSDataManager's channel array, rebuilt by
     * initChannelSelectorButtons.
     */
    private List<Channel>         mChannels;



    /**
     * Leaves mMediaUrl, mSize and mDelegate null. onCreateView, onViewCreated and miniMode read
     * them, so they must be set before the view is created.
     */
    public ExoPlayerFragment() {
    }

    /**
     * mediaUrl and its mediaId must be non-null, because mIsLive is derived from the MED_LC prefix
     * here. size is the mini window size in pixels, used as width and height by miniMode.
     */
    public ExoPlayerFragment(Pair<Integer, Integer> size, ExoMediaUrl mediaUrl, String tokenizeServer, boolean isAdultPlayer, ExoPlayerDelegate delegate, int hideAfterXsecs) {
        this.mMediaUrl              = mediaUrl;
        this.mSize                  = size;
        this.mTokenizeServer        = tokenizeServer;
        this.mIsLive                = mMediaUrl.mediaId.startsWith("MED_LC");
        this.mIsAdult               = isAdultPlayer;
        this.mDelegate              = delegate;
        this.secondsHideControls    = hideAfterXsecs;
    }

    /**
     * Mini window (width, height) in pixels. resizePlayerLayoutWhenDragging keeps this ratio and
     * divides by first, so first must not be zero.
     */
    Pair<Integer, Integer> mSize;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for renderer builders, toasts and receivers; the Activity cast is
        // used for finish, permission checks and system services.
        mContext = context;
        mParentActivity = (Activity) mContext;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the caller adds the returned view to container.
        mLayoutPlayer = (RelativeLayout)inflater.inflate(R.layout.exoplayer_layout, container, false);

        mapLayoutFromXML(mLayoutPlayer);

        // Episodes are fetched only when missing. The callback stores them and runs
        // setLogoAndTitle again, so the titles and the next-episode link pick them up.
        if (mMediaUrl.mEpisodes == null || mMediaUrl.mEpisodes.size() == 0) {
            mDelegate.loadEpisodeList(mMediaUrl, new ExoPlayerDelegate.LoadEpisodesCallback() {
                @Override
                public void finishLoadEpisodes(List<Episode> episodes) {
                    mMediaUrl.mEpisodes = episodes;
                    setLogoAndTitle();
                }
            });
        }

        // The result is only logged here; openLiveChannelsFragment makes the same call and uses
        // the list.
        mDelegate.exoPlayerLoadLiveChannels(new ExoPlayerDelegate.LiveChannelCallback() {
            @Override
            public void finishLoadLiveChannels(List<ExoChannel> liveExoChannelList) {
                Log.d(LOG_TAG, "[finishLoadLiveChannels]: " + liveExoChannelList.size());
            }
        });

        // CookieHandler.setDefault is process-wide, so later HttpURLConnection requests in the app
        // use this manager, which keeps cookies only from the server that set them. The identity
        // check avoids replacing it again on every view creation.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }


        // Stays registered until onDestroy; capability changes rebuild the player through
        // onAudioCapabilitiesChanged.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(mContext, this);
        audioCapabilitiesReceiver.register();
        return mLayoutPlayer;
    }

    /**
     * Assigns every view field; later UI methods assume each lookup found its view. Registering
     * this as the SurfaceHolder callback lets surfaceCreated and surfaceDestroyed attach and
     * detach the player's surface.
     */
    private void mapLayoutFromXML(View v){
        mTxtError               = (TextView) v.findViewById(R.id.txt_error);
        mLayoutControl          = (RelativeLayout) v.findViewById(R.id.control_layout);
        mLayoutTopControl       = (RelativeLayout) v.findViewById(R.id.control_top_layout);
        mBtnClose               = (Button) v.findViewById(R.id.btn_close);
        mLayoutBotControl       = (RelativeLayout) v.findViewById(R.id.control_bottom_layout);
        bottomTitleLayout       = (LinearLayout) v.findViewById(R.id.bottomTitleLayout);
        mBtnPlayPause           = (Button) v.findViewById(R.id.btn_play_pause);
        mBtnZoom                = (Button) v.findViewById(R.id.btn_zoom);
        mSeekBar                = (SeekBar) v.findViewById(R.id.seekbar);
        mNextChannel            = (ButtonCustom) v.findViewById(R.id.btn_next_channel);
        mPreviousChannel        = (ButtonCustom) v.findViewById(R.id.btn_previous_channel);
        mVolumnBar              = (SeekBar) v.findViewById(R.id.volumeBar);
        mTxtCurrentTime         = (TextView) v.findViewById(R.id.txt_currenttime);
        mTxtDuration            = (TextView) v.findViewById(R.id.txt_duration);

        mLayoutLoading          = (RelativeLayout) v.findViewById(R.id.loading_layout);
        mTxtLoading             = (TextView) v.findViewById(R.id.txt_loading);

        mImgChannelLogo         = (NetworkImageView) v.findViewById(R.id.imgChannel);
        mTxtTVTitle             = (TextView) v.findViewById(R.id.txtTVTitle);
        mTxtLiveProgram         = (TextView) v.findViewById(R.id.txtLiveProgram);

        mChromecastLayout       = (RelativeLayout) v.findViewById(R.id.chromecastLayout);

        mBtnAudioSubtitle       = (Button) v.findViewById(R.id.multiAudioSubtitleBtn);

        progressBar             = (RelativeLayout) v.findViewById(R.id.progressBar);

        tvChannelLayout         = (RelativeLayout) v.findViewById(R.id.tvChannelLayout);
        mTxtTVChannel           = (TextView) v.findViewById(R.id.txtTVChannel);
        mTxtNextEpisode         = (TextView) v.findViewById(R.id.txt_next_episode);
        mTxtBottomTitle         = (TextView) v.findViewById(R.id.txt_bottom_title);
        channelProgressBar      = (ProgressBar) v.findViewById(R.id.channelProgressBar);
        btnArrow                = (Button) v.findViewById(R.id.btnTVChannelArrow);

        // These two are read from mLayoutPlayer rather than v; onCreateView passes mLayoutPlayer
        // as v, so both refer to the same tree.
        videoFrame = (AspectRatioFrameLayout) mLayoutPlayer.findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) mLayoutPlayer.findViewById(R.id.surface_view);


        surfaceView.getHolder().addCallback(this);


        mSeekBar.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built with the application context. Pinch gestures go to ExoScaleListener, which holds
        // this fragment.
        scaleGestureDetector = new ScaleGestureDetector(getActivity().getApplicationContext(), new ExoScaleListener(this));
        onTouchListener = new ExoGestureListener(getActivity().getApplicationContext(),10, 10);
        onTouchListener.mPlayerFragment = this;
        onTouchListener.isDisableSwipe = false;
        mLayoutPlayer.setOnTouchListener(onTouchListener);

        // Keeps the screen on while this fragment exists; onDestroy clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupUIComponents();
        // Every fragment starts as the small window: miniMode sizes the layout to mSize and sets
        // isFullScreen to false.
        miniMode();

        // Zeroed so that preparePlayer, reached through startPlay, seeks the first player to the
        // start.
        playerPosition = 0;
        startPlay();

        // Keeps mVolumnBar in step with volume changes made outside the bar; unregistered in
        // onDestroy.
        mVolumnReceiver = new VolumeChangeReceiver();
        getActivity().registerReceiver(mVolumnReceiver , new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));

        // The delegate is notified 50 ms later through mHandler. onDestroy removes this runnable
        // if it has not run yet.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDelegate.exoPlayerOnViewCreated();
            }
        }, 50);
    }

    @Override
    public void onPause() {
        // The button is deselected first so it shows the paused state after the player is released
        // or backgrounded.
        mBtnPlayPause.setSelected(false);

        super.onPause();
        // Releasing stores the position in playerPosition, so the next startPlay resumes from it.
        if (!enableBackgroundAudio) {
            releasePlayer();
        } else {
            player.setBackgrounded(true);
        }
    }

    @Override
    public void onDestroy(){
        // Both handler queues are cleared before teardown, so no control message or posted
        // runnable runs against the released player. The receivers are unregistered, the
        // keep-screen-on flag is dropped and the player is released last.
        super.onDestroy();
        mPlayerControlHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        audioCapabilitiesReceiver.unregister();
        getActivity().unregisterReceiver(mVolumnReceiver);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        releasePlayer();
    }

    // OnConfigurationChanged
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Set when onConfigurationChanged sees an orientation different from mOrientation, which holds
     * the last value seen.
     */
    private Boolean mIsChangeOrientation = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only records that the orientation changed; the player layout is not rebuilt here.
        Log.d(LOG_TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            mIsChangeOrientation = true;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Answer to maybeRequestPermission's storage request; only the first result is checked and
        // requestCode is ignored. Granted starts playback, denied shows a toast and finishes the
        // host activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            preparePlayer(true, mMediaUrl);
        } else {
            Toast.makeText(mContext, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
            mParentActivity.finish();
        }
    }

    @TargetApi(23)
    private boolean maybeRequestPermission() {
        if (requiresPermission(contentUri)) {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(23)
    private boolean requiresPermission(Uri uri) {
        return Util.SDK_INT >= 23
                && Util.isLocalFileUri(uri)
                && mParentActivity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // The player is rebuilt so its renderers see the new audio capabilities. releasePlayer
        // saves the position first, so the new player resumes there with the same play-when-ready
        // and backgrounded states.
        if (player != null) {
            boolean backgrounded = player.getBackgrounded();
            boolean playWhenReady = player.getPlayWhenReady();
            releasePlayer();
            preparePlayer(playWhenReady, mMediaUrl);
            player.setBackgrounded(backgrounded);
        }
    }

    /**
     * False before onCreateView has inflated the layout; afterwards it follows View.isShown, which
     * also checks ancestor visibility.
     */
    public boolean isShown(){
        if(mLayoutPlayer != null) {
            return mLayoutPlayer.isShown();
        }
        else {
            return false;
        }
    }

    /**
     * Marks playing, takes URI and content id from mMediaUrl, then builds and starts a player if
     * none exists (unless a permission request is needed) or un-backgrounds the existing one. It
     * then starts the auto-hide timer, shows playerPosition on the seek bar and reports the play
     * start to the delegate.
     */
    public void startPlay(){
        mIsPlaying = true;
        contentUri = Uri.parse(mMediaUrl.url);
        contentType = TYPE_HLS;
        contentId = mMediaUrl.contentId;

        // An existing player is only un-backgrounded, so playing a new URL needs releasePlayer
        // first, as the episode and channel callbacks do.
        if (player == null) {
            if (!maybeRequestPermission()) {
                preparePlayer(true, mMediaUrl);
                // A selected play/pause button means playing throughout this class.
                mBtnPlayPause.setSelected(true);
            }
        }
        else {
            player.setBackgrounded(false);
        }

        // If a permission request left player null, handleMessage drops this message and no hide
        // timer starts.
        mPlayerControlHandler.sendEmptyMessage(PLAYER_CONTROL_SHOW);

        // The seek bar works in milliseconds, the same unit as playerPosition.
        mSeekBar.setProgress((int)playerPosition);

        if(mDelegate != null) {
            // The returned log id reaches the player only if one exists when the callback runs;
            // otherwise it is dropped.
            mDelegate.exoPlayerSendPlayStartedEvent(mMediaUrl,new TrackDataManager.TrackDataManagerCallback() {

                @Override
                public void playerLogIdReceived(int playerLogId) {
                    if (player != null) {
                        player.setPlayerLogId(playerLogId);
                    }
                }

            });
        }
    }


    /**
     * Pauses through PlayerControl but leaves the play/pause button's selected state as it is.
     */
    public void pause(){
        mIsPlaying = false;
        if(player != null && player.getPlayerControl() != null) {
            player.getPlayerControl().pause();
        }
    }

    public int getCurrentPosition() {
        // Without a player it reports mMediaUrl.playbackOffset treated as seconds, e.g. an offset
        // of 90 gives 90000 ms.
        if (player == null) {
            return mMediaUrl.playbackOffset * 1000;
        }
        return player.getPlayerControl().getCurrentPosition();
    }


    /**
     * False when no player exists; otherwise PlayerControl's playing state.
     */
    public boolean isPlayingInProgress() {
        if (player == null){
            return false;
        }
        return player.getPlayerControl().isPlaying();
    }


    /**
     * Maps contentType to a renderer builder. DASH also gets a Widevine DRM callback built from
     * contentId and provider.
     */
    private GarranoPlayer.RendererBuilder getRendererBuilder() {

        // Util.getUserAgent combines the given name with the app's version name and the Android
        // release.
        String userAgent = Util.getUserAgent(mContext, "ExoPlayerDemo");
        GarranoPlayer.RendererBuilder builder = null;
        switch (contentType) {
            case TYPE_DASH:
                builder = new DashRendererBuilder(mContext, userAgent, contentUri.toString(),
                        new WidevineMediaDrmCallback(contentId, provider));
                break;
            case TYPE_HLS:
                builder = new HlsRendererBuilder(mContext, userAgent, contentUri.toString());
                break;
            case TYPE_OTHER:
                builder = new ExtractorRendererBuilder(mContext, userAgent, contentUri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
        return builder;

    }

    /**
     * Builds the player only when none exists: it registers this fragment for state, caption and
     * ID3 callbacks, passes the delegate, seeks to playerPosition and marks it for preparing.
     * prepare runs once per player unless onError sets the flag again. Surface and play-when-ready
     * are applied on every call; if the surface does not exist yet, surfaceCreated attaches it
     * later.
     */
    private void preparePlayer(boolean playWhenReady, ExoMediaUrl mediaUrl) {
        if (player == null) {
            player = new GarranoPlayer(mediaUrl, getRendererBuilder());
            player.addListener(this);
            player.setCaptionListener(this);
            player.setMetadataListener(this);
            player.setExoPlayerDelegate(mDelegate);
            // Seeking before prepare makes playback begin at the saved position, e.g. 42000 after
            // releasePlayer captured 42 s.
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;

        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }

        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
    }

    private void releasePlayer() {
        if (player != null) {
            // Passes ENDED with playWhenReady true into the player's own state callback before the
            // position is read and the player is released. A second call does nothing, since
            // player is then null.
            player.onPlayerStateChanged(true, ExoPlayer.STATE_ENDED);
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }


    // Player.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Builds a log line for the new state. Only READY changes anything: PlayerControl's
        // duration in milliseconds becomes the seek bar maximum and the duration text.
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch(playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case ExoPlayer.STATE_READY:
                PlayerControl playerControl = player.getPlayerControl();
                int duration = playerControl.getDuration();
                mSeekBar.setMax(duration);
                setDurationTimeText(duration);

                // PlayerControl reports -1 when the duration is unknown, so such a stream is
                // marked live here and setCurrentTimeText stops reporting playback offsets.
                if(duration <= 0) {
                    mIsLive = true;
                }
                text += "ready";
                break;
            default:
                text += "unknown";
                break;
        }
        Log.d(LOG_TAG, "onStateChanged: " + text);
    }

    @Override
    public void onError(Exception e) {
        // DRM and decoder failures are mapped to localized text, but errorString only reaches the
        // log; the user sees the delegate's generic error message. playerNeedsPrepare makes the
        // next play tap prepare again.
        String errorString = null;
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // Below API 18 DRM is reported as unsupported; otherwise the text depends on whether
            // the scheme itself was unsupported.
            errorString = getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                    : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                    ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
        } else if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            // A null decoderName means no decoder was selected: the codec query failed, a secure
            // decoder was required, or none handles the mime type. A named decoder means that
            // decoder failed to start.
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    errorString = getString(R.string.error_querying_decoders);
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = getString(R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType);
                } else {
                    errorString = getString(R.string.error_no_decoder,
                            decoderInitializationException.mimeType);
                }
            } else {
                errorString = getString(R.string.error_instantiating_decoder,
                        decoderInitializationException.decoderName);
            }
        }
        if (errorString == null) {
            errorString = "Unknown error";
        }

        Log.d(LOG_TAG, errorString);

        showErrorStatus (mDelegate.exoPlayerGetMessage("nexplayer_error_message"));
        playerNeedsPrepare = true;
    }


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Ratio is width times the pixel aspect over height, e.g. 1920x1080 with square pixels
        // gives about 1.78. A zero height falls back to 1 so nothing is divided by zero.
        videoFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    // GarranoPlayer.CaptionListener implementation

    @Override
    public void onCues(List<Cue> cues) {
    }

    // GarranoPlayer.Id3MetadataListener implementation
    @Override
    public void onId3Metadata(Map<String, Object> metadata) {
        // Only logs each ID3 frame. Values are cast according to their key: TXXX logs description
        // and value, PRIV its owner, GEOB mime type, filename and description, and any other key
        // only its name.
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if (TxxxMetadata.TYPE.equals(entry.getKey())) {
                TxxxMetadata txxxMetadata = (TxxxMetadata) entry.getValue();
                Log.i(LOG_TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                        TxxxMetadata.TYPE, txxxMetadata.description, txxxMetadata.value));
            } else if (PrivMetadata.TYPE.equals(entry.getKey())) {
                PrivMetadata privMetadata = (PrivMetadata) entry.getValue();
                Log.i(LOG_TAG, String.format("ID3 TimedMetadata %s: owner=%s",
                        PrivMetadata.TYPE, privMetadata.owner));
            } else if (GeobMetadata.TYPE.equals(entry.getKey())) {
                GeobMetadata geobMetadata = (GeobMetadata) entry.getValue();
                Log.i(LOG_TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        GeobMetadata.TYPE, geobMetadata.mimeType, geobMetadata.filename,
                        geobMetadata.description));
            } else {
                Log.i(LOG_TAG, String.format("ID3 TimedMetadata %s", entry.getKey()));
            }
        }
    }

    // SurfaceHolder.Callback implementation

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches a new surface to an existing player; when none exists yet, preparePlayer sets
        // the surface once it builds one.
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // blockingClearSurface waits until the player has stopped using the surface, which has to
        // happen before surfaceDestroyed returns and the surface goes away.
        if (player != null) {
            player.blockingClearSurface();
        }
    }

    /* UI Layout*/

    private void setupUIComponents() {
        // OnPlayer Control
        setControlLayout();

        // Play Pause Button
        setPlayPauseButton();

        // Zoom Button
        setZoomButton();

        // Close Button
        setCloseButton();

        // The seek bar listener is installed only for content that was not live when this ran.
        setVolumnBar();

        setNextEpisodeAction();

        setPreviousAndNextButton();

        if (mIsLive == false) setSeekBar();

        // Runs last because titles depend on episodes that may still be loading; the episode
        // callback in onCreateView calls it again.
        setLogoAndTitle();
    }

    private void setControlLayout(){
        // Records the time the overlay was first shown.
        mSecondsWhenShowControls = (int)(System.currentTimeMillis() / 1000);
        // Taps on the player toggle the overlay only in full screen; in mini mode they do nothing
        // here.
        mLayoutPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullScreen){
                    showOrHideControls();
                }
            }
        });

        // Keeps the overlay drawn above the video surface.
        mLayoutPlayer.bringChildToFront(mLayoutControl);

    }

    private void setPlayPauseButton() {

        // Each tap restarts the auto-hide timer. With a player, a playing stream is paused;
        // otherwise it is prepared again if an error flagged it, then resumed. Without a player
        // the tap goes through startPlay.
        mBtnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerControlHandler.sendEmptyMessage(PLAYER_CONTROL_SHOW);

                if (player != null) {
                    Log.d(LOG_TAG, "mNexPlayer.getState() " + player.getPlaybackState() + " mPlayerState: " + mPlayerState );
                    if (player.getPlayerControl().isPlaying()) {
                        mIsPlaying = false;
                        player.setPlayWhenReady(false);
                        mBtnPlayPause.setSelected(false);
                        mDelegate.exoPlayerPlayPauseButtonClicked(false);
                    }
                    else {
                        if (playerNeedsPrepare) {
                            preparePlayer(true, mMediaUrl);
                        }
                        player.setPlayWhenReady(true);
                        mBtnPlayPause.setSelected(true);
                        mDelegate.exoPlayerPlayPauseButtonClicked(true);
                    }
                }
                else {
                    startPlay();
                }
            }
        });

    }

    private void setZoomButton() {
        mBtnZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { boolean isFullScreen;
                if (mBtnZoom.isSelected() == false){
                    isFullScreen = true;
                }
                else {
                    isFullScreen = false;
                }
                mBtnZoom.setSelected(isFullScreen);

                mDelegate.exoPlayerZoomButtonClicked(isFullScreen);
            }
        });
    }

    /**
     * Both buttons move one step from the channel index matched by logo, e.g. index 3 asks for 4
     * or 2, and show the big loading overlay until the callback hides it.
     * setChannelNameAccordingToPosition makes them visible only when a match exists.
     */
    private void setPreviousAndNextButton() {
        mNextChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigLoading();
                channelListClickedAtIndex(ExoPlayerFragment.this.getCurrentChannelIndex() + 1);
            }
        });

        mPreviousChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigLoading();
                channelListClickedAtIndex(ExoPlayerFragment.this.getCurrentChannelIndex() - 1);
            }
        });
    }

    private void setCloseButton() {
        // Closing is left entirely to the delegate. animatePlayer also triggers this listener
        // through performClick after a long horizontal swipe.
        final View.OnClickListener onCloseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.exoPlayerCloseButtonClicked();
            }
        };
        mBtnClose.setOnClickListener(onCloseClickListener);
    }

    VolumeChangeReceiver mVolumnReceiver;
    /**
     * The bar's range and position mirror STREAM_MUSIC. Moving it sets the stream volume with
     * flags 0, so no system volume UI appears.
     */
    private void setVolumnBar(){
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mVolumnBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mVolumnBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        mVolumnBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                        if (player == null) {
                            return;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int progress,
                                                  boolean fromUser) {
                        AudioManager audioManager = (AudioManager) mParentActivity.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        }
                    }
                });
    }

    /**
     * Reads the old and new volume extras with a default of 0, so when both are missing they are
     * equal and nothing happens. The stream type is not checked, so a change on any stream
     * refreshes the bar from the music stream and restarts the auto-hide timer.
     */
    public class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int newVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                int oldVolume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);

                if (newVolume != oldVolume) {
                    AudioManager audioManager = (AudioManager) mParentActivity.getSystemService(Context.AUDIO_SERVICE);
                    mVolumnBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    mVolumnBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    mPlayerControlHandler.sendEmptyMessage(PLAYER_CONTROL_SHOW);
                }
            }
        }
    }

    private void setNextEpisodeAction() {

        // Plays the episode that follows the current contentId in the loaded list, showing the big
        // loading overlay until the delegate answers.
        mTxtNextEpisode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the list is missing or the current episode is the last one; the tap
                // then does nothing.
                final Episode e = ExoPlayerHelper.getNextEpisode(mMediaUrl.mEpisodes,mMediaUrl.contentId);
                if(e != null) {
                    Log.d(LOG_TAG, "play next episode: "+e.id);

                    showBigLoading();
                    mDelegate.exoPlayerPlayEpisode(e, new LoadMediaUrlCallback() {

                        @Override
                        public void finishLoadMediaUrl(boolean success, ExoMediaUrl nexMedia) {
                            // The old player is released first so startPlay below builds a new one
                            // for the new URL. On failure the player stays released and the error
                            // text is shown.
                            releasePlayer();
                            progressBar.setVisibility(View.GONE);
                            if (!success) {
                                showErrorStatus(mDelegate.exoPlayerGetMessage("nexplayer_error_message"));
                                return;
                            }
                            mTxtError.setText("");
                            mTxtError.setVisibility(View.GONE);

                            Log.d(LOG_TAG, "[exoPlayerPlayEpisode] " + nexMedia.url);

                            // Fields are copied into the existing mMediaUrl rather than replacing
                            // it, so the episode list and programName are kept. The logo is
                            // overwritten only when the episode has one.
                            mMediaUrl.mediaId = nexMedia.mediaId;
                            mMediaUrl.url = nexMedia.url;
                            mMediaUrl.contentId = nexMedia.contentId;
                            mMediaUrl.playbackOffset = nexMedia.playbackOffset;
                            mMediaUrl.mediaType = nexMedia.mediaType;
                            if (!TextUtils.isEmpty(e.channelLogo)) {
                                mMediaUrl.chanelLogo = e.channelLogo;
                            }

                            // MED_LC media switches the UI to live: the channel list button (not
                            // for adult players) and the live label instead of the seek bar. Other
                            // media refresh the title and logo.
                            if (mMediaUrl.mediaId.startsWith("MED_LC")) {
                                mIsLive = true;
                                if (!mIsAdult) {
                                    setTVChannelListButton();
                                }
                                setBottomControlWithMediaType(true);
                            } else {
                                setLogoAndTitle();
                            }

                            // Zeroed so the new player starts from the beginning instead of the
                            // old episode's position.
                            playerPosition = 0;
                            startPlay();
                        }

                        @Override
                        public void needShowPermissionPopup() {
                            // The loading overlay is hidden and nothing is played.
                            hideBigLoading();
                        }
                    });
                }
            }
        });

    }

    private void setSeekBar(){
        // The maximum stays 0 until onStateChanged sets it to the duration at READY.
        mSeekBar.setMax(0);
        mSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar sb) {
                        // Releasing the thumb seeks to its value in milliseconds, refreshes at
                        // once and restarts both the progress loop and the auto-hide timer.
                        if (player != null) {
                            Log.d(LOG_TAG, "onStopTrackingTouch position: " + sb.getProgress());
                            player.seekTo(sb.getProgress());
                            setProgress();
                            mPlayerControlHandler.sendEmptyMessage(PLAYER_SEEK_BAR_SHOW_PROGRESS);
                            mPlayerControlHandler.sendEmptyMessage(PLAYER_CONTROL_SHOW);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // While dragging, the progress loop and auto-hide are stopped so the thumb
                        // is not moved under the finger and the overlay does not vanish mid-drag.
                        mPlayerControlHandler.removeMessages(PLAYER_SEEK_BAR_SHOW_PROGRESS);
                        mPlayerControlHandler.removeMessages(PLAYER_CONTROL_SHOW);
                        mPlayerControlHandler.removeMessages(PLAYER_CONTROL_HIDE);
                        Log.d(LOG_TAG, "onStartTrackingTouch");
                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int progress,
                                                  boolean fromUser) {
                        // Runs for both drags and the progress loop's updates, so the time text
                        // follows either source.
                        Log.d(LOG_TAG, "onProgressChanged position: " + progress);
                        setCurrentTimeText(progress);
                    }
                });
    }

    /**
     * Returns the clamped position so the progress loop can align its next tick to the second.
     * Example: position 61250 with duration 60000 shows and returns 60000.
     */
    private int setProgress() {
        if (player == null) {
            return 0;
        }
        PlayerControl playerControl = player.getPlayerControl();
        int position = playerControl.getCurrentPosition();
        int duration = playerControl.getDuration();

        if(position > duration) {
            position = duration;
        }

        mSeekBar.setProgress(position);
        setCurrentTimeText(position);
        return position;
    }

    /**
     * Posted on mHandler, so the text is set on the thread of mHandler's looper; the text is the
     * formatted duration after a separator.
     */
    public void setDurationTimeText(final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTxtDuration.setText("  /  "+ExoPlayerHelper.getTimeToString(duration));
            }
        });
    }

    /**
     * Also reports the playback offset for non-live content on every whole second divisible by 10.
     * Because this runs on each seek bar change, the same second can be reported more than once,
     * e.g. 20000 and 20400 ms both give second 20.
     */
    public void setCurrentTimeText(final int time) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTxtCurrentTime.setText(ExoPlayerHelper.getTimeToString(time));

                int second = time  / 1000;

                if(mIsLive == false && second % 10 == 0) {
                    mDelegate.exoPlayerShouldSendPlaybackOffset(mMediaUrl.contentId,second);
                }
            }
        });


    }

    private void setLogoAndTitle() {
        // Without a logo the logo background is hidden; otherwise the delegate loads the image
        // into the view.
        if(TextUtils.isEmpty(this.mMediaUrl.chanelLogo)){
            RelativeLayout rlChannelBg = (RelativeLayout)mLayoutPlayer.findViewById(R.id.rlChannelBg);
            rlChannelBg.setVisibility(View.GONE);
        }
        else {
            mDelegate.exoPlayerLoadImage(mImgChannelLogo, this.mMediaUrl.chanelLogo);
        }

        // Channel buttons are refreshed on every title update.
        initChannelSelectorButtons();

        String title = "";
        String tvTitle;
        String strSeasonNumber = "";
        boolean isShowFullTitle = true;

        // Only the first episode of the list decides the series title and season suffix. Its
        // seasonNumber must be non-null here, since equals is called on it.
        if(this.mMediaUrl.mEpisodes != null && this.mMediaUrl.mEpisodes.size() > 0){
            Episode episode = this.mMediaUrl.mEpisodes.get(0);
            if(episode.seriesTitle != null && !episode.seasonNumber.equals("")) {
                title = episode.seriesTitle;
            }

            if (!episode.seasonNumber.equals("")) {
                isShowFullTitle = false;
                strSeasonNumber = " - " + episode.seasonNumber;
            }

            if (mTxtTVTitle.getText().equals("")) {
                tvTitle = episode.seriesTitle + strSeasonNumber;
            }
            else {
                String strTvTitle = mTxtTVTitle.getText().toString().replace(strSeasonNumber, "");
                tvTitle = strTvTitle +strSeasonNumber;
            }
        }
        else {
            tvTitle = this.mMediaUrl.programName;
        }

        // The title view shows the series title when one was taken from a season episode;
        // otherwise it shows programName.
        if (title.length() > 0){
            mTxtTVTitle.setText(title);
        }
        else {
            mTxtTVTitle.setText(this.mMediaUrl.programName);
        }

        String footerTitle = ExoPlayerHelper.getFullTitleEpisode(mMediaUrl.mEpisodes,mMediaUrl.contentId);
        // Without a season number the footer gets the episode's full title; with one it gets the
        // shorter footer title.
        if (isShowFullTitle == true) {
            mTxtBottomTitle.setText(footerTitle);
        }
        else {
            mTxtBottomTitle.setText(ExoPlayerHelper.getFooterTitle(mMediaUrl.mEpisodes,mMediaUrl.contentId));
        }

        // The next-episode link is shown only when a following episode exists, using the
        // delegate's localized link text.
        Episode next = ExoPlayerHelper.getNextEpisode(this.mMediaUrl.mEpisodes,this.mMediaUrl.contentId);
        if(next == null) {
            mTxtNextEpisode.setVisibility(View.GONE);
        }
        else {
            mTxtNextEpisode.setText(mDelegate.exoPlayerGetMessage("player.next_episode_link_text"));
            mTxtNextEpisode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the channel list button with the delegate's localized label; a tap opens the live
     * channel list.
     */
    private void setTVChannelListButton() {
        tvChannelLayout.setVisibility(View.VISIBLE);
        mTxtTVChannel.setText(mDelegate.exoPlayerGetMessage("tv_channels"));
        tvChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExoPlayerFragment.this.openLiveChannelsFragment();
            }
        });
    }

    /**
     * Does nothing until openLiveChannelsFragment has created the list fragment.
     */
    public void hideTVChannelList() {
        if (mChannelListFragment != null) {
            mChannelListFragment.hide();
            setTVChannelButtonState(false);
        }

    }
    /**
     * Selected state marks the icon, the arrow and the label as active, using the highlight color;
     * otherwise the label is white.
     */
    private void setTVChannelButtonState(boolean isSelected){
        Button btnIcon = (Button)tvChannelLayout.findViewById(R.id.btnTVChannelIcon);

        btnIcon.setSelected(isSelected);
        String strColor;
        if (isSelected) {
            strColor = "#3967a7";
        }
        else {
            strColor = "#ffffff";
        }
        mTxtTVChannel.setTextColor(Color.parseColor(strColor));

        btnArrow.setSelected(isSelected);
    }

    /**
     * Created once on the first non-empty channel load and reused through show afterwards.
     */
    ChannelListFragment mChannelListFragment;
    private void openLiveChannelsFragment() {
        // Pending show and hide messages are removed, so the overlay stays up while the list is
        // open.
        mPlayerControlHandler.removeMessages(PLAYER_CONTROL_SHOW);
        mPlayerControlHandler.removeMessages(PLAYER_CONTROL_HIDE);



        channelProgressBar.setVisibility(View.VISIBLE);
        btnArrow.setVisibility(View.GONE);


        // Shows a spinner in place of the arrow until the delegate answers. A null or empty list
        // restores the arrow and leaves the button unselected.
        mDelegate.exoPlayerLoadLiveChannels(new ExoPlayerDelegate.LiveChannelCallback() {
            @Override
            public void finishLoadLiveChannels(List<ExoChannel> liveExoChannelList) {
                Log.d(LOG_TAG, "[finishLoadLiveChannels]: " + (liveExoChannelList == null ? 0 : liveExoChannelList.size()));
                channelProgressBar.setVisibility(View.GONE);
                btnArrow.setVisibility(View.VISIBLE);
                if (liveExoChannelList == null || liveExoChannelList.size() == 0) {
                    return;
                }

                setTVChannelButtonState(true);
                if (mChannelListFragment == null) {
                    mChannelListFragment = new ChannelListFragment(ExoPlayerFragment.this, liveExoChannelList, ExoPlayerFragment.this);
                    // commitAllowingStateLoss lets the fragment be added even if the callback
                    // arrives after the host's state was saved.
                    ExoPlayerFragment.this.getChildFragmentManager()
                            .beginTransaction()
                            .add(R.id.nexplayer_layout,
                                    mChannelListFragment,
                                    "ChannelListFragment")
                            .commitAllowingStateLoss();
                }
                else {
                    mChannelListFragment.show(liveExoChannelList);
                }

                // Matches channels by logo URL to update contentId, programName and the title.
                // With no loop break, the last matching channel wins.
                int channelsSize = liveExoChannelList.size();
                for (int i = 0; i < channelsSize; i++) {
                    if (!TextUtils.isEmpty(mMediaUrl.chanelLogo)){
                        if (liveExoChannelList.get(i).logo.equals(mMediaUrl.chanelLogo)){
                            mMediaUrl.contentId = liveExoChannelList.get(i).pid;
                            mMediaUrl.programName = liveExoChannelList.get(i).name;
                            mTxtTVTitle.setText(mMediaUrl.programName);
                        }
                    }
                }
            }
        });
    }

    private void initChannelSelectorButtons() {

        // WebCMSDataManager's channel array must be non-null; Arrays.asList wraps it without
        // copying.
        Channel[] allChannels = WebCMSDataManager.getInstance().mChannels;
        mChannels = Arrays.asList(allChannels);

        setChannelNameAccordingToPosition();
    }

    /**
     * Linear scan comparing each channel image with chanelLogo. The last match wins and -1 means
     * no logo or no match, e.g. matches at 2 and 5 give 5.
     */
    private int getCurrentChannelIndex() {
        int size = mChannels.size();
        int currIndex = -1;

        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(mMediaUrl.chanelLogo) && mChannels.get(i).image.equals(mMediaUrl.chanelLogo))
                currIndex = i;
        }
        return currIndex;
    }

    private void setChannelNameAccordingToPosition(){
        // Only full-screen live playback with a matched channel changes the buttons; otherwise
        // their visibility is left as is, and miniMode hides them.
        currentChannelIndex = getCurrentChannelIndex();
        if (isFullScreen && mIsLive == true && currentChannelIndex > -1) {
            // One channel hides both buttons. The first channel shows only next, the last shows
            // only previous, and any other shows both with the neighbours' titles, e.g. index 0 of
            // 4 shows only next with the title of index 1.
            if (mChannels.size() == 1) {
                mPreviousChannel.setVisibility(View.GONE);
                mNextChannel.setVisibility(View.GONE);
            }
            else if (currentChannelIndex == 0) {
                mPreviousChannel.setVisibility(View.GONE);
                mNextChannel.setVisibility(View.VISIBLE);
                mNextChannel.setText(mChannels.get(currentChannelIndex + 1).title);
            }
            else if (currentChannelIndex == mChannels.size() - 1){
                mNextChannel.setVisibility(View.GONE);
                mPreviousChannel.setVisibility(View.VISIBLE);
                mPreviousChannel.setText(mChannels.get(currentChannelIndex - 1).title);
            }
            else {
                mNextChannel.setVisibility(View.VISIBLE);
                mPreviousChannel.setVisibility(View.VISIBLE);
                mNextChannel.setText(mChannels.get(currentChannelIndex + 1).title);
                mPreviousChannel.setText(mChannels.get(currentChannelIndex - 1).title);
            }
        }
    }

    @Override
    public void channelListAddToPip(int itemIdx, List<ExoChannel> exoChannelList) {
        Log.d(LOG_TAG, "[channelListAddToPip][itemIdx]: " + itemIdx);
        hideTVChannelList();
    }

    @Override
    public void channelListClickedAtIndex(int itemIdx) {

        hideTVChannelList();

        Log.d(LOG_TAG, "[channelListClickedAtIndex][itemIdx]: " + itemIdx);
        mDelegate.exoPlayerPlayLiveChannelAtIndex(itemIdx, false, new LoadMediaUrlCallback() {
            @Override
            public void finishLoadMediaUrl(boolean success, ExoMediaUrl nexMedia) {
                // The old player is released and the position zeroed even when loading failed, so
                // a failure leaves nothing playing and shows the error text.
                releasePlayer();
                playerPosition = 0;
                progressBar.setVisibility(View.GONE);
                if (!success) {
                    showErrorStatus(mDelegate.exoPlayerGetMessage("nexplayer_error_message"));
                    return;
                }
                mTxtError.setText("");
                mTxtError.setVisibility(View.GONE);
                Log.d(LOG_TAG, "[liveChannelStartPlayWithNexMedia] " +  nexMedia.url);


                // Unlike the next-episode path, the whole media object is replaced, so its
                // episodes, logo and program name come from nexMedia.
                mMediaUrl = nexMedia;
                if (mMediaUrl.mediaId.startsWith("MED_LC")) {
                    mIsLive = true;
                    if (!mIsAdult) {
                        setTVChannelListButton();
                    }
                    setBottomControlWithMediaType(true);
                    // Called after the live UI is set, so the buttons match the newly playing
                    // channel's logo.
                    setChannelNameAccordingToPosition();
                }
                else {

                    setLogoAndTitle();
                }

                startPlay();
            }

            @Override
            public void needShowPermissionPopup() {
                hideBigLoading();
            }
        }, false);
    }

    public void miniMode() {
        // Hides the top bar, seek bar, titles and channel buttons and shows the close button. The
        // layout params must be FrameLayout.LayoutParams, so the parent container has to be a
        // FrameLayout.
        mLayoutTopControl.setVisibility(View.INVISIBLE);
        mBtnZoom.setSelected(false);
        mBtnClose.setVisibility(View.VISIBLE);
        mLayoutBotControl.setBackgroundColor(Color.TRANSPARENT);
        mSeekBar.setVisibility(View.INVISIBLE);
        mTxtLiveProgram.setVisibility(View.GONE);
        bottomTitleLayout.setVisibility(View.GONE);
        mNextChannel.setVisibility(View.GONE);
        mPreviousChannel.setVisibility(View.GONE);

        mScaleMode = 0.0f;

        if(mIsAppPortrait == true){
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayoutPlayer.getLayoutParams();
        lp.width = mSize.first;
        lp.height = mSize.second;
        // A 4 px right and bottom margin with bottom-right gravity pins the mini window to that
        // corner.
        lp.setMargins(0, 0, 4, 4);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mLayoutPlayer.requestLayout();
        this.isFullScreen = false;

    }


    public void fullScreenMode() {
        // Mirror of miniMode. The bottom controls follow mIsLive, and the layout fills its parent
        // with no margins.
        mLayoutTopControl.setVisibility(View.VISIBLE);
        mBtnZoom.setSelected(true);
        mBtnClose.setVisibility(View.GONE);
        mLayoutBotControl.setBackgroundColor(this.getResources().getColor(R.color.controller_bg));

        setBottomControlWithMediaType(mIsLive);

        mScaleMode = 0.0f;
        if(mIsAppPortrait == true){
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }


        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayoutPlayer.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.setMargins(0, 0, 0, 0);
        mLayoutPlayer.requestLayout();
        this.isFullScreen = true;

        // Runs after isFullScreen is set true, because setChannelNameAccordingToPosition only
        // updates the buttons in full screen.
        initChannelSelectorButtons();
    }

    private void setBottomControlWithMediaType(boolean mIsLiveChannel) {
        // Live shows the localized live label instead of the seek bar and footer title.
        if (mIsLiveChannel == true) {
            bottomTitleLayout.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
            mTxtLiveProgram.setVisibility(View.VISIBLE);
            mTxtLiveProgram.setText(mDelegate.exoPlayerGetMessage("nexplayer_live_program"));
        }
        else {
            mSeekBar.setVisibility(View.VISIBLE);
            bottomTitleLayout.setVisibility(View.VISIBLE);
            mTxtLiveProgram.setVisibility(View.GONE);
            // The pending tick is removed before a new one is sent, so only one progress refresh
            // chain runs.
            mPlayerControlHandler.removeMessages(PLAYER_SEEK_BAR_SHOW_PROGRESS);
            mPlayerControlHandler.sendEmptyMessage(PLAYER_SEEK_BAR_SHOW_PROGRESS);
        }

    }


    public void showOrHideControls() {
        // Toggles on the current overlay visibility. Showing records the time, syncs the volume
        // bar, starts auto-hide and, when the seek bar is visible, the progress loop. Hiding
        // cancels both. INVISIBLE keeps the overlay's layout space.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean willShow = (mLayoutControl.getVisibility() != View.VISIBLE);
                mSecondsWhenShowControls = willShow ? (int) (System.currentTimeMillis() / 1000) : 0;

                if(willShow) {
                    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    mVolumnBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                    mPlayerControlHandler.sendEmptyMessage(PLAYER_CONTROL_SHOW);
                }
                else {
                    mPlayerControlHandler.removeMessages(PLAYER_CONTROL_HIDE);
                    mPlayerControlHandler.removeMessages(PLAYER_SEEK_BAR_SHOW_PROGRESS);
                }

                if(willShow && mSeekBar.getVisibility() == View.VISIBLE){
                    mPlayerControlHandler.sendEmptyMessage(PLAYER_SEEK_BAR_SHOW_PROGRESS);
                }

                mLayoutControl.setVisibility(willShow ? View.VISIBLE : View.INVISIBLE);
                mLayoutControl.requestLayout();
            }
        });
    }

    private void showBigLoading(){
        // Brought to front so the loading overlay covers the video and controls.
        progressBar.setVisibility(View.VISIBLE);
        mLayoutPlayer.bringChildToFront(progressBar);
    }

    public void hideBigLoading(){
        progressBar.setVisibility(View.GONE);
    }

    public void clearLoadingStatus(){
        // Posted so callers need not be on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLayoutLoading.setVisibility(View.GONE);
                mLayoutLoading.requestLayout();
            }
        });
    }

    public void showErrorStatus(final String status){
        // Posted on mHandler. clearLoadingStatus posts again, so the loading layout is hidden just
        // after the error text appears.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTxtError.setText(status);
                mTxtError.setVisibility(View.VISIBLE);
                clearLoadingStatus();
            }
        });
    }

    /**
     * Drag distance is turned into a percentage of the shorter screen side; width and height
     * percentages are the same. Example: 1080x1920 with distance 500 gives 46 percent, alpha about
     * 0.54, and newPlayerH 46*1080/100 = 496.
     */
    public void animatePlayer(int motionType,int distanceX, ExoConstants.SWIPE_MODE swipeMode) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int screenW = Math.min(size.x, size.y);

        int     percentWidth    = Math.abs(distanceX) * 100 / screenW;
        int     percentHeight   = Math.abs(distanceX) * 100 / screenW;

        float   alphaPercentWidth  = 1.0f - ((float) Math.abs(distanceX) / (float)(screenW));
        int newPlayerH = percentHeight * screenW / 100;
        switch (motionType) {
            case MotionEvent.ACTION_UP:
                Log.d(LOG_TAG, "[animatePlayer] MotionEvent.ACTION_UP percentWidth:" + percentWidth);
                surfaceView.setVisibility(View.VISIBLE);
                // On release, a horizontal swipe past 40 percent closes through the close button;
                // otherwise the window returns to mini size and full opacity. A vertical swipe
                // past 40 percent asks the delegate for full screen.
                if(swipeMode == ExoConstants.SWIPE_MODE.X) {
                    if (percentWidth > 40) {
                        mBtnClose.performClick();
                    } else {
                        miniMode();
                        mLayoutPlayer.setAlpha(1.0f);
                    }
                }
                else {

                    if (percentHeight > 40) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDelegate.exoPlayerZoomButtonClicked(true);
                            }
                        });
                    } else {
                        miniMode();
                    }
                }
                // Cleared on release and set during moves, so outside code can tell whether a drag
                // is in progress.
                mIsMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mIsMoving = true;
                Log.d(LOG_TAG, "[animatePlayer] MotionEvent.ACTION_MOVE:" + distanceX + " alpha:"+alphaPercentWidth+" mLayoutPlayer width: " + mLayoutPlayer.getWidth());
                // Horizontal moves slide the window through its right margin. Beyond 20 px the
                // surface is hidden and the frame fades with distance; within 20 px it stays
                // opaque.
                if(swipeMode == ExoConstants.SWIPE_MODE.X) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayoutPlayer.getLayoutParams();
                    lp.rightMargin = -distanceX + 4;
                    if (Math.abs(distanceX) > 20) {
                        surfaceView.setVisibility(View.INVISIBLE);
                        mLayoutPlayer.setAlpha(alphaPercentWidth);
                    } else {
                        mLayoutPlayer.setAlpha(1.0f);
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                    mLayoutPlayer.requestLayout();
                }
                else {
                    surfaceView.setVisibility(View.VISIBLE);
                    resizePlayerLayoutWhenDragging(newPlayerH,distanceX);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Grows the mini width by appendW, capped at screen width minus 4, and keeps mSize's ratio for
     * the height. If height plus |top| exceeds screen height minus the status bar, the frame is
     * left unchanged. Example: mSize 480x270 and appendW 496 give 976x549.
     */
    public void resizePlayerLayoutWhenDragging(int appendW, int top) {

        Log.d(LOG_TAG, "[resizePlayLayout] appendW:" + appendW +" top:"+top);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int  screenWidth = size.x;
        int newWidth = mSize.first + appendW;
        if (newWidth >= screenWidth) {
            newWidth = screenWidth - 4 ;
        }

        int newHeight = newWidth * mSize.second / mSize.first;
        int statusBarH = ExoPlayerHelper.getStatusBarHeight(getActivity());
        if (newHeight + Math.abs(top) > size.y - statusBarH) {
            return;
        }
        else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayoutPlayer.getLayoutParams();
            lp.width = newWidth;
            lp.height = newHeight;
            lp.rightMargin = 2;
            // A negative bottom margin of top moves the frame with the drag.
            lp.bottomMargin = -top;
            mLayoutPlayer.requestLayout();
        }
    }

    /**
     * Static with a weak reference so queued messages do not hold the fragment. Messages are
     * dropped once it is collected or has no player, which also ends the progress loop until a new
     * message starts it.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<ExoPlayerFragment> mView;

        MessageHandler(ExoPlayerFragment view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ExoPlayerFragment view = mView.get();
            if (view == null || view.player == null) {
                return;
            }

            switch (msg.what) {
                case PLAYER_CONTROL_SHOW: {
                    Log.d(LOG_TAG, "PLAYER_CONTROL_SHOW");
                    // Each SHOW removes the pending HIDE, so the overlay hides 5 s after the
                    // latest SHOW.
                    removeMessages(PLAYER_CONTROL_HIDE);
                    sendEmptyMessageDelayed(PLAYER_CONTROL_HIDE, 5000);
                    break;
                }

                case PLAYER_CONTROL_HIDE: {
                    Log.d(LOG_TAG, "PLAYER_CONTROL_HIDE");
                    // showOrHideControls toggles, so this check keeps a HIDE from showing a hidden
                    // overlay.
                    if (view.mLayoutControl.getVisibility() == View.VISIBLE) {
                        view.showOrHideControls();
                    }
                    break;
                }
                case PLAYER_SEEK_BAR_SHOW_PROGRESS: {
                    int pos = view.setProgress();
                    Log.d(LOG_TAG, "PLAYER_SEEK_BAR_SHOW_PROGRESS");
                    msg = obtainMessage(PLAYER_SEEK_BAR_SHOW_PROGRESS);
                    // The next tick lands on the next whole second, e.g. position 12340 gives a
                    // 660 ms delay.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;
                }
            }
        }
    }

    public boolean          mIsMoving;


    /**
     * One static manager shared by all instances, installed as the process-wide default in
     * onCreateView; it keeps cookies only from the server that set them.
     */
    private static final CookieManager defaultCookieManager;
    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    public static enum PLAYER_FLOW_STATE {
        START_PLAY,
        BEGINNING_OF_COMPLETE,
        END_OF_COMPLETE,
        FINISH_ACTIVITY,
        BEGINNING_OF_ONERROR,
        END_OF_ONERROR
    }

    /**
     * Only printed in the play/pause log; nothing in this class changes it from START_PLAY.
     */
    public PLAYER_FLOW_STATE mPlayerState = PLAYER_FLOW_STATE.START_PLAY;
    /**
     * Plain Handler on the creating thread's looper, used for posted view updates and the delayed
     * delegate notification; onDestroy clears it.
     */
    Handler mHandler = new Handler();
}
