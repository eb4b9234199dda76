package com.beltarex.wifilib.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

/**
 * Picks the band the channel charts show: the same band setting the network list's settings
 * dialog sets. The pick is saved and reported to the target fragment with
 * onActivityResult(3, RESULT_OK, null), then the dialog closes.
 */
public class ChannelChartSettingsDialog extends BaseDialog {
    /**
     * The radio buttons in the order of {@link AppSettings.Band}.
     */
    private static final int[] BAND_BUTTONS = {R.id.channel_band_2ghz, R.id.channel_band_5ghz, R.id.channel_band_all};

    public static ChannelChartSettingsDialog newInstance(Fragment targetFragment) {
        ChannelChartSettingsDialog dialog = new ChannelChartSettingsDialog();
        dialog.setTargetFragment(targetFragment, 3);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_channel_chart_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RadioGroup bands = view.findViewById(R.id.channel_band_group);
        bands.check(BAND_BUTTONS[MonitoringApplication.getSettings().getBand().ordinal()]);
        bands.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < BAND_BUTTONS.length; i++) {
                if (BAND_BUTTONS[i] == checkedId) MonitoringApplication.getSettings().setBand(AppSettings.Band.values()[i]);
            }
            getTargetFragment().onActivityResult(3, Activity.RESULT_OK, null);
            dismiss();
        });
    }
}
