/*
 * Plain data holder with a single public boolean and no accessors.
 */
package com.obdadex.roxs2.model.mqtt;

public class RemoteStartLogin {
    /**
     * 是否允许登录
     */
    public boolean is_login_allowed;
}
