package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (not the real server): a plain JDK HTTP server answering the
 * calls of the *Biz classes from an in-memory store seeded from data.json (kept in memory, never
 * written back). Requests are POST form / multipart to .../&lt;Module&gt;/&lt;action&gt; (only the last two
 * path segments count) and get {"code", "message", "content"}: 0 ok, 1 failure, 2 token expired,
 * 3 token unknown or replaced by a newer login, 4 device not bound. Plus the GET routes
 * CloudDiskApi/download, DeviceApi/verify and /uploads/&lt;n&gt;/&lt;name&gt;. Sent letters are pushed to the receiver's
 * topic on the MQTT broker named by the system property zytec.broker.
 * Run: java -cp gson.jar:classes standin.StandInServer [port=8080] [data file]
 */
public class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final int AUTH_EXPIRED = 2, AUTH_FAILURE = 3, DEVICE_NOT_MATCH = 4;
    /** Modules answered for a logged-in user only (access_token). */
    private static final Set<String> AUTH_MODULES = new HashSet<>(Arrays.asList("UserApi", "FriendsApi",
            "PersonalLetterApi", "ServingApi", "WorkflowApi", "TimeTableApi", "AssetsManageApi", "TeachingApi", "WeiboApi"));

    private final HttpServer server;
    private final JsonObject db;
    private final long tokenTtlMillis;
    /** access token -> {userId, issued at millis} */
    private final Map<String, long[]> tokens = new HashMap<>();
    /** cloud-disk token -> userId */
    private final Map<String, Integer> cloudTokens = new HashMap<>();
    /** download key -> cloud node id */
    private final Map<String, Long> downloadKeys = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private MqttClient broker;

    private static class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** A reply with a code other than 0. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its parameters, file parts, caller (null before login) and Host header. */
    private static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        JsonObject me;
        String host;

        String str(String key) {
            return params.get(key);
        }

        String need(String key) {
            String v = params.get(key);
            if (v == null) {
                throw new Fail(1, "缺少参数 " + key);
            }
            return v;
        }

        long num(String key) {
            try {
                return Long.parseLong(need(key).trim());
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误 " + key);
            }
        }

        long num(String key, long def) {
            return params.containsKey(key) ? num(key) : def;
        }
    }

    private StandInServer(int port, JsonObject seed) throws IOException {
        db = seed;
        tokenTtlMillis = seed.get("tokenTtlSeconds").getAsLong() * 1000;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    /** Starts on the port (0 = any free port) with data.json from the classpath or stubs/server/. */
    public static StandInServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts on the port with the given seed file (null = the default data.json). */
    public static StandInServer start(int port, String dataFile) throws IOException {
        StandInServer s = new StandInServer(port, loadSeed(dataFile));
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = start(port, args.length > 1 ? args[1] : null);
        System.out.println("stand-in server on http://127.0.0.1:" + s.getPort() + "/");
    }

    private static JsonObject loadSeed(String dataFile) throws IOException {
        InputStream in;
        if (dataFile != null) {
            in = Files.newInputStream(new File(dataFile).toPath());
        } else {
            in = StandInServer.class.getResourceAsStream("/data.json");
            if (in == null) {
                in = Files.newInputStream(new File("stubs/server/data.json").toPath());
            }
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return placeTermsAroundToday(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    /**
     * The seed's terms are dated for 2026-12-12 (week 14 of 2026-2027/1); they are moved by whole
     * weeks so that the same week of that term is running today.
     */
    private static JsonObject placeTermsAroundToday(JsonObject seed) {
        long weeks = ChronoUnit.WEEKS.between(LocalDate.of(2026, 12, 12), LocalDate.now());
        for (JsonElement e : seed.getAsJsonArray("schoolCalendars")) {
            JsonObject cal = e.getAsJsonObject();
            for (String key : new String[]{"termStartDate", "classStartDate", "termEndDate"}) {
                cal.addProperty(key, LocalDate.parse(cal.get(key).getAsString()).plusWeeks(weeks).toString());
            }
        }
        return seed;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = new Req();
            req.host = ex.getRequestHeaders().getFirst("Host");
            readParams(ex, req);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                serveUpload(ex, path);
                return;
            }
            if (path.startsWith("/web/")) {
                JsonElement page = db.getAsJsonObject("webPages").get(path.substring(5));
                orFail(page, "no such page");
                send(ex, 200, "text/html; charset=utf-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] seg = path.split("/");
            String route = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : path;
            if (route.equals("CloudDiskApi/download")) {
                serveDownload(ex, req);
                return;
            }
            if (route.equals("DeviceApi/verify")) {
                JsonObject u = userByCode(req.need("code"));
                u.addProperty("deviceId", req.need("device_id"));
                send(ex, 200, "text/html; charset=utf-8",
                        "<html><body><p>设备已验证，请返回重新登录</p></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = new JsonObject();
            try {
                JsonElement content = handle(route, req);
                reply.addProperty("code", 0);
                reply.addProperty("message", "");
                reply.add("content", content == null ? JsonNull.INSTANCE : content);
            } catch (Fail f) {
                reply.addProperty("code", f.code);
                reply.addProperty("message", f.getMessage());
                reply.add("content", JsonNull.INSTANCE);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            send(ex, 404, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private void serveUpload(HttpExchange ex, String path) throws IOException {
        String[] seg = path.split("/");
        int n = seg.length > 2 && seg[2].matches("\\d{1,9}") ? Integer.parseInt(seg[2]) : -1;
        if (n < 0 || n >= uploads.size()) {
            throw new Fail(404, "no such upload");
        }
        Upload u = uploads.get(n);
        send(ex, 200, contentType(u.name), u.bytes);
    }

    private void serveDownload(HttpExchange ex, Req req) throws IOException {
        Long id = downloadKeys.get(req.str("sk"));
        if (id == null) {
            throw new Fail(404, "unknown key");
        }
        JsonObject node = byId(db.getAsJsonArray("cloudNodes"), "id", id);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename="
                + URLEncoder.encode(node.get("name").getAsString(), "UTF-8").replace("+", "%20"));
        send(ex, 200, contentType(node.get("name").getAsString()),
                node.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
    }

    /** File type by name, for the GET file routes. */
    private static String contentType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t == null ? "application/octet-stream" : t;
    }

    private static void readParams(HttpExchange ex, Req req) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        byte[] body = bos.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), req);
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] partEnd = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, partEnd, headerEnd + 4);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next);
            String name = headerAttr(headers, "name");
            String fileName = headerAttr(headers, "filename");
            if (fileName == null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                req.files.put(name, new Upload(fileName, data));
            }
            pos = next + 2;
        }
    }

    private static String headerAttr(String headers, String attr) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ routing

    private JsonElement handle(String route, Req req) {
        String module = route.substring(0, route.indexOf('/'));
        if (module.equals("CloudDiskApi")) {
            return cloudDisk(route, req);
        }
        if (AUTH_MODULES.contains(module) && !route.equals("UserApi/register")) {
            req.me = authenticate(req.str("access_token"));
        }
        switch (route) {
            case "Oauth2Api/access_token":
                return accessToken(req);
            case "UserApi/register":
                return register(req);
            case "UserApi/user_info":
                return publicUser(req.me, req.me);
            case "UserApi/detail":
                return userDetail(req);
            case "UserApi/update":
                return updateUser(req);
            case "UserApi/updateFace": {
                String path = storeUpload(req.files.get("Filedata"));
                String url = "http://" + req.host + path;
                req.me.addProperty("face", url);
                return new JsonPrimitive(url);
            }
            case "UserApi/canOpenUserDetail":
                return new JsonPrimitive(canOpenUserDetail(req));
            case "UserApi/countNew":
                return countNew(req);
            case "UserApi/getUserApps":
                return userApps(req);
            case "UserApi/Fuzzy":
                return searchUsers(req);
            case "UserApi/bind_mobile":
                checkVerifyCode(req.need("verify"));
                req.me.addProperty("phoneNumber", req.need("identity"));
                return null;
            case "UserApi/set_mac":
                checkVerifyCode(req.need("code"));
                req.me.addProperty("mac", req.need("mac"));
                return null;
            case "UserApi/bindClient":
                req.me.addProperty("clientId", req.need("client_id"));
                return null;
            case "UserApi/get_news":
                return headlines(req);
            case "UserApi/qrLoginConfirm":
                return qrLoginConfirm(req);
            case "UserApi/modifyPassword":
                return modifyPassword(req);
            case "FriendsApi/follow":
                return follow(req);
            case "FriendsApi/unfollow":
                removePair(db.getAsJsonArray("follows"), id(req.me), req.num("user_id"));
                return new JsonPrimitive("unfollow");
            case "FriendsApi/followed":
                return related(req, 0);
            case "FriendsApi/followers":
                return related(req, 1);
            case "WeiboApi/user_weibos":
                return userWeibos(id(userById(req.num("user_id"))));
            case "WeiboApi/publish":
                return publishWeibo(req);
            case "WeiboApi/topic_weibos": {
                JsonArray all = db.getAsJsonArray("weibos"), out = new JsonArray();
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (all.get(i).getAsJsonObject().get("text").getAsString().contains(req.need("topic"))) {
                        out.add(all.get(i));
                    }
                }
                return out;
            }
            case "PersonalLetterApi/group_info":
                return plGroup(req.num("list_id"), req.me);
            case "PersonalLetterApi/send":
                return sendLetter(req);
            case "ServingApi/detail":
                return orFail(byId(db.getAsJsonArray("servings"), "id", req.num("service_id")), "服务号不存在");
            case "WorkflowApi/uploadPic":
                return new JsonPrimitive(storeUpload(req.files.get("Filedata")));
            case "TimeTableApi/school_calendar":
                return schoolCalendars();
            case "TimeTableApi/course_list":
                return courseList(req);
            default:
                if (module.equals("AssetsManageApi")) {
                    return assets(route, req);
                }
                if (module.equals("TeachingApi")) {
                    return teaching(route, req);
                }
                throw new Fail(1, "未知接口 " + route);
        }
    }

    // ------------------------------------------------------------------ users

    private JsonObject authenticate(String token) {
        long[] t = token == null ? null : tokens.get(token);
        if (t == null) {
            throw new Fail(AUTH_FAILURE, "登录已失效，请重新登录");
        }
        if (System.currentTimeMillis() - t[1] > tokenTtlMillis) {
            throw new Fail(AUTH_EXPIRED, "登录已过期，请重新登录");
        }
        return byId(db.getAsJsonArray("users"), "id", t[0]);
    }

    /** The user with this code (or phone number) and password, else failure. */
    private JsonObject checkPassword(String code, String password) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            boolean named = u.get("code").getAsString().equals(code)
                    || !code.isEmpty() && u.get("phoneNumber").getAsString().equals(code);
            if (named && u.get("password").getAsString().equals(password)) {
                return u;
            }
        }
        throw new Fail(1, "用户名或密码错误");
    }

    private JsonElement accessToken(Req req) {
        if (!"password".equals(req.str("grant_type"))) {
            throw new Fail(1, "不支持的授权方式");
        }
        JsonObject u = checkPassword(req.need("username"), req.need("password"));
        String device = u.get("deviceId").getAsString();
        if (!device.isEmpty() && !device.equals(req.str("device_id"))) {
            throw new Fail(DEVICE_NOT_MATCH, "设备不匹配");
        }
        long userId = id(u);
        // A new login replaces the user's older tokens.
        tokens.values().removeIf(t -> t[0] == userId);
        String token = newKey();
        tokens.put(token, new long[]{userId, System.currentTimeMillis()});
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", token);
        o.addProperty("expiresIn", tokenTtlMillis / 1000);
        return o;
    }

    /** A new user with an empty profile; a taken or empty code is refused. */
    private JsonElement register(Req req) {
        String code = req.need("code"), password = req.need("password");
        JsonArray users = db.getAsJsonArray("users");
        for (JsonElement e : users) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                throw new Fail(1, "该账号已注册");
            }
        }
        if (code.isEmpty() || password.isEmpty()) {
            throw new Fail(1, "账号和密码不能为空");
        }
        JsonObject u = new JsonObject();
        for (String key : users.get(0).getAsJsonObject().keySet()) {
            u.addProperty(key, "");
        }
        u.addProperty("id", maxId(users, "id") + 1);
        u.addProperty("code", code);
        u.addProperty("password", password);
        u.addProperty("userName", code);
        u.addProperty("userType", 2);
        u.addProperty("sex", 0);
        u.add("organizations", new JsonArray());
        users.add(u);
        return null;
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private JsonObject userByCode(String code) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(1, "用户不存在");
    }

    private JsonObject userById(long id) {
        return orFail(byId(db.getAsJsonArray("users"), "id", id), "用户不存在");
    }

    /** The user as the app sees him, relative to the caller: no secrets, plus follow counts. */
    private JsonObject publicUser(JsonObject u, JsonObject caller) {
        JsonObject o = u.deepCopy();
        for (String secret : new String[]{"password", "deviceId", "mac", "clientId", "roles"}) {
            o.remove(secret);
        }
        long uid = id(u), cid = id(caller);
        JsonArray follows = db.getAsJsonArray("follows");
        int following = 0, followers = 0;
        for (JsonElement e : follows) {
            JsonArray p = e.getAsJsonArray();
            following += p.get(0).getAsLong() == uid ? 1 : 0;
            followers += p.get(1).getAsLong() == uid ? 1 : 0;
        }
        o.addProperty("followingCount", following);
        o.addProperty("followerCount", followers);
        o.addProperty("weiboCount", userWeibos(uid).size());
        String relation = "unfollow";
        if (uid != cid && hasPair(follows, cid, uid)) {
            relation = hasPair(follows, uid, cid) ? "eachfollow" : "havefollow";
        }
        o.addProperty("isFollowed", relation);
        return o;
    }

    private JsonElement userDetail(Req req) {
        JsonObject u = req.me;
        if (req.params.containsKey("user_id")) {
            u = userById(req.num("user_id"));
        } else if (req.params.containsKey("code")) {
            u = userByCode(req.str("code"));
        }
        JsonObject o = new JsonObject();
        o.add("user", publicUser(u, req.me));
        return o;
    }

    private JsonElement updateUser(Req req) {
        String[][] map = {{"user_name", "userName"}, {"email", "email"}, {"province", "province"}, {"city", "city"},
                {"mood", "mood"}, {"birthday", "birthday"}, {"zdybh", "instructorCode"}, {"zdy", "instructorName"},
                {"bzrbh", "headTeacherCode"}, {"bzr", "headTeacherName"}};
        for (String[] m : map) {
            if (req.params.containsKey(m[0])) {
                req.me.addProperty(m[1], req.str(m[0]));
            }
        }
        if (req.params.containsKey("sex")) {
            req.me.addProperty("sex", (int) req.num("sex"));
        }
        return null;
    }

    private boolean canOpenUserDetail(Req req) {
        String me = req.me.get("code").getAsString();
        String code = req.need("student_code");
        if (me.equals(code)) {
            return true;
        }
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("code").getAsString().equals(code)) {
                return me.equals(u.get("instructorCode").getAsString()) || me.equals(u.get("headTeacherCode").getAsString());
            }
        }
        return false;
    }

    private JsonElement countNew(Req req) {
        JsonArray counts = new JsonArray();
        String since = req.str("all_weibo_since_id");
        // without the list: one organization (company_id) and its newest known id (since_id)
        if (since == null && req.num("company_id", 0) != 0) {
            since = "[{\"orgId\":" + req.num("company_id") + ",\"maxWeiboId\":" + req.num("since_id", 0) + "}]";
        }
        if (since != null) {
            for (JsonElement e : JsonParser.parseString(since).getAsJsonArray()) {
                long org = e.getAsJsonObject().get("orgId").getAsLong();
                long max = e.getAsJsonObject().get("maxWeiboId").getAsLong();
                int n = 0;
                for (JsonElement w : db.getAsJsonArray("weibos")) {
                    JsonObject wo = w.getAsJsonObject();
                    n += wo.get("orgId").getAsLong() == org && wo.get("id").getAsLong() > max ? 1 : 0;
                }
                JsonObject c = new JsonObject();
                c.addProperty("orgId", org);
                c.addProperty("maxWeiboId", max);
                c.addProperty("count", n);
                counts.add(c);
            }
        }
        JsonObject o = new JsonObject();
        o.add("orgWeiboCounts", counts);
        return o;
    }

    /**
     * Apps without "userTypes" are for everyone, the others for those user types only. A url
     * starting with "/" is a page of this server.
     */
    private JsonElement userApps(Req req) {
        JsonObject u = userByCode(req.need("code"));
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            JsonElement types = app.remove("userTypes");
            if (types == null || types.getAsJsonArray().contains(u.get("userType"))) {
                if (app.get("url").getAsString().startsWith("/")) {
                    app.addProperty("url", "http://" + req.host + app.get("url").getAsString());
                }
                out.add(app);
            }
        }
        return out;
    }

    private JsonElement searchUsers(Req req) {
        String kw = req.need("content");
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (matches(kw, u.get("userName").getAsString(), u.get("code").getAsString())) {
                out.add(publicUser(u, req.me));
            }
        }
        return out;
    }

    private void checkVerifyCode(String code) {
        if (!db.get("smsVerifyCode").getAsString().equals(code)) {
            throw new Fail(1, "验证码错误");
        }
    }

    private JsonElement headlines(Req req) {
        long since = req.num("since_id", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("headlines")) {
            if (id(e.getAsJsonObject()) > since) {
                out.add(e);
            }
        }
        return out;
    }

    /** Confirms a web login shown as a QR code: the web client with that id gets the caller. */
    private JsonElement qrLoginConfirm(Req req) {
        if (!db.has("qrLogins")) {
            db.add("qrLogins", new JsonObject());
        }
        db.getAsJsonObject("qrLogins").addProperty(req.need("clientId"), id(req.me));
        return null;
    }

    private JsonElement modifyPassword(Req req) {
        String secret = req.need("user_secret");
        if (secret.length() < 6) {
            throw new Fail(1, "密码不能少于6位");
        }
        req.me.addProperty("password", secret);
        return new JsonPrimitive(true);
    }

    private JsonElement follow(Req req) {
        long me = id(req.me), other = req.num("user_id");
        if (me == other) {
            throw new Fail(1, "不能关注自己");
        }
        userById(other);
        JsonArray follows = db.getAsJsonArray("follows");
        if (!hasPair(follows, me, other)) {
            JsonArray p = new JsonArray();
            p.add(me);
            p.add(other);
            follows.add(p);
        }
        return new JsonPrimitive(hasPair(follows, other, me) ? "eachfollow" : "havefollow");
    }

    /** The users on the other side of the follow pairs that have user_id at index side (0 follows 1). */
    private JsonElement related(Req req, int side) {
        long uid = id(userById(req.num("user_id")));
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("follows")) {
            JsonArray p = e.getAsJsonArray();
            if (p.get(side).getAsLong() == uid) {
                out.add(publicUser(userById(p.get(1 - side).getAsLong()), req.me));
            }
        }
        return out;
    }

    /** The user's posts, newest first. */
    private JsonArray userWeibos(long uid) {
        JsonArray all = db.getAsJsonArray("weibos"), out = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getAsJsonObject().get("userId").getAsLong() == uid) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    /** A post of the caller in an organization's stream. */
    private JsonElement publishWeibo(Req req) {
        JsonArray weibos = db.getAsJsonArray("weibos");
        JsonObject w = new JsonObject();
        w.addProperty("id", maxId(weibos, "id") + 1);
        w.addProperty("orgId", req.num("org_id"));
        w.addProperty("userId", id(req.me));
        w.addProperty("text", req.need("text"));
        w.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        weibos.add(w);
        return w;
    }

    /**
     * Stores a letter in the conversation of the caller and to_uid (made when there is none),
     * pushes it to the receiver and answers that conversation with the letter as its last message.
     */
    private JsonElement sendLetter(Req req) {
        long me = id(req.me), to = id(userById(req.num("to_uid")));
        if (me == to) {
            throw new Fail(1, "不能给自己发私信");
        }
        JsonArray groups = db.getAsJsonArray("plGroups");
        JsonObject g = null;
        for (JsonElement e : groups) {
            JsonArray m = e.getAsJsonObject().getAsJsonArray("memberIds");
            if (m.size() == 2 && m.contains(new JsonPrimitive(me)) && m.contains(new JsonPrimitive(to))) {
                g = e.getAsJsonObject();
            }
        }
        if (g == null) {
            g = new JsonObject();
            g.addProperty("groupId", maxId(groups, "groupId") + 1);
            g.add("memberIds", GSON.toJsonTree(new long[]{me, to}));
            groups.add(g);
        }
        if (!db.has("letters")) {
            db.add("letters", new JsonArray());
        }
        JsonObject letter = new JsonObject();
        letter.addProperty("id", maxId(db.getAsJsonArray("letters"), "id") + 1);
        letter.addProperty("listId", g.get("groupId").getAsLong());
        letter.addProperty("fromUid", me);
        letter.addProperty("type", 1);
        letter.addProperty("content", req.need("content"));
        db.getAsJsonArray("letters").add(letter);
        JsonObject push = new JsonObject();
        push.addProperty("type", "message");
        push.add("data", letter);
        try {
            if (broker == null || !broker.isConnected()) {
                broker = new MqttClient(System.getProperty("zytec.broker", "tcp://127.0.0.1:1883"), "standin-" + getPort(), new MemoryPersistence());
                broker.connect();
            }
            broker.publish("talnetec/uid_" + to, GSON.toJson(push).getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        JsonObject o = plGroup(g.get("groupId").getAsLong(), req.me);
        o.add("lastMessage", letter);
        return o;
    }

    private JsonObject plGroup(long groupId, JsonObject caller) {
        JsonObject g = orFail(byId(db.getAsJsonArray("plGroups"), "groupId", groupId), "会话不存在");
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("memberIds")) {
            ids.add(e.getAsLong());
        }
        if (!ids.contains(id(caller))) {
            throw new Fail(1, "会话不存在");
        }
        Collections.sort(ids);
        JsonArray members = new JsonArray();
        StringBuilder memberIds = new StringBuilder();
        for (long uid : ids) {
            members.add(publicUser(userById(uid), caller));
            memberIds.append(memberIds.length() > 0 ? "_" : "").append(uid);
        }
        JsonObject o = g.deepCopy();
        o.addProperty("memberIds", memberIds.toString());
        o.add("memberList", members);
        o.addProperty("newMessageCount", 0);
        o.add("lastMessage", JsonNull.INSTANCE);
        return o;
    }

    private String storeUpload(Upload file) {
        if (file == null) {
            throw new Fail(1, "没有上传文件");
        }
        uploads.add(file);
        try {
            return "/uploads/" + (uploads.size() - 1) + "/" + URLEncoder.encode(file.name, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ timetable

    /** Every term calendar; the app picks the one running today. */
    private JsonElement schoolCalendars() {
        JsonArray all = db.getAsJsonArray("schoolCalendars");
        if (all.size() == 0) {
            throw new Fail(1, "没有校历");
        }
        JsonObject o = new JsonObject();
        o.add("schoolCalendars", all);
        return o;
    }

    private JsonElement courseList(Req req) {
        String year = req.need("year"), term = req.need("term");
        String student = req.str("student_id"), teacher = req.str("teacher_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("year").getAsString().equals(year) || !c.get("term").getAsString().equals(term)) {
                continue;
            }
            boolean mine = student != null && c.getAsJsonArray("studentCodes").contains(new JsonPrimitive(student));
            for (JsonElement t : c.getAsJsonArray("teacherList")) {
                mine |= teacher != null && t.getAsJsonObject().get("code").getAsString().equals(teacher);
            }
            if (mine) {
                JsonObject o = c.deepCopy();
                o.remove("studentCodes");
                out.add(o);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ assets

    private JsonElement assets(String route, Req req) {
        JsonObject assets = db.getAsJsonObject("assets");
        JsonArray items = assets.getAsJsonArray("items");
        boolean canEdit = assets.getAsJsonArray("editors").contains(req.me.get("code"));
        switch (route) {
            case "AssetsManageApi/control_types": {
                JsonArray types = new JsonArray();
                types.add("view");
                if (canEdit) {
                    types.add("edit");
                }
                JsonObject o = new JsonObject();
                o.add("controlTypes", types);
                return o;
            }
            case "AssetsManageApi/dept_list":
                return distinct(items, "dept", null, null);
            case "AssetsManageApi/integrator_list":
                return distinct(items, "integrator", "dept", req.need("dept"));
            case "AssetsManageApi/area_list":
                return distinct(items, "area", null, null);
            case "AssetsManageApi/building_list":
                return distinct(items, "building", "area", req.need("area"));
            case "AssetsManageApi/find_by_sn": {
                String sn = req.need("sn");
                for (JsonElement e : items) {
                    if (e.getAsJsonObject().get("sn").getAsString().equals(sn)) {
                        return e;
                    }
                }
                throw new Fail(1, "资产不存在");
            }
            case "AssetsManageApi/search": {
                List<JsonElement> found = new ArrayList<>();
                for (JsonElement e : items) {
                    JsonObject a = e.getAsJsonObject();
                    boolean ok = true;
                    for (String key : new String[]{"dept", "integrator", "area", "building"}) {
                        ok &= !req.params.containsKey(key) || req.str(key).equals(a.get(key).getAsString());
                    }
                    for (String[] key : new String[][]{{"location", "location"}, {"model", "model"}, {"sn", "sn"},
                            {"alias_remark", "aliasRemark"}}) {
                        ok &= !req.params.containsKey(key[0]) || matches(req.str(key[0]), a.get(key[1]).getAsString());
                    }
                    for (String[] key : new String[][]{{"in_service", "inService"}, {"have_image", "haveImage"}}) {
                        ok &= !req.params.containsKey(key[0]) || req.str(key[0]).equals("1") == a.get(key[1]).getAsBoolean();
                    }
                    if (ok) {
                        found.add(a);
                    }
                }
                return page(found, req);
            }
            case "AssetsManageApi/create": {
                if (!canEdit) {
                    throw new Fail(1, "没有编辑资产的权限");
                }
                JsonObject a = JsonParser.parseString(req.need("asset")).getAsJsonObject();
                String sn = a.has("sn") && !a.get("sn").isJsonNull() ? a.get("sn").getAsString().trim() : "";
                if (sn.isEmpty()) {
                    throw new Fail(1, "资产编号不能为空");
                }
                for (JsonElement e : items) {
                    if (e.getAsJsonObject().get("sn").getAsString().equals(sn)) {
                        throw new Fail(1, "资产编号已存在");
                    }
                }
                for (String key : new String[]{"name", "dept", "integrator", "area", "building", "location", "model", "aliasRemark"}) {
                    if (!a.has(key) || a.get(key).isJsonNull()) {
                        a.addProperty(key, "");
                    }
                }
                for (String key : new String[]{"inService", "haveImage"}) {
                    if (!a.has(key) || a.get(key).isJsonNull()) {
                        a.addProperty(key, false);
                    }
                }
                a.addProperty("sn", sn);
                a.addProperty("id", maxId(items, "id") + 1);
                items.add(a);
                return a;
            }
            default:
                throw new Fail(1, "未知接口 " + route);
        }
    }

    /** Distinct non-empty values of key, in first-seen order, among the items whose whereKey equals whereValue. */
    private static JsonArray distinct(JsonArray items, String key, String whereKey, String whereValue) {
        Set<String> values = new LinkedHashSet<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            String v = o.get(key).getAsString();
            if (!v.isEmpty() && (whereKey == null || o.get(whereKey).getAsString().equals(whereValue))) {
                values.add(v);
            }
        }
        JsonArray out = new JsonArray();
        for (String v : values) {
            out.add(v);
        }
        return out;
    }

    // ------------------------------------------------------------------ teaching

    private JsonElement teaching(String route, Req req) {
        JsonObject t = db.getAsJsonObject("teaching");
        JsonArray courses = t.getAsJsonArray("courses");
        JsonArray talks = t.getAsJsonArray("talks");
        long me = id(req.me);
        switch (route) {
            case "TeachingApi/login":
                return tuser(req.me);
            case "TeachingApi/spaces": {
                // The offered spaces, and a course space for each course the user joined besides.
                JsonArray spaces = t.getAsJsonArray("spaces").deepCopy();
                for (JsonElement e : t.getAsJsonArray("members")) {
                    long courseId = e.getAsJsonArray().get(1).getAsLong();
                    JsonObject course = byId(courses, "id", courseId);
                    if (e.getAsJsonArray().get(0).getAsLong() == me && !spaces.toString().contains("\"course_" + courseId + "\"")) {
                        JsonObject s = new JsonObject();
                        s.addProperty("id", "course_" + courseId);
                        s.addProperty("type", "course");
                        s.addProperty("relevanceId", courseId);
                        s.add("name", course.get("title"));
                        s.addProperty("categoryName", "课程");
                        s.addProperty("hasAdded", true);
                        spaces.add(s);
                    }
                }
                return spaces;
            }
            case "TeachingApi/recommend_columns":
                return t.get("columns");
            case "TeachingApi/search": {
                String kw = req.need("keyword");
                List<JsonElement> found = coursesMatching(courses, kw);
                JsonArray teachers = new JsonArray();
                for (JsonElement u : teachersMatching(courses, kw)) {
                    if (teachers.size() < 3) {
                        teachers.add(u);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("courseList", slice(found, 0, 3));
                o.add("teacherList", teachers);
                return o;
            }
            case "TeachingApi/search_courses":
                return page(coursesMatching(courses, req.need("keyword")), req);
            case "TeachingApi/search_teachers":
                return page(teachersMatching(courses, req.need("keyword")), req);
            case "TeachingApi/teacher":
                return tuser(userByCode(req.need("teacher_code")));
            case "TeachingApi/column_courses": {
                long category = req.num("category_id");
                String order = req.str("order_type");
                List<JsonElement> found = new ArrayList<>();
                for (JsonElement e : courses) {
                    if (e.getAsJsonObject().get("categoryId").getAsLong() == category) {
                        found.add(e);
                    }
                }
                if ("hot".equals(order)) {
                    found.sort((a, b) -> Integer.compare(b.getAsJsonObject().get("studentNum").getAsInt(),
                            a.getAsJsonObject().get("studentNum").getAsInt()));
                } else if ("new".equals(order)) {
                    found.sort((a, b) -> Long.compare(id(b.getAsJsonObject()), id(a.getAsJsonObject())));
                }
                return page(tcourses(found), req);
            }
            case "TeachingApi/course_detail": {
                JsonObject course = null;
                if (req.params.containsKey("course_id")) {
                    course = byId(courses, "id", req.num("course_id"));
                } else {
                    String teacher = req.need("teacher_code"), code = req.need("course_code");
                    for (JsonElement e : courses) {
                        JsonObject c = e.getAsJsonObject();
                        if (c.get("code").getAsString().equals(code) && teacherCodes(c).contains(teacher)) {
                            course = c;
                        }
                    }
                }
                orFail(course, "课程不存在");
                JsonObject o = new JsonObject();
                o.add("course", tcourse(course));
                o.add("member", isMember(t, me, id(course)) ? member(me, id(course)) : JsonNull.INSTANCE);
                return o;
            }
            case "TeachingApi/course_members": {
                long courseId = id(orFail(byId(courses, "id", req.num("course_id")), "课程不存在"));
                JsonArray out = new JsonArray();
                for (JsonElement e : t.getAsJsonArray("members")) {
                    if (e.getAsJsonArray().get(1).getAsLong() == courseId) {
                        out.add(tuser(userById(e.getAsJsonArray().get(0).getAsLong())));
                    }
                }
                return out;
            }
            case "TeachingApi/lessons": {
                long courseId = req.num("course_id");
                List<JsonElement> lessons = new ArrayList<>();
                for (JsonElement e : t.getAsJsonArray("lessons")) {
                    if (e.getAsJsonObject().get("courseId").getAsLong() == courseId) {
                        lessons.add(e);
                    }
                }
                lessons.sort((a, b) -> Integer.compare(a.getAsJsonObject().get("number").getAsInt(),
                        b.getAsJsonObject().get("number").getAsInt()));
                JsonElement at = t.getAsJsonObject("progress").get(me + ":" + courseId);
                JsonObject o = new JsonObject();
                o.add("lessons", slice(lessons, 0, lessons.size()));
                o.add("currentLesson", at == null ? JsonNull.INSTANCE : byId(t.getAsJsonArray("lessons"), "id", at.getAsLong()));
                return o;
            }
            case "TeachingApi/lesson_detail": {
                JsonObject lesson = orFail(byId(t.getAsJsonArray("lessons"), "id", req.num("lesson_id")), "课时不存在");
                long courseId = lesson.get("courseId").getAsLong();
                if (isMember(t, me, courseId)) {
                    t.getAsJsonObject("progress").addProperty(me + ":" + courseId, id(lesson));
                }
                return lesson;
            }
            case "TeachingApi/join_course": {
                JsonObject course = orFail(byId(courses, "id", req.num("course_id")), "课程不存在");
                if (!isMember(t, me, id(course))) {
                    JsonArray p = new JsonArray();
                    p.add(me);
                    p.add(id(course));
                    t.getAsJsonArray("members").add(p);
                    course.addProperty("studentNum", course.get("studentNum").getAsInt() + 1);
                }
                return member(me, id(course));
            }
            case "TeachingApi/talks":
                return page(newestFirst(talks, "courseId", req.num("course_id")), req);
            case "TeachingApi/teacher_talks":
                return page(newestFirst(talks, "teacherId", req.num("teacher_id")), req);
            case "TeachingApi/initiate_discussion": {
                JsonObject course = orFail(byId(courses, "id", req.num("course_id")), "课程不存在");
                if (!isMember(t, me, id(course))) {
                    throw new Fail(1, "请先加入课程");
                }
                String title = req.need("title").trim(), content = req.need("content").trim();
                if (title.isEmpty() || content.isEmpty()) {
                    throw new Fail(1, "标题和内容不能为空");
                }
                JsonObject talk = new JsonObject();
                talk.addProperty("id", maxId(talks, "id") + 1);
                talk.addProperty("courseId", id(course));
                talk.addProperty("teacherId", course.getAsJsonArray("teacherIds").get(0).getAsLong());
                talk.addProperty("userId", me);
                talk.addProperty("title", title);
                talk.addProperty("content", content);
                talk.addProperty("type", req.need("type"));
                talk.addProperty("createdTime", System.currentTimeMillis() / 1000);
                talks.add(talk);
                return talk;
            }
            case "TeachingApi/course_messages": {
                List<JsonElement> found = newestFirst(t.getAsJsonArray("messages"), "courseId", req.num("course_id"));
                List<JsonElement> out = new ArrayList<>();
                for (JsonElement e : found) {
                    out.add(courseMessage(e.getAsJsonObject()));
                }
                return page(out, req);
            }
            case "TeachingApi/send_course_message": {
                JsonObject course = orFail(byId(courses, "id", req.num("course_id")), "课程不存在");
                if (!isMember(t, me, id(course)) && !teacherIds(course).contains(me)) {
                    throw new Fail(1, "请先加入课程");
                }
                String content = req.need("content").trim();
                if (content.isEmpty()) {
                    throw new Fail(1, "消息不能为空");
                }
                JsonArray messages = t.getAsJsonArray("messages");
                JsonObject m = new JsonObject();
                m.addProperty("id", maxId(messages, "id") + 1);
                m.addProperty("courseId", id(course));
                m.addProperty("type", 0);
                m.add("commonCard", JsonNull.INSTANCE);
                m.addProperty("senderId", me);
                m.addProperty("content", content);
                m.addProperty("timestamp", System.currentTimeMillis());
                messages.add(m);
                return courseMessage(m);
            }
            default:
                throw new Fail(1, "未知接口 " + route);
        }
    }

    /** A teaching user is an app user seen by the teaching service; admins carry "ROLE_ADMIN". */
    private JsonObject tuser(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("code", u.get("code"));
        o.add("name", u.get("userName"));
        o.add("mediumAvatar", u.get("face"));
        o.add("roles", u.has("roles") ? u.get("roles") : new JsonArray());
        return o;
    }

    private static List<Long> teacherIds(JsonObject course) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : course.getAsJsonArray("teacherIds")) {
            ids.add(e.getAsLong());
        }
        return ids;
    }

    private List<String> teacherCodes(JsonObject course) {
        List<String> codes = new ArrayList<>();
        for (long uid : teacherIds(course)) {
            codes.add(userById(uid).get("code").getAsString());
        }
        return codes;
    }

    /** The course as the app sees it: teacherIds become teachers. */
    private JsonObject tcourse(JsonObject course) {
        JsonObject o = course.deepCopy();
        o.remove("teacherIds");
        JsonArray teachers = new JsonArray();
        for (long uid : teacherIds(course)) {
            teachers.add(tuser(userById(uid)));
        }
        o.add("teachers", teachers);
        return o;
    }

    private List<JsonElement> tcourses(List<JsonElement> courses) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : courses) {
            out.add(tcourse(e.getAsJsonObject()));
        }
        return out;
    }

    private List<JsonElement> coursesMatching(JsonArray courses, String kw) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : courses) {
            JsonObject c = e.getAsJsonObject();
            if (matches(kw, c.get("title").getAsString(), c.get("about").getAsString())) {
                found.add(tcourse(c));
            }
        }
        return found;
    }

    /** Distinct teachers of all courses whose name matches, in first-seen order. */
    private List<JsonElement> teachersMatching(JsonArray courses, String kw) {
        Set<Long> seen = new LinkedHashSet<>();
        for (JsonElement e : courses) {
            seen.addAll(teacherIds(e.getAsJsonObject()));
        }
        List<JsonElement> found = new ArrayList<>();
        for (long uid : seen) {
            JsonObject u = userById(uid);
            if (matches(kw, u.get("userName").getAsString())) {
                found.add(tuser(u));
            }
        }
        return found;
    }

    private static boolean isMember(JsonObject teaching, long userId, long courseId) {
        return hasPair(teaching.getAsJsonArray("members"), userId, courseId);
    }

    private static JsonObject member(long userId, long courseId) {
        JsonObject m = new JsonObject();
        m.addProperty("userId", userId);
        m.addProperty("courseId", courseId);
        m.addProperty("role", "student");
        return m;
    }

    private JsonObject courseMessage(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("senderId");
        o.add("sender", tuser(userById(m.get("senderId").getAsLong())));
        return o;
    }

    /** Items whose key equals value, highest id first. */
    private static List<JsonElement> newestFirst(JsonArray items, String key, long value) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(key).getAsLong() == value) {
                found.add(e);
            }
        }
        found.sort((a, b) -> Long.compare(id(b.getAsJsonObject()), id(a.getAsJsonObject())));
        return found;
    }

    // ------------------------------------------------------------------ cloud disk

    private JsonElement cloudDisk(String route, Req req) {
        if (route.equals("CloudDiskApi/login")) {
            JsonObject u = checkPassword(req.need("code"), req.need("password"));
            String token = newKey();
            cloudTokens.put(token, (int) id(u));
            return new JsonPrimitive(token);
        }
        Integer owner = cloudTokens.get(req.str("token"));
        if (owner == null) {
            // Never 2/3: those would log the user out of the whole app.
            throw new Fail(1, "云盘登录已失效");
        }
        JsonArray nodes = db.getAsJsonArray("cloudNodes");
        switch (route) {
            case "CloudDiskApi/node_list": {
                long nodeId = req.num("node_id", 0);
                long teacher = req.num("teacher_id", 0);
                long diskOwner = teacher != 0 ? teacher : owner;
                String kw = req.str("keyword");
                boolean filesOnly = "file".equals(req.str("type"));
                List<JsonElement> found = new ArrayList<>();
                for (JsonElement e : nodes) {
                    JsonObject n = e.getAsJsonObject();
                    if (!visible(n, owner) || (filesOnly && n.get("isDir").getAsBoolean())) {
                        continue;
                    }
                    boolean in;
                    if (kw != null && !kw.isEmpty()) {
                        in = matches(kw, n.get("name").getAsString()) && (nodeId == 0
                                ? n.get("ownerId").getAsLong() == diskOwner : isBelow(nodes, n, nodeId));
                    } else {
                        in = nodeId == 0 ? n.get("parentId").getAsLong() == 0 && n.get("ownerId").getAsLong() == diskOwner
                                : n.get("parentId").getAsLong() == nodeId;
                    }
                    if (in) {
                        found.add(cloudNode(n));
                    }
                }
                int page = (int) req.num("page", 1);
                return slice(found, (page - 1) * 20, page * 20);
            }
            case "CloudDiskApi/courseware_list": {
                long teacher = req.num("teacher_id");
                List<JsonElement> found = new ArrayList<>();
                for (JsonElement e : nodes) {
                    JsonObject n = e.getAsJsonObject();
                    if (n.get("ownerId").getAsLong() == teacher && n.get("courseware").getAsBoolean()
                            && n.get("parentId").getAsLong() == 0) {
                        found.add(cloudNode(n));
                    }
                }
                return page(found, req);
            }
            case "CloudDiskApi/download_key": {
                JsonArray ids = JsonParser.parseString(req.need("ids")).getAsJsonArray();
                if (ids.size() == 0) {
                    throw new Fail(1, "没有选择文件");
                }
                for (JsonElement id : ids) {
                    JsonObject n = byId(nodes, "id", id.getAsLong());
                    if (n == null || n.get("isDir").getAsBoolean() || !visible(n, owner)) {
                        throw new Fail(1, "文件不存在");
                    }
                }
                String key = newKey();
                downloadKeys.put(key, ids.get(0).getAsLong());
                return new JsonPrimitive(key);
            }
            default:
                throw new Fail(1, "未知接口 " + route);
        }
    }

    /** Own nodes, and every teacher's courseware. */
    private static boolean visible(JsonObject node, long userId) {
        return node.get("ownerId").getAsLong() == userId || node.get("courseware").getAsBoolean();
    }

    private static boolean isBelow(JsonArray nodes, JsonObject node, long ancestorId) {
        long parent = node.get("parentId").getAsLong();
        while (parent != 0) {
            if (parent == ancestorId) {
                return true;
            }
            JsonObject p = byId(nodes, "id", parent);
            parent = p == null ? 0 : p.get("parentId").getAsLong();
        }
        return false;
    }

    private static JsonObject cloudNode(JsonObject n) {
        JsonObject o = n.deepCopy();
        for (String key : new String[]{"ownerId", "parentId", "courseware", "content"}) {
            o.remove(key);
        }
        return o;
    }

    // ------------------------------------------------------------------ helpers

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    private static JsonObject byId(JsonArray items, String key, long id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static <T> T orFail(T found, String message) {
        if (found == null) {
            throw new Fail(1, message);
        }
        return found;
    }

    private static long maxId(JsonArray items, String key) {
        long max = 0;
        for (JsonElement e : items) {
            max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
        }
        return max;
    }

    private static boolean hasPair(JsonArray pairs, long a, long b) {
        for (JsonElement e : pairs) {
            JsonArray p = e.getAsJsonArray();
            if (p.get(0).getAsLong() == a && p.get(1).getAsLong() == b) {
                return true;
            }
        }
        return false;
    }

    private static void removePair(JsonArray pairs, long a, long b) {
        for (Iterator<JsonElement> it = pairs.iterator(); it.hasNext(); ) {
            JsonArray p = it.next().getAsJsonArray();
            if (p.get(0).getAsLong() == a && p.get(1).getAsLong() == b) {
                it.remove();
            }
        }
    }

    /** Case-insensitive contains in any of the texts; an empty keyword matches nothing. */
    private static boolean matches(String keyword, String... texts) {
        String kw = keyword.trim().toLowerCase();
        if (kw.isEmpty()) {
            return false;
        }
        for (String t : texts) {
            if (t.toLowerCase().contains(kw)) {
                return true;
            }
        }
        return false;
    }

    /** page (from 1) of page_size (default 20) items. */
    private static JsonArray page(List<JsonElement> items, Req req) {
        int page = (int) req.num("page", 1), size = (int) req.num("page_size", 20);
        return slice(items, (page - 1) * size, page * size);
    }

    private static JsonArray slice(List<JsonElement> items, int from, int to) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(to, items.size()); i++) {
            out.add(items.get(i));
        }
        return out;
    }
}
