// Stand-in for the Flurry ad service's ad kinds (not rebuilt here).
package com.flurry.android;

public enum FlurryAdType {
	WEB_BANNER, WEB_TAKEOVER, VIDEO_TAKEOVER
}
