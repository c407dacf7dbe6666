/*
 * Callbacks reporting the user's custom data, a PIN update's result with its PIN, and an age
 * check.
 */
package com.garrano.api.datamanager;

import com.garrano.api.data.User;

public interface CustomDataManagerDelegate {
    void finishGetUserInfoCustomData(User.CustomData customData);
    void finishUpdateUserPin(boolean ok, String pin);
    void finishVerifyUserAge(boolean ok);
}
