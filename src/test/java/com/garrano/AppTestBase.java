package com.garrano;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.activities.SplashActivity;
import com.garrano.api.datamanager.AbstractDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.customcontrols.poster.AbstractPosterView;
import com.garrano.factories.DeviceFactory;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.modules.subscription.SubscriptionPopup;
import com.garrano.utils.Constant;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubs.backend.BackendServer;

/**
 * What every job test shares: the stand-in backend reached through the proxy setting, the app
 * started from SplashActivity, and a main looper idled until the backend's answers are delivered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String SECURITY_URL = "http://backend.example/security/1/main/v1/";

    protected BackendServer server;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startBackend() throws Exception {
        resetAppState();
        // A fast (LTE) mobile network: Robolectric's default, of unknown type, counts as slow and
        // brings up the app's slow-network warning over every screen.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        server = BackendServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopBackend() throws Exception {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // The next test's application builds its image loader on a new queue as it is created,
        // before @Before runs: the queue is dropped here, after this test.
        java.lang.reflect.Field queue = AbstractDataManager.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((com.android.volley.RequestQueue) queue.get(null)).stop();
        }
        queue.set(null, null);
        // The application sets landscape for a tablet as it starts, before @Before runs, and
        // never sets portrait, so the next test starts from the default again.
        Constant.SCREENMODE = DeviceFactory.SCREEN_MODE.PORTRAIT;
    }

    /**
     * Robolectric keeps one class loader for the test methods of a class, so the app's static
     * state of the previous test is set back to what a new process has.
     */
    private static void resetAppState() throws Exception {
        OTTApplication.sToken = null;
        OTTApplication.sUser = null;
        OTTApplication.sUserName = "";
        OTTApplication.sPassword = "";
        OTTApplication.sMySubcriptionPids = null;
        OTTApplication.sMySubscriptionPackages = null;
        Constant.USER_LOGIN_MODE = Constant.USER_MODE.DEFAULT;
        CustomPopup.mInstance = null;
        CustomPopup.mDialogAdult = null;
        SubscriptionPopup.mDialog = null;
        setField(WebCMSDataManager.getInstance(), WebCMSDataManager.class, "mConfig", null);
        WebCMSDataManager.getInstance().resetData();
        setField(null, AbstractDataManager.class, "sLogoutInProgress", false);
        ScreenNavigation.clearInstance();
    }

    private static void setField(Object target, Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Lets about ms milliseconds pass, on the wall clock for the network threads and on the main
     * looper's clock for the app's delayed work.
     */
    protected static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Idles until the condition holds, for at most 10 s; returns whether it held. */
    protected static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return Boolean.TRUE.equals(condition.call());
    }

    /**
     * A returning user: logs in on the backend and stores the refresh token, the name and the
     * password where the app keeps them, so the splash screen restores the session as after an
     * earlier start.
     */
    protected void signedIn(String user, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SECURITY_URL
                + "accesstoken?login=" + user + "&password=" + password + "&rememberCredentials=true").openConnection();
        String body;
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            body = scanner.useDelimiter("\\A").next();
        }
        JsonObject token = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Content");
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setStringStore(context, "anonymous_refresh_token", token.get("RefreshToken").getAsString());
        SharedPreferencesUtil.setLongStore(context, "anonymous_refresh_token_expiration",
                Long.parseLong(token.get("TokenExpiration").getAsString()));
        SharedPreferencesUtil.setBooleanStore(context, "IS_USER_LOGGED_IN", true);
        context.getSharedPreferences(LoginFragmentHelper.COM_GARRANO_CREDENTIAL, Context.MODE_PRIVATE).edit()
                .putString("username", user).putString("password", password).commit();
    }

    /** Starts the app at its launcher and follows the splash screen into MainActivity. */
    protected MainActivity startApp() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        if (!idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null)) {
            throw new AssertionError("the splash screen did not open MainActivity");
        }
        mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        idle(500);
        return mainController.get();
    }

    /** The texts of the visible TextViews under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The first view under root, depth first, that matches; null when none does or root is null. */
    protected static View find(View root, Predicate<View> match) {
        if (root == null || match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root of the type, depth first. */
    protected static <T> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The poster view under root that shows the content pid. */
    protected static AbstractPosterView poster(View root, String pid) {
        View shown = find(root, v -> v.getTag() instanceof AbstractPosterView && ((AbstractPosterView) v.getTag()).mPoster != null
                && pid.equals(((AbstractPosterView) v.getTag()).mPoster.pid));
        return shown == null ? null : (AbstractPosterView) shown.getTag();
    }
}
