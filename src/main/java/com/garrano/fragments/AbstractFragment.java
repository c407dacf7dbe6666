/*
 * Base for the app's fragments: it adds and removes fragments by tag in a container view, tears
 * down carousel fragments with their children, and checks whether a fragment tops the back stack.
 * onCreateView stores the fragment manager that the shorter overloads use, so those calls need to
 * come after it; before then they do nothing. Every commit allows state loss, so a transaction
 * made after state is saved still runs but is not restored later.
 */
package com.garrano.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrano.activities.MainActivity;
import com.garrano.utils.Constant;

public abstract class AbstractFragment extends Fragment {

    protected FragmentManager fragmentManager;
    /**
     * Overwritten by each add or remove, so it holds only the most recent transaction.
     */
    protected FragmentTransaction fragmentTransaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentManager = getFragmentManager();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void addFragmentToContainer(Fragment fragment, int resourceContainer, String TAG) {
        addFragmentToContainer(fragmentManager, fragment, resourceContainer, TAG);
    }

    public void addFragmentToContainer(FragmentManager fragmentManager, Fragment fragment, int resourceContainer, String TAG) {
        // The add happens only when the container id exists in the activity's current layout and
        // the activity is not finishing; otherwise the call is silently dropped.
        if (getActivity().findViewById(resourceContainer) != null && fragmentManager != null && !getActivity().isFinishing()) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(resourceContainer, fragment, TAG);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void removeFragmentFromContainer(String TAG) {
        removeFragmentFromContainer(fragmentManager, TAG);
    }

    public void removeFragmentFromContainer(FragmentManager fragmentManager, String TAG) {
        if (fragmentManager != null) {
            Fragment fragmentRemove = fragmentManager.findFragmentByTag(TAG);
            // Removal also goes ahead when the fragment has no activity, and any exception from
            // the commit is discarded.
            if (fragmentRemove != null && (getActivity() == null || !getActivity().isFinishing()) ) {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragmentRemove);
                try {
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Remove the carousel fragments together with their child fragments
     */
    protected void destroyChildrenFragments() {
        FragmentManager fragManager = getFragmentManager();
        FragmentTransaction trans = fragManager.beginTransaction();
        try {

            // Only fragments whose arguments carry a non-empty carousel tag are removed; all
            // others are left alone.
            for(Fragment frag : fragManager.getFragments()) {
                if(frag != null) {
                    Bundle bundle = frag.getArguments();
                    if(bundle != null && !TextUtils.isEmpty(bundle.getString(Constant.CAROUSEL_TAG))) {
                        FragmentManager childFragManager = frag.getChildFragmentManager();
                        // Each carousel's children are removed in their own transaction, committed
                        // before the parent's removal is queued; the parent removals are all
                        // committed together at the end.
                        FragmentTransaction childTrans = childFragManager.beginTransaction();
                        for(Fragment posterFrag : childFragManager.getFragments()) {
                            if(posterFrag != null) {
                                childTrans.remove(posterFrag);
                            }
                        }
                        childTrans.commitAllowingStateLoss();
                        trans.remove(frag);
                    }
                }
            }
            // If anything throws before this point, this commit is skipped and no parent is
            // removed, though child commits already made stand.
            trans.commitAllowingStateLoss();
        } catch (Exception e) {}
    }

    /**
     * Declare a method to check a top fragment
     *
     */
    public boolean isTopFragment() {
        // Uses the activity's support manager, not this fragment's own.
        FragmentManager fragManager = MainActivity.getInstance().getSupportFragmentManager();
        boolean isTopFragment = false;
        int count = fragManager.getBackStackEntryCount();
        // An empty back stack gives false; otherwise the name of the last entry must equal this
        // fragment's tag.
        if (count > 0) {
            String backStackTag = fragManager.getBackStackEntryAt(count - 1).getName();
            isTopFragment = backStackTag.equals(this.getTag());
        }

        return isTopFragment;
    }
}
