package com.alibaba.buc.sso.client.handler;

import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.platform.buc.sso.common.dto.User;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

/**
 * Hooks through which an app keeps and checks its signed-in user. Every method has a default, so
 * a subclass overrides only what it needs; the user methods fall back to the older cookie
 * methods, which DefaultSSOCallback still implements.
 */
public abstract class SSOCallback {

    public void beforeLogin(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    }

    public void afterLogin(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    }

    public void afterHeartBeatTime(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    }

    public boolean isRequestIgnored(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        return false;
    }

    public void addUser(User user, String umid, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        addCookie(user != null ? user.getLoginName() : null, request, response);
    }

    public boolean checkUser(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        return checkCookie(request, response);
    }

    public void removeUser(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        removeCookie(request, response);
    }

    public boolean checkCorp(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        return false;
    }

    /**
     * Extra fields kept with the user in its cookie; none by default.
     */
    public Map<String, String> getCustomFields(SimpleSSOUser user, HttpServletRequest request) {
        return null;
    }

    /**
     * True when the app has answered the browser itself instead of the login redirect.
     */
    public boolean doClientDefinedRedirect(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        return false;
    }

    /**
     * Lets the app change a URL of the SSO server before it is called or redirected to.
     */
    public String reWriteRequestUrl(HttpServletRequest request, HttpServletResponse response, String url) {
        return url;
    }

    @Deprecated
    public void addCookie(String userName, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    }

    @Deprecated
    public boolean checkCookie(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        return false;
    }

    @Deprecated
    public void removeCookie(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    }
}
