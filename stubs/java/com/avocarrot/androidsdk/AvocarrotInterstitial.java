package com.avocarrot.androidsdk;

import android.content.Context;

/**
 * Stand-in for the Avocarrot interstitial, whose SDK is not served here: an ad is never loaded, so
 * none is ever shown.
 */
public class AvocarrotInterstitial {

	public AvocarrotInterstitial(Context context) {
	}

	public boolean isReady() {
		return false;
	}

	public void showAd() {
	}
}
