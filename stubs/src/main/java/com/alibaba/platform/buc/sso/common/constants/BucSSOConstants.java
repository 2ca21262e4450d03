package com.alibaba.platform.buc.sso.common.constants;

/**
 * Stand-in for the SSO common library's constants. They are public and not final because the
 * pulled app config replaces them at run time.
 */
public class BucSSOConstants {
    /** Heartbeat period in ms: a token older than this is renewed at the SSO server. */
    public static int HEART_BEAT_TIME = 30 * 60 * 1000;

    /** The period the app itself set, in ms; a server period of 0 or less falls back to it. */
    public static int HEART_BEAT_TIME_CLIENT_SET = 30 * 60 * 1000;

    /** Max-Age of the login cookies in seconds; -1 keeps them for the browser session. */
    public static int TOKEN_MAX_AGE = -1;
}
