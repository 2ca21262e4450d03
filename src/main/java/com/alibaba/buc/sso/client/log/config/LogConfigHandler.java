package com.alibaba.buc.sso.client.log.config;

import com.alibaba.platform.buc.sso.common.dto.AppLogConfig;

/**
 * Holds the request log settings of the latest config pull.
 */
public class LogConfigHandler {
    private static volatile AppLogConfig conf;

    public static void updateConf(AppLogConfig newConf) {
        conf = newConf;
    }

    public static AppLogConfig getConf() {
        return conf;
    }
}
