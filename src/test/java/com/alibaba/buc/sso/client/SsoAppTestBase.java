package com.alibaba.buc.sso.client;

import com.alibaba.buc.sso.client.util.FilterManager;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * One stand-in and one app with SSOFilter for the test class; each test starts as a new browser.
 */
public abstract class SsoAppTestBase {
    protected static SsoTestSupport support;
    protected static String appUrl;

    @BeforeAll
    static void startApp() throws Exception {
        support = new SsoTestSupport();
        appUrl = support.startApp(Map.of());
    }

    @AfterAll
    static void stopApp() throws Exception {
        support.close();
    }

    @BeforeEach
    void newBrowser() {
        support.cookies.clear();
    }

    /** Changes the app at the stand-in and pulls it in full, as FilterManager.pullConfig(true) does. */
    protected static void configure(Map<String, Object> appSettings, Map<String, Object> conf) throws Exception {
        support.setApp(appSettings, conf);
        FilterManager.pullConfig(true);
    }
}
