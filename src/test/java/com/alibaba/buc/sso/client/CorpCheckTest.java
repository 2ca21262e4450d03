/*
 * Checks the corpid comparison that corpCheckEnable T turns on, first with the default callback
 * and then with SimpleSSOCallback. Each case starts from an empty cookie jar and a full login, so
 * no login carries over into the next case, and a refused request shows as the 302 login redirect.
 */
package com.alibaba.buc.sso.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.buc.sso.client.handler.impl.SimpleSSOCallback;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CORP_CHECK_ENABLE "T": a corpid parameter is checked against the user's corp by the callback.
 */
public class CorpCheckTest extends SsoAppTestBase {

    @BeforeAll
    static void enableCorpCheck() throws Exception {
        configure(Map.of("corpCheckEnable", "T"), Map.of());
    }

    /**
     * This method clears cookies, runs a full login as name, then makes one request to path and
     * returns only that request's status.
     */
    private static int statusAs(String name, String corpId, String path) throws Exception {
        support.cookies.clear();
        support.login("/page", name, corpId);
        return support.get(path).status;
    }

    @Test
    void bucSSOCallBackComparesCorp() throws Exception {
        assertEquals(200, statusAs("carol", "c1", "/page"));
        assertEquals(200, statusAs("carol", "c1", "/page?corpid=c1"));
        assertEquals(302, statusAs("carol", "c1", "/page?corpid=c2"));
        // A user without a corp passes only without a corpid.
        assertEquals(200, statusAs("dave", null, "/page"));
        assertEquals(302, statusAs("dave", null, "/page?corpid=c1"));
    }

    @Test
    void simpleSSOCallbackRefusesUserWithoutCorp() throws Exception {
        configure(Map.of("corpCheckEnable", "T", "ssoCallbackClass", SimpleSSOCallback.class.getName()), Map.of());
        try {
            assertEquals(200, statusAs("carol", "c1", "/page?corpid=c1"));
            assertEquals(302, statusAs("carol", "c1", "/page?corpid=c2"));
            assertEquals(302, statusAs("dave", null, "/page"));
        } finally {
            // The class-wide setting is restored in finally, so later tests in the class use the
            // default callback again even if an assertion here fails.
            enableCorpCheck();
        }
    }
}
