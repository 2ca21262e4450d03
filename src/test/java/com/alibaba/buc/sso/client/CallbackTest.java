/*
 * Checks that the class named by the ssoCallbackClass setting is loaded by name and takes over
 * request skipping, the anonymous answer and where the user is kept. All tests share one app, so
 * each test first sets its own callback and depends on nothing an earlier test left behind.
 */
package com.alibaba.buc.sso.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.buc.sso.client.handler.impl.BucSSOCallBack;
import com.alibaba.buc.sso.client.handler.impl.DefaultSSOCallback;
import com.alibaba.buc.sso.client.handler.impl.SimpleSSOCallback;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The callbacks chosen by SSO_CALLBACK_CLASS keep the user in their own cookies.
 */
public class CallbackTest extends SsoAppTestBase {

    /**
     * This replaces all app settings with this one alone and empties conf, so any setting made
     * earlier in the class is dropped.
     */
    private static void useCallback(String className) throws Exception {
        configure(Map.of("ssoCallbackClass", className), Map.of());
    }

    /** An app's own callback, named by SSO_CALLBACK_CLASS. */
    public static class AppCallback extends BucSSOCallBack {
        @Override
        public boolean isRequestIgnored(HttpServletRequest request, HttpServletResponse response) {
            // Paths under /open pass without a login, which is why /open/a answers 200 to an
            // anonymous browser.
            return request.getRequestURI().startsWith("/open");
        }

        @Override
        public boolean doClientDefinedRedirect(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Sending 401 and returning true takes the place of the login redirect, so the test
            // sees 401 where the default callback gives 302.
            response.sendError(401);
            return true;
        }
    }

    @Test
    void appCallbackByName() throws Exception {
        useCallback(AppCallback.class.getName());
        assertEquals(200, support.get("/open/a").status);
        assertEquals(401, support.get("/page").status);
        // The login itself still works through the inherited cookie handling.
        support.get(support.signInAtSso("gina", null, appUrl + "/page").location);
        assertTrue(support.get("/page").body.contains("/gina/"));
    }

    @Test
    void defaultSSOCallbackKeepsLoginName() throws Exception {
        useCallback(DefaultSSOCallback.class.getName());
        support.login("/page", "hank", null);
        assertTrue(support.cookies.containsKey("USER_COOKIE"));
        assertEquals(200, support.get("/page").status);
        support.cookies.remove("USER_COOKIE");
        support.cookies.remove("SSO_REFRESH_TOKEN");
        // The request falls back to the login redirect only once both the user cookie and the
        // refresh token are gone, since SessionTest shows the refresh token alone signs the
        // browser in again.
        assertEquals(302, support.get("/page").status);
    }

    @Test
    void simpleSSOCallbackKeepsUserAsJson() throws Exception {
        useCallback(SimpleSSOCallback.class.getName());
        support.login("/page", "frank", null);
        // SimpleSSOCallback's cookie name carries the app name test as a prefix, unlike
        // DefaultSSOCallback's plain USER_COOKIE.
        assertTrue(support.cookies.containsKey("test_USER_COOKIE"));
        SsoTestSupport.Resp page = support.get("/page");
        assertEquals(200, page.status);
        // found=frank shows that SimpleUserUtil.findUser reads this callback's cookie too, and
        // loginName stays null as it does with the default callback.
        assertTrue(page.body.matches("user=\\d+/frank/null .* found=frank .*"), page.body);
    }
}
