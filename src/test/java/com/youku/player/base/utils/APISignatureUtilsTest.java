/*
 * Recomputes the signature with javax.crypto from the expected parameter string and compares it
 * with APISignatureUtils.urlSignature's whole URL.
 */
package com.youku.player.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A request URL is signed over its non-empty parameters, sorted and URL-decoded, with
 * HMAC-SHA256 of the API secret appended as "sign".
 */
@RunWith(RobolectricTestRunner.class)
public class APISignatureUtilsTest {

    @Test
    public void urlSignatureSignsSortedDecodedParams() throws Exception {
        String url = "http://127.0.0.1:8080/tv/v3/play?vid=42&empty=&name=a%20b&cid=7";

        String signed = APISignatureUtils.urlSignature(url);

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(HMAC_SHA_Util.SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // Worked: empty= is dropped, the rest sorted gives cid, name, vid, and a%20 is decoded to
        // "a b".
        byte[] digest = mac.doFinal("cid=7&name=a b&vid=42".getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        // The input URL is kept as it is; "&sign=" and the lowercase two-digit hex digest are
        // appended.
        assertEquals(url + "&sign=" + hex, signed);
    }
}
