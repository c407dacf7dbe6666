/*
 * Splits clicks into single and double: a click that comes less than 300 ms after the previous one
 * goes to onDoubleClick, and any other click goes to onSingleClick. So a double tap first fires
 * onSingleClick, then onDoubleClick.
 */
package com.garrano.listeners;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        // Updated on every click, so a third rapid click also counts as a double.
        lastClickTime = clickTime;
    }

    public abstract void onSingleClick(View v);
    public abstract void onDoubleClick(View v);
}
