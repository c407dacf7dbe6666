/*
 * Shows one-time coach-mark overlays on screens of an activity and remembers in boolean
 * preferences which ones the user has already dismissed. A caller first hands the activity to
 * initView, after which showInstructionWithPageTag, showDetailPageInstruction and showScrimWatch
 * check a remote config flag and the stored first-time flag before making an overlay visible. Each
 * show method clears rotationEnabled, and the overlay's OK button or onBack hides it, stores false
 * under its key and sets rotationEnabled back to true. Dismissing the home or TV guide overlay
 * also starts the header's first-time announcement when the configured default home page is that
 * same page.
 */
package com.garrano.modules.instruction;

import android.app.Activity;
import android.graphics.Point;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.factories.DeviceFactory;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Locale;

/*
    arrow1 : layout_high_light_filter_pt
    arrow3 : layout_high_light_filter_lc
    layout_detail_catalog : layout progam detail category
    layout_reminder: reminder
    layout_watch : watch
*/
public class InstructionUtil {
    private final String INSTRUCTION = "instruction";
    /**
     * Preference keys, one per overlay; each is read with a default of true, so a missing key
     * means that overlay has not been dismissed yet.
     */
    public final static String FIRST_MYTV = "first_mytv";
    public final static String FIRST_TV = "first_tv";
    private final String FIRST_DETAIL_CATA = "first_detail_cata";
    private final String FIRST_DETAIL_TV = "first_detail_tv";
    /**
     * Lazily created on the first getInstance call; every caller then shares the same mActivity
     * and rotationEnabled.
     */
    public static InstructionUtil mInstance ;
    public static InstructionUtil getInstance() {
        if (mInstance == null)
            mInstance = new InstructionUtil();
        return mInstance;
    }
    /**
     * All view lookups and preference reads go through this activity, so initView must run before
     * any other method here.
     */
    public Activity mActivity;
    /**
     * False from the moment an overlay is shown until it is dismissed by its OK button or by
     * onBack.
     */
    public boolean rotationEnabled = true;

    public void initView(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * pageTag must not be null, since equals is called on it; the TV branch is tested first and
     * the home branch only when it fails.
     */
    public void showInstructionWithPageTag(String pageTag){
        boolean firstHome = SharedPreferencesUtil.getBooleanStore(mActivity, FIRST_MYTV,true);
        boolean firstTv = SharedPreferencesUtil.getBooleanStore(mActivity,FIRST_TV,true);
        if(WebCMSDataManager.getInstance().getConfig().tvOptionsEnabled && (pageTag.equals(Constant.PAGES.TV)&&firstTv))
            showTVGuideInstruction();
        else if(WebCMSDataManager.getInstance().getConfig().slidemenuEnabled && (pageTag.equals(Constant.PAGES.MYTV)&&firstHome))
            showHomePageInstruction();
    }
    /**
     * The home overlay's text is a server message whose HTML paragraphs are reshaped into plain
     * text with line breaks and indents.
     */
    private void showHomePageInstruction(){
        final RelativeLayout rlHelpHome = (RelativeLayout)mActivity.findViewById(R.id.layout_instruction_mytv);
        Button btnOk = (Button)mActivity.findViewById(R.id.btn_ok);
        TextView tvContent = (TextView)mActivity.findViewById(R.id.tv_instroduction);
        rotationEnabled = false;
        String instructionHome = (MessageUtil.getMessage("coachmark.sidemenu"));
        // Indented paragraphs get the placeholder "margin", then every <p> becomes two breaks, so
        // "<p indent=5>Tap" turns into "<br><br>marginTap" and renders as a blank line before
        // "marginTap".
        instructionHome = instructionHome.replaceAll("<p indent=5>", "<p>margin").replace("<p>", "<br><br>");
        tvContent.setText(Html.fromHtml(instructionHome));
        // HTML rendering keeps no indent, so the placeholder is swapped afterwards for a newline
        // and three tabs; any literal "margin" in the message is replaced as well.
        instructionHome = tvContent.getText().toString().replaceAll("margin","\n\t\t\t");
        tvContent.setText(instructionHome);
        rlHelpHome.setVisibility(View.VISIBLE);
        // The OK button hides the overlay and records the dismissal so showInstructionWithPageTag
        // skips it from then on.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlHelpHome.setVisibility(View.GONE);
                SharedPreferencesUtil.setBooleanStore(mActivity, FIRST_MYTV, false);
                String homePageTag = WebCMSDataManager.getInstance().getConfig().homepageDefault;
                rotationEnabled = true;
                // The announcement only follows this overlay when the default home page is MYTV,
                // compared ignoring case.
                if(Constant.PAGES.MYTV.equalsIgnoreCase(homePageTag))
                    ScreenNavigation.getInstance().mHeaderFragment.takeoverAnnoucementAtFirstTime();
            }
        });
    }
    /**
     * Public, so calling it directly shows the overlay without checking the config flag or
     * FIRST_TV.
     */
    public void showTVGuideInstruction(){
        final LinearLayout llHelpTv = (LinearLayout)mActivity.findViewById(R.id.layout_instruction_tv);
        Button btnOk = (Button)mActivity.findViewById(R.id.btn_ok_tvguide);
        TextView tvTvguide = (TextView)mActivity.findViewById(R.id.tv_instruction_tv);
        rotationEnabled = false;
        // Portrait uses the _pt filter highlight, head1 and two arrows; any other screen mode uses
        // the _lc highlight, head2 and arrow3.
        if(Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.PORTRAIT){
            LinearLayout layoutFilter = (LinearLayout)mActivity.findViewById(R.id.layout_high_light_filter_pt);
            LinearLayout layoutHead1 = (LinearLayout)mActivity.findViewById(R.id.layout_head1);
            ImageView imgArrow1 = (ImageView)mActivity.findViewById(R.id.arrow1);
            ImageView imgArrow2 = (ImageView)mActivity.findViewById(R.id.arrow2);
            layoutHead1.setVisibility(View.VISIBLE);
            layoutFilter.setVisibility(View.VISIBLE);
            imgArrow1.setVisibility(View.VISIBLE);
            imgArrow2.setVisibility(View.VISIBLE);
        }else{
            LinearLayout layoutFilter = (LinearLayout)mActivity.findViewById(R.id.layout_high_light_filter_lc);
            ImageView imgArrow3 = (ImageView)mActivity.findViewById(R.id.arrow3);
            LinearLayout layoutHead2 = (LinearLayout)mActivity.findViewById(R.id.layout_head2);
            layoutHead2.setVisibility(View.VISIBLE);
            layoutFilter.setVisibility(View.VISIBLE);
            imgArrow3.setVisibility(View.VISIBLE);
        }
        tvTvguide.setText(MessageUtil.getMessage("coachmark.detailpage.tvguide_options"));
        llHelpTv.setVisibility(View.VISIBLE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHelpTv.setVisibility(View.GONE);
                SharedPreferencesUtil.setBooleanStore(mActivity, FIRST_TV, false);
                rotationEnabled = true;
                String homePageTag = WebCMSDataManager.getInstance().getConfig().homepageDefault;
                // Same rule as the home overlay, here for a default home page of TV.
                if(Constant.PAGES.TV.equalsIgnoreCase(homePageTag))
                    ScreenNavigation.getInstance().mHeaderFragment.takeoverAnnoucementAtFirstTime();
            }
        });
    }
    /**
     * Only the catalog page has a detail overlay here; a null pageTag simply shows nothing because
     * equals is called on the constant.
     */
    public void showDetailPageInstruction(String pageTag,Point point){
        boolean firstDetailCata = SharedPreferencesUtil.getBooleanStore(mActivity, FIRST_DETAIL_CATA,true);
        if(WebCMSDataManager.getInstance().getConfig().watchlistEnabled && (Constant.PAGES.CATALOG.equals(pageTag)&&firstDetailCata))
            showDetailPageInstructionCatalog(point);
    }
    /**
     * Shows the watch highlight and OK button at point; the surrounding layout_detail_catalog
     * container is made visible by showScrimWatch, not here.
     */
    public void showDetailPageInstructionCatalog(Point point){
        final RelativeLayout rlDetailCatag = (RelativeLayout) mActivity.findViewById(R.id.layout_detail_catalog);
        LinearLayout layoutWatch = (LinearLayout) mActivity.findViewById(R.id.layout_watch);
        Button btnOk = (Button) mActivity.findViewById(R.id.btn_ok_catalog);
        TextView tvDetailCata = (TextView) mActivity.findViewById(R.id.tv_detail_catalog);
        rotationEnabled = false;
        layoutWatch.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
        tvDetailCata.setText(MessageUtil.getMessage("coachmark.detailpage.add_to_watchlist"));
        // tv is false, so the highlight is placed just below and slightly left of point.
        setMarginButton(layoutWatch, point, false);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlDetailCatag.setVisibility(View.GONE);
                SharedPreferencesUtil.setBooleanStore(mActivity, FIRST_DETAIL_CATA, false);
                rotationEnabled = true;
            }
        });
    }
    /**
     * The FIRST_DETAIL_TV flag is not read here; getFirstDetailTv returns it so the caller can
     * decide whether to call this.
     */
    public void showDetailPageInstructionTV(Point point){
        final RelativeLayout rlDetailTV = (RelativeLayout) mActivity.findViewById(R.id.layout_detail_tv);
        LinearLayout layout = (LinearLayout)mActivity.findViewById(R.id.layout_reminder);
        Button btnOk = (Button) mActivity.findViewById(R.id.btn_ok_tv);
        TextViewCustom btnReminder = (TextViewCustom) mActivity.findViewById(R.id.btn_reminder);
        TextView tvDetailTv = (TextView) mActivity.findViewById(R.id.tv_detail_tv);
        // When the config hides the reminder button, nothing is shown and rotationEnabled is left
        // unchanged.
        boolean isShowReminderButton = WebCMSDataManager.getInstance().getConfig().isShowReminderButton;
        if(isShowReminderButton) {
            rotationEnabled = false;
            tvDetailTv.setText(MessageUtil.getMessage("coachmark.detailpage.set_reminder"));
            rlDetailTV.setVisibility(View.VISIBLE);
            // The label is upper-cased with the device's default locale.
            btnReminder.setText(MessageUtil.getMessage("reminders.set_reminder").toUpperCase(Locale.getDefault()));
        }
        // The listener is attached even when the overlay stayed hidden.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlDetailTV.setVisibility(View.GONE);
                SharedPreferencesUtil.setBooleanStore(mActivity, FIRST_DETAIL_TV, false);
                rotationEnabled = true;
            }
        });
    }
    /**
     * Replaces v's layout params with wrap-content RelativeLayout params whose margins are offset
     * from point by fixed dp amounts.
     */
    public void setMarginButton(View v, Point point,boolean tv){
        Log.d("Instruction_Location  : ", "x : " + point.x + " y : " + point.y);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if(tv) {
            // Example with 5dp as 10px and 10dp as 20px: point (100, 200) gives top 190, left 80
            // and right 80.
            params.topMargin = point.y - Util.convertDpToPixel(5,mActivity.getApplicationContext());
            params.leftMargin = point.x - Util.convertDpToPixel(10,mActivity.getApplicationContext());
            params.rightMargin = point.x - Util.convertDpToPixel(10,mActivity.getApplicationContext());
        }
        else {
            // With the same density, point (100, 200) gives top 210 and left 90.
            params.topMargin = point.y + Util.convertDpToPixel(5,mActivity.getApplicationContext());
            params.leftMargin = point.x - Util.convertDpToPixel(5,mActivity.getApplicationContext());
        }
        v.setLayoutParams(params);
    }
    /**
     * Defaults to true, so a device that has never stored the key reports the TV detail overlay as
     * not yet dismissed.
     */
    public boolean getFirstDetailTv(){
        return SharedPreferencesUtil.getBooleanStore(mActivity, FIRST_DETAIL_TV, true);
    }

    // return true if any one of hint layout visible, In this case, we will hide that layout
    public boolean onBack() {
        boolean isBack = true;
        // The view lookups are skipped once all four overlays have been dismissed, since none can
        // still be showing.
        if(SharedPreferencesUtil.getBooleanStore(mActivity, FIRST_TV,true)||SharedPreferencesUtil.getBooleanStore(mActivity, FIRST_MYTV,true)||SharedPreferencesUtil.getBooleanStore(mActivity, FIRST_DETAIL_CATA,true)||SharedPreferencesUtil.getBooleanStore(mActivity, FIRST_DETAIL_TV,true)){

            RelativeLayout rlHelpMytv = (RelativeLayout)mActivity.findViewById(R.id.layout_instruction_mytv);
            LinearLayout llHelpTv = (LinearLayout)mActivity.findViewById(R.id.layout_instruction_tv);
            RelativeLayout rlDetailTV = (RelativeLayout)mActivity.findViewById(R.id.layout_detail_tv);
            RelativeLayout rlDetailCatalog = (RelativeLayout) mActivity.findViewById(R.id.layout_detail_catalog);

            // Only the first visible overlay in this order is hidden per back press; a second back
            // press reaches the next one.
            if(rlHelpMytv.getVisibility() == View.VISIBLE){
                rlHelpMytv.setVisibility(View.GONE);
                SharedPreferencesUtil.setBooleanStore(mActivity, FIRST_MYTV, false);
                rotationEnabled = true;
            }else if(llHelpTv.getVisibility() == View.VISIBLE){
                llHelpTv.setVisibility(View.GONE);
                SharedPreferencesUtil.setBooleanStore(mActivity, FIRST_TV, false);
                rotationEnabled = true;
            }else if(rlDetailTV.getVisibility() == View.VISIBLE){
                rlDetailTV.setVisibility(View.GONE);
                SharedPreferencesUtil.setBooleanStore(mActivity, FIRST_DETAIL_TV, false);
                rotationEnabled = true;
            }else if(rlDetailCatalog.getVisibility() == View.VISIBLE){
                rlDetailCatalog.setVisibility(View.GONE);
                SharedPreferencesUtil.setBooleanStore(mActivity, FIRST_DETAIL_CATA, false);
                rotationEnabled = true;
            }else{
                // A first-time flag is still set, but none of the overlays is on screen, so back
                // is not consumed.
                isBack = false;
            }
        }else{
            isBack = false;
        }
        return isBack;
    }
    /**
     * Uses the same condition as showDetailPageInstruction to reveal the catalog container; its
     * highlight and OK button come from showDetailPageInstructionCatalog.
     */
    public void showScrimWatch(String pageTag){
        boolean firstDetailCata = SharedPreferencesUtil.getBooleanStore(mActivity, FIRST_DETAIL_CATA,true);
        if(WebCMSDataManager.getInstance().getConfig().watchlistEnabled && pageTag.equals(Constant.PAGES.CATALOG) && firstDetailCata){
            RelativeLayout rlDetailCatag = (RelativeLayout) mActivity.findViewById(R.id.layout_detail_catalog);
            rlDetailCatag.setVisibility(View.VISIBLE);
            rotationEnabled = false;
        }
    }
}
