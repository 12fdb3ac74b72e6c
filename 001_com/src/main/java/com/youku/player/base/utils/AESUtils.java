/*
 * Decrypts crypt-type API answers with AES in ECB mode and PKCS5 padding, using a key read from
 * the static KEY field.
 */
package com.youku.player.base.utils;

import com.youku.player.base.logger.LG;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the data of crypt-type API answers: AES/ECB/PKCS5Padding with the 16-byte API key.
 * The key is set by the build; the value here is a placeholder.
 */
public class AESUtils {
    private static final String TAG = "AESUtils";
    public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * Its UTF-8 bytes are the AES key, so they must come to 16, 24 or 32 bytes.
     */
    public static String KEY = "YOUR_AES_KEY_16B";

    /**
     * An empty array when the data is null or can't be decrypted.
     */
    public static byte[] decrypt(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // ECB takes no IV, so only the key is passed.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LG.e(TAG, "decrypt : " + e);
            return new byte[0];
        }
    }
}
