package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the ShareSDK platform of the same name (see cn.sharesdk.framework.Platform).
 */
public class Wechat extends Platform {
    public Wechat(Context context) {
        super(context);
    }
}
