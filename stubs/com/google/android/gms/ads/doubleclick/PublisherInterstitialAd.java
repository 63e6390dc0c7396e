// Stand-in for the Google Mobile Ads SDK's PublisherInterstitialAd, which no reachable registry
// serves. The app only keeps the instance the Tappx stand-in hands back.
package com.google.android.gms.ads.doubleclick;

public class PublisherInterstitialAd {
}
