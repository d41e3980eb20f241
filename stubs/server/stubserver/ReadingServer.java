/*
 * Stand-in for the school reading server that the app calls (server.example over https;
 * reading.example, api.example and api.reading.example over http). It is not that server: a small
 * in-process server on the JDK's com.sun.net.httpserver, seeded from seed.json beside it, that
 * answers each endpoint the app calls from the request and its data, and keeps what is posted.
 * stubs/hosts points the four names at 127.0.0.1; server.p12 holds its self-signed certificate.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReadingServer {

    private static final int PAGE_SIZE = 15;
    private static final long DAY = 24L * 3600 * 1000;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Comparator<JsonObject> NEWEST_FIRST =
            Comparator.comparingLong((JsonObject r) -> r.get("created").getAsLong()).reversed();
    private static ReadingServer running;

    private final JsonObject seed;
    private final List<JsonObject> readings = new ArrayList<>();
    private final File files;
    private int lastReadingId;

    /**
     * Starts the server on 127.0.0.1 ports 80 and 443 once; when they are already bound (by this
     * server loaded in another class loader of the same run), that one is used.
     */
    public static synchronized void start() throws Exception {
        if (running != null) return;
        ReadingServer server = new ReadingServer(new File("stubs/server/seed.json"));
        HttpServer http = null;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http.createContext("/", server::handle);
            https.createContext("/", server::handle);
            http.start();
            https.start();
        } catch (BindException alreadyListening) {
            if (http != null) http.stop(0);
        }
        running = server;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private ReadingServer(File seedFile) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, JsonObject.class);
        }
        files = Files.createTempDirectory("reading-server").toFile();
        for (String list : new String[]{"articles", "photos", "reading_roles", "musics"})
            for (JsonElement e : seed.getAsJsonArray(list))
                for (String key : new String[]{"img_url", "stroke_url", "file_url"})
                    if (e.getAsJsonObject().has(key)) makeFile(e.getAsJsonObject().get(key).getAsString());
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("readings")) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("created", now - r.get("days_ago").getAsLong() * DAY);
            r.addProperty("read_aloud_file", "/uploads/seed_" + r.get("id").getAsInt() + ".wav");
            makeFile(r.get("read_aloud_file").getAsString());
            if (r.has("checker_id"))
                r.addProperty("rate_time", date(now - (r.get("days_ago").getAsLong() - 1) * DAY, "yyyy-MM-dd"));
            readings.add(r);
            lastReadingId = Math.max(lastReadingId, r.get("id").getAsInt());
        }
    }

    /** A one-second 440 Hz tone for a .wav path, a small picture of one colour for any other. */
    private void makeFile(String path) throws IOException {
        File file = new File(files, path);
        file.getParentFile().mkdirs();
        if (path.endsWith(".wav")) {
            int rate = 16000;
            byte[] wav = new byte[44 + rate * 2];
            for (int i = 0; i < rate; i++) {
                short sample = (short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000);
                wav[44 + 2 * i] = (byte) sample;
                wav[45 + 2 * i] = (byte) (sample >> 8);
            }
            writeWavHeader(wav, rate);
            Files.write(file.toPath(), wav);
        } else {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int x = 0; x < 16; x++)
                for (int y = 0; y < 16; y++) image.setRGB(x, y, color.getRGB());
            ImageIO.write(image, "png", file);
        }
    }

    private static void writeWavHeader(byte[] wav, int rate) {
        int dataLength = wav.length - 44;
        int[][] fields = {{4, 36 + dataLength, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, rate, 4},
                {28, rate * 2, 4}, {32, 2, 2}, {34, 16, 2}, {40, dataLength, 4}};
        System.arraycopy("RIFF".getBytes(), 0, wav, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, wav, 8, 8);
        System.arraycopy("data".getBytes(), 0, wav, 36, 4);
        for (int[] field : fields)
            for (int i = 0; i < field[2]; i++) wav[field[0] + i] = (byte) (field[1] >> (8 * i));
    }

    /** An answer other than 200, with its message as the body. */
    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] request = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            File upload = null;
            if (contentType != null && contentType.startsWith("multipart/form-data"))
                upload = parseMultipart(request, contentType.substring(contentType.indexOf("boundary=") + 9), params);
            else
                parseForm(new String(request, StandardCharsets.UTF_8), params);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                synchronized (this) {
                    body = answer(exchange.getRequestMethod(), path, params, upload).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                File file = new File(files, path);
                if (path.contains("..") || !file.isFile()) throw new Refusal(404, "no file " + path);
                body = Files.readAllBytes(file.toPath());
                type = path.endsWith(".wav") ? "audio/wav" : "image/png";
            }
        } catch (Refusal refusal) {
            code = refusal.code;
            body = ("{\"error\":\"" + refusal.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Puts the text parts into params and stores the file part, which it returns. */
    private File parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        File upload = null;
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
            if (next < 0) break;
            String part = text.substring(start + delimiter.length() + 2, next);
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher matcher = name.matcher(part.substring(0, Math.max(headersEnd, 0)));
            if (headersEnd > 0 && matcher.find()) {
                String content = part.substring(headersEnd + 4);
                if (matcher.group(3) != null) {
                    upload = File.createTempFile("upload", ".wav", files);
                    Files.write(upload.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                    params.put(matcher.group(1), matcher.group(3));
                } else {
                    params.put(matcher.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
        return upload;
    }

    private JsonElement answer(String method, String path, Map<String, String> p, File upload) throws IOException {
        switch (method + " " + path) {
            case "POST /api/login.json":
                for (JsonObject user : all("users"))
                    if (user.get("name").getAsString().equals(p.get("name")) && user.get("password").getAsString().equals(p.get("password")))
                        return person(user);
                throw new Refusal(401, "wrong name or password");
            case "GET /api/banners.json":
                return filter("articles", a -> seed.getAsJsonArray("banners").contains(a.get("id")));
            case "GET /api/grade.json":
            case "GET /api/grade/grades.json":
                return seed.get("grades");
            case "GET /api/districts.json":
                return seed.get("districts");
            case "GET /api/subjects.json":
                return seed.get("subjects");
            case "GET /api/music_styles.json":
                return seed.get("music_styles");
            case "GET /api/photo_styles.json":
                return seed.get("photo_styles");
            case "GET /api/reading_roles.json":
                return seed.get("reading_roles");
            case "GET /api/articles.json":
                return paged(filter("articles", a -> is(p, "library_id", a) && is(p, "grade_id", a)), p);
            case "GET /api/schools.json":
                known(p, "district_id", "districts");
                return filter("schools", s -> is(p, "district_id", s));
            case "GET /api/schools/team_classes.json":
                known(p, "school_id", "schools");
                known(p, "grade_id", "grades");
                return filter("team_classes", c -> is(p, "school_id", c) && is(p, "grade_id", c));
            case "GET /api/musics.json":
                return inStyle("musics", "music_style", "music_styles", p);
            case "GET /api/photo.json":
                return inStyle("photos", "background_imgs_style", "photo_styles", p);
            case "GET /api/results.json":
                return results(p);
            case "POST /api/results.json":
                return upload(p, upload);
            case "POST /api/article_rates.json":
                JsonObject commented = reading(p.get("read_aloud_id"));
                commented.addProperty("comment", p.get("comment"));
                return result(commented, p);
            case "POST /api/praise.json":
                return praise(p);
            case "GET /api/rank.json":
            case "GET /api/recommend.json":
                return ranked(path.endsWith("rank.json"), p);
        }
        Matcher rate = Pattern.compile("/api/results/(\\d+)\\.json").matcher(path);
        if (method.equals("PUT") && rate.matches()) {
            JsonObject teacher = asker(p);
            if (teacher == null || !teacher.get("is_teacher").getAsBoolean())
                throw new Refusal(403, "only a teacher rates");
            JsonObject reading = reading(rate.group(1));
            reading.addProperty("rate", Integer.parseInt(p.get("rate")));
            reading.add("checker_id", teacher.get("id"));
            reading.addProperty("rate_time", date(System.currentTimeMillis(), "yyyy-MM-dd"));
            return result(reading, p);
        }
        throw new Refusal(404, "no endpoint " + method + " " + path);
    }

    /** The list's items in the style that key_id asks for, or all, each with its style's name as key. */
    private JsonArray inStyle(String list, String key, String styles, Map<String, String> p) {
        known(p, key + "_id", styles);
        JsonArray items = filter(list, o -> is(p, key + "_id", o));
        for (JsonElement item : items)
            item.getAsJsonObject().add(key, byId(styles, item.getAsJsonObject().get(key + "_id")).get("name"));
        return items;
    }

    private JsonElement results(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject asker = asker(p);
        if (asker == null) throw new Refusal(404, "no user");
        for (JsonObject r : readings) {
            JsonObject reader = byId("users", r.get("user_id"));
            boolean mine = reader == asker;
            boolean myPupil = asker.get("is_teacher").getAsBoolean() && !reader.get("is_teacher").getAsBoolean()
                    && schoolOf(reader).equals(schoolOf(asker));
            if (mine && !asker.get("is_teacher").getAsBoolean() || myPupil) list.add(r);
        }
        list.sort(NEWEST_FIRST);
        return page(list, p);
    }

    private JsonElement upload(Map<String, String> p, File file) {
        JsonObject reader = asker(p);
        if (reader == null || file == null) throw new Refusal(400, "a user and a file_url file are needed");
        byId("articles", p.get("article_id"));
        byId("photos", p.get("background_img_id"));
        byId("reading_roles", p.get("reading_role_id"));
        JsonObject r = new JsonObject();
        r.addProperty("id", ++lastReadingId);
        r.add("user_id", reader.get("id"));
        r.addProperty("article_id", Integer.parseInt(p.get("article_id")));
        r.addProperty("photo_id", Integer.parseInt(p.get("background_img_id")));
        r.addProperty("reading_role_id", Integer.parseInt(p.get("reading_role_id")));
        r.addProperty("music_id", Integer.parseInt(p.get("music_id")));
        r.addProperty("reading_time", Integer.parseInt(p.get("reading_time")));
        r.add("praised_by", new JsonArray());
        r.addProperty("rate", 0);
        r.addProperty("created", System.currentTimeMillis());
        String stored = "/uploads/reading_" + lastReadingId + ".wav";
        if (!file.renameTo(new File(files, stored))) throw new Refusal(500, "upload not stored");
        r.addProperty("read_aloud_file", stored);
        readings.add(r);
        JsonObject answer = new JsonObject();
        answer.addProperty("read_aloud_id", lastReadingId);
        return answer;
    }

    private JsonElement praise(Map<String, String> p) {
        JsonObject user = asker(p);
        if (user == null) throw new Refusal(400, "no user");
        JsonArray praisedBy = reading(p.get("read_aloud_id")).getAsJsonArray("praised_by");
        JsonObject answer = new JsonObject();
        if (praisedBy.contains(user.get("id"))) {
            answer.addProperty("text", "已经赞过了");
        } else {
            praisedBy.add(user.get("id"));
            answer.addProperty("text", "点赞成功");
        }
        return answer;
    }

    /** rank: within the rank_list period, most praised first; recommend: newest first. */
    private JsonElement ranked(boolean rank, Map<String, String> p) {
        long since = 0;
        if (rank) {
            String period = p.getOrDefault("rank_list", "all");
            if (!period.matches("week|month|all")) throw new Refusal(404, "no rank list " + period);
            since = System.currentTimeMillis() - (period.equals("week") ? 7 : period.equals("month") ? 30 : 100000) * DAY;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : readings) {
            JsonObject reader = byId("users", r.get("user_id"));
            JsonObject teamClass = reader.has("team_class_id") ? byId("team_classes", reader.get("team_class_id")) : null;
            JsonObject school = byId("schools", schoolOf(reader));
            if (r.get("created").getAsLong() >= since
                    && is(p, "subject_id", byId("articles", r.get("article_id")))
                    && is(p, "district_id", school) && matches(p, "school_id", school.get("id"))
                    && matches(p, "grade_id", teamClass == null ? null : teamClass.get("grade_id"))
                    && matches(p, "team_class_id", teamClass == null ? null : teamClass.get("id")))
                list.add(r);
        }
        list.sort(rank ? Comparator.comparingInt((JsonObject r) -> -r.getAsJsonArray("praised_by").size())
                .thenComparing(NEWEST_FIRST) : NEWEST_FIRST);
        return page(list, p);
    }

    private JsonArray page(List<JsonObject> readingList, Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject r : readingList) out.add(result(r, p));
        return paged(out, p);
    }

    /** The app's Result: the reading with its article, reader, role, photo, checker and comment. */
    private JsonObject result(JsonObject r, Map<String, String> p) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "read_aloud_file", "rate", "rate_time"})
            if (r.has(key)) out.add(key, r.get(key));
        out.addProperty("created_at", date(r.get("created").getAsLong(), "yyyy-MM-dd HH:mm"));
        out.addProperty("praise", r.getAsJsonArray("praised_by").size());
        JsonObject asker = asker(p);
        out.addProperty("is_praised", asker != null && r.getAsJsonArray("praised_by").contains(asker.get("id")));
        out.add("article", byId("articles", r.get("article_id")));
        JsonObject reader = byId("users", r.get("user_id"));
        out.add(reader.get("is_teacher").getAsBoolean() ? "teacher" : "student", person(reader));
        out.add("reading_role", byId("reading_roles", r.get("reading_role_id")));
        out.add("photo", byId("photos", r.get("photo_id")));
        if (r.has("checker_id")) {
            JsonObject checker = new JsonObject();
            checker.add("teacher_name", byId("users", r.get("checker_id")).get("name"));
            out.add("checker", checker);
        }
        if (r.has("comment")) {
            JsonObject comment = new JsonObject();
            comment.add("comment", r.get("comment"));
            comment.add("student_id", r.get("user_id"));
            comment.add("article_id", r.get("article_id"));
            out.add("comment", comment);
        }
        return out;
    }

    /** A user as the app sees it: a pupil with class, school and district names. */
    private JsonObject person(JsonObject user) {
        JsonObject out = new JsonObject();
        out.add("id", user.get("id"));
        out.add("name", user.get("name"));
        out.add("is_teacher", user.get("is_teacher"));
        if (user.has("team_class_id")) {
            JsonObject school = byId("schools", schoolOf(user));
            out.add("team_class", byId("team_classes", user.get("team_class_id")).get("name"));
            out.add("school", school.get("name"));
            out.add("district", byId("districts", school.get("district_id")).get("name"));
        }
        return out;
    }

    private JsonElement schoolOf(JsonObject user) {
        return user.has("school_id") ? user.get("school_id")
                : byId("team_classes", user.get("team_class_id")).get("school_id");
    }

    /** The asking user, named by student_id or teacher_id, or null. */
    private JsonObject asker(Map<String, String> p) {
        String id = p.containsKey("teacher_id") ? p.get("teacher_id") : p.get("student_id");
        return id == null ? null : byId("users", id);
    }

    private JsonObject reading(String id) {
        for (JsonObject r : readings)
            if (r.get("id").getAsString().equals(id)) return r;
        throw new Refusal(404, "no reading " + id);
    }

    private List<JsonObject> all(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(list)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject byId(String list, Object id) {
        String wanted = id instanceof JsonElement ? ((JsonElement) id).getAsString() : String.valueOf(id);
        for (JsonObject o : all(list))
            if (o.get("id").getAsString().equals(wanted)) return o;
        throw new Refusal(404, "no " + list + " " + wanted);
    }

    private void known(Map<String, String> p, String key, String list) {
        if (p.containsKey(key)) byId(list, p.get(key));
    }

    private JsonArray filter(String list, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject o : all(list))
            if (keep.test(o)) out.add(o.deepCopy());
        return out;
    }

    /** True when the request does not filter by key, or the object's key has the value asked. */
    private static boolean is(Map<String, String> p, String key, JsonObject o) {
        return matches(p, key, o.get(key));
    }

    private static boolean matches(Map<String, String> p, String key, JsonElement value) {
        return !p.containsKey(key) || value != null && value.getAsString().equals(p.get(key));
    }

    /** Page 1 is the first 15; without a page, the whole list. */
    private static JsonArray paged(JsonArray list, Map<String, String> p) {
        if (!p.containsKey("page")) return list;
        int from = (Integer.parseInt(p.get("page")) - 1) * PAGE_SIZE;
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, list.size()); i++) out.add(list.get(i));
        return out;
    }

    private static String date(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
