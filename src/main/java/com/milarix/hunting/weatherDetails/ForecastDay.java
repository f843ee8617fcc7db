/*
 * Titled page of HourlyForecast2 rows, one for each hour element inside a day element, filled by
 * WeatherHandler through the live list that getHours returns.
 */
package com.milarix.hunting.weatherDetails;

import java.util.ArrayList;

/**
 * One day's page of the Hourly 72 tab: its title and its hours.
 */
public class ForecastDay {
	private final String title;
	private final ArrayList<HourlyForecast2> hours = new ArrayList<HourlyForecast2>();

	public ForecastDay(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList getHours() {
		return hours;
	}
}
