package com.garrano.exoplayer.util;

/**
 * Player preferences for the TV player; it only declares a field of this type, so no values are
 * kept yet.
 */
public class ExoPreferenceData {
}
