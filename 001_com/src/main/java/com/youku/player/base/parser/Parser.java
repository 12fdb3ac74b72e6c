/*
 * Turns answer text into a typed result, or throws JSONException.
 */
package com.youku.player.base.parser;

import org.json.JSONException;

/**
 * Turns the answer text of a request into its result.
 */
public interface Parser<T> {
    T parse(String json) throws JSONException;
}
