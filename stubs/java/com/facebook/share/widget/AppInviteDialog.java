package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog: starts, for a result, an activity for the action
 * "com.facebook.share.APP_INVITE" with the extra "applink_url". It can show only when some
 * activity on the device takes that action.
 */
public final class AppInviteDialog extends DialogBase<AppInviteDialog.Result> {

    private static final String ACTION = "com.facebook.share.APP_INVITE";

    public AppInviteDialog(Activity activity) {
        super(activity, 0xface + 3);
    }

    public static boolean canShow() {
        return new Intent(ACTION).resolveActivity(FacebookSdk.getApplicationContext().getPackageManager()) != null;
    }

    public void show(AppInviteContent content) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("applink_url", content.getApplinkUrl());
        startDialog(intent);
    }

    @Override
    Result createResult(Intent data) {
        return new Result(data != null ? data.getExtras() : null);
    }

    public static final class Result {
        private final Bundle mData;

        Result(Bundle data) {
            mData = data;
        }
    }
}
