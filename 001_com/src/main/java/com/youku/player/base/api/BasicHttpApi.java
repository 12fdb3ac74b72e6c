/*
 * Runs one request end to end. It sends the request built by createHttpRequest, reads the whole
 * body as UTF-8 and then releases the connection. It then writes the redirect target and the
 * cookies back into the param, checks the status, decrypts when the param asks for it, keeps the
 * plain text and hands it to the parser through JSONUtil.consume. decryptContent unwraps the
 * {status, encrypt_type, data} envelope and turns decoding failures into ParseException.
 */
package com.youku.player.base.api;

import com.alibaba.fastjson.JSON;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.entity.RequestCryptResult;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.APISignatureUtils;
import com.youku.player.base.utils.JSONUtil;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.util.EntityUtils;

/**
 * Runs a RequestParam: sends it, keeps the answer's cookies and final URL in the param, decrypts
 * a crypt-type answer, parses the text with the param's parser and asks its validator.
 * An HTTP status of 300 or more is a PlayerException; text the parser can't read is a
 * ParseException. With no param the answer is read and dropped.
 */
public class BasicHttpApi extends AbstractHttpApi {
    private static final String TAG = "BasicHttpApi";

    public BasicHttpApi(HttpClient httpClient, String clientVersion) {
        super(httpClient, clientVersion);
    }

    @Override
    public <T> T doHttpRequest(String url, RequestParam<T> param) throws ParseException,
            com.youku.player.base.api.exception.SecurityException, PlayerException, IOException {
        HttpRequestBase request = createHttpRequest(url, param);
        // A new context for each request collects the redirect locations the client followed,
        // which are read back below.
        HttpClientContext context = HttpClientContext.create();
        HttpResponse response = mHttpClient.execute(request, context);
        String content;
        // The body is read in full before the connection is released. The finally block returns
        // the connection to the pool even when reading fails.
        try {
            HttpEntity entity = response.getEntity();
            content = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
        } finally {
            request.releaseConnection();
        }
        int code = response.getStatusLine().getStatusCode();
        LG.d(TAG, "doHttpRequest code : " + code + " ,url : " + url);
        // With no param, nothing is written back and the text is dropped, whatever the status.
        if (param == null) {
            return null;
        }
        List<URI> redirects = context.getRedirectLocations();
        // Only the last redirect counts: after a→b→c, baseURL becomes c.
        if (redirects != null && !redirects.isEmpty()) {
            param.baseURL = redirects.get(redirects.size() - 1).toString();
        }
        // Cookies are stored before the status check, so an error answer's cookies still reach the
        // param. The value is null when the answer set none.
        param.responseCookie = readResponseCookie(response);
        // Any status from 300 up fails here, for example a 304 or a 404.
        if (code >= 300) {
            throw new PlayerException("http status " + code);
        }
        // Decryption happens before entryContent is set, so entryContent always holds the plain
        // text.
        if (param.isCryptType) {
            content = decryptContent(content);
        }
        param.entryContent = content;
        // Without a parser the text is still kept in entryContent, and null is returned.
        if (param.parser == null) {
            return null;
        }
        T result = JSONUtil.consume(param.parser, content);
        if (param.validator != null && !param.validator.isValid(result)) {
            // The answer's own status fields are read by the callers; the validator only reports.
            LG.d(TAG, "doHttpRequest validator rejects the answer of " + url);
        }
        return result;
    }

    /**
     * {status, encrypt_type, data}: data is the answer text, AES encrypted and Base64 coded when
     * encrypt_type is 1. Text that is not such a wrapper is returned as it is.
     */
    private static String decryptContent(String content) throws ParseException {
        RequestCryptResult crypt;
        try {
            // Text that fastjson can't read as JSON is a ParseException; it is not passed on
            // unchanged.
            crypt = JSON.parseObject(content, RequestCryptResult.class);
        } catch (RuntimeException e) {
            throw new ParseException("crypt answer is not JSON", e);
        }
        // An envelope with no data counts as no envelope, and the original text goes on to the
        // parser.
        if (crypt == null || crypt.data == null) {
            return content;
        }
        // An envelope that is not encrypted still passes on only its data field.
        if (!crypt.isEncry()) {
            return crypt.data;
        }
        String plain;
        try {
            plain = APISignatureUtils.apiDataDecrypt(crypt.data);
        } catch (RuntimeException e) {
            throw new ParseException("crypt answer is not Base64", e);
        }
        // A null or empty result counts as a failed decryption.
        if (plain == null || plain.length() == 0) {
            throw new ParseException("crypt answer can't be decrypted");
        }
        return plain;
    }
}
