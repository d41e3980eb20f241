package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the ShareSDK platform of the same name (see cn.sharesdk.framework.Platform).
 */
public class WechatMoments extends Platform {
    public WechatMoments(Context context) {
        super(context);
    }
}
