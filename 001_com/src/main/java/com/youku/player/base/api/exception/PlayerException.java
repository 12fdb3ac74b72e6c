/*
 * Thrown for answers that arrive but can't be used.
 */
package com.youku.player.base.api.exception;

/**
 * The server answered, but not with a usable result (for example an HTTP error status).
 */
public class PlayerException extends Exception {
    private static final long serialVersionUID = 1L;

    public PlayerException(String message) {
        super(message);
    }
}
