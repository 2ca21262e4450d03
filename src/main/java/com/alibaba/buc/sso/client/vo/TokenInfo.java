package com.alibaba.buc.sso.client.vo;

/**
 * Payload of the token cookie: what the server's token signature covers.
 */
public class TokenInfo {

    private String token;
    private Long timestamp;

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
}
