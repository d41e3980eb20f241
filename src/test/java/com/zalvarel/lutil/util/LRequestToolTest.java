/*
 * Runs LRequestTool against a local JDK HttpServer with three paths: /echo, /missing and /file.
 * /echo sends back method, raw query, Content-Type and body joined by "|", so tests split its
 * answer and read the fields by index 0 to 3. /missing answers 404 with a body, and /file serves
 * FILE, sent chunked when the path ends in "chunked". The test class itself is both listener
 * types, and it collects callbacks into lists that the tests poll. answer pops responses in
 * arrival order.
 */
package com.zalvarel.lutil.util;

import android.os.Looper;

import com.normedex.readingphone_district.AppTestSupport;
import com.normedex.readingphone_district.entity.RankList;
import com.sun.net.httpserver.HttpServer;
import com.zalvarel.lutil.entity.LResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Requests and downloads against a local server that echoes what it was sent. */
@RunWith(RobolectricTestRunner.class)
public class LRequestToolTest extends AppTestSupport implements LRequestTool.OnResponseListener, LRequestTool.OnDownloadListener {

    /**
     * 20000 zero bytes, enough for several progress callbacks.
     */
    private static final byte[] FILE = new byte[20000];
    private HttpServer server;
    private String root;
    private final List<LResponse> responses = new ArrayList<>();
    private final List<Float> progress = new ArrayList<>();
    private final List<LResponse> downloads = new ArrayList<>();
    /**
     * Each test instance builds its own tool, with this class as its response listener.
     */
    private final LRequestTool tool = new LRequestTool(this);

    @Before
    public void startEchoServer() throws Exception {
        // Port 0 lets the system pick a free port; root is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = (exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, 4);
            exchange.getResponseBody().write("gone".getBytes());
            exchange.close();
        });
        server.createContext("/file", exchange -> {
            boolean chunked = exchange.getRequestURI().getPath().endsWith("chunked");
            // A length of 0 makes HttpServer use chunked encoding, so the client gets no
            // Content-Length.
            exchange.sendResponseHeaders(200, chunked ? 0 : FILE.length);
            exchange.getResponseBody().write(FILE);
            exchange.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
        tool.setOnDownloadListener(this);
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    @Override
    public void onResponse(LResponse response) {
        // Responses must be delivered on the main looper, not on the request thread.
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        responses.add(response);
    }

    @Override
    public void onStartDownload(LResponse response) {
        downloads.add(response);
    }

    @Override
    public void onDownloading(float fraction) {
        progress.add(fraction);
    }

    @Override
    public void onDownloaded(LResponse response) {
        downloads.add(response);
    }

    /**
     * Blocks until a response arrives and removes the oldest one, so two requests read back in
     * order.
     */
    private LResponse answer() {
        waitUntil(() -> !responses.isEmpty());
        return responses.remove(0);
    }

    @Test
    public void getSendsTheParamsInTheQueryAndAnErrorKeepsItsBody() {
        HashMap<String, Object> params = new HashMap<>();
        // The encoded query expects UTF-8 percent escapes, with the space as + and & as %26, so
        // the value can't split the query.
        params.put("q", "春 晓&");
        params.put("page", 2);
        tool.doGet(root + "/echo", params, 7);
        LResponse echo = answer();
        assertEquals(7, echo.requestCode);
        assertEquals(200, echo.responseCode);
        String query = echo.body.split("\\|")[1];
        assertTrue(query, query.contains("q=%E6%98%A5+%E6%99%93%26") && query.contains("page=2"));

        tool.doGet(root + "/missing", new HashMap<>(), 8);
        LResponse missing = answer();
        assertEquals(404, missing.responseCode);
        // An error status still carries the server's body.
        assertEquals("gone", missing.body);
    }

    @Test
    public void postSendsAFormAndAFileGoesAsMultipart() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // An enum value goes out by its name, here week.
        params.put("rank_list", RankList.RankListType.week);
        params.put("comment", "好");
        tool.doPost(root + "/echo", params, 1);
        String[] form = answer().body.split("\\|");
        assertEquals("POST", form[0]);
        assertTrue(form[2].startsWith("application/x-www-form-urlencoded"));
        assertTrue(form[3], form[3].contains("rank_list=week") && form[3].contains("comment=%E5%A5%BD"));

        File recording = File.createTempFile("rec", ".wav");
        Files.write(recording.toPath(), "RIFF-data".getBytes());
        // A File among the params switches the request to multipart/form-data, with the file as
        // its own part named by its key.
        params.put("file_url", recording);
        tool.doPut(root + "/echo", params, 2);
        String[] multipart = answer().body.split("\\|");
        assertEquals("PUT", multipart[0]);
        assertTrue(multipart[2].startsWith("multipart/form-data; boundary="));
        assertTrue(multipart[3].contains("name=\"file_url\"; filename=\"" + recording.getName() + "\""));
        assertTrue(multipart[3].contains("\r\n\r\nRIFF-data\r\n"));
        assertTrue(multipart[3].contains("name=\"rank_list\"\r\n\r\nweek\r\n"));
    }

    @Test
    public void anUnreachableServerAnswersWithItsReason() {
        // Nothing is expected to listen on port 1, so the connection fails before any HTTP status.
        tool.doGet("http://127.0.0.1:1/api/grade.json", new HashMap<>(), 3);
        LResponse refused = answer();
        assertNotEquals(200, refused.responseCode);
        // The response body carries the failure reason rather than being empty.
        assertTrue(refused.body.length() > 0);
    }

    @Test
    public void downloadReportsTheFractionOrTheKilobytesAndAFailureGoesToOnResponse() throws Exception {
        tool.download(root + "/file", 4);
        waitUntil(() -> downloads.size() == 2);
        // With a known length, each fraction lies in (0, 1] and the last one is exactly 1.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertTrue(progress.stream().allMatch(p -> p > 0 && p <= 1));
        assertEquals(FileUtil.getDownloadFile("/file"), downloads.get(1).downloadFile);
        assertArrayEquals(FILE, Files.readAllBytes(downloads.get(1).downloadFile.toPath()));

        progress.clear();
        tool.download(root + "/file/chunked", 5);
        waitUntil(() -> downloads.size() == 4);
        // Without a length, progress is negative kilobytes times 100: 20000 / 1024 × 100 ≈
        // -1953.13 at the end.
        assertEquals(-FILE.length / 1024f * 100, progress.get(progress.size() - 1), 0.01f);

        // A failed download goes to onResponse with its status, and no download callback fires, so
        // the count stays at 4.
        tool.download(root + "/missing", 6);
        assertEquals(404, answer().responseCode);
        assertEquals(4, downloads.size());
    }
}
