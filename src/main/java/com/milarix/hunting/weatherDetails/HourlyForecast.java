/*
 * Wraps an element's attributes and reads them by name. Most getters pass a missing value through
 * WeatherManager.valueOrDash, while getIconName returns the raw attribute, which is null when
 * absent.
 */
package com.milarix.hunting.weatherDetails;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * One hour of a day in the 7 Day tab, from an &lt;hour&gt; element's attributes.
 */
public class HourlyForecast {
	final Attributes values;

	public HourlyForecast(Attributes attributes) {
		// SAX may reuse the Attributes object after startElement returns, so the constructor keeps
		// its own AttributesImpl copy.
		values = new AttributesImpl(attributes);
	}

	String value(String name) {
		return WeatherManager.valueOrDash(values.getValue(name));
	}

	public String getTime() {
		return value("time");
	}

	public String getIconName() {
		return values.getValue("icon");
	}

	public String getTemperature() {
		return value("temperature");
	}

	public String getCondition() {
		return value("condition");
	}

	public String getFeelsLike() {
		return value("feelsLike");
	}

	public String getWindSpeed() {
		return value("windSpeed");
	}

	public String getWindDirection() {
		return value("windDirection");
	}

	public String getPrecipChance() {
		return value("precipChance");
	}
}
