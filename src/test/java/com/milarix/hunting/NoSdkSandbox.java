/*
 * Shadows Robolectric's SDK sandbox check so that it answers false for any context and intent,
 * which lets the tab host start its child activities as plain ones.
 */
package com.milarix.hunting;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host part: at SDK 35 a tab's activity starts only once no intent counts as an SDK sandbox one. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
