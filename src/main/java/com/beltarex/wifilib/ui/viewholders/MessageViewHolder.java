/*
 * Drives a message panel: ButterKnife binds its image, text, button and button container when the
 * holder is built, showMessage fills the panel and makes it visible, and hide collapses it with
 * GONE. showWifiStateMessage maps a WifiManager state to a text resource and hands showMessage the
 * Wi-Fi enable listener. The nested location listener creates one shared Play services client on
 * its first tap and asks the settings client to check a balanced-power location request. release
 * must be the last call, because it drops the root view and clears the bindings that hide and
 * showMessage use.
 */
package com.beltarex.wifilib.ui.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

public class MessageViewHolder
{
    public static int sentinel = -95;

    public static int sentinelValue()
    {
        return -29;
    }

    @BindView(R.id.message_image)
    ImageView image;

    @BindView(R.id.message_text)
    TextView text;

    @BindView(R.id.message_button)
    TextView button;

    @BindView(R.id.message_button_container)
    View buttonContainer;

    private ViewGroup rootView;

    private final Unbinder unbinder;


    /**
     * The root must be a ViewGroup or the cast throws ClassCastException.
     */
    public MessageViewHolder(View rootView)
    {
        this.rootView = (ViewGroup)rootView;
        // Binding needs all four message view ids under rootView, and the Unbinder it returns is
        // kept for release.
        unbinder = ButterKnife.bind(this, rootView);
    }


    public void hide()
    {
        rootView.setVisibility(View.GONE);
    }


    public void showMessage(int textResId, int imageResId, int buttonResId, View.OnClickListener onClickListener)
    {
        rootView.setVisibility(View.VISIBLE);
        text.setText(textResId);
        image.setImageResource(imageResId);

        // Zero serves as the no-button marker because resource ids are nonzero; onClickListener is
        // then ignored, and any listener set by an earlier call stays on the hidden container.
        if (buttonResId == 0)
        {
            // The message has no button
            buttonContainer.setVisibility(View.GONE);
        }
        else
        {
            // There is a button in the message. Here we set the button.
            buttonContainer.setVisibility(View.VISIBLE);
            button.setText(buttonResId);
            // The listener goes on the container rather than the button text, so the whole
            // container area is the tap target.
            buttonContainer.setOnClickListener(onClickListener);
        }
    }


    /**
     * The message for a Wi-Fi state other than enabled, with the turn-on button below API 29
     * (apps cannot turn Wi-Fi on from API 29).
     */
    public void showWifiStateMessage(int wifiState)
    {
        final int messageResId;
        // Any state not listed, including WIFI_STATE_ENABLED and WIFI_STATE_UNKNOWN, falls through
        // to the unknown text.
        switch (wifiState)
        {
            case WifiManager.WIFI_STATE_DISABLING:
                messageResId = R.string.wifi_state_disabling;
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                messageResId = R.string.wifi_state_disabled;
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                messageResId = R.string.wifi_state_enabling;
                break;
            default:
                messageResId = R.string.wifi_state_unknown;
        }
        // Below Q the button reads turn_on_wifi; on Q and above the zero id hides the container,
        // so the listener built here is never attached there.
        showMessage(messageResId, R.drawable.message_wifi_off,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.turn_on_wifi : 0,
                new WifiEnableClickListener());
    }


    public void release()
    {
        // A second release throws IllegalStateException from the unbinder, since its target is
        // already cleared.
        this.rootView = null;
        unbinder.unbind();
    }


    public static class WifiEnableClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Turns the Wi-Fi on
            WifiManager wifiManager = (WifiManager)MonitoringApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The manager comes from the application context, so this works without the holder's
            // views; the boolean result of setWifiEnabled is not checked.
            wifiManager.setWifiEnabled(true);
        }
    }


    public static class LocationSettingsClickListener implements View.OnClickListener
    {
        /**
         * Parent activity for the resolution dialog, which returns its result to this activity.
         */
        final Activity activity;

        /**
         * Built and connected on the first tap and kept, so further taps add no clients.
         */
        private static GoogleApiClient apiClient;


        public LocationSettingsClickListener(Activity activity)
        {
            this.activity = activity;
        }


        /**
         * Only RESOLUTION_REQUIRED leads to a dialog. Any other status, and any failure to start the dialog,
         * ends silently with nothing shown.
         */
        public void resolveLocationSettings(Task<LocationSettingsResponse> task)
        {
            try
            {
                // Returns normally when the device settings already satisfy the request, leaving
                // nothing to do; otherwise it throws ApiException carrying a status code.
                task.getResult(com.google.android.gms.common.api.ApiException.class);
            }
            catch (com.google.android.gms.common.api.ApiException apiException)
            {
                // The settings can be resolved by the user
                if (apiException.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED)
                {
                    // Request code 2 identifies this dialog's result when it comes back to the
                    // activity.
                    try
                    {
                        // Show the dialog that lets the user change the location settings
                        int REQUEST_CHECK_SETTINGS = 2;
                        ((ResolvableApiException)apiException).startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                    }
                    catch (IntentSender.SendIntentException | ClassCastException ignored)
                    {

                    }
                }
            }
        }


        @Override
        public void onClick(View v)
        {
            // Google Play services client
            if (apiClient == null)
            {
                GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(MonitoringApplication.getInstance());
                apiClientBuilder.addApi(com.google.android.gms.location.LocationServices.API);
                apiClient = apiClientBuilder.build();
                // connect runs asynchronously, and the settings check below does not wait for it;
                // the field is static, so all listener instances share this one client.
                apiClient.connect();
            }

            // Set location options
            LocationRequest locationRequest = LocationRequest.create();
            // Balanced power, a 10000 ms interval and a 5000 ms fastest interval are the values
            // the device settings are checked against.
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);

            // Check the location settings against the request
            com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            // Asks Play services to show the resolution dialog whenever the settings need a
            // change.
            builder.setAlwaysShow(true);

            // The check runs asynchronously, and its completion goes to a result listener built
            // with this click listener.
            com.google.android.gms.location.LocationServices.getSettingsClient(MonitoringApplication.getInstance()).checkLocationSettings(builder.build())
                    .addOnCompleteListener(new LocationSettingsResultListener(this));
        }
    }
}
