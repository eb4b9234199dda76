/*
 * Holds the latest row list and the detail mode, and rebinds every row whenever either one
 * changes. Each view holder gets the shared expand listener, so taps go back to whoever built the
 * adapter.
 */
package com.beltarex.wifilib.networklist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarex.wifimonitoring.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows that NetworkListBuilder makes, with or without their detailed info.
 */
public class NetworkListAdapter extends RecyclerView.Adapter<NetworkItemViewHolder> {
    private final NetworkItemViewHolder.ExpandListener listener;
    private boolean detailedInfo;
    private List<NetworkItem> networks = new ArrayList<>();

    public NetworkListAdapter(NetworkItemViewHolder.ExpandListener listener, boolean detailedInfo) {
        this.listener = listener;
        this.detailedInfo = detailedInfo;
    }

    public void setNetworks(List<NetworkItem> networks) {
        // The caller's list is kept as is, not copied, so later changes to it show only at the
        // next rebind.
        this.networks = networks;
        notifyDataSetChanged();
    }

    public void setListMode(boolean detailedInfo) {
        this.detailedInfo = detailedInfo;
        notifyDataSetChanged();
    }

    @Override
    public NetworkItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row type uses list_item_network.
        return new NetworkItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_network, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(NetworkItemViewHolder holder, int position) {
        holder.bind(networks.get(position), detailedInfo);
    }

    @Override
    public int getItemCount() {
        return networks.size();
    }
}
