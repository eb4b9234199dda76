package monitor.wifi.core.data.channels;

import com.github.mikephil.charting.data.LineData;

/**
 * What the channel charts draw for one scan, per band: a line per network over the channels it
 * occupies, and the lowest and highest channel those lines reach ({MAX_VALUE, -MAX_VALUE} when the
 * band has no network).
 */
public class ChannelScanResult {
    private final LineData data2GHz;
    private final float[] channelExtent2GHz;
    private final LineData data5GHz;
    private final float[] channelExtent5GHz;

    ChannelScanResult(LineData data2GHz, float[] channelExtent2GHz, LineData data5GHz, float[] channelExtent5GHz) {
        this.data2GHz = data2GHz;
        this.channelExtent2GHz = channelExtent2GHz;
        this.data5GHz = data5GHz;
        this.channelExtent5GHz = channelExtent5GHz;
    }

    public LineData getData2GHz() {
        return data2GHz;
    }

    public float[] getChannelExtent2GHz() {
        return channelExtent2GHz;
    }

    public LineData getData5GHz() {
        return data5GHz;
    }

    public float[] getChannelExtent5GHz() {
        return channelExtent5GHz;
    }
}
