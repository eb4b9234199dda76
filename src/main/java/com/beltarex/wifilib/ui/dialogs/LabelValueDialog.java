/*
 * Displays a label and a value passed as fragment arguments and copies the value to the clipboard
 * from its button. newInstance stores both strings in the arguments bundle, so they survive the
 * fragment being recreated; onViewCreated reads them back after BaseDialog has bound the two text
 * views.
 */
package com.beltarex.wifilib.ui.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.beltarex.wifilib.ui.activities.ViewPagerActivity;
import com.beltarex.wifimonitoring.R;

/**
 * Shows one row's label and value; its button copies the value to the clipboard and closes it.
 */
public class LabelValueDialog extends BaseDialog {
    private static final String ARG_LABEL = "label";
    private static final String ARG_VALUE = "value";

    @BindView(R.id.dialog_label)
    TextView label;
    @BindView(R.id.dialog_value)
    TextView value;

    public static LabelValueDialog newInstance(String label, String value) {
        final LabelValueDialog dialog = new LabelValueDialog();
        final Bundle args = new Bundle();
        args.putString(ARG_LABEL, label);
        args.putString(ARG_VALUE, value);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_label_value, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the dialog was given no arguments bundle.
        label.setText(requireArguments().getString(ARG_LABEL));
        value.setText(requireArguments().getString(ARG_VALUE));
    }

    @OnClick(R.id.dialog_copy)
    public void onCopyClicked(View view) {
        final ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label text becomes the clip's description label and the value becomes its plain-text
        // content.
        clipboard.setPrimaryClip(ClipData.newPlainText(label.getText(), value.getText()));
        handleButtonClick(view);
        // The confirmation message is shown only when the host is ViewPagerActivity; in any other
        // activity the copy happens without a message.
        if (getActivity() instanceof ViewPagerActivity) {
            ((ViewPagerActivity) getActivity()).showMessage(R.string.copied_to_clipboard);
        }
    }
}
