/*
 * Ties together a stub SSO server that reads app records from a temporary JSON file, an embedded
 * Jetty app with SSOFilter in front of PageServlet, and a cookie jar. send fills the jar from
 * Set-Cookie headers and replays it on every request. setApp rewrites the file the stub reads, so
 * a change reaches the app at its next config pull. The constructor must run before startApp,
 * since it sets the sso.hosts system property. login chains get, signInAtSso and get to take a
 * browser through the whole flow.
 */
package com.alibaba.buc.sso.client;

import com.alibaba.buc.sso.client.filter.SSOFilter;
import com.alibaba.buc.sso.client.util.SimpleUserUtil;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import ssoserver.SSOServerStub;

/**
 * The SSO server stand-in and an embedded Jetty app with SSOFilter on /*, and a browser-like
 * client that keeps cookies by name (as a browser does for localhost, whatever the port) and does
 * not follow redirects.
 */
public class SsoTestSupport implements AutoCloseable {
    /**
     * This is the key of the app's record in the file, and the value of the APP_CODE init-param
     * that startApp adds.
     */
    public static final String APP_CODE = "test-app-code";

    public final SSOServerStub sso;
    /**
     * Insertion order is the order in which cookies appear in the Cookie header, and every entry
     * goes to the app and the stub server alike.
     */
    public final Map<String, String> cookies = new LinkedHashMap<String, String>();
    private final Path appsFile;
    /**
     * Redirects are never followed, so each test can read the 302 and its Location itself.
     */
    private final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
    private Server jetty;
    private String appUrl;

    /**
     * location is null when the response has none, and setCookies is an empty list when no cookie
     * came; body stays null for rawGet.
     */
    public static class Resp {
        public int status;
        public String location;
        public List<String> setCookies;
        public String body;
    }

    /** The page behind the filter: what SimpleUserUtil gives for the request. */
    public static class PageServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // fail lets a test see how an app error travels back through the filter to the
            // container.
            if (req.getParameter("fail") != null) {
                throw new IllegalStateException("the app fails");
            }
            try {
                BucSSOUser user = SimpleUserUtil.getBucSSOUser(req);
                SimpleSSOUser found = SimpleUserUtil.findUser(req);
                // The output looks like user=7/alice/null lang=zh-CN global=zh_CN found=none
                // bound=true; bound compares identity, so a request wrapped by the filter would
                // show false.
                resp.getWriter().write("user=" + (user == null ? "none" : user.getId() + "/" + user.getLastName() + "/" + user.getLoginName())
                    + " lang=" + SimpleUserUtil.getBucSSOUserLang(req) + " global=" + SimpleUserUtil.getGlobalLanguage(req)
                    + " found=" + (found == null ? "none" : found.getLastName()) + " bound=" + (SSOFilter.getRequest() == req));
            } catch (Exception e) {
                // Checked exceptions from SimpleUserUtil are wrapped, because service may only
                // throw IOException or ServletException.
                throw new IOException(e);
            }
        }
    }

    public SsoTestSupport() throws Exception {
        appsFile = Files.createTempFile("sso-apps", ".json");
        // The file holds a valid record before the stub server is given its path.
        setApp(Map.of(), Map.of());
        // The stub receives the file's path, so later calls to setApp and removeApp change what it
        // serves.
        sso = new SSOServerStub(0, appsFile.toString(), "stubs/sso-server.p12");
        sso.start();
        // This is set before any app starts; LocalConfigTest shows the redirect still targets the
        // stub even when SSO_SERVER_URL names another host.
        System.setProperty("sso.hosts", sso.getUrl());
    }

    /**
     * Writes the app test-app-code: app settings (appName "test" and a clientKey unless given)
     * become its CLIENT_CONF_APP, beside the top-level conf keys.
     */
    public void setApp(Map<String, Object> appSettings, Map<String, Object> conf) throws IOException {
        // Defaults go in first and putAll lets appSettings override them, so {appName:
        // server-name} still keeps clientKey test-client-key.
        Map<String, Object> app = new HashMap<String, Object>(Map.of("appName", "test", "clientKey", "test-client-key"));
        app.putAll(appSettings);
        // conf keys sit at the top level beside CLIENT_CONF_APP, and a conf key of that same name
        // would be overwritten by the next line.
        Map<String, Object> entry = new HashMap<String, Object>(conf);
        entry.put("CLIENT_CONF_APP", app);
        // The file holds this one app only, as {"test-app-code": {..., "CLIENT_CONF_APP": {...}}},
        // so each call drops whatever earlier calls wrote.
        Files.write(appsFile, JSON.toJSONString(Map.of(APP_CODE, entry)).getBytes(StandardCharsets.UTF_8));
    }

    public void removeApp() throws IOException {
        // With an empty object the stub knows no app, so the filter's first config pull fails, as
        // LazyInitTest relies on.
        Files.write(appsFile, "{}".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the app with SSOFilter under these init-params; APP_CODE and LOGIN_ENV daily are
     * added unless given.
     */
    public String startApp(Map<String, String> initParams) throws Exception {
        // Given params replace these defaults the same way as in setApp, so passing LOGIN_ENV ""
        // sends an empty env.
        Map<String, String> params = new HashMap<String, String>(Map.of("APP_CODE", APP_CODE, "LOGIN_ENV", "daily"));
        params.putAll(initParams);
        // Port 0 has Jetty pick a free port, which is read back after start.
        jetty = new Server(0);
        ServletContextHandler context = new ServletContextHandler("/");
        FilterHolder filter = new FilterHolder(SSOFilter.class);
        filter.setInitParameters(params);
        // The filter runs on REQUEST dispatches only, so forwards and error dispatches reach the
        // servlet without passing through it.
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        // The servlet answers every path, so any request the filter lets through shows
        // PageServlet's text.
        context.addServlet(new ServletHolder(new PageServlet()), "/*");
        jetty.setHandler(context);
        jetty.start();
        appUrl = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        return appUrl;
    }

    public void stopApp() throws Exception {
        jetty.stop();
    }

    public Resp get(String pathOrUrl, String... headers) throws Exception {
        return send("GET", pathOrUrl, null, headers);
    }

    public Resp send(String method, String pathOrUrl, String form, String... headers) throws Exception {
        // Absolute URLs are used as given, which lets the same method reach the stub server;
        // relative paths go to the app.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(pathOrUrl.startsWith("http") ? pathOrUrl : appUrl + pathOrUrl))
            .method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form));
        if (form != null) {
            builder.header("Content-Type", "application/x-www-form-urlencoded");
        }
        StringBuilder cookieHeader = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            // The cookies are joined as the Cookie header expects, for example a=1; b=2.
            cookieHeader.append(cookieHeader.length() > 0 ? "; " : "").append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        if (cookieHeader.length() > 0) {
            builder.header("Cookie", cookieHeader.toString());
        }
        // headers is read as name, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < headers.length; i += 2) {
            builder.header(headers[i], headers[i + 1]);
        }
        HttpResponse<String> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
        Resp resp = new Resp();
        resp.status = response.statusCode();
        resp.location = response.headers().firstValue("Location").orElse(null);
        resp.setCookies = response.headers().allValues("Set-Cookie");
        resp.body = response.body();
        for (String setCookie : resp.setCookies) {
            // Only the part before the first ; counts, and it is split at the first =, so a cookie
            // value may itself contain =.
            String[] nameValue = setCookie.split(";")[0].split("=", 2);
            // A Max-Age=0 anywhere in the header removes the cookie from the jar instead of
            // storing its value.
            if (setCookie.contains("Max-Age=0")) {
                cookies.remove(nameValue[0]);
            } else {
                cookies.put(nameValue[0], nameValue[1]);
            }
        }
        return resp;
    }

    /**
     * Sends a GET to the app with the target and headers as they are: the request line may hold
     * what java.net.URI refuses, and Host may be any name. Cookies are neither sent nor kept.
     */
    public Resp rawGet(String target, String... headers) throws Exception {
        // The request is built by hand so the request line goes out byte for byte, including
        // characters such as ^ that HttpClient refuses.
        StringBuilder request = new StringBuilder("GET ").append(target).append(" HTTP/1.1\r\n");
        boolean hostGiven = false;
        for (int i = 0; i < headers.length; i += 2) {
            request.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
            hostGiven |= "Host".equalsIgnoreCase(headers[i]);
        }
        // Host: localhost is added only when the caller gave no Host; Connection: close makes the
        // server end the stream so readAllBytes returns.
        request.append(hostGiven ? "" : "Host: localhost\r\n").append("Connection: close\r\n\r\n");
        try (Socket socket = new Socket("localhost", URI.create(appUrl).getPort())) {
            socket.getOutputStream().write(request.toString().getBytes(StandardCharsets.UTF_8));
            // Only the headers before the first blank line are kept, and the body is dropped.
            String[] lines = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\r\n\r\n")[0].split("\r\n");
            Resp resp = new Resp();
            // The status is the second word of the status line, for example 302 from HTTP/1.1 302
            // Found.
            resp.status = Integer.parseInt(lines[0].split(" ")[1]);
            resp.setCookies = new ArrayList<String>();
            for (String line : lines) {
                // Header names are compared regardless of case, and the value is taken after the
                // name, the colon and one space.
                if (line.regionMatches(true, 0, "Location: ", 0, 10)) {
                    resp.location = line.substring(10);
                } else if (line.regionMatches(true, 0, "Set-Cookie: ", 0, 12)) {
                    resp.setCookies.add(line.substring(12));
                }
            }
            return resp;
        }
    }

    /**
     * Signs the name in at the stand-in, as the login page's form does.
     *
     * @return the stand-in's answer: a redirect to the app's sendBucSSOToken
     */
    public Resp signInAtSso(String name, String corpId, String backUrl) throws Exception {
        // A null corpId is sent as empty, and name is not encoded, so it must already be URL-safe.
        String form = "name=" + name + "&corpId=" + (corpId == null ? "" : corpId) + "&BACK_URL=" + URLEncoder.encode(backUrl, "UTF-8");
        // The form is posted straight to the stub server, with the kept cookies sent along too.
        return send("POST", sso.getUrl() + "/ssoLogin.htm", form);
    }

    /**
     * The whole login of an anonymous browser at path: the redirect to the login page, the
     * sign-in there, and the app's sendBucSSOToken.
     *
     * @param headers sent with the request to sendBucSSOToken
     * @return the app's answer to sendBucSSOToken
     */
    public Resp login(String path, String name, String corpId, String... headers) throws Exception {
        Resp toLogin = get(path);
        // BACK_URL is cut from the app's redirect and decoded, so the stub receives exactly the
        // URL the app built.
        String backUrl = URLDecoder.decode(toLogin.location.replaceAll(".*BACK_URL=([^&]*).*", "$1"), "UTF-8");
        // Following the stub's redirect lands on the app's sendBucSSOToken, where the cookies are
        // set.
        return get(signInAtSso(name, corpId, backUrl).location, headers);
    }

    @Override
    public void close() throws Exception {
        // jetty is null when startApp was never called.
        if (jetty != null) {
            jetty.stop();
        }
        sso.stop();
        // The file is deleted last, after the stub server that reads it has stopped.
        Files.deleteIfExists(appsFile);
    }
}
