// Stand-in for the AppLovin MAX SDK: an interstitial that loads at once and, when shown,
// reports displayed then hidden. No real ad is shown.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MaxAd ad = new MaxAd();
    private MaxAdListener listener;
    private boolean loaded = false;
    private boolean destroyed = false;

    public MaxInterstitialAd(String adUnitId, Activity activity) {}

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public void loadAd() {
        main.post(() -> {
            if (destroyed) return;
            loaded = true;
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() { return loaded && !destroyed; }

    public void showAd() {
        if (!isReady()) return;
        loaded = false;
        main.post(() -> {
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        });
    }

    public void destroy() { destroyed = true; }
}
