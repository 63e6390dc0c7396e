// Stand-in for the Tappx SDK's interstitial, which no reachable registry serves. No ad network is
// reachable here: the interstitial it hands back never loads, and no ad is shown.
package com.tappx;

import android.app.Activity;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class TAPPXAdInterstitial {

    public static PublisherInterstitialAd ConfigureAndShow(Activity activity, String key) {
        return new PublisherInterstitialAd();
    }
}
