package ssoserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.platform.buc.sso.common.tool.HTTPUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the SSO sign-in server, for running the example and the tests on one machine. It
 * serves the config pull, the token RPCs and the login, logout, language and error pages on the
 * JDK's HttpServer. Apps come from a JSON file keyed by APP_CODE, read on every request; logins
 * live in memory; users and tokens are signed with the key pair of a PKCS12 file.
 * Start: mvn -q compile exec:java (port 9000, stubs/sso-apps.json, stubs/sso-server.p12).
 */
public class SSOServerStub {

    private static final String REFRESH_COOKIE = "SSO_REFRESH_TOKEN";
    private static final String KEY_ALIAS = "sso";
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();

    private final String appsFile;
    private final PrivateKey privateKey;
    private final String certificate;
    private final HttpServer server;
    private final AtomicInteger nextUserId = new AtomicInteger(1000);
    private final Map<String, Integer> userIds = new ConcurrentHashMap<String, Integer>();
    /** token or refresh token -> login */
    private final Map<String, Login> tokens = new ConcurrentHashMap<String, Login>();
    private final Map<String, Login> refreshTokens = new ConcurrentHashMap<String, Login>();

    /** One sign-in at the server, which logout ends. */
    private static class Login {
        String name;
        String corpId;
        volatile boolean active = true;
    }

    public SSOServerStub(int port, String appsFile, String keyStoreFile) throws Exception {
        this.appsFile = appsFile;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile);
        try {
            keyStore.load(in, KEY_PASSWORD);
        } finally {
            in.close();
        }
        privateKey = (PrivateKey) keyStore.getKey(KEY_ALIAS, KEY_PASSWORD);
        Certificate cert = keyStore.getCertificate(KEY_ALIAS);
        certificate = Base64.getEncoder().encodeToString(cert.getEncoded());
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        String apps = args.length > 1 ? args[1] : "stubs/sso-apps.json";
        String keyStore = args.length > 2 ? args[2] : "stubs/sso-server.p12";
        SSOServerStub stub = new SSOServerStub(port, apps, keyStore);
        stub.start();
        System.out.println("SSO server stand-in on " + stub.getUrl());
        Thread.currentThread().join();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = readParams(exchange);
            if (path.endsWith("/rpc/client/conf/v2/getConf.json")) {
                sendJson(exchange, getConf(params));
            } else if (path.endsWith("/rpc/sso/communicate.json") || path.endsWith("/rpc/ssoToken/validateSsoToken.json")) {
                sendJson(exchange, tokenUser(tokens.get(StringUtils.defaultString(params.get("SSO_TOKEN")))));
            } else if (path.endsWith("/rpc/sso/validateRefreshToken.json")) {
                sendJson(exchange, tokenUser(refreshTokens.get(StringUtils.defaultString(params.get("SSO_TOKEN")))));
            } else if (path.endsWith("/updateAppVersion.do")) {
                System.out.println("client version of " + params.get("APP_CODE") + ": " + params.get("CLIENT_VERSION"));
                sendJson(exchange, "{\"hasError\":false}");
            } else if (path.endsWith("/ssoLogin.htm")) {
                login(exchange, params);
            } else if (path.endsWith("/ssoLogout.htm")) {
                logout(exchange, params);
            } else if (path.endsWith("/ssoRefreshLang.htm")) {
                redirect(exchange, params.get("BACK_URL"));
            } else if (path.endsWith("/error.htm")) {
                sendHtml(exchange, 200, "<h1>SSO error " + escape(params.get("id")) + "</h1><p>" + escape(params.get("msg")) + "</p>");
            } else {
                sendHtml(exchange, 404, "<h1>Not found</h1>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendHtml(exchange, 500, "<h1>Error</h1><p>" + escape(e.getMessage()) + "</p>");
        } finally {
            exchange.close();
        }
    }

    /**
     * The app's config, encrypted with its APP_CODE; the app's settings are replaced by the
     * LOCAL_CONFIG it sends, if any.
     */
    private String getConf(Map<String, String> params) throws Exception {
        String appCode = params.get("APP_CODE");
        JSONObject apps = JSON.parseObject(new String(Files.readAllBytes(Paths.get(appsFile)), StandardCharsets.UTF_8));
        JSONObject conf = appCode != null ? (JSONObject) apps.get(appCode) : null;
        if (conf == null) {
            return "{\"hasError\":true}";
        }
        JSONObject app = (JSONObject) conf.get("CLIENT_CONF_APP");
        if (StringUtils.isNotBlank(params.get("LOCAL_CONFIG"))) {
            app = JSON.parseObject(SSOEncodeUtil.decodeText(SSOEncodeUtil.getCipher(appCode, false), params.get("LOCAL_CONFIG")));
        }
        app = app != null ? app : new JSONObject();
        app.put("ssoServerUrl", getUrl());
        app.put("publicKey", certificate);
        conf.put("CLIENT_CONF_APP", app);
        Cipher cipher = SSOEncodeUtil.getCipher(appCode, true);
        String model = SSOEncodeUtil.encodeText(cipher, JSON.toJSONString(conf));
        return "{\"hasError\":false,\"content\":{\"success\":true,\"model\":\"" + model + "\"}}";
    }

    /**
     * A new token for an active login, with its user, both signed.
     */
    private String tokenUser(Login login) throws Exception {
        if (login == null || !login.active) {
            return "{\"hasError\":true}";
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, login);
        long now = System.currentTimeMillis();
        Integer id = userIds.get(login.name);
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("id", id);
        user.put("loginName", login.name);
        user.put("empId", String.format("%06d", id));
        user.put("lastName", login.name);
        user.put("nickNameCn", login.name);
        user.put("realmId", 1L);
        user.put("namespace", "corp");
        user.put("siteLanguage", "zh-CN");
        user.put("corpId", login.corpId);
        user.put("timestamp", now);
        user.put("nonce", UUID.randomUUID().toString());
        user.put("userSign", sign("empId=" + user.get("empId") + "&id=" + id + "&namespace=corp&nonce=" + user.get("nonce")
            + "&realmId=1&timestamp=" + now));
        Map<String, Object> dto = new HashMap<String, Object>();
        dto.put("token", token);
        dto.put("timestamp", now);
        dto.put("tokenSign", sign("timestamp=" + now + "&token=" + token));
        dto.put("umid", "umid-" + id);
        dto.put("user", user);
        return JSON.toJSONString(dto);
    }

    private String sign(String rawText) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(rawText.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(signature.sign());
    }

    /**
     * GET shows the form; POST signs the name in and sends the browser to the app's
     * sendBucSSOToken with a new token.
     */
    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        String backUrl = StringUtils.defaultString(params.get("BACK_URL"));
        String name = StringUtils.trimToEmpty(params.get("name"));
        // Any non-blank name is signed in here, with no password or other credential, unlike the
        // real sign-in server, which authenticates the user before it issues a token.
        if (!"POST".equals(exchange.getRequestMethod()) || name.isEmpty()) {
            sendHtml(exchange, 200, "<h1>Sign in</h1><form method=\"post\"><input type=\"hidden\" name=\"BACK_URL\" value=\""
                + escape(backUrl) + "\">Name <input name=\"name\"> Corp id <input name=\"corpId\"> <button>Sign in</button></form>");
            return;
        }
        userIds.putIfAbsent(name, nextUserId.incrementAndGet());
        Login login = new Login();
        login.name = name;
        login.corpId = StringUtils.trimToNull(params.get("corpId"));
        String token = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, login);
        refreshTokens.put(refreshToken, login);
        exchange.getResponseHeaders().add("Set-Cookie", REFRESH_COOKIE + "=" + refreshToken + "; Path=/; HttpOnly");
        URI back = URI.create(backUrl);
        String origin = back.getScheme() + "://" + back.getRawAuthority();
        redirect(exchange, origin + "/sendBucSSOToken?SSO_TOKEN=" + token + "&BACK_URL=" + URLEncoder.encode(backUrl, "UTF-8"));
    }

    private void logout(HttpExchange exchange, Map<String, String> params) throws IOException {
        String refreshToken = readCookie(exchange, REFRESH_COOKIE);
        Login login = refreshToken != null ? refreshTokens.remove(refreshToken) : null;
        if (login != null) {
            login.active = false;
        }
        exchange.getResponseHeaders().add("Set-Cookie", REFRESH_COOKIE + "=; Path=/; Max-Age=0");
        if (StringUtils.isNotBlank(params.get("BACK_URL"))) {
            redirect(exchange, params.get("BACK_URL"));
        } else {
            sendHtml(exchange, 200, "<h1>Signed out</h1>");
        }
    }

    private static String readCookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) {
            return null;
        }
        for (String pair : header.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    /**
     * Query and form parameters, decoded.
     */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        decodeInto(params, exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            decodeInto(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void decodeInto(Map<String, String> params, String query) throws IOException {
        for (Map.Entry<String, String> entry : HTTPUtil.splitQueryString(query).entrySet()) {
            params.put(URLDecoder.decode(entry.getKey(), "UTF-8"), URLDecoder.decode(entry.getValue(), "UTF-8"));
        }
    }

    private static String escape(String text) {
        return StringEscapeUtils.escapeHtml(StringUtils.defaultString(text));
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json;charset=UTF-8", json);
    }

    private static void sendHtml(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/html;charset=UTF-8", "<html><body>" + body + "</body></html>");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
