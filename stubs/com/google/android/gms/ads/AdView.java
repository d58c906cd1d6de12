// Stand-in for Google Mobile Ads: a banner view that shows a plain "Ad" placeholder once loaded
// and nothing once destroyed. No real ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void loadAd(AdRequest request) { post(() -> setText("Ad")); }

    public void destroy() { setText(""); }
}
