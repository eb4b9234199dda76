/*
 * Shows three radio groups for the signal chart settings, checks each from AppSettings, and then
 * attaches one shared listener to all three. The listener maps the checked button's position in
 * its group to a setting, stores it, and notifies the target fragment with request code 3 when a
 * target is set. Listeners are attached only after the initial checks, so opening the dialog
 * neither writes settings nor notifies the fragment.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

/**
 * The signal-strength chart's settings: a line per access point or per network, straight or
 * smooth lines, and the time window. Each choice is stored at once and reported to the target
 * fragment with onActivityResult(3, RESULT_OK, null).
 */
public class RssiChartSettingsDialog extends BaseDialog {
    /**
     * In the order of the time window group's buttons.
     */
    private static final int[] TIME_WINDOWS_SECONDS = {30, 60, 120, 300};

    @BindView(R.id.display_option_group)
    RadioGroup displayOptionGroup;

    @BindView(R.id.line_option_group)
    RadioGroup lineOptionGroup;

    @BindView(R.id.time_window_group)
    RadioGroup timeWindowGroup;

    /**
     * The groups' buttons follow the order of the options' enums.
     */
    private final RadioGroup.OnCheckedChangeListener onCheckedChangeListener = (group, checkedId) -> {
        // The index is the button's position among the group's children, not its id, so each
        // group's buttons must be its direct children in option order; for example, the third
        // button of the time group stores 120 seconds.
        final int index = group.indexOfChild(group.findViewById(checkedId));
        final AppSettings settings = MonitoringApplication.getSettings();

        if (group == displayOptionGroup) {
            settings.setRssiChartDisplayOption(AppSettings.RssiChartDisplayOption.values()[index]);
        } else if (group == lineOptionGroup) {
            settings.setRssiChartLineOption(AppSettings.RssiChartLineOption.values()[index]);
        } else {
            settings.setRssiChartTimeWindow(TIME_WINDOWS_SECONDS[index]);
        }
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onActivityResult(3, Activity.RESULT_OK, null);
        }
    };

    public static RssiChartSettingsDialog newInstance(Fragment targetFragment) {
        final RssiChartSettingsDialog dialog = new RssiChartSettingsDialog();
        dialog.setTargetFragment(targetFragment, 3);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rssi_chart_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AppSettings settings = MonitoringApplication.getSettings();
        check(displayOptionGroup, settings.getRssiChartDisplayOption().ordinal());
        check(lineOptionGroup, settings.getRssiChartLineOption().ordinal());
        // A stored window that is not in the array, such as 90, leaves the time group with no
        // button checked.
        for (int i = 0; i < TIME_WINDOWS_SECONDS.length; i++) {
            if (TIME_WINDOWS_SECONDS[i] == settings.getRssiChartTimeWindow()) {
                check(timeWindowGroup, i);
            }
        }
        displayOptionGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        lineOptionGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        timeWindowGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Checks the child at the given position, so the index must be below the group's child count.
     */
    private static void check(RadioGroup group, int index) {
        group.check(group.getChildAt(index).getId());
    }
}
