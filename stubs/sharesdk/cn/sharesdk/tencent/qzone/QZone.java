package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the ShareSDK platform of the same name (see cn.sharesdk.framework.Platform).
 */
public class QZone extends Platform {
    public QZone(Context context) {
        super(context);
    }
}
