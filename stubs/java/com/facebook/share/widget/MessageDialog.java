package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's MessageDialog: sends the link to the Messenger app
 * (ACTION_SEND to package com.facebook.orca, subject = title, text = url), started for a result.
 */
public final class MessageDialog extends DialogBase<Sharer.Result> {

    public MessageDialog(Activity activity) {
        super(activity, 0xface + 2);
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.orca");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
        intent.putExtra("description", content.getContentDescription());
        startDialog(intent);
    }

    @Override
    Sharer.Result createResult(Intent data) {
        return new Sharer.Result(null);
    }
}
