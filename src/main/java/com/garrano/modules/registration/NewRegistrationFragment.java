/*
 * Drives a multi-step registration flow inside one inflated layout: a package list, a phone number
 * screen, two loading screens and a confirm screen, each shown or hidden by toggling its layout's
 * visibility. openScreen records a screen through the inherited addScreenToBackStack and shows it.
 * hideScreen removes it and hides it. goBack combines the two to step back, and closes the
 * fragment from the package list. isEnableGoBack is the shared gate: openScreen clears it on
 * loading and confirm screens, so neither the close button nor doBackPress moves, and
 * enableLoginAction and hideWaitingScreen set it again. Picking a package stores
 * mCurrentRegistrationSubscription and opens the phone screen, whose button and keyboard Done
 * action pass the trimmed number and that package to registrationBUS.
 */
package com.garrano.modules.registration;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.garrano.activities.MainActivity;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for call all function use in registration view of new logic registFragment screen
 */
public class NewRegistrationFragment extends AbstractRegistrationFragment implements OnBackPressedListener {
    private final static String LOG_TAG = "NewRegistrationFragment";

    private RelativeLayout mainRegistrationLayout;
    private RelativeLayout mainContentLayout;
    private TextViewCustom btnClose;
    private TextViewCustom txtPageTitle;
    private FrameLayout searchArea;

    private LinearLayout linearLayoutContentScreenSubscription;
    private RegistrationAdapter mRegistrationAdapter;
    /**
     * Built in initRegistrationSubscriptions with three entries; the adapter rows use this same
     * list, so a row position indexes it directly.
     */
    private List<RegistrationSubscription> mRegistrationSubscriptions;
    /**
     * Package picked in completedSelectedSubscription; null until a pick, and passed along with
     * the phone number to both verifyRegistration calls.
     */
    private RegistrationSubscription mCurrentRegistrationSubscription;
    private ListView lvSubscription;


    private RelativeLayout linearLayoutContentScreenActive;
    private TextView txtActiveInformation1;
    private TextView txtActiveInformation2;
    private EditText edtActivePhone;
    private RelativeLayout btnActive;
    private TextView btnActiveText;
    /**
     * True until the first text change in the phone field, so the MSISDN entered analytics event
     * fires at most once per fragment instance.
     */
    private boolean numberPhoneFirstEnter = true;

    private RelativeLayout linearLayoutContentScreenLoading;
    private NetworkImageView imgRegConfirm;
    private ImageView imgLoading;
    private TextView txtLoading;
    private ProgressBar progressLoading;

    private RelativeLayout linearLayoutContentScreenConfirm;
    private TextView txtConfirmInformation1;
    private TextView txtConfirmInformation2;
    private TextView txtConfirmInformation3;
    private RelativeLayout btnConfirm;
    private TextView txtBtnText;

    /**
     * Gate read by goBack and checkAndCloseRegistrationFragment: openScreen sets it on the package
     * and phone screens and clears it on loading and confirm screens; enableLoginAction and
     * hideWaitingScreen set it back to true.
     */
    private boolean isEnableGoBack = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_registration, container, false);
        // Views are looked up first because the later init calls and listeners all dereference
        // these fields.
        this.initUI(v);
        this.initText();
        this.initRegistrationSubscriptions();
        this.initEventListener();
        // The watcher is added after setMsisdnValue, so any text that call puts in the phone field
        // does not count as the first entry.
        this.setMsisdnValue(edtActivePhone);
        edtActivePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (numberPhoneFirstEnter) {
                    numberPhoneFirstEnter = false;
                    GAFlurryHandler.getInstance().analyticsLogEvent("Registration", "Signup: MSISDN entered", "");
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // On API 21 and above the phone field's gravity is reset to NO_GRAVITY; older versions
        // keep the gravity from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            edtActivePhone.setGravity(Gravity.NO_GRAVITY);
        }
        // The flow always starts on the package list, which also records that screen through
        // addScreenToBackStack.
        this.openScreen(REGISTER_SCREEN_TYPE.SCREEN_SUBSCRIPTION);
        return v;
    }

    private void initUI(View v) {
        this.mainRegistrationLayout = (RelativeLayout)v.findViewById(R.id.viewNewRegistration);
        this.btnClose = (TextViewCustom)v.findViewById(R.id.page_header_btn_close);
        this.txtPageTitle = (TextViewCustom)v.findViewById(R.id.page_header_title);
        this.searchArea = (FrameLayout)v.findViewById(R.id.page_header_search_area);
        // The shared page header is reused here, with its search area hidden for the whole flow.
        this.searchArea.setVisibility(View.GONE);
        this.mainContentLayout = (RelativeLayout)v.findViewById(R.id.registration_main_content);

        this.linearLayoutContentScreenSubscription= (LinearLayout)v.findViewById(R.id.linearLayoutContentScreenSubscription);
        this.lvSubscription= (ListView)v.findViewById(R.id.lvContentScreenSubscription);

        this.linearLayoutContentScreenActive = (RelativeLayout)v.findViewById(R.id.linearLayoutNewContentScreenActive);

        this.txtActiveInformation1 = (TextView)v.findViewById(R.id.new_register_active_information_1);
        this.txtActiveInformation2 = (TextView)v.findViewById(R.id.new_register_active_information_2);
        this.edtActivePhone = (EditText)v.findViewById(R.id.new_register_active_phone);
        this.edtActivePhone.requestFocus();
        this.btnActive = (RelativeLayout)v.findViewById(R.id.active_screen_btnActive);
        this.btnActiveText = (TextView)v.findViewById(R.id.registration_active_screen_btnText);

        this.linearLayoutContentScreenConfirm = (RelativeLayout)v.findViewById(R.id.linearLayoutNewContentScreenConfirm);

        this.txtConfirmInformation1 = (TextView)v.findViewById(R.id.registration_confirm_screen_info_1);
        this.txtConfirmInformation2 = (TextView)v.findViewById(R.id.registration_confirm_screen_info_2);
        this.txtConfirmInformation3 = (TextView)v.findViewById(R.id.registration_confirm_screen_info_3);
        this.btnConfirm = (RelativeLayout)v.findViewById(R.id.registration_confirm_screen_btnConfirm);
        this.txtBtnText = (TextView) v.findViewById(R.id.registration_confirm_screen_btnConfirm_text);

        this.linearLayoutContentScreenLoading= (RelativeLayout)v.findViewById(R.id.linearLayoutNewContentScreenLoading);
        this.imgLoading = (ImageView)v.findViewById(R.id.new_register_loading_img);
        // Sizes the loading image to the screen width in the ratio 932 to 1080, multiplying before
        // the integer division to keep precision. For example, 720 px gives 720*932/1080 = 621 px,
        // and 1080 px gives 932 px.
        this.imgLoading.getLayoutParams().height =(Constant.SIZE.SCREEN_W*932/1080);
        this.txtLoading = (TextView)v.findViewById(R.id.new_register_loading_text);
        this.progressLoading = (ProgressBar)v.findViewById(R.id.new_register_loading_progressbar);
    }

    private void initText() {
    }

    /**
     * Fills the phone screen's title, hint, two HTML-formatted info texts and upper-cased button
     * label from MessageUtil messages.
     */
    private void initActiveScreen(RegistrationSubscription subscription) {
        this.txtPageTitle.setText(MessageUtil.getMessage("registration.active.header.title"));
        this.edtActivePhone.setHint(MessageUtil.getMessage("registration.active.hint"));
        this.txtActiveInformation1.setText(Html.fromHtml(MessageUtil.getMessage("register_active_popup_information_text")));
        this.txtActiveInformation2.setText(Html.fromHtml(MessageUtil.getMessage("reg_desc")));
        this.btnActiveText.setText(MessageUtil.getMessage("registration.active.buttonActive.text").toUpperCase());
    }

    /**
     * Each loading type picks its own image, message and title; the progress bar is shown for any
     * value passed.
     */
    private void initLoadingScreen(REGISTER_SCREEN_TYPE screen) {
        if(screen == REGISTER_SCREEN_TYPE.SCREEN_ACTIVE_LOADING) {
            this.imgLoading.setImageResource(R.drawable.registration_create_profile);
            this.txtLoading.setText(Html.fromHtml(MessageUtil.getMessage("register_waiting_popup_information_text")));
            this.txtPageTitle.setText(MessageUtil.getMessage("registration.active_loading.header.title"));
        } else if(screen == REGISTER_SCREEN_TYPE.SCREEN_CONFIRM_LOADING) {
            this.imgLoading.setImageResource(R.drawable.registration_create_password);
            this.txtLoading.setText(Html.fromHtml(MessageUtil.getMessage("register_passord_creation_popup_information_text")));
            this.txtPageTitle.setText(MessageUtil.getMessage("registration.confirm.header.title"));
        }
        progressLoading.setVisibility(View.VISIBLE);
    }

    /**
     * The info texts go through Html.fromHtml, so markup in the messages renders as styled text.
     */
    private void initConfirmScreen() {
        this.txtPageTitle.setText(MessageUtil.getMessage("registration.confirm.header.title"));
        this.txtConfirmInformation1.setText(Html.fromHtml(MessageUtil.getMessage("register_confirm_popup_information_text")));
        this.txtConfirmInformation2.setText(Html.fromHtml(MessageUtil.getMessage("register_confirm_popup_des_text")));
        this.txtConfirmInformation3.setText(Html.fromHtml(MessageUtil.getMessage("egistration.confirm.text.info3")));
        this.txtBtnText.setText(MessageUtil.getMessage("register_confirm_popup_button").toUpperCase());
    }

    /**
     * Builds three package entries from numbered message keys. For example, i = 2 reads
     * pkgselectionpage.pkg2.title through .price and registration.selectionoption2.subscription
     * and .keyword. Each index then gets its own icon string resource. getActivity() is
     * dereferenced here, which relies on the fragment being attached during onCreateView.
     */
    private void initRegistrationSubscriptions() {
        this.txtPageTitle.setText(MessageUtil.getMessage("loginpage.register"));
        this.mRegistrationSubscriptions = new ArrayList<RegistrationSubscription>();
        RegistrationSubscription registrationSubscription;
        for (int i = 1; i <= 3; i++) {
            registrationSubscription = new RegistrationSubscription();
            registrationSubscription.setTitle(MessageUtil.getMessage("pkgselectionpage.pkg"+ i +".title"));
            registrationSubscription.setInfo1(MessageUtil.getMessage("pkgselectionpage.pkg"+ i +".info1"));
            registrationSubscription.setInfo2(MessageUtil.getMessage("pkgselectionpage.pkg"+ i +".info2"));
            registrationSubscription.setOldPrice(MessageUtil.getMessage("pkgselectionpage.pkg"+ i +".oldprice"));
            registrationSubscription.setPriceInfo(MessageUtil.getMessage("pkgselectionpage.pkg"+ i +".priceinfo"));
            registrationSubscription.setPrice(MessageUtil.getMessage("pkgselectionpage.pkg"+ i +".price"));
            registrationSubscription.setSubscription(MessageUtil.getMessage("registration.selectionoption"+ i +".subscription"));
            registrationSubscription.setKeyword(MessageUtil.getMessage("registration.selectionoption"+ i +".keyword"));
            switch (i) {
                case 1:
                    registrationSubscription.setPackageIcon(this.getActivity().getString(R.string.telenor_icon_vod));
                    break;
                case 2:
                    registrationSubscription.setPackageIcon(this.getActivity().getString(R.string.telenor_icon_livetv));
                    break;
                case 3:
                    registrationSubscription.setPackageIcon(this.getActivity().getString(R.string.telenor_icon_adult));
                    break;
            }
            this.mRegistrationSubscriptions.add(registrationSubscription);
        }
        // The adapter keeps this same list instance, so its positions line up with
        // mRegistrationSubscriptions in completedSelectedSubscription.
        this.mRegistrationAdapter = new RegistrationAdapter(this.getActivity(), this.mRegistrationSubscriptions);
        this.lvSubscription.setAdapter(this.mRegistrationAdapter);
    }

    /**
     * Records the screen before showing it, and only makes the target layout visible; hiding the
     * layout being left is the job of hideScreen. The package and phone screens allow going back
     * and show the close button with a double or single left-angle glyph. Loading and confirm
     * screens clear isEnableGoBack and hide the button.
     */
    @Override
    protected void openScreen(REGISTER_SCREEN_TYPE screen) {
        this.addScreenToBackStack(screen);
        if(screen == REGISTER_SCREEN_TYPE.SCREEN_SUBSCRIPTION) {
            this.isEnableGoBack = true;
            btnClose.setVisibility(View.VISIBLE);
            this.btnClose.setText(this.getActivity().getResources().getString(R.string.fa_angle_double_left));
            linearLayoutContentScreenSubscription.setVisibility(View.VISIBLE);
            GAFlurryHandler.getInstance().analyticsLogScreen("Registeration Package selection loaded");
        } else if(screen == REGISTER_SCREEN_TYPE.SCREEN_ACTIVE) {
            this.isEnableGoBack = true;
            btnClose.setVisibility(View.VISIBLE);
            this.btnClose.setText(this.getActivity().getResources().getString(R.string.fa_angle_left));
            linearLayoutContentScreenActive.setVisibility(View.VISIBLE);
            // The phone screen's texts are refreshed each time it opens.
            this.initActiveScreen(mCurrentRegistrationSubscription);
            GAFlurryHandler.getInstance().analyticsLogScreen("Signup: MSISDN page loaded");
        }
        else if (screen == REGISTER_SCREEN_TYPE.SCREEN_ACTIVE_LOADING
                    || screen == REGISTER_SCREEN_TYPE.SCREEN_CONFIRM_LOADING) {
            this.isEnableGoBack = false;
            btnClose.setVisibility(View.GONE);
            linearLayoutContentScreenLoading.setVisibility(View.VISIBLE);
            progressLoading.setVisibility(View.VISIBLE);
            // Both loading types share one layout; initLoadingScreen swaps its image and texts by
            // type.
            this.initLoadingScreen(screen);
            } else if(screen == REGISTER_SCREEN_TYPE.SCREEN_CONFIRM) {
            this.isEnableGoBack = false;
            btnClose.setVisibility(View.GONE);
            this.initConfirmScreen();
            linearLayoutContentScreenConfirm.setVisibility(View.VISIBLE);
            GAFlurryHandler.getInstance().analyticsLogScreen("Signup: Confirm page");
            }
    }

    /**
     * Reverse of openScreen: drops the screen from the back stack and resets the title through
     * updateTitle. It then hides the screen's layout; both loading types hide the one shared
     * loading layout.
     */
    @Override
    protected void hideScreen(REGISTER_SCREEN_TYPE screen) {
        this.removeScreenFromBackStack(screen);
        this.updateTitle(screen);
        switch (screen) {
            case SCREEN_SUBSCRIPTION:
                linearLayoutContentScreenSubscription.setVisibility(View.GONE);
                break;
            case SCREEN_ACTIVE:
                linearLayoutContentScreenActive.setVisibility(View.GONE);
                break;
            case SCREEN_CONFIRM:
                linearLayoutContentScreenConfirm.setVisibility(View.GONE);
                break;
            case SCREEN_ACTIVE_LOADING:
            case SCREEN_CONFIRM_LOADING:
                linearLayoutContentScreenLoading.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets the loading text through the inherited two-argument initLoadingScreen, then opens
     * SCREEN_ACTIVE_LOADING, whose setup also sets the image and title.
     */
    @Override
    protected void openActiveScreenLoading() {
        String txt = MessageUtil.getMessage("register_waiting_popup_information_text");
        this.initLoadingScreen(txtLoading, txt);
        this.openScreen(REGISTER_SCREEN_TYPE.SCREEN_ACTIVE_LOADING);
    }

    /**
     * Same steps as openActiveScreenLoading for the password creation step, ending on
     * SCREEN_CONFIRM_LOADING.
     */
    @Override
    protected void openConfirmScreenLoading() {
        String txt = MessageUtil.getMessage("register_passord_creation_popup_information_text");
        this.initLoadingScreen(txtLoading, txt);
        this.openScreen(REGISTER_SCREEN_TYPE.SCREEN_CONFIRM_LOADING);
    }

    /**
     * Shows the generic error toast and restores back navigation and the close button. The
     * progress bar becomes INVISIBLE, so it still keeps its space in the layout.
     */
    @Override
    protected void enableLoginAction() {
        Util.showToast(MainActivity.getInstance(), MessageUtil.getMessage("an_error_occurred"));
        this.isEnableGoBack = true;
        this.btnClose.setVisibility(View.VISIBLE);
        this.progressLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * The superclass runs first. A null or empty list skips the selection, but a position at or
     * past the list size makes get throw IndexOutOfBoundsException. The package is stored before
     * openScreen because the phone screen and later verifyRegistration calls read it.
     */
    @Override
    public void completedSelectedSubscription(int position) {
        super.completedSelectedSubscription(position);
        Log.d(LOG_TAG, "[completedSelectedSubscription][position] :" + position);
        if(this.mRegistrationSubscriptions!=null && this.mRegistrationSubscriptions.size()>0) {
            mCurrentRegistrationSubscription = this.mRegistrationSubscriptions.get(position);
            openScreen(REGISTER_SCREEN_TYPE.SCREEN_ACTIVE);
            GAFlurryHandler.getInstance().analyticsLogEvent("Registration", "Registeration Package selected", mCurrentRegistrationSubscription.getSubscription());
        }
    }

    /******EVENT*****/
    private void initEventListener() {
        // Listeners are wired once per view creation. Close steps back through goBack. The active
        // button and keyboard Done send the trimmed phone text, the flow flag and the chosen
        // package to verifyRegistration. Confirm calls confirmRegistration.
        this.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        this.btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrationBUS.verifyRegistration(NewRegistrationFragment.this.getActivity(), edtActivePhone.getText().toString().trim(),isNewRegistrationFlow,mCurrentRegistrationSubscription);
            }});
        this.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrationBUS.confirmRegistration(NewRegistrationFragment.this.getActivity());
            }});

        // Tapping the phone screen background hides the soft keyboard.
        this.linearLayoutContentScreenActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideSoftKeyboard(getActivity());
            }
        });

        edtActivePhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registrationBUS.verifyRegistration(NewRegistrationFragment.this.getActivity(), edtActivePhone.getText().toString().trim(),isNewRegistrationFlow,mCurrentRegistrationSubscription);
                }
                // Returning false leaves the action unconsumed, so the editor's default Done
                // handling still runs after verification starts.
                return false;
            }
        });
    }

    /**
     * Does nothing while isEnableGoBack is false. On the package list it closes the fragment. On
     * any other screen it hides the current one, which removes it from the back stack, then opens
     * whatever getCurrentScreen reports next. For example, leaving SCREEN_ACTIVE shows the package
     * list again when that is next on the stack.
     */
    private void goBack() {
        REGISTER_SCREEN_TYPE screen = this.getCurrentScreen();
        if(this.isEnableGoBack) {
            switch (screen) {
                case SCREEN_SUBSCRIPTION:
                    this.closeRegistrationFragment();
                    break;
                case SCREEN_ACTIVE:
                case SCREEN_CONFIRM:
                case SCREEN_ACTIVE_LOADING:
                case SCREEN_CONFIRM_LOADING:
                    this.hideScreen(screen);
                    this.openScreen(this.getCurrentScreen());
                    break;
            }
        }
    }

    /**
     * Every screen gets the same register title, whatever screen is passed.
     */
    private void updateTitle(REGISTER_SCREEN_TYPE screen) {
        this.txtPageTitle.setText(MessageUtil.getMessage("loginpage.register"));
    }

    /**
     * Closes the fragment only while back navigation is allowed.
     */
    private void checkAndCloseRegistrationFragment() {
        if(this.isEnableGoBack) {
            this.closeRegistrationFragment();
        }
    }

    /**
     * Calls the superclass first, then restores the same state as enableLoginAction without the
     * error toast.
     */
    @Override
    public void hideWaitingScreen(){
        super.hideWaitingScreen();
        Log.i("Dev.Tag","enable Login Action");
        this.isEnableGoBack = true;
        this.btnClose.setVisibility(View.VISIBLE);
        this.progressLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void getMsisdnError(VolleyError error) {

    }

    /**
     * Routes the back press through goBack, so it obeys the same isEnableGoBack gate and screen
     * stack as the close button.
     */
    @Override
    public void doBackPress() {

       goBack();
    }
}
