/*
 * Thrown when answer text can't be parsed into its result type.
 */
package com.youku.player.base.api.exception;

/**
 * The answer text could not be parsed into the requested type.
 */
public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }

    /**
     * Keeps the parser's own exception as the cause.
     */
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
