/*
 * Does at runtime the binding that HeaderFragment_v2's annotations declare. onCreate installs this
 * instance's notifier and registers the fragment as a listener. onCreateView inflates
 * fragment_header_v2 when the superclass returns no view. onViewCreated fires the notifier, which
 * calls onViewChanged to fill each view field, attach click listeners that forward to the
 * annotated handlers, and finally run layoutView. findViewById searches only the stored content
 * view.
 */
package com.garrano.fragments;

import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.talrimex.mytv.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HeaderFragment_v2_
    extends HeaderFragment_v2
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only while init_ runs, so registration lands on this
        // instance's notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView; onViewChanged's null checks
        // then skip listener wiring.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_header_v2, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference makes later findViewById calls return null instead of searching a
        // destroyed view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once for each view creation, so fields and listeners are rebound
        // every time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // Each field is filled by ID lookup. The base class uses these fields without null checks,
        // so every ID must exist in fragment_header_v2.
        btnMenu = ((TextViewCustom) hasViews.findViewById(R.id.btnMenu));
        tvSearch = ((TextViewCustom) hasViews.findViewById(R.id.tvSearch));
        tvAnnounce = ((TextViewCustom) hasViews.findViewById(R.id.tvAnnounce));
        rlSearchForTablet = ((RelativeLayout) hasViews.findViewById(R.id.rlSearchForTablet));
        etSearch = ((EditTextCustom) hasViews.findViewById(R.id.etSearch));
        mediaRouteButton = ((MediaRouteButton) hasViews.findViewById(R.id.mediaRouteButton));
        headerMenuIcon = ((LinearLayout) hasViews.findViewById(R.id.headerMenuIcon));
        btnBackAnonymous = ((TextViewCustom) hasViews.findViewById(R.id.btnBackAnonymous));
        txtTitle = ((TextView) hasViews.findViewById(R.id.txtTitle));
        rlAnnounce = ((RelativeLayout) hasViews.findViewById(R.id.rlAnnounce));
        backgroundOutSide = hasViews.findViewById(R.id.backgroundOutSide);
        flSearch = ((FrameLayout) hasViews.findViewById(R.id.flSearch));
        rlLogo = ((RelativeLayout) hasViews.findViewById(R.id.rlLogo));
        mainLayout = ((RelativeLayout) hasViews.findViewById(R.id.mainLayout));
        tvPageIcon = ((TextViewCustom) hasViews.findViewById(R.id.tvPageIcon));
        {
            // btnMenu and headerMenuIcon both forward to btnMenu(), matching that method's two-ID
            // @Click.
            View view = hasViews.findViewById(R.id.btnMenu);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HeaderFragment_v2_.this.btnMenu();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.headerMenuIcon);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HeaderFragment_v2_.this.btnMenu();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnBackAnonymous);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HeaderFragment_v2_.this.btnBackAnonymous();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.rlAnnounce);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HeaderFragment_v2_.this.rlAnnounce();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvSearch);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HeaderFragment_v2_.this.tvSearch();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.backgroundOutSide);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HeaderFragment_v2_.this.backgroundOutSide();
                    }

                }
                );
            }
        }
        // layoutView runs last because it reads the fields bound above and the mCastManager set
        // earlier in onAttach.
        layoutView();
    }

    /**
     * build creates the generated subclass, not the base class, and gives it the arguments
     * gathered by the builder, so the fragment it returns has its views bound.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<HeaderFragment_v2_.FragmentBuilder_, HeaderFragment_v2>
    {


        @Override
        public HeaderFragment_v2 build() {
            HeaderFragment_v2_ fragment_ = new HeaderFragment_v2_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
