/*
 * Data holder filled by WeatherHandler. The public strings come from the weather element's
 * attributes, and the six lists grow as child elements are parsed. The lists are final and created
 * empty with the object, so a reply without a given element leaves its list empty rather than
 * null.
 */
package com.milarix.hunting.weatherDetails;

import java.util.ArrayList;
import java.util.Map;

/**
 * A place's weather report as the Weather screens show it. A value the server leaves out stays
 * null (shown as "--").
 */
public class CurrentWeather {
	public String icon, temperature, high, low, condition, feelsLike, windSpeed, windGust, windDirection;
	public String chanceRain, expectedRain, expectedSnow, pressure, pressureTrend, humidity, cloudCover;
	public String sunrise, sunset, lunarPhase, illumination, lunarPhaseIcon;
	/** Each hazard is a map with "type" and, when it has one, "desc". */
	public ArrayList<Map<String, String>> hazards = new ArrayList<Map<String, String>>();
	/**
	 * The lists are package-private so that WeatherHandler, in this package, adds to them
	 * directly, and the getters return these same lists, not copies.
	 */
	final ArrayList<Narrative> narratives = new ArrayList<Narrative>();
	final ArrayList<ForecastDay> forecastDays = new ArrayList<ForecastDay>();
	final ArrayList<DailyForecast> dailyForecasts = new ArrayList<DailyForecast>();
	final ArrayList<SolunarTime> solunarTimes = new ArrayList<SolunarTime>();
	final ArrayList<LunarPosition> lunarPositions = new ArrayList<LunarPosition>();
	final ArrayList<TidePeak> tidePeaks = new ArrayList<TidePeak>();

	/**
	 * The raw return type leaves callers to cast each element to Narrative.
	 */
	public ArrayList getNarratives() {
		return narratives;
	}

	/**
	 * Its elements are ForecastDay objects.
	 */
	public ArrayList getForecastDays() {
		return forecastDays;
	}

	public ArrayList<DailyForecast> getDailyForecasts() {
		return dailyForecasts;
	}

	public ArrayList<SolunarTime> getSolunarTimes() {
		return solunarTimes;
	}

	public ArrayList<LunarPosition> getLunarPositions() {
		return lunarPositions;
	}

	public ArrayList<TidePeak> getTidePeaks() {
		return tidePeaks;
	}
}
