/*
 * Shows a video surface on a TV screen and drives a GarranoPlayer through it, switching the root
 * view between a small framed tile, an enlarged focused tile and fullscreen. onCreateView inflates
 * and maps the layout and installs focus and D-pad key listeners, and onViewCreated sets up the
 * controls, applies the size mode and starts playback. Playback runs startPlay, then
 * preparePlayer, then getRendererBuilder. releasePlayer saves the position so the next prepared
 * player seeks back to it. Host events go out through mDelegate, and a controller delegate handed
 * to it lets the host send back-press, focus and channel changes in. Delayed UI work goes through
 * the static mHandler shared by all instances.
 */
package com.garrano.exoplayer.controller;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.exoplayer.R;
import com.garrano.exoplayer.customcontrol.ChannelListFragment;
import com.garrano.exoplayer.customcontrol.PictureInPictureFragment;
import com.garrano.exoplayer.model.ExoChannel;
import com.garrano.exoplayer.model.ExoMediaUrl;
import com.garrano.exoplayer.model.ExoPoster;
import com.garrano.exoplayer.player.DashRendererBuilder;
import com.garrano.exoplayer.player.ExtractorRendererBuilder;
import com.garrano.exoplayer.player.HlsRendererBuilder;
import com.garrano.exoplayer.player.GarranoPlayer;
import com.garrano.exoplayer.player.WidevineMediaDrmCallback;
import com.garrano.exoplayer.util.ExoPreferenceData;
import com.garrano.exoplayer.util.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExoPlayerFragment_TV extends Fragment implements ChannelListFragment.ChannelListCallback{
	/**
	 * Root of the inflated layout; the mode methods resize it by casting its layout params to
	 * FrameLayout.LayoutParams, so its parent must be a FrameLayout.
	 */
	RelativeLayout mMainView;
	
	ExoPreferenceData mPrefData;
	
	public GarranoPlayer mNexPlayer;

	public ExoMediaUrl mMediaUrl;

	public ExoPoster mCurrentPoster = null;
	
	public static final String LOG_TAG		= "NexPlayer_UUX";
	/**
	 * Static, so every instance posts to the same Handler, bound to the Looper of the thread that
	 * first loads the class.
	 */
	public static final Handler mHandler	= new Handler();
	
	public PLAYER_FLOW_STATE mPlayerState = PLAYER_FLOW_STATE.START_PLAY;
	
	public int mProgressBase = 0;
	public int mSeekPoint = -1;
	public boolean mIsSeeking = false;
	private boolean mIsTrackingTouch = false;
	public boolean mIsStreaming = false;
	public boolean mIsLive = false;
	public boolean mNeedStartSeekBarTime = false;
	public boolean mIsFocus = true;
	public boolean mNeedResume = false;
	public boolean mNeedPause = false;
	private boolean mIsEnableMutliAudioSubtitle;
	private boolean mIsAppPortrait;
	private Boolean mIsChangeOrientation = false;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Picks which branch of the root key listener runs and whether hideController pulls focus back
	 * to the root.
	 */
	public boolean isFullscreen = false;
	private boolean isLayoutUpdated = false;
	/**
	 * When it equals "OnNow_Page" (case-insensitive), Back drops to the focused tile instead of
	 * asking the delegate to close.
	 */
	private String mPageTag = "";
	public boolean mIsBuffering = false;
	
	public ProgressBar pbProgressBar;
	RelativeLayout mLayoutControl;
	RelativeLayout mVideoRendererView_wrapper;
	RelativeLayout mProgressBarWrapper;
	SurfaceView mVideoRendererView;
	RelativeLayout mErrorLayout;
	RelativeLayout mLoadingWrapper;
	RelativeLayout mPiPVideoPlaceHolder;
	TextViewCustom btnPlay;
	RelativeLayout btnPiP;
	TextViewCustom lbPiPIcon;
	TextViewCustom lbPiPText;
	TextViewCustom lbErrorMessage;
	TextViewCustom lbLoadingMessage;
	TextViewCustom lbFullscreen;

	public TextViewCustom lbTitle;
	public TextViewCustom lbStartTime;
	public TextViewCustom lbEndTime;
	
	ChannelListFragment mChannelListFragment;
	PictureInPictureFragment mPictureInPictureFragment;

	private int mScaleMode = 0;
	
	private ExoPlayerControllerDelegate mNexplayerControllerDelegate;
	
	/**
	 * Tile size in pixels used by miniMode and focusMode; only the first two constructors set it.
	 */
	Pair<Integer, Integer> mSize;
	
	/**
	 * Epoch seconds when the controller was last shown, or 0 while it is hidden.
	 */
	public int mSecondsWhenShowControls = 0;
	
	public ExoPlayerTVDelegate mDelegate;
	
	private ExoPlayerFragment_TV_v2.PLAYER_MODE mPlayerMode;
	
	public enum PLAYER_FLOW_STATE {START_PLAY, BEGINNING_OF_COMPLETE, END_OF_COMPLETE, FINISH_ACTIVITY, BEGINNING_OF_ONERROR, END_OF_ONERROR}
	
	// Player preparation and background audio state.
	private boolean enableBackgroundAudio;
	/**
	 * Set when a new player is built and cleared once prepare() has run, so each player instance
	 * is prepared only once.
	 */
	private boolean playerNeedsPrepare;
	/**
	 * Position saved by releasePlayer and passed to seekTo when the next player is built; a
	 * channel switch resets it to 0.
	 */
	private long playerPosition;
	
	private Uri contentUri;
	/**
	 * Selects the renderer builder in getRendererBuilder; startPlay sets it to 2, the HLS case.
	 */
	private int contentType;
	private String contentId;
	/**
	 * Passed with contentId to the Widevine DRM callback for the DASH case.
	 */
	private String provider;
		
	/**
	 * Public no-argument constructor so the framework can re-create the fragment; an instance made
	 * this way has no media URL.
	 */
	public ExoPlayerFragment_TV() {}
	
	
	/**
	 * mIsLive comes from the media id prefix "MED_LC". This controller delegate only reacts to
	 * Back, which shrinks fullscreen to the tile, and it is handed to the host so the host can
	 * call in.
	 */
	public ExoPlayerFragment_TV(Pair<Integer, Integer> size, final ExoMediaUrl mediaUrl,
			ExoPlayerTVDelegate delegate) {
		mMediaUrl = mediaUrl;
		mSize = size;
		mIsLive = mMediaUrl.mediaId.startsWith("MED_LC");
		mDelegate = delegate;
		mNexplayerControllerDelegate = new ExoPlayerControllerDelegate() {
			@Override
			public void onNexPlayerFocus(boolean isFocus) {
			}
			
			@Override
			public void onBackPressed() {
				if (isFullscreen) {
					miniMode();
				}
			}
			@Override
			public void playNextOrPreviousChannel(final ExoMediaUrl url, ExoPoster poster) {
				
			}
			@Override
			public void playNextOrPreviousChannelForPiP(ExoMediaUrl url,
					ExoPoster poster) {
			}
		};
		
		if (mDelegate != null) {
			mDelegate.exoPlayerSetControllerDelegate(mNexplayerControllerDelegate);
		}
	}
	
	/**
	 * Full constructor: besides the media it stores the poster for live titles and times, the
	 * starting fullscreen state and the page tag. Its controller delegate also restores focus to
	 * the root and switches channels through playNextOrPreviousPoster.
	 */
	public ExoPlayerFragment_TV(Pair<Integer, Integer> size, final ExoMediaUrl mediaUrl, ExoPoster poster, ExoPlayerTVDelegate delegate, boolean isFullscreenMode, String pageTag) {
		mCurrentPoster = poster;
		mMediaUrl = mediaUrl;
		mSize = size;
		mIsLive = mMediaUrl.mediaId.startsWith("MED_LC");
		mDelegate = delegate;
		isFullscreen = isFullscreenMode;
		mPageTag = pageTag;
		mNexplayerControllerDelegate = new ExoPlayerControllerDelegate() {
			@Override
			public void onNexPlayerFocus(boolean isFocus) {
				if (isFocus) {
					mMainView.requestFocus();
				}
			}
			
			@Override
			public void onBackPressed() {
				if (isFullscreen) {
					miniMode();
				}
			}
			@Override
			public void playNextOrPreviousChannel(final ExoMediaUrl url, ExoPoster poster) {
				playNextOrPreviousPoster(url, poster);
			}
			@Override
			public void playNextOrPreviousChannelForPiP(ExoMediaUrl url,
					ExoPoster poster) {
			}
		};
		
		if (mDelegate != null) {
			mDelegate.exoPlayerSetControllerDelegate(mNexplayerControllerDelegate);
		}
	}

	/**
	 * Stores the player mode but no tile size and no controller delegate, so the host cannot call
	 * back into this instance.
	 */
	public ExoPlayerFragment_TV(ExoPlayerFragment_TV_v2.PLAYER_MODE playerMode, final ExoMediaUrl mediaUrl, ExoPlayerTVDelegate delegate) {
		mMediaUrl = mediaUrl;
		mPlayerMode = playerMode;
		mIsLive = mMediaUrl.mediaId.startsWith("MED_LC");
		mDelegate = delegate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreateView");
		
		// create views
		mMainView = (RelativeLayout) inflater.inflate(R.layout.nexplayer_layout_tv, container, false);
		
		mapLayoutFromXML(mMainView);
		
		// Only outside fullscreen: after a 50 ms delay, gaining focus enlarges the tile via
		// focusMode and losing it shrinks it back via miniMode.
		mMainView.setOnFocusChangeListener(new RelativeLayout.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				if (!isFullscreen) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							if (hasFocus) {
								focusMode();
							}
							else {
								miniMode();
							}
						}
					}, 50);
				}
			}
		});
		
		mMainView.setOnKeyListener(new View.OnKeyListener()
        {
			@Override 
            public boolean onKey(View v, int keyCode, KeyEvent event) 
            { 
				// Every key event is consumed except unhandled ACTION_UP keys
				boolean isEventHandled = true;
				
				// In the tile, ACTION_DOWN events are consumed without action and only ACTION_UP
				// acts. Center goes fullscreen and is consumed. Every other key is forwarded to
				// the delegate as a navigation direction and then reported unhandled, so default
				// focus handling still runs.
				if (!isFullscreen) { // Mini-mode
					Log.d("Alex.Doe", "D-PAD Press: " + event.getAction() + " / " + keyCode);
					
					if (event.getAction() == KeyEvent.ACTION_UP) {
						// Press OKAY => Fullscreen
						if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							fullScreenMode();
						}
						else {
							// D-PAD BACK/UP/DOWN/LEFT/RIGHT
							if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			                	if (mDelegate != null) {
			                		// Shrinks the tile before focus moves down, since the delegate
			                		// moves focus away from this view.
			                		miniMode();
			                		mDelegate.exoPlayerFocusNext(ExoPlayerFragment_TV_v2.NAVIGATION_DIRECTION.DOWN);
			                	}
			                }
			                else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			                	if (mDelegate != null) {
			                		mDelegate.exoPlayerFocusNext(ExoPlayerFragment_TV_v2.NAVIGATION_DIRECTION.UP);
			                	}
			                }
			                else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			                	if (mDelegate != null) {
			                		mDelegate.exoPlayerFocusNext(ExoPlayerFragment_TV_v2.NAVIGATION_DIRECTION.LEFT);
			                	}
			                }
			                else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			                	if (mDelegate != null) {
			                		mDelegate.exoPlayerFocusNext(ExoPlayerFragment_TV_v2.NAVIGATION_DIRECTION.RIGHT);
			                	}
			                }
			                else if (keyCode == KeyEvent.KEYCODE_BACK) {
			                	if (mDelegate != null) {
			                		mDelegate.exoPlayerFocusNext(ExoPlayerFragment_TV_v2.NAVIGATION_DIRECTION.BACK);
			                	}
			                }
							isEventHandled = false;
						}
					}
				}
				
				else { // Fullscreen
					// In fullscreen, Down opens the controller unless the PiP placeholder is
					// showing. Back closes through the delegate, or on the "OnNow_Page" page
					// returns to the focused tile. Left and Right release the player, and any
					// other key-up is unhandled.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							if (mPiPVideoPlaceHolder.getVisibility() != View.VISIBLE) {
								showController();
							}
		                }
						
		                else if (keyCode == KeyEvent.KEYCODE_BACK) {
		                	if (!"OnNow_Page".equalsIgnoreCase(mPageTag)) {
			                	if (mDelegate != null) {
			                		mDelegate.exoPlayerCloseButtonClicked();
			                	}
		                	}
		                	else {
		                		focusMode();
		                	}
		                }
						
		                else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
		                	if (mDelegate != null) {
		                		// Saves the position and drops the player; playback resumes from
		                		// there when btnPlayClick calls startPlay again.
		                		releasePlayer();
		                	}
		                }
						
		                else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
		                	if (mDelegate != null) {
		                		releasePlayer();
		                	}
		                }
						
		                else {
		                	isEventHandled = false;
		                }
					}
				}
				
                
                return isEventHandled; 
            } 
        }); 
		
		 return mMainView;
	}

	/**
	 * Keeps the screen on while the fragment lives; onDestroy clears the flag. The UI and size
	 * mode are applied before startPlay, and 50 ms later the delegate is told the view exists and
	 * the root is raised and, in fullscreen, focused.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setupUIComponents();
		
		if (isFullscreen) {
			fullScreenMode();
		}
		else {
			miniMode();
		}
		
		startPlay();
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mDelegate.exoPlayerOnViewCreated();
				if (isFullscreen) {
					mMainView.requestFocus();
				}
				mMainView.bringToFront();
			}
		}, 50);
	}

	/**
	 * Caches view references; every UI method here relies on them, so this must run before
	 * setupUIComponents.
	 */
	private void mapLayoutFromXML(View v) {
		mVideoRendererView_wrapper		= (RelativeLayout) v.findViewById(R.id.nexPlayerTV_videoview_wrapper);
		mVideoRendererView				= (SurfaceView) v.findViewById(R.id.nexPlayerTV_videoview);
		mLayoutControl					= (RelativeLayout) v.findViewById(R.id.nexPlayerTV_playerController);
		mErrorLayout					= (RelativeLayout) v.findViewById(R.id.nexPlayerTV_Error_Wrapper);
		mProgressBarWrapper				= (RelativeLayout) v.findViewById(R.id.nexPlayerTV_progress_bar_wrapper);
		
		pbProgressBar					= (ProgressBar) v.findViewById(R.id.nexPlayerTV_progress_bar);

		lbTitle							= (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_title);
		lbStartTime						= (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_lbStartTime);
		lbEndTime						= (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_lbEndTime);
		btnPlay							= (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_btnPlay);
		btnPiP							= (RelativeLayout) v.findViewById(R.id.nexPlayerTV_controller_btnPiP);
		lbPiPIcon						= (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_btnPiP_icon);
		lbPiPText						= (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_btnPiP_text);
		mErrorLayout					= (RelativeLayout) v.findViewById(R.id.nexPlayerTV_Error_Wrapper);
		lbErrorMessage					= (TextViewCustom) v.findViewById(R.id.nexPlayerTV_error_text);
		mPiPVideoPlaceHolder			= (RelativeLayout) v.findViewById(R.id.nexPlayerTV_PiP_PlaceHolder);
		mLoadingWrapper					= (RelativeLayout) v.findViewById(R.id.nexPlayerTV_Loading_Wrapper);
		lbLoadingMessage				= (TextViewCustom) v.findViewById(R.id.nexPlayerTV_loading_text);
		lbFullscreen					= (TextViewCustom) v.findViewById(R.id.nexPlayerTV_fullscreen_button);
	}

	/**
	 * Runs again on each channel switch so the PiP button, focus wiring, seek bar and title follow
	 * the new media's live flag.
	 */
	private void setupUIComponents() {
		setControlLayout();
		setPlayPauseButton();
		setZoomButton();		
		setCloseButton();
		setNextEpisodeAction();
		
		if (!mIsLive) {
			setSeekBar();	
		}
		
		setLogoAndTitle();
	}

	private void initPlayer() {
		mScaleMode = 0;
		Pair<Integer, Integer> playerSize = mDelegate.getPlayerSize(mPlayerMode);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainView.getLayoutParams();
		switch (mPlayerMode) {
			case EMBEDDED:
			case PIP:
				hideController();
				break;
				
			default: 
				break;
		}
		
		lp.width = playerSize.first;
		lp.height = playerSize.second;
		lp.gravity = Gravity.CENTER;
		mMainView.requestLayout();
	}
	
	/**
	 * Without background audio the player is released, saving its position; otherwise it stays
	 * alive and is marked backgrounded.
	 */
	@Override
	public void onPause() {
		mIsFocus = false;
		super.onPause();
		if (!enableBackgroundAudio) {
			releasePlayer();
		} else {
			mNexPlayer.setBackgrounded(true);
		}
	}
	
	@Override
	public void onResume() {
		mIsFocus = true;
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		releasePlayer();
	}

	@Override
	public void channelListAddToPip(int itemIdx, List<ExoChannel> channelList) {
	}

	@Override
	public void channelListClickedAtIndex(int index) {
	}
	
	
	/**
	 * Restores the tile to mSize with the navigation selector background, hides the fullscreen
	 * label and posts a controller hide.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void miniMode() {
		isFullscreen = false;
		mScaleMode = 0;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainView.getLayoutParams();
		lp.width = mSize.first;
		lp.height = mSize.second;
		lp.gravity = Gravity.CENTER;
		
		mMainView.setBackground(getActivity().getResources().getDrawable(R.drawable.nexplayer_player_navigation_selector));
		mMainView.requestLayout();
		
		lbFullscreen.setVisibility(View.GONE);
		hideController();
	}
	
	/**
	 * Enlarges the tile by 20 dp in width and derives a 16:9 height, ignoring mSize.second.
	 * Example: mSize.first 400 px at 2x density gives 400 + 40 = 440 px wide and 440*9/16 = 247 px
	 * high. The 2 dp padding lets the selector background show as a border.
	 */
	private void focusMode() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainView.getLayoutParams();
		int width = mSize.first + Utils.convertDpToPixel(20, getActivity());;
		int height = width * 9 / 16;
		int padding = Utils.convertDpToPixel(2, getActivity());

		lbFullscreen.setVisibility(View.VISIBLE);
		
		lp.width = width;
		lp.height = height;
		lp.gravity = Gravity.CENTER;
		mMainView.setPadding(padding, padding, padding, padding);
		
		mMainView.setBackground(getActivity().getResources().getDrawable(R.drawable.nexplayer_player_navigation_selector));
		mMainView.requestLayout();
		
		isFullscreen = false;
		hideController();
	}

	/**
	 * Fills the parent with zero margins and padding on black and takes focus, so the fullscreen
	 * branch of the root key listener receives keys.
	 */
	@SuppressWarnings("deprecation")
	public void fullScreenMode() {
		mScaleMode = 0;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainView.getLayoutParams();
		lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
		lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
		lp.setMargins(0, 0, 0, 0);
		
		mMainView.setPadding(0, 0, 0, 0);
		mMainView.setBackgroundColor(Color.BLACK);
		mMainView.requestLayout();
		
		mMainView.requestFocus();
		
		lbFullscreen.setVisibility(View.GONE);
		
		isFullscreen = true;
	}
	
	/**
	 * Posted to the shared handler. In fullscreen it first moves focus back to the root so its key
	 * listener handles the next keys, then hides the controls and clears the show timestamp.
	 */
	public void hideController() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isFullscreen) {
					mMainView.requestFocus();
				}
				mLayoutControl.setVisibility(View.GONE);
				mSecondsWhenShowControls = 0;
			}
		});
	}
	
	/**
	 * Records the show time in epoch seconds and shows the PiP button only for live media.
	 * Focusing the play button routes later keys to its own listener.
	 */
	private void showController() {
		mLayoutControl.setVisibility(View.VISIBLE);
		mSecondsWhenShowControls = (int)(System.currentTimeMillis() / 1000);
		
		if (mIsLive) {
			btnPiP.setVisibility(View.VISIBLE);
		}
		else {
			btnPiP.setVisibility(View.GONE);
		}
		
		// Get focus for button play/pause
		btnPlay.requestFocus();
	}

	
	private void showLoading() {
		mLoadingWrapper.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading() {
		mLoadingWrapper.setVisibility(View.GONE);
	}
	
	/**
	 * Shows "pause" while playing and "play" otherwise.
	 */
	public void updatePlayButtonState(boolean isPlay) {
		// show "pause" while playing, "play" otherwise
		if (isPlay) {
			btnPlay.setText(getActivity().getResources().getString(R.string.popup_pause));
		}
		else {
			btnPlay.setText(getActivity().getResources().getString(R.string.popup_play));
		}
	}
	
	public void hideTVChannelList() {
		if (mChannelListFragment != null) {
			mChannelListFragment.hide();
		}
	}
	
	/* UI Component Methods */
	private void setControlLayout() {
		if (mIsLive) {
			btnPiP.setVisibility(View.VISIBLE);
			
			btnPiP.setNextFocusLeftId(R.id.nexPlayerTV_controller_btnPlay);
			btnPiP.setNextFocusRightId(R.id.nexPlayerTV_controller_btnPlay);
		}
		else {
			btnPiP.setVisibility(View.GONE);
			
			btnPlay.setNextFocusRightId(R.id.nexPlayerTV_progress_bar_wrapper);
			btnPlay.setNextFocusLeftId(R.id.nexPlayerTV_progress_bar_wrapper);
		}
		
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnPlayClick();
			}
		});

		// Key listener on the play button while the controller is open.
		btnPlay.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				Log.d("Alex.Doe", "Action / Event: " + keyEvent.getAction() + " / " + keyCode);
					// Only Back and center return true. Every other key, including the ones acted on here,
					// returns false so default handling still runs.
					switch(keyCode) {
						case KeyEvent.KEYCODE_BACK: {
							// Non-up Back events are consumed so only the key-up acts, with the
							// same close-or-focus-tile rule as the root listener.
							if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
								return true;
							}
							if (!"OnNow_Page".equalsIgnoreCase(mPageTag)) {
			                	if (mDelegate != null) {
			                		mDelegate.exoPlayerCloseButtonClicked();
			                	}
			                	
			                }
			                else {
			                	focusMode();
			                }
							
							return true;
						}
						
						case KeyEvent.KEYCODE_DPAD_CENTER:
							if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
								btnPlayClick();
							}
							return true;
						
						case KeyEvent.KEYCODE_DPAD_LEFT:
							btnPiP.requestFocus();
							break;
						
						case KeyEvent.KEYCODE_DPAD_RIGHT: // Right
							btnPiP.requestFocus();
							break;
						
						case KeyEvent.KEYCODE_DPAD_UP:
							// Hiding the controller sends focus back to the root in fullscreen, so
							// the next Down reopens it.
							hideController();
							break;
		
						default:
							break;
					}
				
				return false;
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private String getDate(long seconds) {
		Date date = new Date(seconds * 1000);
		Format formatter = new SimpleDateFormat("HH:mm", Locale.US);
		String dateStr = formatter.format(date);
		return dateStr;
	}

	/**
	 * Toggles playWhenReady against the current playing state and tells the delegate the new
	 * state. With no player, for example after Left/Right or onPause released it, it starts
	 * playback again from the saved position.
	 */
	private void btnPlayClick() {
		if (mNexPlayer != null) {
			Log.d("NexPlayer_UUX", "mNexPlayer.getState() " + mNexPlayer.getPlaybackState()+ " mPlayerState: " + mPlayerState);
			if (mNexPlayer.getPlayerControl().isPlaying()) {
				mNexPlayer.setPlayWhenReady(false);
				mDelegate.exoPlayerPlayPauseButtonClicked(false);
			} else {
				mNexPlayer.setPlayWhenReady(true);
				mDelegate.exoPlayerPlayPauseButtonClicked(true);
			}
		} else {
			startPlay();
		}
	
	}
	

	/* Setup UI Elements */
	private void setSeekBar() {
	}
	
	private void setPlayPauseButton() {

	}
	
	private void setZoomButton() {
	}
	
	private void setCloseButton() {
	}
	
	private void setNextEpisodeAction() {
		
	}
	
	/**
	 * For live media the bar spans the programme length in seconds and is filled to the time
	 * already elapsed. Example: start 1000, end 4600 and now 2800 give max 3600 and progress 1800,
	 * half full. Other media show only the programme name.
	 */
	private void setLogoAndTitle() {
		if (mIsLive) {
			if (mDelegate != null) {
			}
			if (mCurrentPoster != null) {
				String startTime = getDate(mCurrentPoster.startTime);
				String endTime = getDate(mCurrentPoster.endTime);
				lbStartTime.setText(startTime);
				lbEndTime.setText(endTime);
				
				lbTitle.setText(getTitle());
				
				int maxValue = (int)(mCurrentPoster.endTime - mCurrentPoster.startTime);
				pbProgressBar.setMax(maxValue);
	
				long timeNow = Calendar.getInstance().getTimeInMillis() / 1000;
				int startNowProgress = (int)(timeNow - mCurrentPoster.startTime);
				
				pbProgressBar.setProgress(startNowProgress);
			}
		}
		else {
			lbTitle.setText(mMediaUrl.programName);
		}
	}
	
	private void playNextOrPreviousPoster(final ExoMediaUrl url, final ExoPoster poster) {
		// Media and poster are swapped 200 ms later on the shared handler. After that the UI and
		// layout are rebuilt, and the old channel's player is released, before playback starts
		// from the beginning.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mMediaUrl = url;
				mIsLive = mMediaUrl.mediaId.startsWith("MED_LC");
				mCurrentPoster = poster;
				
				setupUIComponents();
				
				if (isFullscreen) {
					fullScreenMode();
				}
				else {
					miniMode();
				}
				
				// Release must come before the reset, because releasePlayer overwrites
				// playerPosition with the old channel's position; zeroing it afterwards makes the
				// new channel start at 0.
				releasePlayer();
				playerPosition = 0;
				startPlay();
			}
		}, 200);
	}
	
	/**
	 * Builds "title - channel name", or just the title without a channel, and an empty string when
	 * there is no poster.
	 */
	private String getTitle() {
		String titleStr = "";
		if (mCurrentPoster != null) {
			titleStr = mCurrentPoster.title;
			
			if (mCurrentPoster.channel != null) {
				titleStr += " - " + mCurrentPoster.channel.name;
			}

		}
		
		return titleStr; 
	}
	
	/* PLAYER STATE */
	
	private int setProgress() {
		int position = 0;
		if (mNexPlayer == null)
			return position;

		PlayerControl playerControl = mNexPlayer.getPlayerControl();
		position = playerControl.getCurrentPosition();
		
		int duration = playerControl.getDuration();
		if (position > duration)
			position = duration;

		setCurrentTimeText(position);

		return position;
	}

	public void setDurationTimeText(final int duration) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	public void setCurrentTimeText(final int seek) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/* Main player methods */
	public void startPlay() {
		// Re-reads the URL and content id from mMediaUrl on every call, so a switched channel is
		// picked up. A new player is built only when none exists; otherwise the existing one is
		// brought back from background.
		contentUri = Uri.parse(mMediaUrl.url);
		contentType = 2;
		contentId = mMediaUrl.contentId;
		
		if (mNexPlayer == null) {
			preparePlayer(true);
		} else {
			mNexPlayer.setBackgrounded(false);
		}
	}
	
	public void pause() {
		mNexPlayer.getPlayerControl().pause();
		
	}
	
	/**
	 * Maps contentType to a builder: 0 is DASH with Widevine DRM, 2 is HLS, 3 is other
	 * extractor-based formats, and any other value throws.
	 */
	private GarranoPlayer.RendererBuilder getRendererBuilder() {
    	String userAgent = Util.getUserAgent(getContext(), "ExoPlayerDemo");
		switch (contentType) {
		case 0: // DASH
			return new DashRendererBuilder(getContext(), userAgent, contentUri.toString(),new WidevineMediaDrmCallback(contentId, provider));			
		case 2: // HLS
			return new HlsRendererBuilder(getContext(), userAgent, contentUri.toString());		
		case 3: // other formats
			return new ExtractorRendererBuilder(getContext(), userAgent, contentUri);	
		default:		
			throw new IllegalStateException("Unsupported type: " + contentType);
		}
    }
	
	private void preparePlayer(boolean playWhenReady) {
		if (mNexPlayer == null) {
			mNexPlayer = new GarranoPlayer(mMediaUrl, getRendererBuilder());
			mNexPlayer.setExoPlayerTvDelegate(mDelegate);
			// Seeks to the saved position before prepare so a re-created player resumes where the
			// last one was released.
			mNexPlayer.seekTo(playerPosition);
			playerNeedsPrepare = true;
		}
		if (playerNeedsPrepare) {
			mNexPlayer.prepare();
			playerNeedsPrepare = false;
		}
		
		// The surface and playWhenReady are applied on every call, even when no new player was
		// built.
		mNexPlayer.setSurface(mVideoRendererView.getHolder().getSurface());
		mNexPlayer.setPlayWhenReady(playWhenReady);
	}

	private void releasePlayer() {
		if (mNexPlayer != null) {
			// Position is read before release; the field is then nulled so startPlay builds a
			// fresh player.
			playerPosition = mNexPlayer.getCurrentPosition();
			mNexPlayer.release();
			mNexPlayer = null;
		}
	}
}
