/*
 * Displays search results as a poster grid and fills in channel logos on visible cells when a
 * poster asks for its channel. A caller supplies the results through setSearchResults before views
 * are injected. initLayout then sizes the grid, flattens each result to a Poster and hands the
 * list to NewCategoryAdapter with this fragment as poster delegate. ContentDataManager is created
 * on the first channel request and released in onDestroyView, which also cancels its pending
 * search-result requests and removes fragments tagged as search results.
 */
package com.garrano.fragments.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.SearchRelation;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.utils.APIConstant;
import com.garrano.customcontrols.poster.PosterView;
import com.garrano.factories.DeviceFactory;
import com.garrano.fragments.AbstractFragment;
import com.garrano.fragments.newcategory.NewCategoryAdapter;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

@EFragment(R.layout.fragment_search_result)
public class SearchResultFragment extends AbstractFragment implements PosterView.PosterViewDelegate {

    @ViewById
    GridView gridView;
    @ViewById
    TextView txtNoResult;
    /**
     * Kept as given; grid positions follow this array's order, which loadChannelOfPoster relies
     * on.
     */
    AbstractModel[] mSearchResults;
    ContentDataManager mContentDataManager;

    /**
     * Must be called before initLayout runs; a null or empty array shows the no-result message
     * instead of the grid.
     */
    public void setSearchResults(AbstractModel[] searchResult) {
        mSearchResults = searchResult;
    }

    @AfterViews
    public void initLayout() {
        ScreenNavigation.getInstance().showPlayer();
        List<Poster> filterList = new ArrayList<Poster>();
        if (mSearchResults != null && mSearchResults.length > 0) {
            txtNoResult.setVisibility(View.GONE);
            int column = 1;
            if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.LANDSCAPE) {
                // Landscape columns are how many poster widths fit in SCREEN_H, with half the
                // leftover as left padding; e.g. 1080 and 200 give 5 columns and 40 px of padding.
                column = Constant.SIZE.SCREEN_H / Constant.SIZE.POSTER_W;
                int horizonSpacing = (Constant.SIZE.SCREEN_H % Constant.SIZE.POSTER_W) / 2;
                gridView.setPadding(horizonSpacing, 0, 0, 0);
            } else {
                column = Util.getNumberItemInScreen();
            }
            gridView.setNumColumns(column);


            Poster poster = null;

            for (AbstractModel item : mSearchResults) {
                // Non-Poster entries must be SearchRelation or the cast throws; each result yields
                // exactly one grid item, keeping indexes aligned with mSearchResults.
                if (item instanceof Poster) {
                    poster = (Poster) item;
                } else {
                    poster = ((SearchRelation) item).poster;
                }
                filterList.add(poster);
            }

            NewCategoryAdapter categoryAdapter = new NewCategoryAdapter(getActivity(), filterList, this);
            gridView.setAdapter(categoryAdapter);
        } else {
            txtNoResult.setText(MessageUtil.getMessage("no_result_found_msg"));
            txtNoResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged SEARCH_RESULT and drops both delegates, so no callback reaches
        // this fragment after its views are gone.
        if (mContentDataManager != null) {
            mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.SEARCH_RESULT);
            mContentDataManager.setCatalogDelegate(null);
            mContentDataManager.setPosterDataDelegate(null);
            mContentDataManager = null;
        }
        FragmentManager fragManager = getFragmentManager();
        FragmentTransaction trans = fragManager.beginTransaction();
        // Removes every fragment whose tag contains the search-result page name, skipping null
        // fragments and null tags.
        for (Fragment frag : fragManager.getFragments()) {
            if (frag != null && frag.getTag() != null && frag.getTag().contains(Constant.PAGES.SEARCH_RESULT)) {
                trans.remove(frag);
            }
        }
        try {
            // commitAllowingStateLoss lets the commit proceed even after state is saved; any
            // exception is printed and destruction continues.
            trans.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void loadChannelOfPoster(Poster poster) {
        // One manager is reused across calls; each call replaces the poster delegate, and every
        // delegate does the same lookup.
        if (mContentDataManager == null) {
            mContentDataManager = new ContentDataManager();
        }
        mContentDataManager.setPosterDataDelegate(new ContentDataManagerDelegate.PosterDataDelegate() {
            @Override
            public void finishLoadChannelOfPoster(boolean success, Channel channel, Poster poster) {
                if (success && channel != null) {
                    // The poster's index in mSearchResults, less the first visible position, selects
                    // the grid child; indexes outside the current child count are ignored.
                    int idx = ArrayUtils.indexOf(mSearchResults, poster);
                    int first = gridView.getFirstVisiblePosition();

                    if (idx >= 0 && idx >= first && idx - first < gridView.getChildCount()) {
                        View itemView = gridView.getChildAt(idx - first);
                        // Expects each grid child's tag to hold its PosterView.
                        PosterView posterView = (PosterView) itemView.getTag();
                        posterView.displayChannelLogo(channel);
                    }
                }
            }
        });
        mContentDataManager.loadChannelOfPoster(poster);
    }

    /**
     * Neither the play button nor the reminder icon is changed in this grid.
     */
    @Override
    public void showOrHidePlayButton(PosterView posterView) {

    }

    @Override
    public void showOrHideReminderIcon(PosterView posterView) {

    }
}
