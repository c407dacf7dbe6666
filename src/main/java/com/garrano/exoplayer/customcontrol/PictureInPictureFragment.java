/*
 * Serves only as a holder for the picture-in-picture callback interface, through which the view
 * asks its host for messages, closing, previous/next moves, channel playback, full-screen entry
 * and re-rendering.
 */
package com.garrano.exoplayer.customcontrol;

import com.garrano.exoplayer.controller.LoadMediaUrlCallback;

public class PictureInPictureFragment {
    public interface PictureInPictureCallback {
        String pipGetMessage(String _key);
        void pipClosePictureInPictureView(boolean needResumePlaying);
        void pipTappingPreviousNext(int movingDirection);
        void pipPlayLiveChannelAtIndex(int _channelIndex, LoadMediaUrlCallback _mediaUrlCallback);
        void pipEnterFullScreenVideo(int currentVideoTime,boolean isLiveStream);
        public void pipRenderVideoView();
    }
}
