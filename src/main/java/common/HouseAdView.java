package common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.beltarex.wifimonitoring.R;

/**
 * The app's own banner, shown when no ad is served: it shows the app's store page, and a tap
 * opens that page in the store app or, without one, on the web.
 */
public class HouseAdView extends AppCompatTextView {
    public interface Listener {
        void onAdDisplayed(HouseAd ad);

        void onAdClicked(HouseAd ad);
    }

    private final HouseAdStore store;
    private final HouseAd ad;
    private Listener listener;
    private boolean displayed;

    /**
     * @param text the banner's text; null for the default one
     */
    public HouseAdView(Context context, HouseAdStore store, String appId, CharSequence text) {
        super(context);
        this.store = store;
        this.ad = new HouseAd(appId);
        setText(text != null ? text : context.getString(R.string.house_ad_text));
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        setBackgroundResource(R.color.colorPrimaryDark);
        setTextColor(getResources().getColor(R.color.colorTextDarkDefault));
        setOnClickListener(v -> openStore());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The first resume counts as the ad being displayed.
     */
    public void resume() {
        if (!displayed && listener != null) {
            displayed = true;
            listener.onAdDisplayed(ad);
        }
    }

    public void pause() {
    }

    private void openStore() {
        if (listener != null) {
            listener.onAdClicked(ad);
        }
        try {
            getContext().startActivity(viewIntent(store.link));
        } catch (ActivityNotFoundException e) {
            try {
                getContext().startActivity(viewIntent(store.fallbackLink));
            } catch (ActivityNotFoundException ignored) {
                // No app can open the web link either; nothing else to try.
            }
        }
    }

    private Intent viewIntent(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link + ad.getAppId()))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
