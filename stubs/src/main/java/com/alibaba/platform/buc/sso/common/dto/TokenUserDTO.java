package com.alibaba.platform.buc.sso.common.dto;

/**
 * Stand-in for the SSO common library's answer to a token check: the token, its time and
 * signature, and the signed-in user.
 */
public class TokenUserDTO {

    private String token;
    private Long timestamp;
    private String tokenSign;
    private String umid;
    private SimpleSSOUser user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTokenSign() {
        return tokenSign;
    }

    public void setTokenSign(String tokenSign) {
        this.tokenSign = tokenSign;
    }

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public SimpleSSOUser getUser() {
        return user;
    }

    public void setUser(SimpleSSOUser user) {
        this.user = user;
    }
}
