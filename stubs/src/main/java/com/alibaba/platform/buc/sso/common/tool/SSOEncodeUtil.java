package com.alibaba.platform.buc.sso.common.tool;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SSO common library's ciphers and encodings. Text is encrypted with AES under a
 * key digested from a secret text (the app code or the client key) and carried as URL-safe
 * Base64.
 */
public class SSOEncodeUtil {
    /** The library's own secret for cookies that carry no app key. */
    private static final String COOKIE_SECRET = "sso-common-cookie";

    private static final Cipher COOKIE_ENCRYPT = getCipher(COOKIE_SECRET, true);
    private static final Cipher COOKIE_DECRYPT = getCipher(COOKIE_SECRET, false);

    public static Cipher getCipher(String secret, boolean encrypt) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }

    /**
     * A Cipher is not thread-safe, so each use holds its lock.
     */
    public static String encodeText(Cipher cipher, String text) throws IllegalBlockSizeException, BadPaddingException {
        synchronized (cipher) {
            return encodeUrlSafeBase64(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
    }

    public static String decodeText(Cipher cipher, String text) throws IllegalBlockSizeException, BadPaddingException {
        byte[] bytes = decodeUrlSafeBase64ToBytes(text);
        synchronized (cipher) {
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        }
    }

    public static String encodeCookieText(String text) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return encodeText(COOKIE_ENCRYPT, text);
    }

    public static String decodeCookieText(String text) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        try {
            return decodeText(COOKIE_DECRYPT, text);
        } catch (IllegalArgumentException e) {
            // Text that is not Base64 cannot be a cookie this library wrote.
            throw new BadPaddingException(e.getMessage());
        }
    }

    public static String encodeUrlSafeBase64(String text) {
        return encodeUrlSafeBase64(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String encodeUrlSafeBase64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static String decodeUrlSafeBase64(String text) {
        return new String(decodeUrlSafeBase64ToBytes(text), StandardCharsets.UTF_8);
    }

    /**
     * Reads URL-safe Base64 with or without padding.
     */
    public static byte[] decodeUrlSafeBase64ToBytes(String text) {
        return Base64.getUrlDecoder().decode(text);
    }
}
