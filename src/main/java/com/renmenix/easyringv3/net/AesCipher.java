/*
 * Turns text into Base64 cipher text and back. Each call builds its own Cipher, so calls from
 * several threads share no cipher state. encrypt and decrypt stay inverse only while both sides
 * use UTF-8 bytes, the same transformation and Base64 without line wrapping.
 */
package com.renmenix.easyringv3.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher shared with the server for passwords and device ids: AES/ECB/PKCS5Padding with a
 * fixed 16-byte key, Base64 text without line breaks. Deterministic, so the same input always
 * gives the same text. Failures are thrown unchecked.
 */
public class AesCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = "EasyRingV3AesKey".getBytes(StandardCharsets.UTF_8);

    /**
     * getInstance and init throw checked exceptions, which are passed on for encrypt and decrypt
     * to wrap.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(mode, new SecretKeySpec(KEY, "AES"));
        return c;
    }

    public static String encrypt(String plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public static String decrypt(String text) {
        try {
            // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
            // which passes through unwrapped; cipher text that is cut off or made with a different
            // key fails in doFinal and becomes IllegalStateException.
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }
}
