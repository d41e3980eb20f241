package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the ShareSDK platform of the same name (see cn.sharesdk.framework.Platform).
 */
public class QQ extends Platform {
    public QQ(Context context) {
        super(context);
    }
}
