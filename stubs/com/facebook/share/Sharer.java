package com.facebook.share;

/** Plain stand-in of the Facebook SDK (sign-in, share, app events): only the members the SDK calls. */
public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
