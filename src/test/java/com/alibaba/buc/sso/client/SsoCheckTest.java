/*
 * Starts its own app whose SSO check URL answers something other than the expected value, then
 * waits for the filter to mark SSO unavailable. It checks that anonymous requests then go to the
 * local login URL, and that signed-in requests pass without their token being checked.
 */
package com.alibaba.buc.sso.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.buc.sso.client.util.FilterManager;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * While the SSO check fails the filter runs in heartbeat mode.
 */
public class SsoCheckTest {

    @Test
    void heartbeatModeWhileSsoIsDown() throws Exception {
        try (SsoTestSupport support = new SsoTestSupport()) {
            support.setApp(Map.of("ssoCheckEnable", "true", "ssoCheckUrl", support.sso.getUrl() + "/error.htm?msg=up", "ssoCheckValue", "down",
                "localLoginUrl", "http://localhost/local-login"), Map.of());
            String appUrl = support.startApp(Map.of());
            // The loop runs at most 50 rounds of 100 ms, so it waits about five seconds at most
            // for the background check to report SSO down.
            for (int i = 0; i < 50 && FilterManager.getSsoAvailable(); i++) {
                Thread.sleep(100);
            }
            assertEquals(false, FilterManager.getSsoAvailable());
            assertEquals("http://localhost/local-login?APP_NAME=test&BACK_URL=" + URLEncoder.encode(appUrl + "/page", "UTF-8"),
                support.get("/page").location);

            // The sign-in happens at the stub server, which is still up, so a user cookie is set
            // even in heartbeat mode.
            support.get(support.signInAtSso("jane", null, appUrl + "/page").location);
            // The token is not checked in heartbeat mode: the user cookie is enough.
            support.cookies.put("test_SSO_TOKEN_V3", "broken");
            assertEquals(200, support.get("/page").status);
        }
    }
}
