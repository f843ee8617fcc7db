/*
 * Builds a serializable snapshot of current weather from a CurrentObservation, storing each
 * measured quantity as a paired imperial/metric value. The snapshot is then enriched with a cached
 * forecast day and moon phase for the same coordinates, and with SunCalc results for sun
 * elevation, sun azimuth and moon azimuth. The static weather method fetches the observation
 * through Weather.getWeather, builds the snapshot and hands it to the caller's callback. Display
 * getters format values according to the global Statics.displayUnit, and fall back to "--", null
 * or zero when data is missing. setSolunar can later derive a rise/set/overhead/underfoot moon
 * position from solunar times.
 */
package com.dalbetro.milarix.models;

import com.dalbetro.milarix.models.weather.Alert;
import com.dalbetro.milarix.models.weather.CurrentObservation;
import com.dalbetro.milarix.models.weather.ForecastDay;
import com.dalbetro.milarix.models.weather.HourMin;
import com.dalbetro.milarix.models.weather.HourlyForecast;
import com.dalbetro.milarix.models.weather.MoonPhase;
import com.dalbetro.milarix.models.weather.Solunar;
import com.dalbetro.milarix.models.weather.Weather;
import com.dalbetro.milarix.util.DateSingleton;
import com.dalbetro.milarix.util.NumberUtils;
import com.dalbetro.milarix.util.Statics;
import com.dalbetro.milarix.util.suncalc.SunCalc;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WeatherMeta implements Serializable {

    /**
     * Shared suffix appended to every formatted temperature and to dew point.
     */
    public static String degree = "°";
    /**
     * weather() overwrites latitude and longitude with the coordinates it requested, after the
     * constructor has copied the observation's own values.
     */
    public Double latitude;
    public Double longitude;
    public String locationString;
    public String local_tz_long;
    public String local_tz_offset;
    public Long cloud_cover;
    public Long humidity;
    public String icon;
    public String pressure_trend;
    public String summary;
    public Long sun_altitude;
    public Long sun_azimuth;
    public String sunrise;
    public String sunset;
    public Long moon_illumination;
    public Long moon_azimuth;
    public String moon_phase;
    public String moon_position;
    public String wind_direction;
    public Long wind_degrees;
    public Long uv_index;
    public String observed_at;
    /**
     * Every holder is created with the object, so the holder-null checks in the getters do not
     * fire on a fresh instance. Each inner imperial or metric value stays null until something
     * parses or assigns it.
     */
    public ImperialMetric dew_point = new ImperialMetric();
    public ImperialMetric pressure = new ImperialMetric();
    public ImperialMetric rain = new ImperialMetric();
    public ImperialMetric snow = new ImperialMetric();
    public ImperialMetric temperature = new ImperialMetric();
    public ImperialMetric temperature_high = new ImperialMetric();
    public ImperialMetric temperature_low = new ImperialMetric();
    public ImperialMetric wind_speed = new ImperialMetric();
    public ImperialMetric wind_speed_gusts = new ImperialMetric();
    public ImperialMetric feelslike = new ImperialMetric();
    public Solunar solunar;

    public List<Alert> alerts;

    /**
     * A null observation leaves every field at its default, with the unit holders present but
     * empty. Any string field tested with length() below must be non-null. A non-empty string that
     * is not a number makes Float.parseFloat throw out of the constructor, unless the call sits in
     * one of the try blocks.
     */
    public WeatherMeta(CurrentObservation observation) {

        if (observation != null) {
            // Formats the observation's local epoch value with the shared long-time formatter.
            observed_at = DateSingleton.getInstance().getLongTimeFormatter().format(observation.local_epoch_int);
            local_tz_long = observation.local_tz_long;
            local_tz_offset = observation.local_tz_offset;
            latitude = observation.latitude;
            longitude = observation.longitude;
            if (observation.getDisplay_location() != null) {
                // Joins the two display-location parts with a bar, so "full" and "country" become
                // "full | country".
                locationString = observation.getDisplay_location().full + " | " + observation.getDisplay_location().country;
            } else {
                locationString = "--";
            }

            try {

                // Strips the percent sign before parsing, so "65%" gives 65. Text such as "65.5%"
                // or "N/A" fails Long.parseLong, and humidity stays null.
                humidity = Long.parseLong(observation.relative_humidity.replace("%", ""));
            } catch (NumberFormatException e) {

            }

            icon = observation.icon;
            pressure_trend = observation.pressure_trend;

            // The empty-string checks skip parsing when the feed sends "", which leaves that
            // unit's value null. The formatted getters then return "--" or null for it.
            if (observation.pressure_in.length() > 0) {

                pressure.imperial = Float.parseFloat(observation.pressure_in);
            }

            if (observation.pressure_mb.length() > 0) {

                pressure.metric = Float.parseFloat(observation.pressure_mb);
            }

            summary = observation.weather;
            uv_index = observation.getUV();
            // Calls longValue, so wind_degrees must be present on the observation.
            wind_degrees = observation.wind_degrees.longValue();
            wind_direction = observation.wind_dir;
            wind_speed.imperial = observation.wind_mph;
            wind_speed.metric = observation.wind_kph;
            if (observation.wind_gust_mph.length() > 0) {

                wind_speed_gusts.imperial = Float.parseFloat(observation.wind_gust_mph);
            }

            if (observation.wind_gust_kph.length() > 0) {

                wind_speed_gusts.metric = Float.parseFloat(observation.wind_gust_kph);
            }
            temperature.imperial = observation.temp_f;
            temperature.metric = observation.temp_c;

            if (observation.precip_today_in.length() > 0) {
                rain.imperial = Float.parseFloat(observation.precip_today_in);


            }

            try {
                // Unlike the imperial rain value, a non-numeric metric value is swallowed here,
                // leaving rain.metric null. getRain then reports "--" for both units.
                rain.metric = Float.parseFloat(observation.precip_today_metric);

            } catch (NumberFormatException e) {

            }

            dew_point.imperial = observation.dewpoint_f;
            dew_point.metric = observation.dewpoint_c;

            if (observation.feelslike_f.length() > 0) {

                feelslike.imperial = Float.parseFloat(observation.feelslike_f);
            }

            if (observation.feelslike_c.length() > 0) {

                feelslike.metric = Float.parseFloat(observation.feelslike_c);
            }

            // Looks up the forecast cache with the observation's coordinates, not with the values
            // weather() assigns afterwards. Cloud cover comes only from the first hourly entry's
            // sky text, and only when that text is non-empty.
            ForecastDay forecastDay = ForecastDay.getCachedForecast(latitude, longitude);

            if (forecastDay != null) {


                List<HourlyForecast> hourlyForecasts = forecastDay.getHourlyForecasts();

                if (hourlyForecasts != null) {

                    if (hourlyForecasts.size() > 0) {

                        if (hourlyForecasts.get(0).sky != null &&
                                hourlyForecasts.get(0).sky.length() > 0) {


                            cloud_cover = Long.parseLong(hourlyForecasts.get(0).sky);
                        }
                    }

                }

                // Snow totals are read as Number values and narrowed to float.
                snow.imperial = forecastDay.getSnow_allday().getIn().floatValue();
                snow.metric = forecastDay.getSnow_allday().getCm().floatValue();

                if (forecastDay.getHigh().fahrenheit.length() > 0) {

                    temperature_high.imperial = Float.parseFloat(forecastDay.getHigh().fahrenheit);
                }

                if (forecastDay.getHigh().celsius.length() > 0) {

                    temperature_high.metric = Float.parseFloat(forecastDay.getHigh().celsius);
                }

                if (forecastDay.getLow().fahrenheit.length() > 0) {

                    temperature_low.imperial = Float.parseFloat(forecastDay.getLow().fahrenheit);
                }

                if (forecastDay.getLow().celsius.length() > 0) {

                    temperature_low.metric = Float.parseFloat(forecastDay.getLow().celsius);
                }

            }

            // The moon-phase cache also supplies sunrise and sunset. The sunset hour is read as a
            // 24-hour value, so hour "18" and minute "05" give "6:05 PM". The sunrise hour and
            // minute are joined as given, with " AM" appended.
            MoonPhase moonPhase = MoonPhase.cachedMoonPhase(latitude, longitude);

            if (moonPhase != null) {

                // percentIlluminated must be whole-number text for Long.parseLong.
                moon_illumination = Long.parseLong(moonPhase.percentIlluminated);
                moon_phase = moonPhase.phaseofMoon;

                HourMin hm = moonPhase.getSunrise();
                sunrise = hm.hour + ":" + hm.minute + " AM";
                hm = moonPhase.getSunset();
                Integer sunsetHour = Integer.parseInt(hm.hour) - 12;
                sunset = sunsetHour + ":" + hm.minute + " PM";
            }
            // sun_altitude and sun_azimuth are still null at this point. The two getters therefore
            // compute from SunCalc at the current time, and longValue truncates the results, so an
            // elevation of 23.8 is stored as 23.
            sun_altitude = getSunElevation().longValue();
            sun_azimuth = getSunPosition().longValue();
            moon_azimuth = getMoonAzimuth();
            // getMoonPosition returns this same field, which has not been assigned yet, so
            // moon_position stays null here. That null lets setSolunar derive a position later.
            moon_position = getMoonPosition();
        }
    }

    /**
     * Passes the coordinates through NumberUtils.round with 3 places before the request. The same
     * values are then stamped onto the result.
     */
    public static void weather(Double latitude, Double longitude, final Callback<WeatherMeta> cb) {

        final double trunLat = NumberUtils.round(latitude, 3);

        final double trunLng = NumberUtils.round(longitude, 3);

        Weather.getWeather(trunLat, trunLng, new Callback<CurrentObservation>() {

            @Override
            public void success(CurrentObservation observation, Response response) {

                WeatherMeta wm = new WeatherMeta(observation);

                // Replaces the observation's coordinates on the result with the requested ones.
                // Callers can therefore match the result to their request.
                wm.latitude = trunLat;
                wm.longitude = trunLng;

                cb.success(wm, response);
            }

            @Override
            public void failure(RetrofitError error) {

                // Errors are forwarded unchanged, and no WeatherMeta is built on failure.
                cb.failure(error);
            }
        });

    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getLocationString() {
        return locationString;
    }

    public String getLocal_tz_long() {
        return local_tz_long;
    }

    public String getLocal_tz_offset() {
        return local_tz_offset;
    }

    public Long getCloud_cover() {
        return cloud_cover;
    }

    public Long getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * A missing trend is reported as "0" rather than null.
     */
    public String getPressure_trend() {

        if (this.pressure_trend == null) {

            return "0";
        }

        return this.pressure_trend;
    }

    public String getSummary() {
        return summary;
    }

    public Long getSun_altitude() {
        return sun_altitude;
    }

    public Long getSun_azimuth() {
        return sun_azimuth;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public Long getMoon_illumination() {
        return moon_illumination;
    }

    public Long getMoon_azimuth() {
        return moon_azimuth;
    }

    public String getMoon_phase() {
        return moon_phase;
    }

    public String getMoon_position() {
        return moon_position;
    }

    /**
     * With no text direction, one is derived from degrees. A missing value counts as 0, which
     * gives "N". Each range takes its lower boundary, e.g. 45 and 30 give "NE", 60 gives "E".
     */
    public String getWind_direction() {

        // A stored text direction is returned as-is, even if it is not one of the eight compass
        // labels below.
        if (wind_direction == null || wind_direction.length() == 0) {

            // getWind_degrees never returns null, so this test always passes and one of the
            // branches below always answers.
            if (getWind_degrees() != null) {


                if (getWind_degrees() >= 30 && getWind_degrees() < 60) {

                    return "NE";
                } else if (getWind_degrees() >= 60 && getWind_degrees() < 120) {

                    return "E";
                } else if (getWind_degrees() >= 120 && getWind_degrees() < 150) {

                    return "SE";
                } else if (getWind_degrees() >= 150 && getWind_degrees() < 210) {

                    return "S";
                } else if (getWind_degrees() >= 210 && getWind_degrees() < 240) {

                    return "SW";
                } else if (getWind_degrees() >= 240 && getWind_degrees() < 300) {

                    return "W";
                } else if (getWind_degrees() >= 300 && getWind_degrees() < 330) {

                    return "NW";
                } else if (getWind_degrees() >= 330 || getWind_degrees() < 30) {

                    return "N";
                }
            }

        }

        return wind_direction;
    }

    public Long getWind_degrees() {

        // A missing degree value is treated as 0, which the direction fallback turns into north.
        return wind_degrees != null ? wind_degrees : 0L;
    }

    public Long getUv_index() {
        return uv_index;
    }

    /**
     * intValue truncates toward zero, so 12.7 gives "12°" and -3.9 gives "-3°". Only the holder is
     * null-checked here, not the value for the chosen unit.
     */
    public String getDew_point() {

        if (dew_point == null) {

            return "--";

        } else {

            if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {

                return dew_point.imperial.intValue() + degree;

            } else {

                return dew_point.metric.intValue() + degree;
            }
        }
    }

    /**
     * Both units must be present, or "--" is returned. Values print untruncated, for example 29.92
     * with a trailing inch mark or 1013.2 with "mb".
     */
    public String getPressure() {

        if (pressure == null || pressure.imperial == null || pressure.metric == null) {

            return "--";

        } else {

            if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {

                return pressure.imperial + "\"";

            } else {

                return pressure.metric + "mb";
            }
        }
    }

    /**
     * Returns the imperial total whatever the display unit is, with "0.00" when it is missing.
     */
    public String getImperialRain() {

        if (rain == null || rain.imperial == null) {

            return "0.00";
        }

        return rain.imperial.toString();
    }

    public String getRain() {

        if (rain == null || rain.imperial == null || rain.metric == null) {

            return "--";

        } else {

            if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {

                return rain.imperial + "\"";

            } else {

                return rain.metric + "mm";
            }
        }
    }

    /**
     * Only the imperial value is checked, so in metric mode a missing metric value prints
     * "nullcm".
     */
    public String getSnow() {

        if (snow == null || snow.imperial == null) {

            return "--";

        } else {

            if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {

                return snow.imperial + "\"";

            } else {

                return snow.metric + "cm";
            }
        }
    }

    /**
     * Unit-independent Fahrenheit value for numeric use, with 0 standing in for missing data.
     */
    public float getImperialTemperature() {

        if (temperature == null || temperature.imperial == null) {

            return 0f;
        }

        return temperature.imperial;
    }

    public String getTemperature() {

        if (temperature == null || temperature.imperial == null || temperature.metric == null) {

            return "--";

        } else {

            if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {

                return temperature.imperial.intValue() + degree;

            } else {

                return temperature.metric.intValue() + degree;
            }
        }
    }

    public float getImperialHighTemperature() {

        if (temperature_high == null || temperature_high.imperial == null) {

            return 0f;
        }

        return temperature_high.imperial;
    }

    public String getTemperature_high() {

        if (temperature_high == null || temperature_high.imperial == null || temperature_high.metric == null) {

            return "--";

        } else {

            if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {

                return temperature_high.imperial.intValue() + degree;

            } else {

                return temperature_high.metric.intValue() + degree;
            }
        }
    }

    public String getTemperature_low() {

        if (temperature_low == null || temperature_low.imperial == null || temperature_low.metric == null) {

            return "--";

        } else {

            if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {

                return temperature_low.imperial.intValue() + degree;

            } else {

                return temperature_low.metric.intValue() + degree;
            }
        }
    }

    /**
     * Only the holder is checked, so the value for the chosen unit must already be set.
     */
    public String getWind_speed() {

        if (wind_speed == null) {

            return "--";

        } else {

            if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {

                return wind_speed.imperial.intValue() + " mph";

            } else {

                return wind_speed.metric.intValue() + " kph";
            }
        }
    }

    /**
     * Returns null, not "--", when the holder or a value is missing.
     */
    public String getWind_gust_speed() {

        if (wind_speed_gusts == null || wind_speed_gusts.imperial == null || wind_speed_gusts.metric == null) {

            return null;

        } else {

            if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {

                return wind_speed_gusts.imperial.intValue() + " mph";

            } else {

                return wind_speed_gusts.metric.intValue() + " kph";
            }
        }
    }

    /**
     * Returns null, not "--", when the holder or a value is missing.
     */
    public String getFeelsLike() {

        if (feelslike == null || feelslike.imperial == null || feelslike.metric == null) {

            return null;

        } else {

            if (Statics.displayUnit == Statics.DisplayUnit.IMPERIAL) {

                return feelslike.imperial.intValue() + degree;

            } else {

                return feelslike.metric.intValue() + degree;
            }
        }
    }

    public String getMoonIllumination() {

        // String concatenation turns a missing illumination into "null%".
        return moon_illumination + "%";
    }

    public String getMoonPhase() {

        return this.moon_phase;
    }

    /**
     * Computed anew from SunCalc at the current time on each call, ignoring the stored
     * moon_azimuth field, and truncated by longValue.
     */
    public Long getMoonAzimuth() {

        SunCalc calc = new SunCalc();
        Long azimuth = calc.getMoonPosition(new Date(), this.latitude, this.longitude).longValue();

        return azimuth;
    }

    public Solunar getSolunar() {
        return solunar;
    }

    /**
     * Always stores the solunar data, but derives moon_position only while it is still null. The
     * first position derived sticks across later calls. If no branch matches, the field stays
     * null, so a later call can try again.
     */
    public void setSolunar(Solunar solunar) {
        this.solunar = solunar;

        if (this.moon_position != null) {
            return;
        }

        Date now = new Date();

        // The moon counts as rising/setting within two hours either side of the event.
        if (solunar.moon_rise != null && solunar.moon_set != null) {

            Date mRise = DateSingleton.getInstance().APIFormatToUTCDate(solunar.moon_rise);
            Date mSet = DateSingleton.getInstance().APIFormatToUTCDate(solunar.moon_set);
            // Each event gets a four-hour window: two hours, or 7,200,000 ms, on each side of the
            // event time.
            Date riseBegin = new Date(mRise.getTime() - (1000 * 60 * 60 * 2));
            Date riseEnd = new Date(mRise.getTime() + (1000 * 60 * 60 * 2));
            Date setBegin = new Date(mSet.getTime() - (1000 * 60 * 60 * 2));
            Date setEnd = new Date(mSet.getTime() + (1000 * 60 * 60 * 2));

            if (now.after(riseBegin) && now.before(riseEnd)) {

                this.moon_position = "Rising";

            } else if (now.after(setBegin) && now.before(setEnd)) {

                this.moon_position = "Setting";

            } else if (now.after(riseEnd) && now.before(setBegin)) {

                this.moon_position = "Overhead";

            } else if (now.after(setEnd) && now.before(riseBegin)) {

                this.moon_position = "Underfoot";
            } else if (now.after(riseEnd) && now.after(setEnd) && mRise.after(mSet)) {

                this.moon_position = "Overhead";
            } else if (now.after(riseEnd) && now.after(setEnd) && mSet.after(mRise)) {

                this.moon_position = "Underfoot";
            } else if (now.before(riseBegin) && now.before(setBegin) && mSet.before(mRise)) {

                this.moon_position = "Overhead";
            } else if (now.before(riseBegin) && now.before(setBegin) && mRise.before(mSet)) {

                this.moon_position = "Underfoot";
            }


        } else if (solunar.moon_set == null) {

            Date mRise = DateSingleton.getInstance().APIFormatToUTCDate(solunar.moon_rise);

            if (mRise != null) {

                Date riseBegin = new Date(mRise.getTime() - (1000 * 60 * 60 * 2));
                Date riseEnd = new Date(mRise.getTime() + (1000 * 60 * 60 * 2));

                if (now.after(riseBegin) && now.before(riseEnd)) {

                    this.moon_position = "Rising";

                }  else if (now.before(riseBegin)) {

                    this.moon_position = "Underfoot";

                } else {

                    this.moon_position = "Overhead";
                }

            } else {

                this.moon_position = "Setting";
            }

        } else if (solunar.moon_rise == null) {

            Date mSet = DateSingleton.getInstance().APIFormatToUTCDate(solunar.moon_set);
            Date setBegin = new Date(mSet.getTime() - (1000 * 60 * 60 * 2));
            Date setEnd = new Date(mSet.getTime() + (1000 * 60 * 60 * 2));

            if (now.after(setBegin) && now.before(setEnd)) {

                this.moon_position = "Setting";

            }  else if (now.before(setBegin)) {

                this.moon_position = "Overhead";

            } else {

                this.moon_position = "Underfoot";
            }
        }
    }

    public String getMoonPosition() {

        return this.moon_position;
    }

    /**
     * Returns the stored altitude when there is one. Otherwise it computes the elevation from
     * SunCalc for the current time and coordinates, without storing the result.
     */
    public Double getSunElevation() {

        if (this.sun_altitude == null) {

            SunCalc calc = new SunCalc();
            Double sunElevation = calc.getElevation(new Date(), this.latitude, this.longitude);

            return sunElevation;

        } else {

            return this.sun_altitude.doubleValue();
        }
    }

    /**
     * The computed azimuth is shifted by 180, so -45 becomes 135. A stored azimuth is returned
     * without the shift.
     */
    public Double getSunPosition() {

        if (this.sun_azimuth == null) {

            SunCalc calc = new SunCalc();
            Double sunAzimuth = calc.getAzimuth(new Date(), this.latitude, this.longitude);
            sunAzimuth = sunAzimuth + 180;

            return sunAzimuth;

        } else {

            return this.sun_azimuth.doubleValue();
        }
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    /**
     * Holds one quantity in both unit systems; either value may be null independently of the
     * other. As a non-static inner class, each instance keeps a reference to its WeatherMeta,
     * which is itself Serializable.
     */
    class ImperialMetric implements Serializable {

        public Float imperial;
        public Float metric;
    }
}
