/*
 * Checks a parsed result and reports whether it is acceptable.
 */
package com.youku.player.base.api.validator;

/**
 * Checks a parsed answer.
 */
public interface Validator<T> {
    boolean isValid(T result) throws com.youku.player.base.api.exception.SecurityException;
}
