/*
 * SolunarTime with the same label and value pair, kept as its own type for lunar rows.
 */
package com.milarix.hunting.weatherDetails;

/**
 * One labelled row of the lunar positions table, e.g. "Moon Rise" and "7:40 PM".
 */
public class LunarPosition extends SolunarTime {
	public LunarPosition(String label, String value) {
		super(label, value);
	}
}
