/*
 * Starts an app whose init-params leave LOGIN_ENV empty and supply their own app name and key,
 * while the stub's record says server-name. It then checks that the login redirect carries
 * local-name and that a full login still reaches the page.
 */
package com.alibaba.buc.sso.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Without LOGIN_ENV the env comes from SSO_SERVER_URL, and the local settings go to the server.
 */
public class LocalConfigTest {

    @Test
    void localSettingsAreSentAndUsed() throws Exception {
        try (SsoTestSupport support = new SsoTestSupport()) {
            support.setApp(Map.of("appName", "server-name"), Map.of());
            support.startApp(Map.of("LOGIN_ENV", "", "SSO_SERVER_URL", "https://login-test.corp.example", "APP_NAME", "local-name",
                "CLIENT_KEY", "local-key"));
            // APP_NAME in the redirect is local-name, not the server's server-name, so the
            // init-param takes precedence.
            assertTrue(support.get("/page").location.startsWith(support.sso.getUrl() + "/ssoLogin.htm?APP_NAME=local-name&"));
            support.login("/page", "ida", null);
            assertTrue(support.get("/page").body.contains("/ida/"));
        }
    }
}
