/*
 * Stores one forecast day as an ActiveAndroid row and links it to FahCel, InCm, Wind and Date rows
 * through forecast_day_id plus a key string. saveModel stamps and saves the day first to get an
 * id, then writes each child with that id and key. The getters later reload a child by the same id
 * and key and keep it in its field. Hourly forecasts are matched by day of month and coordinates
 * instead of by id. Cache lookups return only rows updated within the last hour, and unit strings
 * follow the global Statics.displayUnit.
 */
package com.dalbetro.milarix.models.weather;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.dalbetro.milarix.models.SLModel;
import com.dalbetro.milarix.util.NumberUtils;
import com.dalbetro.milarix.util.Statics;

import java.util.GregorianCalendar;
import java.util.List;

@Table(name = "ForecastDay")
public class ForecastDay extends SLModel {
    /**
     * Not a column; stored as a separate Date row whose forecast_day_id points here, and loaded by
     * getDate.
     */
    private Date date;

    @Column(name = "updated")
    public Long updated;

    @Column(name = "period")
    public Long period;

    @Column(name = "icon")
    public String icon;

    @Column(name = "icon_url")
    public String icon_url;

    @Column(name = "title")
    public String title;

    @Column(name = "fcttext")
    public String fcttext;

    @Column(name = "fcttext_metric")
    public String fcttext_metric;

    @Column(name = "pop")
    public String pop;

    /**
     * Not a column; saved as a FahCel row with key "high" and reloaded by getHigh or
     * getHighString.
     */
    public FahCel high;

    public FahCel low;

    @Column(name = "conditions")
    public String conditions;

    /**
     * Saved as an InCm row with key "snow_allday"; the three snow fields differ only by key.
     */
    public InCm snow_allday;

    private InCm snow_day;

    private InCm snow_night;

    private Wind maxwind;

    private Wind avewind;

    @Column(name = "avehumidity")
    public Double avehumidity;

    @Column(name = "maxhumidity")
    public Double maxhumidity;

    @Column(name = "minhumidity")
    public Double minhumidity;

    @Column(name = "mday")
    public Long mday;

    @Column(name = "latitude")
    public Double latitude;

    @Column(name = "longitude")
    public Double longitude;

    @Column(name = "hourly_forecast_string")
    public String hourly_forecast_string;

    @Column(name = "hourly_forecast_string_full")
    public String hourly_forecast_string_full;
    private List<HourlyForecast> hourlyForecasts;
    private List<HourlyForecast> fullHourlyForecasts;

    /**
     * Degree sign appended to the temperature strings.
     */
    private static String degree = (char) 0x00B0 + "";

    /**
     * Deletes every ForecastDay row, whatever its age; the child FahCel, InCm, Wind, Date and
     * HourlyForecast rows are not touched here.
     */
    public static void clearOldForecasts() {
        new Delete().from(ForecastDay.class).execute();
    }

    public static List<ForecastDay> getCachedForecasts(double latitude, double longitude) {
        // Coordinates pass through NumberUtils.round(..., 3) so that the equality test matches
        // values stored the same way.
        latitude = NumberUtils.round(latitude, 3);
        longitude = NumberUtils.round(longitude, 3);

        // Epoch seconds, so now - 3600 is one hour ago: with now = 10000 only rows with updated >
        // 6400 are returned.
        long now = System.currentTimeMillis() / 1000L;
        ActiveAndroid.beginTransaction();
        List<ForecastDay> forecastDays =
                new Select().from(ForecastDay.class)
                        .where("updated > ? AND latitude = ? AND longitude = ?", now - 3600, latitude, longitude)
                        .execute();

        // Preload each day's hourly forecasts inside the transaction
        for (ForecastDay forecastDay : forecastDays) {
            // getHourlyForecasts keeps its result in each object's field, so later calls reuse the
            // list without another query.
            forecastDay.getHourlyForecasts();
        }

        // Marks the transaction successful before ending it, so it commits and is not rolled back.
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();

        return forecastDays;
    }

    /**
     * Same freshness and coordinate filter as getCachedForecasts, but returns only the first
     * matching row, or null, and does not preload hourly data.
     */
    public static ForecastDay getCachedForecast(double latitude, double longitude) {
        latitude = NumberUtils.round(latitude, 3);
        longitude = NumberUtils.round(longitude, 3);

        long now = System.currentTimeMillis() / 1000L;
        return new Select().from(ForecastDay.class)
                .where("updated > ? AND latitude = ? AND longitude = ?", now - 3600, latitude, longitude)
                .executeSingle();
    }

    public List<HourlyForecast> getHourlyForecasts() {
        // this.latitude and this.longitude must be non-null, since they are unboxed for rounding.
        double latitude = NumberUtils.round(this.latitude, 3);
        double longitude = NumberUtils.round(this.longitude, 3);


        if (hourlyForecasts == null) {
            From select = new Select().from(HourlyForecast.class)
                    .where("mday = ? AND latitude = ? AND longitude = ?", mday, latitude, longitude)
                    .orderBy("hour");
            // Rows come back sorted by hour, so callers can use list order as time order.
            hourlyForecasts = select.execute();
            if (hourlyForecasts == null || hourlyForecasts.size() == 0) {
                // Fall back to the following day of the month
                GregorianCalendar cal = new GregorianCalendar();
                // GregorianCalendar is lenient, so a day past the current month's end rolls over:
                // with mday 30 in a 30-day month, 31 becomes day 1.
                cal.set(GregorianCalendar.DAY_OF_MONTH, mday.intValue() + 1);
                int newDay = cal.get(GregorianCalendar.DAY_OF_MONTH);
                hourlyForecasts = new Select().from(HourlyForecast.class)
                        .where("mday = ? AND latitude = ? AND longitude = ?", newDay, latitude, longitude)
                        .orderBy("hour").execute();
            }
        }

        // A list that is still empty after both queries stays cached, so this day is not queried
        // again.
        return hourlyForecasts;
    }

    /**
     * Replaces the cached list; saveModel serializes whatever is set here into
     * hourly_forecast_string.
     */
    public void setHourlyForecasts(List<HourlyForecast> hourlyForecasts) {
        this.hourlyForecasts = hourlyForecasts;
    }

    /**
     * Loaded once and kept; if no Date row exists the field stays null and the query runs again on
     * the next call.
     */
    public Date getDate() {
        if (date == null) {
            date = new Select().from(Date.class)
                    .where("forecast_day_id=?", this.getId())
                    .executeSingle();
        }
        return date;
    }

    /**
     * The key column separates the high and low FahCel rows that share one forecast_day_id.
     */
    public FahCel getHigh() {
        if (high == null) {
            high = new Select().from(FahCel.class)
                    .where("forecast_day_id=? AND key=?", this.getId(), "high")
                    .executeSingle();
        }
        return high;
    }

    public FahCel getLow() {
        if (low == null) {
            low = new Select().from(FahCel.class)
                    .where("forecast_day_id=? AND key=?", this.getId(), "low")
                    .executeSingle();
        }

        return low;
    }

    public String getHighString() {
        if (high == null) {
            high = new Select().from(FahCel.class)
                    .where("forecast_day_id=? AND key=?", this.getId(), "high")
                    .executeSingle();
        }

        // Imperial shows the Fahrenheit value, any other unit the Celsius value, each with a
        // degree sign.
        if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {
            return high.fahrenheit + degree;
        } else {
            return high.celsius + degree;
        }
    }

    public String getLowString() {
        if (low == null) {
            low = new Select().from(FahCel.class)
                    .where("forecast_day_id=? AND key=?", this.getId(), "low")
                    .executeSingle();
        }

        if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {
            return low.fahrenheit + degree;
        } else {
            return low.celsius + degree;
        }
    }

    /**
     * Stands in an empty InCm when no row exists, so callers get 0.0 from getIn and getCm.
     */
    public InCm getSnow_allday() {
        if (snow_allday == null) {
            snow_allday = new Select().from(InCm.class)
                    .where("forecast_day_id=? AND key=?", this.getId(), "snow_allday")
                    .executeSingle();
        }
        if (snow_allday == null) {
            return new InCm();
        } else {
            return snow_allday;
        }
    }

    public String getSnow_day() {
        if (snow_day == null) {
            snow_day = new Select().from(InCm.class)
                    .where("forecast_day_id=? AND key=?", this.getId(), "snow_day")
                    .executeSingle();
        }
        // Imperial shows inches followed by a double quote, otherwise centimetres followed by
        // "cm".
        if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {
            return snow_day.in + "\"";
        } else {
            return snow_day.cm + "cm";
        }
    }

    public String getSnow_night() {
        if (snow_night == null) {
            snow_night = new Select().from(InCm.class)
                    .where("forecast_day_id=? AND key=?", this.getId(), "snow_night")
                    .executeSingle();
        }
        if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {
            return snow_night.in + "\"";
        } else {
            return snow_night.cm + "cm";
        }
    }

    public String getMaxwind() {
        if (maxwind == null) {
            maxwind = new Select().from(Wind.class)
                    .where("forecast_day_id=? AND key=?", this.getId(), "maxwind")
                    .executeSingle();
        }
        // Imperial shows the mph value, otherwise the kph value.
        if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {
            return maxwind.mph + "mph";
        } else {
            return maxwind.kph + "kph";
        }
    }

    public String getAvewind() {
        if (avewind == null) {
            avewind = new Select().from(Wind.class)
                    .where("forecast_day_id=? AND key=?", this.getId(), "avewind")
                    .executeSingle();
        }
        if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {
            return avewind.mph + "mph";
        } else {
            return avewind.kph + "kph";
        }
    }

    @Override
    public Long saveModel() {
        // Refreshes the timestamp so the cache queries treat this day as fresh for the next hour.
        updated = System.currentTimeMillis() / 1000L;
        Gson gson = new Gson();
        if (this.hourlyForecasts != null) {
            hourly_forecast_string = gson.toJson(this.hourlyForecasts);
        }
        // date must be set before saving; its day becomes mday, the key used to find hourly rows.
        mday = date.day.longValue();

        // The row is saved before the children because getId() has no value until this call; each
        // child needs it as forecast_day_id.
        super.save();

        // date, high, low, snow_allday, snow_day, snow_night, maxwind and avewind must all be
        // non-null here; each is linked to this id and saved in turn.
        date.forecast_day_id = this.getId();
        date.saveModel();

        high.forecast_day_id = this.getId();
        // The key strings set here must match the ones the getters query by.
        high.key = "high";
        high.saveModel();

        low.forecast_day_id = this.getId();
        low.key = "low";
        low.saveModel();

        snow_allday.forecast_day_id = this.getId();
        snow_allday.key = "snow_allday";
        snow_allday.saveModel();

        snow_day.forecast_day_id = this.getId();
        snow_day.key = "snow_day";
        snow_day.saveModel();

        snow_night.forecast_day_id = this.getId();
        snow_night.key = "snow_night";
        snow_night.saveModel();

        maxwind.forecast_day_id = this.getId();
        maxwind.key = "maxwind";
        maxwind.saveModel();

        avewind.forecast_day_id = this.getId();
        avewind.key = "avewind";
        avewind.saveModel();

        return this.getId();
    }
}
