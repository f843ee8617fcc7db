/*
 * Row of the Hourly 72 page that adds period and pressure getters to HourlyForecast, and getIcon
 * returns the same raw icon attribute as getIconName. Sunrise and sunset bypass valueOrDash,
 * unlike the other text getters.
 */
package com.milarix.hunting.weatherDetails;

import org.xml.sax.Attributes;

/**
 * One row of the Hourly 72 tab: an hour, or the sunrise or sunset that falls in it; sunrise and
 * sunset are "" when the row has none.
 */
public class HourlyForecast2 extends HourlyForecast {
	public HourlyForecast2(Attributes attributes) {
		super(attributes);
	}

	public String getIcon() {
		return getIconName();
	}

	public String getPeriod() {
		return value("period");
	}

	public String getPressure() {
		return value("pressure");
	}

	public String getPressureTrend() {
		return value("pressureTrend");
	}

	public String getSunrise() {
		return values.getValue("sunrise") == null ? "" : values.getValue("sunrise");
	}

	public String getSunset() {
		return values.getValue("sunset") == null ? "" : values.getValue("sunset");
	}
}
