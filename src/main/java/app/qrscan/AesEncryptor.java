/*
 * Encrypts text with AES under a key derived from a password and returns Base64; any exception is
 * printed and yields an empty string.
 */
package app.qrscan;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    /**
     * AES/ECB/PKCS5Padding 加密，密钥取UTF-8字节补零或截取到16位，结果为不换行的Base64
     */
    public static String encrypt(String text, String key) {
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // Padding fills whole 16-byte blocks: 5 text bytes give 16 cipher bytes and 24 Base64
            // characters.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
