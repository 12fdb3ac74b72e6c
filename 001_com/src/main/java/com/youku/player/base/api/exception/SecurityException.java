/*
 * Shares its name with java.lang.SecurityException, so shown callers write the full package name.
 */
package com.youku.player.base.api.exception;

/**
 * A validator refused an answer for security reasons.
 */
public class SecurityException extends Exception {
    private static final long serialVersionUID = 1L;

    public SecurityException(String message) {
        super(message);
    }
}
