/*
 * Base64 decoding and encoding on java.util.Base64.
 */
package com.youku.player.base.utils;

import java.io.UnsupportedEncodingException;

/**
 * Base64 on the JDK's coder. Decoding skips line breaks and characters outside the alphabet.
 */
public class Base64 {

    public static byte[] decodeBase64(String text) {
        if (text == null) {
            return new byte[0];
        }
        // The MIME decoder is what lets line breaks and stray characters through.
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    public static String encodeBase64String(byte[] data) throws UnsupportedEncodingException {
        // The plain encoder adds no line breaks; its output is ASCII only.
        return new String(java.util.Base64.getEncoder().encode(data), "US-ASCII");
    }
}
