/*
 * Shows the onboarding walkthrough natively as a ViewPager of pages, built from per-screen
 * messages and CMS image URLs, with a circle indicator and login, next and anonymous buttons
 * underneath. Page-change callbacks swap the next button for the anonymous button on the last page
 * and swap them back on the page before it. The login and anonymous buttons lead to the same exits
 * as the WebView walkthrough: slide the fragment up, remove it, and for anonymous mode log in
 * first and open the home page. Destroying the view while the app is in the foreground clears the
 * SHOW_WALKTHROUGH preference.
 */
package com.garrano.fragments.walkthrough;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Token;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.fragments.AbstractFragment;
import com.garrano.fragments.login.LoginBUS;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.ImageDownloadUtil;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EFragment(R.layout.fragment_walktrought_v2)
public class WalkthroughFragment_v2 extends AbstractFragment{
    @ViewById
    CirclePageIndicator onBoardIndicator;
    @ViewById
    ViewPager onBoardPager;
    @ViewById
    Button pageLoginBtn;
    @ViewById
    Button pageAnonymousLoginBtn;
    @ViewById
    Button pageNextBtn;
    @ViewById
    RelativeLayout pageBottomContainerLl;
    @ViewById
    RelativeLayout walkthrough_root;

    /**
     * One Page per screen, filled in setUpConfiguration and handed to the pager adapter.
     */
    List<Page> pages = new ArrayList<>();
    CustomSpinner mSpinner = null;

    private Activity mParentActivity;
    private ImageDownloadUtil imageDownloadUtil;

    String backgroundColor;
    String btnAnonymousTitle = "";
    String btnNextTitle = "";

    boolean isFirstHideAnimationLoaded = false;

    @AfterViews
    public void layoutView(){
        mParentActivity = getActivity();
        imageDownloadUtil = new ImageDownloadUtil();

        setUpConfiguration();
    }

    private void setUpConfiguration() {

        mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);

        // All three labels are read before any setText runs, so one missing key leaves every
        // button with its layout text.
        try {
            String btnLoginTitle = WebCMSDataManager.getInstance().mJSONMessage.getString("log_in");
            btnNextTitle = WebCMSDataManager.getInstance().mJSONMessage.getString("next");
            btnAnonymousTitle = WebCMSDataManager.getInstance().mJSONMessage.getString("login.browse.app.now");

            pageLoginBtn.setText(btnLoginTitle);
            pageNextBtn.setText(btnNextTitle);
            pageAnonymousLoginBtn.setText(btnAnonymousTitle);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The phone colour is used on every device here; the value must parse with
        // Color.parseColor below, which throws on an unrecognised format.
        backgroundColor = WebCMSDataManager.getInstance().getConfig().walkthroughBackgroundColorPhone;

        int walkthroughItemCount = WebCMSDataManager.getInstance().getConfig().walkthroughNumberOfScreens;

        for(int i = 1; i<= walkthroughItemCount; i++){
            String titleDefined = "walkthrough.screen" + i + ".title";
            String subTitleDefined = "walkthrough.screen" + i + ".subtitle";
            // The loop is 1-based, so screen i uses mWalkthroughs[i - 1]; the array needs at least
            // walkthroughNumberOfScreens entries or this throws.
            String imageUrl = WebCMSDataManager.getInstance().mWalkthroughs[i - 1].android;

            Page p = new Page();
            p.title = MessageUtil.getMessage(titleDefined);
            p.subTitle = MessageUtil.getMessage(subTitleDefined);
            p.imgUrl = imageUrl;
            // Bundled fallback image path built from the screen number; for example, i = 2 gives
            // ..._screen2_hu_hu.png.
            p.localImgUrl = "file:///android_asset/walkthrough/images/1080_920_walkthrough_screen" + i + "_hu_hu.png";
            pages.add(p);

        }

        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // while swiping.
        onBoardPager.setOffscreenPageLimit(3);
        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment.
        WalkthroughPageAdapter imageAdapter = new WalkthroughPageAdapter(getChildFragmentManager(), pages);

        onBoardPager.setAdapter(imageAdapter);
        onBoardIndicator.setViewPager(onBoardPager);

        pageBottomContainerLl.setBackgroundColor(Color.parseColor(backgroundColor));
        onBoardIndicator.setPageColor(Color.parseColor(backgroundColor));

        pageLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginPage();
            }
        });

        pageNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pager indices run 0 to count-1 but are compared against count. With 4 screens,
                // index 2 moves to 3, and index 3 requests 4, which ViewPager clamps to the last
                // page.
                onBoardPager.setCurrentItem(onBoardPager.getCurrentItem() < walkthroughItemCount ?
                        onBoardPager.getCurrentItem()+1 : onBoardPager.getCurrentItem(), true);

            }
        });

        pageAnonymousLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnonymousMode();
            }
        });

        onBoardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // On the last index (3 of 4 screens), the indicator is hidden and the anonymous
                // button slides in while next slides out.
                if(position == (walkthroughItemCount - 1)){
                    // this is the last page, hide the indicator and show the anonymous button
                    onBoardIndicator.setVisibility(View.INVISIBLE);
                    startShowAnimation(pageAnonymousLoginBtn);
                    startHideAnimation(pageNextBtn);
                }else if(position == (walkthroughItemCount - 2)){

                    // The anonymous button is only visible after visiting the last page, so the
                    // pair is swapped back only when returning from it.
                    if(pageAnonymousLoginBtn.getVisibility() == View.VISIBLE){
                        //slide in the next button and slide out the anonymous button
                        startShowAnimation(pageNextBtn);
                        startHideAnimation(pageAnonymousLoginBtn);
                    }
                    onBoardIndicator.setVisibility(View.VISIBLE);

                }else{
                    // Other pages only restore the indicator and leave the buttons as they are.
                    onBoardIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Slides the fragment's root view up and removes the fragment when the animation ends. If the
     * view is already null, nothing animates and the fragment is not removed here.
     */
    private void animate(Constant.USER_MODE userMode){
        Animation walkthrough_screen_slideIn = AnimationUtils.loadAnimation(OTTApplication.sContext,
                R.anim.slide_up);

        walkthrough_screen_slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.getInstance().getSupportFragmentManager().beginTransaction().
                        remove(WalkthroughFragment_v2.this).commitAllowingStateLoss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        if(getView() != null){
            getView().startAnimation(walkthrough_screen_slideIn);
        }

        GAFlurryHandler.getInstance().analyticsLogScreen("Login Page loaded");
        GAFlurryHandler.getInstance().analyticsLogEventForGA("Login", "Login Page loaded", "");
    }

    public void openLoginPage(){

        // When called from a click handler this is already the UI thread, so runOnUiThread runs
        // the block immediately.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animate(Constant.USER_MODE.DEFAULT);
            }
        });
    }

    /**
     * Follows the same anonymous-login flow as the WebView walkthrough: a failure only hides the
     * spinner, while success updates the mode, layouts and loginfirst preference, then slides away
     * and opens the home page.
     */
    public void openAnonymousMode(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(mSpinner != null){
                    mSpinner.show();
                }

                LoginFragmentHelper.doLoginAsAnonymous(new LoginBUS() {
                    @Override
                    public void finishLogin(boolean result, Token token) {
                        super.finishLogin(result, token);
                        if(!result){
                            if(mSpinner != null){
                                mSpinner.hide();
                            }
                            return;
                        }
                        imageDownloadUtil.downloadPromoImages_v2();

                        Constant.USER_LOGIN_MODE = Constant.USER_MODE.ANONYMOUS;

                        MainActivity.getInstance().findViewById(R.id.login_layout).setVisibility(View.GONE);
                        MainActivity.getInstance().findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

                        SharedPreferences sharedPref = MainActivity.getInstance().getPreferences(Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("loginfirst", false);
                        editor.commit();

                        animate(Constant.USER_MODE.ANONYMOUS);

                        ScreenNavigation.getInstance().initHomePage();

                        if(mSpinner != null){
                            mSpinner.hide();
                        }
                    }
                }, null);
            }
        });
    }

    /**
     * The background thread only posts to the view's queue, so the animation itself runs on the UI
     * thread. The view is set to GONE when the exit animation ends, so it stays hidden afterwards.
     */
    public void startHideAnimation(final View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                view.post(new Runnable() {
                    public void run() {
                        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_exit);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                view.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        view.startAnimation(animation);
                    }
                });

            }
        }).start();

    }

    /**
     * The view is made VISIBLE as the animation starts, so the slide-in is seen, and it stays
     * visible after the animation ends.
     */
    public void startShowAnimation(final View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                view.post(new Runnable() {
                    public void run() {

                        final Animation startAnim =
                                AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_enter);

                        startAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        view.startAnimation(startAnim);
                    }
                });

            }
        }).start();

    }

    @Override
    public void onDestroyView() {
        // As in the WebView walkthrough, the flag is cleared only when the view is destroyed while
        // the app is in the foreground.
        if(!OTTApplication.isBackground){
            SharedPreferencesUtil.setBooleanStore(OTTApplication.sContext, "SHOW_WALKTHROUGH", false);
        }

        super.onDestroyView();

    }

}
