/*
 * SAX handler that builds a single CurrentWeather over one parse, which is read afterwards through
 * getWeather. The day and daily fields record which grouping element is open: startElement sets
 * them, endElement clears them, and child elements are routed by them. Solunar and lunar rows go
 * to the open daily element, or else to the top level. Example: a daily element holding an hour,
 * followed by a day element holding an hour, puts a HourlyForecast into that DailyForecast and a
 * HourlyForecast2 into that ForecastDay.
 */
package com.milarix.hunting.weatherDetails;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server's forecast/ reply into one CurrentWeather: the &lt;weather&gt; element's
 * attributes, then its &lt;narrative&gt;, &lt;hazard&gt;, &lt;solunar&gt;, &lt;lunar&gt;,
 * &lt;tide&gt;, &lt;day&gt; (Hourly 72 pages of &lt;hour&gt;) and &lt;daily&gt; (7 Day, with their
 * own solunar, lunar and hour rows) children.
 */
public class WeatherHandler extends DefaultHandler {
	private final CurrentWeather weather = new CurrentWeather();
	private ForecastDay day;
	private DailyForecast daily;

	public CurrentWeather getWeather() {
		return weather;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes a) {
		// A second weather element would overwrite every field, setting null wherever it lacks the
		// attribute.
		if (name.equals("weather")) {
			weather.icon = a.getValue("icon");
			weather.temperature = a.getValue("temperature");
			weather.high = a.getValue("high");
			weather.low = a.getValue("low");
			weather.condition = a.getValue("condition");
			weather.feelsLike = a.getValue("feelsLike");
			weather.windSpeed = a.getValue("windSpeed");
			weather.windGust = a.getValue("windGust");
			weather.windDirection = a.getValue("windDirection");
			weather.chanceRain = a.getValue("chanceRain");
			weather.expectedRain = a.getValue("expectedRain");
			weather.expectedSnow = a.getValue("expectedSnow");
			weather.pressure = a.getValue("pressure");
			weather.pressureTrend = a.getValue("pressureTrend");
			weather.humidity = a.getValue("humidity");
			weather.cloudCover = a.getValue("cloudCover");
			weather.sunrise = a.getValue("sunrise");
			weather.sunset = a.getValue("sunset");
			weather.lunarPhase = a.getValue("lunarPhase");
			weather.illumination = a.getValue("illumination");
			weather.lunarPhaseIcon = a.getValue("lunarPhaseIcon");
		} else if (name.equals("narrative")) {
			weather.narratives.add(new Narrative(a.getValue("title"), a.getValue("text")));
		} else if (name.equals("hazard")) {
			Map<String, String> hazard = new HashMap<String, String>();
			hazard.put("type", a.getValue("type"));
			// The "desc" key is always put, and it is mapped to null when the hazard has no desc
			// attribute.
			hazard.put("desc", a.getValue("desc"));
			weather.hazards.add(hazard);
		} else if (name.equals("tide")) {
			// Tide rows always go to the top level, even inside a daily element.
			weather.tidePeaks.add(new TidePeak(a.getValue("label"), a.getValue("value")));
		} else if (name.equals("solunar")) {
			(daily != null ? daily.getSolunarTimes() : weather.solunarTimes)
					.add(new SolunarTime(a.getValue("label"), a.getValue("value")));
		} else if (name.equals("lunar")) {
			(daily != null ? daily.getLunarPositions() : weather.lunarPositions)
					.add(new LunarPosition(a.getValue("label"), a.getValue("value")));
		} else if (name.equals("day")) {
			day = new ForecastDay(a.getValue("title"));
			weather.forecastDays.add(day);
		} else if (name.equals("daily")) {
			daily = new DailyForecast(a);
			weather.dailyForecasts.add(daily);
		} else if (name.equals("hour")) {
			// An hour goes to the open daily element first, or else to the open day page, and an
			// hour outside both is dropped.
			if (daily != null)
				daily.getHourlyForecasts().add(new HourlyForecast(a));
			else if (day != null)
				day.getHours().add(new HourlyForecast2(a));
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// Clearing on close stops later solunar, lunar and hour elements from being added to a day
		// or daily element that has already ended.
		if (name.equals("day"))
			day = null;
		else if (name.equals("daily"))
			daily = null;
	}
}
