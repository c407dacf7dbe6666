/*
 * Builds the side menu fragment on top of SideMenuFragment: it inflates the menu layout when the
 * superclass returns no view, looks up each menu widget by id into the superclass fields, and
 * wires click handlers to the superclass methods. onCreate registers this object with its own
 * OnViewChangedNotifier. onViewCreated fires that notifier, which calls back onViewChanged.
 * onViewChanged reads widgets through this class's findViewById, so it depends on contentView_
 * having been set by onCreateView. The nested builder creates an instance with its arguments
 * attached.
 */
package com.garrano.fragments.sidemenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrano.assets.customcontrols.TextViewCustom;
import com.talrimex.mytv.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SideMenuFragment_
    extends SideMenuFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. Only listeners registered while it is the current static notifier,
     * which is during onCreate, receive the view-changed callback.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView and the only source for findViewById. It is null before
     * the view is created and after it is destroyed.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped to this instance's notifier first. Without that,
        // the registration in init_ would land on whatever notifier another object had installed
        // instead of on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later creations from registering with this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returning null instead of throwing lets onViewChanged's null checks skip every widget
        // when no view exists.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes precedence. The menu layout is inflated only
        // when it returns null, and it is not attached to the container because the fragment
        // manager adds the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sidemenu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass teardown, so lookups made from then on return null rather
        // than views from a discarded hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current. It is called from onCreate while
        // onViewChangedNotifier_ is installed.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has handled the view. It then notifies listeners, which calls
        // onViewChanged with this object, so the widget fields are bound from contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments: set them on the returned builder, then
     * call build.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up in contentView_. An id absent from the layout leaves its field
        // null, and each cast assumes the layout declares a widget of the matching type.
        btnTVGuideByGrid = ((Button) hasViews.findViewById(R.id.btnTVGuideByGrid));
        tcsMenuItem = ((ViewGroup) hasViews.findViewById(R.id.tcsMenuItem));
        reminderTitle = ((TextViewCustom) hasViews.findViewById(R.id.reminderTitle));
        subscriptionTitle2 = ((TextViewCustom) hasViews.findViewById(R.id.subscriptionTitle2));
        dataPlanTitle1 = ((TextViewCustom) hasViews.findViewById(R.id.dataPlanTitle1));
        menuDataPlanHeader = ((TextViewCustom) hasViews.findViewById(R.id.menuDataPlanHeader));
        helpMenuItem = ((ViewGroup) hasViews.findViewById(R.id.helpMenuItem));
        catalogMenuItem = ((ViewGroup) hasViews.findViewById(R.id.catalogMenuItem));
        adultMenuItem = ((ViewGroup) hasViews.findViewById(R.id.adultMenuItem));
        recordTVMenuItem = ((ViewGroup) hasViews.findViewById(R.id.recordTVMenuItem));
        sideMenuScrollView = ((ScrollView) hasViews.findViewById(R.id.sideMenuScrollView));
        settingTitle = ((TextView) hasViews.findViewById(R.id.settingTitle));
        settingMenuItem = ((ViewGroup) hasViews.findViewById(R.id.settingMenuItem));
        navigation = ((ViewGroup) hasViews.findViewById(R.id.navigation));
        contentPackageItemWrapper = ((LinearLayout) hasViews.findViewById(R.id.contentPackageItemWrapper));
        subscriptionMenuItem = ((RelativeLayout) hasViews.findViewById(R.id.subscriptionMenuItem));
        dataPlanItemWrapper = ((LinearLayout) hasViews.findViewById(R.id.dataPlanItemWrapper));
        contentSubscriptionDiv = ((RelativeLayout) hasViews.findViewById(R.id.contentSubscriptionDiv));
        dataPlanMenuItem = ((RelativeLayout) hasViews.findViewById(R.id.dataPlanMenuItem));
        helpTitle = ((TextViewCustom) hasViews.findViewById(R.id.helpTitle));
        mytvTitle = ((TextViewCustom) hasViews.findViewById(R.id.mytvTitle));
        myAccountTitle = ((TextViewCustom) hasViews.findViewById(R.id.myAccountTitle));
        tvMenuItem = ((ViewGroup) hasViews.findViewById(R.id.tvMenuItem));
        myAccountMenuItem = ((ViewGroup) hasViews.findViewById(R.id.myAccountMenuItem));
        changePassTitle = ((TextViewCustom) hasViews.findViewById(R.id.changePassTitle));
        reminderMenuItem = ((ViewGroup) hasViews.findViewById(R.id.reminderMenuItem));
        menuSubscriptionHeader = ((TextViewCustom) hasViews.findViewById(R.id.menuSubscriptionHeader));
        subscriptionTitle1 = ((TextViewCustom) hasViews.findViewById(R.id.subscriptionTitle1));
        tvTitle = ((TextViewCustom) hasViews.findViewById(R.id.tvTitle));
        btnTVGuideByCarousels = ((Button) hasViews.findViewById(R.id.btnTVGuideByCarousels));
        mytvMenuItem = ((ViewGroup) hasViews.findViewById(R.id.mytvMenuItem));
        adultTitle = ((TextViewCustom) hasViews.findViewById(R.id.adultTitle));
        recordtvTitle = ((TextViewCustom) hasViews.findViewById(R.id.recordtvTitle));
        changePassMenuItem = ((ViewGroup) hasViews.findViewById(R.id.changePassMenuItem));
        tcsTitle = ((TextViewCustom) hasViews.findViewById(R.id.tcsTitle));
        dataPlanTitle2 = ((TextViewCustom) hasViews.findViewById(R.id.dataPlanTitle2));
        // Stored as a plain View, with no cast.
        tvGuideSubMenu = hasViews.findViewById(R.id.tvGuideSubMenu);
        logoutTitle = ((TextViewCustom) hasViews.findViewById(R.id.logoutTitle));
        catalogTitle = ((TextViewCustom) hasViews.findViewById(R.id.catalogTitle));
        // Each listener is attached only when its widget was found, so a layout that lacks an item
        // leaves it without a click action instead of failing.
        if (btnTVGuideByGrid!= null) {
            btnTVGuideByGrid.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnTVGuideByGrid();
                }

            }
            );
        }
        if (tcsMenuItem != null) {
            tcsMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    tcsMenuItemSelected(view);
                }

            }
            );
        }
        if (reminderMenuItem != null) {
            reminderMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    reminderMenuItemSelected(view);
                }

            }
            );
        }
        if (subscriptionMenuItem != null) {
            subscriptionMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    subscriptionMenuItemClick();
                }

            }
            );
        }
        if (btnTVGuideByCarousels!= null) {
            btnTVGuideByCarousels.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    btnTVGuideByCarousels();
                }

            }
            );
        }
        {
            // This region and the logout item are held only in a local variable; no field keeps
            // them.
            View view = hasViews.findViewById(R.id.outsideRegion);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        outsideRegion();
                    }

                }
                );
            }
        }
        if (helpMenuItem != null) {
            helpMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    helpMenuItemSelected(view);
                }

            }
            );
        }
        if (dataPlanMenuItem != null) {
            dataPlanMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    dataPlanMenuItemClick();
                }

            }
            );
        }
        // The tv, record, mytv, catalog, adult and account items all route to the same
        // menuItemSelected, which receives the clicked view to tell them apart.
        if (tvMenuItem != null) {
            tvMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    menuItemSelected(view);
                }

            }
            );
        }
        if (recordTVMenuItem != null) {
            recordTVMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    menuItemSelected(view);
                }

            }
            );
        }
        if (mytvMenuItem != null) {
            mytvMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    menuItemSelected(view);
                }

            }
            );
        }
        if (catalogMenuItem != null) {
            catalogMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    menuItemSelected(view);
                }

            }
            );
        }
        if (adultMenuItem != null) {
            adultMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    menuItemSelected(view);
                }

            }
            );
        }
        if (myAccountMenuItem != null) {
            myAccountMenuItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    menuItemSelected(view);
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.logoutMenuItem);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        logoutMenuItemSelected(view);
                    }

                }
                );
            }
        }
        // Called last, after every field is bound and every listener attached, so initLayout can
        // use any of them.
        initLayout();
    }

    /**
     * Collects arguments through FragmentBuilder and produces a SideMenuFragment_ typed as its
     * superclass.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SideMenuFragment>
    {


        @Override
        public SideMenuFragment build() {
            SideMenuFragment_ fragment_ = new SideMenuFragment_();
            // args is the bundle the builder accumulated, and it is set before the fragment is
            // returned to the caller.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
