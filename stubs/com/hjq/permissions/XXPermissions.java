/*
 * Stand-in for XXPermissions' com.hjq.permissions.XXPermissions (XXPermissions is not served by any registry;
 * the code named it g6.x_2), over Android's permission API: checks permissions, requests the missing ones through
 * an invisible fragment of the activity and reports to the callback, and opens the app's settings page.
 * Permissions newer than the running Android count as granted.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects permission names, skipping case-insensitive duplicates. request adds a RequestFragment
 * for any that are not granted; the fragment asks the system on its first resume, then sorts every
 * requested name into granted and denied for the callback. WRITE_EXTERNAL_STORAGE counts as
 * granted from Android 11.
 */
public final class XXPermissions {
    /** the permissions this request asks for */
    public final ArrayList<String> permissions = new ArrayList<>();
    private final Context context;

    public XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (!PermissionUtils.containsPermission(permissions, name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    /** The API level a permission came with (0 when older than API 23). */
    private static int sinceSdk(String permission) {
        switch (permission) {
            case Permission.BLUETOOTH_SCAN:
            case Permission.BLUETOOTH_CONNECT:
            case Permission.BLUETOOTH_ADVERTISE:
            case "android.permission.POST_NOTIFICATIONS":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_MEDIA_AUDIO":
                return permission.startsWith("android.permission.BLUETOOTH") ? Build.VERSION_CODES.S : Build.VERSION_CODES.TIRAMISU;
            default:
                return 0;
        }
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (Build.VERSION.SDK_INT < sinceSdk(p)) {
                continue;
            }
            if (Permission.WRITE_EXTERNAL_STORAGE.equals(p) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        return isGranted(context, permissions.toArray(new String[0]));
    }

    private static FragmentActivity activityOf(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof FragmentActivity) {
                return (FragmentActivity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Asks for the permissions not granted yet; the callback hears the outcome. */
    public void request(OnPermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        FragmentActivity activity = activityOf(context);
        if (activity == null) {
            throw new IllegalArgumentException("permissions can only be requested from a FragmentActivity");
        }
        RequestFragment fragment = new RequestFragment();
        fragment.requested = new ArrayList<>(permissions);
        fragment.missing = missing;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    /** Opens the app's details page in the system settings, where the denied permissions can be granted. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // The permissions argument is ignored and the app details page always opens, whereas
        // XXPermissions picks a settings page from the permissions given.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** The invisible fragment that runs one system permission request. */
    public static final class RequestFragment extends Fragment {
        ArrayList<String> requested;
        ArrayList<String> missing;
        OnPermissionCallback callback;

        @Override
        public void onResume() {
            super.onResume();
            if (missing != null) {
                String[] ask = missing.toArray(new String[0]);
                missing = null;
                requestPermissions(ask, 1024);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            super.onRequestPermissionsResult(requestCode, names, results);
            ArrayList<String> granted = new ArrayList<>();
            ArrayList<String> denied = new ArrayList<>();
            for (String p : requested) {
                if (isGranted(requireContext(), p)) {
                    granted.add(p);
                } else {
                    denied.add(p);
                }
            }
            OnPermissionCallback cb = callback;
            callback = null;
            if (cb != null) {
                if (!granted.isEmpty()) {
                    cb.onGranted(granted, denied.isEmpty());
                }
                if (!denied.isEmpty()) {
                    boolean never = false;
                    for (String p : denied) {
                        if (!shouldShowRequestPermissionRationale(p)) {
                            never = true;
                        }
                    }
                    cb.onDenied(denied, never);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
