// Stand-in for the AppLovin MAX SDK: a rewarded video that loads at once and, when shown,
// plays through and rewards the user. No real ad is shown.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MaxAd ad = new MaxAd();
    private MaxRewardedAdListener listener;
    private boolean loaded = false;

    private MaxRewardedAd() {}

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) { return new MaxRewardedAd(); }

    public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }

    public void loadAd() {
        main.post(() -> {
            loaded = true;
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() { return loaded; }

    public void showAd() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            listener.onAdDisplayed(ad);
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, new MaxReward());
            listener.onAdHidden(ad);
        });
    }
}
