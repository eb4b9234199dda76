/*
 * Shows two preferences, the exit action and keep-screen-on, initialised from AppSettings and
 * written back on each change. BaseDialog binds the radio group and the check box, so they can be
 * used only after super.onViewCreated has run.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

/**
 * The app's preferences that no other screen sets: what back does while monitoring, and keeping
 * the screen on in the scan screen. Each change is stored at once.
 */
public class AppPreferencesDialog extends BaseDialog {
    /**
     * Radio button ids indexed by AppSettings.ExitAction ordinal; a checked id maps back to the
     * enum value at the same index, so exit_action_ask at index 2 gives ExitAction.values()[2].
     */
    private static final int[] EXIT_ACTION_BUTTONS = {
            R.id.exit_action_stop_service, R.id.exit_action_keep_service, R.id.exit_action_ask};

    @BindView(R.id.exit_action_group)
    RadioGroup exitActionGroup;
    @BindView(R.id.keep_screen_on_check_box)
    CheckBox keepScreenOnCheckBox;

    public static AppPreferencesDialog newInstance() {
        return new AppPreferencesDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_app_preferences, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppSettings settings = MonitoringApplication.getSettings();
        // The buttons are in the order of AppSettings.ExitAction.
        exitActionGroup.check(EXIT_ACTION_BUTTONS[settings.getExitAction().ordinal()]);
        // The listeners are attached after the initial check calls, so showing the stored values
        // does not write them back.
        exitActionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // An id that is not in the array, such as -1 when the group is cleared, matches
            // nothing and leaves the setting unchanged.
            for (int i = 0; i < EXIT_ACTION_BUTTONS.length; i++) {
                if (EXIT_ACTION_BUTTONS[i] == checkedId) {
                    settings.setExitAction(AppSettings.ExitAction.values()[i]);
                }
            }
        });
        keepScreenOnCheckBox.setChecked(settings.isKeepScreenOnEnabled());
        keepScreenOnCheckBox.setOnCheckedChangeListener((box, checked) -> settings.setKeepScreenOnEnabled(checked));
    }
}
