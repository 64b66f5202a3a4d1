/*
 * Decrypts push payloads: decode64 reads the text as Base64 with no line breaks, decrypts it with
 * AES in ECB mode with PKCS5 padding under the built-in key, and returns the result as UTF-8 text.
 */
package com.ixrelor.ipcam.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Push payload codec: the payload is Base64 text (no line breaks) of AES/ECB/PKCS5Padding cipher
 * text under the key shared with the push server.
 */
public class AESUtil {
    /**
     * The UTF-8 bytes of this constant form the AES key, so their count must be a valid AES key
     * length.
     */
    private static final byte[] KEY = "EasyRingV3AesKey".getBytes(StandardCharsets.UTF_8);

    /** Base64-decodes then decrypts the payload into its text. Failures are thrown unchecked. */
    public static String decode64(String payload) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] plain = c.doFinal(Base64.decode(payload, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("decode64 failed", e);
        }
    }
}
