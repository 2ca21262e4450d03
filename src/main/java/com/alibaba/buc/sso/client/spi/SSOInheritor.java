package com.alibaba.buc.sso.client.spi;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

/**
 * Carries parameters of the request on to the SSO login URL, registered in META-INF/services.
 */
public interface SSOInheritor extends Ordered {

    void inherit(HttpServletRequest request, Map<String, String> loginParams);
}
