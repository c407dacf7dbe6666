/*
 * Adds and removes support-library fragments through MainActivity's fragment manager, with an
 * optional back-stack entry named after the tag and optional custom animations. Every transaction
 * commits with commitAllowingStateLoss, which does not throw after the activity has saved its
 * state but lets the change be lost if the activity is restored.
 */
package com.garrano.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.garrano.activities.MainActivity;

public class FragmentUtil {

    public static void addFragmentToActivity(int placeHolder, Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction fragmentTrans = MainActivity.getInstance().getSupportFragmentManager().beginTransaction();
        fragmentTrans.add(placeHolder, fragment, tag);
        if(addToBackStack)
            fragmentTrans.addToBackStack(tag);
        fragmentTrans.commitAllowingStateLoss();
    }

    public static void removeFragmentFromActivity(Fragment fragment) {
        MainActivity.getInstance().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public static void addFragmentToActivity(int placeHolder, Fragment fragment, String tag, boolean addToBackStack, int animationEnter, int animationExit) {
        FragmentTransaction fragmentTrans = MainActivity.getInstance().getSupportFragmentManager().beginTransaction();
        // The enter and exit animations are reused for pop enter and pop exit, so going back plays
        // the same pair.
        fragmentTrans.setCustomAnimations(animationEnter, animationExit, animationEnter, animationExit);
        fragmentTrans.add(placeHolder, fragment, tag);
        Log.d("test--","tag: " + tag + " " + fragment.getClass().getName());
        if(addToBackStack)
            fragmentTrans.addToBackStack(tag);
        fragmentTrans.commitAllowingStateLoss();
    }
}
