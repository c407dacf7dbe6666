/*
 * Builds a looping promo carousel in which valid promos are repeated LOOPS times as prebuilt item
 * views and the pager starts at the second copy. Whenever the next position would pass the last
 * copy, the pager jumps back to the start index without animation. Swiped and timer-driven page
 * changes both go through viewPagerChangePage, and swipes then set the indicator dot to the
 * position modulo the page count. A Timer, created only for two or more promos, advances the pager
 * only in the foreground, in portrait and on a "mob" device. reloadData rebuilds everything and
 * cancels any earlier timer first.
 */
package com.garrano.customcontrols.PromoSlide;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.LNK;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Promo slider: the promo pages are repeated several times in the pager so it can loop,
 * and the timer only runs when there is more than one promo.
 */
@EViewGroup(R.layout.fragment_promo)
public class PromoSlideFragment extends AbstractPromoSlideFragment {
    @ViewById(R.id.promo_viewpager)
    ViewPager pager;

    @ViewById(R.id.promo_control)
    LinearLayout indicatorLayout;
    @ViewById(R.id.text_view_nopromo_message)
    TextView txtEmptyMessage;

    /**
     * One prebuilt view per pager position (promo count times loops), read by instantiateItem.
     */
    List<PromoItemView> fragments;

    public PromoSlideFragment(Context c) {
        super(c);
    }

    /**
     * Init view
     */
    @AfterViews
    public void onCreateView() {
        mPromos = Util.filterValidPromoLNK(WebCMSDataManager.getInstance().mPromosLNK);
        Log.d("PromoSlide", "onCreateView");
        // Cancels the previous timer so repeated calls from reloadData do not leave several timers
        // advancing the same pager.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (!ArrayUtils.isEmpty(mPromos)) {
            final int count = mPromos.length;
            txtEmptyMessage.setVisibility(View.GONE);
            // PagerAdapter
            final PromoPagerAdapter adapter = new PromoPagerAdapter(count);
            // Filled before setAdapter because the adapter pulls its views from this list by
            // position.
            fragments = getFragments(adapter.getCount());
            pager.setAdapter(adapter);
            // set current index as startindex
            pager.setCurrentItem(adapter.getStartIndex());
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    viewPagerChangePage(pager, adapter, false);
                    // Maps the looped position back to a promo: with 3 promos, position 7 gives
                    // indicator 1.
                    int realIndex = Math.abs(pager.getCurrentItem() % adapter.getPages());
                    changeActivePromoSlide(indicatorLayout, realIndex);
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }
            });
            /*
             * Timer
			 */
            if (count > 1) {
                // Each tick hops to the UI thread because Timer runs on its own background thread
                // and views may only be touched on the main thread.
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!OTTApplication.isBackground) {
                                    Log.d("PromoSlide", "Animation transit to another promo item");
                                    if (pager != null) {
                                        Configuration config = getResources().getConfiguration();
                                        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            if ("mob".equalsIgnoreCase(Util.getDevice())) {
                                                viewPagerChangePage(pager, adapter, true);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                };

                mTimer = new Timer();
                // The first advance happens one sPromoTimeTick after scheduling and then repeats
                // at that interval.
                mTimer.schedule(mTimerTask, sPromoTimeTick, sPromoTimeTick);
            }
            genPromoSlideControl(count, indicatorLayout);
            // Indicator 0 matches the start index, since the page count modulo the page count is
            // 0.
            changeActivePromoSlide(indicatorLayout, 0);

            // Each call only resets to the start index when the position after the current one
            // passes the last loop; with isNext false none of them moves the pager forward.
            for (int i = 0; i < adapter.getCount() + 1; i++) {
                viewPagerChangePage(pager, adapter, false);
            }
        } else {
            pager.setAdapter(null);
            indicatorLayout.removeAllViews();
            txtEmptyMessage.setText(MessageUtil.getMessage("no_data_found_msg"));
            txtEmptyMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Check need to viewpager change page
     */
    private void viewPagerChangePage(ViewPager pager, PromoPagerAdapter adapter, boolean isNext) {
        try {
            // Trace with 3 promos (12 positions, threshold 9, start 3): from item 8 the target is
            // 9 and a tick animates there; from item 9 the target 10 passes the threshold, so the
            // pager jumps silently to 3 and the animated call then targets 3, the item it is
            // already on.
            int currPos = pager.getCurrentItem() + 1;
            if (isNeedSwap(adapter, currPos)) {
                currPos = adapter.getStartIndex();
                pager.setCurrentItem(currPos, false);
            }
            if (isNext) pager.setCurrentItem(currPos, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Whether the position has passed the last loop and the pager must jump back to the start index
     */
    private boolean isNeedSwap(PromoPagerAdapter adapter, int position) {
        // True once the position exceeds pages times (loops minus 1); with 3 pages and 4 loops
        // that is any position above 9.
        return position > adapter.getPages() * (adapter.getLoops() - 1);
    }

    /**
     * Returns count views that cycle through the promos, view i showing promo i modulo the promo
     * count: with 3 promos and count 12, view 7 shows promo 1. Returns an empty list when mPromos
     * is null.
     */
    private List<PromoItemView> getFragments(int count) {
        List<PromoItemView> fList = new ArrayList<PromoItemView>();
        if (mPromos != null) {
            for (int i = 0; i < count; i++) {
                LNK promoData = mPromos[i % mPromos.length];
                PromoItemView myfragment = PromoItemView_.build(MainActivity.getInstance(), promoData);
                fList.add(myfragment);
            }
        } else {
            System.out.println("List<Fragment> getFragments:: mPromos!=null: " + (mPromos != null));
        }

        return fList;
    }

    @Override
    public void reloadData() {
        onCreateView();
    }

    public class PromoPagerAdapter extends PagerAdapter {
        /**
         * Overwritten by the constructor with the real promo count.
         */
        public int PAGES = 3;
        /**
         * Number of times the pages are repeated
         */
        public int LOOPS = 4;
        /**
         * Equals PAGES because multiplying and dividing by LOOPS cancel; it is recomputed in the
         * constructor once PAGES is set.
         */
        public int START_INDEX = (PAGES * LOOPS) / LOOPS;

        public PromoPagerAdapter(int count) {
            PAGES = count;
            START_INDEX = (PAGES * LOOPS) / LOOPS;
        }

        /**
         * check need to swap pages after last index
         */
        public boolean isNeedSwap(int position) {
            return position > PAGES * (LOOPS - 1);
        }

        public int getStartIndex() {
            return START_INDEX;
        }

        public int getLoops() {
            return LOOPS;
        }

        public int getPages() {
            return PAGES;
        }

        @Override
        public int getCount() {
            return PAGES * LOOPS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (ViewGroup) object;
        }

        /**
         * instantiateItem will auto execute, after ViewPager scroll to next item.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Because destroyItem never detaches views, a view revisited after scrolling is still
            // in the container and is returned as is.
            View itemView = fragments.get(position);
            if (itemView.getParent() == null)//Prevent IllegalStateException: The specified child already has a parent
                container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are kept in the fragments list and reused
        }
    }
}
