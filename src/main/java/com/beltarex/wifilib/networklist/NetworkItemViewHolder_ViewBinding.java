/*
 * Connects NetworkItemViewHolder to its row layout. The constructor looks up each annotated view
 * by id, failing if one is missing or has the wrong type. It also wires the group button to
 * onExpandButtonClick through a debouncing listener and reads the colours and strings from the
 * row's context. unbind undoes this once: it nulls the holder's view fields and detaches the click
 * listener, and a second call throws.
 */
package com.beltarex.wifilib.networklist;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltarex.wifilib.ui.views.StrengthBar;
import com.beltarex.wifimonitoring.R;

public class NetworkItemViewHolder_ViewBinding implements Unbinder {
  
  private NetworkItemViewHolder target;

  /**
   * Kept so that unbind can remove the click listener from this same button.
   */
  private View expandButtonView;

  public static boolean flag;

  public NetworkItemViewHolder_ViewBinding(final NetworkItemViewHolder holder, View view) {
    
    target = holder;

    // The description string goes into the error raised when the id is absent from the layout.
    View buttonView = Utils.findRequiredView(view, R.id.network_group_button, "field 'groupButton' and method 'onExpandButtonClick'");
    holder.groupButton = Utils.castView(
            buttonView,
            R.id.network_group_button,
            "field 'groupButton'",
            ImageView.class);
    expandButtonView = buttonView;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so one
    // tap gives one onExpand.
    buttonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onExpandButtonClick();
      }
    });
    holder.childInsetView = Utils.findRequiredView(view, R.id.network_child_inset, "field 'childInsetView'");
    holder.isOpenIcon = Utils.findRequiredViewAsType(view, R.id.network_is_open_icon, "field 'isOpenIcon'", ImageView.class);
    holder.ssidView = Utils.findRequiredViewAsType(view, R.id.network_ssid, "field 'ssidView'", TextView.class);
    holder.childTitleView = Utils.findRequiredViewAsType(view, R.id.network_child_title, "field 'childTitleView'", TextView.class);
    holder.childrenCountShortView = Utils.findRequiredViewAsType(view, R.id.network_children_count_short, "field 'childrenCountShortView'", TextView.class);
    holder.rssiView = Utils.findRequiredViewAsType(view, R.id.network_rssi, "field 'rssiView'", StrengthBar.class);
    holder.detailedInfoContainer = Utils.findRequiredView(view, R.id.network_detailed_info, "field 'detailedInfoContainer'");
    holder.childrenCountExtendedView = Utils.findRequiredViewAsType(view, R.id.network_children_count_extended, "field 'childrenCountExtendedView'", TextView.class);
    holder.bssidView = Utils.findRequiredViewAsType(view, R.id.network_bssid, "field 'bssidView'", TextView.class);
    holder.manufacturerView = Utils.findRequiredViewAsType(view, R.id.network_device_manufacturer, "field 'manufacturerView'", TextView.class);
    holder.frequencyInfoView = Utils.findRequiredViewAsType(view, R.id.network_frequency_info, "field 'frequencyInfoView'", TextView.class);
    holder.channelInfoView = Utils.findRequiredViewAsType(view, R.id.network_channel_info, "field 'channelInfoView'", TextView.class);
    holder.capabilitiesView = Utils.findRequiredViewAsType(view, R.id.network_capabilities, "field 'capabilitiesView'", TextView.class);
    // Colours and strings are resolved once per holder; unbind leaves them set because they hold
    // no view.
    Context context = view.getContext();
    Resources res = context.getResources();
    holder.colorBackgroundDefault = ContextCompat.getColor(context, R.color.colorTransparent);
    holder.colorBackgroundConnectedNetwork = ContextCompat.getColor(context, R.color.colorGrey800Semitransparent);
    holder.dbmString = res.getString(R.string.dbm);
    holder.prefixMega = res.getString(R.string.prefix_mega);
    holder.hertzString = res.getString(R.string.hertz);
    holder.accessPointsNumberString = res.getString(R.string.access_points_number);
  }

  @Override
  public void unbind() {
    // The holder is read before target is cleared so that its fields can still be nulled below.
    NetworkItemViewHolder holder = target;
    // A null target means unbind has already run.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    holder.groupButton = null;
    holder.childInsetView = null;
    holder.isOpenIcon = null;
    holder.ssidView = null;
    holder.childTitleView = null;
    holder.childrenCountShortView = null;
    holder.rssiView = null;
    holder.detailedInfoContainer = null;
    holder.childrenCountExtendedView = null;
    holder.bssidView = null;
    holder.manufacturerView = null;
    holder.frequencyInfoView = null;
    holder.channelInfoView = null;
    holder.capabilitiesView = null;

    // Detaching the listener drops the anonymous listener's reference to the holder.
    expandButtonView.setOnClickListener(null);
    expandButtonView = null;
  }

  public static boolean isFlagged() {
    return false;
  }
}
