/*
 * Holds the SSO client's settings in static fields that the rest of the client reads through
 * static getters, so every filter loaded by the same class loader shares them. init drives setup
 * in a fixed order: initFilterParam reads LOGIN_ENV, APP_CODE and APP_PROFILE, and builds a local
 * AppClientConfig when LOGIN_ENV is absent; the config utilities are then initialized with the
 * profile, the app config is pulled, and initAppClientConfig derives URLs, ciphers, exclusions,
 * the callback and cookie options from it. pullConfig later repeats either the full
 * initAppClientConfig or only the cookie-attribute subset in initAppClientConfigFromServer, and it
 * treats a null ssoServerUrl as not yet initialized. checkEnv takes a non-null ssoCallback as
 * proof that setup finished. Cookie names are built from ssoGroupName or appName, and several
 * options fall back to the parsed extra-config map when their own field is blank.
 */
package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.conf.ConfigUtil;
import com.alibaba.buc.sso.client.conf.PullConfUtil;
import com.alibaba.buc.sso.client.filter.SSOFilter;
import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.handler.impl.BucSSOCallBack;
import com.alibaba.buc.sso.client.handler.impl.DefaultSSOCallback;
import com.alibaba.buc.sso.client.handler.impl.SimpleSSOCallback;
import com.alibaba.buc.sso.client.log.LogClient;
import com.alibaba.buc.sso.client.logger.LoggerInit;
import com.alibaba.buc.sso.client.spi.Ordered;
import com.alibaba.buc.sso.client.spi.Redirector;
import com.alibaba.buc.sso.client.spi.SSOInheritor;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.constants.ExtraConfigKey;
import com.alibaba.platform.buc.sso.common.dto.AppClientConfig;
import com.alibaba.platform.buc.sso.common.dto.AppConfig;
import com.alibaba.platform.buc.sso.common.tool.BucSSOUtil;
import com.alibaba.platform.buc.sso.common.tool.RegexUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 存放从 登录中心拉取 或 本地配置 等方式获取的配置信息
 * 
 */
public class FilterManager {

    private static final Logger    log                              = LoggerFactory.getLogger(FilterManager.class);

    /**
     * Starts as a fixed default and is replaced in init only when getJarVersion finds a non-blank
     * version.
     */
    private static String clientVersion = "1.1.0";
    /**
     * Set only as a side effect of getJarVersionFromCL, when the jar path holding SSOFilter
     * contains the checked archive name; otherwise it stays false.
     */
    private static boolean clientFromSAR = false;

    /**
     * Starts true and changes only through setSsoAvailable; nothing in this class reads it except
     * the getter.
     */
    private static boolean         ssoAvailable                     = true;

    /**
     * Required by initAppClientConfig, which throws when it is blank. It is also the cookie-name
     * prefix whenever ssoGroupName is blank.
     */
    private static String          appName;
    private static String          appCode;
    /**
     * Stays null until initAppClientConfig runs; pullConfig reads null here as "never initialized"
     * and then forces a full initialization.
     */
    private static String          ssoServerUrl;
    private static String          ssoLoginUrl;
    /**
     * When non-blank, this replaces ssoServerUrl as the base for every server-to-server API URL,
     * while browser-facing URLs such as login and logout keep using ssoServerUrl.
     */
    private static String          ssoInnerUrl;
    private static String          customLoginUrl;

    private static String          ssoLogoutUrl;

    private static String          ssoRefreshLangUrl;

    /**
     * Each API URL field here is derived in initAppClientConfig by appending a fixed path to
     * ssoInnerUrl, or to ssoServerUrl when the inner URL is blank.
     */
    private static String          ssoTokenApi;
    private static String          validateRefreshTokenApi;
    private static String          ssoTicketApi;
    private static String          ssoTicketApiV2;
    /** oauth2 pubKey */
    private static String          ssoOAuth2Keys;
    private static String          bucSsoTokenApi;
    /** 钉钉免登校验接口 */
    private static String          dingtalkCodeApi;
    /** 钉钉免登信息同步接口 */
    private static String          syncDingtalkCodeApi;

    private static String          updateClientVersionUrl;
    /** 拉取应用配置信息 */
    private static String          pullClientConfUrl;
    /**
     * Holds the raw comma-split EXCLUSIONS entries; exclusionPatterns is compiled from this same
     * array. Both are reassigned only when the configured string is non-blank, so a later full
     * update with a blank value keeps the earlier entries.
     */
    private static String          []      exclusions;
    /**
     * Holds HTTP method names upper-cased at load time, so callers should compare against
     * upper-case method names.
     */
    private static Set<String>     methodExclusions;
    private static Pattern[]       exclusionPatterns;

    /**
     * Besides being the login callback, a non-null value here is the marker checkEnv uses to
     * decide that initialization already happened.
     */
    private static SSOCallback     ssoCallback;

    /**
     * Reset to false on every full initialization. The check period, URL, value and local login
     * URL below are assigned only when it is true, so turning the check off leaves their old
     * values in place.
     */
    private static boolean         ssoCheckEnable;
    private static String          ssoCheckUrl;
    private static String          ssoCheckValue;
    private static String          ssoCheckTimePeriod;
    private static String          localLoginUrl;
    private static String          ssoCookieDomain;
    private static String          ssoGroupName;

    /**
     * Read through isReturnUserExtendInfo, which treats only "T" (in any case) as true; null or
     * any other text means false.
     */
    private static String          returnUserExtendInfo;
    /** 相当于密码，用于cookie加密 */
    private static String          clientKey;
    /**
     * Both cookie ciphers are built from clientKey in initAppClientConfig, one for each direction;
     * they are replaced together on each full update.
     */
    private static Cipher          clientCookieEncryptCipher;
    private static Cipher          clientCookieDecryptCipher;

    /**
     * Built from appCode in initFilterParam, so these ciphers exist before any pulled
     * configuration is applied.
     */
    private static Cipher appCodeDecryptCipher;
    private static Cipher appCodeEncryptCipher;

    /**
     * Overwritten from the pulled config on each full update, even with null; the two URI pattern
     * arrays below are replaced only when their source string is non-blank.
     */
    private static String          http302JsonResponse;
    private static String          http302JsonpResponse;
    private static Pattern[]       http302JsonUriPatterns;
    private static Pattern[]       http302JsonpUriPatterns;
    private static String          http302JsonText;
    private static String          http302JsonpText;

    private static String          appServer;
    private static String          appPort;

    /**
     * Copied straight from the pulled config, with no validation in this class.
     */
    private static String          appRequestSchema;

    private static String          contextPath;

    /** ends with .action .php .do etc. */
    private static String          bucRequestSuffix;
    /**
     * When set, it has passed the check in initAppClientConfig: it starts with "/" and does not
     * end with "/", for example "/api".
     */
    private static String          prefixPath;
    /** POST|GET */
    private static String          bucRequestMethod;

    /** 字符编码 */
    private static String          encoding;

    /**
     * A format string with two positional slots, %1$s for an id and %2$s for a message, meant to
     * be filled with String.format.
     */
    private static String          errorUrl;
    /** 由LOGIN_ENV或ssoServerUrl决定登录环境 */
    private static String          loginEnv;
    /**
     * group/mozi
     * - group 默认
     * - mozi: 未配置内网域名时取当前环境域名
     */
    private static String          appProfile;
    /** 是否需要验证用户的组织机构、工号是否为空 */
    private static String          corpCheckEnable;
    /** 用户信息自动恢复间隔 */
    private static long            recoverUserInterval;
    /**
     * 如果多个应用系统使用统一的登录中心时，可以采用根域登录的方式，使用buc中的域名后缀
     */
    private static String          domainSuffix;
    /**
     * 自定义重定向时机, ex: 最新根域登录下跳转到根域
     */
    private static List<Redirector> redirectors;
    /**
     * 参数继承
     */
    private static List<SSOInheritor> inheritors;

    /**
     * 钉钉自动免登是否开启
     */
    private static String dingLoginEnable;

    /**
     * 钉钉用户登录, clientId
     */
    private static String dingLoginClientId;

    /**
     * 钉钉用户登录, corpId
     */
    private static String dingLoginCorpId;

    /**
     * 钉钉用户登录, 快速登录开关
     */
    private static String fastDingLoginEnable;

    /**
     * 请求真实协议, 部分场景下, 需要区分http/https
     */
    private static String actualSchemeHeader;

    /** 是否取消Cookie的HttpOnly */
    private static String ssoCookieInsecure;

    /** 是否为该标记的用户请求强制添加secure属性  */
    private static String checkSameSiteRegex;
    /**
     * The check and "un-check" regexes for the SameSite, Priority and Partitioned cookie
     * attributes are overwritten on every pull, including with null. Their matching value fields
     * change only when the server sends a non-blank value.
     */
    private static String checkUnSameSiteRegex;
    /** 强制添加secure属性的用户请求，添加SameSite=sameSiteValue  */
    private static String sameSiteValue;

    /** 是否取消Cookie的secure属性 */
    private static String ssoCookieSecure;

    /** 自定义扩展信息 */
    private static Map<String, Object> ssoExtraConfig;

    /** Cookie Priority 属性相关配置 */
    private static String checkPriorityRegex;
    /**
     * Paired with checkPriorityRegex and priorityValue. These fields are set only in
     * initAppClientConfigFromServer or through the setters.
     */
    private static String checkUnPriorityRegex;
    /**
     * Has no local default; it stays null until the server sends a non-blank priority value or a
     * setter is called.
     */
    private static String priorityValue;

    /** oauth2 issuer */
    private static String oauthIssuer;
    /** idToken自动刷新 */
    private static String idTokenAutoRefresh;
    /** idToken response header */
    private static String idTokenResponseHeader;
    /** public cert */
    private static X509Certificate x509Certificate;

    /**
     * refreshToken
     */
    private static String refreshTokenEnable;

    /** uri中是否携带引起安全风险的key */
    private static String illegalKeyInUri;

    /**分区cookie */
    private static String partitionedValue;
    /**
     * Paired with checkUnPartitionedRegex and partitionedValue, and refreshed on both full and
     * partial pulls.
     */
    private static String checkPartitionedRegex;
    /**
     * Reassigned on every pull, so a server config without this regex clears it to null.
     */
    private static String checkUnPartitionedRegex;

    /** 失败时是否清理ssoToken下的所有cookie */
    private static boolean clearCookieEnabled = true;
    
    /**
     * Returns null unless SSO checking was enabled during a full initialization.
     */
    public static String getSsoCheckUrl() {
        return ssoCheckUrl;
    }

    public static String getSsoCheckValue() {
        return ssoCheckValue;
    }

    public static String getUpdateClientVersionUrl() {
        return updateClientVersionUrl;
    }

    public static void setUpdateClientVersionUrl(String updateVersionUrl) {
        FilterManager.updateClientVersionUrl = updateVersionUrl;
    }

    public static Cipher getClientCookieEncryptCipher() {
        return clientCookieEncryptCipher;
    }

    public static void setClientCookieEncryptCipher(Cipher clientCipher) {
        FilterManager.clientCookieEncryptCipher = clientCipher;
    }

    public static Cipher getClientCookieDecryptCipher() {
        return clientCookieDecryptCipher;
    }

    public static void setClientCookieDecryptCipher(Cipher clientCipher) {
        FilterManager.clientCookieDecryptCipher = clientCipher;
    }

    public static String getClientVersion() {
        return FilterManager.clientVersion;
    }

    public static String getSsoServerUrl() {
        return ssoServerUrl;
    }

    public static String getSsoInnerUrl() {
        return ssoInnerUrl;
    }

    public static String getErrorUrl() {
        return errorUrl;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String name) {
        FilterManager.appName = name;
    }

    public static String getAppCode() {
        return appCode;
    }

    public static void setAppCode(String appCode) {
        FilterManager.appCode = appCode;
    }

    public static String getSsoLoginUrl() {
        return ssoLoginUrl;
    }

    public static void setSsoLoginUrl(String loginUrl) {
        FilterManager.ssoLoginUrl = loginUrl;
    }

    public static String getSsoLogoutUrl() {
        return ssoLogoutUrl;
    }

    public static void setSsoLogoutUrl(String logoutUrl) {
        FilterManager.ssoLogoutUrl = logoutUrl;
    }

    public static String getSsoRefreshLangUrl() {
        return ssoRefreshLangUrl;
    }

    public static void setSsoRefreshLangUrl(String ssoRefreshLangUrl) {
        FilterManager.ssoRefreshLangUrl = ssoRefreshLangUrl;
    }

    public static String getSsoTokenApi() {
        return ssoTokenApi;
    }

    public static void setSsoTokenApi(String tokenApi) {
        FilterManager.ssoTokenApi = tokenApi;
    }

    public static String getValidateRefreshTokenApi() {
        return validateRefreshTokenApi;
    }

    public static void setValidateRefreshTokenApi(String validateRefreshTokenApi) {
        FilterManager.validateRefreshTokenApi = validateRefreshTokenApi;
    }

    public static String getBucSsoTokenApi() {
        return bucSsoTokenApi;
    }

    public static void setBucSsoTokenApi(String bucSsoTokenApi) {
        FilterManager.bucSsoTokenApi = bucSsoTokenApi;
    }
    public static String getDingtalkCodeApi() {
        return dingtalkCodeApi;
    }

    public static void setDingtalkCodeApi(String dingtalkCodeApi) {
        FilterManager.dingtalkCodeApi = dingtalkCodeApi;
    }

    public static String getSyncDingtalkCodeApi() {
        return syncDingtalkCodeApi;
    }

    public static void setSyncDingtalkCodeApi(String syncDingtalkCodeApi) {
        FilterManager.syncDingtalkCodeApi = syncDingtalkCodeApi;
    }

    /**
     * Returns a copy, so callers cannot change the stored array, and returns an empty array rather
     * than null so callers can loop without a check.
     */
    public static String[] getExclusions() {
        if (exclusions == null) return new String[0];
        return exclusions.clone();
    }

    /**
     * Stores the array without compiling it, so exclusionPatterns keeps its previous patterns
     * until setExclusionPatterns is also called.
     */
    public static void setExclusions(String[] exclu) {
        exclusions = exclu;
    }

    /**
     * Creates and stores an empty mutable set on first use, so anything a caller adds to the
     * returned set persists in shared state until the next non-blank METHOD_EXCLUSIONS load
     * replaces it.
     */
    public static Set<String> getMethodExclusions() {
        if (methodExclusions == null) {
            methodExclusions = new HashSet<String>();
        }
        return methodExclusions;
    }

    public static void setMethodExclusions(Set<String> exclu) {
        methodExclusions = exclu;
    }

    /**
     * Unlike getExclusions, this returns null rather than an empty array when nothing is
     * configured; otherwise it returns a shallow copy of the array.
     */
    public static Pattern[] getExclusionPatterns() {
        if (exclusionPatterns != null) {
            return exclusionPatterns.clone();
        }
        return null;
    }

    public static void setExclusionPatterns(Pattern[] patterns) {
        exclusionPatterns = patterns;
    }

    public static SSOCallback getSsoCallback() {
        return ssoCallback;
    }

    public static void setSsoCallback(SSOCallback callback) {
        ssoCallback = callback;
    }

    public static boolean getSsoCheckEnable() {
        return ssoCheckEnable;
    }

    public static String getSsoCheckTimePeriod() {
        return ssoCheckTimePeriod;
    }

    public static String getLocalLoginUrl() {
        return localLoginUrl;
    }

    public static String getSsoCookieDomain() {
        return ssoCookieDomain;
    }

    public static void setSsoCookieDomain(String domain) {
        ssoCookieDomain = domain;
    }

    public static String getCustomLoginUrl() {
        return customLoginUrl;
    }

    public static void setCustomLoginUrl(String customUrl) {
        FilterManager.customLoginUrl = customUrl;
    }

    public static boolean getSsoAvailable() {
        return ssoAvailable;
    }

    public static void setSsoAvailable(boolean available) {
        FilterManager.ssoAvailable = available;
    }

    public static String getAppServer() {
        return appServer;
    }

    public static void setAppServer(String server) {
        FilterManager.appServer = server;
    }

    public static String getHttp302JsonResponse() {
        return http302JsonResponse;
    }

    public static void setHttp302JsonResponse(String http302JsonResponse) {
        FilterManager.http302JsonResponse = http302JsonResponse;
    }

    public static String getHttp302JsonpResponse() {
        return http302JsonpResponse;
    }

    public static void setHttp302JsonpResponse(String http302JsonpResponse) {
        FilterManager.http302JsonpResponse = http302JsonpResponse;
    }

    /**
     * Returns the stored array itself, not a copy, and null when no JSON URIs were configured.
     */
    public static Pattern[] getHttp302JsonUriPatterns() {
        return http302JsonUriPatterns;
    }
    public static void setHttp302JsonUriPatterns(Pattern[] http302JsonUriPatterns) {
        FilterManager.http302JsonUriPatterns = http302JsonUriPatterns;
    }

    public static Pattern[] getHttp302JsonpUriPatterns() {
        return http302JsonpUriPatterns;
    }

    public static void setHttp302JsonpUriPatterns(Pattern[] http302JsonpUriPatterns) {
        FilterManager.http302JsonpUriPatterns = http302JsonpUriPatterns;
    }

    public static String getHttp302JsonText() {
        return http302JsonText;
    }

    public static void setHttp302JsonText(String http302JsonText) {
        FilterManager.http302JsonText = http302JsonText;
    }

    public static String getHttp302JsonpText() {
        return http302JsonpText;
    }

    public static void setHttp302JsonpText(String http302JsonpText) {
        FilterManager.http302JsonpText = http302JsonpText;
    }

    /**
     * 可以为空
     */
    public static String getContextPath() {
        return contextPath;
    }

    public static void setContextPath(String contextPath) {
        FilterManager.contextPath = contextPath;
    }

    public static String getAppPort() {
        return appPort;
    }

    public static void setAppPort(String port) {
        FilterManager.appPort = port;
    }

    public static String getAppProfile() {
        return appProfile;
    }

    public static void setAppProfile(String appProfile) {
        FilterManager.appProfile = appProfile;
    }

    public static String getEncoding() {
        return encoding;
    }

    public static void setEncoding(String encode) {
        FilterManager.encoding = encode;
    }

    public static String getClientKey() {
        return clientKey;
    }

    public static String getSsoGroupName() {
        return ssoGroupName;
    }

    /**
     * Only "T" or "t" yields true; for example, "true" yields false.
     */
    public static boolean isReturnUserExtendInfo() {
        return "T".equalsIgnoreCase(returnUserExtendInfo);
    }

    public static String getAppRequestSchema() {
        return appRequestSchema;
    }

    public static String getPullClientConfUrl() {
        return pullClientConfUrl;
    }

    public static String getCorpCheckEnable() {
        return corpCheckEnable;
    }

    public static void setCorpCheckEnable(String corpCheckEnable) {
        FilterManager.corpCheckEnable = corpCheckEnable;
    }

    public static long getRecoverUserInterval() {
        return recoverUserInterval;
    }

    public static String getDomainSuffix() {
        return domainSuffix;
    }
    
    public static List<Redirector> getRedirectors() {
        return redirectors;
    }
    
    public static List<SSOInheritor> getInheritors() {
        return inheritors;
    }

    public static String getDingLoginEnable() {
        return dingLoginEnable;
    }

    public static void setDingLoginEnable(String dingLoginEnable) {
        FilterManager.dingLoginEnable = dingLoginEnable;
    }

    /**
     * A blank stored client id falls back to the dingLoginClientId entry of the extra-config map,
     * which may also be null.
     */
    public static String getDingLoginClientId() {
        return StringUtils.isNotBlank(dingLoginClientId) ? dingLoginClientId :
                getSsoExtraConfig(ExtraConfigKey.dingLoginClientId);
    }

    public static void setDingLoginClientId(String dingLoginClientId) {
        FilterManager.dingLoginClientId = dingLoginClientId;
    }

    public static String getDingLoginCorpId() {
        return dingLoginCorpId;
    }

    public static void setDingLoginCorpId(String dingLoginCorpId) {
        FilterManager.dingLoginCorpId = dingLoginCorpId;
    }

    public static String getFastDingLoginEnable() {
        return fastDingLoginEnable;
    }

    public static void setFastDingLoginEnable(String fastDingLoginEnable) {
        FilterManager.fastDingLoginEnable = fastDingLoginEnable;
    }

    public static String getActualSchemeHeader() {
        return actualSchemeHeader;
    }

    public static void setActualSchemeHeader(String actualSchemeHeader) {
        FilterManager.actualSchemeHeader = actualSchemeHeader;
    }

    /**
     * A blank stored value falls back to the ssoCookieInsecure entry of the extra-config map.
     */
    public static String getSsoCookieInsecure() {
        return StringUtils.isNotBlank(ssoCookieInsecure) ? ssoCookieInsecure :
                getSsoExtraConfig(ExtraConfigKey.ssoCookieInsecure);
    }

    public static void setSsoCookieInsecure(String ssoCookieInsecure) {
        FilterManager.ssoCookieInsecure = ssoCookieInsecure;
    }

    public static String getSsoCookieSecure() {
        return ssoCookieSecure;
    }

    public static void setSsoCookieSecure(String ssoCookieSecure) {
        FilterManager.ssoCookieSecure = ssoCookieSecure;
    }

    /**
     * Returns the value's toString, so a JSON-parsed number or nested object comes back in its
     * string form. Returns null when the map was never parsed (blank or unparsable config) or when
     * the key is absent.
     */
    public static String getSsoExtraConfig(String key) {
        if (ssoExtraConfig != null) {
            Object value = ssoExtraConfig.get(key);
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }

    public static String getSsoExtraConfig(ExtraConfigKey key) {
        // The enum constant's name is the map key; for example, ExtraConfigKey.refreshTokenEnable
        // looks up "refreshTokenEnable".
        return key != null ? getSsoExtraConfig(key.name()) : null;
    }

    public static void setSsoExtraConfig(Map<String, Object> ssoExtraConfig) {
        FilterManager.ssoExtraConfig = ssoExtraConfig;
    }

    public static String getCheckSameSiteRegex() {
        return checkSameSiteRegex;
    }

    public static void setCheckSameSiteRegex(String checkSameSiteRegex) {
        FilterManager.checkSameSiteRegex = checkSameSiteRegex;
    }

    public static String getCheckUnSameSiteRegex() {
        return checkUnSameSiteRegex;
    }

    public static void setCheckUnSameSiteRegex(String checkUnSameSiteRegex) {
        FilterManager.checkUnSameSiteRegex = checkUnSameSiteRegex;
    }

    public static String getSameSiteValue() {
        return sameSiteValue;
    }

    public static void setSameSiteValue(String sameSiteValue) {
        FilterManager.sameSiteValue = sameSiteValue;
    }

    public static String getCheckPriorityRegex() {
        return checkPriorityRegex;
    }

    public static void setCheckPriorityRegex(String checkPriorityRegex) {
        FilterManager.checkPriorityRegex = checkPriorityRegex;
    }

    public static String getCheckUnPriorityRegex() {
        return checkUnPriorityRegex;
    }

    public static void setCheckUnPriorityRegex(String checkUnPriorityRegex) {
        FilterManager.checkUnPriorityRegex = checkUnPriorityRegex;
    }

    public static String getPriorityValue() {
        return priorityValue;
    }

    public static void setPriorityValue(String priorityValue) {
        FilterManager.priorityValue = priorityValue;
    }

    public static String getOauthIssuer() {
        return oauthIssuer;
    }

    public static void setOauthIssuer(String oauthIssuer) {
        FilterManager.oauthIssuer = oauthIssuer;
    }

    /**
     * Defaults to on: a blank value counts as enabled. Otherwise only exact "T" enables it, so "t"
     * or "true" turns it off.
     */
    public static boolean isIdTokenAutoRefresh() {
        return StringUtils.isBlank(idTokenAutoRefresh) || "T".equals(idTokenAutoRefresh);
    }

    public static String getIdTokenAutoRefresh() {
        return idTokenAutoRefresh;
    }

    public static void setIdTokenAutoRefresh(String idTokenAutoRefresh) {
        FilterManager.idTokenAutoRefresh = idTokenAutoRefresh;
    }

    public static String getIdTokenResponseHeader() {
        // Falls back to the header name "SSO_ID_TOKEN" whenever nothing non-blank was configured.
        return StringUtils.isNotBlank(idTokenResponseHeader) ? idTokenResponseHeader : "SSO_ID_TOKEN";
    }

    public static void setIdTokenResponseHeader(String idTokenResponseHeader) {
        FilterManager.idTokenResponseHeader = idTokenResponseHeader;
    }

    public static X509Certificate getX509Certificate() {
        return x509Certificate;
    }

    public static void setX509Certificate(X509Certificate x509Certificate) {
        FilterManager.x509Certificate = x509Certificate;
    }
    /**
     * A blank stored value falls back to the refreshTokenEnable entry of the extra-config map;
     * isRootRefreshTokenEnabled builds on this result.
     */
    public static String getRefreshTokenEnable() {
        return StringUtils.isNotBlank(refreshTokenEnable) ? refreshTokenEnable :
                getSsoExtraConfig(ExtraConfigKey.refreshTokenEnable);
    }

    public static void setRefreshTokenEnable(String refreshTokenEnable) {
        FilterManager.refreshTokenEnable = refreshTokenEnable;
    }
    public static String getIllegalKeyInUri() {
        return illegalKeyInUri;
    }

    public static void setIllegalKeyInUri(String illegalKeyInUri) {
        FilterManager.illegalKeyInUri = illegalKeyInUri;
    }

    public static String getPartitionedValue() {
        return partitionedValue;
    }

    public static void setPartitionedValue(String partitionedValue) {
        FilterManager.partitionedValue = partitionedValue;
    }

    public static String getCheckPartitionedRegex() {
        return checkPartitionedRegex;
    }

    public static void setCheckPartitionedRegex(String checkPartitionedRegex) {
        FilterManager.checkPartitionedRegex = checkPartitionedRegex;
    }

    public static String getCheckUnPartitionedRegex() {
        return checkUnPartitionedRegex;
    }

    public static void setCheckUnPartitionedRegex(String checkUnPartitionedRegex) {
        FilterManager.checkUnPartitionedRegex = checkUnPartitionedRegex;
    }

    public static boolean isClearCookieEnabled() {
        return clearCookieEnabled;
    }
    
    public static void setClearCookieEnabled(boolean clearCookieEnabled) {
        FilterManager.clearCookieEnabled = clearCookieEnabled;
    }

    public static String getSSOTokenCookieName() {
        // The current token cookie name is the V3 form; the V2 name stays available for cookies in
        // the older format.
        return getSSOTokenCookieNameV3();
    }

    public static String getSSOTokenCookieNameV2() {
        // For example, with ssoGroupName blank and appName "demo", this gives "demo_SSO_TOKEN_V2",
        // and the V3 form gives "demo_SSO_TOKEN_V3".
        return getSSOTokenCookieNameStringBuilder().append("_V2").toString();
    }

    public static String getSSOTokenCookieNameV3() {
        return getSSOTokenCookieNameStringBuilder().append("_V3").toString();
    }

    private static StringBuilder getSSOTokenCookieNameStringBuilder() {
        return getSsoCookieNameStringBuilder().append("SSO_TOKEN");
    }

    private static StringBuilder getSsoCookieNameStringBuilder() {
        // A non-blank ssoGroupName takes priority over appName, which lets several apps that share
        // a group name also share these cookies.
        return new StringBuilder().append(StringUtils.isNotBlank(ssoGroupName) ? ssoGroupName : appName).append("_");
    }

    public static String getLanguageCookieNameV2() {
        // Gives "SSO_LANG_V2". Unlike the token and session names, the language and hash cookie
        // names carry no app or group prefix.
        return getLanguageCookieName() + "_V2";
    }

    public static String getEmpIdHashCookieNameV2() {
        return getEmpIdHashCookieName() + "_V2";
    }

    public static String getLanguageCookieName() {
        return "SSO_LANG";
    }

    public static String getEmpIdHashCookieName() {
        return "SSO_EMPID_HASH";
    }

    public static String getBuHashCookieNameV2() {
        return "SSO_BU_HASH_V2";
    }

    public static String getRefreshTokenCookieName() {
        return "SSO_REFRESH_TOKEN";
    }

    public static String getSessionCookieName() {
        // With appName "demo" and no group name, this gives "demo_SESSION".
        return getSsoCookieNameStringBuilder().append("SESSION").toString();
    }

    /**
     * 重要：初始化SSOFilter
     * 1)获取init参数
     * 2)拉取login上的应用配置信息
     * 
     * @throws ServletException
     */
    public static void init(FilterConfig filterConfig, Map<String, String> initParams) throws ServletException {
        try {
            try {
                // A logging setup failure is only printed to standard output; initialization
                // continues without it.
                LoggerInit.initSSOLog();
            } catch (Exception e) {
                System.out.println("init sso log fail");
            }
            // 1 初始化FilterConfig参数
            AppClientConfig localConfig = initFilterParam(filterConfig, initParams);

            // This must follow initFilterParam, because appProfile is only set there.
            ConfigUtil.init(FilterManager.appProfile);

            // The discovered version replaces the built-in default and is used from here on as the
            // reported client version.
            String jarVersion = getJarVersion();
            if (StringUtils.isNotBlank(jarVersion)) {
                FilterManager.clientVersion = jarVersion;
            }

            PullConfUtil.init();
            // The local config is null when LOGIN_ENV was given explicitly, and is built from init
            // parameters otherwise.
            AppConfig appConfig = PullConfUtil.getAppConfOnInit(true, localConfig);
            if (appConfig == null || appConfig.getAppClientConfig() == null) {
                String errorMessage = String.format("Init SSOFilter fail, cause by getAppConf fail. appCode=%s see '~/logs/buc/buc-sso-client.log'", getAppCode());

                // In the group profile, the IllegalStateException is caught by the outer handler
                // and surfaces as a ServletException. Other profiles only warn and return with
                // ssoCallback still null, so a later checkEnv retries with a full pull.
                if (isGroupEnv()) {
                    // 如果是group环境，直接抛出异常；否则只记录告警后返回
                    throw new IllegalStateException(errorMessage);
                } else {
                    log.warn(errorMessage);
                    return;
                }
            }

            initAppClientConfig(appConfig);

        } catch(ServletException e) {
            // ServletExceptions, such as a failed parameter check, pass through unchanged; any
            // other exception is wrapped so init declares only ServletException.
            throw e;
        } catch(Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * A non-blank properties version wins; the class-loader version is used only when that one is
     * blank. A properties value containing "$", such as an unfiltered ${...} token, is discarded
     * first. For example, CL "2.0.1" with properties "2.0.2" gives "2.0.2", and CL "2.0.1" with
     * properties "${v}" gives "2.0.1".
     */
    private static String getJarVersion() {
        String jarVersionFromCL = getJarVersionFromCL();

        String versionFromProperties = ConfigUtil.getProjectVersion();
        versionFromProperties = versionFromProperties != null && !versionFromProperties.contains("$") ? versionFromProperties : null;

        if (StringUtils.isBlank(jarVersionFromCL)) {
            return versionFromProperties;
        } else {
            if (StringUtils.isBlank(versionFromProperties)) {
                return jarVersionFromCL;
            } else {
                if (!StringUtils.equals(jarVersionFromCL, versionFromProperties)) {
                    return versionFromProperties;
                } else {
                    // 都存在，且保持统一
                    return jarVersionFromCL;
                }
            }
        }

    }

    /**
     * Works only when SSOFilter was loaded by a URLClassLoader. It returns the text between
     * "<artifactId>-" and the last ".jar" of the first matching URL path; for example,
     * ".../buc.sso.client-1.4.2.jar" gives "1.4.2". Any Throwable is swallowed and yields null.
     */
    private static String getJarVersionFromCL() {
        try {
            ClassLoader ssoCL = SSOFilter.class.getClassLoader();
            if (ssoCL != null) {
                if (ssoCL instanceof URLClassLoader) {
                    String packageName = SSOFilter.class.getPackage().getName();
                    String artifactId = "buc.sso.client";

                    // The artifact name to search for follows the package SSOFilter lives in, so
                    // either client build finds its own jar.
                    if (packageName.contains("mozi.sso.client")) {
                        artifactId = "mozi.sso.client";
                    }

                    String key = artifactId + "-";

                    for (URL url : ((URLClassLoader) ssoCL).getURLs()) {
                        String path = url.getPath();
                        if (path.contains(key)) {

                            String version = path.substring(path.indexOf(key) + key.length(), path.lastIndexOf(".jar"));

                            clientFromSAR = StringUtils.containsIgnoreCase(path, "taobao-hsf.sar");

                            log.info("Load " + artifactId + " from " + path + ", version=" + version + ", clientFromSAR=" + isClientFromSAR());

                            return version;
                        }
                    }
                    return null;
                }
            }
        } catch (Throwable t) {

        }
        return null;
    }

    /**
     * These factories only build ServletExceptions with a fixed message naming the offending
     * parameter or config key; callers throw them.
     */
    private static ServletException createContextParamException(String name) {
        return new ServletException("The value of init-param named '" + name + "' should not be empty. see https://docs.sso.example/client/config");
    }

    private static ServletException createContextParamException(String name, String message) {
        return new ServletException("The value of init-param named '" + name + "' should not be empty." + message);
    }

    private static ServletException appConfNotEmpty(String name) {
        return new ServletException("The value of AppConfig named '" + name + "' should not be empty. see https://docs.sso.example/client/config");
    }

    private static ServletException appConfIllegal(String name, String regex) {
        return new ServletException("The value of AppConfig named '" + name + "' should be match " + regex + ".  see https://docs.sso.example/client/config");
    }

    private static ServletException createContextParamFormatException(String name, String format) {
        return new ServletException("The value of init-param named '" + name + "' should be match " + format + ". see https://docs.sso.example/client/config");
    }

    /**
     * 初始化FilterConfig配置的参数
     *
     * @param filterConfig
     * @return 本地配置
     * @throws Exception
     */
    private static AppClientConfig initFilterParam(FilterConfig filterConfig, Map<String, String> initParams) throws Exception {
        // 判断初始化是使用容器提供的，还是使用业务方注入的
        boolean isBeanInject = initParams != null;
        // Records whether LOGIN_ENV was given explicitly. That choice decides whether this method
        // returns null or a config built from local init parameters.
        boolean loginEnvExists = true;

        // 0 初始化登录环境
        loginEnv = isBeanInject ? initParams.get("LOGIN_ENV") : filterConfig.getInitParameter("LOGIN_ENV");
        // Without LOGIN_ENV, the environment is inferred from SSO_SERVER_URL; a URL that matches
        // no known host leaves it blank, and the next check throws.
        if (StringUtils.isBlank(loginEnv)) {
            loginEnvExists = false;
            String ssoServerUrl = isBeanInject ? initParams.get("SSO_SERVER_URL") : filterConfig.getInitParameter("SSO_SERVER_URL");
            loginEnv = getLoginEnvBySSOServerUrl(ssoServerUrl);
        }
        if (StringUtils.isBlank(loginEnv)) {
            throw createContextParamException("LOGIN_ENV");
        }
        // Accepted case-insensitively, and loginEnv keeps the case given, so later checks ignore case too.
        if (!("online".equalsIgnoreCase(loginEnv) || "daily".equalsIgnoreCase(loginEnv) || "prepub".equalsIgnoreCase(loginEnv))) {
            throw createContextParamFormatException("LOGIN_ENV", "online or daily or prepub");
        }

        // Setting the disable.sameSite system property to any non-blank text forces "disabled" and
        // ignores SAME_SITE, though a non-blank server value can still replace it in
        // initAppClientConfigFromServer.
        if (StringUtils.isNotBlank(System.getProperty("disable.sameSite"))) {
            sameSiteValue = "disabled";
        } else {
            sameSiteValue = isBeanInject ? initParams.get("SAME_SITE") : filterConfig.getInitParameter("SAME_SITE");
        }

        // 1 初始化appCode
        appCode = isBeanInject ? initParams.get("APP_CODE") : filterConfig.getInitParameter("APP_CODE");
        // APP_CODE is required in both modes, because the app-code ciphers and the pulled config
        // both depend on it.
        if (StringUtils.isBlank(appCode)) {
            throw createContextParamException("APP_CODE", " see https://docs.sso.example/client/config");
        }
        // The decrypt cipher is built here, and the encrypt cipher is built a few steps later from
        // the same appCode.
        appCodeDecryptCipher = SSOEncodeUtil.getCipher(appCode, false);

        // 2 初始化appProfile
        appProfile = isBeanInject ? initParams.get("APP_PROFILE") : filterConfig.getInitParameter("APP_PROFILE");
        // With no APP_PROFILE given, the profile is "mozi" when SSOFilter's package contains
        // ".mozi." and "group" otherwise; isGroupEnv and the server-URL handling depend on it.
        if (StringUtils.isBlank(appProfile)) {
            if (SSOFilter.class.getPackage().getName().contains(".mozi.")) {
                appProfile = "mozi";
            } else {
                appProfile = "group";
            }
        }

        // Hands the resolved profile to the log client before any config is pulled.
        LogClient.setAppProfile(appProfile);

        // 第二次get，用于加密APP_CODE
        appCodeEncryptCipher = SSOEncodeUtil.getCipher(appCode, true);

        // Returning null tells PullConfUtil that the environment came from LOGIN_ENV; otherwise
        // the local config, tagged with appCode, goes along with the first pull.
        if (loginEnvExists) {
            // 有loginEnv
            return null;
        } else {
            // 否则，初始化本地配置
            AppClientConfig localConfig = generateAppClientConfigFromLocalConfig(filterConfig, initParams);
            localConfig.setAppCode(appCode);
            return localConfig;
        }
    }

    /**
     * 初始化appClientConfig
     *
     * @param appConf
     * @throws ServletException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    private static void initAppClientConfig(AppConfig appConf) throws ServletException, ClassNotFoundException, IllegalAccessException, InstantiationException, CertificateException {
        // Rebuilds almost every setting from the pulled config. Several values are required
        // (server URL, app name, client key) and throw ServletException when blank; invalid
        // suffix, prefix or request method values also throw. Steps that throw stop the rebuild
        // partway.
        AppClientConfig conf = appConf.getAppClientConfig();

        // 1 初始化ssoCallback
        String ssoCallbackClass = conf.getSsoCallbackClass();

        // 2 initSsoServerUrl
        ssoServerUrl = conf.getSsoServerUrl();
        // Everything derived below is built from this URL, so a blank value aborts initialization.
        if (StringUtils.isBlank(ssoServerUrl)) {
            throw appConfNotEmpty("SSO_SERVER_URL");
        }
        ssoInnerUrl = conf.getSsoInnerUrl();


        // mozi环境
        if ("mozi".equals(appProfile)) {
            // 预发环境，指定第一个host为登录域名（即指定预发域名为环境域名）
            if ("prepub".equalsIgnoreCase(loginEnv) && ConfigUtil.getPrepubHostList() != null && !ConfigUtil.getPrepubHostList().isEmpty()) {
                // In the mozi profile under prepub, the first prepub host replaces the pulled
                // server URL, and a blank inner URL is then filled with the current domain.
                ssoServerUrl = ConfigUtil.getPrepubHostList().get(0);
            }

            // 线上或预发环境
            // 1、如果存在内网域名，则优先取内网域名返回
            // 2、如果不存在内网域名，则取环境域名
            if (StringUtils.isBlank(ssoInnerUrl)) {
                // 获取当前环境域名
                ssoInnerUrl = PullConfUtil.getCurrentDomain();
            }
        }

        // 2 initSsoApiUrl
        ssoTokenApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/sso/communicate.json";
        validateRefreshTokenApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/sso/validateRefreshToken.json";
        bucSsoTokenApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/ssoToken/validateSsoToken.json";
        dingtalkCodeApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/ssoToken/validateDingtalkCode.json";
        syncDingtalkCodeApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/ssoToken/syncDingtalkCode.json";
        ssoTicketApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/ssoToken/generateOneTimeSsoTokenBySsoToken.json";
        ssoTicketApiV2 = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/ssoToken/generateSsoTokenBySsoToken.json";
        ssoOAuth2Keys = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/oauth2/v1/keys";
        updateClientVersionUrl = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/updateAppVersion.do";
        pullClientConfUrl = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/client/conf/v2/getConf.json";

        // 3 initOtherUrl
        ssoLogoutUrl = ssoServerUrl + "/ssoLogout.htm";
        // Logout, language refresh, error and login pages are opened by the browser, so they
        // always use ssoServerUrl, never the inner URL.
        ssoRefreshLangUrl = ssoServerUrl + "/ssoRefreshLang.htm";
        // For example, String.format(errorUrl, "E1", "bad") fills id=E1 and msg=bad.
        errorUrl = ssoServerUrl + "/error.htm?id=%1$s&msg=%2$s";

        // 4 init loginUrl
        ssoLoginUrl = ssoServerUrl + "/ssoLogin.htm";

        // 5 other settings
        recoverUserInterval = appConf.getRecoverUserInterval();
        // Unlike most settings, this and recoverUserInterval come from AppConfig itself, not from
        // its AppClientConfig.
        domainSuffix = appConf.getDomainSuffix();

        // 6 初始化AppName
        appName = conf.getAppName();
        // The app name is required because the default cookie names are built from it.
        if (StringUtils.isBlank(appName)) {
            throw appConfNotEmpty("APP_NAME");
        }

        // 7 other settings
        String suffix = conf.getBucRequestSuffix();
        if (StringUtils.isNotBlank(suffix)) {
            // A value such as ".do" or ".action" passes; a value that fails here throws, whereas
            // the local-config reader silently drops it.
            if (!RegexUtil.isMatched(suffix, "^\\.[a-zA-Z]*")) {
                throw appConfIllegal("BUC_REQUEST_SUFFIX", "^\\.[a-zA-Z]*. eg : .do .php .action .htm");
            } else {
                bucRequestSuffix = suffix;
            }
        }

        String prefix = conf.getBucPathPrefix();
        if (StringUtils.isNotBlank(prefix)) {
            //   须以“/”开始，不以“/”结束
            if (!RegexUtil.isMatched(prefix, "^/.*[^/]$")) {
                // For example, "/api" is accepted, while "/api/" and "/" are rejected by the
                // pattern.
                throw appConfIllegal("BUC_PATH_PREFIX", "The 'BUC_PREFIX_PATH' needs to start with '/' and cannot end with '/'.");
            } else {
                prefixPath = prefix;
            }
        }

        // 9 初始化clientKey和clientCookieEncryptCipher和clientCookieDecryptCipher
        clientKey = conf.getClientKey();
        // The client key seeds both cookie ciphers, so a blank key aborts initialization.
        if (StringUtils.isBlank(clientKey)) {
            throw appConfNotEmpty("CLIENT_KEY");
        }
        clientCookieEncryptCipher = SSOEncodeUtil.getCipher(clientKey, true);
        clientCookieDecryptCipher = SSOEncodeUtil.getCipher(clientKey, false);

        // 10 初始化exclusions
        String exclusionStr = conf.getExclusions();
        if (StringUtils.isNotBlank(exclusionStr)) {
            // The text is split on commas with no trimming, so spaces around an entry become part
            // of its pattern.
            exclusions = exclusionStr.split(",");
            exclusionPatterns = RegexUtil.compilePatterns(exclusions);
        }

        String methodExclusionStr = conf.getMethodExclusions();
        if (StringUtils.isNotBlank(methodExclusionStr)) {
            // Upper-cased before splitting; for example, "options,head" becomes {"OPTIONS",
            // "HEAD"}.
            methodExclusions = BucSSOUtil.arrayToSet(methodExclusionStr.toUpperCase().split(","));
        }

        // 11 实例化sso回调方法类
        if (StringUtils.isEmpty(ssoCallbackClass)) {
            // An empty class name selects BucSSOCallBack by default.
            ssoCallback = new BucSSOCallBack();
        } else {
            // A configured name that contains ".sso.client." and ends with one of the three
            // built-in simple names is mapped to the class bundled here, so a name from another
            // client package still loads. For example, "a.b.sso.client.x.DefaultSSOCallback"
            // becomes DefaultSSOCallback's own name.
            if (ssoCallbackClass.contains(".sso.client.")) {
                if (ssoCallbackClass.endsWith(BucSSOCallBack.class.getSimpleName())) {
                    ssoCallbackClass = BucSSOCallBack.class.getName();
                } else if (ssoCallbackClass.endsWith(DefaultSSOCallback.class.getSimpleName())) {
                    ssoCallbackClass = DefaultSSOCallback.class.getName();
                } else if (ssoCallbackClass.endsWith(SimpleSSOCallback.class.getSimpleName())) {
                    ssoCallbackClass = SimpleSSOCallback.class.getName();
                }
            }
            // Needs a public no-argument constructor. Loading or instantiation failures propagate;
            // init wraps them in ServletException, and pullConfig logs them and returns null.
            ssoCallback = (SSOCallback) Class.forName(ssoCallbackClass).newInstance();
        }

        Integer ssoTokenMaxTime = conf.getSsoTokenMaxTime();
        if (ssoTokenMaxTime != null) {
            // Writes a shared static constant, so the new token maximum applies to every user of
            // BucSSOConstants in this class loader.
            BucSSOConstants.TOKEN_MAX_AGE = ssoTokenMaxTime;
        }

        Integer heartBeatTime = conf.getHeartBeatTimePeriod();
        // A period of 300 seconds or less, or none at all, leaves HEART_BEAT_TIME unchanged; for
        // example, 600 becomes 600000.
        if (heartBeatTime != null && heartBeatTime > 300) {
            // 只接受大于300秒的心跳周期，单位换算为毫秒
            BucSSOConstants.HEART_BEAT_TIME = heartBeatTime * 1000;
        }

        // 13 初始化验签请求方式
        String bucRequestMethod = conf.getRequestMethod();
        // The value must be exactly "POST" or "GET", compared case-sensitively, so "post" throws.
        if (StringUtils.isNotBlank(bucRequestMethod)) {
            String[] requestMethods = new String[] {"POST", "GET"};
            if (!ArrayUtils.contains(requestMethods, bucRequestMethod)) {
                throw appConfIllegal("REQUEST_METHOD", "POST|GET. eg : .do .php .action .htm");
            } else {
                setBucRequestMethod(bucRequestMethod);
            }
        }

        // Reset on each full update, so a config without the flag disables checking even if an
        // earlier pull enabled it.
        ssoCheckEnable = false;
        String ssoCheckEnableStr = conf.getSsoCheckEnable();
        if (StringUtils.isNotBlank(ssoCheckEnableStr)) {
            ssoCheckEnable = "true".equalsIgnoreCase(ssoCheckEnableStr);
        }
        if (ssoCheckEnable) {
            if (conf.getSsoCheckTimePeriod() != null) {
                ssoCheckTimePeriod = String.valueOf(conf.getSsoCheckTimePeriod());
            }
            localLoginUrl = conf.getLocalLoginUrl();
            ssoCheckUrl = conf.getSsoCheckUrl();
            ssoCheckValue = conf.getSsoCheckValue();
        }

        // From here on, most settings are copied as-is and overwritten even with null, unlike the
        // exclusions and URI patterns, which keep earlier values when their source is blank.
        ssoCookieDomain = conf.getSsoCookieDomain();

        ssoGroupName = conf.getSsoGroupName();

        returnUserExtendInfo = conf.getReturnUserExtendInfo();

        // 18 初始化 http302JsonResponse
        http302JsonResponse = conf.getHttp302JsonResponse();

        // 19 初始化 http302JsonpResponse
        http302JsonpResponse = conf.getHttp302JsonpResponse();

        // 20 初始化http302JsonUri值
        String http302JsonUri = conf.getHttp302JsonUri();

        if (StringUtils.isNotBlank(http302JsonUri)) {
            // The comma-separated URIs are compiled through RegexUtil; for a blank value the
            // previous patterns are kept.
            http302JsonUriPatterns = RegexUtil.compilePatterns(http302JsonUri.split(","));
        }

        // 21 初始化http302JsonpUri值
        String http302JsonpUri = conf.getHttp302JsonpUri();

        if (StringUtils.isNotBlank(http302JsonpUri)) {
            http302JsonpUriPatterns = RegexUtil.compilePatterns(http302JsonpUri.split(","));
        }

        // 21 init appServer
        appServer = conf.getAppServer();

        // 22 init appPort
        if (conf.getAppPort() != null) {
            // The port is stored as a string; a null port keeps the previous value.
            appPort = String.valueOf(conf.getAppPort());
        }

        // 23 init contextPath
        contextPath = conf.getContextPath();

        // 24 编码
        encoding = conf.getEncoding();

        // 25 init app
        appRequestSchema = conf.getAppRequestSchema();

        // 26 corpIdCheckEnable
        corpCheckEnable = conf.getCorpCheckEnable();

        // 27 json text
        http302JsonText = conf.getHttp302JsonText();

        // 28 jsonp text
        http302JsonpText = conf.getHttp302JsonpText();

        // 29 dingding login
        dingLoginEnable = conf.getDingLoginEnable();
        // These four fields are copied without checks; getDingLoginClientId adds the extra-config
        // fallback for a blank client id.
        dingLoginClientId = conf.getDingLoginClientId();
        dingLoginCorpId = conf.getDingLoginCorpId();
        fastDingLoginEnable = conf.getFastDingLoginEnable();

        // 30 actualSchemeHeader
        actualSchemeHeader = conf.getActualSchemeHeader();

        // 31 是否取消ssoCookie的httpOnly
        ssoCookieInsecure = conf.getSsoCookieInsecure();

        // 32 是否取消ssoCookie的secure
        ssoCookieSecure = conf.getSsoCookieSecure();

        // 33 自定义配置
        ssoExtraConfig = parseToMap(conf.getSsoExtraConfig());
        
        // 34 oauth2 issuer
        oauthIssuer = conf.getOauthIssuer();

        // 35 idToken自动刷新
        idTokenAutoRefresh = conf.getIdTokenAutoRefresh();

        // 36 获取idToken Header name
        idTokenResponseHeader = conf.getIdTokenResponseHeader();

        // 36 publicKey
        x509Certificate = CertificateUtils.loadX509Certificate(conf.getPublicKey());

        // 37 refreshToken
        refreshTokenEnable = conf.getRefreshTokenEnable();

        // 38 URI中key安全
        illegalKeyInUri = conf.getIllegalKeyInUri();

        // 39 from server
        initAppClientConfigFromServer(appConf);

        // SPI services are loaded last, after the server-side cookie settings, and re-scanned on
        // every full update. Each list is null when no implementation is registered, so callers of
        // getRedirectors must allow null.
        redirectors = loadSpiServices(Redirector.class);
        
        // Inheritors are loaded and sorted by getOrder the same way as the redirectors.
        inheritors = loadSpiServices(SSOInheritor.class);
    }

    /**
     * Accepts either a JSON object (text wrapped in braces) or key=value pairs joined by "&". For
     * example, "a=1&b=2" gives {a:"1", b:"2"}, "a=1=2" is dropped because it splits into three
     * parts, and "c=" is dropped because split leaves one part. Blank input or any parse error
     * yields null.
     */
    private static Map<String, Object> parseToMap(String config) {
        if (StringUtils.isBlank(config)) {
            return null;
        }
        try {
            if (config.startsWith("{") && config.endsWith("}")) {
                return (Map<String, Object>)JSON.parseObject(config, Map.class);
            }

            // key1=value1&key2=value2 格式
            String[] array = config.split("&");
            // Sized by the pair count so the map does not need to grow while filling.
            Map<String, Object> map = new HashMap<String, Object>(array.length);
            for (String each : array) {
                String[] kvArray = each.split("=");
                // Only exact two-part pairs are kept, with the key and value trimmed.
                if (kvArray.length == 2) {
                    map.put(kvArray[0].trim(), kvArray[1].trim());
                }
            }
            return map;
        } catch (Exception e) {
            log.error("error config value: " + config);
            return null;
        }
    }

    /**
     * Applies the subset of settings that pullConfig refreshes on a partial update. Regexes are
     * overwritten every time, even with null, while the attribute values change only when the
     * server sends non-blank text, so local or earlier values survive.
     */
    private static void initAppClientConfigFromServer(AppConfig appConf) {
        AppClientConfig conf = appConf.getAppClientConfig();

        checkSameSiteRegex = conf.getCheckSameSiteRegex();
        checkUnSameSiteRegex = conf.getCheckUnSameSiteRegex();
        if (StringUtils.isNotBlank(conf.getSameSiteValue())) {
            sameSiteValue = conf.getSameSiteValue();
        }

        checkPriorityRegex = conf.getCheckPriorityRegex();
        checkUnPriorityRegex = conf.getCheckUnPriorityRegex();
        if (StringUtils.isNotBlank(conf.getPriorityValue())) {
            priorityValue = conf.getPriorityValue();
        }

        checkPartitionedRegex = conf.getCheckPartitionedRegex();
        checkUnPartitionedRegex = conf.getCheckUnPartitionedRegex();
        if (StringUtils.isNotBlank(conf.getPartitionedValue())) {
            partitionedValue = conf.getPartitionedValue();
        }

        if(StringUtils.isNotBlank(conf.getClearCookieEnabled())) {
            // Boolean.parseBoolean makes only "true", in any case, enable clearing; for example,
            // "yes" or "1" disables it. A blank value keeps the current flag.
            clearCookieEnabled = Boolean.parseBoolean(conf.getClearCookieEnabled());
        }
        
    }

    /**
     * Uses the standard ServiceLoader for the given SPI interface and sorts the results by
     * ascending getOrder. Collections.sort is stable, so equal orders keep their discovery order.
     * Returns null both when none is registered and when loading throws an Exception.
     */
    private static <T extends Ordered> List<T> loadSpiServices(Class<T> clazz) {
        try {
            ServiceLoader<T> serviceLoader = ServiceLoader.load(clazz);
            Iterator<T> services = serviceLoader.iterator();
            if (!services.hasNext()) {
                return null;
            }
            List<T> list = new LinkedList<T>();
            while (services.hasNext()) {
                list.add(services.next());
            }
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T o1, T o2) {
                    return (o1.getOrder() < o2.getOrder()) ? -1 : (o1.getOrder() > o2.getOrder()) ? 1 : 0;
                }
            });

            for (Object each : list) {
                String logMsg = new StringBuilder("SSO SDK spi service '").append(clazz.getName()).append("' => '").append(each.getClass().getName()).append("' loaded.").toString();
                log.info(logMsg);
                // Each loaded service is reported both to the logger and to standard output.
                System.out.println(logMsg);
            }

            return list;
        } catch (Exception e) {
            log.error("Load service '" + clazz.getName() + "' error", e);
        }
        return null;
    }

    /**
     * Infers the environment by substring matching against fixed host names: the online hosts are
     * checked first, then the daily hosts. "prepub" is never inferred, and an unmatched or blank
     * URL returns null, which makes initFilterParam throw.
     */
    private static String getLoginEnvBySSOServerUrl(String ssoServerUrl) {
        String loginEnv = null;
        if (StringUtils.isNotBlank(ssoServerUrl)) {
            if (ssoServerUrl.contains("login.corp.example") || ssoServerUrl.contains("login-idc.corp.example") || ssoServerUrl.contains("login-inside.corp.example") || ssoServerUrl.contains("passport.corp.example")) {
                loginEnv = "online";
            } else if (ssoServerUrl.contains("login-test.corp.example") || ssoServerUrl.contains("passport.corp-test.example")) {
                loginEnv = "daily";
            }

            if (StringUtils.isNotBlank(loginEnv)) {
                log.warn("Init SSOFilter, but LOGIN_ENV is null, set to \"" + loginEnv + "\", because SSO_SERVER_URL is " + ssoServerUrl + ", see: https://docs.sso.example/client/config");
            }
        }
        return loginEnv;
    }

    /**
     * Reads the same settings from init parameters or the injected map when LOGIN_ENV is absent.
     * Unlike initAppClientConfig, invalid suffix, prefix or request-method values are silently
     * left null here rather than throwing, and unparsable numbers are skipped.
     */
    private static AppClientConfig generateAppClientConfigFromLocalConfig(FilterConfig filterConfig, Map<String, String> initParams) throws Exception {
        AppClientConfig localConfig = new AppClientConfig();
        // 判断初始化是使用容器提供的，还是使用业务方注入的
        boolean isBeanInject = initParams != null;

        String ssoServerUrl = isBeanInject ? initParams.get("SSO_SERVER_URL") : filterConfig.getInitParameter("SSO_SERVER_URL");
        localConfig.setSsoServerUrl(ssoServerUrl);

        String ssoInnerUrl = isBeanInject ? initParams.get("SSO_INNER_URL") : filterConfig.getInitParameter("SSO_INNER_URL");
        localConfig.setSsoInnerUrl(ssoInnerUrl);

        String appName = isBeanInject ? initParams.get("APP_NAME") : filterConfig.getInitParameter("APP_NAME");
        localConfig.setAppName(appName);

        String bucRequestSuffix = null;
        String suffix = isBeanInject ? initParams.get("BUC_REQUEST_SUFFIX") : filterConfig.getInitParameter("BUC_REQUEST_SUFFIX");
        if (StringUtils.isNotBlank(suffix)) {
            if (RegexUtil.isMatched(suffix, "^\\.[a-zA-Z]*")) {
                bucRequestSuffix = suffix;
            }
        }
        localConfig.setBucRequestSuffix(bucRequestSuffix);

        String prefixPath = null;
        String prefix = isBeanInject ? initParams.get("BUC_PATH_PREFIX") : filterConfig.getInitParameter("BUC_PATH_PREFIX");
        if (StringUtils.isNotBlank(prefix)) {
            //   须以“/”开始，不以“/”结束
            
            if (RegexUtil.isMatched(prefix, "^/.*[^/]$")) {
                prefixPath = prefix;
            }
        }
        localConfig.setBucPathPrefix(prefixPath);

        String clientKey = isBeanInject ? initParams.get("CLIENT_KEY") : filterConfig.getInitParameter("CLIENT_KEY");
        localConfig.setClientKey(clientKey);

        String exclusionStr = isBeanInject ? initParams.get("EXCLUSIONS") : filterConfig.getInitParameter("EXCLUSIONS");
        localConfig.setExclusions(exclusionStr);

        String ssoCallbackClass = isBeanInject ? initParams.get("SSO_CALLBACK_CLASS") : filterConfig.getInitParameter("SSO_CALLBACK_CLASS");
        // An empty SSO_CALLBACK_CLASS is stored as BucSSOCallBack's name, so the pulled config
        // always carries an explicit class.
        if (StringUtils.isEmpty(ssoCallbackClass)) {
            ssoCallbackClass = BucSSOCallBack.class.getName();
        }
        localConfig.setSsoCallbackClass(ssoCallbackClass);

        String ssoTokenMaxTime = isBeanInject ? initParams.get("SSO_TOKEN_MAX_TIME") : filterConfig.getInitParameter("SSO_TOKEN_MAX_TIME");
        if (StringUtils.isNotBlank(ssoTokenMaxTime)) {
            try {
                // A non-numeric value logs a warning and leaves the maximum unset.
                localConfig.setSsoTokenMaxTime(Integer.parseInt(ssoTokenMaxTime));
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        }

        String heartBeatTime = isBeanInject ? initParams.get("HEART_BEAT_TIME_PERIOD") : filterConfig.getInitParameter("HEART_BEAT_TIME_PERIOD");
        if (StringUtils.isNotBlank(heartBeatTime)) {
            try {
                localConfig.setHeartBeatTimePeriod(Integer.parseInt(heartBeatTime));
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        }

        String bucRequestMethod = isBeanInject ? initParams.get("REQUEST_METHOD") : filterConfig.getInitParameter("REQUEST_METHOD");
        if (StringUtils.isNotBlank(bucRequestMethod)) {
            String[] requestMethods = new String[] {"POST", "GET"};
            if (ArrayUtils.contains(requestMethods, bucRequestMethod)) {
                localConfig.setRequestMethod(bucRequestMethod);
            }
        }

        boolean ssoCheckEnable = false;
        String ssoCheckEnableStr = isBeanInject ? initParams.get("SSO_CHECK_ENABLE") : filterConfig.getInitParameter("SSO_CHECK_ENABLE");
        if (StringUtils.isNotBlank(ssoCheckEnableStr)) {
            ssoCheckEnable = "true".equalsIgnoreCase(ssoCheckEnableStr);
        }
        // The flag is stored as the text "true" or "false", matching how initAppClientConfig reads
        // it back.
        localConfig.setSsoCheckEnable(String.valueOf(ssoCheckEnable));

        if (ssoCheckEnable) {
            String ssoCheckTimePeriod = isBeanInject ? initParams.get("SSO_CHECK_TIME_PERIOD") : filterConfig.getInitParameter("SSO_CHECK_TIME_PERIOD");
            try {
                // Integer.valueOf throws NumberFormatException for both null and non-numeric text,
                // so a missing or bad period just stays unset.
                localConfig.setSsoCheckTimePeriod(Integer.valueOf(ssoCheckTimePeriod));
            } catch (final NumberFormatException e) {

            }

            String localLoginUrl = isBeanInject ? initParams.get("LOCAL_LOGIN_URL") : filterConfig.getInitParameter("LOCAL_LOGIN_URL");
            localConfig.setLocalLoginUrl(localLoginUrl);

            String ssoCheckUrl = isBeanInject ? initParams.get("SSO_CHECK_URL") : filterConfig.getInitParameter("SSO_CHECK_URL");
            localConfig.setSsoCheckUrl(ssoCheckUrl);

            String ssoCheckValue = isBeanInject ? initParams.get("SSO_CHECK_VALUE") : filterConfig.getInitParameter("SSO_CHECK_VALUE");
            localConfig.setSsoCheckValue(ssoCheckValue);
        }

        String ssoCookieDomain = isBeanInject ? initParams.get("SSO_COOKIE_DOMAIN") : filterConfig.getInitParameter("SSO_COOKIE_DOMAIN");
        localConfig.setSsoCookieDomain(ssoCookieDomain);

        String ssoGroupName = isBeanInject ? initParams.get("SSO_GROUP_NAME") : filterConfig.getInitParameter("SSO_GROUP_NAME");
        localConfig.setSsoGroupName(ssoGroupName);

        String returnUserExtendInfo = isBeanInject ? initParams.get("RETURN_USER_EXTEND_INFO") : filterConfig.getInitParameter("RETURN_USER_EXTEND_INFO");
        localConfig.setReturnUserExtendInfo(returnUserExtendInfo);

        String http302JsonResponse = isBeanInject ? initParams.get("HTTP_302_JSON_RESPONSE") : filterConfig.getInitParameter("HTTP_302_JSON_RESPONSE");
        localConfig.setHttp302JsonResponse(http302JsonResponse);

        String http302JsonpResponse = isBeanInject ? initParams.get("HTTP_302_JSONP_RESPONSE") : filterConfig.getInitParameter("HTTP_302_JSONP_RESPONSE");
        localConfig.setHttp302JsonpResponse(http302JsonpResponse);

        String appServer = isBeanInject ? initParams.get("APP_SERVER") : filterConfig.getInitParameter("APP_SERVER");
        localConfig.setAppServer(appServer);

        String appPort = isBeanInject ? initParams.get("APP_PORT") : filterConfig.getInitParameter("APP_PORT");
        try {
            // A missing APP_PORT also raises NumberFormatException here and leaves the port unset.
            localConfig.setAppPort(Integer.valueOf(appPort));
        } catch (final NumberFormatException e) {

        }

        String contextPath = isBeanInject ? initParams.get("CONTEXT_PATH") : filterConfig.getInitParameter("CONTEXT_PATH");
        localConfig.setContextPath(contextPath);

        String encoding = isBeanInject ? initParams.get("ENCODING") : filterConfig.getInitParameter("ENCODING");
        localConfig.setEncoding(encoding);

        String appRequestSchema = isBeanInject ? initParams.get("APP_REQUEST_SCHEMA") : filterConfig.getInitParameter("APP_REQUEST_SCHEMA");
        localConfig.setAppRequestSchema(appRequestSchema);

        return localConfig;
    }

    /**
     * Makes server-relative API paths absolute. A path starting with "/" gets the inner URL, or
     * the server URL when the inner one is blank, as its prefix; for example, "/rpc/x.json" with
     * server S gives S + "/rpc/x.json". Blank or already absolute values are returned unchanged.
     */
    public static String getCompatibleApiUrl(String apiUrl) {
        if (StringUtils.isBlank(apiUrl)) {
            return apiUrl;
        } else if (apiUrl.startsWith("/")) {
            return (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + apiUrl;
        } else {
            return apiUrl;
        }
    }

    /**
     * 拉取登录中心配置信息
     *
     * @param fullUpdate 是否做全量更新
     * @return 拉取到的配置，失败时为null
     */
    public static AppConfig pullConfig(boolean fullUpdate) {
        try {
            // A null ssoServerUrl means initAppClientConfig never got past its first check, so
            // this pull must be a full one.
            boolean isInit = (ssoServerUrl == null);
            AppConfig appConf = PullConfUtil.getAppConf(isInit);
            if (fullUpdate || isInit) {
                // 初始化操作 或者 全量更新
                initAppClientConfig(appConf);
            } else {
                // 部分配置信息的更新
                initAppClientConfigFromServer(appConf);
            }
            return appConf;
        } catch (Exception e) {
            // Any failure, including one raised by the full rebuild, is only logged; callers see
            // null and the previous settings stay in place.
            log.error("pullConfig error", e);
            return null;
        }
    }

    /**
     * 校验环境是否初始化完成
     */
    public static void checkEnv() {
        // A non-null callback means a full initialization reached its callback step, so no pull is
        // needed.
        if (getSsoCallback() != null) {
            // 已初始化
            return;
        }

        // 来一次全量更新；如果仍未初始化，就直接抛出异常
        FilterManager.pullConfig(true);
        // One full pull is attempted; if the callback is still unset afterwards, the filter cannot
        // work, and this throws.
        if (FilterManager.getSsoCallback() == null) {
            throw new IllegalStateException("SSOFilter init failed");
        }
    }

    /**
     * Returns false outside the group profile. Inside it, the feature is on when the value
     * (including the extra-config fallback) is blank or exactly "T"; for example, "F" under
     * "group" gives false.
     */
    public static boolean isRootRefreshTokenEnabled() {
        if (!isGroupEnv()) {
            return false;
        }
        return StringUtils.isBlank(getRefreshTokenEnable()) || "T".equals(getRefreshTokenEnable());
    }

    public static boolean isGroupEnv() {
        // The comparison is case-sensitive; initFilterParam defaults the profile to "group" unless
        // SSOFilter's package contains ".mozi.".
        return "group".equals(FilterManager.getAppProfile());
    }

    public static String getSsoTicketApi() {
        return FilterManager.ssoTicketApi;
    }
    

    public static String getSsoTicketApiV2() {
        return FilterManager.ssoTicketApiV2;
    }

    public static String getSsoOAuth2Keys() {
        return FilterManager.ssoOAuth2Keys;
    }

    public static String getBucRequestSuffix() {
        return bucRequestSuffix;
    }

    public static void setBucRequestSuffix(String bucRequestSuffix) {
        FilterManager.bucRequestSuffix = bucRequestSuffix;
    }

    public static String getBucRequestMethod() {
        return bucRequestMethod;
    }

    public static void setBucRequestMethod(String bucRequestMethod) {
        FilterManager.bucRequestMethod = bucRequestMethod;
    }

    public static String getPrefixPath() {
        return prefixPath;
    }

    public static void setPrefixPath(String prefixPath) {
        FilterManager.prefixPath = prefixPath;
    }

    /**
     * Keeps the case the caller supplied, for example "Online", so comparisons against it should
     * ignore case.
     */
    public static String getLoginEnv() {
        return loginEnv;
    }

    public static Cipher getAppCodeDecryptCipher() {
        return appCodeDecryptCipher;
    }

    public static Cipher getAppCodeEncryptCipher() {
        return appCodeEncryptCipher;
    }

    /**
     * True only when getJarVersionFromCL found the client jar under a path containing the checked
     * archive name.
     */
    public static boolean isClientFromSAR() {
        return clientFromSAR;
    }
}
