/*
 * Checks the message panel's two button listeners under Robolectric. The Wi-Fi listener turns a
 * disabled WifiManager back on. The location listener's task is caught by overriding
 * resolveLocationSettings. An unresolvable error starts no dialog, while a resolvable one starts
 * an intent-sender request.
 */
package com.beltarex.wifilib.ui.viewholders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message panel's buttons (the panel's click wiring: MessageViewHolderTest). */
@RunWith(RobolectricTestRunner.class)
public class MessageButtonsTest {
    /**
     * Built through setup() so the activity is fully created; it serves as the context for the
     * WifiManager and as the host whose shadow records intent-sender requests.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void turnOnWifiButtonTurnsWifiOn() {
        final WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        // A null view is passed, so the listener must do its work without reading the clicked
        // view.
        new MessageViewHolder.WifiEnableClickListener().onClick(null);
        assertTrue(wifiManager.isWifiEnabled());
    }

    @Test
    public void locationButtonAsksPlayServicesAndStartsTheirResolution() throws Exception {
        // A one-element array lets the anonymous subclass below store the task, since a local
        // captured by it must be effectively final.
        final Task<?>[] answer = {null};
        final MessageViewHolder.LocationSettingsClickListener listener = new MessageViewHolder.LocationSettingsClickListener(activity) {
            @Override
            public void resolveLocationSettings(Task<LocationSettingsResponse> task) {
                answer[0] = task;
                // Calling super keeps the real resolution running after the task is captured,
                // which the intent-sender assertion below depends on.
                super.resolveLocationSettings(task);
            }
        };
        listener.onClick(null);
        // The settings task may answer asynchronously, so this sleeps 50 ms and drains the main
        // looper up to 200 times (about 10 seconds) until the override has captured it.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // no Play services here: the settings client answers with an error that no dialog resolves
        assertEquals(17, ((ApiException) answer[0].getException()).getStatusCode());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        // status 6 starts Play services' dialog for request code 2
        final PendingIntent dialog = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // Tasks.forException gives a task that has already failed, so resolution runs at once with
        // no looper draining.
        listener.resolveLocationSettings(Tasks.forException(new ResolvableApiException(new Status(6, null, dialog))));
        // Only the request code is checked; the PendingIntent here opens an empty Intent.
        assertEquals(2, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }
}
