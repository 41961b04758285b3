/*
 * Encrypt and Decrypt are inverses for the same key: UTF-8 text goes through AES and comes out as
 * Base64, and Decrypt reverses both steps.
 */
package com.welretra.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding, 密钥为 key 的 UTF-8 字节 (16/24/32 字节), 密文为 Base64 (不换行)
 */
public class AESUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String Encrypt(String src, String key) throws Exception {
        // A new Cipher for each call means no cipher state is shared between calls.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        byte[] encrypted = cipher.doFinal(src.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String Decrypt(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        // A wrong key or altered text usually fails here with a padding exception, which is thrown
        // to the caller.
        byte[] decrypted = cipher.doFinal(Base64.decode(src, Base64.NO_WRAP));
        return new String(decrypted, "UTF-8");
    }
}
