/*
 * Dialog that edits three network-list settings: the band filter, detailed network info, and the
 * sort order. Each control starts from the value stored in the application's settings. Every
 * change is written straight back and the target fragment is told through onActivityResult with
 * request code 3 and RESULT_OK. No result data is sent, so the target must re-read the settings
 * itself. It is notified after each change and once more when the dialog's view is destroyed.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import lib.shared.core.util.WifiInfoUtils;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.github.mikephil.charting.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beltarex.wifilib.app.AppSettings;
import com.beltarex.wifilib.app.MonitoringApplication;
import com.beltarex.wifimonitoring.R;

/**
 * This {@link androidx.fragment.app.DialogFragment} is used to change settings of
 * network list fragment. To handle changed settings use
 * {@link androidx.fragment.app.Fragment#onActivityResult(int, int, Intent)} with requestCode == 3
 */
public class NetworkListSettingsDialog extends BaseDialog {
    /**
     * These three fields are looked up by id in the dialog layout and must be bound before
     * onViewCreated runs the init methods that use them.
     */
    @BindView(R.id.bands_spinner)
    Spinner bandsSpinner;
    @BindView(R.id.detailed_networks_info_check_box)
    CheckBox detailedNetworksInfoCheckBox;
    @BindView(R.id.sort_type_spinner)
    Spinner sortTypeSpinner;

    /**
     * Spinner rows 0, 1 and 2 map to ONLY_2GHZ, ONLY_5GHZ and ALL_BANDS, both when setting the
     * starting row and in the listener. The bands string array must list the three entries in that
     * order. Any row past 2 throws in isEnabled, and getDropDownView calls isEnabled for every
     * row.
     */
    private void initBandsSpinner() {
        final String[] bands = MonitoringApplication.getInstance().getResources().getStringArray(R.array.bands);
        ArrayAdapter<String> bandsAdapter = new ArrayAdapter<String>(bandsSpinner.getContext(), R.layout.view_spinner, bands) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A row view is inflated only when there is none to reuse; a recycled view is
                    // cast straight to TextView, so the dropdown layout must be a TextView.
                    convertView = View.inflate(parent.getContext(), R.layout.view_spinner_dropdown, null);
                }
                TextView view = (TextView) convertView;
                // Each dropdown row is fixed at 56dp, converted to pixels with the charting
                // library's helper.
                view.setHeight((int) Utils.convertDpToPixel(56));
                view.setText(bands[position]);
                // Disabled rows get the disabled text color, so the 5 GHz options look greyed out
                // on devices without 5 GHz support.
                int color = isEnabled(position) ?
                        R.color.colorTextDarkDefault :
                        R.color.colorTextDarkDefaultDisabled;
                view.setTextColor(ContextCompat.getColor(parent.getContext(), color));
                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                boolean enabled;
                switch (position) {
                    case 0:
                        enabled = true;
                        break;
                    case 1:
                    case 2:
                        // Both the 5 GHz-only row and the all-bands row need 5 GHz support;
                        // without it only row 0 can be chosen.
                        enabled = WifiInfoUtils.is5GhzSupported;
                        break;
                    default:
                        throw new RuntimeException("Unknown spinner position");
                }
                return enabled;
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Returning false tells the list to check isEnabled row by row instead of treating
                // every row as selectable.
                return false;
            }
        };
        bandsSpinner.setPromptId(R.string.bands);
        bandsSpinner.setAdapter(bandsAdapter);
        // The stored band picks the starting row, for example ONLY_5GHZ selects row 1. A band
        // value outside the three cases throws.
        switch (MonitoringApplication.getSettings().getBand()) {
            case ONLY_2GHZ:
                bandsSpinner.setSelection(0);
                break;
            case ONLY_5GHZ:
                bandsSpinner.setSelection(1);
                break;
            case ALL_BANDS:
                bandsSpinner.setSelection(2);
                break;
            default:
                throw new RuntimeException("Unknown bands value");
        }
        bandsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppSettings.Band band;
                // Example: picking row 2 stores ALL_BANDS, then the target fragment is told to
                // refresh.
                switch (position) {
                    case 0:
                        band = AppSettings.Band.ONLY_2GHZ;
                        break;
                    case 1:
                        band = AppSettings.Band.ONLY_5GHZ;
                        break;
                    case 2:
                        band = AppSettings.Band.ALL_BANDS;
                        break;
                    default:
                        throw new RuntimeException("Unknown spinner position");
                }
                MonitoringApplication.getSettings().setBand(band);
                notifyTargetFragment();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void initDetailedInfoCheckBox() {
        detailedNetworksInfoCheckBox.setChecked(MonitoringApplication.getSettings().isDetailedNetworksInfo());
    }

    /**
     * @return {@link NetworkListSettingsDialog} object to edit
     * {@link com.beltarex.wifilib.app.AppSettings} settings
     */
    public static NetworkListSettingsDialog newInstance(Fragment targetFragment) {
        NetworkListSettingsDialog dialog = new NetworkListSettingsDialog();
        // Request code 3 is the same value notifyTargetFragment passes back, so the target can
        // recognise these notifications.
        dialog.setTargetFragment(targetFragment, 3);
        dialog.setCancelable(true);
        return dialog;
    }

    private void notifyTargetFragment() {
        Fragment targetFragment = getTargetFragment();
        // With no target fragment set, changes are still saved but no one is notified.
        if (targetFragment != null) {
            // Passing null data means the target learns only that something changed, not what
            // changed.
            targetFragment.onActivityResult(3, Activity.RESULT_OK, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FirebaseCrashlytics.getInstance().log("'Network list settings' dialog shown");
        return inflater.inflate(R.layout.dialog_network_list_settings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sends a final notification when the view goes away, after any notifications already sent
        // for individual changes.
        notifyTargetFragment();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The check box is set before its change handler could save anything, so the stored value
        // is loaded first and not overwritten.
        initDetailedInfoCheckBox();
        initBandsSpinner();
        initSortTypeSpinner();
    }

    @OnCheckedChanged(R.id.detailed_networks_info_check_box)
    void onDetailedNetworksInfoCheckedChanged(boolean isChecked) {
        MonitoringApplication.getSettings().setDetailedNetworksInfo(isChecked);
        notifyTargetFragment();
    }

    private void initSortTypeSpinner() {
        ArrayAdapter<String> sortTypesAdapter = new ArrayAdapter<>(sortTypeSpinner.getContext(),
                R.layout.view_spinner, MonitoringApplication.getInstance().getResources().
                getStringArray(R.array.sort_types));
        // This spinner uses a plain adapter with a dropdown layout; every row is selectable,
        // unlike the bands spinner.
        sortTypesAdapter.setDropDownViewResource(R.layout.view_spinner_dropdown);
        sortTypeSpinner.setPromptId(R.string.sort_by);
        sortTypeSpinner.setAdapter(sortTypesAdapter);
        // Rows 0 and 1 map to BY_STRENGTH and BY_ALPHABET, so the sort_types array must list them
        // in that order. Any other stored order throws.
        switch (MonitoringApplication.getSettings().getSortOrder()) {
            case BY_STRENGTH:
                sortTypeSpinner.setSelection(0);
                break;
            case BY_ALPHABET:
                sortTypeSpinner.setSelection(1);
                break;
            default:
                throw new RuntimeException("Unknown sort type");
        }
        sortTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppSettings.SortOrder order;
                // Example: picking row 1 saves BY_ALPHABET and notifies the target; any row beyond
                // 1 throws.
                switch (position) {
                    case 0:
                        order = AppSettings.SortOrder.BY_STRENGTH;
                        break;
                    case 1:
                        order = AppSettings.SortOrder.BY_ALPHABET;
                        break;
                    default:
                        throw new RuntimeException("Unknown spinner position");
                }
                MonitoringApplication.getSettings().setSortOrder(order);
                notifyTargetFragment();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }
}
