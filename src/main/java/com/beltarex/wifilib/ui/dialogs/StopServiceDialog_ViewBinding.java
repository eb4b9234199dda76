/*
 * Wires both StopServiceDialog buttons to onViewClicked, which tells them apart by view id. No
 * fields of the dialog are bound, so unbind only detaches the two click listeners.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltarex.wifimonitoring.R;

public class StopServiceDialog_ViewBinding implements Unbinder {
    private StopServiceDialog target;

    private View stopServiceView;
    private View cancelView;

    public StopServiceDialog_ViewBinding(final StopServiceDialog target, View source) {
        this.target = target;

        stopServiceView = Utils.findRequiredView(source, R.id.dialog_stop_service, "method 'onViewClicked'");
        // A debouncing listener ignores further clicks until the first one has been handled, so a
        // double tap cannot run the stop-and-finish step twice.
        stopServiceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        cancelView = Utils.findRequiredView(source, R.id.dialog_cancel, "method 'onViewClicked'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // Unbinding twice throws; here target itself is checked and nulled, since no dialog fields
        // need clearing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        stopServiceView.setOnClickListener(null);
        stopServiceView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
