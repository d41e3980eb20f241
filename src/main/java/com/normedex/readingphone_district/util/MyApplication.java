/*
 * Sets up process-wide state at start-up: LUtil gets the application context that ToastUtil and
 * FileUtil use, the image loader gets its default configuration, and currentUser holds the
 * signed-in user for the whole app.
 */
package com.normedex.readingphone_district.util;

import android.app.Application;

import com.normedex.readingphone_district.entity.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvarel.lutil.LUtil;

public class MyApplication extends Application {

    /**
     * The signed-in user, set by LoginActivity.
     */
    public static User currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        LUtil.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
