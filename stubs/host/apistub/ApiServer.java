// Stand-in for the app's API server, which can't be had: serves every call the app makes (see
// ../shared/API.md) on localhost with real state per token, plus the pages, images and update
// package it hands out URLs for.
// Dish recognition is beyond any package here: Photo/Upload_v2 does NOT look at the picture, it
// answers plainly from the small dish table below, keyed by the photo type (1-3).
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {

    /** Dish table standing in for recognition: type 1 dishes, 2 staple food, 3 fruit. Values per 100 g. */
    private static final String[][] DISHES = {
            {"1", "西红柿炒鸡蛋", "86", "5.2", "6.0", "3.5"},
            {"1", "宫保鸡丁", "197", "15.4", "12.3", "6.8"},
            {"1", "鱼香肉丝", "176", "10.2", "12.8", "5.6"},
            {"1", "麻婆豆腐", "128", "8.1", "9.0", "4.2"},
            {"1", "清炒西兰花", "45", "3.4", "2.1", "4.3"},
            {"2", "米饭", "116", "2.6", "0.3", "25.9"},
            {"2", "牛肉面", "130", "6.4", "2.6", "20.5"},
            {"2", "猪肉水饺", "240", "9.3", "11.4", "24.8"},
            {"2", "馒头", "223", "7.0", "1.1", "47.0"},
            {"2", "扬州炒饭", "188", "5.5", "6.7", "27.1"},
            {"3", "苹果", "53", "0.4", "0.2", "13.7"},
            {"3", "香蕉", "93", "1.4", "0.2", "22.0"},
            {"3", "橙子", "48", "0.8", "0.2", "11.1"},
            {"3", "西瓜", "31", "0.5", "0.3", "6.8"},
            {"3", "葡萄", "45", "0.4", "0.3", "10.3"},
    };
    private static final String[][] COMPONENTS = {{"热量", "千卡"}, {"蛋白质", "克"}, {"脂肪", "克"}, {"碳水化合物", "克"}};
    private static final String[] FAT_FIELDS = {"Sequence", "Weight", "Bmi", "BodyFat", "SkinFat", "VisceralFat",
            "MuscleRate", "BaseMetabolismRate", "BoneQuality", "WaterContent", "BodyAge", "Protein", "Number",
            "TestTime", "deviceAddress"};
    private static final long CASH_LIMIT_CENTS = 200;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();
    private static final Object LOCK = new Object();
    private static final Random RANDOM = new Random();
    private static State state = new State();

    // Test hooks (reset() puts them back).
    private static int updateVersionCode;
    private static boolean updateForce;
    private static String updateContent;
    private static long packetCents;
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static String lastSmsCode;

    static {
        reset();
    }

    private final HttpServer server;
    private final int port;
    private final CountDownLatch stopped = new CountDownLatch(1);

    private ApiServer(HttpServer server) {
        this.server = server;
        this.port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "apistub-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Starts the server on localhost:port, or returns the one already running there. A server left
     * on the port by another class loader (another Robolectric sandbox) is asked to stop first.
     */
    public static synchronized ApiServer start(int port) {
        ApiServer s = RUNNING.get(port);
        if (s != null) {
            return s;
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        for (int i = 0; ; i++) {
            try {
                s = new ApiServer(HttpServer.create(address, 0));
                break;
            } catch (BindException e) {
                if (i == 0) {
                    askToStop(port);
                } else if (i > 40) {
                    throw new IllegalStateException("port " + port + " is busy", e);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        RUNNING.put(s.port, s);
        System.out.println("[apistub] listening on " + s.url());
        return s;
    }

    public void stop() {
        synchronized (ApiServer.class) {
            if (RUNNING.get(port) == this) {
                RUNNING.remove(port);
            }
        }
        server.stop(0);
        stopped.countDown();
    }

    public String url() {
        return "http://localhost:" + port + "/";
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("api.port", 8866);
        start(port).stopped.await();
    }

    /** Forgets every user, file and code, and puts the hooks back to their defaults. */
    public static void reset() {
        synchronized (LOCK) {
            state = new State();
            updateVersionCode = 0;
            updateForce = false;
            updateContent = "1.修复已知问题\\n2.优化使用体验";
            packetCents = 118;
            SMS_CODES.clear();
            lastSmsCode = null;
        }
    }

    /** What Update/Android answers; the default versioncode 0 means no newer version. */
    public static void setUpdate(int versionCode, boolean force, String content) {
        synchronized (LOCK) {
            updateVersionCode = versionCode;
            updateForce = force;
            updateContent = content;
        }
    }

    /** The amount each red packet holds, in cents (default 118 = 1.18). */
    public static void setPacketCents(long cents) {
        synchronized (LOCK) {
            packetCents = cents;
        }
    }

    /** The last code "sent" to this mobile by User/BindMobile_GetSms, or null. */
    public static String smsCode(String mobile) {
        synchronized (LOCK) {
            return SMS_CODES.get(mobile);
        }
    }

    public static String lastSmsCode() {
        synchronized (LOCK) {
            return lastSmsCode;
        }
    }

    private static void askToStop(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/_stub/stop").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(1000);
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            // not one of ours; keep retrying the bind
        }
    }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final String msg;
        final Object data;

        Reply(int status, String msg, Object data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] bytes;
    }

    private static final java.util.concurrent.atomic.AtomicInteger IN_FLIGHT = new java.util.concurrent.atomic.AtomicInteger();

    /** Whether a request is being answered now. */
    public static boolean busy() {
        return IN_FLIGHT.get() > 0;
    }

    private void handle(HttpExchange ex) throws IOException {
        IN_FLIGHT.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
            } else if (path.startsWith("dist/html/")) {
                serveHtml(ex, path.substring(10));
            } else if (path.equals("_stub/stop")) {
                send(ex, 200, "text/plain", "bye".getBytes(StandardCharsets.UTF_8));
                new Thread(this::stop).start();
            } else {
                serveApi(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            IN_FLIGHT.decrementAndGet();
        }
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Part upload = null;
        if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
            for (Part part : parseMultipart(body, type)) {
                if (part.fileName != null) {
                    upload = upload == null ? part : upload;
                } else {
                    p.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
                }
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        Reply r;
        synchronized (LOCK) {
            r = call(path, p, upload);
        }
        boolean unknown = r == null;
        r = unknown ? error(-1, "接口不存在") : r;
        System.out.println("[apistub] " + ex.getRequestMethod() + " /" + path + " -> " + r.status
                + (r.msg.isEmpty() ? "" : " " + r.msg));
        send(ex, unknown ? 404 : 200, "application/json; charset=utf-8",
                GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (LOCK) {
            bytes = state.files.get(name);
        }
        if (bytes == null && name.matches("(slogan|avatar_\\d+|qrcode_\\d+)\\.png")) {
            bytes = png(0xFF000000 | name.hashCode() & 0xFFFFFF, 64);
        } else if (bytes == null && name.equals("app-update.apk")) {
            bytes = apk();
        }
        System.out.println("[apistub] GET /files/" + name + (bytes == null ? " -> 404" : ""));
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg"
                    : "application/octet-stream";
            send(ex, 200, type, bytes);
        }
    }

    private void serveHtml(HttpExchange ex, String name) throws IOException {
        String title;
        String body;
        switch (name) {
            case "About.html":
                title = "关于我们";
                body = "<p>拍照识菜，记录体脂，陪你吃得明白、活得健康。</p>";
                break;
            case "BodyFatHelp.html":
                title = "体脂秤使用帮助";
                body = "<p>1. 打开手机蓝牙。</p><p>2. 赤脚站上体脂秤，等待数值稳定。</p>"
                        + "<p><a href=\"BodyFatFaq.html\">常见问题</a></p>";
                break;
            case "BodyFatFaq.html":
                title = "常见问题";
                body = "<p>连接不上？请靠近体脂秤后重试。</p>";
                break;
            case "Invite.html":
                title = "邀请好友";
                body = "<p>快来一起拍照识菜吧！</p>";
                break;
            default:
                System.out.println("[apistub] GET /dist/html/" + name + " -> 404");
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        System.out.println("[apistub] GET /dist/html/" + name);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            return parts;
        }
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headersEnd = indexOf(body, blank, start);
            if (headersEnd >= 0 && headersEnd <= end) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.name = attribute(headers, "(?:^|[;\\s])name");
                part.fileName = attribute(headers, "filename");
                part.bytes = Arrays.copyOfRange(body, Math.min(headersEnd + 4, end), end);
                if (part.name != null) {
                    parts.add(part);
                }
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i)" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A solid-colour PNG, size x size. */
    static byte[] png(int argb, int size) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(argb >> 16 & 0xFF);
                    z.write(argb >> 8 & 0xFF);
                    z.write(argb & 0xFF);
                }
            }
            z.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
            chunk(o, "IHDR", header.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    /** The "update package": a small zip archive, not an installable app. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("stand-in.txt");
            entry.setTime(1767225600000L); // fixed, so every request serves the same bytes
            zip.putNextEntry(entry);
            zip.write("update package stand-in".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- calls ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Reply ok(Object data) {
        return new Reply(1, "", data);
    }

    private static Reply error(int status, String msg) {
        return new Reply(status, msg, map());
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String money(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    private static String one(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    /** The page (pageIndex from 1) of a list shown newest first. */
    private static <T> List<T> page(List<T> oldestFirst, Map<String, String> p, int defaultSize) {
        List<T> all = new ArrayList<>(oldestFirst);
        Collections.reverse(all);
        int size = Math.max(1, toInt(p.get("pageSize"), defaultSize));
        int from = (Math.max(1, toInt(p.get("pageIndex"), 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static List<String[]> dishesOfType(int type) {
        List<String[]> list = new ArrayList<>();
        for (String[] d : DISHES) {
            if (d[0].equals(String.valueOf(type))) {
                list.add(d);
            }
        }
        return list;
    }

    private static List<List<String>> components(String dishName) {
        List<List<String>> rows = new ArrayList<>();
        for (String[] d : DISHES) {
            if (d[1].equals(dishName)) {
                for (int i = 0; i < COMPONENTS.length; i++) {
                    rows.add(Arrays.asList(COMPONENTS[i][0], d[2 + i], COMPONENTS[i][1]));
                }
            }
        }
        return rows;
    }

    /** Grade of value against ascending limits: 1 below limits[0], 2 below limits[1], ... */
    private static int grade(double value, double... limits) {
        int g = 1;
        while (g <= limits.length && value >= limits[g - 1]) {
            g++;
        }
        return g;
    }

    private Map<String, Object> detail(State.User u, State.Fat f) {
        int i = u.fats.indexOf(f);
        double weight = f.num("Weight");
        boolean male = !"0".equals(u.gender);
        double bmi = f.num("Bmi");
        double fat = f.num("BodyFat");
        double visceral = f.num("VisceralFat");
        double muscle = f.num("MuscleRate");
        double water = f.num("WaterContent");
        double bone = f.num("BoneQuality");
        double last = i > 0 ? weight - u.fats.get(i - 1).num("Weight") : 0;
        double first = weight - u.fats.get(0).num("Weight");
        return map("dataId", f.dataId, "weight", one(weight), "testTime", f.testTime,
                "bmi", one(bmi), "bmiStatus", grade(bmi, 18.5, 24, 28),
                "bodyFat", one(fat), "bodyFatStatus", male ? grade(fat, 10, 15, 21, 26) : grade(fat, 17, 21, 28, 33),
                "boneQuality", one(bone), "boneQualityStatus", male ? grade(bone, 2.5, 3.2) : grade(bone, 1.8, 2.5),
                "muscleRate", one(muscle), "muscleRateStatus", male ? grade(muscle, 40, 60) : grade(muscle, 30, 50),
                "visceralFat", one(visceral), "visceralFatStatus", grade(visceral, 10, 15),
                "waterContent", one(water), "waterContentStatus", male ? grade(water, 55, 65) : grade(water, 45, 60),
                "compareToFirstTime", Math.round(first * 10) / 10.0,
                "compareToLastTime", Math.round(last * 10) / 10.0);
    }

    private Reply call(String path, Map<String, String> p, Part upload) {
        String base = url();
        switch (path) {
            case "User/Tourists":
                return ok(map("token", state.newUser().token));
            case "Update/Android":
                // Needs no token: the home screen checks before it has one.
                return ok(map("versioncode", updateVersionCode, "force", updateForce,
                        "updateContent", updateContent, "url", base + "files/app-update.apk"));
            default:
                break;
        }
        State.User u = state.byToken.get(p.getOrDefault("token", ""));
        if (u == null) {
            return error(-4, "登录信息已失效，请重新登录");
        }
        switch (path) {
            case "Home/Index":
                return ok(map("avatar", u.avatar, "nickname", u.nickname,
                        "slogens", map("author", "健康小贴士", "content", "管住嘴，迈开腿，健康每一天",
                                "imageUrl", base + "files/slogan.png"),
                        "bodyFatHelp", base + "dist/html/BodyFatHelp.html",
                        "isWxOAuth", u.openId != null, "isMobileOAuth", !u.mobile.isEmpty(),
                        "hasBodyData", u.hasBodyData()));
            case "User/WxOAuth": {
                String openId = p.get("openId");
                if (empty(openId) || empty(p.get("access_token"))) {
                    return error(-3, "授权参数不完整");
                }
                State.User w = state.byOpenId.get(openId);
                if (w == null) {
                    // A tourist keeps its token and data when it binds a new WeChat account.
                    w = u.openId == null ? u : state.newUser();
                    w.openId = openId;
                    w.nickname = "微信用户" + openId.substring(Math.max(0, openId.length() - 4));
                    w.avatar = base + "files/avatar_" + w.id + ".png";
                    state.byOpenId.put(openId, w);
                }
                return ok(map("touristsToken", w.token, "avatar", w.avatar, "nickname", w.nickname,
                        "hasBodyData", w.hasBodyData(), "mobileOAuth", !w.mobile.isEmpty()));
            }
            case "User/BodyData": {
                int year = toInt(u.birthday, 1);
                int age = year > 1 ? Calendar.getInstance().get(Calendar.YEAR) - year : 0;
                return ok(map("gender", u.gender, "height", u.height, "weight", u.weight,
                        "birthday", u.birthday, "age", age));
            }
            case "User/UpdateBodyData": {
                String birthday = p.get("birthday");
                String gender = p.get("gender");
                String height = p.get("height");
                String weight = p.get("weight");
                if (empty(birthday) || empty(gender) || empty(height) || empty(weight)) {
                    return error(-3, "请完善身体数据");
                }
                if (!birthday.trim().matches("\\d{4}") || !height.trim().matches("\\d+(\\.\\d+)?")
                        || !weight.trim().matches("\\d+(\\.\\d+)?")) {
                    return error(-1, "身体数据格式不正确");
                }
                u.birthday = birthday.trim();
                u.gender = "1".equals(gender.trim()) ? "1" : "0";
                u.height = height.trim();
                u.weight = weight.trim();
                return ok(map());
            }
            case "User/BindMobile_GetSms": {
                String mobile = p.getOrDefault("mobile", "").trim();
                if (!mobile.matches("1\\d{10}")) {
                    return error(-1, "请输入正确的手机号码");
                }
                String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
                String vToken = java.util.UUID.randomUUID().toString().replace("-", "");
                state.smsByVToken.put(vToken, new State.Sms(u, mobile, code));
                SMS_CODES.put(mobile, code);
                lastSmsCode = code;
                System.out.println("[apistub] SMS to " + mobile + ": 您的验证码是 " + code);
                return ok(map("vToken", vToken));
            }
            case "User/BindMobile_Validate": {
                String mobile = p.get("mobile");
                String vCode = p.get("vCode");
                String vToken = p.get("vToken");
                if (empty(mobile) || empty(vCode) || empty(vToken)) {
                    return error(-3, "请输入手机号码和验证码");
                }
                State.Sms sms = state.smsByVToken.get(vToken);
                if (sms == null || sms.user != u || !sms.mobile.equals(mobile.trim())) {
                    return error(-1, "验证码已失效，请重新获取");
                }
                if (!sms.code.equals(vCode.trim())) {
                    return error(-2, "验证码错误");
                }
                state.smsByVToken.remove(vToken);
                u.mobile = sms.mobile;
                return ok(map());
            }
            case "BodyFat/UploadData": {
                if (empty(p.get("Weight"))) {
                    return error(-3, "体脂数据不完整");
                }
                Map<String, String> fields = new LinkedHashMap<>();
                for (String k : FAT_FIELDS) {
                    fields.put(k, p.getOrDefault(k, ""));
                }
                String testTime = empty(p.get("TestTime")) ? State.now() : p.get("TestTime").trim();
                State.Fat f = new State.Fat(state.nextDataId++, fields, testTime);
                u.fats.add(f);
                return ok(map("dataId", f.dataId));
            }
            case "BodyFat/DataDetail": {
                int dataId = toInt(p.get("dataId"), 0);
                State.Fat found = dataId == 0 && !u.fats.isEmpty() ? u.fats.get(u.fats.size() - 1) : null;
                for (State.Fat f : u.fats) {
                    found = f.dataId == dataId ? f : found;
                }
                if (found == null) {
                    return dataId == 0 ? ok(map("dataId", 0)) : error(-1, "该条数据不存在");
                }
                return ok(detail(u, found));
            }
            case "BodyFat/DataList": {
                List<Object> list = new ArrayList<>();
                for (State.Fat f : page(u.fats, p, 20)) {
                    list.add(map("dataId", f.dataId, "testTime", f.testTime, "weight", one(f.num("Weight")),
                            "bodyFat", one(f.num("BodyFat"))));
                }
                return ok(map("dataList", list));
            }
            case "BodyFat/DelData": {
                if (empty(p.get("dataId"))) {
                    return error(-3, "请选择要删除的数据");
                }
                Set<String> ids = new HashSet<>(Arrays.asList(p.get("dataId").split("@item@")));
                if (!u.fats.removeIf(f -> ids.contains(String.valueOf(f.dataId)))) {
                    return error(-1, "数据不存在或已删除");
                }
                return ok(map());
            }
            case "Photo/Upload_v2":
            case "Photo/UploadAvatar": {
                if (upload == null || upload.bytes.length == 0) {
                    return error(-3, "请选择要上传的图片");
                }
                String ext = p.getOrDefault("extension", "png").replaceAll("[^A-Za-z0-9]", "");
                ext = ext.isEmpty() ? "png" : ext;
                String aid = String.valueOf(State.nextAid++);
                if (path.equals("Photo/UploadAvatar")) {
                    String name = "avatar_upload_" + aid + "." + ext;
                    state.files.put(name, upload.bytes);
                    return ok(map("imageUrl", base + "files/" + name));
                }
                int type = toInt(p.get("type"), 1);
                type = type < 1 || type > 3 ? 1 : type;
                List<String> names = new ArrayList<>();
                for (String[] d : dishesOfType(type)) {
                    names.add(d[1]);
                }
                State.Photo photo = new State.Photo(aid, "photo_" + aid + "." + ext, names.subList(0, Math.min(5, names.size())));
                state.files.put(photo.fileName, upload.bytes);
                u.photos.put(aid, photo);
                // showRice: no staple food among the answers (types other than 2).
                return ok(map("aid", aid, "imageUrl", base + "files/" + photo.fileName, "dishNames", photo.dishNames,
                        "showRice", type != 2, "hasPacket", "true", "name", photo.dishNames.get(0),
                        "qrcodeUrl", base + "files/qrcode_" + u.id + ".png"));
            }
            case "Photo/Detail": {
                State.Photo photo = u.photos.get(p.getOrDefault("aid", ""));
                if (photo == null) {
                    return error(-1, "图片不存在");
                }
                if (!empty(p.get("dishName"))) {
                    photo.dishName = p.get("dishName").trim();
                }
                String dish = photo.answer != null ? photo.answer
                        : photo.dishName != null ? photo.dishName : photo.dishNames.get(0);
                return ok(map("aid", photo.aid, "dishName", dish, "imageUrl", base + "files/" + photo.fileName,
                        "components", components(dish), "isCorrect", photo.answer != null,
                        "qrcodeUrl", base + "files/qrcode_" + u.id + ".png"));
            }
            case "Photo/Correct": {
                if (empty(p.get("aid")) || empty(p.get("answer"))) {
                    return error(-3, "请输入菜品名称");
                }
                State.Photo photo = u.photos.get(p.get("aid"));
                if (photo == null) {
                    return error(-1, "图片不存在");
                }
                photo.answer = p.get("answer").trim();
                return ok(map());
            }
            case "Photo/Share": {
                if (empty(p.get("platform"))) {
                    return error(-3, "分享平台不能为空");
                }
                State.Photo photo = u.photos.get(p.getOrDefault("aid", ""));
                if (photo == null) {
                    return error(-1, "图片不存在");
                }
                if (photo.shared) {
                    return ok(map("hasPacket", false, "rid", ""));
                }
                photo.shared = true;
                String rid = String.valueOf(state.nextRid++);
                u.packets.put(rid, new State.Packet(packetCents));
                return ok(map("hasPacket", true, "rid", rid));
            }
            case "RedPackets/Open": {
                State.Packet packet = u.packets.get(p.getOrDefault("aid", ""));
                if (packet == null) {
                    return error(-1, "红包不存在");
                }
                if (packet.opened) {
                    return error(-1, "红包已经领取过了");
                }
                packet.opened = true;
                state.addEntry(u, "分享红包", packet.cents);
                return ok(map("amount", money(packet.cents), "title", "恭喜您获得分享红包",
                        "avatar", u.avatar, "isWxOauth", u.openId != null));
            }
            case "User/Photos": {
                List<Object> list = new ArrayList<>();
                for (State.Photo photo : page(new ArrayList<>(u.photos.values()), p, 15)) {
                    list.add(map("aid", photo.aid, "imageUrl", base + "files/" + photo.fileName));
                }
                return ok(map("photos", list));
            }
            case "User/PhotosDel": {
                if (empty(p.get("ids"))) {
                    return error(-3, "请选择要删除的照片");
                }
                for (String aid : p.get("ids").split("-")) {
                    State.Photo photo = u.photos.remove(aid.trim());
                    if (photo != null) {
                        state.files.remove(photo.fileName);
                    }
                }
                return ok(map());
            }
            case "User/Invite":
                return ok(map("avatar", u.avatar, "qrcode", base + "files/qrcode_" + u.id + ".png",
                        "nickname", u.nickname, "shareUrl", base + "dist/html/Invite.html?uid=" + u.id));
            case "User/Balance":
                return ok(map("balance", money(u.balanceCents), "cashLimit", String.valueOf(CASH_LIMIT_CENTS / 100)));
            case "User/applyCash": {
                if (u.balanceCents < CASH_LIMIT_CENTS) {
                    return error(-1, "余额满2元才可以提现哦");
                }
                long cents = u.balanceCents;
                state.addEntry(u, "提现", -cents);
                return ok(map("amount", money(cents)));
            }
            case "User/BalanceDetail": {
                List<Object> list = new ArrayList<>();
                for (State.Entry e : page(u.journal, p, 15)) {
                    list.add(map("title", e.title, "handleOn", e.handleOn, "handleNo", e.handleNo,
                            "amount", e.cents / 100.0));
                }
                return ok(map("details", list));
            }
            case "User/UpdateNickname":
                if (empty(p.get("nickname"))) {
                    return error(-3, "昵称不能为空");
                }
                u.nickname = p.get("nickname").trim();
                return ok(map());
            case "User/UpdateAvatar":
                if (empty(p.get("avatarUrl"))) {
                    return error(-3, "头像地址不能为空");
                }
                u.avatar = p.get("avatarUrl").trim();
                return ok(map());
            default:
                return null;
        }
    }
}
