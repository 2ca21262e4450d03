package com.alibaba.buc.sso.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Outside the group profile a failed first pull does not stop the app; the first request retries.
 */
public class LazyInitTest {

    @Test
    void firstRequestRetriesPull() throws Exception {
        try (SsoTestSupport support = new SsoTestSupport()) {
            support.removeApp();
            support.startApp(Map.of("APP_PROFILE", "mozi"));
            assertEquals(500, support.get("/page").status);
            support.setApp(Map.of(), Map.of());
            assertEquals(302, support.get("/page").status);
        }
    }
}
