/*
 * Stand-in for XXPermissions' com.hjq.permissions.PermissionUtils (XXPermissions is not served by any registry;
 * the code named it g6.u_2): permission list helpers.
 */
package com.hjq.permissions;

import java.util.List;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean containsPermission(List<String> permissions, String permission) {
        for (String p : permissions) {
            if (p.equalsIgnoreCase(permission)) {
                return true;
            }
        }
        return false;
    }
}
