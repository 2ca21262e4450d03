package com.alibaba.buc.sso.client.vo;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

/**
 * The container's chain as SSOFilter hands it to its steps and to Redirectors.
 */
public class SSOFilterChainWrapper implements FilterChain {

    private final FilterChain filterChain;

    public SSOFilterChainWrapper(FilterChain filterChain) {
        this.filterChain = filterChain;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
        filterChain.doFilter(request, response);
    }
}
