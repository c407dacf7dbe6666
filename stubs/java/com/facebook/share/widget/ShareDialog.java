package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: starts, for a result, an activity for the action
 * "com.facebook.share.SHARE" with the link's "title", "description", "url" and the "mode". A
 * successful result may carry a "post_id" extra.
 */
public final class ShareDialog extends DialogBase<Sharer.Result> {

    public enum Mode {
        FEED
    }

    public ShareDialog(Activity activity) {
        super(activity, 0xface + 1);
    }

    public void show(ShareLinkContent content, Mode mode) {
        Intent intent = new Intent("com.facebook.share.SHARE");
        intent.putExtra("title", content.getContentTitle());
        intent.putExtra("description", content.getContentDescription());
        intent.putExtra("url", String.valueOf(content.getContentUrl()));
        intent.putExtra("mode", mode.name());
        startDialog(intent);
    }

    @Override
    Sharer.Result createResult(Intent data) {
        return new Sharer.Result(data != null ? data.getStringExtra("post_id") : null);
    }
}
