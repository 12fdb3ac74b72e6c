/*
 * Computes MD5 digests of text or of a file's bytes and writes them as hex through toHex, which
 * HMAC_SHA_Util also uses. Every failure gives "", never an exception, so callers compare against
 * "" to detect one.
 */
package com.youku.player.base.utils;

import com.youku.player.base.logger.LG;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text: getMD5Str gives upper case, the others lower case. A digest that
 * can't be made gives "".
 */
public class MD5Utils {
    private static final String TAG = "MD5Utils";

    public static String getMD5Lower(String str) {
        // Lower case, because toHex writes lower case digits.
        return crypt(str, "UTF-8");
    }

    public static String getMD5Str(String str) {
        // "" stays "" after upper-casing, so a failure is still recognizable.
        return crypt(str, "UTF-8").toUpperCase();
    }

    /**
     * The MD5 of str in the given charset, lower case hex.
     */
    public static String crypt(String str, String charset) {
        // Null text gives "" without computing a digest.
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5 always gives 16 bytes, so the result is 32 characters.
            return toHex(md.digest(str.getBytes(charset)));
        } catch (NoSuchAlgorithmException e) {
            LG.e(TAG, "crypt : " + e);
        } catch (UnsupportedEncodingException e) {
            LG.e(TAG, "crypt : " + e);
        }
        return "";
    }

    /**
     * The MD5 of a file's bytes, lower case hex, as md5sum prints it.
     */
    public static String md5sum(String filePath) {
        // A missing file fails in the FileInputStream constructor, is caught as IOException and
        // gives "".
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            // The file is hashed in 8 KB blocks, so large files are never held in memory whole.
            while ((count = in.read(buffer)) != -1) {
                md.update(buffer, 0, count);
            }
            return toHex(md.digest());
        } catch (IOException e) {
            LG.e(TAG, "md5sum : " + e);
        } catch (NoSuchAlgorithmException e) {
            LG.e(TAG, "md5sum : " + e);
        } finally {
            CloseUtil.close(in);
        }
        return "";
    }

    /**
     * Package-private so that HMAC_SHA_Util in the same package can use it.
     */
    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xF drops the sign bits from the shift: byte -1 (0xFF) gives (-1 & 0xF) = 15
            // twice, "ff". Character.forDigit writes lower case letters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
