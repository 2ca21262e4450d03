/*
 * Drives app settings held at the stub and checks their effect on the running filter. The effects
 * checked are the token cookie's attributes, skipped methods and paths, the JSON, JSONP and 401
 * answers to anonymous requests, and the request log. configure replaces all earlier settings each
 * time it is called, while the first test calls ClientConfTask directly to show that it picks up a
 * change without a full pull.
 */
package com.alibaba.buc.sso.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.buc.sso.client.conf.ClientConfTask;
import com.alibaba.buc.sso.client.log.LogClient;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The app's settings at the SSO server: skipped requests, answers in place of the login redirect,
 * cookie attributes, the request log, and their refresh.
 */
public class SettingsTest extends SsoAppTestBase {

    /** The token cookie that the login writes, with its attributes. */
    private static String tokenSetCookie(String... headers) throws Exception {
        // Clearing first makes the login start anonymous; a signed-in browser would get 200 with
        // no Location, leaving login nothing to read BACK_URL from.
        support.cookies.clear();
        for (String setCookie : support.login("/page", "olga", null, headers).setCookies) {
            if (setCookie.startsWith("test_SSO_TOKEN_V3=")) {
                // This returns the header from the first ; onward, that is, the attributes without
                // the name and value, for example "; Path=/; HttpOnly".
                return setCookie.substring(setCookie.indexOf(';'));
            }
        }
        throw new AssertionError("no token cookie");
    }

    @Test
    void clientConfTaskTakesUpChangedSetting() throws Exception {
        configure(Map.of("sameSiteValue", "Strict"), Map.of());
        assertTrue(tokenSetCookie().contains("; SameSite=Strict"));
        support.setApp(Map.of("sameSiteValue", "Lax"), Map.of());
        // The task runs once in this thread, with no configure call, so the Lax value can only
        // arrive through the task itself.
        new ClientConfTask().run();
        assertTrue(tokenSetCookie().contains("; SameSite=Lax"));
    }

    @Test
    void cookieAttributesFollowSettings() throws Exception {
        configure(Map.of("ssoCookieDomain", "localhost", "priorityValue", "High", "partitionedValue", "T", "actualSchemeHeader", "X-Forwarded-Proto"),
            Map.of());
        String attributes = tokenSetCookie("X-Forwarded-Proto", "https");
        // The attributes come in this order: Path, Domain, HttpOnly, then Secure, and Secure
        // appears because X-Forwarded-Proto says https.
        assertTrue(attributes.startsWith("; Path=/; Domain=localhost; HttpOnly; Secure"), attributes);
        assertTrue(attributes.contains("; Priority=High; Partitioned"), attributes);
        // Without the header the browser came over http: no Secure.
        assertFalse(tokenSetCookie().contains("Secure"));
    }

    @Test
    void excludedRequestsPassWithoutLogin() throws Exception {
        configure(Map.of("methodExclusions", "options", "exclusions", "^/public/"), Map.of());
        // methodExclusions matches regardless of case, so options lets an OPTIONS request through.
        assertEquals(200, support.send("OPTIONS", "/page", null).status);
        // exclusions is a regex on the path, so ^/public/ lets /public/a pass.
        assertEquals(200, support.get("/public/a").status);
        assertEquals(302, support.get("/page").status);
    }

    @Test
    void anonymousRequestsGetConfiguredAnswers() throws Exception {
        configure(Map.of("http302JsonResponse", "T", "http302JsonUri", "\\.json$", "http302JsonText", "{\"login\":false}",
            "http302JsonpResponse", "T", "http302JsonpUri", "\\.js$", "http302JsonpText", "{\"login\":false}"), Map.of());
        assertEquals("{\"login\":false}", support.get("/data.json").body);
        // The JSONP text is wrapped in the name given by the callback parameter, so callback=cb
        // gives cb({...}).
        assertEquals("cb({\"login\":false})", support.get("/data.js?callback=cb").body);

        SsoTestSupport.Resp api = support.get("/api/x");
        // /api/x gets 401, yet its Location still carries the login redirect.
        assertEquals(401, api.status);
        assertTrue(api.location.startsWith(support.sso.getUrl() + "/ssoLogin.htm?APP_NAME=test&BACK_URL="));
        // A lang parameter on the request is passed on to the login URL as &lang=en.
        assertTrue(support.get("/page?lang=en").location.endsWith("&lang=en"));
    }

    @Test
    void requestLogWhileEnabled() throws Exception {
        Logger logger = (Logger) LoggerFactory.getLogger(LogClient.class);
        // The level is set to INFO so the filter's log line is not dropped before the appender
        // sees it.
        logger.setLevel(Level.INFO);
        ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
        appender.start();
        logger.addAppender(appender);

        configure(Map.of(), Map.of("CLIENT_CONF_APPLOG", Map.of("enable", true)));
        // One request yields exactly one log event, whose message starts with the uri and then the
        // cost.
        support.get("/page?logged");
        assertEquals(1, appender.list.size());
        assertTrue(appender.list.get(0).getFormattedMessage().startsWith("request uri=/page, cost="));

        configure(Map.of(), Map.of("CLIENT_CONF_APPLOG", Map.of("enable", false)));
        support.get("/page");
        // Once logging is disabled, the count stays at one.
        assertEquals(1, appender.list.size());
    }
}
