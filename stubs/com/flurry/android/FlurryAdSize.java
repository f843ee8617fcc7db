// Stand-in for the Flurry ad service's ad sizes (not rebuilt here).
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_TOP, BANNER_BOTTOM, FULLSCREEN
}
