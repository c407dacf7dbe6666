/*
 * Declares doBackPress, a single callback for handling a back press.
 */
package com.garrano.modules.registration;

public interface OnBackPressedListener {
    public void doBackPress();
}
