package com.alibaba.buc.sso.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.buc.sso.client.handler.impl.SimpleSSOCallback;
import com.alibaba.buc.sso.client.util.FilterManager;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The callbacks chosen by SSO_CALLBACK_CLASS keep the user in their own cookies.
 */
public class CallbackTest {
    private static SsoTestSupport support;

    @BeforeAll
    static void start() throws Exception {
        support = new SsoTestSupport();
        support.startApp(Map.of());
    }

    @AfterAll
    static void stop() throws Exception {
        support.close();
    }

    private static void useCallback(String className) throws Exception {
        support.setApp(Map.of("ssoCallbackClass", className), Map.of());
        FilterManager.pullConfig(true);
        support.cookies.clear();
    }

    @Test
    void simpleSSOCallbackKeepsUserAsJson() throws Exception {
        useCallback(SimpleSSOCallback.class.getName());
        support.login("/page", "frank", null);
        assertTrue(support.cookies.containsKey("test_USER_COOKIE"));
        SsoTestSupport.Resp page = support.get("/page");
        assertEquals(200, page.status);
        assertTrue(page.body.matches("user=\\d+/frank/null .*"), page.body);
    }
}
