/*
 * Builds a per-day forecast screen in code. onCreate reads the daily forecast list from the shared
 * WeatherManager.weatherReport and appends one vertical block per day to the layout's container.
 * Each block stacks, from top to bottom: a bold date header; a summary strip of high/low
 * temperature, moon icon and phase, and sunrise/sunset, split by thin vertical dividers; a solunar
 * times table; a lunar position table; and a two-by-two grid of hourly cells. Sizes are scaled by
 * the display's scaledDensity or density. The report is dereferenced directly, so it has to be set
 * before this activity is created.
 */
package com.milarix.hunting.weatherDetails;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.milarix.hunting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WeatherSeven extends Activity
{
	/**
	 * Each call rebuilds every forecast view from the current report. None of the created views
	 * get IDs, so nothing about them is carried through savedInstanceState.
	 */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		
		// Each of these locals is reassigned with a fresh object for every new widget, so views
		// built earlier keep their own instances.
		TextView textView;
		TextView textView2;
		TableRow.LayoutParams params;
		TableLayout table;
		TableRow row;
		LinearLayout llDivider;
		ArrayList<SolunarTime> solunarTimes;
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_seven);
		//retrieve all of the weather data for the different days
		ArrayList<DailyForecast> dailyForecasts = WeatherManager.weatherReport.getDailyForecasts();
		
		// The inflated layout must contain a LinearLayout with this id, because every day block is
		// appended to it.
		LinearLayout container = (LinearLayout)this.findViewById(R.id.container);
		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Base spacing unit in pixels: 15 scaled by scaledDensity, so 2.0 gives 30 px. It is used
		// for each block's padding, its bottom margin and the date header's bottom padding.
		int top = (int) (15 * metrics.scaledDensity);
		
		//now create a view for the days forecast
        for (int i = 0; i < dailyForecasts.size(); i++)
        {
        	// One block per day, in list order. An empty list leaves the container with only what
        	// the XML layout defines.
        	DailyForecast forecast = dailyForecasts.get(i);
   			
   			//create a linear layout for the entire days view
           LinearLayout view = new LinearLayout(this);
           // This single LayoutParams object is shared by the day block and the summary strip
           // below, so editing it, for example the bottom margin, changes both.
           LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
           linearParams.bottomMargin = top; 
           view.setLayoutParams(linearParams);    	    		            
           view.setOrientation(LinearLayout.VERTICAL);
           view.setPadding(top, top, top, top);

           //Create TextView for date header  
           TextView date = new TextView(this);
           date.setPadding(0, 0, 0, top);
           // A bold StyleSpan covers the whole date string from 0 to its length. The inclusive
           // flags make text later inserted at either end bold as well.
           SpannableStringBuilder span = new SpannableStringBuilder(forecast.getDate());
           span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
           date.setText(span);
           date.setTextSize(20); 
           view.addView(date);
                          
           // The block is attached to the container before it is filled. Views added to it
           // afterwards still show, because they join the same attached hierarchy.
           container.addView(view);
                      
           //Create table to separate temps, farmer's almanac or sunset sections   
           LinearLayout summaryTable = new LinearLayout(this);
           summaryTable.setLayoutParams(linearParams);
           summaryTable.setOrientation(LinearLayout.HORIZONTAL);
           
           //Create TextView for High Temp
           LinearLayout highLowContainer = new LinearLayout(this);
           highLowContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
           highLowContainer.setOrientation(LinearLayout.VERTICAL);
           
           // Shared by the high, low, lunar phase, phase label and sunrise label texts, so a
           // change to it affects all five.
           TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
           TextView highField = new TextView(this);
           highField.setLayoutParams(layoutParams);
           // Shows the raw getHigh value followed by " HI", so 72 becomes "72 HI". No unit sign is
           // added here, unlike in the hourly cells.
           String str = forecast.getHigh() + " HI";
           highField.setTextColor(0xffe9bc6c);
           highField.setText(str);
          
           //Create TextView for Low Temp
           TextView lowField = new TextView(this);
           lowField.setLayoutParams(layoutParams);
           str = forecast.getLow() + " LO";
           lowField.setTextColor(0xff9ed1d1);
           lowField.setText(str);
           
           highLowContainer.addView(highField);
           highLowContainer.addView(lowField);
           
           summaryTable.addView(highLowContainer);
           
           //Add divider
           llDivider = new LinearLayout(this);
		   // Vertical divider, 1.5 scaled units wide truncated to int: scaledDensity 1.0 gives 1
		   // px and 2.0 gives 3 px. It runs the full strip height, has a 5-unit margin on every
		   // side, and its grey background is all it draws.
		   params = new TableRow.LayoutParams((int)(1.5 * metrics.scaledDensity), LayoutParams.FILL_PARENT);
		   params.setMargins((int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity));  
		   llDivider.setLayoutParams(params);
		   llDivider.setBackgroundColor(0xff666666);
		   summaryTable.addView(llDivider);
           
           //Create label to inform of what lunar phase begins with
           LinearLayout moon = new LinearLayout(this);
           moon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
           moon.setOrientation(LinearLayout.VERTICAL);
           
           LinearLayout innerMoon = new LinearLayout(this);
           innerMoon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
           innerMoon.setOrientation(LinearLayout.HORIZONTAL);
           
           ImageView image = new ImageView(this);
           params = new TableRow.LayoutParams((int) (25 * metrics.scaledDensity), (int) (25 * metrics.scaledDensity));
		   params.rightMargin = (int) (5 * metrics.scaledDensity);
		   image.setLayoutParams(params);
		   // getIdentifier looks up a drawable by the name the forecast supplies, in this app's
		   // package. It returns 0 when no drawable of that name exists.
		   image.setImageResource(getResources().getIdentifier(
					forecast.getMoonIconName(), "drawable", "com.milarix.hunting"));
           
           innerMoon.addView(image);
           
           TextView lunarPhase = new TextView(this);
           lunarPhase.setLayoutParams(layoutParams);
           lunarPhase.setTextColor(0xffc5d0d0);
           // Spaces become line breaks so a multi-word phase stacks beside the icon; "Full Moon"
           // shows as "Full" over "Moon".
           lunarPhase.setText(forecast.getMoonPhase().replace(" ", "\n"));
           // The one-argument setTextSize takes sp, and this value is already multiplied by
           // scaledDensity, so scaledDensity 2.0 gives 12 sp.
           lunarPhase.setTextSize(6 * metrics.scaledDensity);

           innerMoon.addView(lunarPhase);
           
           TextView lunarPhaseLabel = new TextView(this);
           lunarPhaseLabel.setLayoutParams(layoutParams);
           lunarPhaseLabel.setTextColor(0xffc5d0d0);
           lunarPhaseLabel.setText("LUNAR PHASE");
 
           moon.addView(innerMoon);
           moon.addView(lunarPhaseLabel);
           
           summaryTable.addView(moon);
           
           //Add divider
           llDivider = new LinearLayout(this);
 		   // Same divider as the first one, placed between the moon section and the sun section.
 		   params = new TableRow.LayoutParams((int)(1.5 * metrics.scaledDensity), LayoutParams.FILL_PARENT);
 		   params.setMargins((int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity));  
 		   llDivider.setLayoutParams(params);
 		   llDivider.setBackgroundColor(0xff666666);
 		   summaryTable.addView(llDivider);
 		   
 		   //Complete DISPLAY Sunrise and Sunset
           LinearLayout sun = new LinearLayout(this);
           sun.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
           sun.setOrientation(LinearLayout.VERTICAL);
           
           // Label and time are added with no RelativeLayout rules, so both start at the top left.
           // The time view spans the full width with right gravity, which puts its text at the far
           // edge opposite the label.
           RelativeLayout rlSunrise = new RelativeLayout(this);
           rlSunrise.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                      
           TextView lblSunRise = new TextView(this);
           lblSunRise.setLayoutParams(layoutParams);
           lblSunRise.setTextColor(0xffc5d0d0);
           lblSunRise.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
           lblSunRise.setText("SUNRISE");
                      
           TextView txtSunrise = new TextView(this);
           txtSunrise.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
           txtSunrise.setTextColor(0xffc5d0d0);
           txtSunrise.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
           txtSunrise.setText(forecast.getSunrise());
           txtSunrise.setGravity(Gravity.RIGHT);
                    
           rlSunrise.addView(lblSunRise);
           rlSunrise.addView(txtSunrise);
           sun.addView(rlSunrise);           

           RelativeLayout rlSunset = new RelativeLayout(this);
           rlSunset.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                       
           TextView lblSunset = new TextView(this);
           lblSunset.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
           lblSunset.setTextColor(0xffc5d0d0);
           lblSunset.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
           lblSunset.setText("SUNSET");

           TextView txtSunset = new TextView(this);
           txtSunset.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
           txtSunset.setTextColor(0xffc5d0d0);
           txtSunset.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
           txtSunset.setText(forecast.getSunset());
           txtSunset.setGravity(Gravity.RIGHT);
                      
           rlSunset.addView(lblSunset);
           rlSunset.addView(txtSunset);
           sun.addView(rlSunset);
                                           
           summaryTable.addView(sun);
           
           view.addView(summaryTable);
           
           //Create table to hold solunar times
		   params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, (int) (1.5 * metrics.scaledDensity));
		   params.setMargins(0, (int) (8 * metrics.scaledDensity), 0, (int) (8 * metrics.scaledDensity));  
		   llDivider = new LinearLayout(this);
		   llDivider.setLayoutParams(params);
		   llDivider.setBackgroundColor(0xff666666);
		   view.addView(llDivider);
		   
		   //footer TextView 
		   TextView footerField = new TextView(this);
		   footerField.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		   footerField.setText("SOLUNAR TIMES (PEAK GAME ACTIVITY)");
		   footerField.setTextColor(0xffc5d0d0);
		   view.addView(footerField);
           
		   //SolunarTimes table
	       table = new TableLayout(this);
	       table.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	       // Column 1, the value column, takes any spare width, so values sit toward the right
	       // while labels keep their natural width.
	       table.setColumnStretchable(1, true);
	       
	       solunarTimes = forecast.getSolunarTimes();
	       
	       // Each solunar entry becomes a label/value row followed by a divider. Unlike the lunar
	       // positions below, a divider is added after the last row too.
	       for (int j = 0; j < solunarTimes.size(); j++)
	       {
	    	   row = new TableRow(this);
	           row.setPadding(0, (int) (5 * metrics.scaledDensity), 0, (int) (5 * metrics.scaledDensity));
	           row.setLayoutParams( new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	           SolunarTime st = solunarTimes.get(j);
	    	   
	           //Create TextView for label
	           textView = new TextView(this);
	           // These params are replaced by the ones passed to row.addView below, so the
	           // FILL_PARENT params there are what the row actually uses.
	           textView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	           textView.setTextColor(0xff9a9e9a);
	           textView.setText(st.getLabel());
	           textView.setGravity(Gravity.LEFT);
	           
	           //Create TextView for value
	           textView2 = new TextView(this);
	           textView2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	           textView2.setTextColor(0xffc5d0d0);
	           textView2.setText(st.getValue());
	           textView2.setGravity(Gravity.RIGHT);
	           
	           //Add views to table	        
	           row.addView(textView, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	           row.addView(textView2, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	           table.addView(row);

	           //Add divider   
	           llDivider = new LinearLayout(this);
			   // A TableLayout lays out non-TableRow children as full-width rows, so this plain
			   // LinearLayout draws a rule across the table.
			   params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, (int) (1.5 * metrics.scaledDensity));
			   params.setMargins(0, (int) (8 * metrics.scaledDensity), 0, (int) (8 * metrics.scaledDensity));  
			   llDivider.setLayoutParams(params);
			   llDivider.setBackgroundColor(0xff666666);
			   llDivider.setPadding(0, top, 0, top);
			   table.addView(llDivider);
		   } 
	       view.addView(table);
	
		   //Create table to hold lunar positions
		   
		   //footer TextView 
		   footerField = new TextView(this);
		   footerField.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		   footerField.setText("LUNAR POSITION");
		   footerField.setTextColor(0xffc5d0d0);
		   // Double top padding separates this heading from the solunar table; at scaledDensity
		   // 2.0 that is 60 px.
		   footerField.setPadding(0, top * 2, 0, 0);
		   
		   view.addView(footerField);
           
		   //LunarPositions table
	       table = new TableLayout(this);
	       table.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	       table.setColumnStretchable(1, true);
	       
	       ArrayList<LunarPosition> lunarPositions = forecast.getLunarPositions();
	       
	       for (int j = 0; j < lunarPositions.size(); j++)
	       {
	    	   row = new TableRow(this);
	           row.setPadding(0, (int) (5 * metrics.scaledDensity), 0, (int) (5 * metrics.scaledDensity));
	           row.setLayoutParams( new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	           LunarPosition lp = lunarPositions.get(j);
	    	   
	           //Create TextView for label
	           textView = new TextView(this);
	           textView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	           textView.setTextColor(0xff9a9e9a);
	           textView.setText(lp.getLabel());
	           textView.setGravity(Gravity.LEFT);
	           
	           //Create TextView for value
	           textView2 = new TextView(this);
	           textView2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	           textView2.setTextColor(0xffc5d0d0);
	           textView2.setText(lp.getValue());
	           textView2.setGravity(Gravity.RIGHT);
	           
	           //Add views to table	        
	           row.addView(textView, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	           row.addView(textView2, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	           table.addView(row);

	           //Add divider
			   llDivider = new LinearLayout(this);
			   // The divider is built for every entry but attached only between rows, so no rule
			   // appears under the last lunar position.
			   params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, (int) (1.5 * metrics.scaledDensity));
			   params.setMargins(0, (int) (8 * metrics.scaledDensity), 0, (int) (8 * metrics.scaledDensity));  
			   llDivider.setLayoutParams(params);
			   llDivider.setBackgroundColor(0xff666666);
			   llDivider.setPadding(0, top, 0, top);
			   //If this is the last item, don't show line
			   if (j != lunarPositions.size() -1)
				   table.addView(llDivider);
			 }
		   view.addView(table);
		   
		   
		  
		   //Hourly Forecast
		   Map<String, Integer> colors = new HashMap<String, Integer>();
		   
		   // Keys are formed from loop indexes below. "row" + row index + "txt" gives the text
		   // colour for row 0 or 1, and "cell" + cell index + "bg" gives the background for cells
		   // 0 to 3. A missing key returns null and fails when unboxed to int.
		   colors.put("row0txt", 0xffffffff);
		   colors.put("row1txt", 0xff666666);
		   colors.put("cell0bg", 0xff8a8f8c);
		   colors.put("cell1bg", 0xffa0a5a3);
		   colors.put("cell2bg", 0xffe7e4dd);
		   colors.put("cell3bg", 0xffcfccc5);
		   
		   // The grid reads hourly entries 0 to 3 by index. The list must hold at least four
		   // entries or get throws IndexOutOfBoundsException, and any entries past the fourth are
		   // not shown.
		   ArrayList<HourlyForecast> hourlyForecasts = forecast.getHourlyForecasts();
		   
		   // Two grid rows: row j holds cells k = 2j and 2j+1. For example, j = 1 uses entries 2
		   // and 3, backgrounds cell2bg and cell3bg, and text colour row1txt.
		   for (int j = 0; j < 2; j++)
		   {
			   int fontColor = colors.get("row" + j + "txt");
			   
			   LinearLayout hourRow = new LinearLayout(this);
	
			   TableRow.LayoutParams rowParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			   // The top margin of one spacing unit separates each grid row from what is above it.
			   // The row's dark background shows through its padding and the gaps between cells.
			   rowParams.setMargins(0, top, 0, 0);
			   hourRow.setPadding((int) (2 * metrics.scaledDensity), 0, (int) (2 * metrics.scaledDensity), (int) (2 * metrics.scaledDensity)); 
			   hourRow.setLayoutParams(rowParams);
			   hourRow.setOrientation(LinearLayout.HORIZONTAL);
			   hourRow.setBackgroundColor(0xff46433e);
			   
			   for (int k = j * 2; k < (j * 2) + 2; k++)
			   {
				   int color = colors.get("cell" + k + "bg");				   
				   HourlyForecast hf = hourlyForecasts.get(k);
				   
				   //Create LinearLayout for contents of hour
				   LinearLayout hourCell = new LinearLayout(this);
				   // Weight 1 on both cells of the row splits the row's leftover width evenly
				   // between them.
				   TableRow.LayoutParams hourLayoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
				   // Even cells take a right margin and odd cells a left margin of 1.5 units each.
				   // At scaledDensity 2.0 each margin is 3 px, leaving a 6 px gap between the two
				   // cells.
				   if (k % 2 == 0)
					   hourLayoutParams.setMargins(0, 0, (int)(1.5 * metrics.scaledDensity), 0);  
				   else
					   hourLayoutParams.setMargins((int)(1.5 * metrics.scaledDensity), 0, 0, 0);
				   
				   hourCell.setLayoutParams(hourLayoutParams);
				   hourCell.setOrientation(LinearLayout.VERTICAL);
				   
				   
				   //TextView for the hour
				   TextView hour = new TextView(this);
				   params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				   params.setMargins(0, (int) (4 * metrics.scaledDensity), 0, (int) (4 * metrics.scaledDensity));
				   hour.setLayoutParams(params);
				   hour.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				   hour.setText(hf.getTime());
                   hour.setTextColor(0xffdad7ce);
                   hourCell.addView(hour);
                   
                   //Create another table for the image, temp and condition
                   TableLayout conditionTable = new TableLayout(this);
				   conditionTable.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				   // Column 0 holds the image and stretches, pushing the temperature in column 1
				   // to the right.
				   conditionTable.setColumnStretchable(0, true);
				   conditionTable.setPadding((int) (4 * metrics.scaledDensity), (int) (4 * metrics.scaledDensity), (int) (4 * metrics.scaledDensity), (int) (4 * metrics.scaledDensity));
				   conditionTable.setBackgroundColor(color);
				   
				   //Condition image and temp in one row
				   TableRow conditionRow = new TableRow(this);			   
				   ImageView conditionImage = new ImageView(this);
				   conditionImage.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				   // The hourly icon name gets an "_lg" suffix, so each hourly icon needs a
				   // drawable named that way; a missing one resolves to id 0.
				   conditionImage.setImageResource(getResources().getIdentifier(
								hf.getIconName() + "_lg", "drawable", "com.milarix.hunting"));
				   
				   TextView temp = new TextView(this);
				   temp.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				   // Scales by density rather than scaledDensity, and the result is again read as
				   // sp, so density 2.0 gives 30 sp.
				   temp.setTextSize(15 * metrics.density);
				   temp.setTextColor(fontColor);
				   temp.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);		   
				   temp.setText(hf.getTemperature() + "℉");
				   
				   conditionRow.addView(conditionImage, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				   conditionRow.addView(temp, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				   conditionTable.addView(conditionRow);
				   
				   hourCell.addView(conditionTable);
				   
				   //Other conditions grouped together into RelativeLayouts and LinearLayouts for more space control
				   RelativeLayout rl = null;				   				 				   				   
				   ArrayList<String[]> fields = new ArrayList<String[]>();			   
				   // Each array is a label/value pair. The condition goes uppercased into the
				   // label slot with an empty value, so its row carries only the condition text.
				   String[] data = {hf.getCondition().toUpperCase(), ""};
				   
				   String[] data1 = {"FEELS LIKE", hf.getFeelsLike() + "℉"};
				   // Order is speed, direction, then unit: speed 10 and direction NW give "10 NW
				   // MPH".
				   String[] data2 = {"WIND", hf.getWindSpeed() + " " + hf.getWindDirection() + " MPH"};
				   String[] data3 = {"PREC. CHANCE", hf.getPrecipChance() + "%"};
				   fields.add(data);
				   fields.add(data1);
				   fields.add(data2);
				   fields.add(data3);
				  				  
				   LinearLayout insideCell = new LinearLayout(this);
				   insideCell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
				   insideCell.setOrientation(LinearLayout.VERTICAL);
				   // Bottom gravity pins the four detail rows to the bottom of this area, so any
				   // spare height sits above them.
				   insideCell.setGravity(Gravity.BOTTOM);
				   // This padding is 5 raw pixels, not scaled by density like the other sizes.
				   insideCell.setPadding(5, 5, 5, 5);
				   insideCell.setBackgroundColor(color);
				   
				   for (int l = 0; l < fields.size(); l++)
				   {
					   String[] currentData = fields.get(l);
					   
					   // Each pair gets its own RelativeLayout so the title can align to the left
					   // edge and the value to the right edge of the same line.
					   rl = new RelativeLayout(this);
					   rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
									   				   
					   //Create TextView for label
			           RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					   paramsRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					   
					   TextView title = new TextView(this);
					   title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			           title.setTextColor(fontColor);		   
				       title.setText(currentData[0]);
				       title.setLayoutParams(paramsRl);
				       rl.addView(title);
				       
				       //Create TextView for value
				       paramsRl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					   paramsRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				       
					   TextView value = new TextView(this);
				       value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					   value.setTextColor(fontColor);		   
					   value.setText(currentData[1]);
					   value.setLayoutParams(paramsRl);
					   rl.addView(value);
					   	          
				       insideCell.addView(rl);			           
				     	}
				   
				   hourCell.addView(insideCell);
  
				   hourRow.addView(hourCell);
			   }//end of row
			
			   // Added once both of its cells are built; these two grid rows end each day block.
			   view.addView(hourRow);
		   }
	    }///end of forecasts
	}
}
