/*
 * Wraps a payload of type T with a Meta carrying a code and a message; when meta is null the code
 * reads as -1 and the message as an empty string.
 */
package com.obdadex.roxs2.model;

import java.io.Serializable;

public class Result<T> implements Serializable {
    private static final long serialVersionUID = -8821046230606746765L;
    public T data;

    public Meta meta;

    public int getCode() {
        return meta != null ? meta.code : -1;
    }

    public String getMessage() {
        return meta != null ? meta.message : "";
    }

    /**
     * 服务器接口返回的异常是否抛出
     *
     * @return true 抛出异常
     */
    public boolean throwException() {

        // A null meta gives -1 and so false, code 200 gives false, and any other code, such as
        // 404, gives true.
        return getCode() != 200 && getCode() != -1;
    }

    @Override
    public String toString() {
        return "Result{" +
                "data=" + data +
                ", meta=" + meta +
                '}';
    }
}
