/*
 * Chooses the permission set for the running API level, checks each one through ContextCompat, and
 * requests them all in one call. hasPermissions and allGranted are both all-or-nothing, so a
 * partial grant counts as missing.
 */
package shared.common.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The runtime permissions that Wi-Fi scanning needs on this API level. They are requested with
 * request code 0.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * Android 13 and later also need NEARBY_WIFI_DEVICES. Android 10 to 12 need both location
     * permissions, and earlier levels need coarse location alone.
     */
    static String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static boolean hasPermissions(Activity activity) {
        for (String permission : requiredPermissions()) {
            // The check stops at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, requiredPermissions(), 0);
    }

    public static boolean allGranted(int[] grantResults) {
        // An empty results array counts as a refusal, whereas the loop below would return true for
        // it.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
