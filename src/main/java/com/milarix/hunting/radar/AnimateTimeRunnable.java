/*
 * Runnable that writes a radar frame time into the static MapManager.frameTimeText, posting the
 * write through the web view's runOnUiThread. The text is shown exactly as the page sent it.
 */
package com.milarix.hunting.radar;

import com.milarix.hunting.MapManager;

/**
 * Shows the radar frame's time, sent by the page, in the radar bar; the page calls in off the UI
 * thread, so the text is set on it.
 */
public class AnimateTimeRunnable implements Runnable {
	private final JavaScriptInterface javaScriptInterface;
	private final String animateTime;

	public AnimateTimeRunnable(JavaScriptInterface javaScriptInterface, String animateTime) {
		this.javaScriptInterface = javaScriptInterface;
		this.animateTime = animateTime;
	}

	public void run() {
		javaScriptInterface.webView.runOnUiThread(new Runnable() {
			public void run() {
				MapManager.frameTimeText.setText(animateTime);
			}
		});
	}
}
