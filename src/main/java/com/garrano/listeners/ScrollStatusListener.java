package com.garrano.listeners;

/**
 * Interface definition for a callback to be invoked while scroll.
 *
 */

public interface ScrollStatusListener {

    /**
     * Called when the scroll view has stopped scrolling.
     */
    void onScrollStop();

    /**
     * Called when the scroll view has reached the end of its scrolling.
     */
    void onScrollEnd();

    /**
     * Functionality to update the scroll status.
     */
    void onScroll(int x, int y, int oldx, int oldy);
}
