/*
 * Reads and updates the user-profile custom data on the security API. A GET parses the data into
 * User.CustomData. PUTs with a small JSON body set the adult PIN or mark the age as verified. Each
 * outcome goes to one optional delegate, and nothing is reported if no delegate is set. All
 * requests use the queue and tagging inherited from AbstractDataManager.
 */
package com.garrano.api.datamanager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garrano.api.data.User;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.GsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDataManager extends AbstractDataManager {
    /**
     * The single receiver of results. Setting a new delegate replaces the old one.
     */
    private CustomDataManagerDelegate mDelegate;

    public void setDelegate(CustomDataManagerDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public void getUserInfoCustomData(String token) {
        // The token is appended to the URL without encoding.
        String url = WebCMSDataManager.getInstance().getAPISecurityUrl() + "userprofile/customdata?token=" + token;
        GsonRequest<User.CustomData> req = new GsonRequest<>(Request.Method.GET, url, User.CustomData.class, "Content",
                response -> {
                    if (mDelegate != null) {
                        mDelegate.finishGetUserInfoCustomData(response);
                    }
                }, error -> {
            // Guards against a null message. The delegate then gets null, which is how it tells a
            // failure apart from parsed data.
            Log.e("get custom data", error.getMessage() != null ? error.getMessage() : "");
            if (mDelegate != null) {
                mDelegate.finishGetUserInfoCustomData(null);
            }
        });
        req.setCacheMinutes(-1);
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.ADULT_GET_CUSTOM_DATA));
    }

    public void updateUserPin(String token, String newPin) {
        // The lambdas report the requested PIN back to the delegate, so it knows which value was
        // saved.
        final String _newPin = newPin;
        String url = WebCMSDataManager.getInstance().getAPISecurityUrl() + "userprofile/customdata?token=" + token;
        JSONObject params = new JSONObject();
        try {
            params.put("AdultPIN", newPin);
        } catch (JSONException e) {
            e.printStackTrace();
            if (mDelegate != null) {
                mDelegate.finishUpdateUserPin(false, _newPin);
            }
        }
        // The PIN is sent in the JSON body rather than the URL.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, params,
                response -> {
                    if (mDelegate != null) {
                        // Success means only that the server returned a non-null body.
                        mDelegate.finishUpdateUserPin(response != null, _newPin);
                    }
                }, error -> {
            if (mDelegate != null) {
                mDelegate.finishUpdateUserPin(false, _newPin);
            }
        });
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.ADULT_UPDATE_USER_PIN));
    }

    public void verifyUserAge(String token) {
        String url = WebCMSDataManager.getInstance().getAPISecurityUrl() + "userprofile/customdata?token=" + token;
        JSONObject params = new JSONObject();
        try {
            // The flag is sent as the string "true", not as a JSON boolean.
            params.put("AdultAgeVerified", "true");
        } catch (JSONException e) {
            e.printStackTrace();
            if (mDelegate != null) {
                mDelegate.finishVerifyUserAge(false);
            }
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, params,
                response -> {
                    if (mDelegate != null) {
                        // Reports success when any non-null response comes back. Errors report
                        // false.
                        mDelegate.finishVerifyUserAge(response != null);
                    }
                }, error -> {
            if (mDelegate != null) {
                mDelegate.finishVerifyUserAge(false);
            }
        });
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.ADULT_VERIFY_USER_AGE));
    }
}
