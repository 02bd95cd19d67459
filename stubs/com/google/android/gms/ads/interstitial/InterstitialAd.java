// Stand-in for Google Mobile Ads' InterstitialAd, which can't be had here: the app only names the type.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
