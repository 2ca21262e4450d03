/*
 * A mutable holder of an app's client settings. Each field has a getter and a setter with no
 * checks, defaults or conversion, so every value starts as null, and switches such as
 * ssoCheckEnable are kept as strings.
 */
package com.alibaba.platform.buc.sso.common.dto;

/**
 * Stand-in for the SSO common library's app client settings: the settings the SSO server
 * holds for one app (CLIENT_CONF_APP), or the local settings sent as LOCAL_CONFIG.
 */
public class AppClientConfig {

    private String actualSchemeHeader;
    private String appCode;
    private String appName;
    private Integer appPort;
    private String appRequestSchema;
    private String appServer;
    private String bucPathPrefix;
    private String bucRequestSuffix;
    private String checkPartitionedRegex;
    private String checkPriorityRegex;
    private String checkSameSiteRegex;
    private String checkUnPartitionedRegex;
    private String checkUnPriorityRegex;
    private String checkUnSameSiteRegex;
    private String clearCookieEnabled;
    private String clientKey;
    private String contextPath;
    private String corpCheckEnable;
    private String dingLoginClientId;
    private String dingLoginCorpId;
    private String dingLoginEnable;
    private String encoding;
    private String exclusions;
    private String fastDingLoginEnable;
    private Integer heartBeatTimePeriod;
    private String http302JsonResponse;
    private String http302JsonText;
    private String http302JsonUri;
    private String http302JsonpResponse;
    private String http302JsonpText;
    private String http302JsonpUri;
    private String idTokenAutoRefresh;
    private String idTokenResponseHeader;
    private String illegalKeyInUri;
    private String localLoginUrl;
    private String methodExclusions;
    private String oauthIssuer;
    private String partitionedValue;
    private String priorityValue;
    private String publicKey;
    private String refreshTokenEnable;
    private String requestMethod;
    private String returnUserExtendInfo;
    private String sameSiteValue;
    private String ssoCallbackClass;
    private String ssoCheckEnable;
    private Integer ssoCheckTimePeriod;
    private String ssoCheckUrl;
    private String ssoCheckValue;
    private String ssoCookieDomain;
    private String ssoCookieInsecure;
    private String ssoCookieSecure;
    private String ssoExtraConfig;
    private String ssoGroupName;
    private String ssoInnerUrl;
    private String ssoServerUrl;
    private Integer ssoTokenMaxTime;

    public String getActualSchemeHeader() {
        return actualSchemeHeader;
    }

    public void setActualSchemeHeader(String actualSchemeHeader) {
        this.actualSchemeHeader = actualSchemeHeader;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Integer getAppPort() {
        return appPort;
    }

    public void setAppPort(Integer appPort) {
        this.appPort = appPort;
    }

    public String getAppRequestSchema() {
        return appRequestSchema;
    }

    public void setAppRequestSchema(String appRequestSchema) {
        this.appRequestSchema = appRequestSchema;
    }

    public String getAppServer() {
        return appServer;
    }

    public void setAppServer(String appServer) {
        this.appServer = appServer;
    }

    public String getBucPathPrefix() {
        return bucPathPrefix;
    }

    public void setBucPathPrefix(String bucPathPrefix) {
        this.bucPathPrefix = bucPathPrefix;
    }

    public String getBucRequestSuffix() {
        return bucRequestSuffix;
    }

    public void setBucRequestSuffix(String bucRequestSuffix) {
        this.bucRequestSuffix = bucRequestSuffix;
    }

    public String getCheckPartitionedRegex() {
        return checkPartitionedRegex;
    }

    public void setCheckPartitionedRegex(String checkPartitionedRegex) {
        this.checkPartitionedRegex = checkPartitionedRegex;
    }

    public String getCheckPriorityRegex() {
        return checkPriorityRegex;
    }

    public void setCheckPriorityRegex(String checkPriorityRegex) {
        this.checkPriorityRegex = checkPriorityRegex;
    }

    public String getCheckSameSiteRegex() {
        return checkSameSiteRegex;
    }

    public void setCheckSameSiteRegex(String checkSameSiteRegex) {
        this.checkSameSiteRegex = checkSameSiteRegex;
    }

    public String getCheckUnPartitionedRegex() {
        return checkUnPartitionedRegex;
    }

    public void setCheckUnPartitionedRegex(String checkUnPartitionedRegex) {
        this.checkUnPartitionedRegex = checkUnPartitionedRegex;
    }

    public String getCheckUnPriorityRegex() {
        return checkUnPriorityRegex;
    }

    public void setCheckUnPriorityRegex(String checkUnPriorityRegex) {
        this.checkUnPriorityRegex = checkUnPriorityRegex;
    }

    public String getCheckUnSameSiteRegex() {
        return checkUnSameSiteRegex;
    }

    public void setCheckUnSameSiteRegex(String checkUnSameSiteRegex) {
        this.checkUnSameSiteRegex = checkUnSameSiteRegex;
    }

    public String getClearCookieEnabled() {
        return clearCookieEnabled;
    }

    public void setClearCookieEnabled(String clearCookieEnabled) {
        this.clearCookieEnabled = clearCookieEnabled;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getCorpCheckEnable() {
        return corpCheckEnable;
    }

    public void setCorpCheckEnable(String corpCheckEnable) {
        this.corpCheckEnable = corpCheckEnable;
    }

    public String getDingLoginClientId() {
        return dingLoginClientId;
    }

    public void setDingLoginClientId(String dingLoginClientId) {
        this.dingLoginClientId = dingLoginClientId;
    }

    public String getDingLoginCorpId() {
        return dingLoginCorpId;
    }

    public void setDingLoginCorpId(String dingLoginCorpId) {
        this.dingLoginCorpId = dingLoginCorpId;
    }

    public String getDingLoginEnable() {
        return dingLoginEnable;
    }

    public void setDingLoginEnable(String dingLoginEnable) {
        this.dingLoginEnable = dingLoginEnable;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getExclusions() {
        return exclusions;
    }

    public void setExclusions(String exclusions) {
        this.exclusions = exclusions;
    }

    public String getFastDingLoginEnable() {
        return fastDingLoginEnable;
    }

    public void setFastDingLoginEnable(String fastDingLoginEnable) {
        this.fastDingLoginEnable = fastDingLoginEnable;
    }

    public Integer getHeartBeatTimePeriod() {
        return heartBeatTimePeriod;
    }

    public void setHeartBeatTimePeriod(Integer heartBeatTimePeriod) {
        this.heartBeatTimePeriod = heartBeatTimePeriod;
    }

    public String getHttp302JsonResponse() {
        return http302JsonResponse;
    }

    public void setHttp302JsonResponse(String http302JsonResponse) {
        this.http302JsonResponse = http302JsonResponse;
    }

    public String getHttp302JsonText() {
        return http302JsonText;
    }

    public void setHttp302JsonText(String http302JsonText) {
        this.http302JsonText = http302JsonText;
    }

    public String getHttp302JsonUri() {
        return http302JsonUri;
    }

    public void setHttp302JsonUri(String http302JsonUri) {
        this.http302JsonUri = http302JsonUri;
    }

    public String getHttp302JsonpResponse() {
        return http302JsonpResponse;
    }

    public void setHttp302JsonpResponse(String http302JsonpResponse) {
        this.http302JsonpResponse = http302JsonpResponse;
    }

    public String getHttp302JsonpText() {
        return http302JsonpText;
    }

    public void setHttp302JsonpText(String http302JsonpText) {
        this.http302JsonpText = http302JsonpText;
    }

    public String getHttp302JsonpUri() {
        return http302JsonpUri;
    }

    public void setHttp302JsonpUri(String http302JsonpUri) {
        this.http302JsonpUri = http302JsonpUri;
    }

    public String getIdTokenAutoRefresh() {
        return idTokenAutoRefresh;
    }

    public void setIdTokenAutoRefresh(String idTokenAutoRefresh) {
        this.idTokenAutoRefresh = idTokenAutoRefresh;
    }

    public String getIdTokenResponseHeader() {
        return idTokenResponseHeader;
    }

    public void setIdTokenResponseHeader(String idTokenResponseHeader) {
        this.idTokenResponseHeader = idTokenResponseHeader;
    }

    public String getIllegalKeyInUri() {
        return illegalKeyInUri;
    }

    public void setIllegalKeyInUri(String illegalKeyInUri) {
        this.illegalKeyInUri = illegalKeyInUri;
    }

    public String getLocalLoginUrl() {
        return localLoginUrl;
    }

    public void setLocalLoginUrl(String localLoginUrl) {
        this.localLoginUrl = localLoginUrl;
    }

    public String getMethodExclusions() {
        return methodExclusions;
    }

    public void setMethodExclusions(String methodExclusions) {
        this.methodExclusions = methodExclusions;
    }

    public String getOauthIssuer() {
        return oauthIssuer;
    }

    public void setOauthIssuer(String oauthIssuer) {
        this.oauthIssuer = oauthIssuer;
    }

    public String getPartitionedValue() {
        return partitionedValue;
    }

    public void setPartitionedValue(String partitionedValue) {
        this.partitionedValue = partitionedValue;
    }

    public String getPriorityValue() {
        return priorityValue;
    }

    public void setPriorityValue(String priorityValue) {
        this.priorityValue = priorityValue;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getRefreshTokenEnable() {
        return refreshTokenEnable;
    }

    public void setRefreshTokenEnable(String refreshTokenEnable) {
        this.refreshTokenEnable = refreshTokenEnable;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getReturnUserExtendInfo() {
        return returnUserExtendInfo;
    }

    public void setReturnUserExtendInfo(String returnUserExtendInfo) {
        this.returnUserExtendInfo = returnUserExtendInfo;
    }

    public String getSameSiteValue() {
        return sameSiteValue;
    }

    public void setSameSiteValue(String sameSiteValue) {
        this.sameSiteValue = sameSiteValue;
    }

    public String getSsoCallbackClass() {
        return ssoCallbackClass;
    }

    public void setSsoCallbackClass(String ssoCallbackClass) {
        this.ssoCallbackClass = ssoCallbackClass;
    }

    public String getSsoCheckEnable() {
        return ssoCheckEnable;
    }

    public void setSsoCheckEnable(String ssoCheckEnable) {
        this.ssoCheckEnable = ssoCheckEnable;
    }

    public Integer getSsoCheckTimePeriod() {
        return ssoCheckTimePeriod;
    }

    public void setSsoCheckTimePeriod(Integer ssoCheckTimePeriod) {
        this.ssoCheckTimePeriod = ssoCheckTimePeriod;
    }

    public String getSsoCheckUrl() {
        return ssoCheckUrl;
    }

    public void setSsoCheckUrl(String ssoCheckUrl) {
        this.ssoCheckUrl = ssoCheckUrl;
    }

    public String getSsoCheckValue() {
        return ssoCheckValue;
    }

    public void setSsoCheckValue(String ssoCheckValue) {
        this.ssoCheckValue = ssoCheckValue;
    }

    public String getSsoCookieDomain() {
        return ssoCookieDomain;
    }

    public void setSsoCookieDomain(String ssoCookieDomain) {
        this.ssoCookieDomain = ssoCookieDomain;
    }

    public String getSsoCookieInsecure() {
        return ssoCookieInsecure;
    }

    public void setSsoCookieInsecure(String ssoCookieInsecure) {
        this.ssoCookieInsecure = ssoCookieInsecure;
    }

    public String getSsoCookieSecure() {
        return ssoCookieSecure;
    }

    public void setSsoCookieSecure(String ssoCookieSecure) {
        this.ssoCookieSecure = ssoCookieSecure;
    }

    public String getSsoExtraConfig() {
        return ssoExtraConfig;
    }

    public void setSsoExtraConfig(String ssoExtraConfig) {
        this.ssoExtraConfig = ssoExtraConfig;
    }

    public String getSsoGroupName() {
        return ssoGroupName;
    }

    public void setSsoGroupName(String ssoGroupName) {
        this.ssoGroupName = ssoGroupName;
    }

    public String getSsoInnerUrl() {
        return ssoInnerUrl;
    }

    public void setSsoInnerUrl(String ssoInnerUrl) {
        this.ssoInnerUrl = ssoInnerUrl;
    }

    public String getSsoServerUrl() {
        return ssoServerUrl;
    }

    public void setSsoServerUrl(String ssoServerUrl) {
        this.ssoServerUrl = ssoServerUrl;
    }

    public Integer getSsoTokenMaxTime() {
        return ssoTokenMaxTime;
    }

    public void setSsoTokenMaxTime(Integer ssoTokenMaxTime) {
        this.ssoTokenMaxTime = ssoTokenMaxTime;
    }
}
