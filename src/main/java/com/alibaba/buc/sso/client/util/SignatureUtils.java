/*
 * Builds canonical strings from user or token fields and checks SHA256WithRSA signatures over
 * them, using the public key of the certificate that FilterManager provides. It also splits and
 * assembles three-part, dot-separated SSO cookie values. Verification goes through
 * generateRawText, which sorts fields case-insensitively in a TreeMap, then appendMap, which joins
 * them as key=value pairs, and finally verifySignature. Cookie values are read by getSsoCookieInfo
 * and built by generateCookieValue, whose first segment is "ST" followed by the digits of the
 * client version.
 */
package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.vo.BucSSOCookieUser;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.buc.sso.client.vo.SsoCookieInfo;
import com.alibaba.buc.sso.client.vo.TokenInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.tool.BucSSOUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureUtils {
    private static final Logger logger = LoggerFactory.getLogger(SignatureUtils.class);

    private static final String KEY_TYPE = "RSA";

    public static final String SIGN_ALGORITHMS = "SHA256WithRSA";

    /**
     * The signed text covers only id, empId, realmId, namespace, timestamp and nonce, so other
     * user fields do not affect the result.
     */
    public static boolean verifyUserSign(BucSSOUser user, String userSign) {
        return verifySignature(generateRawText(user), userSign);
    }

    /**
     * 验证 token 签名
     *
     * @param tokenSign token 签名
     * @param token     token
     * @param timestamp 签名时间戳
     * @return true: 签名验证通过
     */
    public static boolean verifyTokenSign(String tokenSign, String token, Long timestamp) {
        return verifySignature(generateRawText(token, timestamp), tokenSign);
    }

    /**
     * Case-insensitive ordering puts timestamp before token, so token "abc" with timestamp 1700
     * yields "timestamp=1700&token=abc"; a null timestamp becomes the text "null".
     */
    private static String generateRawText(String token, Long timestamp) {
        SortedMap<String, String> sortedMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        sortedMap.put("token", token);
        sortedMap.put("timestamp", String.valueOf(timestamp));

        return appendMap(sortedMap);
    }

    /**
     * Null numeric ids become empty strings here and appendMap blanks null string fields, so every
     * key is always present, e.g. "empId=E1&id=7&namespace=&nonce=n1&realmId=2&timestamp=100" in
     * sorted order.
     */
    private static String generateRawText(BucSSOUser user) {
        SortedMap<String, String> sortedMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        sortedMap.put("id", user.getId() != null ? String.valueOf(user.getId()) : "");
        sortedMap.put("empId", user.getEmpId());
        sortedMap.put("realmId", user.getRealmId() != null ? String.valueOf(user.getRealmId()) : "");
        sortedMap.put("namespace", user.getNamespace());
        sortedMap.put("timestamp", String.valueOf(user.getTimestamp()));
        sortedMap.put("nonce", user.getNonce());

        return appendMap(sortedMap);
    }

    /**
     * Each pair is prefixed with "&" and the first one is cut off at the end; an empty map gives
     * an empty string. The text depends on the iteration order of the sorted maps passed in.
     */
    private static String appendMap(Map<String, String> params) {
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append("&").append(key).append("=").append(valueOf(value));
        }
        return sb.length() > 0 ? sb.substring(1) : "";
    }

    private static String valueOf(String value) {
        return value != null ? value : "";
    }

    /**
     * @return 是否校验通过
     */
    public static boolean verifySignature(String rawText, String sign) {
        // Inputs flagged by BucSSOUtil.isAnyBlank fail before the certificate is loaded.
        if ( BucSSOUtil.isAnyBlank(rawText, sign) )
            return false;

        // Any failure here is logged and reported as false rather than thrown, including a missing
        // certificate, an unknown algorithm or a signature that is not valid URL-safe Base64.
        try {
            X509Certificate x509Certificate = FilterManager.getX509Certificate();
            PublicKey publicKey = x509Certificate.getPublicKey();

            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(publicKey);
            // Verification succeeds only if exactly these UTF-8 bytes were signed.
            signature.update(rawText.getBytes("UTF-8"));
            return signature.verify(SSOEncodeUtil.decodeUrlSafeBase64ToBytes(sign));
        } catch ( Exception e ) {
            logger.warn("verify sign exception, rawText={}, sign={}", rawText, sign);
            return false;
        }
    }

    public static SsoCookieInfo getSsoCookieInfo(String cookieValue, boolean isEncryptedPayload) {
        if ( StringUtils.isBlank(cookieValue) )
            return null;

        // cookie format: header.payload.signature
        String[] tokenArray = cookieValue.split("\\.");
        // String.split drops trailing empty pieces, so "h.p." gives two parts and is rejected;
        // parts beyond the third are ignored.
        if ( tokenArray.length < 3 ) {
            logger.warn("invalid sso cookie value {}", cookieValue);
            return null;
        }

        String payload = null;
        try {
            // A decode failure leaves payload null, and the blank check below then returns null
            // instead of throwing.
            if ( isEncryptedPayload ) {
                payload = BucSSOClientUtil.decodeCookie(tokenArray[1]);
            } else {
                payload = SSOEncodeUtil.decodeUrlSafeBase64(tokenArray[1]);
            }
        } catch ( Exception e ) {
            logger.warn("decode cookie value error, value={}, error={}", tokenArray[1], e.getMessage());
        }

        if ( StringUtils.isBlank(payload) )
            return null;

        SsoCookieInfo cookieInfo = new SsoCookieInfo();
        cookieInfo.setHeader(tokenArray[0]);
        cookieInfo.setPayload(payload);
        cookieInfo.setSignature(tokenArray[2]);

        return cookieInfo;
    }

    private static Pattern pattern = Pattern.compile("[^0-9]");

    /**
     * Every non-digit character is stripped, so a client version "2.3.1" becomes "231"; an
     * exception or an empty result falls back to "150".
     */
    private static String getVersion() {
        String vnum = null;
        try {
            String version = FilterManager.getClientVersion();
            Matcher matcher = pattern.matcher(version);
            vnum = matcher.replaceAll("").trim();
        } catch ( Exception e ) {
        }

        return StringUtils.isNotBlank(vnum) ? vnum : "150";
    }

    /**
     * Encoding or serialization failures are rethrown unchecked, whereas the read path returns
     * null.
     */
    public static String generateUserCookie(BucSSOCookieUser cookieUser, String signature) {
        try {
            return generateCookieValue(BucSSOClientUtil.encodeCookie(JSON.toJSONString(cookieUser)), signature);
        } catch ( Exception e ) {
            throw new RuntimeException(e);
        }
    }

    public static String generateTokenCookie(TokenInfo tokenInfo, String signature) {
        try {
            return generateCookieValue(SSOEncodeUtil.encodeUrlSafeBase64(JSON.toJSONString(tokenInfo)), signature);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces "ST" + version + "." + payload + "." + signature, e.g. "ST231.payload.sig". A null
     * signature leaves an empty third segment, which split drops, so getSsoCookieInfo would reject
     * the value.
     */
    private static String generateCookieValue(String payload, String signature) {
        StringBuilder sb = new StringBuilder();
        sb.append("ST").append(getVersion()).append(".");
        sb.append(payload).append(".");
        sb.append(valueOf(signature));
        return sb.toString();
    }

}
