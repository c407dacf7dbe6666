/*
 * Callback contract through which UserDataManager hands each request's outcome back to its caller,
 * with a nested interface for the phone-number lookup results.
 */
package com.garrano.api.datamanager;

import com.android.volley.VolleyError;
import com.garrano.api.data.MsisdnResult;
import com.garrano.api.data.Token;
import com.garrano.api.data.User;

public interface UserDataManagerDelegate {
    void finishLogin(boolean ok, Token token);
    void finishLogin(boolean ok, Token token, boolean fromRefreshToken);
    void finishLogout(boolean ok);
    void finishGetUserProfile(boolean ok, User user);
    void finishChangePassword(boolean ok);
    /**
     * errorCode is 200 on success, otherwise the HTTP status, or 0 when no response arrived.
     */
    void finishResetPassword(boolean ok, int errorCode);

    interface UserRegisterDataManagerDelegate {
        void finishGetMsisdn(MsisdnResult response);
        void getMsisdnError(VolleyError error);
    }
}
