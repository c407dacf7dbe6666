/*
 * Callbacks a slide menu host implements for collapsing, expanding, closing and subscription
 * changes.
 */
package com.garrano.utils;

public interface SlideMenuDelegate {
    public void collapse(boolean isResume);
    public void expand(String currentSlideMenuPose);
    public void closeSlideMenu();
    public void removedNullSubscriptionFragment(String topFragmentTag);
    public void finishDisplaySubscription();
}
