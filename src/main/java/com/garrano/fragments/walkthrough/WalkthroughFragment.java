/*
 * Shows the onboarding walkthrough as an HTML page from the app assets inside a WebView, choosing
 * the phone or tablet page and image list by device type. When the page finishes loading, it
 * injects a call to the page's loadWalkthrough function with the background colour, images,
 * per-screen titles and subtitles, button labels and font sizes. JavaScript in the page calls back
 * through JSInterface, registered as NativeAPI, to reveal the WebView, to start an anonymous
 * login, or to open the login page. Both exits slide the fragment up and remove it when the
 * animation ends. Destroying the view while the app is in the foreground clears the
 * SHOW_WALKTHROUGH preference.
 */
package com.garrano.fragments.walkthrough;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EFragment(R.layout.fragment_walkthrough)
public class WalkthroughFragment extends AbstractFragment{

    private static final String WALKTHROUGH_TABLET = "file:///android_asset/walkthrough/tablet/index.html";
    private static final String WALKTHROUGH_PHONE = "file:///android_asset/walkthrough/phone/index.html";
    /**
     * Name under which JSInterface is exposed to page JavaScript, so the page calls its methods as
     * NativeAPI.methodName().
     */
    private static final String NATIVE_API = "NativeAPI";
    @ViewById
    WebView webView;
    /**
     * Looked up in the host activity, not in this fragment's view; shown while the page loads and
     * hidden by onLoadWalkthroughComplete or when the anonymous login ends.
     */
    CustomSpinner mSpinner = null;
    /**
     * Set per device type in setUpConfiguration and read later in onPageFinished, after the page
     * has loaded.
     */
    String backgroundColor;
    private ImageDownloadUtil imageDownloadUtil;

    @AfterViews
    public void layoutView(){
        Util.setSplashImagePhoneForView(getActivity().findViewById(R.id.walkthrough_layout));

        imageDownloadUtil = new ImageDownloadUtil();

        setUpConfiguration();
    }

    @Override
    public void onDestroyView() {
        // The flag is cleared only when the view goes away while the app is in the foreground; a
        // teardown that happens while backgrounded leaves the stored value unchanged.
        if(!OTTApplication.isBackground){
            SharedPreferencesUtil.setBooleanStore(OTTApplication.sContext, "SHOW_WALKTHROUGH", false);
        }

        super.onDestroyView();

    }

    @SuppressLint("SetJavaScriptEnabled")
    @JavascriptInterface
    private void setUpConfiguration() {

        // Stays visible until the page reports completion through onLoadWalkthroughComplete.
        mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);
        mSpinner.show();

        // Phone values are the defaults; the tablet branch below replaces all three.
        String walkthroughURL = WALKTHROUGH_PHONE;
        // JavaScript array-literal text, inserted as-is into the injected call; the paths are
        // relative to the loaded index.html.
        String walkThroughImages = "['../images/1080_920_walkthrough_screen1_hu_hu.png','../images/1080_920_walkthrough_screen2_hu_hu.png','../images/1080_920_walkthrough_screen3_hu_hu.png','../images/1080_920_walkthrough_screen4_hu_hu.png']";

        backgroundColor = WebCMSDataManager.getInstance().getConfig().walkthroughBackgroundColorPhone;

        //Load walkthrough for tablet device
        if("tab" == Util.getDevice()){
            walkthroughURL = WALKTHROUGH_TABLET;
            walkThroughImages = "['../images/walkthrough_screen1_hu_hu.png','../images/walkthrough_screen2_hu_hu.png','../images/walkthrough_screen3_hu_hu.png','../images/walkthrough_screen4_hu_hu.png']";
            backgroundColor = WebCMSDataManager.getInstance().getConfig().walkthroughBackgroundColorTablet;
        }

        // Final copy so the anonymous WebViewClient below can capture it.
        final String finalWalkThroughImages = walkThroughImages;
        // Kept invisible until the page signals it has rendered, so the half-built page is not
        // shown.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(walkthroughURL);

        webView.addJavascriptInterface(new JSInterface(), NATIVE_API);
        webView.setWebViewClient(new WebViewClient() {
            // Runs after the asset page loads, builds the loadWalkthrough call text and executes
            // it in the page.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // this method will be called when the page has finished loading.
                // All javascript methods must be called from this point forward
                String walkThroughTitle = "";
                String walkThroughSubTitle = "";
                String titleFontSize = determineTitleFontSizeOnPhone();
                String subTitleFontSize = determineSubTitleFontSizeOnPhone();

                // The CMS screen count decides how many walkthrough.screenN title and subtitle
                // messages are read.
                int walkthroughItemCount = WebCMSDataManager.getInstance().getConfig().walkthroughNumberOfScreens;

                // Builds the array-literal text; with a count of 2 the title becomes ['T1','T2'],
                // where each entry is the escaped message for that screen. With a count of zero or
                // less the loop never runs and both strings end up as just "]".
                for(int i = 1; i<= walkthroughItemCount; i++){
                    String titleDefined = "walkthrough.screen" + i + ".title";
                    String subTitleDefined = "walkthrough.screen" + i + ".subtitle";

                    if(i == 1){
                        // The first entry opens the bracket; later entries are prefixed with a
                        // comma, and the bracket is closed after the loop.
                        walkThroughTitle = "['" + escapeJs(MessageUtil.getMessage(titleDefined)) + "'";
                        walkThroughSubTitle = "['" + escapeJs(MessageUtil.getMessage(subTitleDefined)) + "'";
                    }else{
                        walkThroughTitle += ",'" + escapeJs(MessageUtil.getMessage(titleDefined)) + "'";
                        walkThroughSubTitle += ",'" + escapeJs(MessageUtil.getMessage(subTitleDefined)) + "'";
                    }
                }

                walkThroughTitle += "]";
                walkThroughSubTitle += "]";

                String btnLoginTitle = "";
                String btnNextTitle = "";
                String btnAnonymousTitle = "";

                // If a key is missing, getString throws and that label and any after it stay empty
                // strings.
                try {
                    btnLoginTitle = WebCMSDataManager.getInstance().mJSONMessage.getString("log_in");
                    btnNextTitle = WebCMSDataManager.getInstance().mJSONMessage.getString("next");
                    btnAnonymousTitle = WebCMSDataManager.getInstance().mJSONMessage.getString("login.browse.app.now");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The colour, button labels and font sizes go in as double-quoted strings, while
                // images, titles and subtitles go in as raw array literals. The call is wrapped in
                // jQuery's ready handler, so loadWalkthrough runs once the DOM is ready.
                String jsExecuteCommand = "javascript:$(document).ready(function() {loadWalkthrough(\"%s\",%s,%s,%s,\"%s\",\"%s\",\"%s\",\"%s\",\"%s\");});";
                // Argument order must match the placeholder order above and the parameter order of
                // loadWalkthrough in the page.
                String methodCommand = String.format(jsExecuteCommand, backgroundColor,
                        finalWalkThroughImages, walkThroughTitle, walkThroughSubTitle,
                        btnLoginTitle, btnNextTitle, btnAnonymousTitle, titleFontSize, subTitleFontSize);

                // Loading a javascript: URL executes the script inside the currently loaded page
                // rather than navigating away.
                webView.loadUrl(methodCommand);
            }
        });
    }

    /**
     * Returns 22px, or 16px on "mob" devices whose Constant.SIZE.SCREEN_H is under 500; for
     * example, 480 gives 16px and tablets keep 22px.
     */
    private String determineTitleFontSizeOnPhone() {
        String titleFontSize = "22px";
        if("mob" == Util.getDevice()){
            if(Constant.SIZE.SCREEN_H < 500){
                titleFontSize = "16px";
            }
        }

        return titleFontSize;
    }

    /**
     * Same rule as the title size, with 16px by default and 12px on "mob" devices under 500 in
     * height.
     */
    private String determineSubTitleFontSizeOnPhone() {
        String subitleFontSize = "16px";

        if("mob" == Util.getDevice()){
            if(Constant.SIZE.SCREEN_H < 500){
                subitleFontSize = "12px";
            }
        }

        return subitleFontSize;
    }

    /**
     * Makes text safe to place inside a single-quoted JavaScript string literal.
     */
    private static String escapeJs(String text) {
        // String.valueOf turns null into "null". Backslashes are doubled first, so the backslashes
        // added by the later replacements are not doubled again; for example, it's becomes it\'s.
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Methods called by page JavaScript run off the UI thread, so each one posts its view work
     * through runOnUiThread.
     */
    class JSInterface {

        @JavascriptInterface
        public void onLoadWalkthroughComplete(){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSpinner.hide();
                    webView.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void openAnonymousMode(){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(mSpinner != null){
                        mSpinner.show();
                    }

                    LoginFragmentHelper.doLoginAsAnonymous(new LoginBUS(){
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

                            // Records anonymous mode in the shared static
                            // Constant.USER_LOGIN_MODE.
                            Constant.USER_LOGIN_MODE = Constant.USER_MODE.ANONYMOUS;

                            MainActivity.getInstance().findViewById(R.id.login_layout).setVisibility(View.GONE);
                            MainActivity.getInstance().findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

                            SharedPreferences sharedPref = MainActivity.getInstance().getPreferences(Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("loginfirst", false);
                            // commit writes the preference synchronously on the UI thread.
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

        @JavascriptInterface
        public void openLoginPage(){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animate(Constant.USER_MODE.DEFAULT);
                }
            });
        }

        /**
         * Loads slide_up, starts it on the fragment's root view, and removes the fragment when the
         * animation ends. commitAllowingStateLoss lets the removal proceed even after the activity
         * state has been saved.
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
                            remove(WalkthroughFragment.this).commitAllowingStateLoss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });

            // If the view is already gone, no animation starts, so the end listener never fires
            // and the fragment is not removed here.
            if(getView() != null){
                getView().startAnimation(walkthrough_screen_slideIn);
            }

            // The same analytics events are logged for both the anonymous and the login exit.
            GAFlurryHandler.getInstance().analyticsLogScreen("Login Page loaded");
            GAFlurryHandler.getInstance().analyticsLogEventForGA("Login", "Login Page loaded", "");
        }
    }
}
