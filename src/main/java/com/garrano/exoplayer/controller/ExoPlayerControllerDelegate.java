/*
 * Declares callbacks that take a media URL and poster to switch channel, in full view or
 * picture-in-picture, plus back-press and focus notices.
 */
package com.garrano.exoplayer.controller;

import com.garrano.exoplayer.model.ExoMediaUrl;
import com.garrano.exoplayer.model.ExoPoster;

public interface ExoPlayerControllerDelegate {
    void playNextOrPreviousChannel(ExoMediaUrl exoMediaUrl, ExoPoster tmpPoster);
    void playNextOrPreviousChannelForPiP(ExoMediaUrl exoMediaUrl, ExoPoster tmpPoster);
    void onBackPressed();
    void onNexPlayerFocus(boolean hasFocus);
}
