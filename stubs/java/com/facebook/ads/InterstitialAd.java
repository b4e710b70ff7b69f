package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network interstitial, whose SDK is not served here: an ad is never loaded, so
 * none is ever shown.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void show() {
	}
}
