package com.alibaba.platform.buc.sso.common.dto;

import java.io.Serializable;

/**
 * Stand-in for the SSO common library's base user.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String loginName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
