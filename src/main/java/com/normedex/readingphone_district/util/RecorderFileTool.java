/*
 * Creates an empty .wav file in the cache folder for a new recording. The name is built from rec_,
 * the current time to the second and the signed-in user's id, so MyApplication.currentUser must be
 * set.
 */
package com.normedex.readingphone_district.util;

import android.text.format.DateFormat;

import com.zalvarel.lutil.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class RecorderFileTool {

    public static File getDefaultRecorderFile() throws IOException {
        final String fileName = "rec_" +
                DateFormat.format("yy_MM_dd_HHmmss", System.currentTimeMillis()) +
                "_" + MyApplication.currentUser.id + ".wav";
        File file = new File(FileUtil.getCacheFolder(), fileName);
        FileUtil.createFile(file);
        return file;
    }

}
