package com.zalvarel.lutil;

import android.content.Context;

/**
 * Holds the application context that ToastUtil and FileUtil work with; init it once at start-up.
 */
public class LUtil {

    static Context context;

    public static void init(Context context) {
        LUtil.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
