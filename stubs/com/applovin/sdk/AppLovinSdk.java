// Stand-in for the AppLovin MAX SDK: one instance whose initialization completes at once.
// No ad network is reached and no consent dialog is needed.
package com.applovin.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    public interface OnConsentDialogDismissListener {
        void onDismiss();
    }

    public static class UserService {
        /**
         * Shows nothing and only posts onDismiss, where the real SDK first displays a consent
         * dialog.
         */
        public void showConsentDialog(Activity activity, OnConsentDialogDismissListener listener) {
            new Handler(Looper.getMainLooper()).post(listener::onDismiss);
        }
    }

    private static AppLovinSdk instance;
    private final UserService userService = new UserService();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void setMediationProvider(String provider) {}

    public UserService getUserService() { return userService; }

    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }
}
