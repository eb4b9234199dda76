/*
 * Keeps the copy button so that unbind can detach its click listener, which would otherwise keep a
 * reference to the dialog.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltarex.wifimonitoring.R;

/**
 * Binds the label and value views and wires the copy button to onCopyClicked. unbind may be called
 * only once.
 */
public class LabelValueDialog_ViewBinding implements Unbinder {
  private LabelValueDialog target;

  private View copyButton;

  public LabelValueDialog_ViewBinding(final LabelValueDialog target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.dialog_label, "field 'label'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.dialog_value, "field 'value'", TextView.class);
    copyButton = Utils.findRequiredView(source, R.id.dialog_copy, "method 'onCopyClicked'");
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap does not run onCopyClicked twice.
    copyButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCopyClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LabelValueDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.value = null;
    // Removing the listener drops its captured target, which still points at the dialog after
    // this.target is nulled.
    copyButton.setOnClickListener(null);
    copyButton = null;
  }
}
