package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

/**
 * Part of the Facebook SDK stand-in: what the share, message and invite dialogs have in common.
 * A dialog is an activity started for a result; its result comes back through the
 * CallbackManager: an "error" extra fails, RESULT_OK succeeds, anything else cancels. With no
 * activity to show it, the dialog fails at once.
 */
abstract class DialogBase<RESULT> {

    private final Activity mActivity;
    private final int mRequestCode;
    private FacebookCallback<RESULT> mCallback;

    DialogBase(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        mCallback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(mRequestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliverResult(resultCode, data);
                return true;
            }
        });
    }

    void startDialog(Intent intent) {
        try {
            mActivity.startActivityForResult(intent, mRequestCode);
        } catch (ActivityNotFoundException e) {
            if (mCallback != null) {
                mCallback.onError(new FacebookException("nothing on this device shows " + intent));
            }
        }
    }

    private void deliverResult(int resultCode, Intent data) {
        if (mCallback == null) {
            return;
        }
        String error = data != null ? data.getStringExtra("error") : null;
        if (error != null) {
            mCallback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK) {
            mCallback.onSuccess(createResult(data));
        } else {
            mCallback.onCancel();
        }
    }

    abstract RESULT createResult(Intent data);
}
