/*
 * Concrete CarouselView that inflates carousel_view into itself once, looks up each view by id
 * into the parent's fields and then calls afterViews. Instances come from build, because the
 * constructor only registers for the view-changed callback and the layout is inflated in
 * onFinishInflate.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.customcontrols.horizontallistview.CustomHorizontalListView;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CarouselView_
    extends CarouselView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice if onFinishInflate is called both by build and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CarouselView_(Context context) {
        super(context);
        init_();
    }

    public static CarouselView build(Context context) {
        CarouselView_ instance = new CarouselView_(context);
        // A view constructed in code gets no onFinishInflate from an XML inflater, so build calls
        // it to inflate and bind before returning.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.carousel_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's own notifier so the registration lands on it, then restores the
        // notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtHeaderNav = ((TextView) hasViews.findViewById(R.id.fra_carousel_title_nav));
        customProgressBar = ((RelativeLayout) hasViews.findViewById(R.id.customProgressBar));
        vLine = hasViews.findViewById(R.id.vLine);
        txtMessage = ((TextView) hasViews.findViewById(R.id.textView_message));
        txtHeaderRightImage = ((TextView) hasViews.findViewById(R.id.fra_carousel_nav_right_img));
        carouselListView = ((CustomHorizontalListView) hasViews.findViewById(R.id.list_carousel));
        txtHeaderRightNav = ((TextView) hasViews.findViewById(R.id.fra_carousel_nav_right_text));
        relativeLayoutMessage = ((RelativeLayout) hasViews.findViewById(R.id.relativeLayout_message));
        txtCustomWatchListImg = ((TextView) hasViews.findViewById(R.id.txtcustom_watchlist_img));
        linearLayoutCarouselTitle = ((LinearLayout) hasViews.findViewById(R.id.linearLayout_carousel_title_nav));
        linearLayoutHeaderRightNave = ((LinearLayout) hasViews.findViewById(R.id.fra_carousel_nav_right));
        // afterViews runs only after every field is assigned, since it uses carouselListView and
        // linearLayoutCarouselTitle.
        afterViews();
    }
}
