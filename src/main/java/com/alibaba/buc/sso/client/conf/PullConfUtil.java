/*
 * Pulls the application's client configuration from the SSO server. init must run first to fill
 * the shared request parameters from FilterManager. getAppConfOnInit picks the ConfigUtil host
 * list for FilterManager's login env and tries each host in order. The first host that returns a
 * usable config is moved to the front of that list and recorded as currentDomain, so later pulls
 * start there. Each pull unwraps a JSON envelope and decrypts the model with the app-code cipher.
 * It then maps the model into an AppConfig while updating the static heartbeat values in
 * BucSSOConstants and the log settings in LogConfigHandler.
 */
package com.alibaba.buc.sso.client.conf;

import com.alibaba.buc.sso.client.log.config.LogConfigHandler;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.AppClientConfig;
import com.alibaba.platform.buc.sso.common.dto.AppConfig;
import com.alibaba.platform.buc.sso.common.dto.AppLogConfig;
import com.alibaba.platform.buc.sso.common.tool.HTTPUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PullConfUtil {

    private static final Logger LOG                 = LoggerFactory.getLogger(PullConfUtil.class);
    /**
     * Updated only on a successful pull; a failed round keeps the previous value, and it is null
     * until the first success.
     */
    private static String currentDomain = null;

    /**
     * Shared by every pull and sent on each request; a LOCAL_CONFIG entry, once added, stays for
     * all later pulls.
     */
    private static final Map<String, String> GET_CONF_PARAMS = new HashMap<String, String>();

    public static void init(){
        GET_CONF_PARAMS.put("APP_CODE", FilterManager.getAppCode());
        GET_CONF_PARAMS.put("CLIENT_VERSION", FilterManager.getClientVersion());
        GET_CONF_PARAMS.put("_unit_routeto_center","true");
        GET_CONF_PARAMS.put("CORP_CHECK_ENABLE", "F");
        GET_CONF_PARAMS.put("CLIENT_FROM_SAR", String.valueOf(FilterManager.isClientFromSAR()));
    }

    public static AppConfig getAppConf(boolean isInit) {
        return getAppConfOnInit(isInit, null);
    }

    public static AppConfig getAppConfOnInit(boolean isInit, AppClientConfig localConfig){
        String loginEnv = FilterManager.getLoginEnv();
        String uri = "/rpc/client/conf/v2/getConf.json";
        List<String> ssoDomains = null;
        // Matching ignores case, and any other or null env uses the online list.
        if ("online".equalsIgnoreCase(loginEnv)) {
            ssoDomains = ConfigUtil.getOnlineHostList();
        } else if ("daily".equalsIgnoreCase(loginEnv)) {
            ssoDomains = ConfigUtil.getDailyHostList();
        }else if ("prepub".equalsIgnoreCase(loginEnv)) {
            ssoDomains = ConfigUtil.getPrepubHostList();
        }else {
            ssoDomains = ConfigUtil.getOnlineHostList();
        }

        if (ssoDomains == null) {
            throw new RuntimeException("Environment " + loginEnv + " domain config not found!");
        }
        AppConfig appConfig = null;
        // An empty host list skips the loop and returns null.
        for (int i = 0; i < ssoDomains.size(); i++) {
            String domain = ssoDomains.get(i);
            appConfig = getAppConf(domain + uri, isInit, localConfig, GET_CONF_PARAMS);

            if (appConfig != null) {
                // Swaps the winning host into slot 0, so with [A, B, C], where A fails and B
                // succeeds, the list becomes [B, A, C]. Since the list is ConfigUtil's own, the
                // order persists for the next pull.
                if (i != 0) {
                    synchronized (ssoDomains){
                        String tmp = ssoDomains.get(0);
                        ssoDomains.set(0, domain);
                        ssoDomains.set(i, tmp);
                    }
                }
                currentDomain = domain;
                return appConfig;
            }
        }
        // Reached only when every host failed, so this is null.
        return appConfig;
    }

    /**
     * Exceptions are logged, never thrown. Null means the pull failed: the request, the envelope,
     * or the decrypted model, so that the caller can try the next host.
     */
    public static AppConfig getAppConf(String url, boolean isInit, AppClientConfig localConfig, Map<String, String> params) {
        AppConfig appConfig = null;
        try {
            boolean success = false;
            LOG.debug("start pull sso-client-config, url:" + url);
            // The local config is serialized to JSON, logged masked, then encrypted with the
            // app-code cipher before being sent.
            if (localConfig != null){
                String localConfigStr = JSON.toJSONString(localConfig);
                LOG.info("local config: " + maskConfig(localConfigStr));
                localConfigStr = SSOEncodeUtil.encodeText(FilterManager.getAppCodeEncryptCipher(), localConfigStr);
                GET_CONF_PARAMS.put("LOCAL_CONFIG", localConfigStr);
            }

            String confStr = HTTPUtil.retrieve(url, GET_CONF_PARAMS);

            // success stays false on a blank response, hasError true, content.success false, or a
            // model that does not decrypt to a JSON object; the failure branch below then nulls
            // the result.
            if (StringUtils.isNotBlank(confStr)) {
                JSONObject result = JSON.parseObject(confStr);
                if (!result.getBooleanValue("hasError")) {
                    JSONObject content = (JSONObject) result.get("content");
                    if (content.getBooleanValue("success")) {
                        appConfig = new AppConfig();
                        String encConf = content.getString("model");
                        String strConf = SSOEncodeUtil.decodeText(FilterManager.getAppCodeDecryptCipher(), encConf);
                        JSONObject conf = JSON.parseObject(strConf);
                        if (conf != null){
                            // isInit only controls whether the masked decrypted config is printed
                            // and logged.
                            if (isInit){
                                String message = "pull sso-client-config success, url=" + url + ", result=" + maskConfig(strConf);
                                System.out.println(message);
                                LOG.info(message);
                            }
                            // 客户端心跳时间，sso-server后台配置的时间，服务端优先级大于客户端优先级
                            String heartBeatTimeStr = conf.getString("CLIENT_CONF_HEART_BEAT_TIME");
                            // The server value is in seconds: 60 sets HEART_BEAT_TIME to 60000,
                            // zero or less restores the client-set value, and a missing key leaves
                            // HEART_BEAT_TIME unchanged with -1 here. Non-numeric text throws, so
                            // the whole pull returns null.
                            int serverHeartBeatTime = -1;
                            if (StringUtils.isNotBlank(heartBeatTimeStr)) {
                                serverHeartBeatTime = Integer.valueOf(heartBeatTimeStr);
                                appConfig.setHeartbeatTime(serverHeartBeatTime);
                                if (serverHeartBeatTime > 0){
                                    BucSSOConstants.HEART_BEAT_TIME = serverHeartBeatTime * 1000;
                                } else {
                                    BucSSOConstants.HEART_BEAT_TIME = BucSSOConstants.HEART_BEAT_TIME_CLIENT_SET;
                                }
                            }

                            // Missing or non-boolean text reads as false.
                            boolean isOnline = conf.getBooleanValue("CLIENT_CONF_ISONLINE");
                            appConfig.setOnline(isOnline);

                            appConfig.setCorpCheckEnable(conf.getString("CORP_CHECK_ENABLE"));

                            String recoverUserIntervalStr = conf.getString("RECOVER_USER_INTERVAL");
                            if (StringUtils.isNotBlank(recoverUserIntervalStr)){
                                appConfig.setRecoverUserInterval(Long.parseLong(recoverUserIntervalStr));
                            }

                            appConfig.setDomainSuffix(conf.getString("DOMAIN_SUFFIX"));

                            // The log config takes the online flag and is applied to
                            // LogConfigHandler immediately, before later fields are parsed.
                            String logConf = conf.getString("CLIENT_CONF_APPLOG");
                            if (StringUtils.isNotBlank(logConf)) {
                                AppLogConfig newLogConf = JSON.parseObject(logConf, AppLogConfig.class);
                                newLogConf.setOnline(isOnline);
                                appConfig.setAppLogConfig(newLogConf);
                                LogConfigHandler.updateConf(newLogConf);
                            }
                            String clientConf = conf.getString("CLIENT_CONF_APP");
                            if (StringUtils.isNotBlank(clientConf)) {
                                AppClientConfig appClientConfig = JSON.parseObject(clientConf, AppClientConfig.class);
                                // Only app periods above 300 are kept, in milliseconds (600 gives
                                // 600000). Since the fallback above ran first, a new value takes
                                // effect on a later pull.
                                Integer appHeartBeatTime = appClientConfig.getHeartBeatTimePeriod();
                                if (appHeartBeatTime != null && appHeartBeatTime > 300){
                                    BucSSOConstants.HEART_BEAT_TIME_CLIENT_SET = appHeartBeatTime * 1000;
                                }
                                // A positive server heartbeat replaces the app's own period in the
                                // returned config.
                                if (serverHeartBeatTime > 0) {
                                    appClientConfig.setHeartBeatTimePeriod(serverHeartBeatTime);
                                }
                                appConfig.setAppClientConfig(appClientConfig);
                            }
                            success = true;
                        }
                    }
                }
            }
            if(!success) {
                appConfig = null;
                String message = "pull sso-client-conf fail, loginEnv:" + FilterManager.getLoginEnv()
                        + ", appProfile:" + FilterManager.getAppProfile() + " url: " + url
                        + ", http response: " + confStr;
                System.out.println(message);
                LOG.error(message);
            }
        } catch (Exception e) {
            appConfig = null;
            e.printStackTrace();
            String message = "pull sso-client-conf fail, loginEnv:" + FilterManager.getLoginEnv()
                    + ", appProfile:" + FilterManager.getAppProfile() + " url: " + url
                    + ", reason: " + e.getMessage();
            LOG.error(message);
            System.out.println(message);
        }
        return appConfig;
    }

    /**
     * Each pattern matches from the key's quoted value up to the next comma, and the replacement
     * re-adds the closing quote: {"appCode":"x1","b":1} becomes {"appCode":"******","b":1}. Blank
     * input is returned unchanged.
     */
    private static final String maskConfig(String config) {
        if (StringUtils.isNotBlank(config)) {
            return config.replaceAll("appCode\":\"[^,]*", "appCode\":\"******\"")
                .replaceAll("clientKey\":\"[^,]*", "clientKey\":\"******\"")
                .replaceAll("aliyunAccessId\":\"[^,]*", "aliyunAccessId\":\"******\"")
                .replaceAll("aliyunAccessKey\":\"[^,]*", "aliyunAccessKey\":\"******\"");
        }
        return config;
    }

	/**
	 * Returns the host that answered the latest successful pull.
	 */
	public static String getCurrentDomain() {
		return currentDomain;
	}
}
