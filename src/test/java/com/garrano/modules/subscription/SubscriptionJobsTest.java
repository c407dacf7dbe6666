/*
 * Robolectric tests that drive the app's subscription, data plan, voucher and announcement flows
 * against the base class's test server. Each test signs a user in, starts MainActivity and steers
 * it with real clicks or touches dispatched from the window. It then polls with idleUntil until
 * one of several results appears: the expected UI text, a static ScreenNavigation fragment,
 * OTTApplication.sMySubscriptionPackages, or an entry in the server's request log. Popups are read
 * through the static SubscriptionPopup.mDialog, so every check sees whichever dialog was shown
 * last. Anna starts holding Basic TV and Movies & Series, while bela lacks Movies & Series.
 */
package com.garrano.modules.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrano.AppTestBase;
import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Poster;
import com.garrano.api.data.UserSubscription;
import com.garrano.api.data.Voucher;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.fragments.HeaderFragment_v2;
import com.garrano.fragments.MyTVFragment;
import com.talrimex.mytv.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

public class SubscriptionJobsTest extends AppTestBase {

    /**
     * Activity of the current test, set by each start helper; helper lambdas and later assertions
     * look views up in it.
     */
    private MainActivity main;

    /** Starts the app as a returning user and opens the side menu's row with this id. */
    private View openFromMenu(String user, int row, int list) throws Exception {
        // The password is the user name plus 1234, so "bela" signs in with "bela1234"; this is set
        // up before startApp so the app starts signed in.
        signedIn(user, user + "1234");
        main = startApp();
        // The menu button is pressed only after the home fragment is selected, and the menu row
        // only once the side menu fragment has a view, because both appear only after the looper
        // has run.
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        main.findViewById(R.id.btnMenu).performClick();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSideMenuFragment != null
                && ScreenNavigation.getInstance().mSideMenuFragment.getView() != null));
        ScreenNavigation.getInstance().mSideMenuFragment.getView().findViewById(row).performClick();
        // Returns once the chosen list shows at least one row, so callers can use getChildAt(0)
        // straight away.
        assertTrue(idleUntil(() -> main.findViewById(list) != null && ((ListView) main.findViewById(list)).getChildCount() > 0));
        return main.findViewById(list);
    }

    /**
     * Reads from the last shown subscription popup; a missing dialog or view throws instead of
     * giving empty text.
     */
    private static String dialogText(int id) {
        return ((TextView) SubscriptionPopup.mDialog.findViewById(id)).getText().toString();
    }

    /** A finger on the view's centre, dispatched from the window, so whatever is drawn on top takes it. */
    private static void tap(View view) throws Exception {
        // Centre in window coordinates: an 80 by 40 view at (100, 200) is touched at (140, 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Down and up share one position and are 50 ms apart, well short of a long press, so the
        // view under the point treats them as a tap.
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the looper time to run the click the touch sets off.
        idle(100);
    }

    /** Opens the content's detail page, as a poster does, and presses its play button. */
    private void pressPlayOnDetail(String pid) throws Exception {
        Poster content = new Poster();
        content.pid = pid;
        ScreenNavigation.getInstance().openDetailFragment(content, false);
        // Waits for the detail page's request for this pid, then a fixed second so the answer
        // reaches the page before play is pressed.
        assertTrue(idleUntil(() -> server.requests().toString().contains("usercontents?pids=" + pid)));
        idle(1000);
        ScreenNavigation.getInstance().mDetailFragment.getView().findViewById(R.id.llPlayButton).performClick();
    }

    private static boolean holds(String productPid) {
        // Null means the user's packages are not loaded yet, which counts as not holding, so
        // idleUntil keeps polling.
        if (OTTApplication.sMySubscriptionPackages == null) return false;
        for (UserSubscription s : OTTApplication.sMySubscriptionPackages) if (productPid.equals(s.productPid)) return true;
        return false;
    }

    @Test
    public void dataPlanOrderIsRefusedUnpaidInTheMiniPopup() throws Exception {
        // Turns on the side menu's data plan page for this test.
        server.setConfig("sidemenu.dataplanspage.enabled", true);
        View plans = openFromMenu("bela", R.id.dataPlanMenuItem, R.id.lvDataPlan);
        String shown = texts(plans);
        // The first row is the 24 hour pass at 490; content packages such as Basic TV stay off
        // this list.
        assertTrue(shown, shown.contains("24 hour") && shown.contains("pass") && shown.contains("490"));
        assertFalse(shown.contains("Basic TV"));

        ((ListView) plans).getChildAt(0).findViewById(R.id.btnOrder).performClick();
        // The order button opens the mini popup at once, with no idle in between, and its buy
        // button names the plan.
        assertTrue(SubscriptionPopup.mDialog.isShowing());
        TextView buy = SubscriptionPopup.mDialog.findViewById(R.id.buy_btn);
        assertEquals("Buy \"24 hour pass\"", buy.getText().toString());
        buy.performClick();
        SubscriptionPopup.mDialog.findViewById(R.id.btn_ok).performClick();

        // After confirming, the backend refuses the unpaid order and the same dialog changes its
        // header; the log proves the POST for PRO_SUB_DATA_DAY was sent.
        assertTrue(idleUntil(() -> dialogText(R.id.pkg_header_tv).equals("The package could not be added.")));
        assertTrue(server.requests().toString().contains("POST " + SECURITY_URL + "userproduct/PRO_SUB_DATA_DAY"));
    }

    @Test
    public void contentPackageOrderedOnTheFullScreenUpsellOncePaying() throws Exception {
        // The full-screen upsell is switched on and bela is marked as paying, so this order
        // succeeds where the data plan order fails.
        server.setConfig("subscription.fullscreen.enable", true);
        server.markPaying("bela");
        View packages = openFromMenu("bela", R.id.subscriptionMenuItem, R.id.lvContentSubscription);
        View basic = ((ListView) packages).getChildAt(0);
        assertTrue(texts(basic).contains("Basic TV"));
        // Bela does not hold Basic TV yet, so its row hides the remove button.
        assertEquals(View.GONE, basic.findViewById(R.id.btnRemoveContentSubscription).getVisibility());

        basic.findViewById(R.id.btnOrderContentSubscription).performClick();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mOrderSubscription != null
                && ScreenNavigation.getInstance().mOrderSubscription.getView() != null));
        View order = ScreenNavigation.getInstance().mOrderSubscription.getView();
        assertEquals("Basic TV", ((TextView) order.findViewById(R.id.lbl_top_bar_subcription)).getText().toString());
        // tap takes the button's size to find its centre, so the test waits until layout has given
        // the button a width; at width 0 the touch would land on its corner.
        assertTrue(idleUntil(() -> order.findViewById(R.id.btn_order_subscription).getWidth() > 0));
        // A window touch rather than performClick, so the press goes to whatever is drawn over the
        // button.
        tap(order.findViewById(R.id.btn_order_subscription));

        // Success shows in the popup, and the app's package list then picks up PRO_SUB_BASIC.
        assertTrue(idleUntil(() -> dialogText(R.id.lbl_content_subscription).equals("The package has been added.")));
        assertTrue(idleUntil(() -> holds("PRO_SUB_BASIC")));
        SubscriptionPopup.mDialog.findViewById(R.id.btn_progress_btn).performClick();
        // The progress button closes the order screen, which clears mOrderSubscription.
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mOrderSubscription == null));
    }

    @Test
    public void contentPackageUnsubscribed() throws Exception {
        View packages = openFromMenu("anna", R.id.subscriptionMenuItem, R.id.lvContentSubscription);
        View basic = ((ListView) packages).getChildAt(0);
        // Anna already holds Basic TV, so its row hides the order button and offers removal.
        assertEquals(View.GONE, basic.findViewById(R.id.btnOrderContentSubscription).getVisibility());

        basic.findViewById(R.id.btnRemoveContentSubscription).performClick();
        // The confirm popup names the package before the DELETE is sent.
        assertTrue(dialogText(R.id.txt_pkg_name).equals("Basic TV"));
        SubscriptionPopup.mDialog.findViewById(R.id.btn_ok).performClick();

        assertTrue(idleUntil(() -> dialogText(R.id.pkg_header_tv).equals("The package has been cancelled.")));
        assertTrue(server.requests().toString().contains("DELETE " + SECURITY_URL + "userproduct/PRO_SUB_BASIC"));
        // The refreshed list drops only Basic TV; Movies & Series stays.
        assertTrue(idleUntil(() -> holds("PRO_SUB_MOVIES") && !holds("PRO_SUB_BASIC")));
    }

    @Test
    public void lockedContentOffersItsPackage() throws Exception {
        // The app's rights cache still allows the movie, the package having been cancelled
        // elsewhere; the backend refuses it and loadMediaUrl offers the package instead.
        signedIn("anna", "anna1234");
        main = startApp();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        // Waiting for Movies & Series in the app's list first means the cancellation below leaves
        // that list out of date.
        assertTrue(idleUntil(() -> holds("PRO_SUB_MOVIES")));
        // The DELETE goes straight to the backend with the session token, outside the app, and
        // must answer 200 before play is pressed.
        HttpURLConnection cancel = (HttpURLConnection) new URL(SECURITY_URL + "userproduct/PRO_SUB_MOVIES?token="
                + OTTApplication.sToken.token).openConnection();
        cancel.setRequestMethod("DELETE");
        assertEquals(200, cancel.getResponseCode());

        pressPlayOnDetail("MOV_QUIET_HARBOR");

        // Here the popup comes only after the media call is refused, so the test polls for it.
        assertTrue(idleUntil(() -> SubscriptionPopup.mDialog != null && SubscriptionPopup.mDialog.isShowing()));
        assertEquals("Buy \"Movies & Series\"", dialogText(R.id.buy_btn));
    }

    @Test
    public void lockedContentWithoutThePackageAsksBeforeAnyMediaCall() throws Exception {
        signedIn("bela", "bela1234");
        main = startApp();
        // The package list must be loaded so that the play press can be checked against it.
        assertTrue(idleUntil(() -> OTTApplication.sMySubscriptionPackages != null));
        pressPlayOnDetail("MOV_QUIET_HARBOR");

        // The popup is shown right after the click and no mediaurl request is in the log, so the
        // check ran before any media call.
        assertTrue(SubscriptionPopup.mDialog != null && SubscriptionPopup.mDialog.isShowing());
        assertEquals("Buy \"Movies & Series\"", dialogText(R.id.buy_btn));
        assertFalse(server.requests().toString().contains("mediaurl"));
    }

    @Test
    public void voucherCheckedWithTheSessionToken() throws Exception {
        signedIn("bela", "bela1234");
        startApp();
        // A one-slot holder the lambda can write to; answer[0] keeps the ok flag and the Voucher.
        final Object[][] answer = new Object[1][];
        ContentDataManager content = new ContentDataManager();
        content.setVoucherDelegate((ok, voucher) -> answer[0] = new Object[]{ok, voucher});

        content.checkVoucherCode("WELCOME1", OTTApplication.sToken.token);
        assertTrue(idleUntil(() -> answer[0] != null));
        assertEquals(true, answer[0][0]);

        // Cleared so the next wait is not met by the first answer.
        answer[0] = null;
        content.checkVoucherCode("NO SUCH", OTTApplication.sToken.token);
        assertTrue(idleUntil(() -> answer[0] != null));
        assertEquals(false, answer[0][0]);
        // A refused code still delivers a Voucher whose status message names the code.
        assertEquals("No voucher NO SUCH", ((Voucher) answer[0][1]).statusMessage);
    }

    // ---- announcements ----

    /** A returning user who has already seen the home page's first-use instructions. */
    private HeaderFragment_v2 homeAfterInstructions(String user) throws Exception {
        signedIn(user, user + "1234");
        // Stored before startApp, so the home page skips its first-use instructions.
        SharedPreferencesUtil.setBooleanStore(RuntimeEnvironment.getApplication(), "first_mytv", false);
        main = startApp();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        // A fixed pause so the header can load announcements before the caller checks for the
        // take-over.
        idle(1500);
        return ScreenNavigation.getInstance().mHeaderFragment;
    }

    @Test
    public void announcementBadgeListAndItemOpeningItsChannel() throws Exception {
        HeaderFragment_v2 header = homeAfterInstructions("anna");
        // Anna gets no take-over, and the badge shows the count of current announcements, here 2.
        assertTrue(header.mAnnounTakeOverFragment == null);
        assertTrue(idleUntil(() -> main.findViewById(R.id.rlAnnounce).getVisibility() == View.VISIBLE));
        assertEquals("2", ((TextView) main.findViewById(R.id.tvAnnounce)).getText().toString());

        main.findViewById(R.id.rlAnnounce).performClick();
        assertTrue(idleUntil(() -> header.mAnnouncementFragment != null && header.mAnnouncementFragment.getView() != null));
        ListView list = header.mAnnouncementFragment.getView().findViewById(R.id.annoucement_content);
        // Exactly the two current announcements are listed, Welcome first, and the past Movie week
        // is left out.
        assertTrue(idleUntil(() -> list.getChildCount() == 2));
        assertTrue(texts(list).startsWith("Welcome\n"));
        assertFalse(texts(list).contains("Movie week"));
        // Clicking the first row closes the list at once and starts its linked channel, which
        // shows as a media URL request for MED_LC_KIDS.
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertTrue(header.mAnnouncementFragment == null);
        assertTrue(idleUntil(() -> server.requests().toString().contains("mediaurl/MED_LC_KIDS")));
    }

    @Test
    public void takeOverShownOnceToAUserWithoutPackages() throws Exception {
        HeaderFragment_v2 header = homeAfterInstructions("bela");
        // Bela gets the take-over when the home page opens.
        assertTrue(idleUntil(() -> header.mAnnounTakeOverFragment != null && header.mAnnounTakeOverFragment.getView() != null));
        View takeOver = header.mAnnounTakeOverFragment.getView();
        // The take-over lists the announcements whose time is over (Movie week), not the current ones.
        assertTrue(texts(takeOver).contains("Movie week"));
        assertFalse(texts(takeOver).contains("Welcome"));
        // A tap on the row closes the take-over and opens what it links to.
        ListView list = takeOver.findViewById(R.id.annoucement_content);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(header.mAnnounTakeOverFragment == null);
        // The take-over's seen flag is stored under a key ending in the user name and must be true
        // after the tap.
        assertTrue(SharedPreferencesUtil.getBooleanStore(main, "ANNOUCEMENT_TAKEOVERED" + OTTApplication.sUserName, false));
        // The linked content's detail page opens in the main layout.
        assertTrue(idleUntil(() -> texts(main.findViewById(R.id.main_layout_detail)).contains("Summer Bikes")));
    }
}
