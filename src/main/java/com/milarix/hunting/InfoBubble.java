/*
 * Builds the bubble's views once in the constructor, in a fixed vertical order. show() refills
 * only the name, the icon and the weather text. The touch and click listeners are fields of the
 * LocationMap, so the map has to create them before it builds the bubble.
 */
package com.milarix.hunting;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milarix.hunting.weatherDetails.WeatherManager;

/**
 * The bubble over a selected marker: its name, current weather and a details button. It takes
 * every touch so none reach the map below.
 */
public class InfoBubble extends LinearLayout {
	final TextView nameText;
	final TextView weatherText;
	final ImageView weatherIcon;

	public InfoBubble(LocationMap locationMap) {
		super(locationMap);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// ARGB colour value. Its leading F0 alpha leaves the background slightly see-through.
		setBackgroundColor(0xF0FFFFF4);
		setPadding(12, 8, 12, 8);
		setOnTouchListener(locationMap.blockTouchListener);
		nameText = new TextView(locationMap);
		nameText.setTextColor(Color.BLACK);
		weatherIcon = new ImageView(locationMap);
		weatherText = new TextView(locationMap);
		weatherText.setTextColor(Color.DKGRAY);
		Button details = new Button(locationMap);
		details.setText("Details");
		details.setOnClickListener(locationMap.detailsClickListener);
		addView(nameText);
		addView(weatherIcon);
		addView(weatherText);
		addView(details);
	}

	public void show(String name, WeatherInfo weather) {
		nameText.setText(name);
		// The icon's string form is looked up as a drawable name in the app's package.
		// getIdentifier returns 0 when no drawable has that name.
		weatherIcon.setImageResource(getResources().getIdentifier(String.valueOf(weather.icon), "drawable",
				"com.milarix.hunting"));
		weatherText.setText(WeatherManager.valueOrDash(weather.temperature) + "\u2109  "
				+ WeatherManager.valueOrDash(weather.condition) + "\nWind "
				+ WeatherManager.valueOrDash(weather.windDirection) + " "
				+ WeatherManager.valueOrDash(weather.windSpeed) + " MPH");
	}
}
