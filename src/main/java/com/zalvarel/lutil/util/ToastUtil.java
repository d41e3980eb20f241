/*
 * Shows short toasts on the application context from LUtil, from a string resource, a plain
 * string, or a server error.
 */
package com.zalvarel.lutil.util;

import android.widget.Toast;

import com.zalvarel.lutil.LUtil;
import com.zalvarel.lutil.R;
import com.zalvarel.lutil.entity.LResponse;

public class ToastUtil {

    public static void show(int resId) {
        show(LUtil.getContext().getString(resId));
    }

    public static void show(String text) {
        Toast.makeText(LUtil.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 服务器错误, shown with the response code.
     */
    public static void serverErr(LResponse response) {
        // The response code is appended directly after the resource text, with no separator added
        // here.
        show(LUtil.getContext().getString(R.string.server_error_) + response.responseCode);
    }
}
