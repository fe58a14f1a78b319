/*
 * Stand-in for EasyHttp's com.hjq.http.EasyConfig (EasyHttp is not served by any registry): the global settings
 * of the second HTTP client App sets up: the okhttp client, server, response handler, retry count and logging;
 * into() makes them the ones in force (getInstance()).
 */
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestServer;

import okhttp3.OkHttpClient;

public final class EasyConfig {
    private static volatile EasyConfig instance;

    private final OkHttpClient client;
    private IRequestServer server;
    private IRequestHandler handler;
    private int retryCount;
    private boolean logEnabled = true;

    private EasyConfig(OkHttpClient client) {
        this.client = client;
    }

    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    /** The settings in force; into() must have been called. */
    public static EasyConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You haven't initialized the configuration yet");
        }
        return instance;
    }

    public EasyConfig setServer(IRequestServer server) {
        this.server = server;
        return this;
    }

    public EasyConfig setHandler(IRequestHandler handler) {
        this.handler = handler;
        return this;
    }

    public EasyConfig setRetryCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("The number of retries cannot be less than 0");
        }
        this.retryCount = count;
        return this;
    }

    public EasyConfig setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    public void into() {
        if (client == null) {
            throw new IllegalArgumentException("The OkHttp client object cannot be empty");
        }
        if (server == null) {
            throw new IllegalArgumentException("The request server configuration cannot be empty");
        }
        if (handler == null) {
            throw new IllegalArgumentException("The request handler configuration cannot be empty");
        }
        instance = this;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public IRequestServer getServer() {
        return server;
    }

    public IRequestHandler getHandler() {
        return handler;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }
}
