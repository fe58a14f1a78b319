/*
 * Stand-in for EasyHttp's com.hjq.http.listener.OnHttpListener (EasyHttp is not served by any registry): what an
 * EasyHttp request reports: its result or its failure, between a start and an end.
 */
package com.hjq.http.listener;

public interface OnHttpListener<T> {
    default void onHttpStart(Object api) {
    }

    void onHttpSuccess(T result);

    void onHttpFail(Exception e);

    default void onHttpEnd(Object api) {
    }
}
