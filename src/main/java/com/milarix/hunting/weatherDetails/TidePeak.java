/*
 * SolunarTime label and value pair, one for each tide element in the reply.
 */
package com.milarix.hunting.weatherDetails;

/**
 * One labelled row of the tide table, e.g. "High 3:05 AM" and "4.2 ft".
 */
public class TidePeak extends SolunarTime {
	public TidePeak(String label, String value) {
		super(label, value);
	}
}
