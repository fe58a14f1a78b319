/*
 * Stand-in for XXPermissions' com.hjq.permissions.OnPermissionCallback (XXPermissions is not served by any
 * registry; the code named it g6.e_2): told which permissions were granted and which denied.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** allGranted: every requested permission was granted */
    void onGranted(List<String> permissions, boolean allGranted);

    /** doNotAskAgain: a denied permission will not be asked for again by the system */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
