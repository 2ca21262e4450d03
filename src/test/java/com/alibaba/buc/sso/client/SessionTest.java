/*
 * Covers what happens to a signed-in browser on the shared app, and each test starts with no
 * cookies. Tests that change conf restore it in finally, because the app and its settings live for
 * the whole class, and a leftover heartbeat period or recovery interval would change later tests.
 */
package com.alibaba.buc.sso.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.net.URLEncoder;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * What happens to a signed-in browser: heartbeat, logout, language, ticket, recovery of the user
 * cookie and the refresh-token login.
 */
public class SessionTest extends SsoAppTestBase {
    /**
     * These are the cookie names the app called test writes; LoginFlowTest checks that both are
     * set after a login.
     */
    private static final String TOKEN = "test_SSO_TOKEN_V3";
    private static final String USER = "test_USER_COOKIE_V3";

    @Test
    void heartbeatRenewsTokenAndTamperedTokenLogsOut() throws Exception {
        configure(Map.of(), Map.of("CLIENT_CONF_HEART_BEAT_TIME", "1"));
        try {
            support.login("/page", "ivan", null);
            String token = support.cookies.get(TOKEN);
            // Sleeping just past the one-second heartbeat period makes the next request due for
            // renewal, which shows as a new token value.
            Thread.sleep(1100);
            SsoTestSupport.Resp page = support.get("/page");
            assertEquals(200, page.status);
            assertNotEquals(token, support.cookies.get(TOKEN));

            // The altered value is refused: instead of renewing, the app sends the browser to
            // ssoLogout.htm and deletes the token cookie.
            support.cookies.put(TOKEN, support.cookies.get(TOKEN) + "x");
            SsoTestSupport.Resp out = support.get("/page");
            assertEquals(302, out.status);
            assertEquals(support.sso.getUrl() + "/ssoLogout.htm", out.location);
            assertFalse(support.cookies.containsKey(TOKEN));
        } finally {
            // 0 restores the client's own period.
            configure(Map.of(), Map.of("CLIENT_CONF_HEART_BEAT_TIME", "0"));
        }
    }

    @Test
    void logoutEndsAppAndSsoLogin() throws Exception {
        support.login("/page", "judy", null);
        String backUrl = appUrl + "/bye";
        SsoTestSupport.Resp out = support.get("/bucSSOLogout?BACK_URL=" + URLEncoder.encode(backUrl, "UTF-8"));
        // The app passes the same BACK_URL on to the server's logout with its APP_NAME, and clears
        // both of its cookies in the same response.
        assertEquals(support.sso.getUrl() + "/ssoLogout.htm?APP_NAME=test&BACK_URL=" + URLEncoder.encode(backUrl, "UTF-8"), out.location);
        assertFalse(support.cookies.containsKey(TOKEN) || support.cookies.containsKey(USER));
        // Following the server's logout lands on the original BACK_URL.
        assertEquals(backUrl, support.get(out.location).location);
        assertEquals(302, support.get("/page").status);
    }

    @Test
    void languageGoesThroughSsoAndBack() throws Exception {
        support.login("/page", "kate", null);
        String backUrl = URLEncoder.encode(appUrl + "/page", "UTF-8");
        // The choice goes to ssoRefreshLang.htm and is also stored at once in SSO_LANG_V2, so the
        // app already reads en before the server answers.
        SsoTestSupport.Resp resp = support.get("/bucSSORefresh?var=lang&value=en&BACK_URL=" + backUrl);
        assertEquals(support.sso.getUrl() + "/ssoRefreshLang.htm?lang=en&BACK_URL=" + backUrl, resp.location);
        assertEquals("en", support.cookies.get("SSO_LANG_V2"));
        assertEquals(appUrl + "/page", support.get(resp.location).location);
        // Language en is reported with the global locale en_US.
        assertTrue(support.get("/page").body.contains("lang=en global=en_US"));
    }

    @Test
    void ticketHoldsForOneRequest() throws Exception {
        // The value the stub issues as SSO_TOKEN is used here as the ticket.
        String ticket = support.signInAtSso("leo", null, appUrl + "/").location.replaceAll(".*SSO_TOKEN=([^&]*).*", "$1");
        support.cookies.clear();
        SsoTestSupport.Resp page = support.get("/page?SSO_TICKET=" + ticket);
        assertTrue(page.body.matches("user=\\d+/leo/null .*"), page.body);
        // No Set-Cookie is sent, so the ticket signs in this one request only, and the next
        // request without it goes to login.
        assertTrue(page.setCookies.isEmpty());
        assertEquals(302, support.get("/page").status);
    }

    @Test
    void userCookieIsRebuiltFromToken() throws Exception {
        // A short recovery interval lets the user cookie be rebuilt soon after it is lost; the
        // sleeps below let that interval pass before each request.
        configure(Map.of(), Map.of("RECOVER_USER_INTERVAL", 1));
        try {
            support.login("/page", "mia", null);
            support.cookies.remove(USER);
            // Without the refresh token only the token cookie can bring the user back.
            support.cookies.remove("SSO_REFRESH_TOKEN");
            Thread.sleep(5);
            // The request passes even though the user cookie is gone, because the filter rebuilds
            // it from the token cookie.
            assertEquals(200, support.get("/page").status);
            // The app reads the user from the request's cookies, so it sees it from the next request on.
            assertTrue(support.get("/page").body.contains("/mia/"));
            // An error of the app after a recovery reaches the container; the filter goes no further.
            support.cookies.remove(USER);
            Thread.sleep(5);
            assertEquals(500, support.get("/page?fail=1").status);
        } finally {
            configure(Map.of(), Map.of());
        }
        // With the default interval back, losing the user cookie again leads to the login redirect
        // instead of a recovery.
        support.cookies.remove(USER);
        assertEquals(302, support.get("/page").status);
    }

    @Test
    void refreshTokenSignsInAgain() throws Exception {
        support.login("/page", "ned", null);
        support.cookies.remove(USER);
        // With only SSO_REFRESH_TOKEN left, the filter signs the browser in again and writes both
        // cookies back.
        support.cookies.remove(TOKEN);
        assertEquals(200, support.get("/page").status);
        assertTrue(support.cookies.containsKey(USER) && support.cookies.containsKey(TOKEN));
        assertTrue(support.get("/page").body.contains("/ned/"));
    }
}
