// Stand-in for the Flurry ad service (not rebuilt here): no ad ever arrives, so a fetch reports
// spaceDidFailToReceiveAd to the listener and isAdReady is always false.
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

public final class FlurryAds {
	private static FlurryAdListener listener;

	private FlurryAds() {
	}

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}

	public static void enableTestAds(boolean enabled) {
	}

	public static boolean isAdReady(String adSpace) {
		return false;
	}

	public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
		if (listener != null)
			listener.spaceDidFailToReceiveAd(adSpace);
	}

	/**
	 * Does nothing in this stub, while the real service shows a fetched ad in the container.
	 */
	public static void displayAd(Context context, String adSpace, ViewGroup container) {
	}

	public static void removeAd(Context context, String adSpace, ViewGroup container) {
	}
}
