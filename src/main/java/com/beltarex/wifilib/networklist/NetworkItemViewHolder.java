/*
 * Fills one row of a network list from a NetworkItem, which may be a group row, a child row or
 * another type, and reports taps on the group arrow through ExpandListener. bind is the only
 * public entry point: it stores the SSID as the row key, then runs the update helpers in turn, and
 * each one sets text and visibility from the item type, the expanded flag and whether detailed
 * info is shown. The constructor injects the views, strings and colours that every helper reads.
 * The BSSID, manufacturer, frequency, channel and capabilities lines are hidden for groups and
 * whenever detailed info is off.
 */
package com.beltarex.wifilib.networklist;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.wifi.common.util.ChannelFormatter;

import com.beltarex.wifilib.ui.views.StrengthBar;
import com.beltarex.wifimonitoring.R;

import java.util.Locale;

public class NetworkItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared by every holder; each formatted string gets this span so that only its value part is
     * drawn in white.
     */
    private static final ForegroundColorSpan
            whiteSpan = new ForegroundColorSpan(Color.WHITE);

    @BindView(R.id.network_child_inset)
    View childInsetView;

    @BindView(R.id.network_group_button)
    ImageView groupButton;

    @BindView(R.id.network_ssid)
    TextView ssidView;

    @BindView(R.id.network_is_open_icon)
    ImageView isOpenIcon;

    @BindView(R.id.network_child_title)
    TextView childTitleView;

    @BindView(R.id.network_rssi)
    StrengthBar rssiView;

    @BindView(R.id.network_children_count_short)
    TextView childrenCountShortView;

    @BindView(R.id.network_children_count_extended)
    TextView childrenCountExtendedView;

    @BindView(R.id.network_frequency_info)
    TextView frequencyInfoView;

    @BindView(R.id.network_bssid)
    TextView bssidView;

    @BindView(R.id.network_device_manufacturer)
    TextView manufacturerView;

    @BindView(R.id.network_channel_info)
    TextView channelInfoView;

    @BindView(R.id.network_capabilities)
    TextView capabilitiesView;

    @BindView(R.id.network_detailed_info)
    View detailedInfoContainer;

    @BindString(R.string.dbm)
    String dbmString;

    @BindString(R.string.hertz)
    String hertzString;

    @BindString(R.string.prefix_mega)
    String prefixMega;

    @BindString(R.string.access_points_number)
    String accessPointsNumberString;

    @BindColor(R.color.colorTransparent)
    int colorBackgroundDefault;

    @BindColor(R.color.colorGrey800Semitransparent)
    int colorBackgroundConnectedNetwork;

    private final ExpandListener listener;

    /**
     * Set by bind to the item's SSID, so a click reports the row that was bound last; null until
     * bind has run.
     */
    private String networkKey;

    NetworkItemViewHolder(View itemView, ExpandListener listener) {

        super(itemView);

        this.listener = listener;

        // Injects the annotated views, strings and colours; every update helper dereferences these
        // fields, so bind must not run before this.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Rule shared by the detail helpers: hidden when details are off, hidden for groups, otherwise
     * shown with the value. Text is only written when shown, so a hidden view on a recycled row
     * keeps its old text.
     */
    private void updateBssid(String bssid, boolean isVisible, boolean isGroup) {

        if (!isVisible) {

            bssidView.setVisibility(View.GONE);
        }

        else {

            bssidView.setVisibility(isGroup ? View.GONE : View.VISIBLE);

            if (!isGroup) {

                bssidView.setText(bssid);
            }
        }
    }

    private void updateCapabilities(String capabilities, boolean isVisible, boolean isGroup) {

        // A null or empty capabilities string hides the line even when details are visible.
        if (!isVisible || TextUtils.isEmpty(capabilities)) {

            capabilitiesView.setVisibility(View.GONE);
        }

        else {

            capabilitiesView.setVisibility(isGroup ? View.GONE : View.VISIBLE);

            if (!isGroup) {

                capabilitiesView.setText(capabilities);
            }
        }
    }

    private void updateChannel(int frequency, boolean isVisible, boolean isGroup) {

        // A frequency of 0 or below hides the channel line, the same as the frequency line.
        if (!isVisible || frequency < 1) {

            channelInfoView.setVisibility(View.GONE);
        }

        else {

            channelInfoView.setVisibility(isGroup ? View.GONE : View.VISIBLE);

            if (!isGroup) {

                String channel = ChannelFormatter.formatChannel(frequency);
                // An empty result from the formatter hides the line rather than showing a bare
                // "CH: ".
                if (!"".equals(channel)) {

                    String channelTemplate = "CH: %s";
                    String resultString = String.format(Locale.getDefault(), channelTemplate, channel);
                    // For channel "6" the text is "CH: 6" (length 5), so the span below covers
                    // index 4 to 5.
                    SpannableString spannableString = new SpannableString(resultString);
                    // Highlight the channel number at the end of the text
                    spannableString.setSpan(whiteSpan, resultString.length() - channel.length(), resultString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    channelInfoView.setText(spannableString);
                }

                else {

                    channelInfoView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateChildrenCountExtended(boolean isDetailedInfoVisible, boolean isGroup) {

        // The extended count line appears only for a group with details shown.
        childrenCountExtendedView.setVisibility(isGroup && isDetailedInfoVisible ? View.VISIBLE : View.GONE);
    }

    private void updateChildrenCountShort(int accessPointsCount, boolean isDetailedInfoVisible) {

        // The short count shows only when the count is positive and details are off; for example,
        // a count of 3 with details off shows "3", and a count of 0 never shows.
        childrenCountShortView.setVisibility(accessPointsCount <= 0 || isDetailedInfoVisible ? View.GONE : View.VISIBLE);
    }

    private void updateDetailedInfo(boolean isDetailedInfoVisible) {

        detailedInfoContainer.setVisibility(isDetailedInfoVisible ? View.VISIBLE : View.GONE);
    }

    private void updateFrequency(int frequency, boolean isVisible, boolean isGroup) {

        if (!isVisible || frequency < 1) {

            frequencyInfoView.setVisibility(View.GONE);
        }

        else {

            frequencyInfoView.setVisibility(isGroup ? View.GONE : View.VISIBLE);

            if (!isGroup) {

                String frequencyNumber = String.valueOf(frequency);
                String frequencyInfoTemplate = "%s %s%s";
                String resultString = String.format(Locale.getDefault(), frequencyInfoTemplate, frequencyNumber, prefixMega, hertzString);
                SpannableString spannableString = new SpannableString(resultString);
                // For frequency 2437 the digits take indices 0 to 4, so only "2437" is white and
                // the unit strings keep the default colour.
                spannableString.setSpan(whiteSpan, 0, frequencyNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                frequencyInfoView.setText(spannableString);
            }
        }
    }

    private void updateLockIcon(boolean isNetworkLocked) {

        isOpenIcon.setImageResource(isNetworkLocked ? R.drawable.ic_action_lock : R.drawable.ic_action_lock_open);
    }

    private void updateManufacturer(String manufacturer, boolean isNetworkDetailsVisible, boolean isNetworkGroup) {
        
        if (!isNetworkDetailsVisible) {
            
            manufacturerView.setVisibility(View.GONE);
        }
        
        else {

            manufacturerView.setVisibility(isNetworkGroup ? View.GONE : View.VISIBLE);

            if (!isNetworkGroup) {

                manufacturerView.setText(manufacturer);
            }
        }
    }

    private void updateSsid(String name) {
        
        ssidView.setText(name);
    }

    public void bind(NetworkItem model, boolean isDetailedInfoVisible) {

        // Every row with the same SSID reports the same key on expand, whatever its type.
        networkKey = model.ssid;

        setConnectedBackground(model.connected);

        NetworkItemType itemType = model.type;

        updateGroupButtonVisibility(itemType == NetworkItemType.GROUP);
        // The arrow image is set on every row, but updateGroupButtonVisibility shows it only for
        // groups.
        updateGroupButton(model.expanded);
        setChildInsetVisible(itemType == NetworkItemType.CHILD);
        updateLockIcon(model.locked);
        updateLockIconVisibility(itemType != NetworkItemType.CHILD);
        // Child rows swap the SSID for the child title view.
        updateSsidVisibility(itemType == NetworkItemType.CHILD);
        updateSsid(model.ssid);
        setChildrenCountText(model.accessPointsCount);
        updateChildrenCountShort(model.accessPointsCount, isDetailedInfoVisible);
        // An expanded item hides the signal bar, but the bar keeps its layout space.
        updateRssiVisibility(!model.expanded);
        updateRssi(model.rssi);
        updateDetailedInfo(isDetailedInfoVisible);
        updateChildrenCountExtended(isDetailedInfoVisible, itemType == NetworkItemType.GROUP);
        // The extended count text is written even when that view is hidden.
        updateAccessPointsCount(model.accessPointsCount);
        updateBssid(model.bssid, isDetailedInfoVisible, itemType == NetworkItemType.GROUP);
        updateManufacturer(model.manufacturer, isDetailedInfoVisible, itemType == NetworkItemType.GROUP);
        updateFrequency(model.frequency, isDetailedInfoVisible, itemType == NetworkItemType.GROUP);
        updateChannel(model.frequency, isDetailedInfoVisible, itemType == NetworkItemType.GROUP);
        updateCapabilities(model.capabilities, isDetailedInfoVisible, itemType == NetworkItemType.GROUP);
    }

    void setConnectedBackground(boolean isConnected) {
        
        itemView.setBackgroundColor(isConnected ? colorBackgroundConnectedNetwork : colorBackgroundDefault);
    }
    
    void setChildInsetVisible(boolean isVisible) {
        
        childInsetView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    void updateAccessPointsCount(int accessPointsCount) {
        
        String template = "%s: %d";
        String resultString = String.format(Locale.getDefault(), template, accessPointsNumberString, accessPointsCount);
        
        childrenCountExtendedView.setText(resultString);
    }

    void setChildrenCountText(int accessPointsCount) {
        
        childrenCountShortView.setText(String.valueOf(accessPointsCount));
    }

    void updateGroupButton(boolean isExpanded) {
        
        groupButton.setImageResource(isExpanded ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
    }

    void updateGroupButtonVisibility(boolean isVisible) {
        
        // INVISIBLE rather than GONE, so non-group rows keep the arrow's space.
        groupButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    void updateLockIconVisibility(boolean isVisible) {
        
        isOpenIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    void updateRssi(int rssi) {
        
        // For rssi -60 the label is "-60" followed by a space and the dbm string.
        String rssiText = String.format(Locale.getDefault(), "%d %s", rssi, dbmString);

        // The bar's fill and colour both come from StrengthBar's mapping of the same percentage.
        int rssiPercentage = StrengthBar.rssiToPercentage(rssi);
        int rssiColor = StrengthBar.percentageToColor(rssiPercentage);

        rssiView.update(rssiText, rssiColor, rssiPercentage);
    }

    void updateRssiVisibility(boolean isVisible) {
        
        rssiView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Passing true hides the SSID and shows the child title.
     */
    void updateSsidVisibility(boolean isChild) {
        
        ssidView.setVisibility(isChild ? View.GONE : View.VISIBLE);
        childTitleView.setVisibility(isChild ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.network_group_button)
    void onExpandButtonClick() {

        // Sends the key stored by the most recent bind.
        listener.onExpand(networkKey);
    }

    /**
     * Callback passed to the constructor; onExpand receives the SSID of the row whose group button
     * was tapped.
     */
    public interface ExpandListener {
        
        void onExpand(String key);
    }
}
