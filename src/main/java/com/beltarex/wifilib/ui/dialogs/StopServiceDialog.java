/*
 * Lets the user either stop MonitoringService and close the hosting activity, or cancel; both
 * buttons share one handler, and each click ends by dismissing the dialog.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.beltarex.wifilib.service.MonitoringService;
import com.beltarex.wifimonitoring.R;

/**
 * Asked on back while monitoring runs: stop monitoring and leave, or stay.
 */
public class StopServiceDialog extends BaseDialog {

    public static StopServiceDialog newInstance() {
        return new StopServiceDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_stop_service, container, false);
    }

    @OnClick({R.id.dialog_stop_service, R.id.dialog_cancel})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.dialog_stop_service) {
            // The service is stopped before the activity finishes; the cancel button skips both
            // steps and only dismisses.
            requireActivity().stopService(new Intent(requireContext(), MonitoringService.class));
            requireActivity().finish();
        }
        handleButtonClick(view);
    }
}
