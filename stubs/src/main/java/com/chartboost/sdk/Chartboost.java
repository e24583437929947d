// Stand-in for the Chartboost SDK: it is never started here, so it shows no view.
package com.chartboost.sdk;

public class Chartboost {
	public static boolean isAnyViewVisible() {
		return false;
	}

	public static boolean onBackPressed() {
		return false;
	}
}
