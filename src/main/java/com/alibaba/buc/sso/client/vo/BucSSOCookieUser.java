/*
 * Converts user records between SimpleSSOUser, BucSSOUser and the CodedUser-based cookie form,
 * whose fields are set through short numbered setters. convertFromSimpleSSOUser packs a
 * SimpleSSOUser into those slots, and convertToBucSSOUser and the cookie overload of
 * convertToSimpleSSOUser unpack them again, running most strings through getBlankIfNull so absent
 * text comes out as an empty string. Every converter except the BucSSOUser overload always copies
 * a core set and copies the extended set only while FilterManager.isReturnUserExtendInfo() is true
 * at the time of the call, so the extended fields survive a round trip only if the flag is true
 * for both steps. All methods are static and build a fresh result object; each converter
 * dereferences its argument at once, so a null input throws NullPointerException.
 */
package com.alibaba.buc.sso.client.vo;

import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.platform.buc.sso.common.dto.CodedUser;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;

public class BucSSOCookieUser extends CodedUser {
    /**
     * Pinned so serialized cookie users stay readable after the class is recompiled; change it
     * only when the serialized form must change.
     */
    private static final long serialVersionUID = 5298091691185950281L;

    /**
     * Precondition: simpleSSOUser is non-null. Values are copied as-is with no blanking, so nulls
     * from the source stay null in the slots.
     */
    public static BucSSOCookieUser convertFromSimpleSSOUser(SimpleSSOUser simpleSSOUser) {
        BucSSOCookieUser result = new BucSSOCookieUser();
        // The Integer id is widened to Long for setV1; a null id leaves the slot null instead of
        // unboxing and throwing.
        result.setV1(simpleSSOUser.getId() != null ? simpleSSOUser.getId().longValue() : null);
        // The empId is tied to the id check: a user with id null and empId "123" still gets null
        // here, so an empId is only carried when an id exists.
        result.setV2(simpleSSOUser.getId() != null ? simpleSSOUser.getEmpId() : null);
        result.setV3(simpleSSOUser.getLastName());
        result.setV4(simpleSSOUser.getNickNameCn());

        result.setV21(simpleSSOUser.getCorpId());
        result.setV22(simpleSSOUser.getCorpUserId());
        result.setV23(simpleSSOUser.getRealmId());
        result.setV24(simpleSSOUser.getNamespace());
        result.setV27(simpleSSOUser.getRealmName());
        result.setV28(simpleSSOUser.getEmployeeCode());
        result.setV29(simpleSSOUser.getCustomFields());
        result.setV34(simpleSSOUser.getRealmNameEn());

        // Nonce and timestamp go into setN and setT in the core block, so they are kept whatever
        // the extend-info flag says.
        result.setN(simpleSSOUser.getNonce());
        result.setT(simpleSSOUser.getTimestamp());

        // The flag is read on each call; when it is false every setter in this block is skipped
        // and those slots keep whatever a new BucSSOCookieUser holds.
        if (FilterManager.isReturnUserExtendInfo()) {
            result.setV5(simpleSSOUser.getEmailAddr());
            result.setV6(simpleSSOUser.getAliWW());
            result.setV7(simpleSSOUser.getTbWW());
            result.setV8(simpleSSOUser.getAccountFrom());
            result.setV9(simpleSSOUser.getLoginName());
            result.setV10(simpleSSOUser.getAuthType());
            result.setV11(simpleSSOUser.getHavanaId());
            result.setV12(simpleSSOUser.getAgentId());
            result.setV13(simpleSSOUser.getADAccounts());
            result.setV14(simpleSSOUser.getAccount());
            result.setV16(simpleSSOUser.getDepId());
            result.setV17(simpleSSOUser.getDepDesc());
            result.setV18(simpleSSOUser.getUserType());
            result.setV19(simpleSSOUser.isIntern());
            result.setV25(simpleSSOUser.getAlilangUMID());
            result.setV26(simpleSSOUser.getAuthTypes());
            result.setV30(simpleSSOUser.getAlilangEmpId());
            result.setV31(simpleSSOUser.getIntranet());
            result.setB(simpleSSOUser.getBusinessUnit());
            result.setV32(simpleSSOUser.getOrg());
            result.setV33(simpleSSOUser.getDepPath());
        }
        return result;
    }

    /**
     * Reverse of convertFromSimpleSSOUser, targeting BucSSOUser: string slots pass through
     * getBlankIfNull, while realmId, customFields, timestamp, adAccounts and intern are copied
     * unchanged and may stay null.
     */
    public static BucSSOUser convertToBucSSOUser(BucSSOCookieUser bucSSOCookieUser) {
        BucSSOUser result = new BucSSOUser();
        // getV1() yields a Long that is narrowed with intValue(), so only values in int range come
        // back unchanged; null stays null.
        result.setId(bucSSOCookieUser.getV1() != null ? bucSSOCookieUser.getV1()
                .intValue() : null);
        result.setEmpId(getBlankIfNull(bucSSOCookieUser.getV2()));
        result.setLastName(getBlankIfNull(bucSSOCookieUser.getV3()));
        result.setNickNameCn(getBlankIfNull(bucSSOCookieUser.getV4()));
        result.setLanguage(getBlankIfNull(bucSSOCookieUser.getV20()));

        result.setCorpId(getBlankIfNull(bucSSOCookieUser.getV21()));
        result.setCorpUserId(getBlankIfNull(bucSSOCookieUser.getV22()));
        result.setRealmId(bucSSOCookieUser.getV23());
        result.setNamespace(getBlankIfNull(bucSSOCookieUser.getV24()));
        result.setRealmName(getBlankIfNull(bucSSOCookieUser.getV27()));
        result.setRealmNameEn(getBlankIfNull(bucSSOCookieUser.getV34()));
        result.setEmployeeCode(getBlankIfNull(bucSSOCookieUser.getV28()));
        result.setCustomFields(bucSSOCookieUser.getV29());

        result.setNonce(getBlankIfNull(bucSSOCookieUser.getN()));
        result.setTimestamp(bucSSOCookieUser.getT());

        // Same flag as in convertFromSimpleSSOUser; it must be true here as well, or the extended
        // BucSSOUser fields stay unset even when the cookie carries them.
        if (FilterManager.isReturnUserExtendInfo()) {
            result.setEmailAddr(getBlankIfNull(bucSSOCookieUser.getV5()));
            result.setAliWW(getBlankIfNull(bucSSOCookieUser.getV6()));
            result.setTbWW(getBlankIfNull(bucSSOCookieUser.getV7()));
            result.setAccountFrom(getBlankIfNull(bucSSOCookieUser.getV8()));
            result.setLoginName(getBlankIfNull(bucSSOCookieUser.getV9()));
            result.setAuthType(getBlankIfNull(bucSSOCookieUser.getV10()));
            result.setHavanaId(getBlankIfNull(bucSSOCookieUser.getV11()));
            result.setAgentId(getBlankIfNull(bucSSOCookieUser.getV12()));
            result.setAdAccounts(bucSSOCookieUser.getV13());
            result.setAccount(getBlankIfNull(bucSSOCookieUser.getV14()));
            result.setUmid(getBlankIfNull(bucSSOCookieUser.getV15()));
            result.setDepId(getBlankIfNull(bucSSOCookieUser.getV16()));
            result.setDepDesc(getBlankIfNull(bucSSOCookieUser.getV17()));
            result.setUserType(getBlankIfNull(bucSSOCookieUser.getV18()));
            // getV19 is passed straight through, so a null intern value stays null rather than
            // becoming false.
            result.setIntern(bucSSOCookieUser.getV19());

            result.setAlilangUMID(getBlankIfNull(bucSSOCookieUser.getV25()));
            result.setAuthTypes(getBlankIfNull(bucSSOCookieUser.getV26()));
            result.setAlilangEmpId(getBlankIfNull(bucSSOCookieUser.getV30()));
            result.setIntranet(getBlankIfNull(bucSSOCookieUser.getV31()));
            result.setBusinessUnit(getBlankIfNull(bucSSOCookieUser.getB()));
            result.setOrg(getBlankIfNull(bucSSOCookieUser.getV32()));
            result.setDepPath(getBlankIfNull(bucSSOCookieUser.getV33()));
        }
        return result;
    }

    /**
     * Returns the same reference for any non-null input, including an existing empty string, and
     * "" only for null; string fields routed through it are never null.
     */
    public static String getBlankIfNull(String data) {
        return data != null ? data : "";
    }

    /**
     * Differs from convertToBucSSOUser in its target setters: the language slot goes to
     * setSiteLanguage and the boolean from getV19 is turned into a flag string.
     */
    public static SimpleSSOUser convertToSimpleSSOUser(BucSSOCookieUser bucSSOCookieUser) {
        SimpleSSOUser result = new SimpleSSOUser();
        result.setId(bucSSOCookieUser.getV1() != null ? bucSSOCookieUser.getV1()
                .intValue() : null);
        result.setEmpId(getBlankIfNull(bucSSOCookieUser.getV2()));
        result.setLastName(getBlankIfNull(bucSSOCookieUser.getV3()));
        result.setNickNameCn(getBlankIfNull(bucSSOCookieUser.getV4()));
        result.setSiteLanguage(getBlankIfNull(bucSSOCookieUser.getV20()));

        result.setRealmId(bucSSOCookieUser.getV23());
        result.setNamespace(getBlankIfNull(bucSSOCookieUser.getV24()));
        result.setRealmName(getBlankIfNull(bucSSOCookieUser.getV27()));
        result.setRealmNameEn(getBlankIfNull(bucSSOCookieUser.getV34()));
        result.setEmployeeCode(getBlankIfNull(bucSSOCookieUser.getV28()));
        result.setCustomFields(bucSSOCookieUser.getV29());

        result.setNonce(getBlankIfNull(bucSSOCookieUser.getN()));
        result.setTimestamp(bucSSOCookieUser.getT());

        if (FilterManager.isReturnUserExtendInfo()) {
            result.setEmailAddr(getBlankIfNull(bucSSOCookieUser.getV5()));
            result.setAliWW(getBlankIfNull(bucSSOCookieUser.getV6()));
            result.setTbWW(getBlankIfNull(bucSSOCookieUser.getV7()));
            result.setAccountFrom(getBlankIfNull(bucSSOCookieUser.getV8()));
            result.setLoginName(getBlankIfNull(bucSSOCookieUser.getV9()));
            result.setAuthType(getBlankIfNull(bucSSOCookieUser.getV10()));
            result.setHavanaId(getBlankIfNull(bucSSOCookieUser.getV11()));
            result.setAgentId(getBlankIfNull(bucSSOCookieUser.getV12()));
            result.setAccount(getBlankIfNull(bucSSOCookieUser.getV14()));
            result.setDepId(getBlankIfNull(bucSSOCookieUser.getV16()));
            result.setDepDesc(getBlankIfNull(bucSSOCookieUser.getV17()));
            result.setUserType(getBlankIfNull(bucSSOCookieUser.getV18()));
            // Inverted mapping: getV19() true gives "N", false gives "Y", and null gives null, so
            // an intern user (true) is recorded with isTemp "N".
            result.setIsTemp(bucSSOCookieUser.getV19() != null ? (bucSSOCookieUser.getV19().booleanValue() ? "N" : "Y")
                    : null);

            result.setAlilangUMID(getBlankIfNull(bucSSOCookieUser.getV25()));
            result.setAuthTypes(getBlankIfNull(bucSSOCookieUser.getV26()));
            result.setAlilangEmpId(getBlankIfNull(bucSSOCookieUser.getV30()));
            result.setIntranet(getBlankIfNull(bucSSOCookieUser.getV31()));
            result.setBusinessUnit(getBlankIfNull(bucSSOCookieUser.getB()));
            result.setOrg(getBlankIfNull(bucSSOCookieUser.getV32()));
            result.setDepPath(getBlankIfNull(bucSSOCookieUser.getV33()));
        }
        return result;
    }

    /**
     * Direct field copy from BucSSOUser with no extend-info check, so every listed field is
     * carried regardless of the flag; values, nulls included, are copied unchanged except org and
     * depPath.
     */
    public static SimpleSSOUser convertToSimpleSSOUser(BucSSOUser bucSSOUser) {
        SimpleSSOUser result = new SimpleSSOUser();
        result.setADAccounts(bucSSOUser.getAdAccounts());
        result.setHavanaId(bucSSOUser.getHavanaId());
        result.setAgentId(bucSSOUser.getAgentId());
        result.setRealmId(bucSSOUser.getRealmId());
        result.setRealmName(bucSSOUser.getRealmName());
        result.setRealmNameEn(bucSSOUser.getRealmNameEn());
        result.setEmployeeCode(bucSSOUser.getEmployeeCode());
        result.setNamespace(bucSSOUser.getNamespace());
        result.setCorpId(bucSSOUser.getCorpId());
        result.setCorpUserId(bucSSOUser.getCorpUserId());
        result.setId(bucSSOUser.getId());
        result.setDepId(bucSSOUser.getDepId());
        result.setDepDesc(bucSSOUser.getDepDesc());
        result.setEmpId(bucSSOUser.getEmpId());
        result.setEmailAddr(bucSSOUser.getEmailAddr());
        result.setAccount(bucSSOUser.getAccount());
        result.setLastName(bucSSOUser.getLastName());
        result.setNickNameCn(bucSSOUser.getNickNameCn());
        result.setAliWW(bucSSOUser.getAliWW());
        result.setTbWW(bucSSOUser.getTbWW());
        result.setUserType(bucSSOUser.getUserType());
        result.setAccountFrom(bucSSOUser.getAccountFrom());
        result.setLoginName(bucSSOUser.getLoginName());
        result.setAuthType(bucSSOUser.getAuthType());
        result.setAlilangUMID(bucSSOUser.getAlilangUMID());
        result.setAuthTypes(bucSSOUser.getAuthTypes());
        result.setAlilangEmpId(bucSSOUser.getAlilangEmpId());
        result.setIntranet(bucSSOUser.getIntranet());
        // BucSSOUser calls it language while SimpleSSOUser calls it siteLanguage; the same rename
        // appears in the cookie overload.
        result.setSiteLanguage(bucSSOUser.getLanguage());
        result.setCustomFields(bucSSOUser.getCustomFields());

        result.setNonce(bucSSOUser.getNonce());
        result.setTimestamp(bucSSOUser.getTimestamp());
        // userSign is copied only by this overload; the cookie-based converters never set it.
        result.setUserSign(bucSSOUser.getUserSign());


        result.setBusinessUnit(bucSSOUser.getBusinessUnit());
        // Only org and depPath are blanked here, so a null org becomes "" while a null
        // businessUnit above stays null.
        result.setOrg(getBlankIfNull(bucSSOUser.getOrg()));
        result.setDepPath(getBlankIfNull(bucSSOUser.getDepPath()));
        return result;
    }
}
