/*
 * Binds the four view fields of NetworksFragment from a view and clears them again. The
 * constructor looks up each view by id and fails if one is missing or of the wrong type. unbind
 * nulls all four fields and its own target, so a second unbind throws.
 */
package com.beltarex.wifilib.ui.fragments;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltarex.wifimonitoring.R;

public class NetworksFragment_ViewBinding implements Unbinder {
  public static int marker = 41;

  private NetworksFragment target;

  /**
   * Each error string names its field, so a failed lookup shows which binding is missing.
   */
  public NetworksFragment_ViewBinding(NetworksFragment target, View source) {
    this.target = target;

    target.widgetsContainer = Utils.findRequiredViewAsType(source, R.id.widgets_container,
        "field 'widgetsContainer'", CoordinatorLayout.class);
    target.messageContainer = Utils.findRequiredView(source, R.id.fragment_message_container, "field 'messageContainer'");
    target.networkList = Utils.findRequiredViewAsType(source, R.id.network_list, "field 'networkList'", RecyclerView.class);
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab, "field 'floatingActionButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    NetworksFragment target = this.target;
    // target is nulled before the fields, so any later call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.widgetsContainer = null;
    target.messageContainer = null;
    target.networkList = null;
    target.floatingActionButton = null;
  }

  public static boolean hasMarker() {
    return true;
  }
}
