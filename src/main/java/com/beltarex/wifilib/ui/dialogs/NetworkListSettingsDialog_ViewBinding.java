/*
 * Binds NetworkListSettingsDialog's two spinners and its detailed-info check box, and forwards
 * each change of the check box to onDetailedNetworksInfoCheckedChanged. The check box is kept in
 * checkBoxView so that unbind can remove that listener.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltarex.wifimonitoring.R;

public class NetworkListSettingsDialog_ViewBinding implements Unbinder {
  private NetworkListSettingsDialog target;

  private View checkBoxView;

  public NetworkListSettingsDialog_ViewBinding(final NetworkListSettingsDialog target, View source) {
    this.target = target;

    target.bandsSpinner = Utils.findRequiredViewAsType(source, R.id.bands_spinner, "field 'bandsSpinner'", Spinner.class);
    // Looked up once as a plain view and then cast, because the same view serves both the field
    // and the listener; a view that is not a CheckBox throws in castView.
    View view = Utils.findRequiredView(source, R.id.detailed_networks_info_check_box, "field 'detailedNetworksInfoCheckBox' and method 'onDetailedNetworksInfoCheckedChanged'");
    target.detailedNetworksInfoCheckBox = Utils.castView(view, R.id.detailed_networks_info_check_box, "field 'detailedNetworksInfoCheckBox'", CheckBox.class);
    checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onDetailedNetworksInfoCheckedChanged(isChecked);
      }
    });
    target.sortTypeSpinner = Utils.findRequiredViewAsType(source, R.id.sort_type_spinner, "field 'sortTypeSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    NetworkListSettingsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bandsSpinner = null;
    target.detailedNetworksInfoCheckBox = null;
    target.sortTypeSpinner = null;

    ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
    checkBoxView = null;
  }
}
