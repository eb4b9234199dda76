/*
 * Passes the location settings check's task back to the click listener that started the check.
 */
package com.beltarex.wifilib.ui.viewholders;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Hands the location settings check's result back to the message button that asked for it.
 */
public class LocationSettingsResultListener implements OnCompleteListener<LocationSettingsResponse> {
    private final MessageViewHolder.LocationSettingsClickListener clickListener;

    public LocationSettingsResultListener(MessageViewHolder.LocationSettingsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
        // The task is passed on whether it succeeded or failed, so resolveLocationSettings has to
        // inspect it.
        clickListener.resolveLocationSettings(task);
    }
}
