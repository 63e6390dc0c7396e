/*
 * Base activity that shows a full-screen interstitial ad and reports its visible span to Google
 * Analytics. A subclass calls Anuncio with a number that picks one of ten ad unit ids, and the
 * Google ad is then loaded. When the load finishes, the listener shows that ad, or shows a Tappx
 * interstitial if it is still not ready. The listener also shows the Tappx interstitial when the
 * load fails. onStart and onStop bracket the activity's lifetime for the EasyTracker analytics
 * tracker.
 */
package com.evvovo.free;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.tappx.TAPPXAdInterstitial;

public class Anuncios extends Activity{
	private static final String LOG_TAG = Anuncios.class.getSimpleName();
	private static final String AD_UNIT_ID_1="YOUR_AD_UNIT_ID_1";
	private static final String AD_UNIT_ID_2="YOUR_AD_UNIT_ID_2";
	private static final String AD_UNIT_ID_3="YOUR_AD_UNIT_ID_3";
	private static final String AD_UNIT_ID_4="YOUR_AD_UNIT_ID_4";
	private static final String AD_UNIT_ID_5="YOUR_AD_UNIT_ID_5";
	private static final String AD_UNIT_ID_6="YOUR_AD_UNIT_ID_6";
	private static final String AD_UNIT_ID_7="";
	private static final String AD_UNIT_ID_8="";
	private static final String AD_UNIT_ID_9="";
	private static final String AD_UNIT_ID_10="";
	private static final String TAPPX_KEY = "YOUR_TAPPX_KEY";
	private InterstitialAd interstitialAd;
	private Activity mActivity;
	private PublisherInterstitialAd mInterstitialTappx;

	/**
	 * Numbers 1 to 10 select the matching unit id, and any other number falls back to unit 1 (for
	 * example, 0 or 11 both load unit 1). mActivity is kept because inside the anonymous
	 * AdListener `this` is the listener, not the activity that ConfigureAndShow needs.
	 */
	protected void Anuncio(final int numAnun) {
   		mActivity = this;

		interstitialAd = new InterstitialAd(this);
		switch (numAnun) {
		case 1:
			interstitialAd.setAdUnitId(AD_UNIT_ID_1);
			break;
		case 2:
			interstitialAd.setAdUnitId(AD_UNIT_ID_2);
			break;
		case 3:
			interstitialAd.setAdUnitId(AD_UNIT_ID_3);
			break;
		case 4:
			interstitialAd.setAdUnitId(AD_UNIT_ID_4);
			break;
		case 5:
			interstitialAd.setAdUnitId(AD_UNIT_ID_5);
			break;
		case 6:
			interstitialAd.setAdUnitId(AD_UNIT_ID_6);
			break;
		case 7:
			interstitialAd.setAdUnitId(AD_UNIT_ID_7);
			break;
		case 8:
			interstitialAd.setAdUnitId(AD_UNIT_ID_8);
			break;
		case 9:
			interstitialAd.setAdUnitId(AD_UNIT_ID_9);
			break;
		case 10:
			interstitialAd.setAdUnitId(AD_UNIT_ID_10);
			break;
		default:
			interstitialAd.setAdUnitId(AD_UNIT_ID_1);
			break;
		}

		AdRequest adRequest = new AdRequest.Builder()
        .build();

		// loadAd works asynchronously, so the check below shows only an ad that is already loaded;
		// otherwise display happens in onAdLoaded.
		interstitialAd.loadAd(adRequest);
		if(interstitialAd.isLoaded()){
			interstitialAd.show();
		}
		interstitialAd.setAdListener(new AdListener() {
			
			   @Override
	           public void onAdLoaded() {
	               if (interstitialAd.isLoaded()) {
	                   interstitialAd.show();
	               } else {
		   				mInterstitialTappx = TAPPXAdInterstitial.ConfigureAndShow(mActivity,TAPPX_KEY);
	               }
			   }
			
	       @Override
	       public void onAdFailedToLoad(int errorCode){
	   		  // On a failed load, for any error code, the Tappx interstitial is configured and
	   		  // shown in place of the Google ad.
	   		  mInterstitialTappx = TAPPXAdInterstitial.ConfigureAndShow(mActivity,TAPPX_KEY);
	        }
			});
	}
	

	@Override
	protected void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop, so the tracker sees each start and stop of this
	    // activity.
	    EasyTracker.getInstance(this).activityStart(this);  
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
}
