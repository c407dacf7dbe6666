package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's AppInviteContent: the app link an invite points to.
 */
public final class AppInviteContent {

    private String mApplinkUrl;

    public String getApplinkUrl() {
        return mApplinkUrl;
    }

    public static class Builder {
        private final AppInviteContent mContent = new AppInviteContent();

        public Builder setApplinkUrl(String applinkUrl) {
            mContent.mApplinkUrl = applinkUrl;
            return this;
        }

        public AppInviteContent build() {
            return mContent;
        }
    }
}
