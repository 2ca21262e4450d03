/*
 * Holds one user's attributes as plain mutable properties, with no validation, equality or
 * copying: each setter stores the reference it is given and each getter returns that same
 * reference. Every property is a boxed type or an object, so an attribute the source did not carry
 * stays null rather than turning into zero or false. Callers must therefore check for null before
 * unboxing id, realmId, timestamp or intern.
 */
package com.alibaba.buc.sso.client.vo;

import java.util.Map;

/**
 * The signed-in user as the app reads it (SimpleUserUtil.getBucSSOUser).
 */
public class BucSSOUser {

    /**
     * PageServlet prints this as the first part of user=id/lastName/loginName, and the tests match
     * it with \d+, so a signed-in test user always has a numeric id here.
     */
    private Integer id;
    private String empId;
    private String lastName;
    private String nickNameCn;
    private String language;
    private String corpId;
    private String corpUserId;
    private Long realmId;
    private String namespace;
    private String realmName;
    private String realmNameEn;
    private String employeeCode;
    /**
     * The very map passed to setCustomFields is kept and handed back by the getter, so a caller
     * that changes the returned map changes what this user holds.
     */
    private Map<String, String> customFields;
    private String nonce;
    /**
     * Boxed: unboxing a missing value, as in long t = getTimestamp(), throws NullPointerException.
     */
    private Long timestamp;
    private String emailAddr;
    private String aliWW;
    private String tbWW;
    private String accountFrom;
    /**
     * In LoginFlowTest this is null unless the app setting returnUserExtendInfo is T. The setting
     * is read when the cookie is read, so the same cookie yields the login name or null depending
     * on the setting in force at that moment.
     */
    private String loginName;
    private String authType;
    private String havanaId;
    private String agentId;
    private String adAccounts;
    private String account;
    private String umid;
    private String depId;
    private String depDesc;
    private String userType;
    /**
     * This field has three states: TRUE, FALSE, and null when not supplied.
     */
    private Boolean intern;
    private String alilangUMID;
    private String authTypes;
    private String alilangEmpId;
    private String intranet;
    private String businessUnit;
    private String org;
    private String depPath;
    private String userSign;

    /**
     * Null when no id was set, so compare with equals or check for null before unboxing into an
     * int.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickNameCn() {
        return nickNameCn;
    }

    public void setNickNameCn(String nickNameCn) {
        this.nickNameCn = nickNameCn;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getCorpUserId() {
        return corpUserId;
    }

    public void setCorpUserId(String corpUserId) {
        this.corpUserId = corpUserId;
    }

    public Long getRealmId() {
        return realmId;
    }

    public void setRealmId(Long realmId) {
        this.realmId = realmId;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getRealmName() {
        return realmName;
    }

    public void setRealmName(String realmName) {
        this.realmName = realmName;
    }

    public String getRealmNameEn() {
        return realmNameEn;
    }

    public void setRealmNameEn(String realmNameEn) {
        this.realmNameEn = realmNameEn;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    /**
     * Null unless setCustomFields was called, not an empty map, so guard before iterating.
     */
    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public String getAliWW() {
        return aliWW;
    }

    public void setAliWW(String aliWW) {
        this.aliWW = aliWW;
    }

    public String getTbWW() {
        return tbWW;
    }

    public void setTbWW(String tbWW) {
        this.tbWW = tbWW;
    }

    public String getAccountFrom() {
        return accountFrom;
    }

    public void setAccountFrom(String accountFrom) {
        this.accountFrom = accountFrom;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getHavanaId() {
        return havanaId;
    }

    public void setHavanaId(String havanaId) {
        this.havanaId = havanaId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAdAccounts() {
        return adAccounts;
    }

    public void setAdAccounts(String adAccounts) {
        this.adAccounts = adAccounts;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public String getDepId() {
        return depId;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public String getDepDesc() {
        return depDesc;
    }

    public void setDepDesc(String depDesc) {
        this.depDesc = depDesc;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * if (getIntern()) throws NullPointerException when the value is absent, while
     * Boolean.TRUE.equals(getIntern()) treats absent as false.
     */
    public Boolean getIntern() {
        return intern;
    }

    public void setIntern(Boolean intern) {
        this.intern = intern;
    }

    public String getAlilangUMID() {
        return alilangUMID;
    }

    public void setAlilangUMID(String alilangUMID) {
        this.alilangUMID = alilangUMID;
    }

    public String getAuthTypes() {
        return authTypes;
    }

    public void setAuthTypes(String authTypes) {
        this.authTypes = authTypes;
    }

    public String getAlilangEmpId() {
        return alilangEmpId;
    }

    public void setAlilangEmpId(String alilangEmpId) {
        this.alilangEmpId = alilangEmpId;
    }

    public String getIntranet() {
        return intranet;
    }

    public void setIntranet(String intranet) {
        this.intranet = intranet;
    }

    public String getBusinessUnit() {
        return businessUnit;
    }

    public void setBusinessUnit(String businessUnit) {
        this.businessUnit = businessUnit;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getDepPath() {
        return depPath;
    }

    public void setDepPath(String depPath) {
        this.depPath = depPath;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }
}
