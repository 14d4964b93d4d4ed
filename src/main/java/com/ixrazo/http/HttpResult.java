/*
 * Holds a response's integer status, message and typed result, and exposes them only through
 * getters with no setters.
 */
package com.ixrazo.http;

public class HttpResult<T> {

    private int status;
    private String msg;
    private T result;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
