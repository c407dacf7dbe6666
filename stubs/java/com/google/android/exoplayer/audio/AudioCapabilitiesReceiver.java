package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Stand-in for ExoPlayer 1's AudioCapabilitiesReceiver: listens to the system's HDMI audio plug
 * broadcast and tells its listener when the output's capabilities change.
 */
public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    // Without a plugged sink the output is plain stereo PCM.
    private static final AudioCapabilities DEFAULT = new AudioCapabilities(new int[] {android.media.AudioFormat.ENCODING_PCM_16BIT}, 2);

    private final Context mContext;
    private final Listener mListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast()) {
                return;
            }
            AudioCapabilities capabilities = fromIntent(intent);
            if (!capabilities.equals(mCapabilities)) {
                mCapabilities = capabilities;
                mListener.onAudioCapabilitiesChanged(capabilities);
            }
        }
    };

    private AudioCapabilities mCapabilities;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Returns the current capabilities; later changes go to the listener until unregister.
     */
    public AudioCapabilities register() {
        Intent sticky = mContext.registerReceiver(mReceiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        mCapabilities = fromIntent(sticky);
        return mCapabilities;
    }

    public void unregister() {
        mContext.unregisterReceiver(mReceiver);
    }

    private static AudioCapabilities fromIntent(Intent intent) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return DEFAULT;
        }
        return new AudioCapabilities(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
    }
}
