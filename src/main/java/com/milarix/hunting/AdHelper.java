/*
 * Reads and writes boolean flags in one private preferences store named "ads". An ad-space record
 * is a flag whose key is SHOWN plus the space name, so markAdShown and isAdShown meet through
 * setFlag and getBoolean. The paired methods are alternate names that forward to the same read or
 * write. Each call opens the store from the Context it is given, so the class keeps no state of
 * its own.
 */
package com.milarix.hunting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across runs, which ad spaces were shown and a few named flags, in one
 * SharedPreferences store.
 */
public final class AdHelper {
	private static final String STORE = "ads";
	/**
	 * Prefix for ad-space keys, e.g. space "banner" is stored under "shown_banner"; a plain flag
	 * with that exact name shares the key.
	 */
	private static final String SHOWN = "shown_";

	private AdHelper() {
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	public static boolean isAdShown(Context context, String adSpace) {
		return store(context).getBoolean(SHOWN + adSpace, false);
	}

	public static boolean hasShownAd(Context context, String adSpace) {
		return isAdShown(context, adSpace);
	}

	public static boolean shouldSkipAd(Context context, String adSpace) {
		return isAdShown(context, adSpace);
	}

	public static void markAdShown(Context context, String adSpace) {
		setFlag(context, SHOWN + adSpace, true);
	}

	public static void recordAdShown(Context context, String adSpace) {
		markAdShown(context, adSpace);
	}

	public static boolean isFlagSet(Context context, String flag) {
		return store(context).getBoolean(flag, false);
	}

	public static boolean getFlag(Context context, String flag) {
		return isFlagSet(context, flag);
	}

	public static void setFlag(Context context, String flag, boolean value) {
		// apply() updates the in-memory copy at once and writes to disk later, so a read right
		// after this sees the new value.
		store(context).edit().putBoolean(flag, value).apply();
	}
}
