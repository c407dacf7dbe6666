/*
 * Declares the shared base for poster views: the poster being shown, the inflated layout, a header
 * title, the page it was created on and whether details show all episodes. Subclasses fill these
 * when loading and greying out a poster.
 */
package com.garrano.customcontrols.poster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garrano.api.data.Poster;

public abstract class AbstractPosterView extends View {
    /**
     * Defaults to true; subclasses may turn it off for particular pages.
     */
    boolean mWillShowAllEpisodesInDetail = true;
    public Poster mPoster;
    public View mMainView;
    public String mHeaderTitle;
    String mCurrentPage;

    public AbstractPosterView(Context context) {
        super(context);
    }

    public AbstractPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractPosterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void loadData(final Poster poster);
    public abstract void displayGreyOutPoster(final Poster poster);

}
