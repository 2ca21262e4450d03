/*
 * Resolves the current SSO user and display language from a servlet request. getBucSSOUser and
 * findUser both try a ticket user from BucSSOClientUtil first. If there is none, they fall back to
 * a user cookie whose name and format depend on the callback type that FilterManager holds. The
 * language methods check a request attribute or a language cookie first, and only then decode the
 * user. A request with neither of these therefore runs the full user lookup. Signature checks are
 * delegated to SignatureUtils.
 */
package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.handler.impl.BucSSOCallBack;
import com.alibaba.buc.sso.client.handler.impl.SimpleSSOCallback;
import com.alibaba.buc.sso.client.vo.BucSSOCookieUser;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.buc.sso.client.vo.SsoCookieInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * simple sso user 用户信息集合
 *
 */
public class SimpleUserUtil {

    private static final Logger log = LoggerFactory.getLogger(SimpleUserUtil.class);

    public static BucSSOUser getBucSSOUser(HttpServletRequest request) throws IOException, ServletException {
        return getBucSSOUser(request, false);
    }

    /**
     * 获取用户信息
     *
     * @param useThreadLocal 未使用
     */
    @Deprecated
    public static BucSSOUser getBucSSOUser(HttpServletRequest request, boolean useThreadLocal) throws IOException, ServletException {
        if ( request == null ) {
            log.error("HttpServletRequest is null");
            throw new ServletException("HttpServletRequest is null");
        }

        // A ticket user is converted and returned at once, before any cookie is read.
        TokenUserDTO tokenUserDTO = BucSSOClientUtil.getSSOTicketUser(request);
        if ( tokenUserDTO != null ) {
            BucSSOCookieUser cookieUser = BucSSOCookieUser.convertFromSimpleSSOUser(tokenUserDTO.getUser());
            return BucSSOCookieUser.convertToBucSSOUser(cookieUser);
        }

        // SimpleSSOCallback's cookie name is used for that callback type, and BucSSOCallBack's
        // name for any other value, including a null callback.
        String userCookieName = FilterManager.getSsoCallback() instanceof SimpleSSOCallback ? SimpleSSOCallback.getUserCookieName() : BucSSOCallBack.getUserCookieName();
        Cookie cookie = CookieUtil.getCookie(userCookieName, request);
        if ( cookie == null || StringUtils.isBlank(cookie.getValue()) )
            return null;

        SSOCallback ssoCallback = FilterManager.getSsoCallback();
        // For the simple callback the whole cookie value is decoded and parsed as JSON, and a
        // decode failure yields null instead of an exception.
        if ( ssoCallback != null && ssoCallback instanceof SimpleSSOCallback ) {
            String decodedUserCookie = null;
            try {
                decodedUserCookie = BucSSOClientUtil.decodeCookie(cookie.getValue());
            } catch ( Exception e ) {
                return null;
            }

            SimpleSSOUser simpleSSOUser = JSON.parseObject(decodedUserCookie, SimpleSSOUser.class);
            BucSSOCookieUser cookieUser = BucSSOCookieUser.convertFromSimpleSSOUser(simpleSSOUser);
            return BucSSOCookieUser.convertToBucSSOUser(cookieUser);
        }

        // Otherwise the value is read as an encrypted header.payload.signature cookie; a malformed
        // or undecodable one returns null.
        SsoCookieInfo ssoCookieInfo = SignatureUtils.getSsoCookieInfo(cookie.getValue(), true);
        if ( ssoCookieInfo == null )
            return null;

        BucSSOCookieUser cookieUser = BucSSOClientUtil.convertToBucSSOCookieUser(ssoCookieInfo.getPayload());
        if ( cookieUser == null ) {
            log.error("user cookie payload decode failed, name={}, value={}", cookie.getName(), cookie.getValue());
            return null;
        }

        BucSSOUser bucSSOUser = BucSSOCookieUser.convertToBucSSOUser(cookieUser);
        // The signature is attached before verification, but the text that SignatureUtils signs
        // excludes it, so this order does not change the result; a failed check discards the user.
        bucSSOUser.setUserSign(ssoCookieInfo.getSignature());
        return SignatureUtils.verifyUserSign(bucSSOUser, ssoCookieInfo.getSignature()) ? bucSSOUser : null;
    }

    @Deprecated
    public static SimpleSSOUser findUser(HttpServletRequest request) throws IOException, ServletException {
        if ( request == null ) {
            log.error("HttpServletRequest is null");
            throw new ServletException("HttpServletRequest is null");
        }

        TokenUserDTO tokenUserDTO = BucSSOClientUtil.getSSOTicketUser(request);
        if ( tokenUserDTO != null )
            return tokenUserDTO.getUser();

        // Unlike getBucSSOUser, the cookie name here is always the SimpleSSOCallback one and only
        // the content format switches. With a BucSSOCallBack the decoded text is converted as a
        // cookie-user payload; otherwise it is parsed as SimpleSSOUser JSON.
        String userCookieName = SimpleSSOCallback.getUserCookieName();
        String decodedUserCookie = BucSSOClientUtil.getDecodedUserCookie(request, userCookieName);
        if ( StringUtils.isNotEmpty(decodedUserCookie) ) {
            SSOCallback ssoCallback = FilterManager.getSsoCallback();
            if ( ssoCallback != null && ssoCallback instanceof BucSSOCallBack ) {
                BucSSOCookieUser cookieUser = BucSSOClientUtil.convertToBucSSOCookieUser(decodedUserCookie);
                return BucSSOCookieUser.convertToSimpleSSOUser(cookieUser);
            }

            return JSON.parseObject(decodedUserCookie, SimpleSSOUser.class);
        }

        return null;
    }

    public static String getBucSSOUserLang(HttpServletRequest request) throws IOException, ServletException {
        final String DEFAULT_LANGUAGE = "zh-CN";
        String lang = DEFAULT_LANGUAGE;

        // String.valueOf turns a missing attribute into "null", which matches neither accepted
        // value, so the fallback runs; an attribute of "EN" is accepted as is.
        String contextLang = String.valueOf(request.getAttribute("BUC-SSO-LANG"));
        if ( !"zh-CN".equalsIgnoreCase(contextLang) && !"en".equalsIgnoreCase(contextLang) ) {
            Cookie langCookie = CookieUtil.getCookie(FilterManager.getLanguageCookieNameV2(), request);
            if ( langCookie != null ) {
                contextLang = langCookie.getValue();
            } else {
                contextLang = getUserLanguage(request);
            }
        }

        // Only a case-insensitive "en" changes the result, so any other value, including null or
        // "ja", yields "zh-CN".
        if ( StringUtils.equalsIgnoreCase(contextLang, "en") ) {
            lang = "en";
        }

        return lang;
    }


    /**
     * Returns the language of the user found by the full ticket-and-cookie lookup, or null when no
     * user is found.
     */
    private static String getUserLanguage(HttpServletRequest request) throws IOException, ServletException {
        BucSSOUser bucSSOUser = getBucSSOUser(request);
        if ( bucSSOUser != null )
            return bucSSOUser.getLanguage();
        return null;
    }

    public static String getGlobalLanguage(HttpServletRequest request) throws IOException, ServletException {
        String lang = null;
        Cookie langCookie = CookieUtil.getCookie(FilterManager.getLanguageCookieNameV2(), request);
        if ( langCookie != null ) {
            lang = langCookie.getValue();
        } else {
            lang = getUserLanguage(request);
        }

        // Examples: "en" gives "en_US", "zh" gives "zh_CN", "zh-tw" gives "zh_TW", "a-b-c" splits
        // into three parts and is returned unchanged, and a missing cookie and user gives "zh_CN".
        if ( "en".equalsIgnoreCase(lang) ) {
            return Locale.US.toString();
        }

        if ( "zh".equalsIgnoreCase(lang) ) {
            return Locale.SIMPLIFIED_CHINESE.toString();
        }

        if ( lang != null && lang.contains("-") ) {
            String[] strings = lang.split("-");
            if ( strings.length == 2 ) {
                return strings[0].toLowerCase() + "_" + strings[1].toUpperCase();
            }
        }

        if ( lang == null ) {
            return Locale.SIMPLIFIED_CHINESE.toString();
        }

        // Values without a hyphen, such as "fr", are returned as given.
        return lang;

    }

}
