/*
 * Tests SubscriptionDataManager against the CMS package list: the rights a user has to each
 * package, the products ordered, and ordering then removing one. setUp loads the CMS subscriptions
 * and waits for them before it builds the manager. The rights list is then expected to hold one
 * entry per CMS package, in the CMS order.
 */
package com.garrano.api.datamanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.garrano.api.data.UserContent;
import com.garrano.api.data.UserSubscription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The user's packages, and ordering one: billing refuses it until the user pays. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionDataManagerTest {

    private ApiTestSupport s;
    private SubscriptionDataManager subscriptions;

    @Before
    public void setUp() throws Exception {
        s = new ApiTestSupport().start("en_us");
        // The packages come from the CMS; my-subscription asks the rights of each of them.
        WebCMSDataManager.getInstance().loadAllSubscription(s.delegate(WebCMSDataManager.ReloadPromosCallback.class));
        s.await("finishLoadPromo");
        subscriptions = new SubscriptionDataManager();
        subscriptions.setDelegate(s.delegate(SubscriptionDataManagerDelegate.class));
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void mySubscriptionsAndOrderedProducts() {
        String token = s.login("anna", "anna1234").token;
        subscriptions.loadMySubscription(token);
        List<String> rights = new ArrayList<>();
        for (UserContent c : (UserContent[]) s.await("finishLoadMySubscription")[1]) rights.add(c.pid + "=" + c.hasRights);
        // There are five entries, one per CMS package in its order, and anna has no rights to the
        // adult and day packages.
        assertEquals(asList("SUB_BASIC=true", "SUB_MOVIES=true", "SUB_ADULT=false", "SUB_DATA_DAY=false", "SUB_FREE=true"), rights);

        subscriptions.loadUserSubscription(token);
        List<String> products = new ArrayList<>();
        for (UserSubscription p : (UserSubscription[]) s.await("finishLoadUserSubscription")[1]) products.add(p.productPid);
        assertEquals(asList("PRO_SUB_BASIC", "PRO_SUB_MOVIES", "PRO_SUB_FREE"), products);
    }

    @Test
    public void unpaidOrderIsRefusedThenPaidOrderIsGrantedAndRemoved() {
        String token = s.login("bela", "bela1234").token;
        subscriptions.addSubscription("SUB_MOVIES", "PRO_SUB_MOVIES", token);
        // Before markPaying, the order for bela is refused and the flag is false.
        assertEquals(false, s.await("finishAddSubscription")[0]);

        s.server.markPaying("bela");
        subscriptions.addSubscription("SUB_MOVIES", "PRO_SUB_MOVIES", token);
        assertEquals(true, s.await("finishAddSubscription")[0]);
        subscriptions.loadMySubscription(token);
        // Index 1 is SUB_MOVIES, given the package order checked in the first test.
        assertEquals(true, ((UserContent[]) s.await("finishLoadMySubscription")[1])[1].hasRights);

        subscriptions.removeSubscription("SUB_MOVIES", "PRO_SUB_MOVIES", token);
        assertEquals(true, s.await("finishRemoveSubscription")[0]);
        subscriptions.loadUserSubscription(token);
        // After the removal, bela has no products at all, so the movie package was the only one
        // ordered.
        assertEquals(0, ((UserSubscription[]) s.await("finishLoadUserSubscription")[1]).length);
    }
}
