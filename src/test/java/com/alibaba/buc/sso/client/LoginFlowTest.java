/*
 * Walks a browser through the login on the shared app: the redirect to ssoLogin.htm with the full
 * BACK_URL, the sign-in, sendBucSSOToken setting two cookies and redirecting back, and the
 * signed-in page. Further tests cover the returnUserExtendInfo flag, a BACK_URL on a foreign host,
 * and a BACK_URL built behind a TLS proxy.
 */
package com.alibaba.buc.sso.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Start, login redirect, sendBucSSOToken and signed-in requests, as a browser walks them.
 */
public class LoginFlowTest extends SsoAppTestBase {

    @Test
    void anonymousBrowserSignsInAndComesBackWithUser() throws Exception {
        SsoTestSupport.Resp toLogin = support.get("/page?x=1");
        assertEquals(302, toLogin.status);
        // BACK_URL keeps the query string x=1 and is URL-encoded as UTF-8.
        assertEquals(support.sso.getUrl() + "/ssoLogin.htm?APP_NAME=test&BACK_URL=" + URLEncoder.encode(appUrl + "/page?x=1", "UTF-8"),
            toLogin.location);

        SsoTestSupport.Resp back = support.login("/page?x=1", "alice", null);
        assertEquals(302, back.status);
        assertEquals(appUrl + "/page?x=1", back.location);
        assertTrue(support.cookies.containsKey("test_SSO_TOKEN_V3"));
        assertTrue(support.cookies.containsKey("test_USER_COOKIE_V3"));

        SsoTestSupport.Resp page = support.get("/page?x=1");
        assertEquals(200, page.status);
        // bound=true means SSOFilter.getRequest() returned the very request object the servlet
        // received.
        assertTrue(page.body.matches("user=\\d+/alice/null lang=zh-CN global=zh_CN found=none bound=true"), page.body);
    }

    @Test
    void userExtendInfoFollowsSetting() throws Exception {
        configure(Map.of("returnUserExtendInfo", "T"), Map.of());
        support.login("/page", "erin", null);
        assertTrue(support.get("/page").body.contains("/erin/erin "));
        // The flag is read again when the cookie is read, so the same cookie now gives no login name.
        configure(Map.of(), Map.of());
        assertTrue(support.get("/page").body.contains("/erin/null "));
    }

    @Test
    void backUrlOnAnotherHostGoesToErrorPage() throws Exception {
        // The regex pulls the SSO_TOKEN value out of the stub's redirect, so it can be replayed to
        // sendBucSSOToken with a different BACK_URL.
        String ssoToken = support.signInAtSso("bob", null, appUrl + "/").location.replaceAll(".*SSO_TOKEN=([^&]*).*", "$1");
        SsoTestSupport.Resp resp = support.get("/sendBucSSOToken?SSO_TOKEN=" + ssoToken + "&BACK_URL=http%3A%2F%2Fother.example%2F");
        assertEquals(302, resp.status);
        assertTrue(resp.location.startsWith(support.sso.getUrl() + "/error.htm?id=1401"), resp.location);
        // When the BACK_URL is refused, the token cookie must not be written.
        assertTrue(!support.cookies.containsKey("test_SSO_TOKEN_V3"));

        // A raw ^ as browsers send it, which java.net.URI refuses, hides no host.
        resp = support.rawGet("/sendBucSSOToken?SSO_TOKEN=" + ssoToken + "&BACK_URL=http%3A%2F%2Fevil.example%2F%5E&z=^");
        assertTrue(resp.location.startsWith(support.sso.getUrl() + "/error.htm?id=1401"), resp.location);
        assertTrue(resp.setCookies.isEmpty(), resp.setCookies.toString());
    }

    @Test
    void backUrlBehindTlsProxyKeepsDefaultPortOut() throws Exception {
        configure(Map.of("actualSchemeHeader", "X-Forwarded-Proto"), Map.of());
        SsoTestSupport.Resp resp = support.rawGet("/page", "Host", "app.example.com", "X-Forwarded-Proto", "https");
        assertTrue(resp.location.endsWith("&BACK_URL=" + URLEncoder.encode("https://app.example.com/page", "UTF-8")), resp.location);
    }
}
