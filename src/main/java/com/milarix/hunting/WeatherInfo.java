/*
 * SAX handler that copies the five attributes of each weather element into public fields, which
 * WeatherTask later passes to the info bubble. A later weather element in the same reply
 * overwrites every field, setting null wherever that element lacks the attribute.
 */
package com.milarix.hunting;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A place's current weather from the server's mapCurrent/ reply: the attributes of its
 * &lt;weather&gt; element; a value the server leaves out stays null.
 */
public class WeatherInfo extends DefaultHandler {
	public String temperature;
	public String condition;
	public String icon;
	public String windSpeed;
	public String windDirection;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("weather")) {
			temperature = attributes.getValue("temperature");
			condition = attributes.getValue("condition");
			icon = attributes.getValue("icon");
			windSpeed = attributes.getValue("windSpeed");
			windDirection = attributes.getValue("windDirection");
		}
	}
}
