/*
 * Immutable pair of an hour label and an integer wind direction, built by ZoneOverlay from each
 * segment element of the zone reply.
 */
package com.milarix.hunting;

/**
 * One hour of a zone: its label (the hour) and the compass direction the wind comes from.
 */
public class ZoneSegment {
	private final String label;
	private final int direction;

	public ZoneSegment(String label, int direction) {
		this.label = label;
		this.direction = direction;
	}

	public String getLabel() {
		return label;
	}

	public int getDirection() {
		return direction;
	}
}
