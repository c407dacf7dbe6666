package com.garrano.api.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.garrano.api.data.Token;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.utils.Constant;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * What the app does before a data manager is used, for the api tests: starts the stand-in backend,
 * points the JVM proxy at it, calls initParams with the app's values and loads the CMS config as
 * the splash does. Delegates made by delegate() record their calls for await().
 */
public class ApiTestSupport {

    public BackendServer server;
    public final Application context = RuntimeEnvironment.getApplication();
    private final List<Object[]> mCalls = new ArrayList<>();

    public ApiTestSupport start(String lang) throws Exception {
        // The Volley queue is static and keeps the cache dir of the context that made it;
        // a new one is built for this test's context.
        Field queue = AbstractDataManager.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) ((RequestQueue) queue.get(null)).stop();
        queue.set(null, null);
        AbstractDataManager.sLogoutInProgress = false;

        server = BackendServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        WebCMSDataManager cms = WebCMSDataManager.getInstance();
        cms.initParams(context, "http://backend.example/3rd/config_android/", "tn", lang, "mob", Constant.SIZE.PARAM_IMAGE_SIZE);
        cms.setDelegate(delegate(WebCMSDataManagerDelegate.class));
        cms.loadAllConfigs();
        assertEquals(Arrays.asList(true, APIConstant.REQUEST_TAG.CMS_CONFIGS), Arrays.asList(await("finishLoadCMS")));
        return this;
    }

    public void stop() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** A delegate of any of the api's delegate interfaces that records each call. */
    @SuppressWarnings("unchecked")
    public <T> T delegate(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getName();
            }
            Object[] call = new Object[(args == null ? 0 : args.length) + 1];
            call[0] = method.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            mCalls.add(call);
            return null;
        });
    }

    /** Idles the main looper until a recorded delegate call of that name arrives; its arguments. */
    public Object[] await(String name) {
        Object[][] found = new Object[1][];
        idleUntil(() -> {
            for (Object[] call : mCalls) {
                if (call[0].equals(name)) {
                    mCalls.remove(call);
                    found[0] = Arrays.copyOfRange(call, 1, call.length);
                    return true;
                }
            }
            return false;
        }, name);
        return found[0];
    }

    /** Idles until the backend has received a request containing this text. */
    public String awaitRequest(String part) {
        idleUntil(() -> request(part) != null, part);
        return request(part);
    }

    /** The first request the backend received that contains this text, or null. */
    public String request(String part) {
        for (String r : server.requests()) if (r.contains(part)) return r;
        return null;
    }

    public void idleUntil(BooleanSupplier done, String what) {
        boolean ok = done.getAsBoolean();
        try {
            for (int i = 0; i < 400 && !ok; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                ok = done.getAsBoolean();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (!ok) fail("no " + what + "; calls " + mCalls.size() + ", requests " + server.requests());
    }

    /** Logs in and keeps the refresh token and its expiry where the app's login keeps them. */
    public Token login(String user, String password) {
        UserDataManager users = new UserDataManager();
        users.setDelegate(delegate(UserDataManagerDelegate.class));
        users.login(user, password);
        Token token = (Token) await("finishLogin")[1];
        SharedPreferencesUtil.setStringStore(context, "anonymous_refresh_token", token.refreshToken);
        SharedPreferencesUtil.setLongStore(context, "anonymous_refresh_token_expiration", Long.parseLong(token.tokenExpiration));
        return token;
    }
}
