/*
 * Tests the SameSite attribute that BucSSOClientUtil.handleCookie writes, as set through
 * FilterManager's static setters. setCookie builds proxy request and response objects, so no
 * servlet container is needed, and returns the one header written. reset clears the three static
 * settings after each test so they do not carry over.
 */
package com.alibaba.buc.sso.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class CookieAttributesTest {

    @AfterEach
    void reset() {
        FilterManager.setSameSiteValue(null);
        FilterManager.setCheckSameSiteRegex(null);
        FilterManager.setCheckUnSameSiteRegex(null);
    }

    /** The Set-Cookie header that handleCookie writes for a browser with this User-Agent. */
    private static String setCookie(String userAgent, boolean httpOnly, boolean secure) {
        // Every request method returns null except getHeader, which returns userAgent whatever
        // header name is asked for.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(CookieAttributesTest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> "getHeader".equals(method.getName()) ? userAgent : null);
        List<String> headers = new ArrayList<String>();
        // Records each response call as its first two arguments joined by ": ", whatever the
        // method; the assert below expects exactly one such call.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(CookieAttributesTest.class.getClassLoader(),
            new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> headers.add(args[0] + ": " + args[1]));
        BucSSOClientUtil.handleCookie("c", "v", -1, "/", null, httpOnly, secure, request, response);
        assertEquals(1, headers.size());
        return headers.get(0);
    }

    @Test
    void sameSiteBySettingAndUserAgent() {
        FilterManager.setSameSiteValue("None");
        // SameSite forces Secure, written once.
        assertEquals("Set-Cookie: c=v; Path=/; Secure; SameSite=None", setCookie("UA", false, false));
        assertEquals("Set-Cookie: c=v; Path=/; Secure; SameSite=None", setCookie("UA", false, true));
        // With both regexes set, SameSite is written only when Chrome/ matches and Chrome/5x. does
        // not: Chrome/90.0 gets it, Safari/605 fails the first and Chrome/51.0 hits the exclusion.
        FilterManager.setCheckSameSiteRegex("Chrome/");
        FilterManager.setCheckUnSameSiteRegex("Chrome/5[0-9]\\.");
        assertEquals("Set-Cookie: c=v; Path=/; Secure; SameSite=None", setCookie("Mozilla Chrome/90.0", false, false));
        assertEquals("Set-Cookie: c=v; Path=/", setCookie("Mozilla Safari/605", false, false));
        assertEquals("Set-Cookie: c=v; Path=/", setCookie("Mozilla Chrome/51.0", false, false));
        // The value disabled drops the attribute even for a User-Agent that matches.
        FilterManager.setSameSiteValue("disabled");
        assertEquals("Set-Cookie: c=v; Path=/", setCookie("Mozilla Chrome/90.0", false, false));
    }
}
