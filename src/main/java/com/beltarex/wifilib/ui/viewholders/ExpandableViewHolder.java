package com.beltarex.wifilib.ui.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltarex.wifimonitoring.R;

/**
 * One collapsible section: a tap on its header (R.id.section_header, a TextView) shows or hides the
 * rest of the section (R.id.section_content). Call release() once, when the section's view is gone.
 */
public class ExpandableViewHolder {
    public enum ExpandMode {
        EXPANDED, COLLAPSED
    }

    private TextView header;
    private View content;
    private ExpandMode mode;

    public ExpandableViewHolder(LinearLayout container, ExpandMode mode) {
        header = container.findViewById(R.id.section_header);
        content = container.findViewById(R.id.section_content);
        header.setOnClickListener(v -> setMode(this.mode == ExpandMode.EXPANDED ? ExpandMode.COLLAPSED : ExpandMode.EXPANDED));
        setMode(mode);
    }

    private void setMode(ExpandMode mode) {
        this.mode = mode;
        final boolean expanded = mode == ExpandMode.EXPANDED;
        content.setVisibility(expanded ? View.VISIBLE : View.GONE);
        header.setCompoundDrawablesWithIntrinsicBounds(0, 0, expanded ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down, 0);
    }

    public void release() {
        header.setOnClickListener(null);
        header = null;
        content = null;
    }
}
