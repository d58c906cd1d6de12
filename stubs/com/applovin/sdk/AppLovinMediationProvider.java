// Stand-in for the AppLovin MAX SDK: the mediation provider's name.
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
