/*
 * Stand-in for EasyHttp's com.hjq.http.config.IRequestServer (EasyHttp is not served by any registry): the server
 * requests go to: its host (base URL) and a path prefix.
 */
package com.hjq.http.config;

public interface IRequestServer {
    String getHost();

    default String getPath() {
        return "";
    }
}
