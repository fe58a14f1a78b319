/*
 * Adapts JSBridge.toLogInfo to the raw Function interface, casting each input to File.
 */
package com.obdadex.roxs2.model;

import java.io.File;
import java.util.function.Function;

public final class FileMapper implements Function {
    @Override
    public Object apply(Object arg) {
        return JSBridge.toLogInfo((File) arg);
    }
}
