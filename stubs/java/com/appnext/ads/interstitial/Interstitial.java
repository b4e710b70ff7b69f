package com.appnext.ads.interstitial;

import android.content.Context;

/**
 * Stand-in for the AppNext interstitial, whose SDK is not served here: an ad is never loaded, so
 * none is ever shown.
 */
public class Interstitial {

	public Interstitial(Context context) {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void showAd() {
	}
}
