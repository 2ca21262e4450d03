/*
 * Keeps the user name in one cookie, encrypted with SSOEncodeUtil. addCookie writes it,
 * checkCookie finds and decrypts it to decide whether the request is logged in, and removeCookie
 * expires it. All three get the name through getCookieName, so a subclass that overrides that
 * method moves the whole flow to a different cookie.
 */
package com.alibaba.buc.sso.client.handler.impl;

import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class DefaultSSOCallback extends SSOCallback {
    private static final String USER_COOKIE = "USER_COOKIE";
    private static final Logger log = LoggerFactory.getLogger(DefaultSSOCallback.class);

    /**
     * Every method reads the name through this method rather than through the constant directly.
     */
    public String getCookieName() {
        return USER_COOKIE;
    }

    @Override
    @Deprecated
    public void addCookie(String userName, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // A null or empty user name writes no cookie at all.
        if (StringUtils.isNotEmpty(userName)) {
            // The cookie starts with an empty value, so if encryption throws, the cookie is still
            // sent with an empty value and the same attributes.
            Cookie c = new Cookie(getCookieName(), "");
            try {
                // The domain is set only when one is configured; without it the browser scopes the
                // cookie to the request host.
                if (StringUtils.isNotBlank(BucSSOClientUtil.getSsoCookieDomain())) {
                    c.setDomain(BucSSOClientUtil.getSsoCookieDomain());
                }
                c.setValue(SSOEncodeUtil.encodeCookieText(userName));
            } catch (InvalidKeyException e) {
                log.error(e.getMessage(), e);
            } catch (IllegalBlockSizeException e) {
                log.error(e.getMessage(), e);
            } catch (BadPaddingException e) {
                log.error(e.getMessage(), e);
            }
            //判断https
            boolean isHTTPS = BucSSOClientUtil.isUserCookieSecure(request);
            c.setSecure(isHTTPS);
            //设置cookie过期时间
            c.setMaxAge(BucSSOConstants.TOKEN_MAX_AGE);
            c.setPath("/");
            response.addCookie(c);
        }
    }

    @Override
    @Deprecated
    public boolean checkCookie(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        Cookie[] cookies = request.getCookies();
        String userName = null;
        if (cookies == null) {
            return false;
        }
        // Only the first cookie with the matching name is examined, and the break ends the loop
        // whether or not decryption worked.
        for (Cookie c : cookies) {
            if (getCookieName().equals(c.getName())) {
                try {
                    userName = SSOEncodeUtil.decodeCookieText(c.getValue());
                } catch (InvalidKeyException e) {
                    log.error(e.getMessage(), e);
                } catch (IllegalBlockSizeException e) {
                    log.error(e.getMessage(), e);
                } catch (BadPaddingException e) {
                    // Only a padding failure deletes the cookie; key or block-size errors are
                    // logged and the cookie is left in place.
                    log.error(e.getMessage(), e);

                    //如果cookie有问题，则删除cookie
                    c.setPath("/");
                    c.setMaxAge(0);
                    response.addCookie(c);
                }
                break;
            }
        }

        // Logged in only when a non-empty name was decrypted; a failed decryption leaves userName
        // null, which gives false.
        if (StringUtils.isNotEmpty(userName)) {
            return true;
        }
        return false;
    }

    @Override
    @Deprecated
    public void removeCookie(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        Cookie c = new Cookie(getCookieName(), null);
        if (StringUtils.isNotBlank(BucSSOClientUtil.getSsoCookieDomain())) {
            c.setDomain(BucSSOClientUtil.getSsoCookieDomain());
        }
        // A max age of 0 with the same path and domain as addCookie tells the browser to delete
        // the cookie.
        c.setMaxAge(0);
        c.setPath("/");
        response.addCookie(c);
    }
}
