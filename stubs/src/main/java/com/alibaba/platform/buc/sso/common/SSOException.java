package com.alibaba.platform.buc.sso.common;

/**
 * Stand-in for the SSO common library's checked exception: a token or cookie that cannot be
 * read or trusted.
 */
public class SSOException extends Exception {
    private static final long serialVersionUID = 1L;

    public SSOException(String message) {
        super(message);
    }

    public SSOException(String message, Throwable cause) {
        super(message, cause);
    }
}
