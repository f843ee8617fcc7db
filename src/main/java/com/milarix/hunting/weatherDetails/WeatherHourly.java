/*
 * Shows the hourly forecast one day at a time: currentIndex selects a day from
 * WeatherManager.weatherReport's forecast days, and showHours rebuilds the hour table for it. The
 * previous and next buttons shift currentIndex and rebuild. updateNavigation runs at the end of
 * each rebuild and hides whichever button would step past either end, which keeps the index inside
 * the list. Each hour becomes either a sunrise or sunset banner or a six-column data row, striped
 * by position and coloured by day or night period.
 */
package com.milarix.hunting.weatherDetails;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.milarix.hunting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WeatherHourly extends Activity {
    int currentIndex = 0;
    /**
     * Raw list of ForecastDay objects, cast at each use.
     */
    private ArrayList hourlyForecasts;

	private View.OnClickListener prevListener = new View.OnClickListener() {
        public void onClick(View v) {
            currentIndex--;
            showHours();
        }
    };

	private View.OnClickListener nextListener = new View.OnClickListener() {
        public void onClick(View v) {
            currentIndex++;
            showHours();
        }
    };


    private void updateNavigation() {
    	Button btnPrev = (Button) this.findViewById(R.id.btnPrev);
    	View btnPrevLayout = this.findViewById(R.id.btnPrevLayout);
    	Button btnNext = (Button) this.findViewById(R.id.btnNext);
    	View btnNextLayout = this.findViewById(R.id.btnNextLayout);
    	TextView hourlyCurrentTitle = (TextView) this.findViewById(R.id.hourlyCurrentTitle);

    	// Each button is titled with its neighbour's day title, e.g. on index 0 of three days the
    	// previous layout is gone and next shows day 1's title.
    	if ((currentIndex - 1) >= 0) {
    		btnPrev.setText(((ForecastDay) hourlyForecasts.get(currentIndex - 1)).getTitle());
    		btnPrevLayout.setVisibility(View.VISIBLE);
    	}
    	else {
    		btnPrevLayout.setVisibility(View.GONE);
    	}
    	
    	if ((currentIndex + 1) < hourlyForecasts.size()) {
    		btnNext.setText(((ForecastDay) hourlyForecasts.get(currentIndex + 1)).getTitle());
    		btnNextLayout.setVisibility(View.VISIBLE);
    	}
    	else {
    		btnNextLayout.setVisibility(View.GONE);    		
    	}
    	
		// Reads the current day unguarded, so it needs a non-empty list; showHours only calls it
		// when the list has entries.
		hourlyCurrentTitle.setText(((ForecastDay) hourlyForecasts.get(currentIndex)).getTitle());
    }
    
	
    final void showHours() {
    	// An empty forecast list leaves the screen untouched, including the navigation.
    	if (hourlyForecasts.size() > 0) {
    		ScrollView hrlyScrollView = (ScrollView) this.findViewById(R.id.hourly_scrollview);
    		// Scrolls back to the top so a newly chosen day starts at its first hour.
    		hrlyScrollView.fullScroll(View.FOCUS_UP);

    		TableLayout tbl = (TableLayout) this.findViewById(R.id.hourlyInfoContainer);
    		
    		// Child 0 is kept and everything after it removed, so rows from the previous day do
    		// not accumulate.
    		if (tbl.getChildCount() > 1) {
    			tbl.removeViews(1, tbl.getChildCount() - 1);
    		}
    		
    		ForecastDay day;
    		// A null entry at the current index falls back to the first day's hours.
    		if (hourlyForecasts.get(currentIndex) != null) {
    			day = (ForecastDay) hourlyForecasts.get(currentIndex);
    		}
    		else {
    			day = (ForecastDay) hourlyForecasts.get(0);
    		}
    		ArrayList hours = day.getHours();
	        for (int x = 0; x < hours.size(); x++) {
	        	HourlyForecast2 hour = (HourlyForecast2) hours.get(x);
	            DisplayMetrics metrics = new DisplayMetrics();
	            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	            // 6 scaled pixels of padding, e.g. 9 at scaledDensity 1.5.
	            int pad = (int) (6 * metrics.scaledDensity);
	            
            	TableLayout.LayoutParams rowParam = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	            
            	// Keys join the hour's period, the stripe digit and bg or txt: period "night" at x
            	// = 3 gives "night1bg" and "night1txt".
            	Map<String, Integer> color = new HashMap<String, Integer>();
                color.put("day0bg", 0xFFAFACA5);
                color.put("day0txt", 0xFF615E5A);
                color.put("day1bg", 0xFFD5D3CC);
                color.put("day1txt", 0xFF615E5A);
                color.put("night0bg", 0xFF525350);
                color.put("night0txt", 0xFFF8F4E1);
                color.put("night1bg", 0xFF787A77);
                color.put("night1txt", 0xFFF8F4E1);
                
	                // Sunrise is tested before sunset, so an hour carrying both shows only the
	                // sunrise banner and no data row.
	                if (hour.getSunrise() != "") {
		                //add sunrise row
	                	TextView tvSun = new TextView(this.getApplicationContext());
	                	tvSun.setTextColor(0xFFFFFFFF);
	                	tvSun.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	                	
	                	tvSun.setText("SUNRISE " + hour.getSunrise());
	                	rowParam.bottomMargin = (int)(1 * metrics.scaledDensity);
	             	    rowParam.gravity = Gravity.CENTER;
	                	tvSun.setGravity(Gravity.CENTER);
	                	tvSun.setPadding(pad, pad, pad, pad);
	                	tvSun.setBackgroundColor(0xFFC18613);
	                	tbl.addView(tvSun);
	                }
	                else if (hour.getSunset() != "") {
		                //add sunset row
	                	TextView tvSun = new TextView(this.getApplicationContext());
	                	tvSun.setTextColor(0xFFFFFFFF);
	                	tvSun.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	                	tvSun.setText("SUNSET " + hour.getSunset());
	                	rowParam.bottomMargin = (int)(1 * metrics.scaledDensity);
	                	tvSun.setGravity(Gravity.CENTER);
	                	tvSun.setPadding(pad, pad, pad, pad);
	                	tvSun.setBackgroundColor(0xFF6B7877);
	                	tbl.addView(tvSun);
	                }
	                else {
	            		// The stripe digit alternates with the position in the hour list, and
	            		// banner hours still take a position, so stripes can repeat around a
	            		// banner.
	            		int keyDay = (x % 2);
	            		int foreColor;
	            		// Periods without entries in the map fall back to grey text here and a
	            		// dark background below.
	            		if (color.get(hour.getPeriod()+keyDay+"txt") != null) {
	            			foreColor = (Integer) color.get(hour.getPeriod()+keyDay+"txt");
	            		}
	            		else {
	            			foreColor = 0xFF9A9E9A;
	            		}
	            		
	            		TableRow.LayoutParams tvParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); 

	            		TableRow tr = new TableRow(this);
	            		tr.setPadding(pad, (int)(2 * metrics.scaledDensity), pad, (int)(2 * metrics.scaledDensity));            	
	            		if (color.get(hour.getPeriod()+keyDay+"bg") != null) {
	            			tr.setBackgroundColor((Integer) color.get(hour.getPeriod()+keyDay+"bg"));
	            		}
	            		else {
	            			tr.setBackgroundColor(0xFF3A3834);
	            		}
	            		
	            		// Column order: time, condition with spaces turned into line breaks,
	            		// precipitation chance, pressure, temperature, wind direction over speed.
	            		ArrayList<String> data = new ArrayList<String>();
	            		data.add(hour.getTime());
	            		data.add(hour.getCondition().replace(" ", "\n"));
	            		data.add(hour.getPrecipChance() + "%");
	            		data.add(hour.getPressure() + "\"");
	            		data.add(hour.getTemperature() + "\u2109");
	            		data.add(hour.getWindDirection() + "\n" + hour.getWindSpeed() + "MPH");

	            		// Each cell wraps its text in a LinearLayout so that columns 1 and 3 can
	            		// put an icon before the text.
	            		for (int y = 0; y < data.size(); y++) {
	            			LinearLayout layout2 = new LinearLayout(this); 
		            		layout2.setLayoutParams(new TableRow.LayoutParams(
		            				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	
		            		TextView tv = new TextView(this);
		            		// tvParams is one object shared by every cell in the row.
		            		tvParams.gravity = Gravity.LEFT;
		                    tv.setLayoutParams(tvParams);
		            		tv.setGravity(Gravity.CENTER_VERTICAL);
		                    
	            			tv.setTextColor(foreColor);
	            			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
	            			// Condition, pressure and wind columns drop to 10dip text.
	            			if ((y == 1) || (y == 3) || (y == 5)) {
	            				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10F);
	            			}
	            			tv.setText(data.get(y));
	            			if (y == 1) {
	            				ImageView img = new ImageView(this);
	            				TableRow.LayoutParams imgLparams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
	            				imgLparams.rightMargin = (int) (5 * metrics.scaledDensity);
	            				img.setLayoutParams(imgLparams);
	        	                img.setImageResource(
	        	                		this.getResources().getIdentifier(hour.getIcon(), "drawable", "com.milarix.hunting"));
	        	                layout2.addView(img);
	            			}
	            			if (y == 3) {
	            				ImageView img = new ImageView(this);
	            				TableRow.LayoutParams imgLparams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
	            				imgLparams.rightMargin = (int) (5 * metrics.scaledDensity);
	            				imgLparams.gravity = Gravity.CENTER_VERTICAL;
	            				img.setLayoutParams(imgLparams);
	        	                img.setImageResource(
	        	                		this.getResources().getIdentifier("arrow_" + hour.getPressureTrend(), "drawable", "com.milarix.hunting"));
	        	                layout2.addView(img);
	            			}
	    	                layout2.addView(tv);
	            			tr.addView(layout2, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	            		}
	            		tbl.addView(tr);
	                }
	        }
	        // Refreshes the step buttons and title after the table is rebuilt, so they always
	        // match currentIndex.
	        updateNavigation();
    	}
    }
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.weather_hourly);
	    
	    // The report must be loaded before this activity starts; a null report or list throws here
	    // or in showHours.
	    hourlyForecasts = WeatherManager.weatherReport.getForecastDays();
	    
    	Button btnPrev = (Button) this.findViewById(R.id.btnPrev);
    	Button btnNext = (Button) this.findViewById(R.id.btnNext);
    	btnPrev.setOnClickListener(prevListener);
    	btnNext.setOnClickListener(nextListener);

	    showHours();
	}
}
