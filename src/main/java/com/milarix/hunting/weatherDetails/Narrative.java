/*
 * SolunarTime whose label is returned as the title and whose value is returned as the text,
 * through getTitle and getText.
 */
package com.milarix.hunting.weatherDetails;

/**
 * A forecast text with its title, e.g. "Tonight" and "Clear. Low 28."
 */
public class Narrative extends SolunarTime {
	public Narrative(String title, String text) {
		super(title, text);
	}

	public String getTitle() {
		return getLabel();
	}

	public String getText() {
		return getValue();
	}
}
