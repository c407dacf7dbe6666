/*
 * Issues the API's account requests over Volley and reports each outcome to a registered delegate.
 * The requests cover credential login, guest and refresh-token sign-in, profile loading, password
 * change and reset, push-token upload and the phone-number lookup. Each method builds its URL from
 * an address held by WebCMSDataManager, wraps a GsonRequest whose success and error listeners call
 * the delegate, and queues it under a REQUEST_TAG. The delegate is read when the reply arrives,
 * and most replies are dropped when none is set; the two lookups answer the separate register
 * delegate instead. Each of the three sign-in paths clears sLogoutInProgress once a token arrives.
 */
package com.garrano.api.datamanager;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrano.api.R;
import com.garrano.api.data.MsisdnResult;
import com.garrano.api.data.Token;
import com.garrano.api.data.User;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.GsonRequest;

import java.util.HashMap;

public class UserDataManager extends AbstractDataManager {

    /**
     * Read inside each listener when the response arrives, so replacing or clearing it between the
     * call and the reply changes who is told.
     */
    private UserDataManagerDelegate mDelegate;
    /**
     * Receives only the results of the two getMsisdn calls; no other request touches it.
     */
    private UserDataManagerDelegate.UserRegisterDataManagerDelegate mRegisterDelegate;

    private String TAG = UserDataManager.class.getSimpleName();

    public void setDelegate(UserDataManagerDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRegisterDelegate(UserDataManagerDelegate.UserRegisterDataManagerDelegate delegate) {
        mRegisterDelegate = delegate;
    }

    public UserDataManagerDelegate getDelegate() {
        return mDelegate;
    }

    /**
     * Requests an access token with the credentials as query parameters. A parsed Token reports
     * success, while a null body or any Volley error reports finishLogin(false, null).
     */
    public void login(String username, String password) {
        // Joined, not templated: an encoded "+" (%2B) in a phone number would take the password's place.
        String url = WebCMSDataManager.getInstance().getAPISecurityUrl() + "accesstoken?login=" + Uri.encode(username)
                + "&password=" + Uri.encode(password) + "&rememberCredentials=true";

        GsonRequest<Token> request = new GsonRequest<>(Request.Method.GET, url, Token.class, "Content", -1,
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token response) {
                        if (mDelegate != null) {
                            if (response != null) {
                                // The logout-in-progress flag is cleared only once a token is in
                                // hand, so a failed attempt leaves it unchanged.
                                sLogoutInProgress = false;
                                mDelegate.finishLogin(true, response);
                            } else {
                                mDelegate.finishLogin(false, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("login", error.getMessage() != null ? error.getMessage() : "");
                if (mDelegate != null)
                    mDelegate.finishLogin(false, null);
            }
        });
        // Queued under USER_LOGIN, the same tag both anonymous sign-in requests use.
        addToRequestQueue(request, String.valueOf(APIConstant.REQUEST_TAG.USER_LOGIN));
    }

    /**
     * A null or empty refresh token goes straight to a new guest token; otherwise the refresh
     * token is tried first. For example, "" triggers GuestAccessToken, while "abc" first calls
     * AccessToken?refreshToken=abc and falls back to a guest token only if that fails.
     */
    public void loginAsAnonymous(String anonymouseRefreshToken) {
        if (TextUtils.isEmpty(anonymouseRefreshToken))
            createNewAnonymousToken();
        else
            loginAsAnonymousWithRefreshToken(anonymouseRefreshToken);
    }

    private void loginAsAnonymousWithRefreshToken(String anonymouseRefreshToken) {
        Log.d(TAG, "[loginAsAnonymousWithRefreshToken]");
        String urlStr = WebCMSDataManager.getInstance().getAPISecurityUrl() + "AccessToken?refreshToken=%refreshToken";
        // Replaces the %refreshToken marker with the token text exactly as it was passed in.
        String url = urlStr.replace("%refreshToken", anonymouseRefreshToken);

        GsonRequest<Token> request = new GsonRequest<>(Request.Method.GET, url, Token.class, "Content", -1,
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token response) {
                        // The guest-token fallback runs only when a delegate is set, so with none
                        // a failed refresh ends without any further request.
                        if (mDelegate != null) {
                            if (response != null) {
                                sLogoutInProgress = false;
                                mDelegate.finishLogin(true, response);
                            } else {
                                //failed to login with the access token: get a new anonymous token
                                createNewAnonymousToken();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("login", error.getMessage() != null ? error.getMessage() : "");
                if (mDelegate != null) {
                    //failed to login with the access token: get a new anonymous token
                    createNewAnonymousToken();
                }
            }
        });
        addToRequestQueue(request, String.valueOf(APIConstant.REQUEST_TAG.USER_LOGIN));
    }

    /**
     * Asks for a fresh guest token without credentials. As the last step of the fallback chain, it
     * reports failures as finishLogin(false, null) instead of retrying.
     */
    private void createNewAnonymousToken() {
        Log.d(TAG, "[createNewAnonymousToken]");
        String url = WebCMSDataManager.getInstance().getAPISecurityUrl() + "GuestAccessToken?rememberCredentials=true";

        GsonRequest<Token> request = new GsonRequest<>(Request.Method.GET, url, Token.class, "Content", -1,
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token response) {
                        if (mDelegate != null) {
                            if (response != null) {
                                sLogoutInProgress = false;
                                mDelegate.finishLogin(true, response);
                            } else {
                                mDelegate.finishLogin(false, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("login", error.getMessage() != null ? error.getMessage() : "");
                if (mDelegate != null)
                    mDelegate.finishLogin(false, null);
            }
        });
        addToRequestQueue(request, String.valueOf(APIConstant.REQUEST_TAG.USER_LOGIN));
    }

    /**
     * Loads the profile for the given access token and answers finishGetUserProfile with the
     * parsed User, or with false and null on an empty body or an error.
     */
    public void getUserProfile(String token) {
        String urlStr = WebCMSDataManager.getInstance().getAPISecurityUrl() + "userprofile?token=%token";
        String url = urlStr.replace("%token", token);

        GsonRequest<User> request = new GsonRequest<>(Request.Method.GET, url, User.class, "Content",
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User response) {
                        if (mDelegate != null) {
                            if (response != null) {
                                mDelegate.finishGetUserProfile(true, response);
                            } else {
                                mDelegate.finishGetUserProfile(false, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("login", error.getMessage() != null ? error.getMessage() : "");
                if (mDelegate != null)
                    mDelegate.finishGetUserProfile(false, null);
            }
        });
        addToRequestQueue(request, String.valueOf(APIConstant.REQUEST_TAG.USER_LOAD_PROFILE));
    }

    public void logout() {
    }

    /**
     * Sends both passwords in a PUT body and passes StatusMessage as the value to read from the
     * reply, with the access token appended to the query string.
     */
    public void changePassword(String token, final String currentPass, final String newPass) {
        String urlStr = WebCMSDataManager.getInstance().getAPISecurityUrl() + "userprofile/password?token=" + token;

        HashMap<String, String> params = new HashMap<>();
        params.put("CurrentPassword", currentPass);
        params.put("NewPassword", newPass);

        GsonRequest<String> request = new GsonRequest<>(Request.Method.PUT, urlStr, String.class, params, "StatusMessage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (mDelegate != null) {
                            // Trimmed and compared case-sensitively: "OK\n" counts as success,
                            // "Ok" does not.
                            if (response.trim().equals("OK"))
                                mDelegate.finishChangePassword(true);
                            else
                                mDelegate.finishChangePassword(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("change password", error.getMessage() != null ? error.getMessage() : "");
                if (mDelegate != null)
                    mDelegate.finishChangePassword(false);
            }
        });
        addToRequestQueue(request, String.valueOf(APIConstant.REQUEST_TAG.USER_CHANGE_PASSWORD));
    }

    /**
     * Registers the device's push token and device details via PUT. The user token is appended as
     * a query parameter only when it is not null, so an anonymous device reaches /pushtoken with
     * no query. Results are only logged, and no delegate is told.
     */
    public void sendDevicePushToken(String userToken, String pushToken) {
        String urlStr = WebCMSDataManager.getInstance().getConfig().urlsApiBaseUrl + "/pushtoken" + (userToken != null ? "?token=%token" : "");
        Log.d("test--", "push token: " + pushToken);
        String urlStringWithToken = userToken != null ? urlStr.replace("%token", userToken) : urlStr;

        // Operative System: Android
        String os = "1";
        // Each missing Build field falls back to the def_version_unknown string, so the
        // manufacturer, model, serial and os entries always hold a value.
        String serial = Build.SERIAL != null ? Build.SERIAL : sContext.getString(R.string.def_version_unknown);
        String model = Build.MODEL != null ? Build.MODEL : sContext.getString(R.string.def_version_unknown);
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : sContext.getString(R.string.def_version_unknown);

        HashMap<String, String> params = new HashMap<>();
        params.put("manufacturer", manufacturer);
        params.put("model", model);
        params.put("serial", serial);
        params.put("os", os);
        params.put("pushToken", pushToken);

        GsonRequest<String> request = new GsonRequest<>(Request.Method.PUT, urlStringWithToken, String.class, params, "StatusMessage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "push token update: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the body of an HTTP error reply is logged; an error without a response,
                // such as a failed connection, passes silently.
                if (error.networkResponse != null)
                    Log.d(TAG, "push token update error: " + new String(error.networkResponse.data));
            }
        });
        addToRequestQueue(request, String.valueOf(APIConstant.REQUEST_TAG.SEND_PUSH_TOKEN));
    }

    /**
     * Looks up the phone number without extra headers. A non-null result goes to finishGetMsisdn,
     * a null body is not reported at all, and an error reports finishGetMsisdn(null).
     */
    public void getMsisdn() {
        String urlStr = WebCMSDataManager.getInstance().getMsisdnApiUrl();

        GsonRequest<MsisdnResult> request = new GsonRequest<>(Request.Method.GET, urlStr, MsisdnResult.class, null,
                new Response.Listener<MsisdnResult>() {
                    @Override
                    public void onResponse(MsisdnResult response) {
                        if (mRegisterDelegate != null && response != null) {
                            String msisdn = response.msisdn;
                            mRegisterDelegate.finishGetMsisdn(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("get Msisdn", error.getMessage() != null ? error.getMessage() : "");
                if (mRegisterDelegate != null)
                    mRegisterDelegate.finishGetMsisdn(null);
            }
        });
        addToRequestQueue(request, String.valueOf(APIConstant.REQUEST_TAG.MSISDN_REQUEST));
    }

    /**
     * Performs the same lookup but sends the chosen number and the token as headers. Unlike the
     * no-argument form, a null body is passed on as finishGetMsisdn(null), and errors go to
     * getMsisdnError with the VolleyError itself.
     */
    public void getMsisdn(final String msisdnSelected, final String token) {
        String urlStr = WebCMSDataManager.getInstance().getMsisdnApiUrl();

        GsonRequest<MsisdnResult> request = new GsonRequest<MsisdnResult>(Request.Method.GET, urlStr, MsisdnResult.class,
                null, -1,
                new Response.Listener<MsisdnResult>() {
                    @Override
                    public void onResponse(MsisdnResult response) {
                        if (mRegisterDelegate != null && response != null) {
                            String msisdnString = response.msisdn;
                        }
                        if (mRegisterDelegate != null)
                            mRegisterDelegate.finishGetMsisdn(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("get Msisdn", error.getMessage() != null ? error.getMessage() : "");
                if (mRegisterDelegate != null) {
                    mRegisterDelegate.getMsisdnError(error);
                }
            }
        }) {
            @Override
            public HashMap<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                if (!TextUtils.isEmpty(msisdnSelected)) {
                    map.put("X-ZTE-MSISDN", msisdnSelected);
                }
                // The signature comes from Base64.DEFAULT with a closing newline, which no header value may hold.
                map.put("Authorization", "UUX " + token.trim());
                return map;
            }
        };
        addToRequestQueue(request, String.valueOf(APIConstant.REQUEST_TAG.MSISDN_REQUEST));
    }

    /**
     * Posts the email to base + instanceId + "/" + route + "/resetPassword" with no slash added
     * before the id, so the configured base must end in one. For example, a base ending in /sub/,
     * instance 7 and route en give /sub/7/en/resetPassword.
     */
    public void resetPassword(String email) {
        String urlStr = WebCMSDataManager.getInstance().getConfig().urlSubscriptionAPI;
        int instanceId = WebCMSDataManager.getInstance().getConfig().apiInstanceId;
        String defaultRoute = WebCMSDataManager.getInstance().getConfig().generalLangDefaultTn;
        urlStr = urlStr + instanceId + "/" + defaultRoute + "/resetPassword";

        HashMap<String, String> param = new HashMap<>();
        param.put("Email", email);
        param.put("METHOD", "TOKEN");

        GsonRequest<String> request = new GsonRequest<>(Request.Method.POST, urlStr, String.class, param, "StatusMessage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (mDelegate != null) {
                            Log.d(TAG, "Email exist");
                            // Any successful reply counts as success, and 200 is passed whatever
                            // the body holds.
                            mDelegate.finishResetPassword(true, 200);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDelegate != null) {
                    NetworkResponse responce = error.networkResponse;
                    // no response at all (e.g. no connection) is reported with status 0
                    mDelegate.finishResetPassword(false, responce != null ? responce.statusCode : 0);
                }
            }
        });
        request.setCacheMinutes(-1);
        // Shares the USER_CHANGE_PASSWORD tag with changePassword.
        addToRequestQueue(request, String.valueOf(APIConstant.REQUEST_TAG.USER_CHANGE_PASSWORD));
    }
}
