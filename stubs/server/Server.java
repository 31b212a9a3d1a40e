/*
 * Stand-in for everything the app reaches over HTTP: its PHP back end (form POSTs to .../android/tnt_server.php,
 * one JSON object per action code), the version file (version.txt), the apk download (csb.apk), the weather
 * source (/data/changshu.json) and the image host (any picture path on img.example, plus the one picture at
 * 203.0.113.10 that TicketDetailActivity names). JDK only; all state lives in memory, seeded from seed.json.
 *
 * Start (from the repository root):  java stubs/server/Server.java <port> [seed file, default seed.json beside it]
 * It listens on 127.0.0.1:<port>; the app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>,
 * so requests keep their own host names and are routed by host and path. If the environment variable CHAT_ACCOUNT_CMD is set, the server runs
 * "$CHAT_ACCOUNT_CMD <username> <password>" for every seed user at start, after a register (1003) and after a
 * password change (1012), so the chat server's accounts follow these ones.
 * Replies follow the PHP original: every scalar is a JSON string, non-ASCII text is \\u-escaped, status "1" is
 * success, a refusal is status "0" with a msg saying why, and lists carry "totalnum" even on failure.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every request from lists held in this process rather than from a lasting store. Users,
 * posts, reviews, favourites, sign-ins and uploaded pictures added while it runs are therefore
 * gone after a restart, when load() reads the seed again. Pictures, the apk and SMS codes are made
 * up on the spot rather than fetched or sent, as noted where each is built.
 */
public class Server {
    static final String IMG = "http://img.example", NONE = "\u3000", LOGIN = "请先登录",
            TICKET_PICTURE = "/modoer/uploads/pictures/2012-10/thumb_73_1351591378.jpg";
    static final Random RND = new Random();
    static String versionCode;
    /**
     * Fixed at start from the seed, so unlike a live weather feed the same report is served until
     * the server restarts.
     */
    static Row weather;
    static List<Row> users, cats, shops, reviews, coupons, actions, adverts, boards, posts, comments, signs, favs, gifts;
    static final List<Row> blacklist = new ArrayList<>(), downloads = new ArrayList<>();
    static final Map<String, byte[]> uploads = new ConcurrentHashMap<>(), pictures = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String seed = Files.exists(Path.of("stubs/server/seed.json")) ? "stubs/server/seed.json" : "seed.json";
        load(Path.of(args.length > 1 ? args[1] : seed));
        for (Row u : users) chatAccount(u);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                Integer.parseInt(args[0])), 0);
        server.createContext("/", Server::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("HTTP stand-in on 127.0.0.1:" + args[0] + ", version " + versionCode);
    }

    // ---------------------------------------------------------------- seed, rows, JSON

    /** One record: a JSON object from the seed or one built for a reply. */
    static class Row extends LinkedHashMap<String, Object> {
        String s(String k) { Object v = get(k); return v == null ? "" : v.toString(); }
        int i(String k) { return num(s(k), 0); }
        Row with(Object... kv) { for (int j = 0; j < kv.length; j += 2) put((String) kv[j], kv[j + 1]); return this; }
        Row pick(String... keys) { Row r = new Row(); for (String k : keys) r.put(k, s(k)); return r; }
        Row add(Map<String, Object> m) { putAll(m); return this; }
    }

    static void load(Path file) throws IOException {
        Row seed = (Row) new Json(Files.readString(file)).value();
        versionCode = seed.s("versionCode");
        weather = (Row) seed.get("weather");
        users = rows(seed, "users"); cats = rows(seed, "categories"); shops = rows(seed, "shops");
        reviews = rows(seed, "reviews"); coupons = rows(seed, "coupons"); actions = rows(seed, "activities");
        adverts = rows(seed, "adverts"); boards = rows(seed, "boards"); posts = rows(seed, "posts");
        comments = rows(seed, "comments"); signs = rows(seed, "signs"); favs = rows(seed, "favourites");
        gifts = rows(seed, "gifts");
        for (Row u : users) u.put("avatar", IMG + "/avatar/" + u.s("uid") + ".png");
        for (Row p : posts) {
            p.put("pid", nextPid());
            boolean pic = p.s("attach").equals("1");
            p.with("attach", pic ? IMG + "/forum/thumb_" + p.s("tid") + ".jpg" : "0",
                    "bigattach", pic ? IMG + "/forum/" + p.s("tid") + ".jpg" : "0");
        }
    }

    static List<Row> rows(Row seed, String key) {
        List<Row> l = new ArrayList<>();
        for (Object o : (List<?>) seed.get(key)) l.add((Row) o);
        return l;
    }

    /** Just enough JSON for the seed file: objects become Rows, every scalar stays text. */
    static class Json {
        final String t; int p;
        Json(String t) { this.t = t; }
        void ws() { while (p < t.length() && Character.isWhitespace(t.charAt(p))) p++; }
        Object value() {
            ws();
            char c = t.charAt(p);
            if (c == '{') {
                Row r = new Row(); p++; ws();
                if (t.charAt(p) == '}') { p++; return r; }
                do { ws(); String k = string(); ws(); p++; r.put(k, value()); ws(); } while (t.charAt(p++) == ',');
                return r;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>(); p++; ws();
                if (t.charAt(p) == ']') { p++; return l; }
                do { l.add(value()); ws(); } while (t.charAt(p++) == ',');
                return l;
            }
            if (c == '"') return string();
            int s = p;
            while (p < t.length() && ",}] \t\r\n".indexOf(t.charAt(p)) < 0) p++;
            String w = t.substring(s, p);
            return w.equals("null") ? null : w;
        }
        String string() {
            StringBuilder b = new StringBuilder(); p++;
            for (char c; (c = t.charAt(p++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = t.charAt(p++);
                if (e == 'u') { b.append((char) Integer.parseInt(t.substring(p, p + 4), 16)); p += 4; }
                else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
            }
            return b.toString();
        }
    }

    /** Writes maps, lists and null as JSON; every other value as a string, non-ASCII \\u-escaped like PHP. */
    static void json(StringBuilder b, Object v) {
        if (v == null) { b.append("null"); return; }
        if (v instanceof Map<?, ?> m) {
            b.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                json(b, e.getKey()); b.append(':'); json(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection<?> c) {
            b.append('[');
            for (Object o : c) { if (b.charAt(b.length() - 1) != '[') b.append(','); json(b, o); }
            b.append(']');
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    static byte[] text(Object v) { StringBuilder b = new StringBuilder(); json(b, v); return b.toString().getBytes(UTF_8); }

    // ---------------------------------------------------------------- HTTP routing

    static void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8", note = "";
        byte[] body;
        URI uri = x.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host"));
        host = host.replaceFirst(":\\d+$", "").toLowerCase();
        String path = uri.getPath() == null ? "/" : uri.getPath();
        try {
            if (path.endsWith("/tnt_server.php")) {
                Map<String, String> q = form(uri.getRawQuery());
                q.putAll(form(new String(x.getRequestBody().readAllBytes(), UTF_8)));
                Row r = act(new Q(q));
                note = " action=" + q.get("action") + " status=" + r.s("status")
                        + (r.s("status").equals("1") ? "" : " msg=" + r.s("msg"));
                body = text(r);
            } else if (path.endsWith("/version.txt")) {
                body = text(new Row().with("versionCode", versionCode, "downloadUrl", "http://app.example/csb.apk",
                        "webserverPath", "http://app-server.example/android/"));
            } else if (path.endsWith("/csb.apk")) {
                body = apk();
                type = "application/vnd.android.package-archive";
            } else if (path.equals("/data/changshu.json")) {
                body = text(new Row().with("weatherinfo", weather));
            } else if (host.equals("img.example") && uploads.containsKey(path)) {
                body = uploads.get(path);
                type = body.length > 3 && body[1] == 'P' && body[2] == 'N' ? "image/png" : "image/jpeg";
            } else if (host.equals("img.example") && !path.startsWith("/upload/")
                    && path.toLowerCase().matches(".*\\.(png|jpe?g)")
                    || host.equals("203.0.113.10") && path.equals(TICKET_PICTURE)) {
                body = picture(path);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                code = 404; type = "text/plain"; body = "not found".getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500; type = "text/plain"; body = String.valueOf(e).getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = x.getRequestMethod().equals("HEAD");
        x.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) x.getResponseBody().write(body);
        x.close();
        System.out.println(now() + " " + x.getRequestMethod() + " " + host + path + note + " -> " + code);
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8),
                    URLDecoder.decode(e < 0 ? "" : kv.substring(e + 1), UTF_8));
        }
        return m;
    }

    /** The request's fields; a missing field reads as "". */
    record Q(Map<String, String> m) {
        String g(String k) { String v = m.get(k); return v == null ? "" : v.trim(); }
    }

    static synchronized Row act(Q q) {
        if (!q.g("sn").equals("100001") || !q.g("key").equals("123456")) return fail("sn或key错误");
        return switch (q.g("action")) {
            // accounts and person center (1013 getPersonData, 1014 updateData, 1048 Sign: free codes for the
            // activities the first commit lacks)
            case "1002" -> login(q);
            case "1003" -> register(q);
            case "1057" -> smsCode(q);
            case "1058" -> user(q) == null ? fail(LOGIN) : ok();
            case "1051" -> my(q);
            case "1020" -> avatar(q);
            case "1038" -> gifts(q);
            case "1039" -> exchange(q);
            case "1047" -> page(map(desc(signs, "id"), Server::signRow), q);
            case "1032" -> user(q) == null ? fail(LOGIN) : page(map(desc(where(signs, s -> s.s("uid").equals(q.g("uid"))),
                    "id"), s -> signRow(s).pick("uid", "address", "todaysay", "time", "img")), q);
            case "1048" -> sign(q);
            case "1012" -> password(q);
            case "1013" -> user(q) == null ? fail(LOGIN) : ok().add(user(q).pick("username", "nickname", "birthyear",
                    "sightml", "interest", "gender", "secretlevel"));
            case "1014" -> personData(q);
            // make friends
            case "1016" -> friendInfo(q);
            case "1017" -> blacklistAdd(q);
            case "1052" -> blacklistRemove(q);
            case "1053" -> user(q) == null ? fail(LOGIN) : page(map(where(blacklist, b -> b.s("uid").equals(q.g("uid"))),
                    b -> new Row().with("buid", b.s("buid"), "username", byUid(b.s("buid")).s("username"))), q);
            case "1040" -> byName(q.g("username")) == null ? fail("用户不存在")
                    : ok().with("avatar", byName(q.g("username")).s("avatar"));
            case "1031" -> near(q);
            case "1056" -> friends(q);
            // food street
            case "1025" -> nearFood(q);
            case "1030" -> foodDetail(q);
            case "1027" -> shop(q) == null ? fail("商家不存在") : page(map(reviewsOf(q.g("sid")), r -> r.pick("uid",
                    "sort4", "price", "posttime", "content").with("username", byUid(r.s("uid")).s("username"))), q);
            case "1026" -> review(q);
            case "1028" -> page(map(where(coupons, c -> q.g("sid").isEmpty() || c.s("sid").equals(q.g("sid"))),
                    Server::couponRow), q);
            case "1029" -> couponDetail(q);
            case "1046" -> page(map(where(cats, c -> c.s("pid").equals(q.g("catid").isEmpty() ? "0" : q.g("catid"))),
                    c -> c.pick("catid", "name", "pid")), q);
            case "1036" -> favShop(q);
            case "1022" -> unfav(q);
            case "1033" -> favShops(q);
            case "1044" -> page(map(where(actions, a -> q.g("mtype").isEmpty() || a.s("mtype").equals(q.g("mtype"))),
                    a -> a.pick("aid", "name").with("thumb", IMG + "/action/" + a.s("aid") + ".jpg")), q);
            case "1059" -> page(map(where(adverts, a -> a.s("mtype").equals(q.g("mtype").isEmpty() ? "0" : q.g("mtype"))),
                    a -> a.pick("aid", "name").with("thumb", IMG + "/advert/" + a.s("aid") + ".jpg")), q);
            case "1060" -> actionDetail(q);
            // forum (1004 queryPlates: a free code for the missing board picker)
            case "1061" -> postList(q);
            case "1062" -> postDetail(q);
            case "1008" -> commentList(q);
            case "1007" -> comment(q);
            case "1005" -> newPost(q);
            case "1023" -> share(q);
            case "1021" -> favPost(q);
            case "1034", "1063" -> user(q) == null ? fail(LOGIN) : page(map(desc(where(favs, f -> f.s("uid")
                    .equals(q.g("uid")) && f.s("mtype").equals("0")), "fav_id"),
                    f -> postRow(find(posts, "tid", f.s("id")))), q);
            case "1024" -> find(boards, "fid", q.g("fid")) == null ? fail("版块不存在")
                    : ok().with("list", rows(find(boards, "fid", q.g("fid")), "types"));
            case "1004" -> ok().with("list", map(where(boards, b -> b.s("post").equals("1")), b -> b.pick("fid", "name")));
            default -> fail("未知的操作：" + q.g("action"));
        };
    }

    // ---------------------------------------------------------------- helpers

    static Row ok() { return new Row().with("status", "1", "msg", "0"); }

    static Row fail(String msg) { return new Row().with("status", "0", "msg", msg, "totalnum", "0", "list", List.of()); }

    /** One page (pageSize/pageNum from 1; no pageSize = everything) with the true total. */
    static Row page(List<Row> all, Q q) {
        int size = num(q.g("pageSize"), 0), at = Math.max(1, num(q.g("pageNum"), 1));
        if (size <= 0) size = Math.max(1, all.size());
        int from = (int) Math.min(all.size(), (long) (at - 1) * size), to = Math.min(all.size(), from + size);
        return ok().with("totalnum", String.valueOf(all.size()), "list", new ArrayList<>(all.subList(from, to)));
    }

    static int num(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static Row find(List<Row> l, String k, String v) { for (Row r : l) if (r.s(k).equals(v)) return r; return null; }

    static List<Row> where(List<Row> l, Predicate<Row> p) { List<Row> r = new ArrayList<>(); for (Row x : l) if (p.test(x)) r.add(x); return r; }

    static List<Row> map(List<Row> l, Function<Row, Row> f) { List<Row> r = new ArrayList<>(); for (Row x : l) r.add(f.apply(x)); return r; }

    /** Newest first: by numeric id, descending. */
    static List<Row> desc(List<Row> l, String k) {
        List<Row> r = new ArrayList<>(l);
        r.sort(Comparator.comparingInt((Row x) -> x.i(k)).reversed());
        return r;
    }

    static String nextId(List<Row> l, String k) { int m = 0; for (Row r : l) m = Math.max(m, r.i(k)); return String.valueOf(m + 1); }

    /** Post and comment ids (pid) share one sequence. */
    static String nextPid() {
        int m = 600;
        for (Row r : posts) m = Math.max(m, r.i("pid"));
        for (Row r : comments) m = Math.max(m, r.i("pid"));
        return String.valueOf(m + 1);
    }

    static Row user(Q q) { return find(users, "uid", q.g("uid")); }

    static Row byName(String name) { return name.isEmpty() ? null : find(users, "username", name); }

    /** The user with this uid, or a stand-in row for an author that has none (an anonymous complaint). */
    static Row byUid(String uid) {
        Row u = find(users, "uid", uid);
        return u != null ? u : new Row().with("uid", uid, "username", "匿名", "avatar", IMG + "/avatar/0.png");
    }

    static Row fav(Row u, String mtype, String id) {
        for (Row f : favs) if (f.s("uid").equals(u.s("uid")) && f.s("mtype").equals(mtype) && f.s("id").equals(id)) return f;
        return null;
    }

    static boolean known(String lng, String lat) {
        try {
            double a = Double.parseDouble(lng), b = Double.parseDouble(lat);
            return !(a == 0 && b == 0) && Math.abs(a) <= 180 && Math.abs(b) <= 90;
        } catch (Exception e) { return false; }
    }

    /** Whole metres between two points (haversine), or -1 when either point is unknown. */
    static long metres(String lng1, String lat1, String lng2, String lat2) {
        if (!known(lng1, lat1) || !known(lng2, lat2)) return -1;
        double b1 = Math.toRadians(Double.parseDouble(lat1)), b2 = Math.toRadians(Double.parseDouble(lat2));
        double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
        double h = Math.pow(Math.sin((b2 - b1) / 2), 2) + Math.cos(b1) * Math.cos(b2) * Math.pow(Math.sin(dl / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    static String shown(long metres) { return String.valueOf(Math.max(0, metres)); }

    /** A Base64 picture from the app (MIME line breaks allowed), kept and served back; {thumb URL, picture URL}. */
    static String[] upload(String b64) {
        if (b64.isEmpty() || b64.equals("0")) return null;
        byte[] data;
        try { data = Base64.getMimeDecoder().decode(b64); } catch (IllegalArgumentException e) { return null; }
        if (data.length == 0) return null;
        String n = "/upload/" + (uploads.size() / 2 + 1);
        uploads.put(n + ".jpg", data);
        uploads.put(n + "_s.jpg", thumbnail(data));
        return new String[] {IMG + n + "_s.jpg", IMG + n + ".jpg"};
    }

    static byte[] thumbnail(byte[] data) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null || src.getWidth() <= 160) return data;
            BufferedImage t = new BufferedImage(160, Math.max(1, src.getHeight() * 160 / src.getWidth()), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.drawImage(src, 0, 0, t.getWidth(), t.getHeight(), null);
            g.dispose();
            return encode(t, "jpg");
        } catch (IOException e) { return data; }
    }

    /** A solid picture whose colour comes from the path, so different pictures look different. */
    static byte[] picture(String path) {
        // Unlike a real image host, which returns the stored photo, every matching path gets a
        // generated 96-by-96 solid square, cached per path for the life of the process.
        return pictures.computeIfAbsent(path, k -> {
            int h = k.hashCode() * 0x9E3779B1;
            BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setColor(new Color((h >>> 16) & 0xff, (h >>> 8) & 0xff, h & 0xff));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            return encode(im, k.endsWith(".png") ? "png" : "jpg");
        });
    }

    static byte[] encode(BufferedImage im, String format) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try { ImageIO.write(im, format, b); } catch (IOException e) { throw new RuntimeException(e); }
        return b.toByteArray();
    }

    /** A small zip in the apk's place, naming the version it stands for. */
    static byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            // A real APK holds a binary-encoded manifest, compiled code and a signature; this zip
            // has a plain-text manifest and an eight-byte classes.dex, so a device cannot install
            // it.
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("<manifest package=\"com.android.changshu.client.activity\" android:versionCode=\""
                    + versionCode + "\"/>\n").getBytes(UTF_8));
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write(new byte[] {'d', 'e', 'x', '\n', '0', '3', '5', 0});
        }
        return b.toByteArray();
    }

    /** The chat server hook: "$CHAT_ACCOUNT_CMD <username> <password>"; a failure is logged, never fatal. */
    static void chatAccount(Row u) {
        String cmd = System.getenv("CHAT_ACCOUNT_CMD");
        if (cmd == null || cmd.isBlank()) return;
        try {
            Process p = new ProcessBuilder("sh", "-c", cmd + " \"$1\" \"$2\"", "sh", u.s("username"), u.s("password"))
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), UTF_8).trim();
            int rc = p.waitFor();
            System.out.println("  chat account " + u.s("username") + (rc == 0 ? ": ok" : ": failed (" + rc + ") " + out));
        } catch (Exception e) {
            System.out.println("  chat account " + u.s("username") + ": failed " + e);
        }
    }

    // ---------------------------------------------------------------- accounts and person center

    static Row login(Q q) {
        Row u = byName(q.g("username"));
        if (u == null || !u.s("password").equals(q.g("password"))) return fail("用户名或密码错误");
        if (known(q.g("map_lng"), q.g("map_lat"))) u.with("map_lng", q.g("map_lng"), "map_lat", q.g("map_lat"));
        u.put("lastvisit", now());
        return ok().add(u.pick("uid", "avatar", "username", "gender", "birthyear"));
    }

    static Row register(Q q) {
        String name = q.g("username"), pw = q.g("password"), mobile = q.g("mobile");
        if (name.isEmpty()) return fail("用户名不能为空");
        if (name.matches(".*[\\s@/\\\\:'\"&<>].*")) return fail("用户名不能含空格或 @ / : & < > 等符号");
        if (pw.isEmpty()) return fail("密码不能为空");
        if (mobile.isEmpty()) return fail("手机号不能为空");
        if (byName(name) != null) return fail("用户名已存在");
        if (find(users, "mobile", mobile) != null) return fail("该手机号已注册");
        String uid = nextId(users, "uid");
        Row u = new Row().with("uid", uid, "username", name, "password", pw, "mobile", mobile, "email", "",
                "nickname", "", "gender", "0", "birthyear", "0", "sightml", "", "interest", "", "secretlevel", "0",
                "credits", "0", "map_lng", "", "map_lat", "", "lastvisit", now(), "rec_uid", q.g("rec_uid"),
                "avatar", IMG + "/avatar/" + uid + ".png");
        users.add(u);
        chatAccount(u);
        return ok().with("list", List.of(u.pick("uid", "username", "password", "email")));
    }

    /** The SMS code: for registration (couponid "0") the phone must be free; for a coupon it records the download. */
    static Row smsCode(Q q) {
        String phone = q.g("username"), cid = q.g("couponid");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式有误");
        String code = String.format("%06d", RND.nextInt(1000000));
        if (cid.isEmpty() || cid.equals("0")) {
            if (find(users, "mobile", phone) != null) return fail("该手机号已注册");
        } else {
            if (find(coupons, "couponid", cid) == null) return fail("优惠券不存在");
            downloads.add(new Row().with("couponid", cid, "mobile", phone, "code", code, "content", q.g("content"), "time", now()));
        }
        // No text message is sent: the code only reaches this console and the reply's "code"
        // field, where a real SMS step would deliver it to the phone.
        System.out.println("  SMS to " + phone + ": " + code + (cid.isEmpty() || cid.equals("0") ? "" : " (coupon " + cid + ")"));
        return ok().with("code", code);
    }

    static Row my(Q q) {
        Row u = user(q);
        if (u == null) return fail(LOGIN);
        return ok().with("collectTotal", String.valueOf(where(favs, f -> f.s("uid").equals(u.s("uid"))).size()),
                "signTotal", String.valueOf(where(signs, s -> s.s("uid").equals(u.s("uid"))).size()),
                "creditsTotal", u.s("credits"));
    }

    static Row avatar(Q q) {
        Row u = user(q);
        if (u == null) return fail(LOGIN);
        String[] pic = upload(q.g("icon"));
        if (pic == null) return fail("头像图片有误");
        u.put("avatar", pic[1]);
        return ok().with("newAvatar", pic[1]);
    }

    static Row gifts(Q q) {
        Row u = user(q);
        if (u == null) return fail(LOGIN);
        return ok().with("currCent", u.s("credits"), "list", map(gifts, g -> g.pick("giftid", "name", "description", "price")
                .with("thumb", IMG + "/gift/" + g.s("giftid") + ".png")));
    }

    static Row exchange(Q q) {
        Row u = user(q), g = find(gifts, "giftid", q.g("giftid"));
        if (u == null) return fail(LOGIN);
        if (g == null) return fail("礼品不存在");
        int have = u.i("credits"), price = g.i("price");
        if (have < price) return fail("积分不足：兑换" + g.s("name") + "需要" + price + "积分，您现有" + have + "积分");
        u.put("credits", String.valueOf(have - price));
        return ok().with("msg", "兑换成功，剩余" + (have - price) + "积分");
    }

    static Row signRow(Row s) {
        Row u = byUid(s.s("uid"));
        return s.pick("uid", "address", "todaysay", "time", "img").with("username", u.s("username"), "avatar", u.s("avatar"));
    }

    static Row sign(Q q) {
        Row u = user(q);
        if (u == null) return fail(LOGIN);
        String[] pic = upload(q.g("icon"));
        if (pic == null && !q.g("icon").isEmpty() && !q.g("icon").equals("0")) return fail("图片有误");
        if (q.g("message").isEmpty() && pic == null) return fail("签到内容不能为空");
        signs.add(new Row().with("id", nextId(signs, "id"), "uid", u.s("uid"), "todaysay", q.g("message"), "address", "0",
                "time", now(), "img", pic == null ? "" : pic[1], "source", q.g("source")));
        u.put("credits", String.valueOf(u.i("credits") + 5));
        return ok().with("msg", "签到成功，积分+5");
    }

    static Row password(Q q) {
        Row u = user(q);
        if (u == null) return fail(LOGIN);
        if (!u.s("password").equals(q.g("oldpassword"))) return fail("原密码错误");
        if (q.g("newpassword").isEmpty()) return fail("新密码不能为空");
        u.put("password", q.g("newpassword"));
        chatAccount(u);
        return ok();
    }

    /** updateData: "age" is the birth year; an empty gender or age keeps the stored one. */
    static Row personData(Q q) {
        Row u = user(q);
        if (u == null) return fail(LOGIN);
        String gender = q.g("gender"), year = q.g("age");
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        if (!gender.isEmpty() && !gender.matches("[012]")) return fail("性别有误");
        if (!year.isEmpty() && !year.equals("0") && (num(year, 0) < 1900 || num(year, 0) > thisYear)) return fail("出生年份有误");
        if (!gender.isEmpty()) u.put("gender", gender);
        if (!year.isEmpty()) u.put("birthyear", String.valueOf(num(year, 0)));
        for (String k : new String[] {"nickname", "interest", "sightml", "secretlevel"})
            if (q.m().containsKey(k)) u.put(k, q.g(k));
        return ok();
    }

    static Row friendInfo(Q q) {
        Row f = byName(q.g("fusername"));
        if (f == null) return fail("用户不存在");
        return ok().add(f.pick("username", "nickname", "birthyear", "sightml", "interest", "gender", "avatar")).with("fuid", f.s("uid"));
    }

    static Row blacklistAdd(Q q) {
        Row u = user(q), f = find(users, "uid", q.g("fuid"));
        if (u == null) return fail(LOGIN);
        if (f == null) return fail("用户不存在");
        if (f == u) return fail("不能把自己加入黑名单");
        if (find(where(blacklist, b -> b.s("uid").equals(u.s("uid"))), "buid", f.s("uid")) != null) return fail("已在黑名单中");
        blacklist.add(new Row().with("uid", u.s("uid"), "buid", f.s("uid")));
        return ok();
    }

    static Row blacklistRemove(Q q) {
        Row u = user(q);
        if (u == null) return fail(LOGIN);
        Row b = find(where(blacklist, x -> x.s("uid").equals(u.s("uid"))), "buid", q.g("buid"));
        if (b == null) return fail("不在黑名单中");
        blacklist.remove(b);
        return ok();
    }

    static Row personRow(Row u) { return u.pick("uid", "avatar", "username", "birthyear", "gender", "sightml"); }

    /** Nearby people: everyone else with a stored position, by gender (0 all, 1 male, 2 female), nearest first. */
    static Row near(Q q) {
        String g = q.g("gender");
        ToLongFunction<Row> d = u -> metres(q.g("map_lng"), q.g("map_lat"), u.s("map_lng"), u.s("map_lat"));
        List<Row> l = where(users, u -> !u.s("uid").equals(q.g("uid")) && known(u.s("map_lng"), u.s("map_lat"))
                && (g.isEmpty() || g.equals("0") || u.s("gender").equals(g)));
        l.sort(Comparator.comparingLong(d).thenComparingInt(u -> u.i("uid")));
        return page(map(l, u -> personRow(u).with("distance", shown(d.applyAsLong(u)), "lastvisit", u.s("lastvisit"))), q);
    }

    static Row friends(Q q) {
        List<Row> l = new ArrayList<>();
        for (String n : q.g("uarr").split(",")) if (byName(n.trim()) != null) l.add(personRow(byName(n.trim())));
        return ok().with("totalnum", String.valueOf(l.size()), "list", l);
    }

    // ---------------------------------------------------------------- food street

    static Row shop(Q q) { return find(shops, "sid", q.g("sid")); }

    static Row cat(String catid) { Row c = find(cats, "catid", catid); return c != null ? c : new Row(); }

    /** A shop's reviews, newest first. */
    static List<Row> reviewsOf(String sid) { return desc(where(reviews, r -> r.s("sid").equals(sid)), "rid"); }

    static double avg(List<Row> l, String k) { return l.stream().mapToInt(r -> r.i(k)).average().orElse(0); }

    static String round(double v) { return String.valueOf(Math.round(v)); }

    /** Average price from the reviews that name one, else the shop's own figure ("0" = unknown). */
    static int price(Row s) {
        List<Row> l = where(reviewsOf(s.s("sid")), r -> r.i("price") > 0);
        return l.isEmpty() ? s.i("avgprice") : (int) Math.round(avg(l, "price"));
    }

    static boolean hasCoupon(Row s) { return find(coupons, "sid", s.s("sid")) != null; }

    static boolean inCat(Row s, String catid) {
        return catid.isEmpty() || catid.equals("0") || s.s("catid").equals(catid) || cat(s.s("catid")).s("pid").equals(catid);
    }

    /** A shop as the lists show it; sort3 is its star rating ("　" = not rated yet). */
    static Row shopRow(Row s, Q q) {
        List<Row> rs = reviewsOf(s.s("sid"));
        Row c = cat(s.s("catid"));
        return s.pick("sid", "aid", "catid", "name", "subname", "description").with(
                "sort3", rs.isEmpty() ? NONE : round(avg(rs, "sort4")),
                "distance", shown(metres(q.g("map_lng"), q.g("map_lat"), s.s("map_lng"), s.s("map_lat"))),
                "pid", c.s("pid"), "thumb", IMG + "/shop/" + s.s("sid") + ".jpg", "status", "1",
                "avgprice", String.valueOf(price(s)), "catname", c.s("name"), "hascoupon", hasCoupon(s) ? "1" : "0");
    }

    /** rank: 1 popularity, 2 rating, 3 distance, 4 average price (cheapest first), 5 coupon shops first. */
    static Row nearFood(Q q) {
        String limit = q.g("distance");
        ToLongFunction<Row> d = s -> metres(q.g("map_lng"), q.g("map_lat"), s.s("map_lng"), s.s("map_lat"));
        List<Row> l = where(shops, s -> inCat(s, q.g("catid")) && (limit.isEmpty() || d.applyAsLong(s) <= num(limit, 0)));
        Comparator<Row> byDistance = Comparator.comparingLong(d);
        Comparator<Row> order = switch (q.g("rank")) {
            case "1" -> Comparator.comparingInt((Row s) -> -s.i("pageviews"));
            case "2" -> Comparator.comparingDouble((Row s) -> -avg(reviewsOf(s.s("sid")), "sort4"));
            case "4" -> Comparator.comparingInt((Row s) -> price(s) == 0 ? Integer.MAX_VALUE : price(s));
            case "5" -> Comparator.comparingInt((Row s) -> hasCoupon(s) ? 0 : 1);
            default -> byDistance;
        };
        l.sort(order.thenComparing(byDistance).thenComparingInt(s -> s.i("sid")));
        return page(map(l, s -> shopRow(s, q)), q);
    }

    static Row foodDetail(Q q) {
        Row s = shop(q), u = user(q);
        if (s == null) return fail("商家不存在");
        s.put("pageviews", String.valueOf(s.i("pageviews") + 1));
        List<Row> rs = reviewsOf(s.s("sid"));
        Row last = rs.isEmpty() ? null : rs.get(0);
        return ok().add(s.pick("sid", "name", "map_lng", "map_lat", "description", "content", "c_phone", "c_address")).with(
                "thumb", IMG + "/shop/" + s.s("sid") + ".jpg", "avgsort", round(avg(rs, "sort4")),
                "avgprice", String.valueOf(price(s)), "sort1", round(avg(rs, "sort1")), "sort2", round(avg(rs, "sort2")),
                "sort3", round(avg(rs, "sort3")), "isfav", u == null ? NONE : fav(u, "1", s.s("sid")) != null ? "1" : "0",
                "commenttotal", String.valueOf(rs.size()),
                "coupon", map(where(coupons, c -> c.s("sid").equals(s.s("sid"))), c -> c.pick("couponid", "subject")),
                // the app draws the latest review's stars from its sort1: that is the review's overall score
                "comment", last == null ? null : last.pick("rid", "content", "price")
                        .with("username", byUid(last.s("uid")).s("username"), "sort1", last.s("sort4")));
    }

    static Row review(Q q) {
        Row u = user(q), s = shop(q);
        if (u == null) return fail(LOGIN);
        if (s == null) return fail("商家不存在");
        int score = num(q.g("sort4"), 0);
        if (score < 1 || score > 5) return fail("请选择总体评分");
        if (q.g("content").isEmpty()) return fail("评论内容不能为空");
        Row r = new Row().with("rid", nextId(reviews, "rid"), "sid", s.s("sid"), "uid", u.s("uid"), "sort4", String.valueOf(score),
                "price", q.g("price").matches("\\d{1,6}") ? String.valueOf(num(q.g("price"), 0)) : "0",
                "content", q.g("content"), "posttime", now());
        for (String k : new String[] {"sort1", "sort2", "sort3"}) r.put(k, String.valueOf(Math.min(4, Math.max(0, num(q.g(k), 0)))));
        reviews.add(r);
        return ok();
    }

    static Row couponRow(Row c) {
        Row s = find(shops, "sid", c.s("sid"));
        return c.pick("couponid", "sid", "starttime", "endtime", "subject", "des", "content").with("catid", s.s("catid"),
                "thumb", IMG + "/coupon/thumb_" + c.s("couponid") + ".jpg", "picture", IMG + "/coupon/" + c.s("couponid") + ".jpg",
                "catname", cat(s.s("catid")).s("name"), "name", s.s("name"));
    }

    static Row couponDetail(Q q) {
        Row c = find(coupons, "couponid", q.g("couponid"));
        if (c == null) return fail("优惠券不存在");
        Row s = find(shops, "sid", c.s("sid"));
        return ok().add(couponRow(c)).with("distance", shown(metres(q.g("map_lng"), q.g("map_lat"), s.s("map_lng"), s.s("map_lat"))),
                "c_address", s.s("c_address"), "usemethod", c.s("usemethod"));
    }

    static Row favShop(Q q) {
        Row u = user(q), s = shop(q);
        if (u == null) return fail(LOGIN);
        if (s == null) return fail("商家不存在");
        if (fav(u, "1", s.s("sid")) != null) return fail("已经收藏过了");
        favs.add(new Row().with("fav_id", nextId(favs, "fav_id"), "uid", u.s("uid"), "mtype", "1", "id", s.s("sid"), "dateline", now()));
        return ok();
    }

    /** mtype "1": a shop by sid; "0": a post by tid. */
    static Row unfav(Q q) {
        Row u = user(q);
        if (u == null) return fail(LOGIN);
        boolean shop = q.g("mtype").equals("1");
        Row f = fav(u, shop ? "1" : "0", q.g(shop ? "sid" : "tid"));
        if (f == null) return fail("没有收藏过");
        favs.remove(f);
        Row p = shop ? null : find(posts, "tid", f.s("id"));
        if (p != null) p.put("favtimes", String.valueOf(Math.max(0, p.i("favtimes") - 1)));
        return ok();
    }

    static Row favShops(Q q) {
        Row u = user(q);
        if (u == null) return fail(LOGIN);
        List<Row> l = desc(where(favs, f -> f.s("uid").equals(u.s("uid")) && f.s("mtype").equals("1")), "fav_id");
        return page(map(l, f -> f.pick("fav_id", "uid", "dateline").with("sid", f.s("id")).add(shopRow(find(shops, "sid",
                f.s("id")), q).pick("aid", "catid", "name", "subname", "thumb", "description", "status", "avgprice", "catname"))
                // here the rating is always a number ("0" = not rated yet): both favourites screens parse it
                .with("sort3", round(avg(reviewsOf(f.s("id")), "sort4")))), q);
    }

    /** Discount activities and adverts share one aid space, so one detail call serves both. */
    static Row actionDetail(Q q) {
        Row a = find(actions, "aid", q.g("aid")), kind = a != null ? a : find(adverts, "aid", q.g("aid"));
        if (kind == null) return fail("活动不存在");
        return ok().add(kind.pick("aid", "name", "description")).with("thumb",
                IMG + (a != null ? "/action/" : "/advert/") + kind.s("aid") + ".jpg");
    }

    // ---------------------------------------------------------------- forum

    static Row post(Q q) { return find(posts, "tid", q.g("tid")); }

    static Row postRow(Row p) {
        Row a = byUid(p.s("authorid"));
        return p.pick("pid", "fid", "tid", "authorid", "subject", "message", "dateline", "sharetimes", "attach", "bigattach")
                .with("username", a.s("username"), "avatar", a.s("avatar"),
                        "replies", String.valueOf(where(comments, c -> c.s("tid").equals(p.s("tid"))).size()));
    }

    static Row postList(Q q) {
        String fid = q.g("fid"), type = q.g("typeid"), key = q.g("search");
        if (find(boards, "fid", fid) == null) return fail("版块不存在");
        List<Row> l = where(posts, p -> p.s("fid").equals(fid) && (type.isEmpty() || p.s("typeid").equals(type))
                && (key.isEmpty() || p.s("subject").contains(key) || p.s("message").contains(key)));
        return page(map(desc(l, "tid"), Server::postRow), q);
    }

    static Row postDetail(Q q) {
        Row p = post(q), u = user(q);
        if (p == null) return fail("帖子不存在");
        return ok().with("list", List.of(postRow(p).with("favtimes", p.s("favtimes"),
                "isfav", u != null && fav(u, "0", p.s("tid")) != null ? "1" : "0")));
    }

    static Row commentList(Q q) {
        Row p = post(q);
        if (p == null) return fail("帖子不存在");
        return page(map(desc(where(comments, c -> c.s("tid").equals(p.s("tid"))), "pid"), c -> c.pick("pid", "tid",
                "authorid", "message", "dateline", "img").with("fid", p.s("fid"), "username", byUid(c.s("authorid")).s("username"),
                "avatar", byUid(c.s("authorid")).s("avatar"))), q);
    }

    static Row comment(Q q) {
        Row u = user(q), p = post(q);
        if (u == null) return fail(LOGIN);
        if (p == null) return fail("帖子不存在");
        if (q.g("message").isEmpty()) return fail("评论内容不能为空");
        String[] pic = upload(q.g("icon"));
        if (pic == null && !q.g("icon").isEmpty() && !q.g("icon").equals("0")) return fail("图片有误");
        comments.add(new Row().with("pid", nextPid(), "tid", p.s("tid"), "authorid", u.s("uid"), "message", q.g("message"),
                "dateline", now(), "img", pic == null ? "" : pic[1]));
        return ok();
    }

    /** A new post heads its board; board 44 (complaints) takes one without subject or login. */
    static Row newPost(Q q) {
        Row b = find(boards, "fid", q.g("fid")), u = user(q);
        if (b == null) return fail("版块不存在");
        boolean complaint = b.s("fid").equals("44");
        if (u == null && !complaint) return fail(LOGIN);
        if (q.g("subject").isEmpty() && !complaint) return fail("标题不能为空");
        if (q.g("message").isEmpty()) return fail("内容不能为空");
        List<Row> types = rows(b, "types");
        if (!types.isEmpty() && find(types, "typeid", q.g("typeid")) == null) return fail("请选择分类");
        String[] pic = upload(q.g("icon"));
        if (pic == null && !q.g("icon").isEmpty() && !q.g("icon").equals("0")) return fail("图片有误");
        posts.add(new Row().with("tid", nextId(posts, "tid"), "pid", nextPid(), "fid", b.s("fid"),
                "typeid", types.isEmpty() ? "0" : q.g("typeid"), "authorid", u == null ? "0" : u.s("uid"),
                "subject", q.g("subject"), "message", q.g("message"), "dateline", now(), "sharetimes", "0", "favtimes", "0",
                "attach", pic == null ? "0" : pic[0], "bigattach", pic == null ? "0" : pic[1]));
        return ok();
    }

    static Row share(Q q) {
        Row p = post(q);
        if (p == null) return fail("帖子不存在");
        p.put("sharetimes", String.valueOf(p.i("sharetimes") + 1));
        return ok();
    }

    static Row favPost(Q q) {
        Row u = user(q), p = post(q);
        if (u == null) return fail(LOGIN);
        if (p == null) return fail("帖子不存在");
        if (fav(u, "0", p.s("tid")) != null) return fail("已经收藏过了");
        favs.add(new Row().with("fav_id", nextId(favs, "fav_id"), "uid", u.s("uid"), "mtype", "0", "id", p.s("tid"), "dateline", now()));
        p.put("favtimes", String.valueOf(p.i("favtimes") + 1));
        return ok();
    }
}
