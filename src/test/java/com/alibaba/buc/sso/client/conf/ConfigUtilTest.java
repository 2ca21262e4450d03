/*
 * Tests ConfigUtil.init(profile) and its static host-list getters: the built-in lists for the
 * group, mozi and cloud profiles, sso.hosts replacing all three lists, and sso.deployEnv choosing
 * a suffixed online key. Each test sets its system properties before calling init, and
 * clearProperties removes them after every test.
 */
package com.alibaba.buc.sso.client.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class ConfigUtilTest {

    /**
     * System properties are JVM-wide, so without this a value set in one test would change the
     * lists in the next.
     */
    @AfterEach
    void clearProperties() {
        System.clearProperty("sso.hosts");
        System.clearProperty("sso.deployEnv");
        System.clearProperty("sso.online.hosts.x");
    }

    @Test
    void profileChoosesHostLists() {
        ConfigUtil.init("group");
        assertEquals(List.of("https://login-test.corp.example"), ConfigUtil.getDailyHostList());
        assertEquals(3, ConfigUtil.getOnlineHostList().size());
        // Only mozi has a prepub list; the others fall back to online.
        assertEquals(ConfigUtil.getOnlineHostList(), ConfigUtil.getPrepubHostList());
        assertEquals("1.0.0", ConfigUtil.getProjectVersion());

        ConfigUtil.init("mozi");
        assertEquals(List.of("https://pre-tenant-login.corp.example"), ConfigUtil.getPrepubHostList());

        ConfigUtil.init("cloud");
        assertEquals(List.of("https://passport.region-a.cloud.example"), ConfigUtil.getOnlineHostList());
    }

    @Test
    void ssoHostsReplacesEveryList() {
        System.setProperty("sso.hosts", " http://a, ,http://b ");
        ConfigUtil.init("mozi");
        List<String> expected = List.of("http://a", "http://b");
        assertEquals(expected, ConfigUtil.getDailyHostList());
        assertEquals(expected, ConfigUtil.getOnlineHostList());
        assertEquals(expected, ConfigUtil.getPrepubHostList());
    }

    @Test
    void deployEnvPicksSuffixedKey() {
        // With deployEnv x, the online list is read from sso.online.hosts.x, while the daily list
        // keeps its profile default.
        System.setProperty("sso.deployEnv", "x");
        System.setProperty("sso.online.hosts.x", "http://x");
        ConfigUtil.init("group");
        assertEquals(List.of("http://x"), ConfigUtil.getOnlineHostList());
        assertEquals(List.of("https://login-test.corp.example"), ConfigUtil.getDailyHostList());
    }
}
