package com.alibaba.buc.sso.client.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;

public class CertificateUtils {

    /**
     * Reads the SSO server's certificate, given as PEM or as the Base64 of its DER bytes. Null
     * for blank text.
     */
    public static X509Certificate loadX509Certificate(String certificate) throws CertificateException {
        if (StringUtils.isBlank(certificate)) {
            return null;
        }
        byte[] der;
        try {
            // The PEM armour and line breaks are dropped, so both forms come down to the Base64 body.
            String body = certificate.replaceAll("-----(BEGIN|END) CERTIFICATE-----", "").replaceAll("\\s", "");
            der = Base64.getDecoder().decode(body);
        } catch (IllegalArgumentException e) {
            throw new CertificateException("certificate is not Base64", e);
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
    }
}
