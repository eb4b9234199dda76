/*
 * Binds AppPreferencesDialog's exit-action radio group and keep-screen-on check box to their
 * required views and clears both on unbind; a missing view or a view of the wrong type throws
 * during binding.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltarex.wifimonitoring.R;

public class AppPreferencesDialog_ViewBinding implements Unbinder {
    private AppPreferencesDialog target;

    public AppPreferencesDialog_ViewBinding(AppPreferencesDialog target, View source) {
        this.target = target;

        target.exitActionGroup = Utils.findRequiredViewAsType(source, R.id.exit_action_group, "field 'exitActionGroup'", RadioGroup.class);
        target.keepScreenOnCheckBox = Utils.findRequiredViewAsType(source, R.id.keep_screen_on_check_box, "field 'keepScreenOnCheckBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        AppPreferencesDialog target = this.target;
        // Unbinding twice throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.exitActionGroup = null;
        target.keepScreenOnCheckBox = null;
    }
}
