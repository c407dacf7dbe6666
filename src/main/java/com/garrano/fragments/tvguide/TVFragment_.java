package com.garrano.fragments.tvguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.customcontrols.ImageViewCustom;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds TVFragment's carousel, selection and programme views, then calls initCarousels.
 * DeviceFactory creates this subclass.
 */
public final class TVFragment_ extends TVFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only while init_ and super.onCreate run is this fragment's notifier the current one, so
        // the registration lands on it; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; fragment_tv is inflated only when it returns
        // null. attachToRoot is false because the fragment manager attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tv, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so no lookup reaches the destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super.onViewCreated, once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        promoLayout = ((LinearLayout) hasViews.findViewById(R.id.promo_layout_tv));
        carouselLayoutFooter = ((LinearLayout) hasViews.findViewById(R.id.carousel_layout_footer));
        carouselLayoutParent = ((LinearLayout) hasViews.findViewById(R.id.carousel_layout_tv_top));
        mPullRefreshScrollView = ((PullToRefreshScrollView) hasViews.findViewById(R.id.main_scroll_tv));
        tvGuideSelectionParent = ((FrameLayout) hasViews.findViewById(R.id.tv_guide_selection_layout));
        dateSelectionRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.date_selection_relativeLayout));
        channelSelectionRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.channel_selection_relativeLayout));
        listSelectionFrameLayout = ((FrameLayout) hasViews.findViewById(R.id.list_selection_frameLayout));
        txtSelectedChannel = ((TextView) hasViews.findViewById(R.id.txt_selected_channel));
        txtSelectedDate = ((TextView) hasViews.findViewById(R.id.txt_selected_date));
        imgChannelSelected = ((ImageViewCustom) hasViews.findViewById(R.id.img_tv));
        imgDateSelected = ((ImageViewCustom) hasViews.findViewById(R.id.img_calendar));
        listDateSelection = ((ListView) hasViews.findViewById(R.id.list_date_selection));
        listChannelSelection = ((ListView) hasViews.findViewById(R.id.list_channel_selection));
        listProgram = ((ListView) hasViews.findViewById(R.id.list_program));
        linearLayoutMessage = ((LinearLayout) hasViews.findViewById(R.id.linearLayout_message_missing));
        textViewMessage = ((TextView) hasViews.findViewById(R.id.textView_message_missing));
        // initCarousels() runs last, after every field and listener above is set.
        initCarousels();
    }
}
