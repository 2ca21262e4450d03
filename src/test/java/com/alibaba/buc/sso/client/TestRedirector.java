/*
 * A Redirector for tests: redirect answers only URIs that begin with /api, with status 401 and a
 * Location header set to loginUrl. For any other URI it returns false without touching the
 * response.
 */
package com.alibaba.buc.sso.client;

import com.alibaba.buc.sso.client.spi.Redirector;

import jakarta.servlet.FilterChain;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;

/**
 * Answers anonymous requests to /api with 401 and the login URL in a header.
 */
public class TestRedirector implements Redirector {
    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public boolean redirect(HttpServletRequest request, HttpServletResponse response, FilterChain chain, String fullUrl, String loginUrl,
                            Map<String, Object> attachment) {
        // getRequestURI includes any context path, so /ctx/api does not match, while /apiary does.
        if (!request.getRequestURI().startsWith("/api")) {
            return false;
        }
        response.setStatus(401);
        response.setHeader("Location", loginUrl);
        return true;
    }
}
