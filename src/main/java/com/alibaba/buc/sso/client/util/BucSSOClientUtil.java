/*
 * Static helpers with no state of their own run each step of the SSO filter, reading every setting
 * from FilterManager. A login validates a token at the server through validateToken, then
 * handleLoginCookies writes the signed token cookie and hands the user to the SSOCallback. Later
 * requests read that cookie back with decodeHeartBeatSSOToken, which checks its signature, and
 * isHeartBeatExpired judges its timestamp. Anonymous requests get a login URL from
 * builderRedirectSso, a JSON body from buildJsonBackContent, or an answer from a Redirector. Every
 * cookie is written as a raw Set-Cookie header by handleCookie, and two daemon schedulers update
 * SSO availability and the pulled config in the background.
 */
package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.conf.ClientConfTask;
import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.spi.Redirector;
import com.alibaba.buc.sso.client.spi.SSOInheritor;
import com.alibaba.buc.sso.client.vo.BucSSOCookieUser;
import com.alibaba.buc.sso.client.vo.HeartBeatSSOToken;
import com.alibaba.buc.sso.client.vo.SsoCookieInfo;
import com.alibaba.buc.sso.client.vo.TokenInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.SSOException;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;
import com.alibaba.platform.buc.sso.common.tool.BucSSOUtil;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;
import com.alibaba.platform.buc.sso.common.tool.HTTPUtil;
import com.alibaba.platform.buc.sso.common.tool.LocalRequestUtil;
import com.alibaba.platform.buc.sso.common.tool.RegexUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The steps of SSOFilter and the callbacks: URLs, cookies, and the calls to the SSO server. The
 * settings come from FilterManager.
 */
public class BucSSOClientUtil {

    private static final Logger log = LoggerFactory.getLogger(BucSSOClientUtil.class);

    /**
     * Request attribute holding the TokenUserDTO of a ticket login; handleBucSsoToken sets it,
     * getSSOTicketUser reads it, clearSSOTicketUser removes it.
     */
    private static final String SSO_TICKET_USER = "BUC_SSO_TICKET_USER";
    private static final String SSO_HEART_BEAT_FLAG = "BUC_SSO_HEART_BEAT";
    /**
     * Seconds between availability checks when the configured period is blank or not all digits.
     */
    private static final int DEFAULT_SSO_CHECK_PERIOD = 60;
    /**
     * Seconds both before the first config pull and between pulls.
     */
    private static final int PULL_CONF_PERIOD = 60;

    public static void configEncoding(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
        String encoding = FilterManager.getEncoding();
        // Must run before the request's parameters or body are first read, since the servlet
        // container ignores a request encoding set after that.
        if (StringUtils.isNotBlank(encoding)) {
            request.setCharacterEncoding(encoding);
            response.setCharacterEncoding(encoding);
        }
    }

    /**
     * The request URI less the container's context path.
     */
    public static String getRequestUri(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String contextPath = request.getContextPath();
        // With URI /app/a and context path /app the result is /a; with the root context (empty
        // path) the URI is returned unchanged.
        if (StringUtils.isNotEmpty(contextPath) && uri.startsWith(contextPath)) {
            return uri.substring(contextPath.length());
        }
        return uri;
    }

    /**
     * The URL as the browser asked for it, where a proxy in front may have changed the scheme,
     * host, port or context path.
     */
    public static String getFullUrl(HttpServletRequest request) {
        // Base URL, then the URI without context path, then the query string only when there is
        // one, so no bare '?' is ever appended.
        StringBuilder url = new StringBuilder(getAppBaseUrl(request)).append(getRequestUri(request));
        if (StringUtils.isNotEmpty(request.getQueryString())) {
            url.append('?').append(request.getQueryString());
        }
        return url.toString();
    }

    /**
     * Scheme, host, port and context path of the app as the browser sees it.
     */
    private static String getAppBaseUrl(HttpServletRequest request) {
        String scheme = null;
        // Scheme order: the configured header of the request if it has a non-blank value, else the
        // configured schema, else the request's own scheme.
        if (StringUtils.isNotBlank(FilterManager.getActualSchemeHeader())) {
            scheme = request.getHeader(FilterManager.getActualSchemeHeader());
        }
        if (StringUtils.isBlank(scheme)) {
            scheme = StringUtils.isNotBlank(FilterManager.getAppRequestSchema()) ? FilterManager.getAppRequestSchema() : request.getScheme();
        }
        // Trimming and lowercasing lets a header value such as " HTTPS " both build and compare as
        // "https".
        scheme = scheme.trim().toLowerCase();
        String host = StringUtils.isNotBlank(FilterManager.getAppServer()) ? FilterManager.getAppServer() : request.getServerName();
        boolean appPortSet = StringUtils.isNotBlank(FilterManager.getAppPort());
        String port = appPortSet ? FilterManager.getAppPort() : String.valueOf(request.getServerPort());
        // A configured context path counts when not null, so an empty string configured here drops
        // the context path from every built URL.
        String contextPath = FilterManager.getContextPath() != null ? FilterManager.getContextPath() : request.getContextPath();

        StringBuilder url = new StringBuilder(scheme).append("://").append(host);
        // Without APP_PORT the port is the request's own, so it is the default one for the request's own scheme.
        String portScheme = appPortSet ? scheme : request.getScheme();
        // Example: no APP_PORT, proxy header says https, container sees http on 80: portScheme is
        // http, port 80 is default and omitted. With APP_PORT 8443 the URL gets ":8443".
        boolean defaultPort = ("http".equalsIgnoreCase(portScheme) && "80".equals(port)) || ("https".equalsIgnoreCase(portScheme) && "443".equals(port));
        if (!defaultPort) {
            url.append(':').append(port);
        }
        // No slash is added after the context path; callers that need the root add "/" themselves,
        // as redirectSsoLogout does.
        return url.append(contextPath).toString();
    }

    public static String getRequestParameter(HttpServletRequest request, String name) {
        // Returns null when the parameter is absent.
        return request.getParameter(name);
    }

    public static boolean isExcludeRequestByMethod(HttpServletRequest request) {
        // The method name exactly as the container reports it, such as "GET", is looked up in the
        // configured exclusions.
        return FilterManager.getMethodExclusions().contains(request.getMethod());
    }

    public static String getSsoTicket(HttpServletRequest request) {
        // Taken from the query string or a form body, as getParameter reads both.
        return request.getParameter("SSO_TICKET");
    }

    public static void clearSSOTicketUser(HttpServletRequest request, String ssoTicket) {
        // After this getSSOTicketUser returns null for the rest of the request.
        request.removeAttribute(SSO_TICKET_USER);
    }

    public static TokenUserDTO getSSOTicketUser(HttpServletRequest request) {
        // Null when no ticket has been validated in this request.
        return (TokenUserDTO) request.getAttribute(SSO_TICKET_USER);
    }

    /**
     * A ticket signs the user in for this request only: the user is kept in the request, and no
     * cookie is written.
     */
    public static boolean handleBucSsoToken(String ssoTicket, String appCode, HttpServletRequest request, HttpServletResponse response) {
        // Validated at the ticket API with the caller's appCode, not the configured one.
        TokenUserDTO dto = validateToken(FilterManager.getBucSsoTokenApi(), ssoTicket, appCode);
        // A refused ticket and a reply without a user both fail; nothing is written to the
        // response and no cookie is touched.
        if (dto == null || dto.getUser() == null) {
            return false;
        }
        request.setAttribute(SSO_TICKET_USER, dto);
        return true;
    }

    public static boolean handleSSOLogin(String ssoToken, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Sends the browser to the error page when the token is refused.
        return handleSSOLogin(ssoToken, true, request, response);
    }

    /**
     * Exchanges the SSO token at the server and writes the login cookies.
     *
     * @param redirectOnFailure whether a failure sends the browser to the error page
     */
    public static boolean handleSSOLogin(String ssoToken, boolean redirectOnFailure, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        SSOCallback callback = FilterManager.getSsoCallback();
        // beforeLogin runs before the server call, so it runs even when the token fails;
        // afterLogin runs only after the cookies are written.
        callback.beforeLogin(request, response);
        TokenUserDTO dto = validateToken(FilterManager.getSsoTokenApi(), ssoToken, FilterManager.getAppCode());
        if (dto == null) {
            if (FilterManager.isClearCookieEnabled()) {
                // Signs out the current user too, expiring the token cookie, so a stale login does
                // not outlive a refused token.
                handleSSOLogout(request, response);
            }
            if (redirectOnFailure) {
                // The error URL is a format with a number then a string; here it gets 1402 and
                // "invalid+SSO_TOKEN", since URLEncoder turns the space into '+'.
                response.sendRedirect(String.format(FilterManager.getErrorUrl(), 1402, URLEncoder.encode("invalid SSO_TOKEN", "UTF-8")));
            }
            // False whether or not a redirect was sent; after sendRedirect the response is
            // committed, so the caller must not answer again.
            return false;
        }
        handleLoginCookies(dto, request, response);
        callback.afterLogin(request, response);
        return true;
    }

    public static String getRootRefreshToken(HttpServletRequest request) {
        Cookie cookie = CookieUtil.getCookie(FilterManager.getRefreshTokenCookieName(), request);
        // Null when the browser has no cookie under the configured name.
        return cookie != null ? cookie.getValue() : null;
    }

    public static boolean handleSSORootLogin(String refreshToken, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Unlike handleSSOLogin, no beforeLogin call, and a refused refresh token neither clears
        // cookies nor redirects.
        TokenUserDTO dto = validateToken(FilterManager.getValidateRefreshTokenApi(), refreshToken, FilterManager.getAppCode());
        if (dto == null) {
            return false;
        }
        handleLoginCookies(dto, request, response);
        FilterManager.getSsoCallback().afterLogin(request, response);
        return true;
    }

    /**
     * The user the server gives for the token, or null when it refuses it or cannot be reached.
     */
    private static TokenUserDTO validateToken(String url, String token, String appCode) {
        try {
            // The last argument passes the configured flag for extended user info through to the
            // server call.
            TokenUserDTO dto = BucSSOUtil.renewToken(url, token, appCode, FilterManager.isReturnUserExtendInfo());
            // A reply with a blank token counts as a refusal, so handleLoginCookies never receives
            // a blank token.
            return dto != null && StringUtils.isNotBlank(dto.getToken()) ? dto : null;
        } catch (Exception e) {
            log.error("validate token at " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes the signed token cookie, then lets the callback keep the user.
     */
    public static void handleLoginCookies(TokenUserDTO dto, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.setToken(dto.getToken());
        tokenInfo.setTimestamp(dto.getTimestamp());
        // The server's token, timestamp and signature are packed into one value;
        // decodeHeartBeatSSOToken reverses this and isHeartBeatExpired measures that timestamp.
        String value = SignatureUtils.generateTokenCookie(tokenInfo, dto.getTokenSign());
        // Path "/" and the shared domain make the cookie reach every path of the app; Secure
        // follows the browser-facing scheme.
        handleCookie(FilterManager.getSSOTokenCookieName(), value, BucSSOConstants.TOKEN_MAX_AGE, "/", getSsoCookieDomain(), true,
            isUserCookieSecure(request), request, response);
        // The default SSOCallback forwards only the login name to addCookie, and a null user as a
        // null name.
        FilterManager.getSsoCallback().addUser(dto.getUser(), dto.getUmid(), request, response);
    }

    /**
     * @return null without a cookie
     * @throws SSOException when the cookie is unreadable or its signature is not the server's
     */
    public static HeartBeatSSOToken decodeHeartBeatSSOToken(Cookie tokenCookie) throws SSOException {
        if (tokenCookie == null) {
            // No cookie gives null instead of an exception; isHeartBeatExpired treats null as
            // expired.
            return null;
        }
        SsoCookieInfo cookieInfo = SignatureUtils.getSsoCookieInfo(tokenCookie.getValue(), false);
        TokenInfo tokenInfo = null;
        try {
            // Parse errors are only logged, leaving tokenInfo null, so the check below turns an
            // unreadable payload into the same SSOException as a bad signature.
            tokenInfo = cookieInfo != null ? JSON.parseObject(cookieInfo.getPayload(), TokenInfo.class) : null;
        } catch (Exception e) {
            log.warn("token cookie payload unreadable: " + e.getMessage());
        }
        // When cookieInfo is null, tokenInfo is null too, and the short-circuit stops before
        // cookieInfo is dereferenced.
        if (tokenInfo == null || !SignatureUtils.verifyTokenSign(cookieInfo.getSignature(), tokenInfo.getToken(), tokenInfo.getTimestamp())) {
            throw new SSOException("invalid sso token cookie " + tokenCookie.getName());
        }
        HeartBeatSSOToken heartBeatSSOToken = new HeartBeatSSOToken();
        heartBeatSSOToken.setSsoToken(tokenInfo.getToken());
        // A missing timestamp becomes 0, so the token's age is the whole epoch and it always
        // counts as expired.
        heartBeatSSOToken.setLastHeartBeatTime(tokenInfo.getTimestamp() != null ? tokenInfo.getTimestamp() : 0L);
        return heartBeatSSOToken;
    }

    public static boolean isHeartBeatExpired(HeartBeatSSOToken heartBeatSSOToken) {
        // Age is now minus the timestamp, in milliseconds; an age exactly equal to HEART_BEAT_TIME
        // is still valid because the test is strict.
        return heartBeatSSOToken == null
            || System.currentTimeMillis() - heartBeatSSOToken.getLastHeartBeatTime() > BucSSOConstants.HEART_BEAT_TIME;
    }

    public static void setHeartBeatFlag(HttpServletRequest request, boolean flag) {
        // Stored as a Boolean request attribute for later steps of the same request.
        request.setAttribute(SSO_HEART_BEAT_FLAG, flag);
    }

    public static void handleSSOLogout(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // The callback's own user record goes first; the token cookie is then expired with the
        // same path and domain it was written with, which the browser needs to replace it.
        FilterManager.getSsoCallback().removeUser(request, response);
        removeCookie(FilterManager.getSSOTokenCookieName(), "/", getSsoCookieDomain(), isUserCookieSecure(request), response);
    }

    /**
     * The browser comes back to BACK_URL, or to the app's root, after the SSO server's logout.
     */
    public static void redirectSsoLogout(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String backUrl = request.getParameter("BACK_URL");
        if (StringUtils.isBlank(backUrl)) {
            // Example: app base URL for root context plus "/" sends the browser to the app's root
            // page.
            backUrl = getAppBaseUrl(request) + "/";
        }
        // A LinkedHashMap keeps APP_NAME before BACK_URL in the query string.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("APP_NAME", FilterManager.getAppName());
        params.put("BACK_URL", backUrl);
        response.sendRedirect(appendParams(FilterManager.getSsoLogoutUrl(), params));
    }

    public static void changeLang(HttpServletRequest request, HttpServletResponse response, String lang) {
        // Written like the token cookie: same max age, path, domain and HttpOnly request.
        handleCookie(FilterManager.getLanguageCookieNameV2(), lang, BucSSOConstants.TOKEN_MAX_AGE, "/", getSsoCookieDomain(), true,
            isUserCookieSecure(request), request, response);
    }

    /**
     * Sets the redirect by status and header, so nothing is written before the filter returns.
     */
    public static void redirectSsoRefreshLang(HttpServletResponse response, String backUrl, String lang) throws UnsupportedEncodingException {
        // appendParams URL-encodes both values; lang comes first, then BACK_URL.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("lang", lang);
        params.put("BACK_URL", backUrl);
        response.setStatus(HttpServletResponse.SC_FOUND);
        response.setHeader("Location", appendParams(FilterManager.getSsoRefreshLangUrl(), params));
    }

    /**
     * The login URL for an anonymous request: the app's own login page while the SSO server is
     * down, else the SSO login, with the SSOInheritors' parameters.
     */
    public static String builderRedirectSso(String fullUrl, HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
        // A custom login URL wins over everything, including the local fallback while the server
        // is down.
        String loginUrl = FilterManager.getCustomLoginUrl();
        if (StringUtils.isBlank(loginUrl)) {
            // The local page is used only when the availability check has marked the server down
            // and a local URL is set; otherwise the SSO login is used even while it is down.
            boolean localLogin = !FilterManager.getSsoAvailable() && StringUtils.isNotBlank(FilterManager.getLocalLoginUrl());
            loginUrl = localLogin ? FilterManager.getLocalLoginUrl() : FilterManager.getSsoLoginUrl();
        }
        // Inheritors add to or overwrite this same map; an overwritten key keeps its first
        // position, as LinkedHashMap does on reinsertion.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("APP_NAME", FilterManager.getAppName());
        params.put("BACK_URL", fullUrl);
        if (FilterManager.getInheritors() != null) {
            // Inheritors run in the order FilterManager lists them, so a later one sees and can
            // replace what an earlier one put.
            for (SSOInheritor inheritor : FilterManager.getInheritors()) {
                inheritor.inherit(request, params);
            }
        }
        return appendParams(loginUrl, params);
    }

    private static String appendParams(String url, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(url);
        // An existing '?' in the URL means parameters continue with '&'; after the first pair the
        // separator is always '&'.
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys go in as they are, values encoded, a null value as empty. Example: APP_NAME=a
            // and BACK_URL "x y" on a plain URL give "?APP_NAME=a&BACK_URL=x+y".
            sb.append(separator).append(entry.getKey()).append('=').append(URLEncoder.encode(StringUtils.defaultString(entry.getValue()), "UTF-8"));
            separator = '&';
        }
        return sb.toString();
    }

    /**
     * Ajax requests get the configured JSON or JSONP body in place of a redirect.
     *
     * @return true when it wrote the body
     */
    public static boolean buildJsonBackContent(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String uri = getRequestUri(request);
        // JSON is tested first, so a URI matching both pattern sets gets the JSON body; the status
        // code is left as it is.
        if ("T".equalsIgnoreCase(FilterManager.getHttp302JsonResponse()) && RegexUtil.isMatched(FilterManager.getHttp302JsonUriPatterns(), uri)) {
            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().write(StringUtils.defaultString(FilterManager.getHttp302JsonText()));
            return true;
        }
        if ("T".equalsIgnoreCase(FilterManager.getHttp302JsonpResponse()) && RegexUtil.isMatched(FilterManager.getHttp302JsonpUriPatterns(), uri)) {
            String text = StringUtils.defaultString(FilterManager.getHttp302JsonpText());
            String callback = request.getParameter("callback");
            response.setContentType("application/javascript;charset=UTF-8");
            // Example: callback "cb" and text {"a":1} give cb({"a":1}); a blank callback writes
            // the text alone.
            response.getWriter().write(StringUtils.isNotBlank(callback) ? callback + "(" + text + ")" : text);
            return true;
        }
        return false;
    }

    /**
     * @return true when a Redirector has answered the request
     */
    public static boolean handleRedirect(HttpServletRequest request, HttpServletResponse response, FilterChain chain, String fullUrl, String loginUrl,
                                         Map<String, Object> attachment) throws IOException, ServletException {
        if (FilterManager.getRedirectors() == null) {
            // With no Redirectors the caller goes on to its own redirect.
            return false;
        }
        for (Redirector redirector : FilterManager.getRedirectors()) {
            // The first Redirector returning true ends the loop; later ones are never called.
            if (redirector.redirect(request, response, chain, fullUrl, loginUrl, attachment)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUserCookieSecure(HttpServletRequest request) {
        // Secure unless the setting is "F" in any case, and only when the browser-facing base URL,
        // proxy header included, is https; a blank setting leaves it on.
        return !"F".equalsIgnoreCase(FilterManager.getSsoCookieSecure()) && getAppBaseUrl(request).startsWith("https:");
    }

    public static boolean isCorpCheckEnable() {
        // Only exactly "T" enables it; case is not ignored here.
        return "T".equals(FilterManager.getCorpCheckEnable());
    }

    public static String getSsoCookieDomain() {
        // When null or blank, handleCookie writes no Domain and the cookie stays host-only.
        return FilterManager.getSsoCookieDomain();
    }

    /**
     * Writes the Set-Cookie header itself, since the servlet Cookie has no SameSite, Priority or
     * Partitioned. Those three are added per the settings and the browser's User-Agent. A negative
     * maxAge leaves the cookie to the browser session.
     */
    public static void handleCookie(String name, String value, int maxAge, String path, String domain, boolean httpOnly, boolean secure,
                                    HttpServletRequest request, HttpServletResponse response) {
        StringBuilder cookie = new StringBuilder(name).append('=').append(StringUtils.defaultString(value));
        // Zero is written as Max-Age=0, which expires the cookie at once; removeCookie relies on
        // this.
        if (maxAge >= 0) {
            cookie.append("; Max-Age=").append(maxAge);
        }
        if (StringUtils.isNotBlank(path)) {
            cookie.append("; Path=").append(path);
        }
        if (StringUtils.isNotBlank(domain)) {
            cookie.append("; Domain=").append(domain);
        }
        // The insecure setting "T" drops HttpOnly even when the caller asks for it.
        if (httpOnly && !"T".equalsIgnoreCase(FilterManager.getSsoCookieInsecure())) {
            cookie.append("; HttpOnly");
        }
        // Without a request the User-Agent is null and goes to the regex checks as null.
        String userAgent = request != null ? request.getHeader("User-Agent") : null;
        String sameSite = FilterManager.getSameSiteValue();
        // SameSite is written verbatim for any value but blank or "disabled". Example: "None" with
        // secure false gives "; Secure; SameSite=None".
        boolean withSameSite = isEnabledValue(sameSite)
            && isUserAgentChosen(userAgent, FilterManager.getCheckSameSiteRegex(), FilterManager.getCheckUnSameSiteRegex());
        // Browsers drop SameSite=None cookies without Secure; every SameSite value written here forces it.
        if (secure || withSameSite) {
            cookie.append("; Secure");
        }
        if (withSameSite) {
            cookie.append("; SameSite=").append(sameSite);
        }
        String priority = FilterManager.getPriorityValue();
        if (isEnabledValue(priority) && isUserAgentChosen(userAgent, FilterManager.getCheckPriorityRegex(), FilterManager.getCheckUnPriorityRegex())) {
            // Example: priority "High" on a chosen browser adds "; Priority=High".
            cookie.append("; Priority=").append(priority);
        }
        String partitioned = FilterManager.getPartitionedValue();
        // Partitioned is on only for "T" or "true" in any case, unlike the other two attributes,
        // which take any value but "disabled".
        if (("T".equalsIgnoreCase(partitioned) || "true".equalsIgnoreCase(partitioned))
            && isUserAgentChosen(userAgent, FilterManager.getCheckPartitionedRegex(), FilterManager.getCheckUnPartitionedRegex())) {
            cookie.append("; Partitioned");
        }
        // addHeader rather than setHeader, so several cookies written in one response each keep
        // their own header.
        response.addHeader("Set-Cookie", cookie.toString());
    }

    private static boolean isEnabledValue(String value) {
        // Blank or "disabled" in any case switches the attribute off.
        return StringUtils.isNotBlank(value) && !"disabled".equalsIgnoreCase(value);
    }

    /**
     * A set check regex must match the User-Agent, and a set uncheck regex must not.
     */
    private static boolean isUserAgentChosen(String userAgent, String checkRegex, String unCheckRegex) {
        if (StringUtils.isNotBlank(checkRegex) && !RegexUtil.isMatched(userAgent, checkRegex)) {
            return false;
        }
        // Example: both regexes blank chooses every browser; a blank check regex with an uncheck
        // regex matching a User-Agent leaves out only that browser.
        return StringUtils.isBlank(unCheckRegex) || !RegexUtil.isMatched(userAgent, unCheckRegex);
    }

    /**
     * Expires the cookie; the current request, if any, decides its SameSite and the rest as for
     * handleCookie.
     */
    public static void removeCookie(String name, String path, String domain, boolean secure, HttpServletResponse response) {
        // An empty value with max age 0 expires the cookie; the request comes from
        // LocalRequestUtil, not from a parameter.
        handleCookie(name, "", 0, path, domain, true, secure, LocalRequestUtil.getRequest(), response);
    }

    public static String encodeCookie(String text) throws IllegalBlockSizeException, BadPaddingException {
        // Uses the configured encrypt cipher; cipher failures are thrown to the caller.
        return SSOEncodeUtil.encodeText(FilterManager.getClientCookieEncryptCipher(), text);
    }

    public static String decodeCookie(String text) throws IllegalBlockSizeException, BadPaddingException {
        // Uses the configured decrypt cipher; a corrupt value throws, which getDecodedUserCookie
        // turns into null.
        return SSOEncodeUtil.decodeText(FilterManager.getClientCookieDecryptCipher(), text);
    }

    /**
     * @return null when the cookie is absent or cannot be decoded
     */
    public static String getDecodedUserCookie(HttpServletRequest request, String cookieName) {
        Cookie cookie = CookieUtil.getCookie(cookieName, request);
        // A blank value is treated like a missing cookie.
        if (cookie == null || StringUtils.isBlank(cookie.getValue())) {
            return null;
        }
        try {
            return decodeCookie(cookie.getValue());
        } catch (Exception e) {
            log.warn("decode cookie " + cookieName + " failed: " + e.getMessage());
            return null;
        }
    }

    public static BucSSOCookieUser convertToBucSSOCookieUser(String json) {
        try {
            // Malformed JSON gives null without any log line, unlike getDecodedUserCookie.
            return JSON.parseObject(json, BucSSOCookieUser.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tells the SSO server which client version this app runs. Failures are only logged.
     */
    public static void updateClientVersionUrl(String url) {
        // A blank URL skips the call entirely.
        if (StringUtils.isBlank(url)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("APP_CODE", FilterManager.getAppCode());
        params.put("APP_NAME", FilterManager.getAppName());
        params.put("CLIENT_VERSION", FilterManager.getClientVersion());
        try {
            // Called once on the calling thread; any failure is logged and does not reach the
            // caller.
            HTTPUtil.retrieve(url, params);
        } catch (Exception e) {
            log.warn("update client version at " + url + " failed: " + e.getMessage());
        }
    }

    /**
     * While SSO_CHECK_URL does not answer SSO_CHECK_VALUE, the filter runs in heartbeat mode.
     */
    public static void startSSOCheck() {
        // When disabled no thread starts and the availability flag keeps whatever FilterManager
        // already holds.
        if (!FilterManager.getSsoCheckEnable()) {
            return;
        }
        int period = DEFAULT_SSO_CHECK_PERIOD;
        // isNumeric accepts digits only: "30" gives 30 seconds, "-5" or "1.5" fall back to 60. A
        // digit string beyond int range makes parseInt throw out of this method.
        if (StringUtils.isNotBlank(FilterManager.getSsoCheckTimePeriod()) && StringUtils.isNumeric(FilterManager.getSsoCheckTimePeriod())) {
            period = Integer.parseInt(FilterManager.getSsoCheckTimePeriod());
        }
        // Zero initial delay runs the first check at once; each call starts a new scheduler and
        // thread.
        newDaemonScheduler("sso-check").scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                boolean available = false;
                try {
                    String answer = HTTPUtil.retrieve(FilterManager.getSsoCheckUrl(), new HashMap<String, String>());
                    // Up only when the reply contains the check value; with a blank value any
                    // non-null reply counts as up.
                    available = answer != null && answer.contains(StringUtils.defaultString(FilterManager.getSsoCheckValue()));
                } catch (Exception e) {
                    log.warn("sso check failed: " + e.getMessage());
                }
                // Written after every run, so one failed check marks the server down until the
                // next run succeeds.
                FilterManager.setSsoAvailable(available);
            }
        }, 0, period, TimeUnit.SECONDS);
    }

    public static void startPullConfThread() {
        // The first pull waits a full period; an exception escaping ClientConfTask's run would
        // cancel all later pulls.
        newDaemonScheduler("sso-pull-conf").scheduleAtFixedRate(new ClientConfTask(), PULL_CONF_PERIOD, PULL_CONF_PERIOD, TimeUnit.SECONDS);
    }

    private static ScheduledExecutorService newDaemonScheduler(final String name) {
        // One thread per scheduler, so runs of a task never overlap; a slow run only delays the
        // next.
        return Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                // Daemon threads do not keep the JVM alive once the app's own threads end.
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
