/*
 * Keeps app-wide static settings and one lazily built Volley request queue that every subclass
 * sends its requests through. Requests whose tag is in a fixed list of authorized calls first
 * check the stored refresh token's expiry; if it has expired and a stored token exists, a new one
 * is fetched. The request is queued once a valid token is known, and a refreshed token is
 * broadcast. If no token can be had, a logout flag is set, every queued request is cancelled and
 * an expiry broadcast is sent. sContext must be set before any queue or token call.
 */
package com.garrano.api.datamanager;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.garrano.api.data.Token;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.GsonRequest;
import com.garrano.api.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.Date;

public abstract class AbstractDataManager {
    public static Context sContext;
    protected static String sLang;
    protected static String sImgSize;
    protected static String sCMSBaseUrl;
    protected static String sBrand;
    protected static String sDevice;
    protected static boolean sLogoutInProgress;
    protected final static String PARAM_DETAIL_POSTER_IMAGE_SIZE = "cover:200:288";

    private static final String ANONYMOUS_REFRESH_TOKEN = "anonymous_refresh_token";
    private static final String ANONYMOUS_REFRESH_TOKEN_EXPIRATION = "anonymous_refresh_token_expiration";

    /*****Volley****/
    private static final String DEFAULT_CACHE_DIR = "volley";
    /**
     * Number of network dispatcher threads the queue starts.
     */
    private static final int THREAD_POOL_SIZE = 6;
    /**
     * Disk cache limit of 50 MiB (50 * 1024 * 1024 = 52,428,800 bytes).
     */
    private static final int DEFAULT_DISK_USAGE_BYTES = 50 * 1024 * 1024;
    private static RequestQueue mRequestQueue;

    /**
     * Builds the queue on first use from sContext and then reuses it for all instances, since the
     * field is static.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = newRequestQueue(sContext);
        }
        return mRequestQueue;
    }

    private static RequestQueue newRequestQueue(Context context) {
        Log.d("dev", "newRequestQueue");
        File cacheDir = getCacheDir(context);

        // Creates the "volley" directory so the disk cache has a place to write.
        cacheDir.mkdirs();

        HttpStack stack = new HurlStack();
        Network network = new BasicNetwork(stack);
        DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, DEFAULT_DISK_USAGE_BYTES);
        // Joins the HTTP stack and the disk cache into one queue, which must be started before it
        // dispatches anything.
        RequestQueue queue = new RequestQueue(diskBasedCache, network, THREAD_POOL_SIZE);
        queue.start();
        return queue;
    }

    public static File getCacheDir(Context context) {
        // Uses external cache storage when it is available, otherwise the internal app cache, with
        // a "volley" subfolder in either case.
        File rootCache = context.getExternalCacheDir();
        if (rootCache == null) {
            Log.d("newRequestQueue", "Can't find External Cache Dir, " +
                    "switching to application specific cache directory");
            // Can't find the external dir - switch to an application specific cache directory
            rootCache = context.getCacheDir();
        }
        File cacheDir = new File(rootCache, DEFAULT_CACHE_DIR);

        return cacheDir;
    }
    /************/

    public <T> void addToRequestQueue(final Request<T> req, final String tag) {
        // The tag must not be null. It is matched, ignoring case, against the string form of the
        // listed REQUEST_TAG constants.
        if (tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.SUBSCRIPTION_ADD)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.SUBSCRIPTION_REMOVE)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.SUBSCRIPTION_MY)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.CONTENT_MEDIA_URL)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.CONTENT_USER_CONTENT)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.CONTENT_ADD_WATCHLIST)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.CONTENT_BOOKMARK_RATING)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.CONTENT_SEND_PLAYBACKOFFSET)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.STAR_RATING)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.VOUCHER_ACTIVE)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.PLAYBACK_START)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.WATCHING)) ||
                tag.equalsIgnoreCase(String.valueOf(APIConstant.REQUEST_TAG.PLAY_STATISTIC))) {      //requests that need authorization check the refresh token first
            // While a logout is under way, authorized requests are neither queued nor reported
            // back to any listener.
            if (!sLogoutInProgress) {
                checkAuthTokenValidation(new OnTokenReadyListener() {
                    @Override
                    public void onReady(Token token) {
                        // The request is queued before the broadcast, whether the token was still
                        // valid (null) or freshly fetched.
                        addToRequestQueBase(req, tag);
                        if (token != null) {
                            Intent intent = new Intent("com.talrimex.mytv.refreshTokenRefreshed");
                            intent.setPackage(sContext.getPackageName());
                            intent.putExtra("token", token);
                            sContext.sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onTokenExpired() {
                        // Set before cancelling, so any authorized request that arrives later is
                        // refused. Nothing here clears the flag again.
                        sLogoutInProgress = true;
                        cancelAll(null);
                        Intent intent = new Intent("com.talrimex.mytv.refreshTokenExpired");
                        sContext.sendBroadcast(intent);
                    }
                });
            }
        } else {
            addToRequestQueBase(req, tag);
        }
    }

    private <T> void addToRequestQueBase(Request<T> req, String tag) {
        // Gives a 30 s timeout and one retry. With a multiplier of 1 the retry also waits 30 s, so
        // a request takes at most two attempts.
        req.setRetryPolicy(new DefaultRetryPolicy(
                30000, // timeout in ms
                1, // number of retries
                1f));   // back off multiplier
        // The tag lets cancelAll and cancelRequest find this request later.
        req.setTag(tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public void cancelAll(APIConstant.REQUEST_TAG tag) {
        if (tag == null)//cancel all
        {
            // A filter that accepts every request cancels all of them, whatever their tag.
            getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        } else {
            // Matches the string form stored by addToRequestQueBase.
            getRequestQueue().cancelAll(String.valueOf(tag));
        }
    }

    public void cancelRequest(String reqTag) {
        getRequestQueue().cancelAll(reqTag);
    }

    public interface OnTokenReadyListener {
        void onReady(Token token);

        void onTokenExpired();
    }

    public void updateRefreshToken(final OnTokenReadyListener listener, String refreshToken) {
        // The refresh token is placed into the query string as given, with no encoding.
        String url = WebCMSDataManager.getInstance().getAPISecurityUrl() + "AccessToken?refreshToken=%refreshToken";
        url = url.replace("%refreshToken", refreshToken);

        GsonRequest<Token> req = new GsonRequest<>(
                Request.Method.GET, url, Token.class, "Content"
                , -1
                , response -> {
            if (listener != null) {
                if (response != null) {
                    // The expiry is read as epoch seconds and converted to milliseconds for
                    // logging, e.g. "3600" becomes 3,600,000 ms. A non-numeric value throws here,
                    // before the listener is called.
                    long millisecond = Long.parseLong(response.tokenExpiration) * 1000;
                    String date_format = "MM/dd/yyyy hh:mm:ss";
                    String dateString = DateFormat.format(date_format, new Date(millisecond)).toString();
                    Log.d("refreshtoken", "tokenexpiration: " + dateString);
                    listener.onReady(response);
                } else {
                    listener.onTokenExpired();
                }
            }
        }, error -> {
            // Uses the error message, or else the raw response body, or else an empty string.
            String message = error != null && error.getMessage() != null ? error.getMessage()
                    : (error != null && error.networkResponse != null && error.networkResponse.data != null
                    ? new String(error.networkResponse.data) : "");
            Log.e("refresh", message);
            if (listener != null) {
                listener.onTokenExpired();
            }
        });
        // REFRESH_TOKEN is not in the authorized list, so this call goes straight to the queue and
        // does not check the token again.
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.REFRESH_TOKEN));
    }

    private void checkAuthTokenValidation(OnTokenReadyListener listener) {
        String refreshToken = SharedPreferencesUtil.getStringStore(sContext, ANONYMOUS_REFRESH_TOKEN, "");
        // A missing expiry defaults to 0, so the token is treated as expired. Times are compared
        // in seconds.
        long expTime = SharedPreferencesUtil.getLongStore(sContext, ANONYMOUS_REFRESH_TOKEN_EXPIRATION, 0);
        long currentTimeInSecLong = System.currentTimeMillis() / 1000;
        if (currentTimeInSecLong >= expTime) {
            if (refreshToken != null && !refreshToken.equalsIgnoreCase("")) {
                updateRefreshToken(listener, refreshToken);
            } else {
                if (listener != null) {
                    listener.onTokenExpired();
                }
            }
        } else {
            if (listener != null) {
                // A null token means the stored one is still valid and nothing needs to be
                // broadcast.
                listener.onReady(null);
            }
        }
    }
}
