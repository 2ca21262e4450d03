/*
 * Stores the whole User as fastjson JSON, encoded by BucSSOClientUtil.encodeCookie, in a cookie
 * named after the group or app. It then answers whether a request carries a valid user and a
 * matching tenant. addUser writes the cookie and removeUser clears it under the same name, path
 * and domain. checkUser and checkCorp get the user from SimpleUserUtil.getBucSSOUser. The
 * lifecycle hooks do nothing, and no request is ignored.
 */
package com.alibaba.buc.sso.client.handler.impl;

import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.buc.sso.client.util.SimpleUserUtil;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.User;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 简单的回调实现：使用USER_COOKIE这个cookie名称，以JSON编码保存用户信息
 */
public class SimpleSSOCallback extends SSOCallback {
    private static final Logger log = LoggerFactory.getLogger(SimpleSSOCallback.class);

    /**
     * No-op, like afterLogin and afterHeartBeatTime below.
     */
    @Override
    public void beforeLogin(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    }

    @Override
    public void afterLogin(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    }

    @Override
    public void afterHeartBeatTime(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    }

    @Override
    public boolean isRequestIgnored(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Always false, so no request is exempted by this callback.
        return false;
    }

    public static String getUserCookieName() {
        String userCookieName = "USER_COOKIE";
        // The group name takes precedence over the app name, e.g. group "g" gives "g_USER_COOKIE",
        // otherwise app "demo" gives "demo_USER_COOKIE"; unlike BucSSOCallBack there is no "_V3"
        // suffix.
        if (StringUtils.isNotBlank(FilterManager.getSsoGroupName())) {
            userCookieName = FilterManager.getSsoGroupName() + "_" + userCookieName;
        } else {
            userCookieName = FilterManager.getAppName() + "_" + userCookieName;
        }
        return userCookieName;
    }

    public static String getCorpCookieName() {
        String corpCookieName = "CORP_COOKIE";

        // The corp cookie name always comes from the app name, even when a group name is set.
        corpCookieName = FilterManager.getAppName() + "_" + corpCookieName;
        return corpCookieName;
    }

    @Override
    public void addUser(User user, String umid, HttpServletRequest request,
                        HttpServletResponse response) throws IOException, ServletException {
        // Any User subtype is accepted here; only null is skipped.
        if (user == null) {
            return;
        }
        try {
            // 判断https
            boolean isHTTPS = BucSSOClientUtil.isUserCookieSecure(request);
            // The entire user object is serialised before encoding, so the cookie value grows with
            // every field the user carries.
            String value = BucSSOClientUtil.encodeCookie(JSON.toJSONString(user));

            // The path, domain and secure flag match what removeUser passes, so removal hits this
            // cookie.
            BucSSOClientUtil
                    .handleCookie(getUserCookieName(), value, BucSSOConstants.TOKEN_MAX_AGE, "/", FilterManager.getSsoCookieDomain(), true, isHTTPS, request,
                            response);
        } catch (Exception e) {
            // Failures are only logged and addUser returns normally, leaving the request without a
            // user cookie when writing did not happen.
            log.error(e.getMessage(), e);
        }

    }

    @Override
    public boolean checkUser(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        BucSSOUser user = SimpleUserUtil.getBucSSOUser(request);
        // Requires a positive id, e.g. id null or 0 gives false; the "group" profile also requires
        // a non-blank employee id.
        if (user != null && user.getId() != null && user.getId() > 0) {
            if ("group".equals(FilterManager.getAppProfile())) {
                //如果是集团版则检查员工id是否存在
                return StringUtils.isNotBlank(user.getEmpId());
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeUser(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        BucSSOClientUtil
                .removeCookie(getUserCookieName(), "/", FilterManager.getSsoCookieDomain(), BucSSOClientUtil.isUserCookieSecure(request), response);
    }

    @Override
    public boolean checkCorp(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        if (!BucSSOClientUtil.isCorpCheckEnable()) {
            // With corp checking disabled the result is false without reading the request.
            return false;
        }
        String newCorpId = BucSSOClientUtil.getRequestParameter(request, "corpid");
        BucSSOUser user = SimpleUserUtil.getBucSSOUser(request);
        String corpid = "";
        if (user != null) {
            corpid = user.getCorpId();
            if (StringUtils.isBlank(corpid)) {
                // Unlike BucSSOCallBack, a user without a tenant fails here even when no corpid
                // parameter is sent.
                return false;
            } else {
                // With a tenant, a missing corpid parameter or an equal one passes, e.g. user corp
                // "a" with corpid=a gives true and corpid=b gives false.
                if (StringUtils.isNotBlank(corpid) && StringUtils.isBlank(newCorpId)) {
                    return true;
                } else if (StringUtils.isNotBlank(corpid) && StringUtils.isNotBlank(newCorpId) && corpid.equals(newCorpId)) {
                    return true;
                } else if (StringUtils.isNotBlank(corpid) && StringUtils.isNotBlank(newCorpId) && !corpid.equals(newCorpId)) {
                    return false;
                } else {
                    return false;
                }
            }
        } else {
            // With no user found in the request the check fails.
            return false;
        }
    }
}
