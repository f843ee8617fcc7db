/*
 * A single-line text field built in code, with a hint, whose only added behaviour is its
 * editor-action listener.
 */
package com.milarix.hunting;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The toolbar's place-name field; the keyboard's Done runs the search as the Go button does.
 */
public class SearchEditText extends EditText {
	public SearchEditText(Context context, final MapManager mapManager) {
		super(context);
		setSingleLine(true);
		setHint("Search for a place");
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs for any editor action, since actionId is not checked. Returning true marks
				// the action as handled.
				mapManager.searchLocation();
				return true;
			}
		});
	}
}
