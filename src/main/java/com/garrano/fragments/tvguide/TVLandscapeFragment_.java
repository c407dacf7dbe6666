/*
 * TVLandscapeFragment_ extends TVLandscapeFragment, binds its view fields and offers a builder.
 * onCreate installs this instance's notifier while init_ registers it as the listener, then puts
 * the previous notifier back. onCreateView inflates fragment_tv_landscape when the superclass
 * returns no view, and keeps the result in contentView_. onViewCreated fires the notifier, which
 * calls onViewChanged; that method looks up every view field by id and then calls initCarousels.
 * findViewById searches contentView_ only.
 */
package com.garrano.fragments.tvguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garrano.customcontrols.ImageViewCustom;
import com.talrimex.mytv.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TVLandscapeFragment_ extends TVLandscapeFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so that the registration in init_ goes to this
        // fragment's own notifier.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored so later registrations elsewhere are not routed here.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since contentView_ is null
        // then.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view returned by the superclass takes precedence; the layout is inflated only as a
        // fallback, without attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tv_landscape, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so lookups made during or after teardown return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated binds the fields once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through findViewById on contentView_. A missing id leaves the field
        // null, and a view of another type makes the cast throw ClassCastException.
        linearLayoutMessage = ((LinearLayout) hasViews.findViewById(R.id.linearLayout_message_missing_landscape));
        listDateSelection = ((ListView) hasViews.findViewById(R.id.list_date_selection_landscape));
        imgChannelSelected = ((ImageViewCustom) hasViews.findViewById(R.id.img_tv_landscape));
        linearLayoutDate = ((LinearLayout) hasViews.findViewById(R.id.linear_layout_dates_view));
        listSelectionFrameLayout = ((FrameLayout) hasViews.findViewById(R.id.list_selection_frameLayout));
        textViewMessage = ((TextView) hasViews.findViewById(R.id.textView_message_missing_landscape));
        dateSelectionRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.date_selection_relativeLayout_landscape));
        relativeLayoutSelectionLandscapeLine = ((RelativeLayout) hasViews.findViewById(R.id.relative_layout_selection_landscape_line));
        listChannelSelection = ((ListView) hasViews.findViewById(R.id.list_channel_selection_landscape));
        imgDateSelected = ((ImageViewCustom) hasViews.findViewById(R.id.img_calendar_landscape));
        mPullRefreshScrollView = ((PullToRefreshScrollView) hasViews.findViewById(R.id.main_scroll_tv_landscape));
        txtSelectedChannel = ((TextView) hasViews.findViewById(R.id.txt_selected_channel_landscape));
        relativeLayoutSelectionLandscape = ((RelativeLayout) hasViews.findViewById(R.id.relative_layout_selection_landscape));
        gridProgram = ((GridView) hasViews.findViewById(R.id.grid_program));
        promoLayout = ((LinearLayout) hasViews.findViewById(R.id.promo_layout_tv_landscape));
        carouselLayoutFooter = ((LinearLayout) hasViews.findViewById(R.id.carousel_layout_footer_landscape));
        txtSelectedDate = ((TextView) hasViews.findViewById(R.id.txt_selected_date_landscape));
        linearLayoutTvGuideLandscape = ((LinearLayout) hasViews.findViewById(R.id.linear_layout_tv_guide_landscape));
        carouselLayoutParent = ((LinearLayout) hasViews.findViewById(R.id.carousel_layout_tv_top_landscape));
        tvGuideBar = ((LinearLayout) hasViews.findViewById(R.id.tv_guide_bar_landscape));
        relativeLayoutAllChannels = ((RelativeLayout) hasViews.findViewById(R.id.channel_selection_relativeLayout_landscape));
        // Runs only after every field above is assigned, so initCarousels can use them.
        initCarousels();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, TVLandscapeFragment> {

        @Override
        public TVLandscapeFragment build() {
            // The builder creates this subclass rather than the bare TVLandscapeFragment, so views
            // get bound, and passes the builder's args as the fragment arguments.
            TVLandscapeFragment_ fragment_ = new TVLandscapeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
