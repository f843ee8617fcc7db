/*
 * Fills the solunar detail screen for current conditions. onCreate takes the shared
 * WeatherManager.weatherReport and writes sunrise, sunset, lunar phase, illumination and the moon
 * icon into views from the weather_solunar layout. It then appends label/value rows to that
 * layout's solunar-times and lunar-positions tables. When the report has tide peaks, it also
 * builds a headed tide table in code and adds it at the end of the layout's container. Each table
 * puts a thin grey divider between rows but none after the last.
 */
package com.milarix.hunting.weatherDetails;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.milarix.hunting.R;

import java.util.ArrayList;

public class WeatherSolunar extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		TableRow row;
		TextView textView;
		TextView textView2;
		TableRow.LayoutParams params;
		LinearLayout llDivider;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_solunar);

		// The report comes from a static field, so it must be set before this activity starts; a
		// null value fails at the first field access.
		CurrentWeather currentWeather = WeatherManager.weatherReport;

		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Padding unit for dividers: 5 scaled by scaledDensity, so 10 px at 2.0.
		int top = (int) (5 * metrics.scaledDensity);

		// SUN RISE AND SUNSET
		TextView lblSunrise = (TextView) findViewById(R.id.txtSunrise);
		TextView lblSunset = (TextView) findViewById(R.id.txtSunset);
		lblSunrise.setText(currentWeather.sunrise);
		lblSunset.setText(currentWeather.sunset);

		// Lunar Phases
		TextView lunarPhase = (TextView) findViewById(R.id.txtLunarPhase);
		TextView lunarIllumination = (TextView) findViewById(R.id.txtLunarIllumination);
		ImageView lunarPhaseImage = (ImageView) findViewById(R.id.imgLunarPhase);

		lunarPhase.setText(currentWeather.lunarPhase);
		// Shows the raw value plus a suffix, so 45 becomes "45% Illumination".
		lunarIllumination.setText(currentWeather.illumination
				+ "% Illumination");
		// The icon is looked up only when a name is present, so a null name leaves the image the
		// layout defines.
		if (currentWeather.lunarPhaseIcon != null)
		{
			// Returns 0 if no drawable with that name exists in this package.
			int resId = getResources().getIdentifier(
					currentWeather.lunarPhaseIcon, "drawable", "com.milarix.hunting");
			lunarPhaseImage.setImageResource(resId);
		}

		// solunar times
		TableLayout solunarTable = (TableLayout) findViewById(R.id.tableSolunarTimes);
		params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, (int) (1.5 * metrics.scaledDensity));
		params.setMargins(0, (int) (8 * metrics.scaledDensity), 0, (int) (8 * metrics.scaledDensity));
		ArrayList<SolunarTime> solunarTimes = currentWeather.getSolunarTimes();

		// New rows go after any rows the XML table already defines.
		for (int i = 0; i < solunarTimes.size(); i++)
		{
			row = new TableRow(this);
			row.setPadding(0, (int) (5 * metrics.scaledDensity), 0, (int) (5 * metrics.scaledDensity));
			row.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			SolunarTime st = solunarTimes.get(i);

			// Create TextView for label
			textView = new TextView(this);
			textView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textView.setTextColor(0xffe1e1e0);
			textView.setText(st.getLabel());
			textView.setGravity(Gravity.LEFT);

			// Create TextView for value
			textView2 = new TextView(this);
			textView2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textView2.setTextColor(0xffe1e1e0);
			textView2.setText(st.getValue());
			textView2.setGravity(Gravity.RIGHT);

			// Add views to table
			row.addView(textView, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			row.addView(textView2, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			solunarTable.addView(row);

			// Add divider

			llDivider = new LinearLayout(this);
			// A divider is built for every entry but attached only when another row follows, so
			// the table ends on a data row.
			params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, (int) (1.5 * metrics.scaledDensity));
			params.setMargins(0, (int) (8 * metrics.scaledDensity), 0, (int) (8 * metrics.scaledDensity));
			llDivider.setLayoutParams(params);
			llDivider.setBackgroundColor(0xff666666);
			// If this is the last item, don't show line
			if (i != solunarTimes.size() - 1)
			{
				llDivider.setPadding(0, top, 0, top);
				solunarTable.addView(llDivider);
			}
		}

		// LunarPositions table
		TableLayout lunarPositionsTable = (TableLayout) findViewById(R.id.tableLunarPositions);
		// Rows are built the same way as the solunar rows and written into the layout's lunar
		// positions table.
		ArrayList<LunarPosition> lunarPositions = currentWeather.getLunarPositions();

		for (int j = 0; j < lunarPositions.size(); j++)
		{
			row = new TableRow(this);
			row.setPadding(0, (int) (5 * metrics.scaledDensity), 0, (int) (5 * metrics.scaledDensity));
			row.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			LunarPosition lp = lunarPositions.get(j);

			// Create TextView for label
			textView = new TextView(this);
			textView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textView.setTextColor(0xffe1e1e0);
			textView.setText(lp.getLabel());
			textView.setGravity(Gravity.LEFT);

			// Create TextView for value
			textView2 = new TextView(this);
			textView2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textView2.setTextColor(0xffe1e1e0);
			textView2.setText(lp.getValue());
			textView2.setGravity(Gravity.RIGHT);

			// Add views to table
			row.addView(textView, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			row.addView(textView2, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			lunarPositionsTable.addView(row);

			// Add divider
			llDivider = new LinearLayout(this);
			params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, (int) (1.5 * metrics.scaledDensity));
			params.setMargins(0, (int) (8 * metrics.scaledDensity), 0, (int) (8 * metrics.scaledDensity));
			llDivider.setLayoutParams(params);
			llDivider.setBackgroundColor(0xff666666);
			llDivider.setPadding(0, top, 0, top);
			// If this is the last item, don't show line
			if (j != lunarPositions.size() - 1)
			{
				lunarPositionsTable.addView(llDivider);
			}
		}

		// tide peaks
		ArrayList<TidePeak> tidePeaks = currentWeather.getTidePeaks();
		// The tide section is created only when there is at least one peak; a null list would
		// throw here.
		if (tidePeaks.size() != 0)
		{
			LinearLayout container = (LinearLayout) findViewById(R.id.container);

			// Create header
			textView = new TextView(this);
			textView.setText("TIDE PEAKS");
			textView.setTextColor(0xffffffff);
			textView.setBackgroundColor(0xff6b7877);
			textView.setPadding((int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity));
			params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			// 5.5 scaled units on each side (11 px at scaledDensity 2.0), matching the table's
			// side margins below so the header and table line up.
			params.leftMargin = (int) (5.5 * metrics.scaledDensity);
			params.rightMargin = (int) (5.5 * metrics.scaledDensity);
			textView.setLayoutParams(params);
			container.addView(textView);

			// Table tide peaks
			solunarTable = new TableLayout(this);
			// Every column stretches, so the label and value columns share the spare width.
			solunarTable.setStretchAllColumns(true);

			TableLayout.LayoutParams tParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tParams.leftMargin = (int) (5.5 * metrics.scaledDensity);
			tParams.rightMargin = (int) (5.5 * metrics.scaledDensity);
			tParams.bottomMargin = (int) (5.5 * metrics.scaledDensity);
			solunarTable.setLayoutParams(tParams);
			solunarTable.setBackgroundColor(0xff4a4943);
			solunarTable.setPadding((int) (5.5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity), (int) (5 * metrics.scaledDensity));

			for (int i = 0; i < tidePeaks.size(); i++)
			{
				row = new TableRow(this);
				row.setPadding(0, (int) (5 * metrics.scaledDensity), 0, (int) (5 * metrics.scaledDensity));
				row.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				TidePeak peak = tidePeaks.get(i);

				// Create TextView for label
				textView = new TextView(this);
				textView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				textView.setTextColor(0xffe1e1e0);
				textView.setText(peak.getLabel());
				textView.setGravity(Gravity.LEFT);

				// Create TextView for value
				textView2 = new TextView(this);
				textView2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				textView2.setTextColor(0xffe1e1e0);
				textView2.setText(peak.getValue());
				textView2.setGravity(Gravity.RIGHT);

				// Add views to table
				row.addView(textView, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				row.addView(textView2, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				solunarTable.addView(row);

				// Add divider
				llDivider = new LinearLayout(this);
				// As in the tables above, the divider is attached only between peaks, never after
				// the last one.
				params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, (int) (1.5 * metrics.scaledDensity));
				params.setMargins(0, (int) (8 * metrics.scaledDensity), 0, (int) (8 * metrics.scaledDensity));
				llDivider.setLayoutParams(params);
				llDivider.setBackgroundColor(0xff666666);
				llDivider.setPadding(0, top, 0, top);

				// If this is the last item, don't show line
				if (i != tidePeaks.size() - 1)
				{
					solunarTable.addView(llDivider);
				}
			}

			// Attached after all rows are added, which places it right under the header at the end
			// of the container.
			container.addView(solunarTable);
		}
	}
}
