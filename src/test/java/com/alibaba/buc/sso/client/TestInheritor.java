/*
 * An SSOInheritor for tests: inherit copies the lang request parameter into loginParams only when
 * it is present, and getOrder returns 0.
 */
package com.alibaba.buc.sso.client;

import com.alibaba.buc.sso.client.spi.SSOInheritor;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

/**
 * Carries the request's lang parameter on to the login URL.
 */
public class TestInheritor implements SSOInheritor {
    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public void inherit(HttpServletRequest request, Map<String, String> loginParams) {
        // An empty lang value is not null, so it is still copied.
        if (request.getParameter("lang") != null) {
            loginParams.put("lang", request.getParameter("lang"));
        }
    }
}
