/*
 * Holds no code: the class declares no fields or methods.
 */
package com.garrano.exoplayer.customcontrol;

public class ExoPlayerViewFragment {
}
