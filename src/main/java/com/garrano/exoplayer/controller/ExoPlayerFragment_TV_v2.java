/*
 * Hosts a TV video player fragment with three layouts: a small "mini" box, a larger bordered
 * "focus" box and a full-width 16:9 fullscreen view, plus an optional picture-in-picture (PiP) box
 * with its own controller bar. The host talks to it through an ExoPlayerTVDelegate passed to the
 * constructor, and the fragment registers its own ExoPlayerControllerDelegate back on it so the
 * host can report focus and channel changes. D-pad and back key listeners installed in setEvent()
 * move between the modes, show the controller bars, and hand focus back to the host with a
 * NAVIGATION_DIRECTION. The flags mIsFullscreen, mIsPiPSwitched and mIsLive are shared state that
 * every listener reads to pick its route, so views must be mapped before setEvent() runs.
 */
package com.garrano.exoplayer.controller;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.exoplayer.R;
import com.garrano.exoplayer.customcontrol.ExoPlayerViewFragment;
import com.garrano.exoplayer.model.ExoMediaUrl;
import com.garrano.exoplayer.model.ExoPoster;
import com.garrano.exoplayer.util.Utils;

import java.util.List;

public class ExoPlayerFragment_TV_v2 extends Fragment {

    public enum PLAYER_TYPE {FULL_PLAYER, PIP_PLAYER}
    public enum PLAYER_MODE {EMBEDDED, FULLSCREEN, PIP}
    /**
     * Passed to the host's exoPlayerFocusNext() to tell it which way focus is leaving the player,
     * so the host can choose the next view to focus.
     */
    public enum NAVIGATION_DIRECTION {UP, RIGHT, DOWN, LEFT, CENTER, BACK};

    //- Main view and other views medthod
    private final String LOG_TAG = ExoPlayerFragment_TV_v2.class.getSimpleName();
    private static final int SECONDS_HIDE_CONTROLS = 40;

    /**
     * Set to true when DPAD_RIGHT on the play button moves focus to the backward button (non-live
     * only); it is public so code outside the fragment can see that this move happened.
     */
    public boolean fixFocusOnPlayButton = false;

    //- Main view
    private RelativeLayout mMainView;
    private RelativeLayout mMainVideoView_container, mMainVideoView_wrapper;
    private ExoPlayerViewFragment mMainVideoView;
    private RelativeLayout mLayoutControl;
    private RelativeLayout mErrorLayout;

    //- Controller
    private TextViewCustom btnBackward;
    private TextViewCustom btnForward;
    private TextViewCustom lbTitle;
    private TextViewCustom lbPiPIcon, lbPiPText;
    private RelativeLayout mProgressBarWrapper;
    private ProgressBar pbProgressBar;
    private TextViewCustom lbStartTime, lbEndTime;
    private TextViewCustom btnPlay;
    private RelativeLayout btnPiP;
    private TextViewCustom lbErrorMessage;
    private RelativeLayout mLoadingWrapper;
    private TextViewCustom lbLoadingMessage;
    private TextViewCustom lbFullscreen;
    private ProgressBar pbLoading;

    //- PiP View
    private RelativeLayout mPipVideoViewContainer;
    private RelativeLayout mPiPVideoPlaceHolder;
    private ExoPlayerViewFragment mPipVideoView;

    //- PiP Controller
    private RelativeLayout mLayoutControl_pip;
    private RelativeLayout mProgressBarWrapper_pip;
    private ProgressBar pbProgressBar_pip;
    private TextViewCustom lbTitle_pip;
    private TextViewCustom lbPiPIcon_pip, lbPiPText_pip;
    private TextViewCustom lbStartTime_pip, lbEndTime_pip;
    private TextViewCustom btnPlay_pip;
    private RelativeLayout btnPiP_pip;
    private RelativeLayout mPiPLoadingWrapper;
    private TextViewCustom lbPiPLoadingMessage;
    private ProgressBar pbLoading_pip;

    /**
     * True when the main media id starts with the "MED_LC" prefix; recomputed on channel change
     * and used to hide the seek buttons and to skip them in the D-pad routes between play and PiP
     * buttons.
     */
    private boolean mIsLive = false;
    /**
     * True only between fullscreenMode() and the next focusMode(); while set, the focus listeners
     * stop switching between mini and focus layouts and BACK leaves fullscreen instead of leaving
     * the player.
     */
    private boolean mIsFullscreen = false;
    /**
     * Chooses which controller bar showController() opens (main or PiP) and which view DOWN/UP
     * keys target.
     */
    private boolean mIsPiPSwitched = false;
    private boolean mIsUpdateMainCurrentPoster = false;

    /**
     * Pixel size of the mini layout; miniMode() uses both values, while focusMode() only uses the
     * width and derives the height.
     */
    private Pair<Integer,Integer> mSize;   // size (width, height)
    /**
     * Wall-clock time, in whole seconds since the epoch, of the last showController() call.
     */
    private int mSecondsWhenShowControls = 0;
    /**
     * Bound to the Looper of the thread that constructs the fragment; the controller delegate
     * posts its delayed runnables through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only by the constructors; backPress() reads it to choose between returning to focus mode
     * and closing the player.
     */
    private boolean hasMiniMode = true;    // false when the player was opened in fullscreen

    private ExoPlayerTVDelegate mDelegate;
    public int currentTimeStampOfMainVideo = 0;
    private int maxDurationOnMainVideo = 0;

    /**
     * Left null by the five-argument constructor; only the six-argument constructor assigns it.
     */
    private List<ExoPoster> mListSchedulePosters;

    /**
     * The delegate must be non-null because it is dereferenced at once to register
     * mControllerDelegate.
     */
    public ExoPlayerFragment_TV_v2(ExoMediaUrl nexMediaUrl,
                                   ExoPoster nexPoster,
                                   Pair<Integer,Integer> size,
                                   boolean isFullscreen,
                                   ExoPlayerTVDelegate delegate) {

        mMainMediaUrl = nexMediaUrl;
        // Live state is derived purely from the media id prefix; a null mediaId would throw here.
        mIsLive = (mMainMediaUrl.mediaId.startsWith("MED_LC"));
        mCurrentMainPoster = nexPoster;
        mIsFullscreen = isFullscreen;
        mSize = size;
        mDelegate = delegate;
        // mControllerDelegate is already set here even though it is declared lower in the class,
        // because field initializers run before the constructor body.
        mDelegate.exoPlayerSetControllerDelegate(mControllerDelegate);

        // A player that starts in fullscreen has no smaller layout to fall back to, so back will
        // close it rather than shrink it.
        if (mIsFullscreen) {
            hasMiniMode = false;
        }
    }

    /**
     * Same setup as the five-argument constructor, with the schedule poster list stored last.
     */
    public ExoPlayerFragment_TV_v2(ExoMediaUrl nexMediaUrl,
                                   ExoPoster nexPoster,
                                   Pair<Integer,Integer> size,
                                   boolean isFullscreen,
                                   ExoPlayerTVDelegate delegate,
                                   List<ExoPoster> listScheduleNexPosters) {

        mMainMediaUrl = nexMediaUrl;
        mIsLive = (mMainMediaUrl.mediaId.startsWith("MED_LC"));
        mCurrentMainPoster = nexPoster;
        mIsFullscreen = isFullscreen;
        mSize = size;
        mDelegate = delegate;
        mDelegate.exoPlayerSetControllerDelegate(mControllerDelegate);

        if (mIsFullscreen) {
            hasMiniMode = false;
        }

        mListSchedulePosters = listScheduleNexPosters;
    }

    /**
     * Back handling depends on the current mode: fullscreen with a mini mode shrinks to focus
     * mode, fullscreen without one asks the host to close the player, and any smaller layout hands
     * focus back to the host.
     */
    public void backPress() {
        if (mIsFullscreen) {
            if (hasMiniMode) {
                focusMode();
            } else {
                // no mini mode to return to, close the player
                mDelegate.exoPlayerCloseButtonClicked();
            }
        } else {
            // Unlike the fullscreen branch above, this call is guarded against a null delegate.
            if (mDelegate != null) mDelegate.exoPlayerFocusNext(NAVIGATION_DIRECTION.BACK);
        }
    }

    /**
     * Views must be looked up before setEvent() because every listener is attached to a mapped
     * field; a missing id would leave a field null and make setEvent() throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "[onCreateView]");

        mMainView = (RelativeLayout) inflater.inflate(R.layout.nexplayer_layout_tv_v2, container, false);
        mapLayoutFromXML(mMainView);
        setEvent();
        return mMainView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(LOG_TAG, "[onViewCreated]");

        // Keeps the display awake while this fragment's view exists; paired with clearFlags in
        // onDestroyView().
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the flag is removed while the activity window is still
        // reachable.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    // MARK: Functions to initialize everything

    private void mapLayoutFromXML(View v) {
        // Binds each view id from nexplayer_layout_tv_v2 to its field; the main controller and the
        // PiP controller have parallel sets of ids.
        mMainVideoView_container = (RelativeLayout)v.findViewById(R.id.nexPlayerTV_mainVideoView_container);
        mMainVideoView_wrapper = (RelativeLayout)v.findViewById(R.id.nexPlayerTV_videoview_wrapper);
        mLayoutControl = (RelativeLayout) v.findViewById(R.id.nexPlayerTV_playerController);
        mErrorLayout = (RelativeLayout)v.findViewById(R.id.nexPlayerTV_Error_Wrapper);
        btnBackward = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_btnBackward);
        btnForward = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_btnForward);
        mProgressBarWrapper = (RelativeLayout)v.findViewById(R.id.nexPlayerTV_progress_bar_wrapper);
        pbProgressBar = (ProgressBar) v.findViewById(R.id.nexPlayerTV_progress_bar);
        lbTitle = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_title);
        lbStartTime = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_lbStartTime);
        lbEndTime = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_lbEndTime);
        btnPlay = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_controller_btnPlay);
        btnPiP = (RelativeLayout) v.findViewById(R.id.nexPlayerTV_controller_btnPiP);
        lbPiPIcon = (TextViewCustom)v.findViewById(R.id.nexPlayerTV_controller_btnPiP_icon);
        lbPiPText = (TextViewCustom)v.findViewById(R.id.nexPlayerTV_controller_btnPiP_text);
        mErrorLayout = (RelativeLayout) v.findViewById(R.id.nexPlayerTV_Error_Wrapper);
        lbErrorMessage = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_error_text);
        mPiPVideoPlaceHolder = (RelativeLayout) v.findViewById(R.id.nexPlayerTV_PiP_PlaceHolder);
        mPipVideoViewContainer = (RelativeLayout) v.findViewById(R.id.nexPlayerTV_PiP_VideoView_Container);
        mLoadingWrapper = (RelativeLayout) v.findViewById(R.id.nexPlayerTV_Loading_Wrapper);
        lbLoadingMessage = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_loading_text);
        lbFullscreen = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_fullscreen_button);
        pbLoading = (ProgressBar) v.findViewById(R.id.nexPlayerTV_loading_progress);
        mPiPLoadingWrapper = (RelativeLayout) v.findViewById(R.id.nexPlayerTV_pip_Loading_wrapper);
        lbPiPLoadingMessage = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_pip_loading_text);


        // Mapping PiP layout
        mLayoutControl_pip = (RelativeLayout) v.findViewById(R.id.nexPlayerTV_PiP_playerController);
        mProgressBarWrapper_pip = (RelativeLayout) v.findViewById(R.id.nexPlayerTV_PiP_progress_bar_wrapper);
        pbProgressBar_pip = (ProgressBar) v.findViewById(R.id.nexPlayerTV_PiP_progress_bar);
        lbTitle_pip = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_PiP_controller_title);
        lbStartTime_pip = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_PiP_controller_lbStartTime);
        lbEndTime_pip = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_PiP_controller_lbEndTime);
        btnPlay_pip = (TextViewCustom) v.findViewById(R.id.nexPlayerTV_PiP_controller_btnPlay);
        btnPiP_pip = (RelativeLayout) v.findViewById(R.id.nexPlayerTV_PiP_controller_btnPiP);
        lbPiPIcon_pip = (TextViewCustom)v.findViewById(R.id.nexPlayerTV_PiP_controller_btnPiP_icon);
        lbPiPText_pip = (TextViewCustom)v.findViewById(R.id.nexPlayerTV_PiP_controller_btnPiP_text);
        pbLoading_pip = (ProgressBar)v.findViewById(R.id.nexPlayerTV_pip_loading_progress);


        // Live streams have no seek, so backward/forward are hidden; the play and PiP button
        // listeners also skip them when mIsLive is set.
        if (mIsLive) {
            btnBackward.setVisibility(View.GONE);
            btnForward.setVisibility(View.GONE);
        } else {
            btnBackward.setVisibility(View.VISIBLE);
            btnForward.setVisibility(View.VISIBLE);
        }

    }

    // MARK: Main event handler
    private void setEvent() {

        // Outside fullscreen, gaining focus enlarges the player to focus mode and losing it
        // shrinks it to mini mode.
        mMainView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                Log.d(LOG_TAG, "[mMainView]onFocusChange: " + hasFocus);
                // The mode change is deferred by 50 ms; hasFocus is captured as final so the
                // runnable applies the value from this event, while mIsFullscreen is read when the
                // runnable runs, not when the event arrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsFullscreen) {
                            if (hasFocus) {
                                focusMode();
                            } else {
                                miniMode();
                            }
                        }
                    }
                }, 50);
            }


        });

        // Handles remote keys on the player box itself; only ACTION_DOWN is examined, so key-up
        // events fall through to default handling.
        mMainView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                int action = event.getAction();

                if (action == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // CENTER while not fullscreen grows the player to fill the screen width;
                        // in fullscreen the key is consumed with no change.
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // enter fulscreeen mode
                            if (!mIsFullscreen) {
                                fullscreenMode();
                            }


                            consumed = true;
                            break;
                        // Back is routed through backPress() so the mode rules live in one place.
                        case KeyEvent.KEYCODE_BACK:
                            backPress();
                            consumed = true;
                            break;
                        // Outside fullscreen, LEFT and RIGHT leave the player and let the host
                        // focus the neighbouring menu.
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (mIsFullscreen) {
                                if (mCurrentMainPoster.channel != null) {
                                    String pid = mCurrentMainPoster.channel.pid;
                                }

                                if (mIsPiPSwitched) {

                                } else {
                                    //
                                }

                            } else {
                                // Go to left menu
                                if (mDelegate != null) mDelegate.exoPlayerFocusNext(NAVIGATION_DIRECTION.LEFT);
                            }

                            consumed = true;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (mIsFullscreen) {
                                if (mCurrentMainPoster.channel != null) {
                                    String pid = mCurrentMainPoster.channel.pid;
                                }

                                if (mIsPiPSwitched) {

                                } else {
                                    //
                                }

                            } else {
                                // Go to right menu
                                if (mDelegate != null) {
                                    Log.d("Alex.Doe", "[nexPlayerFocusNext] focus right menu");
                                    mDelegate.exoPlayerFocusNext(NAVIGATION_DIRECTION.RIGHT);
                                }

                            }

                            consumed = true;
                            break;
                        // DOWN goes first to a visible secondary video box: the PiP placeholder
                        // when not switched, the main container when switched; if that box is
                        // hidden, fullscreen opens the controller bar while the smaller layouts
                        // hand focus to the host.
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (mIsFullscreen) {
                                //
                                if (!mIsPiPSwitched) {
                                    // pip open mode
                                    if (mPiPVideoPlaceHolder.getVisibility() == View.VISIBLE) {
                                        // focus on pip video view placeholder
                                        mPiPVideoPlaceHolder.requestFocus();
                                    } else {
                                        // show control
                                        showController();
                                    }

                                } else {
                                    Log.d("Alex.Doe", "Pip switched show controller");
                                    // pip swithced, this case pip cannot focused
                                    if (mMainVideoView_container.getVisibility() == View.VISIBLE) {
                                        mMainVideoView_container.requestFocus();
                                    } else {
                                        // show controller
                                        showController();
                                    }
                                }

                            } else {
                                // focus on ...

                                if (!mIsPiPSwitched) {
                                    // Same choice as the fullscreen branch, but the fallback hands
                                    // focus to the host instead of opening the controller.
                                    if (mPiPVideoPlaceHolder.getVisibility() == View.VISIBLE) {
                                        // focus on pip video view placeholder
                                        mPiPVideoPlaceHolder.requestFocus();
                                    } else {
                                        // focus on next control
                                        if (mDelegate!= null) mDelegate.exoPlayerFocusNext(NAVIGATION_DIRECTION.DOWN);
                                    }

                                } else {
                                    // pip swithced, this case pip cannot focused
                                    if (mMainVideoView_container.getVisibility() == View.VISIBLE) {
                                        mMainVideoView_container.requestFocus();
                                    } else {
                                        // focus on next control
                                        if (mDelegate!= null) mDelegate.exoPlayerFocusNext(NAVIGATION_DIRECTION.DOWN);
                                    }
                                }
                            }

                            consumed = true;
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (mIsFullscreen) {

                            }

                            consumed = true;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Log.d(LOG_TAG, "[KEYCODE_MEDIA_PLAY_PAUSE] on btnPlay");

                            consumed = true;
                            break;

                    }
                }


                // Only the handled key-down events return true; any other key or a key-up is left
                // for the system to process.
                return consumed;

            }
        });



        // Event for PiP view placeholder
        mPiPVideoPlaceHolder.setOnKeyListener(new View.OnKeyListener() {
            // Keys on the PiP placeholder box; this listener returns true for every key and
            // action, so nothing reaches default focus search from here.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i(LOG_TAG, "onKey()");
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            backPress();
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (mCurrentPipPoster.channel != null) {
                                String pid = mCurrentPipPoster.channel.pid;
                            }

                            if (mIsPiPSwitched) {
                                //
                            } else {
                                // handle
                            }

                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (mCurrentPipPoster.channel != null) {
                                String pid = mCurrentPipPoster.channel.pid;
                            }

                            if (mIsPiPSwitched) {
                                //
                            } else {
                                // handle
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Log.d(LOG_TAG, "[KEYCODE_MEDIA_PLAY_PAUSE] onPipPlaceHolder");
                            if (mIsPiPSwitched) {
                                // Not yet handled
                            }

                            break;
                        // In fullscreen DOWN opens the controller bar; otherwise it moves to the
                        // main container (when switched and visible) or hands focus to the host,
                        // which here is not null-checked.
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (mIsFullscreen) {
                                showController();
                            } else {
                                // focus on ...

                                if (!mIsPiPSwitched) {
                                    // focus on next control
                                    mDelegate.exoPlayerFocusNext(NAVIGATION_DIRECTION.DOWN);
                                } else {
                                    // pip swithced, this case pip cannot focused
                                    if (mMainVideoView_container.getVisibility() == View.VISIBLE) {
                                        mMainVideoView_container.requestFocus();
                                    } else {
                                        // focus on next control
                                        mDelegate.exoPlayerFocusNext(NAVIGATION_DIRECTION.DOWN);
                                    }
                                }
                            }
                            break;
                        // UP returns focus from the PiP box to the main player box, unless the two
                        // are switched.
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (mIsPiPSwitched) {
                                // do nothing
                            } else {
                                mMainView.requestFocus();
                            }

                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });

        // Focus on the PiP box is shown by a 2 dp padding inset around it (0 when unfocused);
        // requestLayout() applies the new padding.
        mPiPVideoPlaceHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // For example, at a density of 2.0 the 2 dp inset becomes 4 px on each side,
                // assuming Utils.convertDpToPixel scales dp by density.
                int pading = (hasFocus) ? Utils.convertDpToPixel(2, getActivity()) : 0;
                mPiPVideoPlaceHolder.setPadding(pading, pading, pading, pading);
                mPiPVideoPlaceHolder.requestLayout();
            }
        });

        // Keys on the main play button; it returns true for every key, so any direction not
        // handled below keeps focus on the button.
        btnPlay.setOnKeyListener(new View.OnKeyListener() {
            int fixFocus = 0;
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean comsumer = true;
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            backPress();
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // With seek buttons hidden for live streams, RIGHT jumps straight to
                            // the PiP button; otherwise it goes to backward and records the move
                            // in fixFocusOnPlayButton.
                            if (mIsLive) {
                                btnPiP.requestFocus();
                            } else {
                                fixFocusOnPlayButton = true;
                                btnBackward.requestFocus();
                            }
                            break;
                        default:
                            break;
                    }
                }
                return comsumer;
            }
        });

        // Keys on the main PiP button; it also consumes every key, keeping focus inside the
        // controller bar.
        btnPiP.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean comsumer = true;
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // A PiP player is requested from the host only when no PiP video view
                            // exists, so repeated presses do not open a second one.
                            if (mPipVideoView == null) { // chua co pip => new pip
                                mDelegate.exoPlayerOpenPip();
                            }
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            backPress();
                            break;
                        // LEFT mirrors the play button's RIGHT: back to play for live streams, to
                        // forward otherwise.
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (mIsLive) {
                                btnPlay.requestFocus();
                            } else {
                                btnForward.requestFocus();
                            }
                            break;

                        default:
                            break;
                    }
                }
                return comsumer;
            }
        });
        // Keys on the PiP controller's play button; all keys are consumed.
        btnPlay_pip.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = true;
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:

                            break;

                        case KeyEvent.KEYCODE_BACK:
                            backPress();
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // Non-live PiP sends focus to the PiP progress bar wrapper, live PiP
                            // skips it and goes to the PiP button.
                            if (mIsLive) {
                                btnPiP_pip.requestFocus();
                            } else {
                                mProgressBarWrapper_pip.requestFocus();
                            }

                            break;
                        default:
                            break;
                    }
                }

                return consumed;
            }
        });

        // Keys on the PiP controller's PiP button; CENTER closes the PiP and LEFT returns to its
        // play button.
        btnPiP_pip.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = true;
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // The host is asked to close the PiP only when a main video view is
                        // present.
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            if (mMainVideoView != null) {
                                // close the pip player
                                mDelegate.closePipPlayer();
                            }
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            backPress();
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            btnPlay_pip.requestFocus();
                            break;
                    }
                }

                return consumed;

            }
        });





    }



    //- Mode func

    private void miniMode() {
        // Shrinks the player to the fixed mSize box, centered, with a black background and no
        // border padding.
        Log.d(LOG_TAG, "[miniMode]");

        // The cast requires the fragment's root to sit inside a FrameLayout; any other parent
        // throws ClassCastException.
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) mMainView.getLayoutParams();
        lp.width = mSize.first;
        lp.height = mSize.second;
        lp.gravity = Gravity.CENTER;
        mMainView.setBackgroundColor(Color.BLACK);
        mMainView.setPadding(0, 0, 0, 0);
        mMainView.requestLayout();

        // The fullscreen hint label is only shown in focus mode.
        lbFullscreen.setVisibility(View.GONE);

        if (mMainVideoView != null) {
            if (!mIsPiPSwitched) {
            }

        }
    }

    /**
     * setBackground(Drawable) exists from API 16 onward, which this annotation declares for the
     * method.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void focusMode() {
        Log.d(LOG_TAG, "[focusMode]");

        // Grows the player slightly beyond the mini size, adds a 2 dp padded selector border and
        // takes focus; it also ends fullscreen.
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) mMainView.getLayoutParams();

        // Width is the mini width plus 20 dp; the height ignores mSize.second and follows a 16:9
        // ratio.
        int width = mSize.first + Utils.convertDpToPixel(20, getActivity());
        // Integer math truncates: with a mini width of 640 px and 20 dp = 40 px, width is 680 and
        // height is 680*9/16 = 6120/16 = 382.
        int height = width * 9/16;
        int pading = Utils.convertDpToPixel(2, getActivity());
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        mMainView.setPadding(pading, pading, pading, pading);
        mMainView.setBackground(getActivity().getResources().getDrawable(R.drawable.nexplayer_player_navigation_selector));
        mMainView.requestLayout();
        mMainView.requestFocus();
        // Clearing fullscreen here is what lets backPress() leave fullscreen by calling
        // focusMode().
        mIsFullscreen = false;

        lbFullscreen.setVisibility(View.VISIBLE);
        lbFullscreen.bringToFront();
        lbFullscreen.invalidate();
    }

    /**
     * Stretches the player to the full screen width with a 16:9 height, removes margins, padding
     * and the border, and takes focus.
     */
    private void fullscreenMode() {
        int width = Utils.getScreenWidth(getActivity());
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) mMainView.getLayoutParams();
        lp.width = width;
        // For a 1920 px wide screen this gives 1920*9/16 = 1080 px.
        lp.height = width*9/16;
        lp.setMargins(0, 0, 0, 0);
        mMainView.setPadding(0, 0, 0, 0);
        mMainView.setBackgroundColor(Color.BLACK);
        mMainView.requestLayout();
        mMainView.requestFocus();
        lbFullscreen.setVisibility(View.GONE);
        // Set last, after the layout request, so the focus listeners, which check this flag, see
        // the new mode only once it is applied.
        mIsFullscreen = true;
    }

    /**
     * Records when the controls were shown, then makes one controller bar visible on top and
     * focuses its play button, which then owns D-pad input.
     */
    private void showController() {
        mSecondsWhenShowControls = (int) (System.currentTimeMillis()/1000);
        // Only one bar is shown: the main bar normally, the PiP bar when the two players are
        // switched.
        if (!mIsPiPSwitched) {
            mLayoutControl.setVisibility(View.VISIBLE);
            mLayoutControl.bringToFront();
            mLayoutControl.invalidate();
            btnPlay.requestFocus();
        } else {
            mLayoutControl_pip.setVisibility(View.VISIBLE);
            mLayoutControl_pip.bringToFront();
            mLayoutControl_pip.invalidate();
            btnPlay_pip.requestFocus();
        }
    }


    // MARK: Private properties
    private ExoMediaUrl mMainMediaUrl;   // the main media object of this view
    /**
     * Poster for the main channel; the D-pad handlers read its channel when one is set.
     */
    private ExoPoster mCurrentMainPoster;
    private ExoMediaUrl mPiPMediaUrl;
    /**
     * PiP channel poster, set by playNextOrPreviousChannelForPiP; the PiP key listener reads its
     * channel field, so it must be set before LEFT/RIGHT reach the PiP box.
     */
    private ExoPoster mCurrentPipPoster;
    /**
     * Callbacks the host uses to drive this fragment; registered on the host delegate in each
     * constructor.
     */
    private ExoPlayerControllerDelegate mControllerDelegate = new ExoPlayerControllerDelegate() {
        @Override
        public void onBackPressed() {
        }

        // Same mini/focus switch as the main view's focus listener, but applied at once instead of
        // after 50 ms.
        @Override
        public void onNexPlayerFocus(boolean hasFocus) {
            if (!mIsFullscreen) {
                if (hasFocus) {
                    focusMode();
                } else {
                    miniMode();
                }
            }
        }

        @Override
        public void playNextOrPreviousChannel(ExoMediaUrl mediaUrl, ExoPoster nexPoster) {
            // Swaps the main channel and recomputes live state from the new media id; the seek
            // buttons keep the visibility set in mapLayoutFromXML().
            mCurrentMainPoster = nexPoster;
            mMainMediaUrl = mediaUrl;
            mIsLive = mMainMediaUrl.mediaId.startsWith("MED_LC");

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }

        @Override
        public void playNextOrPreviousChannelForPiP(ExoMediaUrl mediaUrl,ExoPoster nexPoster) {
            // Swaps the PiP channel state only; the main channel and mIsLive are unchanged.
            mCurrentPipPoster = nexPoster;
            mPiPMediaUrl = mediaUrl;


            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    };


}
