/*
 * Resolves the SSO server host lists for the daily, online and prepub login environments, plus the
 * project version, into static fields. init chooses which lists to fill from the app profile. Each
 * host value is looked up through system properties, then the optional classpath file
 * sso-sdk-config.properties, then the classpath file sso.properties, and finally a built-in
 * string. The getters only return what init stored, so init must run first. Before that, the lists
 * are empty and projectVersion is null. PullConfUtil reads these lists and may reorder them.
 */
package com.alibaba.buc.sso.client.conf;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load configuration,
 */
public class ConfigUtil {
    private static final Logger LOG = LoggerFactory.getLogger(ConfigUtil.class);

    /**
     * Built-in comma-separated fallbacks, used only when no property supplies a value for the
     * matching key.
     */
    private static String           dailyHosts       = "https://login-test.corp.example";
	private static String           onlineHosts      = "https://login.corp.example,https://login-idc.corp.example,https://login-inside.corp.example";
	private static String           cloudHosts = "https://passport.region-a.cloud.example";
	private static String           cloudHb2Hosts = "http://passport-dev.region-b.cloud.example";
	private static String           cloudIbHosts = "http://passport.region-c.cloud.example";
    private static String moziDailyHosts = "https://tenant-login.corp-test.example";
	private static String           moziHosts = "https://tenant-login.corp.example";
    private static String           moziPrepubHosts    = "https://pre-tenant-login.corp.example";

    // 日常（多个）
    private static List<String> dailyHostList = new LinkedList<String>();
    // 线上（多个）
    private static List<String> onlineHostList = new LinkedList<String>();

    /**
     * Filled only for the "mozi" profile; for other profiles it stays empty and getPrepubHostList
     * falls back to the online list.
     */
    private static List<String> prepubHostList = new LinkedList<String>();

    private static String           projectVersion;

    /**
     * Any failure, such as an IOException while reading a properties file, is rethrown wrapped in
     * a RuntimeException. Profiles that set only onlineHostList leave the other lists as they
     * were.
     */
    public static void init(String appProfile) throws RuntimeException {
        try {
            Properties defaultProperties = loadDefaultProperties();
            Properties customProperties = loadCustomProperties();
            if("cloud".equals(appProfile)){
                onlineHostList = loadHostList(defaultProperties, customProperties, "sso.cloud.hosts", cloudHosts);
            }else if("cloud-hb2".equals(appProfile)){
                onlineHostList = loadHostList(defaultProperties, customProperties, "sso.cloud.hb2.hosts", cloudHb2Hosts);
            } else if("cloud-ib".equals(appProfile)){
                onlineHostList = loadHostList(defaultProperties, customProperties, "sso.cloud.ib.hosts", cloudIbHosts);
            } else if ("mozi".equals(appProfile)) {
                dailyHostList = loadHostList(defaultProperties, customProperties, "sso.mozi.daily.hosts", moziDailyHosts);
                onlineHostList = loadHostList(defaultProperties, customProperties, "sso.mozi.online.hosts", moziHosts);
                prepubHostList = loadHostList(defaultProperties, customProperties, "sso.mozi.prepub.hosts", moziPrepubHosts);
            } else {
                dailyHostList = loadHostList(defaultProperties, customProperties, "sso.daily.hosts", dailyHosts);
                onlineHostList = loadHostList(defaultProperties, customProperties, "sso.online.hosts", onlineHosts);
            }
            // Read only from sso.properties, never from system properties or the custom file.
            projectVersion = defaultProperties.getProperty("project.version");
        } catch (Exception e) {
            throw new RuntimeException("ConfigUtil init fail", e);
        }
    }

    /**
     * Returns null rather than an empty Properties when the custom file is absent;
     * loadHostProperty checks for that null.
     */
    private static Properties loadCustomProperties() throws IOException {
        Properties properties = null;
        InputStream customInput = ConfigUtil.class.getClassLoader().getResourceAsStream("sso-sdk-config.properties");
        try {
            if (customInput != null) {
                properties = new Properties();
                properties.load(customInput);
            }
        } finally {
            closeInputStream(customInput);
        }
        return properties;
    }

    private static Properties loadDefaultProperties() throws IOException {
        Properties properties = new Properties();
        InputStream input = ConfigUtil.class.getClassLoader().getResourceAsStream("sso.properties");
        try {
            properties.load(input);
        } finally {
            closeInputStream(input);
        }
        return properties;
    }

    /**
     * Close errors are swallowed so a failing close inside a finally block cannot replace the load
     * result or the original exception.
     */
    private static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // ignore the exception.
            }
        }
    }

    /**
     * A non-blank "sso.hosts" value, optionally suffixed by deploy env, overrides the
     * profile-specific key entirely. The winner is split on commas, and each entry is trimmed,
     * with blank ones dropped. For example, " a , ,b" gives [a, b].
     */
    private static List<String> loadHostList(Properties defaultProperties, Properties customProperties, String key, String defaultValue) {
        // Passing "" as the default makes this lookup blank when nothing is configured, so the
        // profile-specific key is tried next.
        String hosts = loadHostPropertyWithDeployEnv(defaultProperties, customProperties, "sso.hosts", "");
        if (StringUtils.isBlank(hosts)) {
            hosts = loadHostPropertyWithDeployEnv(defaultProperties, customProperties, key, defaultValue);
        }
        String[] array = hosts.split(",");
        List<String> list = new ArrayList<String>(array.length);
        for (String eachValue : array) {
            if (StringUtils.isNotBlank(eachValue)) {
                list.add(eachValue.trim());
            }
        }
        return list;
    }

    /**
     * When sso.deployEnv is set, for example to "pre", key.pre is looked up first. Because that
     * lookup already returns defaultValue when nothing is found, the plain key is only read when
     * defaultValue is blank.
     */
    private static String loadHostPropertyWithDeployEnv(Properties defaultProperties, Properties customProperties, String key, String defaultValue) {
        String hosts = null;
        String deployEnv = loadHostProperty(defaultProperties, customProperties, "sso.deployEnv", null);
        if (StringUtils.isNotBlank(deployEnv)) {
            hosts = loadHostProperty(defaultProperties, customProperties, key + "." + deployEnv, defaultValue);
        }
        if (StringUtils.isBlank(hosts)) {
            hosts = loadHostProperty(defaultProperties, customProperties, key, defaultValue);
        }
        return hosts;
    }

    /**
     * System property has highest priority while defaultProperties has lowest.
     * @param key
     * @param defaultValue
     * @return String
     */
    private static String loadHostProperty(Properties defaultProperties, Properties customProperties, String key, String defaultValue) {
        // Values are trimmed, and a blank value at any level counts as absent, so lookup moves to
        // the next source.
        String value = System.getProperty(key);
        if (StringUtils.isNotBlank(value)) {
            return value.trim();
        }
        if (customProperties != null && !customProperties.isEmpty()) {
            value = customProperties.getProperty(key);
            if (StringUtils.isNotBlank(value)) {
                return value.trim();
            }
        }
        if (defaultProperties != null && !defaultProperties.isEmpty()) {
            value = defaultProperties.getProperty(key);
            if (StringUtils.isNotBlank(value)) {
                return value.trim();
            }
        }

        // A null default becomes "", so callers never get null from this method.
        return defaultValue != null ? defaultValue.trim() : "";
    }

    public static List<String> getDailyHostList() {
        return dailyHostList;
    }

    public static List<String> getOnlineHostList() {
        return onlineHostList;
    }

    public static List<String> getPrepubHostList() {
        // An empty prepub list (every non-mozi profile) yields the online list itself, so
        // reordering by PullConfUtil affects both.
        return prepubHostList != null && !prepubHostList.isEmpty() ? prepubHostList : onlineHostList;
    }

    public static String getProjectVersion() {
        return projectVersion;
    }

}
