package com.zalvarel.lutil.util;

import com.zalvarel.lutil.LUtil;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * The app's cache folder, made when missing.
     */
    public static File getCacheFolder() {
        File folder = LUtil.getContext().getCacheDir();
        if (!folder.exists() && !folder.mkdirs())
            System.err.println("cache folder cannot be made: " + folder);
        return folder;
    }

    /**
     * The cache file for a URL, named from the URL's path, so that "http://host/a/b.mp3" and
     * "/a/b.mp3" name the same file.
     */
    public static File getDownloadFile(String url) throws IOException {
        String path = url;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "" : path.substring(slash);
        }
        int query = path.indexOf('?');
        if (query >= 0)
            path = path.substring(0, query);
        String name = path.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.replace("_", "").length() == 0)
            throw new IOException("no file name in " + url);
        return new File(getCacheFolder(), name);
    }

    /**
     * Makes the file's parent folders and the file itself.
     */
    public static void createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs())
            throw new IOException("cannot make " + parent);
        if (!file.exists() && !file.createNewFile())
            throw new IOException("cannot make " + file);
    }
}
