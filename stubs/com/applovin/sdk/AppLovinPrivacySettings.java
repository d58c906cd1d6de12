// Stand-in for the AppLovin MAX SDK: no consent is ever given here.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static boolean hasUserConsent(Context context) { return false; }
}
