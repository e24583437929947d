// Stand-in for MoPub's Chartboost adapter: Chartboost is never started here.
package com.mopub.mobileads;

public class ChartboostInterstitial {
	public static boolean isChartboostStarted() {
		return false;
	}
}
