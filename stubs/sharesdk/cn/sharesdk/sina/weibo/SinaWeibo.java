package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the ShareSDK platform of the same name (see cn.sharesdk.framework.Platform).
 */
public class SinaWeibo extends Platform {
    public SinaWeibo(Context context) {
        super(context);
    }
}
