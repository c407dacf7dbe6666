package com.garrano.fragments.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds SearchLandscapeFragment_v2's result list, footer and background and wires the all-results
 * button, then calls initLayout. DeviceFactory creates this subclass on tablets.
 */
public final class SearchLandscapeFragment_v2_ extends SearchLandscapeFragment_v2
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
        // A view returned by the superclass wins; fragment_search_landscape_v2 is inflated only
        // when it returns null. attachToRoot is false because the fragment manager attaches the
        // view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_search_landscape_v2, container, false);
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
        viewSearchLandscape = ((LinearLayout) hasViews.findViewById(R.id.viewSearchLandscape));
        footerView = ((RelativeLayout) hasViews.findViewById(R.id.footerView));
        lvSearchLandScape = ((ListView) hasViews.findViewById(R.id.lvSearchLandScape));
        tvNoResult = ((TextView) hasViews.findViewById(R.id.tvNoResult));
        backgroundSearchLandscape = ((RelativeLayout) hasViews.findViewById(R.id.backgroundSearchLandscape));
        // btnAllResultLandscape has no bound field here, so its view is looked up only to attach
        // the handler.
        {
            View view = hasViews.findViewById(R.id.btnAllResultLandscape);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchLandscapeFragment_v2_.this.btnAllResultLandscape();
                    }
                });
            }
        }
        // initLayout() runs last, after every field and listener above is set.
        initLayout();
    }
}
