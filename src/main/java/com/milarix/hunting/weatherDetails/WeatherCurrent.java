/*
 * Fills the current-conditions screen from the static WeatherManager.weatherReport and
 * WeatherManager.location, which must already be loaded before this activity starts. Each field is
 * passed through WeatherManager.valueOrDash and then given its unit suffix, so the suffix appears
 * whatever that call returns. Icons are found by drawable name at run time. Every narrative in the
 * report becomes a titled pair of rows appended to the narratives table.
 */
package com.milarix.hunting.weatherDetails;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.milarix.hunting.R;

public class WeatherCurrent extends Activity {
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.weather_current);
	    
	    CurrentWeather cur = WeatherManager.weatherReport;
	    
	    TextView locationNameText = (TextView) this.findViewById(R.id.weather_loc_name);
	    locationNameText.setText(WeatherManager.location.getName());
	    
	    ImageView imgCurrent = (ImageView) this.findViewById(R.id.imgCurrent);
	    
	    // Looks up the drawable named after the report's icon with "_lg" appended, e.g. icon
	    // "rain" resolves drawable "rain_lg"; getIdentifier gives 0 when no such name exists.
	    imgCurrent.setImageResource(this.getResources().getIdentifier(cur.icon + "_lg", "drawable", "com.milarix.hunting"));
	    TextView txtTemp = (TextView) this.findViewById(R.id.txtTemp);
	    txtTemp.setText(WeatherManager.valueOrDash(cur.temperature)+"\u2109");
	    
	    TextView txtHigh = (TextView) this.findViewById(R.id.txtHigh);
	    txtHigh.setText(WeatherManager.valueOrDash(cur.high)+" HI");
	    
	    TextView txtLow = (TextView) this.findViewById(R.id.txtLow);
	    txtLow.setText(WeatherManager.valueOrDash(cur.low)+" LO");
	    
	    TextView txtCondition = (TextView) this.findViewById(R.id.txtCondition);
	    txtCondition.setText(WeatherManager.valueOrDash(cur.condition));
	    
	    TextView txtFeelsLike = (TextView) this.findViewById(R.id.txtFeelsLike);
	    txtFeelsLike.setText(WeatherManager.valueOrDash(cur.feelsLike)+"\u00b0");
	    
	    TextView txtWindSpeed = (TextView) this.findViewById(R.id.txtWindSpeed);
	    txtWindSpeed.setText(WeatherManager.valueOrDash(cur.windSpeed)+"MPH");
	    
	    TextView txtWindGust = (TextView) this.findViewById(R.id.txtWindGust);
	    txtWindGust.setText(WeatherManager.valueOrDash(cur.windGust)+"MPH");
	    
	    TextView txtWindDirection = (TextView) this.findViewById(R.id.txtWindDirection);
	    txtWindDirection.setText(WeatherManager.valueOrDash(cur.windDirection));
	    
	    TextView txtChanceRain = (TextView) this.findViewById(R.id.txtChanceRain);
	    txtChanceRain.setText(WeatherManager.valueOrDash(cur.chanceRain)+"%");
	    
	    TextView txtExpectedRain = (TextView) this.findViewById(R.id.txtExpectedRain);
	    txtExpectedRain.setText(WeatherManager.valueOrDash(cur.expectedRain)+"\"");
	    
	    TextView txtExpectedSnow = (TextView) this.findViewById(R.id.txtExpectedSnow);
	    txtExpectedSnow.setText(WeatherManager.valueOrDash(cur.expectedSnow)+"\"");
	    
	    TextView txtPressure = (TextView) this.findViewById(R.id.txtPressure);
	    txtPressure.setText(WeatherManager.valueOrDash(cur.pressure)+"\"");
	    // The trend becomes an arrow drawable name, e.g. trend "up" gives "arrow_up", drawn to the
	    // left of the pressure text; the zeros leave the other three sides empty.
	    String pressureArrow = "arrow_" + WeatherManager.valueOrDash(cur.pressureTrend);
	    txtPressure.setCompoundDrawablesWithIntrinsicBounds(
	    	this.getResources().getIdentifier(pressureArrow, "drawable", "com.milarix.hunting"),
	    	0, 0, 0);
	    
	    TextView txtHumidity = (TextView) this.findViewById(R.id.txtHumidity);
	    txtHumidity.setText(WeatherManager.valueOrDash(cur.humidity)+"%");
	    
	    TextView txtCloudCover = (TextView) this.findViewById(R.id.txtCloudCover);
	    txtCloudCover.setText(WeatherManager.valueOrDash(cur.cloudCover)+"%");

	    
	    TableLayout tbl = (TableLayout) this.findViewById(R.id.narratives);
	    
        // Narratives are appended after whatever the layout already holds, a title row then a text
        // row each, in list order; an empty list adds nothing.
        for (int x = 0; x < cur.getNarratives().size(); x++) {
    	    Narrative nar = (Narrative) cur.getNarratives().get(x);

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // scaledDensity includes the user's font scale, so 5 becomes 7 at 1.5 after
            // truncation; the metrics are re-read on each pass.
            int pad = (int) (5 * metrics.scaledDensity);
        	// One LayoutParams object is shared by the title and text views of the same narrative.
        	TableLayout.LayoutParams rowParam = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

    	    
    	    TextView tvTitle = new TextView(this.getApplicationContext());
    	    tvTitle.setTextColor(0xffE9BC6C);
    	    tvTitle.setText(nar.getTitle());
    	    tvTitle.setLayoutParams(rowParam);
    	    tvTitle.setPadding(pad, pad, pad, pad);
    	    tvTitle.setBackgroundColor(0xff42413C);

    	    TextView tv = new TextView(this.getApplicationContext());
    	    tv.setTextColor(0xffFFFFFF);
    	    tv.setText(nar.getText());
    	    tv.setLayoutParams(rowParam);
    	    tv.setPadding(pad, pad, pad, pad);
    	    tv.setBackgroundColor(0xff4A4943);
    	    
    	    tbl.addView(tvTitle);
    	    tbl.addView(tv);
        }
	}
}
