package com.alibaba.platform.buc.sso.common.tool;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Stand-in for the SSO common library's holder of the current thread's request.
 */
public class LocalRequestUtil {
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

    public static void set(HttpServletRequest request) {
        REQUEST.set(request);
    }

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    public static void remove() {
        REQUEST.remove();
    }
}
