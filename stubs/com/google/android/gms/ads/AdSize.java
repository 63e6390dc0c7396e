// Stand-in for the Google Mobile Ads SDK's AdSize, which no reachable registry serves.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
