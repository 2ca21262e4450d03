package com.alibaba.platform.buc.sso.common.dto;

/**
 * Stand-in for the SSO common library's request log settings (CLIENT_CONF_APPLOG).
 */
public class AppLogConfig {

    private boolean online;
    private boolean enable;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
