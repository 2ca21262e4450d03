/*
 * Writes the logged-in user into a signed cookie and then uses the user obtained from the request
 * to decide two things: whether the request has a valid login, and whether its tenant matches the
 * optional "corpid" request parameter. addUser builds the cookie value from a SimpleSSOUser and
 * writes it under the name from getUserCookieName. removeUser clears the cookie with that same
 * name, path and domain. checkUser and checkCorp both get the user from
 * SimpleUserUtil.getBucSSOUser. Cookie names come from static FilterManager settings (the group
 * name, or else the app name), so every instance and method uses the same name.
 */
package com.alibaba.buc.sso.client.handler.impl;

import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.buc.sso.client.util.SignatureUtils;
import com.alibaba.buc.sso.client.util.SimpleUserUtil;
import com.alibaba.buc.sso.client.vo.BucSSOCookieUser;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.platform.buc.sso.common.dto.User;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BucSSOCallBack extends SSOCallback {
    private static final Logger log = LoggerFactory.getLogger(BucSSOCallBack.class);

    /**
     * Left empty, as are afterLogin and afterHeartBeatTime below, so this callback adds nothing
     * around login or the heartbeat.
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
        // Always false, so this callback marks no request as ignored.
        return false;
    }

    /**
     * 将登录用户写入签名后的用户 Cookie，仅处理 SimpleSSOUser
     */
    @Override
    public void addUser(User user, String umid, HttpServletRequest request,
                        HttpServletResponse response) throws IOException, ServletException {
        // The instanceof test already rejects null; any other User subtype is skipped silently and
        // no cookie is written for it.
        if (user == null || !(user instanceof SimpleSSOUser)) {
            return;
        }
        try {
            // 生成要放Cookie里面的DTO;
            SimpleSSOUser simpleUser = (SimpleSSOUser) user;
            // 转成Cookie里面BucSSOCookieUser对象
            BucSSOCookieUser cookieUser = BucSSOCookieUser.convertFromSimpleSSOUser(simpleUser);
            // The umid argument and the user's site language are stored in the cookie alongside
            // the fields copied from the user.
            cookieUser.setV15(umid);
            cookieUser.setV20(simpleUser.getSiteLanguage());
            // Custom fields already set on the user are used as they are; only when they are null
            // are they built by the inherited getCustomFields from the user and the request.
            Map<String, String> customFields = simpleUser.getCustomFields() != null ? simpleUser.getCustomFields() : getCustomFields(simpleUser, request);
            cookieUser.setV29(customFields);
            // 判断https
            boolean isHTTPS = BucSSOClientUtil.isUserCookieSecure(request);
            // 生成Cookie 值
            String value = SignatureUtils.generateUserCookie(cookieUser, simpleUser.getUserSign());

            // Written with TOKEN_MAX_AGE, root path and the configured SSO domain, and with the
            // secure flag from isUserCookieSecure, the same values removeUser passes, so removal
            // targets this exact cookie.
            BucSSOClientUtil
                .handleCookie(getUserCookieName(), value, BucSSOConstants.TOKEN_MAX_AGE, "/", FilterManager.getSsoCookieDomain(), true, isHTTPS, request,
                    response);

            log.info("addUser cookie success" + " corpid:" + simpleUser.getCorpId() + " userId=" + user.getId());
        } catch (Exception e) {
            // Any failure in conversion, signing or writing is only logged; addUser still returns
            // normally, and if the failure came before handleCookie no cookie is set.
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public boolean checkUser(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        BucSSOUser user = SimpleUserUtil.getBucSSOUser(request);
        // A login counts only with a positive id, e.g. id null or 0 gives false; under the "group"
        // profile a non-blank employee id is also required, while other profiles accept any
        // positive id.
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
        // Uses the same name, path, domain and secure flag as addUser so that it hits the cookie
        // addUser set.
        BucSSOClientUtil
            .removeCookie(getUserCookieName(), "/", FilterManager.getSsoCookieDomain(), BucSSOClientUtil.isUserCookieSecure(request), response);
    }

    @Override
    public boolean checkCorp(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // With corp checking disabled the answer is false before the request parameter or the user
        // is read.
        if (!BucSSOClientUtil.isCorpCheckEnable()) {
            return false;
        }
        String newCorpId = BucSSOClientUtil.getRequestParameter(request, "corpid");
        BucSSOUser user = SimpleUserUtil.getBucSSOUser(request);
        if (user == null) {
            return false;
        }
        String corpid = user.getCorpId();
        if (StringUtils.isBlank(corpid)) {
            //用户无租户id时，如果请求参数corpid不为空，则不通过
            if (StringUtils.isNotBlank(newCorpId)) {
                return false;
            }
            // A user without a tenant passes only when no corpid parameter is sent.
            return true;
        } else {
            // With a tenant, a missing corpid parameter or an equal one passes and a different one
            // fails, e.g. user corp "a" with corpid=a gives true and corpid=b gives false.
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

    }

    /**
     * The current name is the V3 form, e.g. with no group name and app name "demo" it is
     * "demo_USER_COOKIE_V3".
     */
    public static String getUserCookieName() {
        return getUserCookieNameV3();
    }

    /**
     * The V1 name is the same name without the "_V3" suffix.
     */
    public static String getUserCookieNameV1() {
        return getUserCookieNameStringBuilder().toString();
    }

    public static String getUserCookieNameV3() {
        return getUserCookieNameStringBuilder().append("_V3").toString();
    }

    /**
     * A non-blank SSO group name takes precedence, so apps configured with one group name share
     * one user cookie name; otherwise the app name is used.
     */
    private static StringBuilder getUserCookieNameStringBuilder() {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(FilterManager.getSsoGroupName())) {
            sb.append(FilterManager.getSsoGroupName());
        } else {
            sb.append(FilterManager.getAppName());
        }
        sb.append("_USER_COOKIE");
        return sb;
    }

    @Deprecated
    public static String getCorpCookieName() {
        // Unlike the user cookie name, the group name plays no part here, e.g. app "demo" gives
        // "demo_CORP_COOKIE".
        StringBuilder sb = new StringBuilder();
        sb.append(FilterManager.getAppName());
        sb.append("_CORP_COOKIE");
        return sb.toString();
    }
}
