/*
 * Callbacks for a single touch and a double touch.
 */
package com.garrano.utils;

public interface TouchDelegate {
    public void touch();
    public void doubleTouch();
}
