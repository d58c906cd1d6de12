// Stand-in for the AppLovin MAX SDK: handed to the ad listeners; the app reads nothing of it.
package com.applovin.mediation;

public class MaxAd {}
