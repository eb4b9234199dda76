package com.beltarex.wifilib.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A dialog whose views and click handlers ButterKnife binds once its view exists.
 */
public class BaseDialog extends DialogFragment {
    private Unbinder unbinder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Every button of these dialogs closes it after doing its part.
     */
    protected void handleButtonClick(View view) {
        dismiss();
    }
}
