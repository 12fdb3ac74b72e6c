/*
 * Signs request text with HMAC-SHA256 under the static SECRET and gives the signature as lower
 * case hex through MD5Utils.toHex.
 */
package com.youku.player.base.utils;

import com.youku.player.base.logger.LG;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the API request parameters: HMAC-SHA256 of the text with the API secret, as lower case
 * hex (the "sign" parameter). The secret is set by the build; the value here is a placeholder.
 */
public class HMAC_SHA_Util {
    private static final String TAG = "HMAC_SHA_Util";
    public static final String ALGORITHM = "HmacSHA256";
    /**
     * Its UTF-8 bytes are the HMAC key.
     */
    public static String SECRET = "YOUR_API_SIGN_SECRET";

    /**
     * "" when the text is null or the signature can't be made.
     */
    public static String getSignature(String text) {
        if (text == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(SECRET.getBytes("UTF-8"), ALGORITHM));
            // The 32-byte digest becomes 64 hex characters.
            return MD5Utils.toHex(mac.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            // Failure gives "", so a request signed with it carries an empty sign.
            LG.e(TAG, "getSignature : " + e);
            return "";
        }
    }
}
