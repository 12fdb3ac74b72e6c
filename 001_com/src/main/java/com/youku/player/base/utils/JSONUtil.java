/*
 * Runs a Parser and turns its failures into the api exceptions.
 */
package com.youku.player.base.utils;

import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.parser.Parser;

import java.io.IOException;

import org.json.JSONException;

public class JSONUtil {

    /**
     * The parser's result for the text; text it can't read is a ParseException.
     */
    public static <T> T consume(Parser<T> parser, String content) throws ParseException, PlayerException, IOException {
        // A missing parser is a PlayerException, not a ParseException.
        if (parser == null) {
            throw new PlayerException("no parser");
        }
        try {
            return parser.parse(content);
        } catch (JSONException e) {
            // The JSON error is kept as the cause.
            throw new ParseException(e.getMessage(), e);
        } catch (RuntimeException e) {
            // Runtime errors from a parser, such as a null field or a bad cast, are also reported
            // as ParseException.
            throw new ParseException(e.getMessage(), e);
        }
    }
}
