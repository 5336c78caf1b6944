/*
 * Receives each request's outcome: a result object on success, or a code and an error on failure.
 */
package com.sellevo.dr.net;

public interface ResponseCallback {
    void onSuccess(int code, String url, Object result);
    void onFailure(int code, Throwable error);
}
