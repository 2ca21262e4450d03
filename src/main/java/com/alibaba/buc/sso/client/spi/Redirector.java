package com.alibaba.buc.sso.client.spi;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

/**
 * Answers an anonymous request in place of the login redirect, registered in
 * META-INF/services.
 */
public interface Redirector extends Ordered {

    /**
     * @return true when it has answered the request, and no other redirect is sent
     */
    boolean redirect(HttpServletRequest request, HttpServletResponse response, FilterChain chain, String fullUrl, String loginUrl,
                     Map<String, Object> attachment) throws IOException, ServletException;
}
