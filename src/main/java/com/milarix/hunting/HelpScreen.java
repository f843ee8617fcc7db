/*
 * Shows one help page. Its title and text come from two parallel string-array resources, read at
 * the same index. The index is 0 when the extra is missing, and an index past either array throws
 * when the screen opens.
 */
package com.milarix.hunting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Help for one map tab; the extra "helpIndex" is the tab index, 0 to 3.
 */
public class HelpScreen extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		int index = getIntent().getIntExtra("helpIndex", 0);
		((TextView) findViewById(R.id.helpTitle)).setText(getResources().getStringArray(R.array.help_titles)[index]);
		((TextView) findViewById(R.id.helpText)).setText(getResources().getStringArray(R.array.help_texts)[index]);
	}
}
