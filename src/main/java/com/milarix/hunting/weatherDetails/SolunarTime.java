/*
 * Immutable label and value pair that LunarPosition, TidePeak and Narrative reuse for their own
 * rows, and either string may be null when its attribute is missing.
 */
package com.milarix.hunting.weatherDetails;

/**
 * One labelled row of a solunar table, e.g. "Major 1" and "6:12 AM - 8:12 AM".
 */
public class SolunarTime {
	private final String label;
	private final String value;

	public SolunarTime(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
