/*
 * VenuesBackend: a stand-in for the venue server that the app talks to, which can't be had.
 *
 * A small working replacement, JDK only (com.sun.net.httpserver), all state in memory. It keeps accounts,
 * sessions, orders, verification codes, the verification history and a release, and answers every path the
 * app posts to: HTTP 200, application/json; charset=utf-8,
 * {"error":0,"data":{...}} or {"error":N,"errstr":"..."}; a missing or stale cookie gets error 2, anything
 * refused gets 99999 with its text. Bodies are form text, decoded as UTF-8 (query parameters are merged in,
 * the body wins).
 *
 * Customers book and pay elsewhere, so /stub/... lets a run create that state:
 *   /stub/AddAccount     username, password (plain; kept as lowercase MD5), [stadium], [photo], [pwd_mod=0]
 *   /stub/BookOrder      username, [day=yyyyMMdd, tomorrow], [slots="9-10:1:100" start-end:num:price, comma-separated],
 *                        [mobile], [is_member=0], [name], [card_no], [phone], [owner=0], [is_push=0],
 *                        [recv_window=180] (seconds the order waits to be accepted), [pay_window=900] (seconds to pay once accepted)
 *   /stub/SettlePayment  order_id, result=paid|failed   (an accepted order: paid -> 4 with a code, failed -> 5)
 *   /stub/SetRelease     version, [forced=0], [update_info]  (UpdateApp then offers an APK under /AppDownload/files/)
 *
 * Run: java stubs/backend/VenuesBackend.java [port]   (port defaults to 8098; binds 127.0.0.1)
 * Tests: new VenuesBackend(0) starts it on a free port; port() tells which; stop() ends it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VenuesBackend {
    /** Seconds a new order waits to be accepted (the app's wheel shows 180 s). */
    static final int RECV_WINDOW = 180;
    /** Seconds an accepted non-member order waits for payment. */
    static final int PAY_WINDOW = 900;

    public static void main(String[] args) throws IOException {
        VenuesBackend backend = new VenuesBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8098);
        System.out.println("VenuesBackend listening on http://127.0.0.1:" + backend.port());
    }

    static class Fail extends RuntimeException {
        final int error;

        Fail(int error, String text) {
            super(text);
            this.error = error;
        }
    }

    static class Account {
        int bid, pwdMod, work = 1;
        String username, pwd, stadium, photo;
        long heartbeat;
        Map<String, String> device = new HashMap<String, String>();
    }

    static class Order {
        int id, money, state = 1, member, owner, push, payWindow;
        Account account;
        String orderId, day, mobile, name, cardNo, phone, code = "";
        List<int[]> slots = new ArrayList<int[]>();
        long recvDeadline, payDeadline, accepted, refused, paid, consumed, expire, updated;
    }

    static class Verification {
        Account account;
        Order order;
        long date;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final List<Account> accounts = new ArrayList<Account>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Verification> verifications = new ArrayList<Verification>();
    private final List<Map<String, Object>> pushTests = new ArrayList<Map<String, Object>>();
    private Map<String, Object> release;
    private byte[] releaseApk;

    public VenuesBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            byte[] out;
            String type = "application/json; charset=utf-8";
            int status = 200;
            if (path.startsWith("/AppDownload/files/")) {
                out = apkFor(path.substring("/AppDownload/files/".length()));
                type = "application/vnd.android.package-archive";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
                p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                p.put("_host", host == null ? "127.0.0.1:" + port() : host);
                out = call(path, p).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } finally {
            ex.close();
        }
    }

    /** Answers one request: path and its parameters in, the JSON reply out. */
    public synchronized String call(String path, Map<String, String> p) {
        try {
            settle();
            return json(map("error", 0, "data", dispatch(path, p)));
        } catch (Fail f) {
            return json(map("error", f.error, "errstr", f.getMessage()));
        } catch (RuntimeException e) {
            return json(map("error", 99999, "errstr", "参数错误: " + e));
        }
    }

    private Object dispatch(String path, Map<String, String> p) {
        long now = now();
        if (path.equals("/busAccount/Login")) {
            Account a = byName(p.get("username"));
            if (a == null || !a.pwd.equalsIgnoreCase(str(p, "password"))) {
                throw new Fail(99999, "用户名或密码错误");
            }
            return map("bid", a.bid, "stadium", a.stadium, "photo", a.photo, "pwd_mod", a.pwdMod, "cookie", newSession(a));
        } else if (path.equals("/AppDownload/UpdateApp")) {
            if (release == null) {
                return map("version", 0, "url", "", "forced", 0, "update_info", "");
            }
            Map<String, Object> r = new LinkedHashMap<String, Object>(release);
            r.put("url", "http://" + p.get("_host") + "/AppDownload/files/venues-" + release.get("version") + ".apk");
            return r;
        } else if (path.equals("/test/PushRecvTest")) {
            if (byBid(num(p, "bid", 0)) == null) {
                throw new Fail(99999, "商户不存在");
            }
            pushTests.add(map("test_id", str(p, "test_id"), "bid", num(p, "bid", 0), "received_at", now));
            return map();
        } else if (path.startsWith("/stub/")) {
            return control(path, p, now);
        }
        Account a = sessions.get(str(p, "cookie"));
        if (!path.startsWith("/busAccount/") && !path.startsWith("/busOrder/")) {
            throw new Fail(99999, "未知接口 " + path);
        }
        if (a == null) {
            throw new Fail(2, "用户未登录");
        }
        if (path.equals("/busAccount/ModifyPwd")) {
            String old = str(p, "oldpwd"), pwd = str(p, "newpwd");
            if (!pwd.matches("[0-9a-fA-F]{32}")) {
                throw new Fail(99999, "新密码格式错误");
            }
            if ((a.pwdMod == 1 || old.length() > 0) && !a.pwd.equalsIgnoreCase(old)) {
                throw new Fail(99999, "原密码错误");
            }
            a.pwd = pwd.toLowerCase();
            a.pwdMod = 1;
            sessions.values().removeAll(Collections.singleton(a));
            return map("cookie", newSession(a));
        } else if (path.equals("/busAccount/Quit")) {
            sessions.remove(str(p, "cookie"));
            return map();
        } else if (path.equals("/busAccount/SendHeartbeat")) {
            a.heartbeat = now;
            return map("time", now);
        } else if (path.equals("/busAccount/SetWorkState")) {
            String action = str(p, "action");
            if (!action.equals("1") && !action.equals("2")) {
                throw new Fail(99999, "无效的工作状态");
            }
            a.work = Integer.parseInt(action);
            return map("ret", a.work);
        } else if (path.equals("/busAccount/SubmitDeviceInfo")) {
            for (String k : Arrays.asList("channelid", "userid", "appid", "type", "timestamp")) {
                a.device.put(k, str(p, k));
            }
            return map();
        } else if (path.equals("/busOrder/GetOrderList")) {
            long last = num(p, "lasttime", 0);
            List<Order> changed = new ArrayList<Order>();
            for (Order o : orders) {
                if (o.account == a && o.updated > last) {
                    changed.add(o);
                }
            }
            Collections.sort(changed, (x, y) -> x.updated != y.updated ? Long.compare(x.updated, y.updated) : x.id - y.id);
            List<Object> list = new ArrayList<Object>();
            for (Order o : changed) {
                list.add(render(o, now));
            }
            return map("total", list.size(), "time", now, "list", list);
        } else if (path.equals("/busOrder/GetOrderState")) {
            return render(order(a, p), now);
        } else if (path.equals("/busOrder/ReceiveOrder")) {
            Order o = order(a, p);
            int action = num(p, "action", 0);
            if (o.state != 1 || (action != 1 && action != 2)) {
                throw new Fail(99999, o.state == 1 ? "无效的操作" : "订单状态已变化，无法处理");
            }
            if (action == 2) {
                o.refused = now;
                move(o, 3, now);
            } else if (o.member == 1) {
                o.accepted = now;
                o.paid = now;
                issueCode(o);
                move(o, 4, now);
            } else {
                o.accepted = now;
                o.payDeadline = now + o.payWindow;
                move(o, 2, now);
            }
            return map("pay_time", o.state == 2 ? o.payWindow : 0, "is_member", o.member);
        } else if (path.equals("/busOrder/ConfirmVerifyCode")) {
            return confirm(a, str(p, "code"), now);
        } else if (path.equals("/busOrder/GetVerifyHistory")) {
            long last = num(p, "lasttime", 0);
            List<Object> list = new ArrayList<Object>();
            for (int i = verifications.size() - 1; i >= 0; i--) {
                Verification v = verifications.get(i);
                if (v.account == a && v.date > last) {
                    list.add(map("order_id", v.order.orderId, "date", v.date, "code", v.order.code, "mobile", v.order.mobile, "state", 1));
                }
            }
            return map("total", list.size(), "time", now, "list", list);
        } else if (path.equals("/busOrder/GetOrderStat")) {
            return stats(a);
        }
        throw new Fail(99999, "未知接口 " + path);
    }

    /** The control surface a run uses to create what customers would: accounts, bookings, payments, a release. */
    private Object control(String path, Map<String, String> p, long now) {
        if (path.equals("/stub/AddAccount")) {
            String name = str(p, "username");
            if (name.isEmpty() || str(p, "password").isEmpty() || byName(name) != null) {
                throw new Fail(99999, "账号为空或已存在");
            }
            Account a = new Account();
            a.bid = 1000 + accounts.size() + 1;
            a.username = name;
            a.pwd = md5(str(p, "password"));
            a.stadium = p.containsKey("stadium") ? p.get("stadium") : name;
            a.photo = str(p, "photo");
            a.pwdMod = num(p, "pwd_mod", 0);
            accounts.add(a);
            return map("bid", a.bid);
        } else if (path.equals("/stub/BookOrder")) {
            Account a = byName(p.get("username"));
            if (a == null) {
                throw new Fail(99999, "商户不存在");
            }
            if (a.work != 1) {
                throw new Fail(99999, "商户未营业");
            }
            Order o = new Order();
            o.id = orders.size() + 1;
            o.account = a;
            o.day = p.containsKey("day") ? p.get("day") : new SimpleDateFormat("yyyyMMdd").format(new Date((now + 86400) * 1000));
            day(o.day);
            o.orderId = o.day + String.format("%06d", o.id);
            for (String s : (p.containsKey("slots") ? p.get("slots") : "9-10:1:100").split(",")) {
                String[] f = s.trim().split("[-:]");
                int[] slot = {Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])};
                o.slots.add(slot);
                o.money += slot[3];
            }
            o.mobile = p.containsKey("mobile") ? p.get("mobile") : "13800000000";
            o.member = num(p, "is_member", 0);
            o.name = str(p, "name");
            o.cardNo = str(p, "card_no");
            o.phone = str(p, "phone");
            o.owner = num(p, "owner", 0);
            o.push = num(p, "is_push", 0);
            o.recvDeadline = now + num(p, "recv_window", RECV_WINDOW);
            o.payWindow = num(p, "pay_window", PAY_WINDOW);
            o.updated = now;
            orders.add(o);
            return render(o, now);
        } else if (path.equals("/stub/SettlePayment")) {
            Order o = null;
            for (Order x : orders) {
                if (x.orderId.equals(p.get("order_id"))) {
                    o = x;
                }
            }
            if (o == null || o.state != 2) {
                throw new Fail(99999, "订单不存在或不在待支付状态");
            }
            if ("paid".equals(p.get("result"))) {
                o.paid = now;
                issueCode(o);
                move(o, 4, now);
            } else if ("failed".equals(p.get("result"))) {
                move(o, 5, now);
            } else {
                throw new Fail(99999, "result 应为 paid 或 failed");
            }
            return render(o, now);
        } else if (path.equals("/stub/SetRelease")) {
            int version = num(p, "version", 0);
            release = map("version", version, "url", "", "forced", num(p, "forced", 0), "update_info", str(p, "update_info"));
            releaseApk = apk(version);
            return map("url", "http://" + p.get("_host") + "/AppDownload/files/venues-" + version + ".apk");
        }
        throw new Fail(99999, "未知接口 " + path);
    }

    private Map<String, Object> confirm(Account a, String code, long now) {
        Order o = null;
        for (Order x : orders) {
            if (x.account == a && code.matches("\\d{10}") && code.equals(x.code)) {
                o = x;
            }
        }
        int ret;
        if (o == null || (o.state != 4 && o.state != 8 && o.state != 9)) {
            ret = 2;
        } else if (o.state == 8) {
            ret = 1;
        } else if (o.state == 9 || now > o.expire) {
            ret = 3;
        } else {
            ret = 0;
            o.consumed = now;
            move(o, 8, now);
            Verification v = new Verification();
            v.account = a;
            v.order = o;
            v.date = now;
            verifications.add(v);
        }
        Map<String, Object> info = map("day", "", "time", 0, "mobile", "", "owner", 0, "success", 0, "is_member", 0,
                "list", new ArrayList<Object>());
        if (o != null && ret != 2) {
            List<Object> list = new ArrayList<Object>();
            for (int[] s : o.slots) {
                list.add(map("start", s[0], "end", s[1], "num", s[2], "price", s[3], "code", o.code, "mobile", o.mobile,
                        "time", s[0] + ":00-" + s[1] + ":00", "state", o.state, "type", 0, "innersuccess", 0, "innerdate", ""));
            }
            info = map("day", new SimpleDateFormat("yyyy年MM月dd日").format(day(o.day)), "time", o.consumed, "mobile", o.mobile,
                    "owner", o.owner, "success", ret == 0 ? 1 : 0, "is_member", o.member, "list", list);
        }
        return map("ret", ret, "name", o == null ? "" : o.name, "card_no", o == null ? "" : o.cardNo,
                "phone", o == null ? "" : o.phone, "info", info);
    }

    /** One row a day, newest first: orders accepted and refused that day, and the money paid that day. */
    private Map<String, Object> stats(Account a) {
        TreeMap<String, int[]> days = new TreeMap<String, int[]>(Collections.reverseOrder());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (Order o : orders) {
            if (o.account != a) {
                continue;
            }
            long[] at = {o.accepted, o.refused, (o.state == 4 || o.state == 8 || o.state == 9) ? o.paid : 0};
            for (int i = 0; i < 3; i++) {
                if (at[i] > 0) {
                    String d = f.format(new Date(at[i] * 1000));
                    if (!days.containsKey(d)) {
                        days.put(d, new int[3]);
                    }
                    days.get(d)[i] += i == 2 ? o.money : 1;
                }
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, int[]> e : days.entrySet()) {
            int[] c = e.getValue();
            list.add(map("id", Integer.parseInt(e.getKey().replace("-", "")), "day", e.getKey(), "receive", c[0],
                    "refuse", c[1], "total", c[2]));
        }
        return map("total", list.size(), "list", list);
    }

    /** Moves orders on whose time ran out; updated is when that was seen, so a poller past the deadline still gets it. */
    private void settle() {
        long now = now();
        for (Order o : orders) {
            if (o.state == 1 && now >= o.recvDeadline) {
                move(o, 7, now);
            } else if (o.state == 2 && now >= o.payDeadline) {
                move(o, 6, now);
            } else if (o.state == 4 && now > o.expire) {
                move(o, 9, now);
            }
        }
    }

    private void move(Order o, int state, long now) {
        o.state = state;
        o.updated = now;
    }

    /** A 10-digit code, unique among the codes held; it is good until the end of the booking's last slot. */
    private void issueCode(Order o) {
        String code;
        do {
            code = String.format("%010d", (random.nextLong() & Long.MAX_VALUE) % 10000000000L);
        } while (byCode(code));
        o.code = code;
        int end = 0;
        for (int[] s : o.slots) {
            end = Math.max(end, s[1]);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(day(o.day));
        c.add(Calendar.HOUR_OF_DAY, end);
        o.expire = c.getTimeInMillis() / 1000;
    }

    private boolean byCode(String code) {
        for (Order o : orders) {
            if (code.equals(o.code)) {
                return true;
            }
        }
        return false;
    }

    /** An order as the app's OrderNetInfo reads it. */
    private Map<String, Object> render(Order o, long now) {
        List<Object> slots = new ArrayList<Object>();
        for (int[] s : o.slots) {
            slots.add(map("start", s[0], "end", s[1], "num", s[2], "price", s[3]));
        }
        Date day = day(o.day);
        return map("id", o.id, "order_id", o.orderId, "money", o.money,
                "recv_time", o.state == 1 ? Math.max(0, o.recvDeadline - now) : 0,
                "pay_time", o.state == 2 ? Math.max(0, o.payDeadline - now) : 0,
                "order_state", o.state, "owner", o.owner, "is_push", o.push, "is_member", o.member,
                "order_info", map("day", o.day, "name", o.name, "card_no", o.cardNo, "phone", o.phone, "list", slots),
                "date", new SimpleDateFormat("MM月dd日").format(day), "week", new SimpleDateFormat("EEE", java.util.Locale.CHINA).format(day).replace("星期", "周"),
                "code", o.state >= 4 ? o.code : "", "consume_time", o.consumed, "expire_time", o.expire, "mobile", o.mobile);
    }

    private Order order(Account a, Map<String, String> p) {
        for (Order o : orders) {
            if (o.account == a && o.orderId.equals(p.get("order_id"))) {
                return o;
            }
        }
        throw new Fail(99999, "订单不存在");
    }

    private Account byName(String name) {
        for (Account a : accounts) {
            if (a.username.equals(name)) {
                return a;
            }
        }
        return null;
    }

    private Account byBid(int bid) {
        for (Account a : accounts) {
            if (a.bid == bid) {
                return a;
            }
        }
        return null;
    }

    private String newSession(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        sessions.put(token, a);
        return token;
    }

    private byte[] apkFor(String name) {
        synchronized (this) {
            return release != null && name.equals("venues-" + release.get("version") + ".apk") ? releaseApk : null;
        }
    }

    /** A small zip (an APK is one) naming the release; its bytes only need to download whole. */
    private static byte[] apk(int version) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bos);
            zip.putNextEntry(new ZipEntry("assets/release.txt"));
            zip.write(("venues stand-in release " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Date day(String yyyyMMdd) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            return f.parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new Fail(99999, "日期应为 yyyyMMdd: " + yyyyMMdd);
        }
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    static int num(Map<String, String> p, String k, int dflt) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? dflt : Integer.parseInt(v.trim());
    }

    /** Form text to a map: pairs split on '&' and the first '=', URL-decoded as UTF-8. */
    public static Map<String, String> parse(String form) {
        Map<String, String> p = new HashMap<String, String>();
        if (form == null) {
            return p;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            try {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                p.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return p;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Maps, lists, strings and numbers to JSON; a null string is written as "". */
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            sb.append('{');
            for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<?, ?> e = it.next();
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
                sb.append(it.hasNext() ? "," : "");
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (Iterator<?> it = ((List<?>) v).iterator(); it.hasNext(); ) {
                sb.append(json(it.next())).append(it.hasNext() ? "," : "");
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char c : String.valueOf(v == null ? "" : v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb.toString();
    }
}
