/*
 * Stores one forecast hour as an ActiveAndroid row, keyed by day of month, hour and rounded
 * coordinates. On save, the parsed nested objects (temperature, dew point, wind, pressure,
 * direction) are serialized with Gson into string columns, and mday and hour are taken from the
 * FCTTIME block. The getters turn those strings back into objects on first use and format them for
 * Statics.displayUnit. Static queries return rows for one location, including a multi-day span
 * that wraps into the next month and starts with a made-up entry for the current time.
 */
package com.dalbetro.milarix.models.weather;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalbetro.milarix.models.SLModel;
import com.dalbetro.milarix.util.DateSingleton;
import com.dalbetro.milarix.util.NumberUtils;
import com.dalbetro.milarix.util.Statics;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

@Table(name = "HourlyForecast")
public class HourlyForecast extends SLModel {

    @Column(name = "updated")
    public Long updated;

    @Column(name = "sky")
    public String sky;

    @Column(name = "icon")
    public String icon;

    /**
     * Not a column; only read during saveModel to detect night icons.
     */
    public String icon_url;

    @Column(name = "temp_string")
    public String temp_string;

    @Column(name = "dewpoint_string")
    public String dewpoint_string;

    @Column(name = "wspd_string")
    public String wspd_string;

    @Column(name = "mslp_string")
    public String mslp_string;

    @Column(name = "wdir_string")
    public String wdir_string;

    @Column(name = "pop")
    public String pop;

    @Column(name = "mday")
    public Long mday;

    @Column(name = "hour")
    public Long hour;

    @Column(name = "latitude")
    public Double latitude;

    @Column(name = "longitude")
    public Double longitude;

    @SerializedName("FCTTIME")
    private ForecastTime forecastTime;

    private EnglishMetric temp;
    private EnglishMetric dewpoint;
    private EnglishMetric wspd;
    private EnglishMetric mslp;
    private WindDir wdir;

    private static String degree = (char) 0x00B0 + "";
    /**
     * Set on rows that getFirstSevenDays fetched past the end of the month, so toString moves them
     * one month ahead.
     */
    private boolean isNextMonth;

    /**
     * Zero for stored rows; only the made-up current-time entry gets the current minute.
     */
    private int minute = 0;

    @Override
    public String toString() {
        SimpleDateFormat hourDayForcastFormat = DateSingleton.getInstance().getDisplayNoYearFormatter();
        GregorianCalendar c = new GregorianCalendar();
        // Calendar months start at 0, so a month string of "3" becomes 2; when forecastTime is
        // null the current month is kept.
        if (forecastTime != null && forecastTime.mon != null)
            c.set(GregorianCalendar.MONTH, Integer.parseInt(forecastTime.mon) - 1);

        if (isNextMonth) {
            // The calendar is lenient, so December plus one rolls into January of the next year.
            c.set(GregorianCalendar.MONTH, c.get(GregorianCalendar.MONTH) + 1);
        }
        c.set(GregorianCalendar.DAY_OF_MONTH, mday.intValue());
        c.set(GregorianCalendar.HOUR_OF_DAY, hour.intValue());
        c.set(GregorianCalendar.MINUTE, minute);

        return hourDayForcastFormat.format(c.getTime());
    }

    public static List<HourlyForecast> getFirstFiveHours(Double latitude, Double longitude) {
        latitude = NumberUtils.round(latitude, 3);
        longitude = NumberUtils.round(longitude, 3);
        // No ordering is given, so the five rows are whatever the query returns first.
        return new Select().from(HourlyForecast.class)
                .where("latitude = ? and longitude = ?", latitude, longitude)
                .limit("5")
                .execute();
    }

    public static List<HourlyForecast> getFirstSevenDays(Double latitude, Double longitude, int currentDay, int lastDay) {
        latitude = NumberUtils.round(latitude, 3);
        longitude = NumberUtils.round(longitude, 3);
        int minDay = currentDay;

        // The span runs from currentDay to currentDay + 8, nine days; with currentDay 28 and
        // lastDay 30, maxDay 36 is cut to 30 and extraDays is 6.
        int maxDay = minDay + 8;
        int extraDays = 0;
        // Days past the end of the month continue from day 1 of the next month
        if (maxDay > lastDay) {
            extraDays = maxDay - lastDay;
            maxDay = lastDay;
        }
        List<HourlyForecast> forecasts =
                new Select().from(HourlyForecast.class)
                        .where("latitude = ? AND longitude = ? AND mday > ? AND mday <= ?", latitude, longitude, minDay - 1, maxDay)
                        .execute();

        if (extraDays > 0) {
            List<HourlyForecast> nextMonthHFS = new Select().from(HourlyForecast.class)
                    .where("latitude = ? AND longitude = ? AND mday >= 1 AND mday <= ?", latitude, longitude, extraDays)
                    .execute();
            if (nextMonthHFS != null && nextMonthHFS.size() > 0) {
                for (HourlyForecast hourlyForecast : nextMonthHFS) {
                    hourlyForecast.isNextMonth = true;
                }
            }
            forecasts.addAll(nextMonthHFS);
        }


        // The first row the query returns, with no ordering, serves as the base for the
        // current-time entry.
        HourlyForecast firstHourlyForecast = firstHourlyForecast(latitude, longitude);
        HourlyForecast hourlyForecast = new HourlyForecast();

        // Prepend an entry for the current time based on the first stored forecast
        if (firstHourlyForecast != null) {
            hourlyForecast.minute = new GregorianCalendar().get(GregorianCalendar.MINUTE);
            hourlyForecast.mday = firstHourlyForecast.mday;
            // Placed one hour before the first stored row (hour 0 gives 23) and stamped with the
            // current minute.
            // Only temperature, wind speed and direction are filled in, and this entry is not
            // saved.
            hourlyForecast.hour = (firstHourlyForecast.hour + 23) % 24;
            Gson gson = new Gson();

            // Gson parses the stored strings back into objects because this new entry has no
            // string columns of its own.
            hourlyForecast.temp = gson.fromJson(firstHourlyForecast.temp_string, new TypeToken<EnglishMetric>() {
            }.getType());
            hourlyForecast.wspd = gson.fromJson(firstHourlyForecast.wspd_string, new TypeToken<EnglishMetric>() {
            }.getType());
            hourlyForecast.wdir = gson.fromJson(firstHourlyForecast.wdir_string, new TypeToken<WindDir>() {
            }.getType());

            // Inserted at index 0 so the current-time entry comes before every stored row.
            forecasts.add(0, hourlyForecast);
        }

        return forecasts;
    }

    public static HourlyForecast hourlyForecast(
            Double latitude,
            Double longitude,
            Integer hour, Integer mday) {
        latitude = NumberUtils.round(latitude, 3);
        longitude = NumberUtils.round(longitude, 3);
        // Returns the single row at that exact hour and day, or null if none is stored.
        return new Select().from(HourlyForecast.class)
                .where("latitude = ? AND longitude = ? AND hour = ? AND mday = ?", latitude, longitude, hour, mday)
                .executeSingle();
    }

    public static HourlyForecast firstHourlyForecast(Double latitude, Double longitude) {
        latitude = NumberUtils.round(latitude, 3);
        longitude = NumberUtils.round(longitude, 3);

        return new Select().from(HourlyForecast.class)
                .where("latitude = ? AND longitude = ?", latitude, longitude)
                .executeSingle();
    }

    public static HourlyForecast lastHourlyForecast(Double latitude, Double longitude) {
        latitude = NumberUtils.round(latitude, 3);
        longitude = NumberUtils.round(longitude, 3);

        List<HourlyForecast> hourlyForecasts = new Select().from(HourlyForecast.class)
                .where("latitude = ? and longitude = ?", latitude, longitude)
                .execute();
        HourlyForecast last = null;
        if (hourlyForecasts != null && hourlyForecasts.size() > 0) {
            // Without ordering, "last" is the last row in the order the query returns them.
            last = hourlyForecasts.get(hourlyForecasts.size() - 1);
        }
        return last;
    }

    public String getTemp() {
        if (temp == null) {
            // Parsed once from the stored JSON and kept, so later calls skip Gson.
            temp = new Gson().fromJson(temp_string, new TypeToken<EnglishMetric>() {
            }.getType());
        }
        if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {
            return temp.english + degree;
        } else {
            return temp.metric + degree;
        }
    }

    public String getWspd() {
        if (wspd == null) {
            wspd = new Gson().fromJson(wspd_string, new TypeToken<EnglishMetric>() {
            }.getType());
        }

        if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {
            return wspd.english + " mph";
        } else {
            // Integer.parseInt throws NumberFormatException if the metric value is not a whole
            // number.
            return Integer.parseInt(wspd.metric) + " kph";
        }
    }

    public String getWspdTwoLines() {
        if (wspd == null) {
            wspd = new Gson().fromJson(wspd_string, new TypeToken<EnglishMetric>() {
            }.getType());
        }

        if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {
            // Same value as getWspd, but the unit goes on a second line for narrow layouts.
            return Integer.parseInt(wspd.english) + "\nmph";
        } else {
            return Integer.parseInt(wspd.metric) + "\nkph";
        }
    }

    public WindDir getWdir() {
        if (wdir == null) {
            wdir = new Gson().fromJson(wdir_string, new TypeToken<WindDir>() {
            }.getType());
        }
        return wdir;
    }

    public String getMslp() {
        if (mslp == null) {
            mslp = new Gson().fromJson(mslp_string, new TypeToken<EnglishMetric>() {
            }.getType());
        }
        if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {
            // Imperial shows the English pressure followed by a double quote, otherwise the metric
            // value followed by "mb".
            return mslp.english + "\"";
        } else {
            return mslp.metric + "mb";
        }
    }

    public Integer getPop() {
        // Parses pop on each call; a null or non-numeric pop throws NumberFormatException.
        return Integer.parseInt(pop);
    }

    public String getIcon() {
        return icon;
    }

    public String getHourString() {
        // Converts the 24-hour value: 13 gives "1PM", 12 gives "12PM", 0 gives "12AM", and 9 gives
        // "9AM".
        if (hour > 12L)
            return String.valueOf(hour - 12L) + "PM";
        else if (hour == 12L)
            return hour + "PM";
        else if (hour == 0L)
            return "12AM";
        else return hour + "AM";
    }

    @Override
    public Long saveModel() {
        Gson gson = new Gson();
        // Each nested object is stored as JSON so the getters can rebuild it after a reload.
        temp_string = gson.toJson(temp);
        dewpoint_string = gson.toJson(dewpoint);
        wspd_string = gson.toJson(wspd);
        mslp_string = gson.toJson(mslp);
        wdir_string = gson.toJson(wdir);

        // forecastTime must be set here; its mday and hour strings must parse as longs.
        mday = Long.parseLong(forecastTime.mday);
        hour = Long.parseLong(forecastTime.hour);

        // Night icons are marked by an "nt_" prefix in the icon URL
        if (icon_url.contains("nt_" + icon)) {
            icon = "nt_" + icon;
        }

        return super.save();
    }

}
