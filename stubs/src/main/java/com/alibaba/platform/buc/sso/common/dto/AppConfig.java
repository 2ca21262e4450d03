package com.alibaba.platform.buc.sso.common.dto;

/**
 * Stand-in for the SSO common library's app config: what one getConf.json pull gives.
 */
public class AppConfig {

    private int heartbeatTime;
    private boolean online;
    private String corpCheckEnable;
    private long recoverUserInterval;
    private String domainSuffix;
    private AppLogConfig appLogConfig;
    private AppClientConfig appClientConfig;

    public int getHeartbeatTime() {
        return heartbeatTime;
    }

    public void setHeartbeatTime(int heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getCorpCheckEnable() {
        return corpCheckEnable;
    }

    public void setCorpCheckEnable(String corpCheckEnable) {
        this.corpCheckEnable = corpCheckEnable;
    }

    public long getRecoverUserInterval() {
        return recoverUserInterval;
    }

    public void setRecoverUserInterval(long recoverUserInterval) {
        this.recoverUserInterval = recoverUserInterval;
    }

    public String getDomainSuffix() {
        return domainSuffix;
    }

    public void setDomainSuffix(String domainSuffix) {
        this.domainSuffix = domainSuffix;
    }

    public AppLogConfig getAppLogConfig() {
        return appLogConfig;
    }

    public void setAppLogConfig(AppLogConfig appLogConfig) {
        this.appLogConfig = appLogConfig;
    }

    public AppClientConfig getAppClientConfig() {
        return appClientConfig;
    }

    public void setAppClientConfig(AppClientConfig appClientConfig) {
        this.appClientConfig = appClientConfig;
    }
}
