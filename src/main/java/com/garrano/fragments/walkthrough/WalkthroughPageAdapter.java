/*
 * Feeds the walkthrough pager from the list given at construction: getCount reports its size and
 * getItem builds a fragment for the page at that index.
 */
package com.garrano.fragments.walkthrough;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One WalkthroughPageFragment per page, in list order.
 */
public class WalkthroughPageAdapter extends FragmentPagerAdapter {
    private List<Page> mPages;

    public WalkthroughPageAdapter(FragmentManager fm, List<Page> pages) {
        super(fm);
        mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // An index outside 0..size-1 throws from the list.
        return WalkthroughPageFragment.newInstance(mPages.get(position));
    }

    @Override
    public int getCount() {
        return mPages.size();
    }
}
