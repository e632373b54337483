package com.libs.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over a fixed 8-byte key, shared with the server. The cipher text is
 * URL-safe Base64 without line breaks, so it can stand as a url's query string.
 */
public class DES {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final byte[] KEY = {'Z', 'w', '1', 'n', '8', 'r', 'K', 'y'};

    public static String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey());
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Accepts both the URL-safe and the standard Base64 alphabet, with or without line breaks.
     */
    public static String decrypt(String cipherText) throws Exception {
        String normalized = cipherText.trim().replaceAll("\\s", "").replace('+', '-').replace('/', '_');
        byte[] data = Base64.decode(normalized, Base64.URL_SAFE);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey());
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private static javax.crypto.SecretKey secretKey() throws Exception {
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY));
    }
}
