package com.alibaba.platform.buc.sso.common.tool;

import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the SSO common library's token helpers.
 */
public class BucSSOUtil {

    public static Set<String> arrayToSet(String[] array) {
        Set<String> set = new HashSet<String>();
        if (array != null) {
            for (String each : array) {
                set.add(each);
            }
        }
        return set;
    }

    public static boolean isAnyBlank(String... values) {
        for (String value : values) {
            if (StringUtils.isBlank(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the token to the SSO server at url, which answers with the user and a token, or with
     * hasError for a token it does not know; null then.
     */
    public static TokenUserDTO renewToken(String url, String ssoToken, String appCode, boolean returnUserExtendInfo) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("SSO_TOKEN", ssoToken);
        params.put("APP_CODE", appCode);
        params.put("RETURN_USER_EXTEND_INFO", String.valueOf(returnUserExtendInfo));
        String body = HTTPUtil.retrieve(url, params);
        if (StringUtils.isBlank(body) || JSON.parseObject(body).getBooleanValue("hasError")) {
            return null;
        }
        return JSON.parseObject(body, TokenUserDTO.class);
    }
}
