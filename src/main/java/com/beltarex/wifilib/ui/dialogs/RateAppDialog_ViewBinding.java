/*
 * Connects the rate dialog's no, ok and do-not-ask buttons to its single onViewClicked handler,
 * which tells them apart by view id. unbind detaches all three listeners. Construction throws if
 * any of the three ids is absent from the root layout.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltarex.wifimonitoring.R;

public class RateAppDialog_ViewBinding implements Unbinder {
  private RateAppDialog dialog;

  private View noButton;
  private View okButton;
  private View doNotAskButton;

  public RateAppDialog_ViewBinding(final RateAppDialog target, View root) {
    this.dialog = target;

    noButton = Utils.findRequiredView(root, R.id.dialog_no, "method 'onViewClicked'");
    // Each button gets its own debouncing listener, so a fast second tap does not log the choice
    // twice or launch the store twice.
    noButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });

    okButton = Utils.findRequiredView(root, R.id.dialog_ok, "method 'onViewClicked'");
    okButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });

    doNotAskButton = Utils.findRequiredView(root, R.id.dialog_do_not_ask, "method 'onViewClicked'");
    doNotAskButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // A null dialog marks the bindings as cleared, so calling unbind twice throws instead of
    // dereferencing views that were already nulled.
    if (dialog == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.dialog = null;

    noButton.setOnClickListener(null);
    noButton = null;
    okButton.setOnClickListener(null);
    okButton = null;
    doNotAskButton.setOnClickListener(null);
    doNotAskButton = null;
  }
}
