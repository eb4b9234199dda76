/*
 * Offers three actions: open the router's web page at the Wi-Fi gateway address, show
 * AppPreferencesDialog, or open the system Wi-Fi settings. Each click runs its action and then
 * closes the menu through handleButtonClick. The gateway is read from the Wi-Fi DHCP info twice,
 * once when enabling the router button and again on click.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lib.shared.core.util.AddressFormatter;

import butterknife.BindView;
import butterknife.OnClick;

import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

/**
 * The menu: the router's settings page, the app's preferences and the system's Wi-Fi settings.
 */
public class MenuDialog extends BaseDialog {
    @BindView(R.id.router_settings)
    Button routerSettingsButton;

    public static MenuDialog newInstance() {
        return new MenuDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a gateway (no connection) there is no router page to open.
        routerSettingsButton.setEnabled(getGateway() != 0);
    }

    /**
     * Returns the gateway as the int that DhcpInfo holds, or 0 when the Wi-Fi manager has no DHCP
     * info.
     */
    private static int getGateway() {
        final WifiManager wifiManager = (WifiManager) MonitoringApplication.getAppContext()
                .getSystemService(Context.WIFI_SERVICE);
        final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        return dhcpInfo == null ? 0 : dhcpInfo.gateway;
    }

    @OnClick({R.id.router_settings, R.id.app_preferences, R.id.system_settings})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.router_settings:
                // The gateway is read again here, so the page opens at the address current at
                // click time.
                open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + AddressFormatter.format(getGateway()))));
                break;
            case R.id.app_preferences:
                // Shown through the parent fragment manager, so it is not tied to this menu, which
                // dismisses right after.
                AppPreferencesDialog.newInstance().show(getParentFragmentManager(), "AppPreferencesDialog");
                break;
            case R.id.system_settings:
                open(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
        }
        handleButtonClick(view);
    }

    private void open(Intent intent) {
        // An intent that no installed app can handle is ignored instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // nothing on this device can open it
        }
    }
}
