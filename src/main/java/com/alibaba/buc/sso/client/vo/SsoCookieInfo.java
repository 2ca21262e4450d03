/*
 * Carries the three pieces of a signed cookie value as separate strings, with the payload kept
 * already decoded. It only stores them and checks nothing, so any piece never set stays null.
 */
package com.alibaba.buc.sso.client.vo;

/**
 * The three parts of a signed cookie value: header.payload.signature, the payload decoded.
 */
public class SsoCookieInfo {

    private String header;
    private String payload;
    private String signature;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
