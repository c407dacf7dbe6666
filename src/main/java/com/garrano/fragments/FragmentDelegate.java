/*
 * Navigation contract that screens call to open and close each other, mostly as open/close pairs
 * per screen, plus entries for the home page, side menu, search results, login and the player. In
 * the fragments here the implementation comes from ScreenNavigation.getInstance.
 */
package com.garrano.fragments;

import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.MediaUrl;
import com.garrano.api.data.Poster;
import com.garrano.assets.customcontrols.EditTextCustom;

public interface FragmentDelegate {

    /**
     * ChangePasswordFirstFragment calls this both from Continue and after a successful password
     * change.
     */
    void initHomePage();

    void sideMenuItemSelected(String itemKey);

    void openSearchFragment();

    void openSearchFragment(EditTextCustom editText);

    void closeSearchFragment();

    void openForgotPasswordFragment();

    /**
     * ForgotPasswordFragment calls this from its return-to-login button.
     */
    void closeForgotPasswordFragment();

    void openReminderFragment();

    void closeReminderFragment();

    void openDetailFragment(Poster poster, boolean comesFromHomePage);

    void openDetailFragment(Poster poster, boolean comesFromHomePage, String str);

    void closeDetailFragment(boolean comesFromHomePage);

    void openSearchResultFragment(AbstractModel[] abstractModelArray);

    void openDataPlanFragment();

    void closeDataPlanFragment();

    void openContentSubscriptionFragment();

    void closeContentSubscriptionFragment();

    void openRegistrationFragment();

    void closeRegistrationFragment();

    void openPasswordResetFragmentTennis();

    void closePasswordResetFragmentTennis();

    void openChangePasswordFirstFragment(boolean isRegistrationSuccess);

    void closeChangePasswordFirstFragment();

    void openNexPlayer(MediaUrl _mediaUrl);

    void openCloseSideMenuFragment(String key);

    void initLoginFragment();
}
