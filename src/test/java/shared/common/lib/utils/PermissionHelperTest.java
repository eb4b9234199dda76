/*
 * Checks PermissionHelper against a Robolectric activity. requestPermissions asks with request
 * code 0 for fine location, coarse location and nearby Wi-Fi devices. hasPermissions is true only
 * once all three are granted, and allGranted is false for any denial or an empty result.
 */
package shared.common.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void asksWithCodeZeroForWhatScanningNeedsUntilAllAreGranted() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new activity has none of the permissions granted.
        assertFalse(PermissionHelper.hasPermissions(activity));

        PermissionHelper.requestPermissions(activity);
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES),
                Arrays.asList(request.requestedPermissions));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both location permissions without nearby Wi-Fi devices are not enough.
        assertFalse(PermissionHelper.hasPermissions(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        assertTrue(PermissionHelper.hasPermissions(activity));

        assertTrue(PermissionHelper.allGranted(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionHelper.allGranted(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        // a cancelled request comes back with no results
        assertFalse(PermissionHelper.allGranted(new int[0]));
    }
}
