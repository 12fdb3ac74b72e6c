/*
 * Reversibly scrambles text with two byte-wise XOR passes and Base64. encode pairs each text byte
 * with a mask byte taken cyclically from the MD5Utils.crypt result of a fixed number, and XORs the
 * byte with that mask. It then XORs the whole buffer with a mask derived from the key through
 * encode_key, and Base64-encodes the result. decode undoes these steps in reverse order, so both
 * sides must use the same key.
 */
package com.youku.player.base.utils;

import java.io.UnsupportedEncodingException;

public class SubtitleUtils {
    public static String DEFAULT_KEY = "";
    public static String TEST_STR = "";
    public static String DECODE_STR = "";

    /**
     * Prints the encode result of TEST_STR and the decode result of DECODE_STR, both using
     * DEFAULT_KEY.
     */
    public static void main(String[] args) {
        String test = encode(TEST_STR);
        System.out.println(" test result : " + test);
        String decode = decode(DECODE_STR);
        System.out.println(" decode result : " + decode);
    }


    public static String decode(String txt) {
        return decode(txt, DEFAULT_KEY);
    }

    public static String encode(String txt) {
        return encode(txt, DEFAULT_KEY);
    }

    public static String encode(String txt, String key) {
        try {
            byte[] cEncryptKey = MD5Utils.crypt(String.valueOf(25677), "UTF-8").getBytes();
            // getBytes here and new String in decode both use the platform default charset, so
            // non-ASCII text round-trips only when both sides share that charset.
            byte[] cTxt = txt.getBytes();
            // The output is twice the input length: for text bytes {a, b} and mask bytes k0, k1
            // the buffer becomes {k0, a^k0, k1, b^k1}, so each pair carries its own mask.
            byte[] temp = new byte[cTxt.length * 2];
            int ctr = 0;
            int index = 0;
            for (int i = 0; i < cTxt.length; i++) {
                if (ctr == cEncryptKey.length)
                    ctr = 0;
                temp[index++] = cEncryptKey[ctr];
                temp[index++] = (byte) (cTxt[i] ^ cEncryptKey[ctr++]);
            }
            return Base64.encodeBase64String(encode_key(temp, key));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decode(String txt, String key) {
        if (StringUtil.isEmpty(txt)) {
            return "";
        }
        byte[] cTxt;
        try {
            // encode_key is its own inverse, because XORing twice with the same mask restores the
            // bytes, so the same call strips the key pass.
            cTxt = encode_key(Base64.decodeBase64(txt), key);
            byte[] temp = new byte[cTxt.length / 2];
            // encode always writes whole pairs, so an odd length cannot come from it and yields an
            // empty string.
            if (cTxt.length % 2 != 0)
                return "";
            int index = 0;
            for (int i = 0; i < cTxt.length; i++) {
                // Each iteration consumes a pair by advancing i twice; k ^ (a ^ k) gives back the
                // text byte a.
                temp[index++] = (byte) (cTxt[i] ^ cTxt[++i]);
            }
            return new String(temp);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * XORs each byte with the bytes of the MD5Utils.crypt string of encryptKey, cycling through
     * them; the output has the same length as the input.
     */
    public static byte[] encode_key(byte[] txt, String encryptKey) {
        byte[] cEncryptKey = MD5Utils.crypt(encryptKey, "UTF-8").getBytes();
        byte[] temp = new byte[txt.length];
        int ctr = 0;
        for (int i = 0; i < txt.length; i++) {
            if (ctr == cEncryptKey.length)
                ctr = 0;
            temp[i] = (byte) (txt[i] ^ cEncryptKey[ctr++]);
        }
        return temp;
    }
}
