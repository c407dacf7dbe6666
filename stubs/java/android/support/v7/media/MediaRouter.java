package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's MediaRouter. There is no network discovery here: the routes
 * (remote playback devices) are only those a test's own call adds with addRoute, and they stay
 * until removeRoute. It keeps the route list and which route is selected, and tells its callbacks
 * of each change. One router per application, so a new application starts with no device.
 */
public final class MediaRouter {

    private static MediaRouter sInstance;

    private final Context mAppContext;
    private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
    private final List<Callback> mCallbacks = new ArrayList<Callback>();
    private RouteInfo mSelectedRoute;

    private MediaRouter(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized MediaRouter getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new MediaRouter(appContext);
        }
        return sInstance;
    }

    public List<RouteInfo> getRoutes() {
        return new ArrayList<RouteInfo>(mRoutes);
    }

    /** The route playing now, or null while playback is local. */
    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        if (route == mSelectedRoute || !mRoutes.contains(route)) {
            return;
        }
        unselect();
        mSelectedRoute = route;
        for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
            callback.onRouteSelected(this, route);
        }
    }

    /** Back to local playback. */
    public void unselect() {
        RouteInfo route = mSelectedRoute;
        if (route == null) {
            return;
        }
        mSelectedRoute = null;
        for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
            callback.onRouteUnselected(this, route);
        }
    }

    public void addCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /** A test's own call: a device with this id and name appears on the network. */
    public RouteInfo addRoute(String id, String name) {
        for (RouteInfo route : mRoutes) {
            if (route.mId.equals(id)) {
                return route;
            }
        }
        RouteInfo route = new RouteInfo(id, name);
        mRoutes.add(route);
        for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
            callback.onRouteAdded(this, route);
        }
        return route;
    }

    /** A test's own call: the device leaves the network; if it was playing, playback is local again. */
    public void removeRoute(RouteInfo route) {
        if (!mRoutes.remove(route)) {
            return;
        }
        // already gone from the list when its callbacks hear it unselected: the device was lost
        if (route == mSelectedRoute) {
            unselect();
        }
        for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
            callback.onRouteRemoved(this, route);
        }
    }

    public static class RouteInfo {
        private final String mId;
        private final String mName;

        RouteInfo(String id, String name) {
            mId = id;
            mName = name;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }
    }

    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
