// Stand-in for the Google Mobile Ads SDK's AdView, which no reachable registry serves.
// No ad network is reachable here: the view is placed in its layout, loads nothing and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // No ad network: nothing is fetched and the banner stays empty.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no ad the view takes no room.
        setMeasuredDimension(0, 0);
    }
}
