package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: only its Result, what a share or message dialog returns.
 */
public interface Sharer {

    final class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }
    }
}
