/*
 * Stand-in for the game's and the SDK's servers (the hosts under .example that the code names).
 * It is not the real service: it keeps accounts, SMS codes and orders in memory and answers every
 * URL the app calls in the shapes the app parses, over HTTP on port 80 and HTTPS on port 443 of
 * this machine. The JVM reaches it through -Djdk.net.hosts.file (every .example host maps to
 * 127.0.0.1) and trusts its certificate through -Djavax.net.ssl.trustStore; the build makes both
 * (target/standin). It prints each request it serves, and the SMS codes it "sends".
 * Settings (system properties): standin.httpPort, standin.httpsPort, standin.apkVersion (the app
 * version the update checks offer, 1 by default, which is the installed one).
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xy.common.xysdk.util.AesUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request on either port reaches handle, which merges the query and any POST form body into
 * one map (the body wins on equal keys), appends host and path to served, and routes by path;
 * /mgsdk/ paths go to sdk, where most endpoints first decrypt their inner values. A null route
 * gives 404, a byte array goes out as image or octet data, any other reply as JSON or, for paths
 * ending in index, HTML, and an exception as a 500 with its text.
 */
public final class SdkServer implements HttpHandler {
    /** Reply keys: the key string each endpoint's caller decrypts its EData reply with. */
    private static final String KEY_LOGIN_CENTER = "YOUR_AES_KEY";
    private static final String KEY_DIALOG = "";
    private static final String PLAY_URL = "https://www.h5games.example/h5/game/play";
    private static final String PAY_URL = "https://www.h5games.example/h5/pay/index";
    private static final String APK_URL = "http://www.update-service.example/apk/game.apk";
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, 111, 0, 0, 0, 0,
            33, -7, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    private static SdkServer running;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> verifiedResets = new ConcurrentHashMap<>();
    private final Map<String, String> pcTokens = new ConcurrentHashMap<>();
    private final Map<String, String> paidOrders = new ConcurrentHashMap<>();
    /** Host and path of each request served, in order. */
    private final List<String> served = new CopyOnWriteArrayList<>();
    private int nextId = 100001;
    private int nextOrder = 1;

    static final class Account {
        String id;
        String name;
        String password;
        String mobile = "";
        String token;
        String autoToken = "";
    }

    /**
     * Starts the stand-in once per JVM, with two accounts (xytest01 and the VIP vipplayer, both
     * with password 123456) and a QR login code for xytest01; later calls return the running one.
     */
    public static synchronized SdkServer start() throws Exception {
        if (running != null) {
            return running;
        }
        SdkServer server = new SdkServer();
        server.createAccount("xytest01", "123456");
        server.createAccount("vipplayer", "123456");
        String pcToken = server.randomText(16);
        server.pcTokens.put("100001", pcToken);

        HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("standin.httpPort", 80)), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("standin.httpsPort", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", server);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        log("serving on ports " + http.getAddress().getPort() + " and " + https.getAddress().getPort());
        log("QR login code of xytest01: https://www.h5games.example/h5/qrlogin?uid=100001&token=" + pcToken + "&type=1");
        running = server;
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/standin/standin.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void log(String message) {
        System.out.println("[stand-in] " + message);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The port is stripped so routing sees one host on every port, and a missing Host header
        // becomes the text null.
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        log(exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
        served.add(host + path);
        try {
            Object reply = route(host, path, params);
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(exchange, 200, path.endsWith(".gif") ? "image/gif" : path.endsWith(".png") ? "image/png"
                        : "application/octet-stream", (byte[]) reply);
            } else {
                String text = reply instanceof String ? (String) reply : gson.toJson(reply);
                send(exchange, 200, path.endsWith("index") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String host, String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/mgsdk/")) {
            return sdk(path.substring("/mgsdk/".length()), p);
        }
        switch (path) {
            case "/h5/h5config":
                return resp("0", "", mapOf("playurl", PLAY_URL, "h5", PAY_URL, "pay", "h5",
                        "channel_version", "1", "is_wx_login", 0,
                        "vip_left", "https://static.gameimg.example/vip/left.gif",
                        "vip_right", "https://static.gameimg.example/vip/right.gif",
                        "vip_x_left", "https://static.gameimg.example/vip/x_left.gif",
                        "vip_x_right", "https://static.gameimg.example/vip/x_right.gif"));
            case "/h5/dataapi/getRegisterImg":
                return "(" + gson.toJson(mapOf("status", 1, "msg", "//reg/" + p.get("gid") + ".png")) + ")";
            case "/h5/dataapi/getAndroidVersion":
                return resp("0", "", mapOf("res", mapOf("status", "1", "id", "1", "version", apkVersion(),
                        "name", "game", "desc", "新版本 " + apkVersion(), "down_url", APK_URL,
                        "appid", p.get("appid"), "aid", p.get("aid"), "gameid", p.get("gameid"))));
            case "/h5/api/checkorder":
                // An order counts as paid only once a test has put its id into paidOrders;
                // otherwise the body is 0.
                return paidOrders.getOrDefault(String.valueOf(p.get("app_order_id")), "0");
            case "/h5/account/webadlogin":
                return webAdLogin(p);
            case "/h5/api/yybreglog":
            case "/h5/api/yybpaylog":
                return mapOf("error_no", "0", "msg", "ok");
            case "/h5/pay/index":
                return "<html><body>order " + p.get("app_order_id") + " money " + p.get("money") + "</body></html>";
            case "/h5/pay/order":
                String orderId = "XY" + (nextOrder++);
                return mapOf("code", 0, "ret", 0, "f_id", orderId, "msg", "https://www.h5games.example/h5/pay/notify",
                        "data", mapOf("order_id", orderId, "token_id", "tk" + randomText(8), "agent_id", "1",
                                "pay_type", p.get("action")));
            case "/cdn.txt":
                return "static.gameimg.example/speed/1.bin\nwww.h5games.example/speed/1.bin";
            case "/speed/1.bin":
                return new byte[2048];
            default:
                if (path.endsWith(".apk")) {
                    return new byte[2048];
                }
                if ("cdn-speed.example".equals(host)) {
                    return "ok";
                }
                if ("api.example".equals(host)) {
                    return mapOf("ret", 0, "msg", "ok", "data", p);
                }
                if (path.endsWith(".gif")) {
                    return GIF;
                }
                if (path.endsWith(".png")) {
                    return png(0xff00695c);
                }
                return null;
        }
    }

    /** The account, config and order endpoints under /mgsdk/. */
    private Object sdk(String endpoint, Map<String, String> p) throws Exception {
        if ("version/getApkUrl".equals(endpoint)) {
            return mapOf("result", mapOf("versionCode", apkVersion(), "download", APK_URL, "versionName", "1." + apkVersion()));
        }
        if ("account/getRegAccount".equals(endpoint)) {
            return resp("success", "", mapOf("account", "xy" + (100000 + random.nextInt(900000)), "password", randomText(8)));
        }
        if ("account/tan".equals(endpoint)) {
            Account account = byId(p.get("uid"));
            return resp("success", "", mapOf("isvip", account != null && account.name.startsWith("vip") ? 1 : 0));
        }
        if ("profile/getSdkIconList".equals(endpoint)) {
            return resp("success", "", mapOf("default_id", "", "icons", new Object[0]));
        }
        if ("pay/returnOrderId".equals(endpoint)) {
            return resp("success", "", mapOf("callbackurl", "https://www.h5games.example/h5/pay/notify", "wp_pid", "P" + (nextOrder++)));
        }
        // The rest carry their values AES-encrypted in "o", with "t" as the IV, under the key of
        // their caller: XYSdk's for the active-login report, signParams' for the others.
        String requestKey = "sdkconfig/logingame".equals(endpoint) ? "ENCRYPTION_KEY_PLACEHOLDER" : "";
        Map<String, String> q = parse(AesUtils.decrypt(p.get("o"), requestKey, p.get("t")));
        switch (endpoint) {
            case "sdkconfig":
                return edata(KEY_DIALOG, mapOf("notice", "", "noticetitle", "", "appid", q.get("appid"), "pay", "h5",
                        "h5", PAY_URL, "resource_id", "1",
                        "vip_left", "https://static.gameimg.example/vip/left.gif",
                        "vip_right", "https://static.gameimg.example/vip/right.gif",
                        "vip_x_left", "https://static.gameimg.example/vip/x_left.gif",
                        "vip_x_right", "https://static.gameimg.example/vip/x_right.gif"));
            case "sdkconfig/logingame":
            case "account/playlog":
            case "account/createRole":
                return resp("success", "", null);
            case "account/getkey":
                return edata(KEY_LOGIN_CENTER, mapOf("onekeyname", "xy" + (100000 + random.nextInt(900000)),
                        "onekeypass", randomText(8), "isbang", "0", "isreg", "0"));
            case "account/onekeylogin": {
                Account account = accounts.get(q.getOrDefault("onekeyname", ""));
                if (account == null) {
                    account = createAccount(q.get("onekeyname"), q.get("onekeypass"));
                } else if (!account.password.equals(q.get("onekeypass"))) {
                    return resp("1", "密码错误", null);
                }
                return edata(KEY_DIALOG, userInfo(account));
            }
            case "account/register": {
                String name = q.getOrDefault("username", "");
                if (name.isEmpty() || accounts.containsKey(name)) {
                    return resp("1", "账号已存在", null);
                }
                return edata(KEY_DIALOG, userInfo(createAccount(name, q.get("password"))));
            }
            case "account/login": {
                Account account = accounts.get(q.getOrDefault("username", ""));
                if (account == null) {
                    return resp("1", "账号不存在", null);
                }
                if (!account.password.equals(q.get("password"))) {
                    return resp("1", "密码错误", null);
                }
                return edata(KEY_LOGIN_CENTER, userInfo(account));
            }
            case "account/mobileLogin":
                return mobileLogin(q);
            case "account/autoMobileLogin": {
                Account account = accounts.get(q.getOrDefault("mobile", ""));
                if (account == null || account.autoToken.isEmpty() || !account.autoToken.equals(q.get("token"))) {
                    return resp("1", "登录已过期，请重新登录", null);
                }
                return edata(KEY_DIALOG, userInfo(account));
            }
            case "account/modifyPass":
                return checkResetCode(q);
            case "account/modifyPassHandle": {
                Account account = accounts.get(q.getOrDefault("account", ""));
                if (account == null || !String.valueOf(q.get("mobile")).equals(verifiedResets.get(account.name))) {
                    return resp("1", "请先验证手机", null);
                }
                account.password = q.get("password");
                account.mobile = q.get("mobile");
                // The reset is used up here, so another password change needs a new code check
                // through modifyPass.
                verifiedResets.remove(account.name);
                return resp("success", "", null);
            }
            case "account/getUserInfo": {
                Account account = byId(q.get("uid"));
                return account == null ? resp("1", "账号不存在", null) : edata(KEY_DIALOG, userInfo(account));
            }
            default:
                return null;
        }
    }

    /** Without code or token it sends a code; with the code sent it logs in, making the account. */
    private Object mobileLogin(Map<String, String> q) throws Exception {
        String mobile = q.getOrDefault("mobile", "");
        Object codeReply = sendOrCheckCode(mobile, q.getOrDefault("code", ""));
        if (codeReply != null) {
            return codeReply;
        }
        Account account = accounts.get(mobile);
        if (account == null) {
            account = createAccount(mobile, randomText(8));
            account.mobile = mobile;
        }
        // Each mobile login issues a fresh autotoken, so autoMobileLogin accepts only the latest
        // one.
        account.autoToken = randomText(16);
        Map<String, Object> info = userInfo(account);
        info.put("autotoken", account.autoToken);
        return edata(KEY_DIALOG, info);
    }

    /** Password reset: without a code it sends one to the mobile; with the right code it opens the reset. */
    private Object checkResetCode(Map<String, String> q) {
        Account account = accounts.get(q.getOrDefault("account", ""));
        String mobile = q.getOrDefault("mobile", "");
        if (account == null) {
            return resp("1", "账号不存在", null);
        }
        // An account without a mobile accepts any number, which modifyPassHandle then saves as its
        // mobile.
        if (!account.mobile.isEmpty() && !account.mobile.equals(mobile)) {
            return resp("1", "手机号与账号不匹配", null);
        }
        Object codeReply = sendOrCheckCode(mobile, q.getOrDefault("code", ""));
        if (codeReply != null) {
            return codeReply;
        }
        verifiedResets.put(account.name, mobile);
        return resp("success", "", null);
    }

    private Object webAdLogin(Map<String, String> p) {
        String uid = String.valueOf(p.get("uid"));
        Account account = byId(uid);
        if (account == null || !String.valueOf(p.get("token")).equals(pcTokens.get(uid))) {
            return resp("1", "二维码已过期", null);
        }
        account.token = randomText(24);
        return resp("0", "", mapOf("mbtoken", account.token, "token", pcTokens.get(uid),
                "play_url", PLAY_URL + "?uid=" + uid + "&native_token=" + account.token));
    }

    /**
     * Without a code it sends one and answers so; a wrong code gets its error; null when the code
     * is the one sent, which is then used up.
     */
    private Object sendOrCheckCode(String mobile, String code) {
        if (code.isEmpty()) {
            sendCode(mobile);
            return resp("success", "", null);
        }
        // A code is checked against the last one sent to that mobile: a new send replaces it, and
        // a match removes it, so each code works once.
        if (!code.equals(smsCodes.get(mobile))) {
            return resp("1", "验证码错误", null);
        }
        smsCodes.remove(mobile);
        return null;
    }

    private void sendCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, code);
        log("SMS to " + mobile + ": code " + code);
    }

    /**
     * Synchronized because nextId is shared by request threads and by tests calling this through
     * reflection; start's two accounts get 100001 and 100002, which is why the QR token sits under
     * 100001.
     */
    private synchronized Account createAccount(String name, String password) {
        Account account = new Account();
        account.id = String.valueOf(nextId++);
        account.name = name;
        account.password = password;
        accounts.put(name, account);
        return account;
    }

    /**
     * Accounts are keyed by name, so a lookup by id scans them all and gives null on no match.
     */
    private Account byId(String id) {
        for (Account account : accounts.values()) {
            if (account.id.equals(id)) {
                return account;
            }
        }
        return null;
    }

    private Map<String, Object> userInfo(Account account) {
        account.token = randomText(24);
        return mapOf("uid", account.id, "username", account.name, "token", account.token,
                "login_time", String.valueOf(System.currentTimeMillis() / 1000), "sex", "", "headimgurl", "");
    }

    private Map<String, Object> edata(String key, Object payload) throws Exception {
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        return resp("success", "", mapOf("t", t, "o", AesUtils.encrypt(gson.toJson(payload), key, t)));
    }

    private static Map<String, Object> resp(String errno, String msg, Object result) {
        return mapOf("errno", errno, "msg", msg, "result", result);
    }

    /**
     * Keys and values alternate; LinkedHashMap keeps the order in which Gson writes them.
     */
    private static Map<String, Object> mapOf(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String apkVersion() {
        return System.getProperty("standin.apkVersion", "1");
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IllegalArgumentException | IOException e) {
                params.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 16x16 PNG of one colour (ARGB). */
    private static byte[] png(int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                // Pixels go red, green, blue, alpha, as IHDR's 8-bit colour type 6 requires, after
                // each row's zero filter byte; 0xff00695c gives 00 69 5c ff.
                raw.write(new byte[]{(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >>> 24)});
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        // One deflate call suffices: 16 rows of 65 bytes (1040 in all) of a single colour compress
        // far below 4096.
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 6, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
