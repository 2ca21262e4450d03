package com.alibaba.buc.sso.client.log;

import com.alibaba.buc.sso.client.log.config.LogConfigHandler;
import com.alibaba.platform.buc.sso.common.dto.AppLogConfig;
import com.alibaba.platform.buc.sso.common.dto.LogContext;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes one record per request to the SSO log while the pulled log config enables it.
 */
public class LogClient {
    private static final Logger log = LoggerFactory.getLogger(LogClient.class);

    private static String appProfile;
    /** Set when the filter's init hands over the profile, cleared by its destroy. */
    private static volatile boolean running = false;

    public static void setAppProfile(String profile) {
        appProfile = profile;
        running = true;
    }

    public static void collectLog(HttpServletRequest request, LogContext logContext) {
        AppLogConfig conf = LogConfigHandler.getConf();
        if (!running || conf == null || !conf.isEnable()) {
            return;
        }
        log.info("request uri={}, cost={}ms, userId={}, empId={}, app={}, appCode={}, profile={}", request.getRequestURI(),
            logContext.getCostTime(), logContext.getUserId(), logContext.getEmpId(), logContext.getAppName(),
            logContext.getAppCode(), appProfile);
    }

    public static void shutdown() {
        running = false;
    }
}
