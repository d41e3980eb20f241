package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK sharing service, which is not served here: a platform keeps what it
 * was asked to share, so a run can see it, and reaches no network.
 */
public abstract class Platform {

    /**
     * The platform that shared last.
     */
    public static Platform lastShared;

    public ShareParams sharedParams;

    protected Platform(Context context) {
    }

    public void share(ShareParams params) {
        sharedParams = params;
        lastShared = this;
    }

    public static class ShareParams {
        public String title;
        public String text;
        public String imageUrl;
        public String url;
    }
}
