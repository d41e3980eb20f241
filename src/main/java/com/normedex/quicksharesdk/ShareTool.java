/*
 * Copies a Shareable's title, content, full image URL and link into a share parameter set and
 * hands it to the one platform given at construction.
 */
package com.normedex.quicksharesdk;

import com.normedex.quicksharesdk.entity.Shareable;

import cn.sharesdk.framework.Platform;

/**
 * Shares a Shareable on one platform.
 */
public class ShareTool {
    Platform platform;
    Shareable shareable;

    public ShareTool(Platform platform, Shareable shareable) {
        this.platform = platform;
        this.shareable = shareable;
    }

    public void share() {
        // A fresh parameter set is built on every call, so one share never carries values from an
        // earlier one.
        Platform.ShareParams params = new Platform.ShareParams();
        params.title = shareable.title;
        params.text = shareable.content;
        params.imageUrl = shareable.imgFullUrl;
        params.url = shareable.url;
        platform.share(params);
    }
}
