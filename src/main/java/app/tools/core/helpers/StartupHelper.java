/*
 * Fills the four static interstitial fields of MainActivity with new ads bound to the given
 * activity, and separately starts the thread that times the gap between ads; the two methods share
 * no state here, so either can run first.
 */
package app.tools.core.helpers;

import com.appnext.ads.interstitial.Interstitial;
import com.avocarrot.androidsdk.AvocarrotInterstitial;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvatro.alinuxtools.ThreadAdvertissingTime;
import com.ralvatro.alinuxtools.presenter.MainActivity;

/**
 * Makes the interstitial ads that the dialogs may show, and starts the countdown between two ads.
 */
public class StartupHelper {

	MainActivity activity;

	public StartupHelper(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each call replaces whatever ads those shared static fields already held.
	 */
	public void initialize() {
		MainActivity.mInterstitialAdTime = new InterstitialAd(activity);
		MainActivity.facebookInterstitialAd = new com.facebook.ads.InterstitialAd(activity);
		MainActivity.appNextInterstitial_Ad = new Interstitial(activity);
		MainActivity.avocarrotInterstitial = new AvocarrotInterstitial(activity);
	}

	public void start() {
		// A new thread starts on every call, so two calls run two of them at once.
		new ThreadAdvertissingTime().start();
	}
}
