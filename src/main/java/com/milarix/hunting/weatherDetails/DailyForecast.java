/*
 * One day of the forecast. It keeps all of its element's attributes through HourlyForecast and
 * adds day-level getters, plus three lists that WeatherHandler fills while the daily element is
 * open. getMoonIconName reads the attribute directly, so it can return null, while the other
 * getters go through WeatherManager.valueOrDash.
 */
package com.milarix.hunting.weatherDetails;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * One day of the 7 Day tab, from a &lt;daily&gt; element: its figures, solunar times, lunar
 * positions and hours.
 */
public class DailyForecast extends HourlyForecast {
	/**
	 * The lists start empty and are returned live, and solunar, lunar and hour elements inside
	 * this daily element land here instead of in CurrentWeather.
	 */
	private final ArrayList<SolunarTime> solunarTimes = new ArrayList<SolunarTime>();
	private final ArrayList<LunarPosition> lunarPositions = new ArrayList<LunarPosition>();
	private final ArrayList<HourlyForecast> hourlyForecasts = new ArrayList<HourlyForecast>();

	public DailyForecast(Attributes attributes) {
		super(attributes);
	}

	public String getDate() {
		return value("date");
	}

	public String getHigh() {
		return value("high");
	}

	public String getLow() {
		return value("low");
	}

	public String getMoonIconName() {
		return values.getValue("moonIcon");
	}

	public String getMoonPhase() {
		return value("moonPhase");
	}

	public String getSunrise() {
		return value("sunrise");
	}

	public String getSunset() {
		return value("sunset");
	}

	public ArrayList<SolunarTime> getSolunarTimes() {
		return solunarTimes;
	}

	public ArrayList<LunarPosition> getLunarPositions() {
		return lunarPositions;
	}

	public ArrayList<HourlyForecast> getHourlyForecasts() {
		return hourlyForecasts;
	}
}
