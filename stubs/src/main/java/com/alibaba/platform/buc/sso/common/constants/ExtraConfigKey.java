package com.alibaba.platform.buc.sso.common.constants;

/**
 * Stand-in for the SSO common library's keys of the app's extra config (SSO_EXTRA_CONFIG).
 */
public enum ExtraConfigKey {
    dingLoginClientId,
    ssoCookieInsecure,
    refreshTokenEnable
}
