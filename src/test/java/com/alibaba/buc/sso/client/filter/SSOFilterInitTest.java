/*
 * Checks that SSOFilter.init rejects bad init parameters with a ServletException whose message
 * names the problem.
 */
package com.alibaba.buc.sso.client.filter;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.servlet.ServletException;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class SSOFilterInitTest {

    /**
     * Uses a fresh filter each time and passes null as the config to init, so only setInitParams
     * supplies settings. assertThrows fails the test if init throws nothing.
     */
    private static String initError(Map<String, String> params) {
        SSOFilter filter = new SSOFilter();
        filter.setInitParams(params);
        return assertThrows(ServletException.class, () -> filter.init(null)).getMessage();
    }

    @Test
    void refusesBadSettings() {
        // A blank APP_CODE counts as empty.
        assertTrue(initError(Map.of("LOGIN_ENV", "daily", "APP_CODE", " ")).contains("'APP_CODE'"));
        assertTrue(initError(Map.of("LOGIN_ENV", "test", "APP_CODE", "a")).contains("online or daily or prepub"));
        // Without LOGIN_ENV, an SSO_SERVER_URL of no known environment leaves it unset.
        assertTrue(initError(Map.of("SSO_SERVER_URL", "http://localhost:1", "APP_CODE", "a")).contains("'LOGIN_ENV' should not be empty"));
    }
}
