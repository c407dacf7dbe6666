package com.garrano.fragments.sidemenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.UserContent;
import com.garrano.api.data.UserSubscription;
import com.garrano.api.datamanager.SubscriptionDataManager;
import com.garrano.api.datamanager.SubscriptionDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.fragments.AbstractFragment;
import com.garrano.fragments.FragmentDelegate;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.SlideMenuDelegate;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Side Menu layout
 */
@EFragment(R.layout.fragment_sidemenu)
public class SideMenuFragment extends AbstractFragment implements SlideMenuDelegate {

    /**
     * TV tab
     **/
    @ViewById
    ViewGroup tvMenuItem;
    /**
     * Text of TV tab
     **/
    @ViewById
    TextViewCustom tvTitle;
    /**
     * Container of record tab
     **/
    @ViewById
    ViewGroup recordTVMenuItem;
    /**
     * Text of record TV tab
     **/
    @ViewById
    TextViewCustom recordtvTitle;
    /**
     * Container of my TV tab
     **/
    @ViewById
    ViewGroup mytvMenuItem;
    /**
     * Text of my TV tab
     **/
    @ViewById
    TextViewCustom mytvTitle;
    /**
     * Container of catalog tab
     **/
    @ViewById
    ViewGroup catalogMenuItem;
    /**
     * Text of catalog tab
     **/
    @ViewById
    TextViewCustom catalogTitle;
    /**
     * Container of adult tab
     **/
    @ViewById
    ViewGroup adultMenuItem;
    /**
     * Text of adult tab
     **/
    @ViewById
    TextViewCustom adultTitle;
    /**
     * Container of change password tab
     **/
    @ViewById
    ViewGroup changePassMenuItem;
    /**
     * Container of my account tab
     */
    @ViewById
    ViewGroup myAccountMenuItem;
    /**
     * Text of change password tab
     **/
    @ViewById
    TextViewCustom changePassTitle;
    /**
     * Text of my account tab
     **/
    @ViewById
    TextViewCustom myAccountTitle;
    /**
     * Subscription tab
     */
    @ViewById
    RelativeLayout subscriptionMenuItem;
    /**
     * Subscription header tab
     */
    @ViewById
    TextViewCustom menuSubscriptionHeader;
    /**
     * First row text of subscription tab
     */
    @ViewById
    TextViewCustom subscriptionTitle1;
    /**
     * Second row text of subscription tab
     */
    @ViewById
    TextViewCustom subscriptionTitle2;
    /**
     * Data plan tab
     */
    @ViewById
    RelativeLayout dataPlanMenuItem;
    /**
     * Data plan header tab
     */
    @ViewById
    TextViewCustom menuDataPlanHeader;
    /**
     * First row text of data plan tab
     */
    @ViewById
    TextViewCustom dataPlanTitle1;
    /**
     * Second row text of data plan tab
     */
    @ViewById
    TextViewCustom dataPlanTitle2;
    /**
     * Container of setting tab
     **/
    @ViewById
    ViewGroup settingMenuItem;
    /**
     * Text of reminder tab
     */
    @ViewById
    TextViewCustom reminderTitle;
    /**
     * Text of logout tab
     */
    @ViewById
    TextViewCustom logoutTitle;
    /**
     * Container of reminder tab
     */
    @ViewById
    ViewGroup reminderMenuItem;
    /**
     * Text of setting tab
     **/
    @ViewById
    TextView settingTitle;
    /**
     * Container of help tab
     **/
    @ViewById
    ViewGroup helpMenuItem;
    /**
     * Text of help tab
     **/
    @ViewById
    TextViewCustom helpTitle;
    /**
     * Container of terms&condition tab
     **/
    @ViewById
    ViewGroup tcsMenuItem;
    /**
     * Text of terms&condition tab
     **/
    @ViewById
    TextViewCustom tcsTitle;
    /**
     * Container of navigation tab
     **/
    @ViewById
    ViewGroup navigation;

    /**
     * The view for scrollview
     */
    @ViewById
    ScrollView sideMenuScrollView;

    /**
     * Container of the data plan and content package items
     */
    @ViewById
    RelativeLayout contentSubscriptionDiv;

    /**
     * The view of slide menu item content package
     */
    @ViewById
    LinearLayout contentPackageItemWrapper;

    /**
     * The view of slide menu item data plan
     */
    @ViewById
    LinearLayout dataPlanItemWrapper;

    /**
     * Sub menu for TV guide
     */
    @ViewById
    View tvGuideSubMenu;

    /**
     * View of TV guide with carousels
     */
    @ViewById
    Button btnTVGuideByCarousels;

    /**
     * View of TV guide with grid
     */
    @ViewById
    Button btnTVGuideByGrid;
    /**
     * Selected page
     **/
    public String mSelectedPage;

    private FragmentDelegate mDelegate;

    /**
     * Subscription Datamanager
     */
    SubscriptionDataManager mSubscriptionDataManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The delegate is always the ScreenNavigation singleton, never the host activity. Every
        // click handler depends on it.
        mDelegate = ScreenNavigation.getInstance();
    }

    /**
     * Init layout of Side Menu
     */
    @SuppressWarnings("deprecation")
    @AfterViews
    public void initLayout() {
        if (!WebCMSDataManager.getInstance().getConfig().adultEnable) {
            adultMenuItem.setVisibility(View.GONE);
        }
        // The scroll view gets the fixed side menu width from Constant.SIZE.SIDEMENU_WIDTH and
        // fills the parent's height, whatever the layout file declares.
        sideMenuScrollView.setLayoutParams(new LinearLayout.LayoutParams(Constant.SIZE.SIDEMENU_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT));
        // Highlighting is skipped for the search result, content package and data plan pages. Any
        // other value of mSelectedPage must match a tag under navigation, because the highlight
        // step looks the selected item up by that tag.
        if (!Constant.PAGES.SEARCH_RESULT.equals(mSelectedPage)
                && !Constant.PAGES.SUBSCRIPTION_PACKAGE.equals(mSelectedPage)
                && !Constant.PAGES.DATA_PLAN.equals(mSelectedPage)) {
            setSelectedStyleForMenuItem(mSelectedPage);
        }
        tvTitle.setText(MessageUtil.getMessage("tv").toUpperCase());
        recordtvTitle.setText(MessageUtil.getMessage("menu.recorded_tv").toUpperCase());
        mytvTitle.setText(MessageUtil.getMessage("my_tv").toUpperCase());
        catalogTitle.setText(MessageUtil.getMessage("catalog").toUpperCase());
        adultTitle.setText(MessageUtil.getMessage("adult").toUpperCase());
        changePassTitle.setText(MessageUtil.getMessage("change_password").toUpperCase());
        settingTitle.setText(MessageUtil.getMessage("settings").toUpperCase());
        btnTVGuideByCarousels.setText(MessageUtil.getMessage("sidemenu.tv_guide.carousels").toUpperCase());
        btnTVGuideByGrid.setText(MessageUtil.getMessage("sidemenu.tv_guide.grid").toUpperCase());
        tcsTitle.setText(MessageUtil.getMessage("t_and_cs").toUpperCase());
        helpTitle.setText(MessageUtil.getMessage("help").toUpperCase());

        // The data plan and content package entries are hidden independently; their shared
        // container is hidden only when both are disabled.
        if (!WebCMSDataManager.getInstance().getConfig().enableDataPlansPage) {
            dataPlanItemWrapper.setVisibility(View.GONE);
        }
        if (!WebCMSDataManager.getInstance().getConfig().enableContentPackagesPage) {
            contentPackageItemWrapper.setVisibility(View.GONE);
        }
        if (!WebCMSDataManager.getInstance().getConfig().enableDataPlansPage &&
                !WebCMSDataManager.getInstance().getConfig().enableContentPackagesPage) {
            contentSubscriptionDiv.setVisibility(View.GONE);
        }
        menuDataPlanHeader.setText(MessageUtil.getMessage("sidemenu.dataplan.headline"));
        dataPlanTitle1.setText(MessageUtil.getMessage("sidemenu.dataplan.row1"));
        dataPlanTitle2.setText(MessageUtil.getMessage("sidemenu.dataplan.row2"));
        /** Subscription item **/
        menuSubscriptionHeader.setText(MessageUtil.getMessage("sidemenu.contentpackages.headline"));
        subscriptionTitle1.setText(MessageUtil.getMessage("sidemenu.contentpackages.row1"));
        subscriptionTitle2.setText(MessageUtil.getMessage("sidemenu.contentpackages.row2"));
        if (WebCMSDataManager.getInstance().getConfig().sidemenuSubscriptionEnable) {
        }
        CMSConfig config = WebCMSDataManager.getInstance().getConfig();
        // Reminders appear only outside adult mode and only when the CMS enables them.
        if (!config.isAdultMode && config.sidemenuRemiderEnable) {
            reminderMenuItem.setVisibility(View.VISIBLE);
        } else {
            reminderMenuItem.setVisibility(View.GONE);
        }
        if (config.sideMenuLiveTVEnable) {
            tvMenuItem.setVisibility(View.VISIBLE);
        } else {
            tvMenuItem.setVisibility(View.GONE);
        }
        if (config.sidemenuRecordedTVEnable) {
            recordTVMenuItem.setVisibility(View.VISIBLE);
        } else {
            recordTVMenuItem.setVisibility(View.GONE);
        }
        Log.i("isEnableMyAccount", config.myAccountEnable + "");
        if (config.myAccountEnable) {
            myAccountMenuItem.setVisibility(View.VISIBLE);
        } else {
            myAccountMenuItem.setVisibility(View.GONE);
        }
        reminderTitle.setText(MessageUtil.getMessage("reminders.title").toUpperCase());
        logoutTitle.setText(MessageUtil.getMessage("log_out").toUpperCase());
        myAccountTitle.setText(MessageUtil.getMessage("navigation.myaccount.name").toUpperCase());
        changePassMenuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Anonymous users are sent to the anonymous login screen instead of change
                // password. The menu is closed first in both branches.
                if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
                    mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
                    ScreenNavigation.getInstance().initLoginAnonymousFragment();
                } else {
                    mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
                    ScreenNavigation.getInstance().openSideMenuChangePasswordFragment();
                    GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "SDMN: Change PW", "");
                }
            }
        });
        settingMenuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
                ScreenNavigation.getInstance().openSideMenuSettingsFragment();
                GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User opens setting option", "");
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pending subscription list requests are cancelled and the delegate is detached before the
        // view goes, so late responses don't touch destroyed views.
        if (mSubscriptionDataManager != null) {
            mSubscriptionDataManager.cancelAll(APIConstant.REQUEST_TAG.SUBSCRIPTION_LIST);
            mSubscriptionDataManager.setDelegate(null);
            mSubscriptionDataManager = null;
        }
        super.onDestroyView();
    }

    /**
     * This is the event handler for clicking on TV GUIDE by carousels item
     */
    @Click
    public void btnTVGuideByCarousels() {
        // The chosen guide style is written to the shared CMS config, and the TV page reads it
        // when it opens. "DATE_SELECTION" means carousels.
        WebCMSDataManager.getInstance().getConfig().selectedTVGuideStyle = "DATE_SELECTION";
        mDelegate.sideMenuItemSelected(Constant.PAGES.TV);
    }

    /**
     * This is the event handler for clicking on TV GUIDE by grid item
     */
    @Click
    public void btnTVGuideByGrid() {
        // "TIME_LINE" means the grid; the check mark logic below compares against this same
        // string.
        WebCMSDataManager.getInstance().getConfig().selectedTVGuideStyle = "TIME_LINE";
        mDelegate.sideMenuItemSelected(Constant.PAGES.TV);
    }

    /**
     * This is the event handler for clicking outside the side menu
     */
    @Click
    public void outsideRegion() {
        mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
    }

    /**
     * This is the event handler for clicking on the menu item
     */
    @Click({R.id.tvMenuItem, R.id.recordTVMenuItem, R.id.mytvMenuItem, R.id.catalogMenuItem, R.id
            .adultMenuItem, R.id.myAccountMenuItem})
    public void menuItemSelected(View view) {
        // Each item's view tag is its page key and must be non-null. The same string is sent to
        // the delegate and the tracker.
        Log.i("SideMenuFragment", "page: " + view.getTag().toString());
        // With a tvguide menu option (case-insensitive), tapping TV only toggles the guide sub
        // menu and never navigates.
        if (Constant.PAGES.TV.equalsIgnoreCase(view.getTag().toString()) && WebCMSDataManager.getInstance().getConfig().tvguideMenuOptions.equalsIgnoreCase("tvguide")) {
            tvGuideSubMenu.setVisibility(tvGuideSubMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            // Navigation runs only when a page is recorded and the tapped tag differs from it.
            // Because mSelectedPage is cleared to null after navigating, later taps on this
            // fragment instance do nothing here.
            if (mSelectedPage != null && !view.getTag().toString().equals(mSelectedPage)) {
                mSelectedPage = view.getTag().toString();
                if (!Constant.PAGES.SUBSCRIPTION_PACKAGE.equals(mSelectedPage)
                        && !Constant.PAGES.DATA_PLAN.equals(mSelectedPage)) {
                    setSelectedStyleForMenuItem(mSelectedPage);
                }
                // Every navigation item is made unclickable before handing off, so a second quick
                // tap cannot start another navigation while the menu is closing.
                tvMenuItem.setClickable(false);
                recordTVMenuItem.setClickable(false);
                mytvMenuItem.setClickable(false);
                catalogMenuItem.setClickable(false);
                adultMenuItem.setClickable(false);
                myAccountMenuItem.setClickable(false);
                dataPlanMenuItem.setClickable(false);
                subscriptionMenuItem.setClickable(false);
                mDelegate.sideMenuItemSelected(view.getTag().toString());
                // Tracking reads mSelectedPage here, so it must run before the field is cleared on
                // the next line.
                GAFlurryHandler.getInstance().doTrackingForClickingOnTabs(mSelectedPage);
                mSelectedPage = null;
            }
        }
    }

    /**
     * This function will take care of opening data plan fragment <br/>
     * This function will be called when the user select Data Plan menu item
     */
    @Click(R.id.dataPlanItemWrapper)
    public void dataPlanMenuItemClick() {
        // Nothing happens when the delegate is not yet set, meaning before onAttach has run.
        if (mDelegate != null) {
            mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
            mDelegate.openDataPlanFragment();
            Util.hideSoftKeyboard(getActivity());
        }
    }

    /**
     * This function will take care of opening content subscription fragment <br/>
     * This function will be called when the user select Content Package menu item
     */
    @Click(R.id.contentPackageItemWrapper)
    public void subscriptionMenuItemClick() {
        if (mDelegate != null) {
            mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
            mDelegate.openContentSubscriptionFragment();
            Util.hideSoftKeyboard(getActivity());
        }
    }

    /**
     * This is the event handler for clicking on the Logout menu item in the side menu
     */
    @Click(R.id.logoutMenuItem)
    public void logoutMenuItemSelected(View logoutBtn) {
        // Anonymous users go to login instead of the logout confirmation.
        if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
            mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
            ScreenNavigation.getInstance().initLoginAnonymousFragment();
        } else {
            showConfirmMessage(MessageUtil.getMessage("logout_confirm_msg"));
            GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User clicks on Logout", "");
        }
    }

    /**
     * This is the event handler for clicking on the reminder menu item in the side menu
     *
     * @param reminderBtn
     */
    @Click(R.id.reminderMenuItem)
    public void reminderMenuItemSelected(View reminderBtn) {
        mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
        mDelegate.openReminderFragment();
    }

    /**
     * This is the event handler for clicking on the terms&conditions menu item in the side menu
     *
     * @param tcsBtn
     */
    @Click(R.id.tcsMenuItem)
    public void tcsMenuItemSelected(View tcsBtn) {
        // The URL comes from the CMS config and is opened in an external app. startActivity throws
        // ActivityNotFoundException when no installed app can handle the intent.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebCMSDataManager.getInstance().getConfig().urlsTermsandconditionsTn));
        startActivity(browserIntent);
    }

    /**
     * This is the event handler for clicking on the help menu item in the side menu
     *
     * @param helpBtn
     */
    @Click(R.id.helpMenuItem)
    public void helpMenuItemSelected(View helpBtn) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebCMSDataManager.getInstance().getConfig().urlsFaqTn));
        startActivity(browserIntent);
    }

    /**
     * Alert the user with the message by showing the confirm popup
     *
     * @param message the alert message
     */
    private void showConfirmMessage(final String message) {
        final CustomPopup customPopup = CustomPopup.getInstance(getActivity(), 1234);
        View.OnClickListener listener1 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout order: close the popup, log the event, then drop the in-memory user,
                // token and credentials. Cast is cleared next, then stored credentials, and
                // finally the activity is restarted with its own launch intent.
                customPopup.closePopup();
                GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User confirms Logout", "");
                OTTApplication.sUser = null;
                OTTApplication.sToken = null;
                OTTApplication.sPassword = "";
                OTTApplication.sUserName = "";
                Activity activity = getActivity();
                // This compares class names as strings, so only an exact MainActivity matches and
                // a subclass would skip clearing the cast context.
                if (activity.getClass().toString().equals(MainActivity.class.toString())) {
                    Log.d("Jane.roe", "Clear Cast context!!");
                    ((MainActivity) activity).clearCastContext();
                }
                LoginFragmentHelper.clearCredentialInformation(activity);
                // The launch intent is read before finish() so that the same activity can be
                // started again from the beginning.
                Intent intent = activity.getIntent();// for relogin
                activity.finish();
                startActivity(intent);// for relogin
            }
        };
        View.OnClickListener listener2 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customPopup.closePopup();
                GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User cancels on Logout", "");
            }
        };
        // Listener order must match buttonContent order: the first button confirms logout and the
        // second cancels. The 2 passed to showPopup is that button count.
        View.OnClickListener[] listeners = new View.OnClickListener[]{listener1, listener2};
        String buttonContent1 = MessageUtil.getMessage("ok");
        String buttonContent2 = MessageUtil.getMessage("cancel");
        String[] buttonContent = new String[]{buttonContent1, buttonContent2};
        // The title is empty, so only the message is shown.
        customPopup.showPopup("", message, 2, buttonContent, listeners, null);
    }

    /**
     * Update the style for setting selected item in the side menu
     *
     * @param page
     */
    private void setSelectedStyleForMenuItem(String page) {
        // reset all items in the menu
        for (String tag : Util.getVisiblePages()) {
            // Each visible page tag must resolve to a ViewGroup under navigation whose first three
            // children are TextViews: icon, title and a third text. All of them are reset to the
            // normal colour first.
            ViewGroup menuItem = (ViewGroup) navigation.findViewWithTag(tag);
            TextView iconFont = (TextView) menuItem.getChildAt(0);
            iconFont.setTextColor(getResources().getColor(R.color.sidemenu_text_color));
            TextView txt = (TextView) menuItem.getChildAt(1);
            txt.setTextColor(getResources().getColor(R.color.sidemenu_text_color));
            TextView txt1 = (TextView) menuItem.getChildAt(2);
            txt1.setTextColor(getResources().getColor(R.color.sidemenu_text_color));
        }

        // reconfig style for explicit item
        ViewGroup selectedMenuItem = (ViewGroup) navigation.findViewWithTag(mSelectedPage);
        TextView iconFont = (TextView) selectedMenuItem.getChildAt(0);
        iconFont.setTextColor(getResources().getColor(R.color.header_background));
        TextView txt = (TextView) selectedMenuItem.getChildAt(1);
        txt.setTextColor(getResources().getColor(R.color.header_background));
        TextView txt1 = (TextView) selectedMenuItem.getChildAt(2);
        txt1.setTextColor(getResources().getColor(R.color.header_background));

        // The guide sub menu opens with the TV item only when the CMS option is tvguide; otherwise
        // it is hidden.
        if (Constant.PAGES.TV.equalsIgnoreCase(mSelectedPage) && WebCMSDataManager.getInstance().getConfig().tvguideMenuOptions.equalsIgnoreCase("tvguide")) {
            tvGuideSubMenu.setVisibility(View.VISIBLE);
            // setCompoundDrawables uses the drawable's own bounds, so they are set explicitly. For
            // example, 20dp becomes 40px on a 2.0 density screen.
            int size = Util.convertDpToPixel(20, OTTApplication.sContext);
            Drawable icoCheck = OTTApplication.sContext.getResources().getDrawable(R.drawable.ic_check);
            icoCheck.setBounds(0, 0, size, size);

            // The check mark is drawn only when the current screen is TV. Any style other than
            // TIME_LINE marks the carousels button.
            if (Constant.PAGES.TV.equalsIgnoreCase(ScreenNavigation.getInstance().mSelectedPageTag)) {
                if ("TIME_LINE".equalsIgnoreCase(Util.getTVGuideStyle())) {
                    btnTVGuideByGrid.setCompoundDrawables(null, null, icoCheck, null);
                } else {
                    btnTVGuideByCarousels.setCompoundDrawables(null, null, icoCheck, null);
                }
            }
        } else {
            tvGuideSubMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeSlideMenu() {
        mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
    }

    /**
     * Collapsing is not handled by this menu.
     */
    @Override
    public void collapse(boolean needCollapse) {
    }

    @Override
    public void expand(String tag) {
        // Expanding one subscription section collapses all the others, so at most one stays open.
        collapseSubscription(tag);
    }

    /**
     * Collapse all subscriptions except the one with the given tag
     */
    private void collapseSubscription(String tag) {
        // subscriptionFragments must already be built. Fragments are matched by their fragment
        // tag, so each must have been added with one.
        for (int i = 0; i < subscriptionFragments.size(); i++) {
            if (!subscriptionFragments.get(i).getTag().equals(tag)) {
                subscriptionFragments.get(i).collapseAll();
            }
        }
    }

    /**
     * All the Subscription menu fragments
     */
    List<SubscriptionFragment> subscriptionFragments;

    /**
     * This is to create all the subscription fragments <br/>
     * Need: OTTApplication.sToken
     */
    private void createAllSubscriptionFragments() {
        // The list keeps this order, with data plans before subscriptions.
        String[] subscriptionOrder = new String[]{"MY_DATA_PLANS", "ADD_DATA_PLANS", "MY_SUBSCRIPTION", "ADD_SUBSCRIPTION"};
        subscriptionFragments = new ArrayList<SubscriptionFragment>();
        for (String subscriptionOrder1 : subscriptionOrder) {
            createSubscriptionFragmentByTag(subscriptionOrder1);
        }
        mSubscriptionDataManager = new SubscriptionDataManager();
        mSubscriptionDataManager.setDelegate(new SubscriptionDataManagerDelegate() {

            @Override
            public void finishLoadUserSubscription(boolean success, UserSubscription[] userSubscriptions) {

            }

            @Override
            public void finishLoadMySubscription(boolean success, UserContent[] userContents) {
                // The response can arrive after the fragment has been detached; the UI is left
                // alone in that case.
                if (getActivity() != null) {
                    if (success) {
                        final List<SubscriptionFragment> newSubFragments = new ArrayList<>(subscriptionFragments);
                        for (int i = 0; i < newSubFragments.size(); i++) {
                            SubscriptionFragment fragment = newSubFragments.get(i);
                        }
                        // Posting with zero delay runs the scroll after the pending layout pass,
                        // so the menu ends at the top once its content has changed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sideMenuScrollView.scrollTo(0, 0);
                            }
                        }, 0);
                    }
                }
            }

            @Override
            public void finishRemoveSubscription(boolean success) {

            }

            @Override
            public void finishAddSubscription(boolean success) {

            }
        });
        // OTTApplication.sToken must be non-null before this call.
        mSubscriptionDataManager.loadMySubscription(OTTApplication.sToken.token);
    }

    /**
     * Create a subscription fragment for the given tag
     *
     * @param tag
     */
    private void createSubscriptionFragmentByTag(String tag) {
        Log.i("Subscription", "Side menu: " + tag);
        SubscriptionFragment subFragment = new SubscriptionFragment();
        subFragment.setSlideMenuDelegate(this);
        Bundle filterParams = new Bundle();
        filterParams.putString("TAG", tag);
        subFragment.setArguments(filterParams);
        subscriptionFragments.add(subFragment);
        // Any fragment already attached under this tag is removed first, so repeated creation does
        // not stack duplicates.
        removeFragmentFromContainer(getChildFragmentManager(), tag);
    }

    /**
     * When subscription fragment is finished or errored then after loading, if this subscription
     * is empty then it will be removed <br/>
     * This function should be called after UI for subscription page is updated
     */
    @Override
    public void removedNullSubscriptionFragment(String tag) {
        // Only the first fragment with a matching tag is removed.
        for (int i = 0; i < subscriptionFragments.size(); i++) {
            if (subscriptionFragments.get(i).getTag().equals(tag)) {
                subscriptionFragments.remove(i);
                break;
            }
        }
    }

    @Override
    public void finishDisplaySubscription() {

    }
}
