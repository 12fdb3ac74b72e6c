/*
 * Generic open API answer: a status code plus data of type T.
 */
package com.youku.player.base.entity.openapi;

/**
 * An open API answer: a status code (200 for success) and its data.
 */
public class OpenAPIResponse<T> {
    public int status;
    public T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
