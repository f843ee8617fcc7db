/*
 * Passes the activity, row layout and names to NoteListAdapter, which shows one name per row.
 */
package com.milarix.hunting;

import android.app.Activity;
import android.content.Context;

/**
 * The rows of one My Locations category: the location names.
 */
public class LocationListAdapter extends NoteListAdapter {
	public LocationListAdapter(Activity activity, Context context, int rowLayout, String[] names) {
		super(activity, context, rowLayout, names);
	}
}
