/*
 * A parser that passes the answer text through unchanged.
 */
package com.youku.player.base.parser;

/**
 * Keeps the answer text as it is.
 */
public class EmptyParser implements Parser<String> {

    @Override
    public String parse(String json) {
        return json;
    }
}
