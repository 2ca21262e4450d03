/*
 * Attaches one UTF-8 file appender to the logback logger named by LOGGER_NAME, so the client's log
 * lines also go to a file under the user's home directory. The method is synchronized and looks
 * the appender up by name first, so repeated calls leave exactly one appender. The encoder is
 * started before the appender that uses it, and the appender before it is attached.
 */
package com.alibaba.buc.sso.client.logger;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.slf4j.LoggerFactory;

/**
 * Sends the SSO client's own logs to ~/logs/buc/buc-sso-client.log, beside whatever the app
 * logs elsewhere.
 */
public class LoggerInit {
    private static final String LOGGER_NAME = "com.alibaba.buc.sso";
    private static final String APPENDER_NAME = "BUC_SSO_FILE";

    public static synchronized void initSSOLog() {
        // The cast works only when logback is the SLF4J backend; any other binding throws
        // ClassCastException here.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Loggers of classes under this package name inherit the appender through logback's logger
        // hierarchy.
        Logger logger = context.getLogger(LOGGER_NAME);
        // A second filter in the same class loader must not add a second appender.
        if (logger.getAppender(APPENDER_NAME) != null) {
            return;
        }
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%thread] %logger{36} - %msg%n");
        encoder.setCharset(StandardCharsets.UTF_8);
        encoder.start();

        FileAppender<ILoggingEvent> appender = new FileAppender<ILoggingEvent>();
        appender.setContext(context);
        appender.setName(APPENDER_NAME);
        appender.setFile(System.getProperty("user.home") + File.separator + "logs" + File.separator + "buc" + File.separator + "buc-sso-client.log");
        appender.setEncoder(encoder);
        appender.start();

        logger.addAppender(appender);
    }
}
