/*
 * Passes the activity, row layout and strings to ArrayAdapter. With this constructor the row
 * layout must be a single TextView for ArrayAdapter to fill.
 */
package com.milarix.hunting;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of a picker list, one string each, shown in the given row layout.
 */
public class NoteListAdapter extends ArrayAdapter<String> {
	public NoteListAdapter(Activity activity, Context mapContext, int rowLayout, String[] items) {
		super(activity, rowLayout, items);
	}
}
