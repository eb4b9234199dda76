/*
 * Connects three buttons in a menu dialog's view to that dialog. All three send their clicks
 * through debouncing listeners to the dialog's onViewClicked, and the router settings view is also
 * stored in the dialog's routerSettingsButton field. unbind undoes this wiring once: it detaches
 * the listeners and drops the stored references.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltarex.wifimonitoring.R;

public class MenuDialog_ViewBinding implements Unbinder {
    public static boolean bindingActive;
    /**
     * Non-null only while bound; unbind sets it to null, so a second unbind call throws
     * IllegalStateException.
     */
    private MenuDialog target;

    private View routerSettingsView;

    private View appPreferencesView;

    private View systemSettingsView;

    public MenuDialog_ViewBinding(MenuDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description when the id is not in source, so the
        // layout must contain all three ids.
        view = Utils.findRequiredView(source, R.id.router_settings, "field 'routerSettingsButton' and method 'onViewClicked'");
        target.routerSettingsButton = Utils.castView(view, R.id.router_settings, "field 'routerSettingsButton'", Button.class);
        routerSettingsView = view;
        // The debouncing listener ignores rapid repeat clicks and forwards the clicked view, so
        // onViewClicked can tell the buttons apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // This button has no field on the dialog; the view is kept here only so unbind can detach
        // its listener.
        view = Utils.findRequiredView(source, R.id.app_preferences, "method 'onViewClicked'");
        appPreferencesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.system_settings, "method 'onViewClicked'");
        systemSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read into a local and the field cleared before any cleanup, so a repeated
        // call hits the null check and throws.
        MenuDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.routerSettingsButton = null;

        routerSettingsView.setOnClickListener(null);
        routerSettingsView = null;
        appPreferencesView.setOnClickListener(null);
        appPreferencesView = null;
        systemSettingsView.setOnClickListener(null);
        systemSettingsView = null;
    }

    public static boolean isAvailable() {
        return true;
    }
}
