/*
 * Provides the ButterKnife binding for ScanFragment. The constructor looks up the view for each
 * @BindView field in the inflated layout and assigns it, and unbind() sets them all back to null.
 * ButterKnife.bind in onCreateView creates it, and the returned Unbinder is what onDestroyView
 * calls.
 */
package com.beltarex.wifilib.ui.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltarex.wifimonitoring.R;

public class ScanFragment_ViewBinding implements Unbinder {
  private ScanFragment target;

  public ScanFragment_ViewBinding(ScanFragment target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name when the id is missing from the layout or holds
    // another view type.
    target.widgetsContainer = Utils.findRequiredView(source, R.id.widgets_container, "field 'widgetsContainer'");
    target.messageContainer = Utils.findRequiredView(source, R.id.fragment_message_container, "field 'messageContainer'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.hostList = Utils.findRequiredViewAsType(source, R.id.host_list, "field 'hostList'", RecyclerView.class);
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab, "field 'floatingActionButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    ScanFragment target = this.target;
    // A second unbind throws rather than doing nothing, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.widgetsContainer = null;
    target.messageContainer = null;
    target.progressBar = null;
    target.hostList = null;
    target.floatingActionButton = null;
  }
}
