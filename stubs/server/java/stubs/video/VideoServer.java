package stubs.video;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the video platform's HTTP API, which the app is a client of and which can't be
 * had. It answers the app's GETs from the data file platform.json beside it: JSON with every
 * scalar as a string, the placeholder PNGs and a promotion's web page beside it, and media,
 * speed-test and APK bytes of the lengths the data gives, with Range. HTTP 700 means "not
 * logged in". Its billing part stands in for the billing service: it answers unpaid unless a
 * test calls {@link #markPaid(String)}. Start it on 127.0.0.1 and a free port with
 * {@link #start()}.
 */
public class VideoServer {

    private static final String API = "/apad/apad/";
    private static final int NOT_LOGGED_IN = 700;

    private final HttpServer http;
    private final String base;
    private final Map<String, Object> settings;
    private final List<Map<String, Object>> nodes;
    private final List<Map<String, Object>> contents;
    private final List<Map<String, Object>> channels;
    private final List<Object> keywords;
    private final List<Map<String, Object>> comments;
    private final List<Map<String, Object>> promotions;
    private final Map<String, Map<String, Object>> items = new LinkedHashMap<String, Map<String, Object>>();
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Set<Account> paid = Collections.synchronizedSet(new HashSet<Account>());
    private final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final Random random = new Random();
    private final String lastModified;
    private volatile String latestVersion;
    private volatile boolean forcedUpdate;
    private volatile long mediaRate;

    /** A platform user, with what the platform keeps for him. */
    private static class Account {
        String phone;
        String email;
        String password;
        final List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> favourites = new ArrayList<Map<String, Object>>();
        final Set<String> orders = new LinkedHashSet<String>();
        final Set<String> bookings = new LinkedHashSet<String>();
    }

    /** A request the handlers answer: its query parameters and the user it comes from. */
    private class Request {
        final HttpExchange exchange;
        final Map<String, String> query = new HashMap<String, String>();

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }

        String get(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        /** The encryptKey the app appends, else the session cookie, else the sessionId header. */
        Account user() {
            Account a = sessions.get(get("encryptKey"));
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (a == null && cookie != null) {
                for (String c : cookie.split(";\\s*")) {
                    if (c.startsWith("sid=")) {
                        a = sessions.get(c.substring(4));
                    }
                }
            }
            String phone = exchange.getRequestHeaders().getFirst("sessionId");
            if (a == null && phone != null && find(phone) != null && sessions.containsValue(find(phone))) {
                a = find(phone);
            }
            return a;
        }

        Account loggedIn() throws NotLoggedIn {
            Account a = user();
            if (a == null) {
                throw new NotLoggedIn();
            }
            return a;
        }
    }

    private static class NotLoggedIn extends Exception {
    }

    private interface Handler {
        Map<String, Object> answer(Request r) throws NotLoggedIn;
    }

    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    @SuppressWarnings("unchecked")
    private VideoServer() throws IOException {
        Map<String, Object> data;
        try (InputStream in = VideoServer.class.getResourceAsStream("platform.json")) {
            data = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        settings = (Map<String, Object>) data.get("settings");
        nodes = (List<Map<String, Object>>) data.get("nodes");
        contents = (List<Map<String, Object>>) data.get("contents");
        channels = (List<Map<String, Object>>) data.get("channels");
        keywords = (List<Object>) data.get("keywords");
        comments = Collections.synchronizedList((List<Map<String, Object>>) data.get("comments"));
        promotions = (List<Map<String, Object>>) data.get("promotions");
        for (Map<String, Object> c : contents) {
            items.put(id(c), c);
            if (c.containsKey("episodes")) {
                for (Map<String, Object> e : (List<Map<String, Object>>) c.get("episodes")) {
                    e.put("parent", id(c));
                    for (String key : Arrays.asList("node", "category", "desc", "pay", "product")) {
                        if (c.containsKey(key)) {
                            e.put(key, c.get(key));
                        }
                    }
                    items.put(id(e), e);
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        for (Map<String, Object> u : (List<Map<String, Object>>) data.get("users")) {
            Account a = new Account();
            a.phone = (String) u.get("phone");
            a.email = (String) u.get("email");
            a.password = (String) u.get("password");
            if (u.containsKey("history")) {
                for (Map<String, Object> h : (List<Map<String, Object>>) u.get("history")) {
                    Map<String, Object> c = items.get(h.get("content"));
                    a.history.add(map("id", h.get("id"), "name", c.get("name"), "playUrl", playUrl(c),
                            "totalTime", seconds(c), "currTime", h.get("position"), "category", c.get("category"),
                            "platform", h.get("platform"), "isSupport", h.containsKey("isSupport") ? h.get("isSupport") : "1"));
                }
            }
            if (u.containsKey("orders")) {
                a.orders.addAll((List<String>) u.get("orders"));
            }
            if (u.containsKey("favourites")) {
                for (String id : (List<String>) u.get("favourites")) {
                    Map<String, Object> c = items.get(id);
                    a.favourites.add(map("contentId", id, "nodeId", c.get("node"), "name", c.get("name"), "isSupport", "1",
                            "urlPath", contentUrl(c), "createTime", "2012-06-01 20:00"));
                }
            }
            accounts.add(a);
        }
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        lastModified = rfc1123.format(new Date());
        addHandlers();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "video-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static VideoServer start() throws IOException {
        VideoServer s = new VideoServer();
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address the app fetches its URL table from (its GlobalSetting.baseUrl). */
    public String initDataUrl() {
        return api("initData.msp");
    }

    /** The speed-test file (the app's GlobalSetting.wlanSpeedTestURL). */
    public String speedTestUrl() {
        return base + "/publish/speedtest.mp3";
    }

    /** The billing stand-in accepts this account's orders from now on. Only a test calls this. */
    public void markPaid(String phone) {
        paid.add(find(phone));
    }

    /** Serves media bytes no faster than this many a second, as a slow network does (0: at full speed). Only a test calls this. */
    public void setMediaRate(long bytesPerSecond) {
        mediaRate = bytesPerSecond;
    }

    /** Makes a newer version appear to the update check: optional, or forced. */
    public void setLatestVersion(String version, boolean forced) {
        latestVersion = version;
        forcedUpdate = forced;
    }

    /** The code the platform "sent by SMS" to this phone number or e-mail address. */
    public String dynamicCode(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    // ------------------------------------------------------------------ transport

    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith(API) && handlers.containsKey(path.substring(API.length()))) {
                Map<String, Object> answer;
                try {
                    answer = handlers.get(path.substring(API.length())).answer(new Request(x));
                } catch (NotLoggedIn e) {
                    x.sendResponseHeaders(NOT_LOGGED_IN, -1);
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    x.sendResponseHeaders(500, -1);
                    return;
                }
                if (answer == null) {
                    x.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
            } else if (path.startsWith("/img/")) {
                image(x, path.substring(5));
            } else if (path.startsWith("/web/")) {
                page(x, path.substring(5));
            } else if (path.startsWith("/media/")) {
                String name = path.substring(7);
                Map<String, Object> c = items.get(name.replaceFirst("\\..*", ""));
                if (c == null || !c.containsKey("bytes")) {
                    x.sendResponseHeaders(404, -1);
                } else {
                    bytes(x, Long.parseLong((String) c.get("bytes")), name.endsWith(".mp4") ? "audio/mp4" : "video/3gpp", true);
                }
            } else if (path.equals("/publish/speedtest.mp3")) {
                bytes(x, Long.parseLong((String) settings.get("speedTestBytes")), "audio/mpeg", false);
            } else if (path.startsWith("/apk/") && latestVersion != null) {
                bytes(x, Long.parseLong((String) settings.get("apkBytes")), "application/vnd.android.package-archive", false);
            } else {
                x.sendResponseHeaders(404, -1);
            }
        } finally {
            x.close();
        }
    }

    private void image(HttpExchange x, String name) throws IOException {
        byte[] png;
        try (InputStream in = VideoServer.class.getResourceAsStream(name)) {
            if (in == null || !name.endsWith(".png")) {
                x.sendResponseHeaders(404, -1);
                return;
            }
            png = in.readAllBytes();
        }
        x.getResponseHeaders().set("Last-Modified", lastModified);
        // Only a header equal character for character to lastModified gets 304. HTTP compares
        // If-Modified-Since as a date, so a later date, or the same instant written differently,
        // would count there, but here it still gets the full 200 image.
        if (lastModified.equals(x.getRequestHeaders().getFirst("If-Modified-Since"))) {
            x.sendResponseHeaders(304, -1);
            return;
        }
        x.getResponseHeaders().set("Content-Type", "image/png");
        x.sendResponseHeaders(200, png.length);
        x.getResponseBody().write(png);
    }

    private void page(HttpExchange x, String name) throws IOException {
        try (InputStream in = VideoServer.class.getResourceAsStream(name)) {
            if (in == null || !name.endsWith(".html")) {
                x.sendResponseHeaders(404, -1);
                return;
            }
            byte[] html = in.readAllBytes();
            x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            x.sendResponseHeaders(200, html.length);
            x.getResponseBody().write(html);
        }
    }

    /** Answers total bytes, or the Range asked for: 206 with Content-Range, the end clamped to the last byte. */
    private void bytes(HttpExchange x, long total, String type, boolean media) throws IOException {
        long from = 0;
        long to = total - 1;
        int code = 200;
        String range = x.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            from = Long.parseLong(r[0].trim());
            if (r.length > 1 && !r[1].trim().isEmpty()) {
                to = Math.min(Long.parseLong(r[1].trim()), total - 1);
            }
            if (from >= total) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + total);
                x.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, to - from + 1);
        OutputStream out = x.getResponseBody();
        byte[] buf = new byte[64 * 1024];
        for (long pos = from; pos <= to; ) {
            int n = (int) Math.min(buf.length, to - pos + 1);
            for (int i = 0; i < n; i++) {
                buf[i] = byteAt(pos + i);
            }
            out.write(buf, 0, n);
            pos += n;
            long rate = media ? mediaRate : 0;
            if (rate > 0) {
                out.flush();
                try {
                    Thread.sleep(n * 1000L / rate);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The content of every served file: byte p of any file is this, so a test can check what it got. */
    public static byte byteAt(long position) {
        return (byte) (position % 251);
    }

    // ------------------------------------------------------------------ the API

    private void addHandlers() {
        handlers.put("initData.msp", r -> {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (String name : Arrays.asList("index", "keywords", "tipKeyWord", "search", "login", "logout",
                    "sendDynPwd", "setNewPwd", "register", "bindingUser", "favorites", "favoriteList",
                    "favoriteCancel", "feedback", "queryHistory", "removeHistory", "orderList", "commentList",
                    "comment", "remind", "live", "checkUpdate")) {
                m.put(name + "Url", api(name + ".msp") + "?");
            }
            m.put("categoryUrl", api("list.msp") + "?kind=category");
            m.put("listenUrl", api("list.msp") + "?kind=listen");
            m.put("clientInitUrl", api("clientInit.msp"));
            m.put("sysDate", format("yyyy-MM-dd HH:mm:ss", new Date()));
            return m;
        });
        handlers.put("checkUpdate.msp", r -> {
            String latest = latestVersion;
            if (latest == null || compareVersions(r.get("version"), latest) >= 0) {
                return map("updateType", "0");
            }
            return map("updateType", forcedUpdate ? "2" : "1", "installPackage", base + "/apk/mvpad-" + latest + ".apk");
        });
        handlers.put("clientInit.msp", r -> map("uuid", UUID.randomUUID().toString()));
        handlers.put("index.msp", r -> {
            List<Object> first = new ArrayList<Object>();
            for (Map<String, Object> c : contents) {
                if ("1".equals(c.get("featured"))) {
                    first.add(map("bigImgUrl", base + "/img/banner.png", "desc", c.get("desc"), "playUrl", playUrl(c),
                            "category", c.get("category"), "contentUrl", contentUrl(c), "isJump", "0", "jumpToWWWUrl", ""));
                }
            }
            for (Map<String, Object> p : promotions) {
                first.add(map("bigImgUrl", base + "/img/banner.png", "desc", p.get("desc"), "playUrl", "", "category", "",
                        "contentUrl", "", "isJump", "1", "jumpToWWWUrl", base + "/web/" + p.get("page")));
            }
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> n : nodes) {
                if ("category".equals(n.get("kind"))) {
                    List<Map<String, Object>> row = inNode(id(n));
                    row.sort(byNumber("hot"));
                    rows.add(map("nodeName", n.get("name"), "contents", summaries(row.subList(0, Math.min(6, row.size())))));
                }
            }
            return map("firstRecommends", first, "recommends", rows);
        });
        handlers.put("list.msp", r -> {
            String kind = r.get("kind");
            List<Object> nodeList = new ArrayList<Object>();
            String node = r.get("node");
            for (Map<String, Object> n : nodes) {
                if (kind.equals(n.get("kind"))) {
                    node = node.isEmpty() ? id(n) : node;
                    nodeList.add(map("nodeName", n.get("name"), "nodeUrl", listUrl(kind, id(n), 0),
                            "isSelect", id(n).equals(node) ? "1" : "0"));
                }
            }
            List<Map<String, Object>> all = inNode(node);
            int size = Integer.parseInt((String) settings.get("pageSize"));
            int pages = Math.max(1, (all.size() + size - 1) / size);
            int page = Math.max(0, Math.min(pages - 1, number(r.get("page"))));
            return map("nodes", nodeList,
                    "contents", summaries(all.subList(page * size, Math.min(all.size(), (page + 1) * size))),
                    "previousUrl", page > 0 ? listUrl(kind, node, page - 1) : "",
                    "nextUrl", page < pages - 1 ? listUrl(kind, node, page + 1) : "",
                    "isFirstPage", page == 0 ? "1" : "0", "isLastPage", page == pages - 1 ? "1" : "0",
                    "page", page + 1, "totalPage", pages, "pageSize", size);
        });
        handlers.put("detail.msp", r -> {
            Map<String, Object> c = items.get(r.get("contentId"));
            if (c == null) {
                return null;
            }
            if (c.containsKey("programmes")) {
                return map("lives", map("liveName", c.get("name"), "playUrl", livePlayUrl(c), "desc", c.get("desc"),
                        "contentUrl", contentUrl(c), "live", livings(c, format("yyyyMMdd", new Date()))));
            }
            Account user = r.user();
            boolean inHistory = false;
            if (user != null) {
                for (Map<String, Object> h : user.history) {
                    inHistory |= id(c).equals(param((String) h.get("playUrl"), "contentId"));
                }
            }
            Map<String, Object> content = summary(c);
            content.put("filmlength", clock(seconds(c)));
            content.put("nodeId", c.get("node"));
            content.put("isMultiScreen", String.valueOf(inHistory));
            List<Object> sets = new ArrayList<Object>();
            for (Map<String, Object> e : episodes(c)) {
                sets.add(map("contentId", id(e), "contentName", e.get("name"), "displayName", e.get("name"),
                        "playUrl", playUrl(e), "downloadUrl", downloadUrl(e)));
            }
            List<Map<String, Object>> others = inNode((String) c.get("node"));
            others.remove(items.get(c.containsKey("parent") ? c.get("parent") : id(c)));
            return map("content", content, "contentSets", sets,
                    "recommends", summaries(others.subList(0, Math.min(6, others.size()))));
        });
        handlers.put("keywords.msp", r -> {
            List<Object> list = new ArrayList<Object>();
            for (Object k : keywords) {
                list.add(map("keyword", k, "searchUrl", searchUrl((String) k, 10, 0, "")));
            }
            return map("keywords", list);
        });
        handlers.put("tipKeyWord.msp", r -> {
            String prefix = r.get("key").toLowerCase(Locale.ROOT);
            Set<String> names = new LinkedHashSet<String>();
            for (Object k : keywords) {
                names.add((String) k);
            }
            for (Map<String, Object> c : contents) {
                names.add((String) c.get("name"));
            }
            List<Object> list = new ArrayList<Object>();
            for (String name : names) {
                if (!prefix.isEmpty() && name.toLowerCase(Locale.ROOT).startsWith(prefix) && list.size() < 10) {
                    list.add(map("keyword", name, "searchUrl", searchUrl(name, 10, 0, "")));
                }
            }
            return map("keywords", list);
        });
        handlers.put("search.msp", r -> {
            String k = r.get("k");
            String sort = r.get("sort");
            int size = r.get("pagesSize").isEmpty() ? 10 : Math.max(1, number(r.get("pagesSize")));
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : contents) {
                if (contains((String) c.get("name"), k)) {
                    found.add(c);
                }
            }
            found.sort("t".equals(sort) ? Comparator.comparing((Map<String, Object> c) -> (String) c.get("date")).reversed()
                    : byNumber("hot"));
            int pages = Math.max(1, (found.size() + size - 1) / size);
            int page = Math.max(0, Math.min(pages - 1, number(r.get("currentPage"))));
            List<Object> live = new ArrayList<Object>();
            for (Map<String, Object> ch : page == 0 ? channels : new ArrayList<Map<String, Object>>()) {
                if (contains((String) ch.get("name"), k)) {
                    live.add(map("imgUrl", base + "/img/channel.png", "contentName", ch.get("name"),
                            "nodeName", ch.get("desc"), "playUrl", livePlayUrl(ch)));
                }
            }
            return map("livingResult", live,
                    "videoResult", summaries(found.subList(page * size, Math.min(found.size(), (page + 1) * size))),
                    "count", found.size(), "currentPage", page + 1, "totalPage", pages, "pageSize", size,
                    "isFirstPage", page == 0 ? "1" : "0", "isLastPage", page == pages - 1 ? "1" : "0",
                    "previousUrl", page > 0 ? searchUrl(k, size, page - 1, sort) : "",
                    "moreSearchUrl", page < pages - 1 ? searchUrl(k, size, page + 1, sort) : "",
                    "hotUrl", searchUrl(k, size, 0, "h"), "newUrl", searchUrl(k, size, 0, "t"), "sort", "t".equals(sort) ? "t" : "h");
        });
        handlers.put("play.msp", r -> {
            Map<String, Object> ch = channel(r.get("channelId"));
            Map<String, Object> p = ch == null ? null : programme(r.get("contentId"));
            if (ch != null && (r.get("contentId").isEmpty() || p != null && onNow(p))) {
                return map("status", "", "category", "", "parentName", ch.get("name"), "urls", list(map(
                        "url", base + "/live/" + id(ch) + ".3gp?live=1", "contentName", ch.get("name"), "contentId", id(ch))));
            }
            if (ch != null) {
                return p == null ? null : map("status", "", "category", "", "parentName", ch.get("name"), "urls", list(map(
                        "url", base + "/media/" + p.get("contId") + ".3gp?dur=" + (Integer) p.get("length") * 60,
                        "contentName", p.get("contentName"), "contentId", p.get("contId"))));
            }
            Map<String, Object> c = items.get(r.get("contentId"));
            if (c == null || !episodes(c).isEmpty()) {
                return null;
            }
            if (!mayWatch(r.user(), c)) {
                return offer(c, "play");
            }
            Map<String, Object> parent = c.containsKey("parent") ? items.get(c.get("parent")) : c;
            return map("status", "", "category", c.get("category"), "parentName", parent.get("name"),
                    "urls", list(map("url", mediaUrl(c), "contentName", c.get("name"), "contentId", id(c))));
        });
        handlers.put("download.msp", r -> {
            Map<String, Object> c = items.get(r.get("contentId"));
            if (c == null || !c.containsKey("bytes")) {
                return null;
            }
            if (!mayWatch(r.user(), c)) {
                return offer(c, "download");
            }
            return map("status", "", "desc", c.get("desc"), "urls", list(map("url", mediaUrl(c), "imgUrl", imgUrl(c))));
        });
        handlers.put("order.msp", r -> {
            Account a = r.loggedIn();
            Map<String, Object> c = items.get(r.get("contentId"));
            if (c == null || !c.containsKey("pay")) {
                return null;
            }
            if ("002".equals(c.get("pay")) && !r.get("password").equals(a.password)
                    || "003".equals(c.get("pay")) && !r.get("password").equals(codes.get(a.phone))) {
                return map("result", "false", "message", "The password is wrong.");
            }
            if (!paid.contains(a)) {
                return map("result", "false", "message", "The billing service did not confirm the payment; nothing was ordered.");
            }
            a.orders.add("months".equals(r.get("type")) ? "months:" + c.get("product") : "once:" + id(c));
            return map("result", "true", "message", "Ordered.", "category", c.get("category"),
                    "playUrl", "download".equals(r.get("for")) ? downloadUrl(c) : playUrl(c));
        });
        handlers.put("orderList.msp", r -> {
            List<Object> list = new ArrayList<Object>();
            for (String order : r.loggedIn().orders) {
                String what = order.substring(order.indexOf(':') + 1);
                list.add(map("productName", order.startsWith("once:") ? items.get(what).get("name") + " (once)" : what + " (monthly)",
                        "cancleOrderUrl", api("cancelOrder.msp") + "?product=" + encode(order)));
            }
            return map("productLost", list);
        });
        handlers.put("cancelOrder.msp", r -> map("result", String.valueOf(r.loggedIn().orders.remove(r.get("product")))));
        handlers.put("live.msp", r -> {
            String day = r.get("day").isEmpty() ? format("yyyyMMdd", new Date()) : r.get("day");
            List<Object> list = new ArrayList<Object>();
            Map<String, Object> recommended = null;
            for (Map<String, Object> ch : channels) {
                list.add(map("channelName", ch.get("name"), "imgUrl", base + "/img/channel.png", "playUrl", livePlayUrl(ch),
                        "nodeId", ch.get("node"), "livings", livings(ch, day)));
                if (recommended == null || "1".equals(ch.get("recommend"))) {
                    recommended = map("channelName", ch.get("name"), "desc", ch.get("desc"),
                            "imgUrl", base + "/img/channel.png", "playUrl", livePlayUrl(ch));
                }
            }
            Map<String, Object> m = map("channels", list, "recommendChannel", recommended);
            String[] names = {"beforeYesterdayUrl", "yesterdayUrl", "todayUrl", "tomorrowUrl"};
            for (int i = 0; i < 4; i++) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, i - 2);
                m.put(names[i], api("live.msp") + "?day=" + format("yyyyMMdd", cal.getTime()));
            }
            return m;
        });
        handlers.put("remind.msp", r -> {
            Account a = r.loggedIn();
            Map<String, Object> p = programme(r.get("contentId"));
            if (p == null) {
                return map("result", "false", "message", "There is no such programme.");
            }
            if (((String) p.get("start")).compareTo(format("yyyy-MM-dd HH:mm", new Date())) <= 0) {
                return map("result", "false", "message", "The programme has already started.");
            }
            a.bookings.add((String) p.get("contId"));
            return map("result", "true", "message", "Booked.", "desc", p.get("contentName") + " " + p.get("start"));
        });
        handlers.put("commentList.msp", r -> {
            List<Object> list = new ArrayList<Object>();
            synchronized (comments) {
                for (Map<String, Object> c : comments) {
                    if (r.get("contId").equals(c.get("content"))) {
                        list.add(0, map("content", c.get("text"), "checkTime", c.get("time"), "email", c.get("email")));
                    }
                }
            }
            return map("commentList", list);
        });
        handlers.put("comment.msp", r -> {
            Account a = r.loggedIn();
            if (r.get("content").trim().isEmpty() || !items.containsKey(r.get("contId"))) {
                return map("result", "false", "msg", "The comment was not saved.");
            }
            comments.add(map("content", r.get("contId"), "email", a.email.isEmpty() ? a.phone : a.email,
                    "text", r.get("content"), "time", format("yyyy-MM-dd HH:mm", new Date())));
            return map("result", "true", "msg", "Thank you for your comment.");
        });
        handlers.put("favorites.msp", r -> {
            Account a = r.loggedIn();
            Map<String, Object> c = items.get(r.get("contentId"));
            if (c == null) {
                return map("result", "false", "msg", "There is no such title.");
            }
            synchronized (a) {
                for (Map<String, Object> f : a.favourites) {
                    if (id(c).equals(f.get("contentId"))) {
                        return map("result", "false", "msg", "It is already in your favourites.");
                    }
                }
                a.favourites.add(map("contentId", id(c), "nodeId", r.get("nodeId"), "name", c.get("name"), "isSupport", "1",
                        "urlPath", r.get("urlPath").replace("'", ""), "createTime", format("yyyy-MM-dd HH:mm", new Date())));
            }
            return map("result", "true", "msg", "Added to your favourites.");
        });
        handlers.put("favoriteList.msp", r -> {
            Account a = r.loggedIn();
            synchronized (a) {
                return map("result", "true", "msg", "", "collcetions", new ArrayList<Object>(a.favourites));
            }
        });
        handlers.put("favoriteCancel.msp", r -> {
            Account a = r.loggedIn();
            List<String> ids = Arrays.asList(r.get("contId").split(","));
            synchronized (a) {
                a.favourites.removeIf(f -> ids.contains(f.get("contentId")));
            }
            return map("result", "true", "msg", "Removed from your favourites.");
        });
        handlers.put("queryHistory.msp", r -> {
            Account a = r.loggedIn();
            synchronized (a) {
                return map("result", "true", "playHistoryList", new ArrayList<Object>(a.history));
            }
        });
        handlers.put("removeHistory.msp", r -> {
            Account a = r.loggedIn();
            List<String> ids = Arrays.asList(r.get("ids").split(","));
            synchronized (a) {
                a.history.removeIf(h -> ids.contains(h.get("id")));
            }
            return map("result", "true", "msg", "Deleted.");
        });
        handlers.put("feedback.msp", r -> {
            if (r.get("content").trim().isEmpty()) {
                return map("result", "false", "msg", "Please write something first.");
            }
            feedback.add(map("type", r.get("type"), "email", r.get("email"), "content", r.get("content")));
            return map("result", "true", "msg", "Thank you for your feedback.");
        });
        handlers.put("sendDynPwd.msp", r -> {
            String to = r.get("phoneNum");
            if (!to.matches("1\\d{10}") && !to.contains("@")) {
                return map("result", "false", "resultCode", "0003", "message", "That is not a mobile number.");
            }
            codes.put(to, String.format("%06d", random.nextInt(1000000)));
            return map("result", "true", "resultCode", "0000", "message", "The code was sent.");
        });
        handlers.put("login.msp", r -> {
            Account a = find(r.get("phoneNum"));
            String secret = "2".equals(r.get("loginType")) ? codes.get(r.get("phoneNum")) : a == null ? null : a.password;
            if (a == null || !r.get("password").equals(secret)) {
                return map("result", "false", "resultCode", "0002", "message", "The account or password is wrong.");
            }
            if (a.phone.isEmpty()) {
                return map("result", "false", "resultCode", "0001", "message", "Bind a mobile number to this account first.");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, a);
            r.exchange.getResponseHeaders().add("Set-Cookie", "sid=" + token + "; Path=/");
            return map("result", "true", "phoneNum", a.phone, "email", a.email, "encryptKey", token, "message", "Welcome.");
        });
        handlers.put("logout.msp", r -> {
            Account a = r.loggedIn();
            sessions.values().removeIf(s -> s == a);
            return map("result", "true", "message", "Logged out.");
        });
        handlers.put("register.msp", r -> {
            String phone = r.get("phoneNum");
            if (!r.get("dynamicCode").equals(codes.get(phone))) {
                return map("result", "false", "message", "The code is wrong.");
            }
            if (find(phone) != null || find(r.get("email")) != null) {
                return map("result", "false", "message", "This account already exists.");
            }
            Account a = new Account();
            a.phone = phone;
            a.email = r.get("email");
            a.password = r.get("password");
            synchronized (accounts) {
                accounts.add(a);
            }
            return map("result", "true", "message", "Registered.");
        });
        handlers.put("setNewPwd.msp", r -> {
            Account a = r.get("phoneNum").isEmpty() ? r.loggedIn() : find(r.get("phoneNum"));
            String sentTo = r.get("phoneNum").isEmpty() ? a.phone : r.get("phoneNum");
            if (a == null || !r.get("dynamicCode").equals(codes.get(sentTo))) {
                return map("result", "false", "message", "The code is wrong.");
            }
            a.password = r.get("newPassword");
            return map("result", "true", "message", "The password was changed.");
        });
        handlers.put("bindingUser.msp", r -> {
            Account a = find(r.get("email"));
            String mobile = r.get("mobile");
            if (a == null || !r.get("password").equals(codes.get(mobile))) {
                return map("result", "false", "message", "The code is wrong.");
            }
            if (find(mobile) != null) {
                return map("result", "false", "message", "This number belongs to another account.");
            }
            a.phone = mobile;
            return map("result", "true", "message", "The number is bound to your account.");
        });
    }

    // ------------------------------------------------------------------ data

    private Account find(String phoneOrEmail) {
        synchronized (accounts) {
            for (Account a : accounts) {
                if (!phoneOrEmail.isEmpty() && (phoneOrEmail.equals(a.phone) || phoneOrEmail.equalsIgnoreCase(a.email))) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Free titles, and, for an account that a test's own call marked paid, titles the user ordered
     * once and titles of a product he holds monthly. Billing answers unpaid for every other account.
     */
    private boolean mayWatch(Account a, Map<String, Object> c) {
        String owner = c.containsKey("parent") ? (String) c.get("parent") : id(c);
        return !c.containsKey("pay") || a != null && paid.contains(a)
                && (a.orders.contains("once:" + owner) || a.orders.contains("once:" + id(c)) || a.orders.contains("months:" + c.get("product")));
    }

    /** The ordering answer: status 001, 002 or 003, with a one-time and a monthly package. */
    private Map<String, Object> offer(Map<String, Object> c, String purpose) {
        String url = api("order.msp") + "?contentId=" + id(c) + "&for=" + purpose + "&type=";
        return map("status", c.get("pay"), "category", c.get("category"),
                "once", list(map("desc", "Watch \"" + c.get("name") + "\" once", "url", url + "once")),
                "months", list(map("desc", c.get("product") + ", one month", "url", url + "months")));
    }

    private List<Map<String, Object>> inNode(String node) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : contents) {
            if (node.equals(c.get("node"))) {
                list.add(c);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> episodes(Map<String, Object> c) {
        return c.containsKey("episodes") ? (List<Map<String, Object>>) c.get("episodes") : new ArrayList<Map<String, Object>>();
    }

    /** A live channel, or a radio station: a title with programmes. */
    private Map<String, Object> channel(String id) {
        for (Map<String, Object> ch : channels) {
            if (id(ch).equals(id)) {
                return ch;
            }
        }
        Map<String, Object> station = items.get(id);
        return station != null && station.containsKey("programmes") ? station : null;
    }

    /** A channel's programmes on a day: its template repeated from 00:00 until the day is full. */
    @SuppressWarnings("unchecked")
    private List<Object> livings(Map<String, Object> ch, String day) {
        List<Object> list = new ArrayList<Object>();
        List<List<String>> template = (List<List<String>>) ch.get("programmes");
        for (int minute = 0, i = 0; minute < 24 * 60; i++) {
            List<String> p = template.get(i % template.size());
            int length = Math.min(Integer.parseInt(p.get(1)), 24 * 60 - minute);
            String hhmm = String.format("%02d:%02d", minute / 60, minute % 60);
            String contId = id(ch) + "_" + day + "_" + hhmm.replace(":", "");
            list.add(map("contentName", p.get(0), "startTime", hhmm, "length", length, "contId", contId,
                    "playUrl", api("play.msp") + "?channelId=" + id(ch) + "&contentId=" + contId + "&nodeId=" + ch.get("node"),
                    "remindUrl", api("remind.msp") + "?contentId=" + contId + "&nodeId=" + ch.get("node")));
            minute += length;
        }
        return list;
    }

    /** The programme a contId names (channel_yyyyMMdd_HHmm), with its start as "yyyy-MM-dd HH:mm". */
    @SuppressWarnings("unchecked")
    private Map<String, Object> programme(String contId) {
        String[] part = contId.split("_");
        Map<String, Object> ch = part.length == 3 ? channel(part[0]) : null;
        if (ch == null || !part[1].matches("\\d{8}")) {
            return null;
        }
        for (Object o : livings(ch, part[1])) {
            Map<String, Object> p = (Map<String, Object>) o;
            if (contId.equals(p.get("contId"))) {
                String d = part[1];
                p.put("start", d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6) + " " + p.get("startTime"));
                return p;
            }
        }
        return null;
    }

    /** Whether a programme from programme() is on the air now: it then plays live. */
    private static boolean onNow(Map<String, Object> p) {
        String now = format("yyyy-MM-dd HH:mm", new Date());
        Calendar end = Calendar.getInstance();
        try {
            end.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse((String) p.get("start")));
        } catch (ParseException e) {
            return false;
        }
        end.add(Calendar.MINUTE, (Integer) p.get("length"));
        return ((String) p.get("start")).compareTo(now) <= 0 && now.compareTo(format("yyyy-MM-dd HH:mm", end.getTime())) < 0;
    }

    private List<Object> summaries(List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : list) {
            out.add(summary(c));
        }
        return out;
    }

    private Map<String, Object> summary(Map<String, Object> c) {
        return map("contentId", id(c), "contentName", c.get("name"), "imgUrl", imgUrl(c), "desc", c.get("desc"),
                "playUrl", playUrl(c), "contentUrl", contentUrl(c), "category", c.get("category"),
                "downloadUrl", c.containsKey("bytes") ? downloadUrl(c) : "");
    }

    private static long seconds(Map<String, Object> c) {
        long s = c.containsKey("seconds") ? Long.parseLong((String) c.get("seconds")) : 0;
        for (Map<String, Object> e : episodes(c)) {
            s += seconds(e);
        }
        return s;
    }

    // ------------------------------------------------------------------ URLs

    private String api(String name) {
        return base + API + name;
    }

    /** A series plays from its first episode. */
    private String playUrl(Map<String, Object> c) {
        if (!episodes(c).isEmpty()) {
            return playUrl(episodes(c).get(0));
        }
        return api("play.msp") + "?contentId=" + id(c) + "&nodeId=" + c.get("node")
                + (c.containsKey("parent") ? "&parentContentId=" + c.get("parent") : "");
    }

    private String livePlayUrl(Map<String, Object> ch) {
        return api("play.msp") + "?channelId=" + id(ch) + "&nodeId=" + ch.get("node") + "&isLive=1";
    }

    private String contentUrl(Map<String, Object> c) {
        return api("detail.msp") + "?contentId=" + id(c);
    }

    private String downloadUrl(Map<String, Object> c) {
        return api("download.msp") + "?contentId=" + id(c);
    }

    /** Video downloads end in .3gp and audio in .mp4, as the app tells them apart; dur= is the length in seconds. */
    private String mediaUrl(Map<String, Object> c) {
        boolean audio = Arrays.asList("2", "6", "7").contains(c.get("category"));
        return base + "/media/" + id(c) + (audio ? ".mp4" : ".3gp") + "?dur=" + seconds(c);
    }

    private String imgUrl(Map<String, Object> c) {
        String category = (String) c.get("category");
        return base + "/img/" + ("5".equals(category) ? "series" : "1".equals(category) ? "movie" : "audio") + ".png";
    }

    private String listUrl(String kind, String node, int page) {
        return api("list.msp") + "?kind=" + kind + "&node=" + node + "&page=" + page;
    }

    private String searchUrl(String k, int size, int page, String sort) {
        return api("search.msp") + "?k=" + encode(k) + "&pagesSize=" + size + "&currentPage=" + page
                + (sort.isEmpty() ? "" : "&sort=" + sort);
    }

    // ------------------------------------------------------------------ helpers

    private static String id(Map<String, Object> m) {
        return (String) m.get("id");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<Object>(Arrays.asList(items));
    }

    private static Comparator<Map<String, Object>> byNumber(String key) {
        return Comparator.comparing((Map<String, Object> c) -> Integer.parseInt((String) c.get(key))).reversed();
    }

    private static boolean contains(String name, String k) {
        return !k.isEmpty() && name.toLowerCase(Locale.ROOT).contains(k.toLowerCase(Locale.ROOT));
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1.2.10" against "1.2.9", part by part. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? number(x[i]) : 0) - (i < y.length ? number(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String clock(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String param(String url, String key) {
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return "";
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
