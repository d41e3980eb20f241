/*
 * Runs HTTP requests and file downloads on a shared cached thread pool and hands every result back
 * through a Handler on the main looper. doGet appends the encoded parameters to the URL, while
 * doPost and doPut write them as the body; all three go through request, which fills an LResponse
 * with the code and the body text. download streams a 200 answer into FileUtil's cache file and
 * reports start, progress and end to the OnDownloadListener, using onResponse only for other codes
 * and failures. The caller's request code is echoed in each LResponse so that one listener can
 * tell requests apart.
 */
package com.zalvarel.lutil.util;

import android.os.Handler;
import android.os.Looper;

import com.zalvarel.lutil.entity.LResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests off the main thread; every callback comes on the main thread. A request that
 * cannot connect answers onResponse with code -1 and the reason as body.
 */
public class LRequestTool {

    /**
     * One pool shared by every instance; a cached pool starts threads as needed, so concurrent
     * requests do not wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final String BOUNDARY = "----LRequestToolBoundary";

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread made the
     * instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnResponseListener onResponseListener;
    private OnDownloadListener onDownloadListener;

    public LRequestTool(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    public void doGet(String url, HashMap<String, Object> params, int requestCode) {
        String query = encode(params);
        // Empty or null params leave the URL unchanged. Otherwise the query is joined with "&" if
        // the URL already has one, so "a?x=1" with {y: 2} gives "a?x=1&y=2".
        request("GET", query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null, requestCode);
    }

    public void doPost(String url, HashMap<String, Object> params, int requestCode) {
        request("POST", url, params, requestCode);
    }

    public void doPut(String url, HashMap<String, Object> params, int requestCode) {
        request("PUT", url, params, requestCode);
    }

    private void request(final String method, final String url, final HashMap<String, Object> params, final int requestCode) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final LResponse response = newResponse(url, requestCode);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // A null map sends no body; doGet always passes null here, and doPost or doPut
                    // with null params also send none.
                    if (params != null)
                        writeBody(connection, params);
                    response.responseCode = connection.getResponseCode();
                    // For codes of 400 and up the body is read from the error stream, because
                    // getInputStream throws for them; a missing error stream leaves the body
                    // empty.
                    InputStream in = response.responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    response.body = in == null ? "" : read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    response.responseCode = -1;
                    response.body = e.toString();
                }
                respond(response);
            }
        });
    }

    /**
     * Saves the URL's file as FileUtil.getDownloadFile(url). onDownloading gets the fraction done,
     * or, when the length is unknown, minus a hundred times the KB received.
     */
    public void download(final String url, final int requestCode) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final LResponse response = newResponse(url, requestCode);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    response.responseCode = connection.getResponseCode();
                    // Only 200 counts as success: any other code, for example 204 or 206, goes to
                    // onResponse with the error text, and the download listener is not called.
                    if (response.responseCode != 200) {
                        InputStream error = connection.getErrorStream();
                        response.body = error == null ? "" : read(error);
                        respond(response);
                        return;
                    }
                    // onStartDownload gets the response before the file is made, so downloadFile
                    // is still unset at that point.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onDownloadListener != null)
                                onDownloadListener.onStartDownload(response);
                        }
                    });
                    // The length is -1 when the server sends none, which switches the progress to
                    // the negative KB form.
                    long length = connection.getContentLengthLong();
                    File file = FileUtil.getDownloadFile(url);
                    FileUtil.createFile(file);
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long received = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        received += n;
                        // For example, 512 KB of a 1024 KB file gives 0.5; with no known length,
                        // 512 KB gives -51200.
                        final float progress = length > 0 ? (float) received / length : -received / 1024f * 100;
                        // One runnable is posted per read of up to 8192 bytes, each carrying the
                        // progress captured at that moment.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (onDownloadListener != null)
                                    onDownloadListener.onDownloading(progress);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    // Set only after both streams are closed, so only the onDownloaded response
                    // carries the file.
                    response.downloadFile = file;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onDownloadListener != null)
                                onDownloadListener.onDownloaded(response);
                        }
                    });
                } catch (IOException e) {
                    response.responseCode = -1;
                    response.body = e.toString();
                    respond(response);
                }
            }
        });
    }

    private static LResponse newResponse(String url, int requestCode) {
        LResponse response = new LResponse();
        response.url = url;
        response.requestCode = requestCode;
        return response;
    }

    private void respond(final LResponse response) {
        post(new Runnable() {
            @Override
            public void run() {
                // The listener may be null, in which case the result is dropped.
                if (onResponseListener != null)
                    onResponseListener.onResponse(response);
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * A form, or multipart/form-data when a value is a File; every value goes as String.valueOf.
     */
    private static void writeBody(HttpURLConnection connection, HashMap<String, Object> params) throws IOException {
        boolean multipart = false;
        // A single File anywhere among the values switches the whole body to multipart.
        for (Object value : params.values())
            multipart |= value instanceof File;
        connection.setDoOutput(true);
        if (!multipart) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(encode(params).getBytes("UTF-8"));
            out.close();
            return;
        }
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = connection.getOutputStream();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            String disposition = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
            if (value instanceof File) {
                File file = (File) value;
                out.write((disposition + "; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // copy closes the file stream once it is written, leaving out open for the next
                // part.
                copy(new FileInputStream(file), out);
                out.write("\r\n".getBytes("UTF-8"));
            } else {
                out.write((disposition + "\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
            }
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String encode(HashMap<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        // A null map encodes to "", which doGet uses to leave the URL bare.
        if (params == null)
            return "";
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (builder.length() > 0)
                    builder.append('&');
                // Keys and values are URL-encoded in UTF-8, so spaces become "+" and {q: "a b"}
                // gives "q=a+b"; the order follows the HashMap's iteration, not the order of
                // insertion.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The whole body is buffered in memory and decoded as UTF-8, whatever charset the server
        // names.
        return out.toString("UTF-8");
    }

    /**
     * Writes all of in to out and closes in.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
    }

    public interface OnResponseListener {
        void onResponse(LResponse response);
    }

    public interface OnDownloadListener {
        void onStartDownload(LResponse response);

        void onDownloading(float progress);

        void onDownloaded(LResponse response);
    }
}
