package com.garrano.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Keeps two lists with rows of the same height scrolled together, such as the TV guide's channel
 * column and its programme grid.
 */
public class ListViewUtil {

    /**
     * The list the user last touched. Only its scrolling is copied to the other list, so the
     * copy does not echo back. Item views that eat their touches set it themselves.
     */
    public static View clickSource;

    public static void synchronousListViewScroll(final ListView first, final ListView second) {
        follow(first, second);
        follow(second, first);
    }

    private static void follow(final ListView source, final ListView target) {
        source.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickSource = source;
                }
                return false;
            }
        });
        source.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (clickSource != source || view.getChildCount() == 0) {
                    return;
                }
                target.setSelectionFromTop(firstVisibleItem, view.getChildAt(0).getTop());
            }
        });
    }
}
