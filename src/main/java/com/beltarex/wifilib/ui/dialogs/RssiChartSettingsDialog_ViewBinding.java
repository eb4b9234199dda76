/*
 * Binds RssiChartSettingsDialog's display, line and time window radio groups, each required to
 * exist as a RadioGroup, and clears them on unbind. The dialog's shared listener tells groups
 * apart by identity against these fields, so they must be bound before any check change.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltarex.wifimonitoring.R;

public class RssiChartSettingsDialog_ViewBinding implements Unbinder {
  private RssiChartSettingsDialog target;

  public RssiChartSettingsDialog_ViewBinding(RssiChartSettingsDialog target, View source) {
    this.target = target;

    target.displayOptionGroup = Utils.findRequiredViewAsType(source, R.id.display_option_group, "field 'displayOptionGroup'", RadioGroup.class);
    target.lineOptionGroup = Utils.findRequiredViewAsType(source, R.id.line_option_group, "field 'lineOptionGroup'", RadioGroup.class);
    target.timeWindowGroup = Utils.findRequiredViewAsType(source, R.id.time_window_group, "field 'timeWindowGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    RssiChartSettingsDialog target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.displayOptionGroup = null;
    target.lineOptionGroup = null;
    target.timeWindowGroup = null;
  }
}
