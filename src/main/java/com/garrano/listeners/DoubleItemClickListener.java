/*
 * Does the same single-versus-double split for adapter item clicks, using the same 300 ms window.
 * The first tap of a double tap is still reported as a single item click.
 */
package com.garrano.listeners;

import android.view.View;
import android.widget.AdapterView;

public abstract class DoubleItemClickListener implements AdapterView.OnItemClickListener {
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

    /**
     * This one timestamp covers all positions, so tapping item 2 within 300 ms after item 1 is
     * reported as a double click on item 2.
     */
    long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleItemClick(parent, view, position, id);
        } else {
            onSingleItemClick(parent, view, position, id);
        }
        lastClickTime = clickTime;
    }

    public abstract void onSingleItemClick(AdapterView<?> parent, View view, int position, long id);
    public abstract void onDoubleItemClick(AdapterView<?> parent, View view, int position, long id);
}
