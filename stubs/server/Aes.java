// Stand-in back end (stub server): the cipher shared with the app's net.AesCipher and the push
// payload codec lib/util/AESUtil: AES/ECB/PKCS5Padding, key = UTF-8 bytes of "EasyRingV3AesKey",
// Base64 without line breaks. Deterministic, so the same clear text always gives the same text.

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Aes {
    private static final SecretKeySpec KEY =
            new SecretKeySpec("EasyRingV3AesKey".getBytes(StandardCharsets.UTF_8), "AES");

    private Aes() {}

    public static String encrypt(String clear) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(c.doFinal(clear.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The clear text, or null when the text is not Base64 of this cipher's output. */
    public static String decrypt(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            // Form decoding may have turned a '+' of the Base64 text into a space.
            byte[] raw = Base64.getDecoder().decode(text.trim().replace(' ', '+'));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, KEY);
            return new String(c.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
