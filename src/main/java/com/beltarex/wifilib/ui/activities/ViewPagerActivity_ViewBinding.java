/*
 * Fills ViewPagerActivity's view fields from the inflated layout and its tab titles from string
 * resources, then clears the view fields again on unbind. Each lookup is required: a missing id or
 * a view of the wrong type throws at once, and the quoted field name appears in the error message.
 */
package com.beltarex.wifilib.ui.activities;

import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.beltarex.wifimonitoring.R;

public class ViewPagerActivity_ViewBinding implements Unbinder {
    private ViewPagerActivity target;

    public ViewPagerActivity_ViewBinding(ViewPagerActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.toggleButton = Utils.findRequiredViewAsType(source, R.id.toggle_button, "field 'toggleButton'", AppCompatToggleButton.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
        target.menuIcon = Utils.findRequiredView(source, R.id.menu_icon, "field 'menuIcon'");
        target.viewPagerContainer = Utils.findRequiredView(source, R.id.view_pager_container, "field 'viewPagerContainer'");

        // The six tab titles are read once, at bind time, through the source view's context.
        Resources res = source.getContext().getResources();
        target.tabTitleOverview = res.getString(R.string.tab_title_overview);
        target.tabTitleNetworks = res.getString(R.string.tab_title_networks);
        target.tabTitleChannels = res.getString(R.string.tab_title_channels);
        target.tabTitleRssi = res.getString(R.string.tab_title_rssi);
        target.tabTitleSpeed = res.getString(R.string.tab_title_speed);
        target.tabTitleScanning = res.getString(R.string.tab_title_scanning);
    }

    @Override
    public void unbind() {
        ViewPagerActivity target = this.target;
        // A second unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only views are cleared; the six tab-title strings stay on the activity, since they hold
        // no reference to the layout.
        target.viewPager = null;
        target.toggleButton = null;
        target.toolbar = null;
        target.tabs = null;
        target.menuIcon = null;
        target.viewPagerContainer = null;
    }
}
