/*
 * Callbacks for subscription calls: flags for adding and removing one, and the loaded arrays of
 * user contents and ordered subscriptions.
 */
package com.garrano.api.datamanager;

import com.garrano.api.data.UserContent;
import com.garrano.api.data.UserSubscription;

public interface SubscriptionDataManagerDelegate {
    void finishAddSubscription(boolean ok);
    void finishRemoveSubscription(boolean ok);
    void finishLoadMySubscription(boolean ok, UserContent[] userContents);
    void finishLoadUserSubscription(boolean ok, UserSubscription[] userSubscriptions);
}
