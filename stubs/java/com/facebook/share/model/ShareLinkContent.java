package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareLinkContent: a link with a title and a description, to share.
 */
public final class ShareLinkContent {

    private String mContentTitle;
    private String mContentDescription;
    private Uri mContentUrl;

    public String getContentTitle() {
        return mContentTitle;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public static class Builder {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentTitle(String contentTitle) {
            mContent.mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContent.mContentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContent.mContentUrl = contentUrl;
            return this;
        }

        /**
         * Unlike the SDK, whose build makes a new object, this returns one shared instance that
         * later setters change.
         */
        public ShareLinkContent build() {
            return mContent;
        }
    }
}
