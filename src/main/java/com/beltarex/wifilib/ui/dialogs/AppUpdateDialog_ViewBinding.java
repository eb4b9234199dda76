/*
 * Connects the update dialog's cancel and update buttons to its onViewClicked handler, and
 * disconnects them on unbind. Construction looks up both views under the given root and fails if
 * either is missing.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltarex.wifimonitoring.R;

public class AppUpdateDialog_ViewBinding implements Unbinder {
  private AppUpdateDialog dialog;

  private View cancelButton;
  private View updateButton;

  public AppUpdateDialog_ViewBinding(final AppUpdateDialog target, View root) {
    this.dialog = target;

    cancelButton = Utils.findRequiredView(root, R.id.dialog_cancel, "method 'onViewClicked'");
    // The debouncing listener drops a rapid second click, so a double tap does not record and log
    // the choice twice.
    cancelButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });

    updateButton = Utils.findRequiredView(root, R.id.dialog_update, "method 'onViewClicked'");
    updateButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // The dialog reference doubles as the bound flag, so a second unbind throws.
    if (dialog == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.dialog = null;

    cancelButton.setOnClickListener(null);
    cancelButton = null;
    updateButton.setOnClickListener(null);
    updateButton = null;
  }
}
