/*
 * Carries one request's settings into HttpApi.doHttpRequest and brings back what the answer set.
 * Fields are public and written directly by the HttpApi, so one instance holds the state of one
 * request at a time.
 */
package com.youku.player.base.api;

import com.youku.player.base.api.validator.Validator;
import com.youku.player.base.parser.Parser;

/**
 * One request as the HttpApi runs it: the URL, GET or POST, how the answer text is parsed and
 * checked, and the cookie handling. The HttpApi writes back the final URL after redirects
 * (baseURL), the cookies the server set (responseCookie) and the plain answer text (entryContent).
 */
public class RequestParam<T> {

    public String baseURL;
    /**
     * GET unless the three-argument constructor says otherwise.
     */
    public boolean isGet = true;
    public Parser<T> parser;
    public Validator<T> validator;

    /** The answer is wrapped as {status, encrypt_type, data}; data is AES + Base64 when encrypt_type is 1. */
    public boolean isCryptType = false;

    /** Send requestCookie in the Cookie header. */
    public boolean isSetCookie = false;
    /** Keep the cookies of the answer for saving (see CookieHelper.getResponseCookieStr). */
    public boolean isUpdateCookie = false;
    /** The answer's cookies replace the request cookies instead of being merged into them. */
    public boolean isCoverCookie = false;
    public String requestCookie;
    /**
     * Null when the last answer set no cookie; see AbstractHttpApi.readResponseCookie.
     */
    public String responseCookie;

    /** The answer text that was parsed, after decryption. */
    public String entryContent;

    /**
     * A GET with no validator.
     */
    public RequestParam(Parser<T> parser) {
        this(parser, null, true);
    }

    public RequestParam(Parser<T> parser, Validator<T> validator, boolean isGet) {
        this.parser = parser;
        this.validator = validator;
        this.isGet = isGet;
    }

    /**
     * Returns this, so it can be chained after the constructor.
     */
    public RequestParam<T> setURL(String url) {
        this.baseURL = url;
        return this;
    }
}
