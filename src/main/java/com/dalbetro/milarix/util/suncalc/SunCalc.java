/*
 * Computes the sun's and moon's positions and the moon's illumination from a Date and a latitude
 * and longitude. A Date becomes a fractional Julian day (toJulian), then a day count from the
 * J2000 epoch (toDays). sunCoords and moonCoords turn that day count into declination and right
 * ascension. siderealTime, azimuth and altitude then turn those into local horizon angles. Angles
 * are radians inside the class; getElevation, getAzimuth and getMoonPosition convert their results
 * to degrees. The instance fields are constants shared by these helpers, and no shown method
 * changes them.
 */
package com.dalbetro.milarix.util.suncalc;

import java.util.Calendar;
import java.util.Date;

public class SunCalc {

    public static double HALFSECOND = 0.5;
    // 15 + 31 * (10 + 12 * 1582): start of the Gregorian calendar in the index used by toJulian
    public static int JGREG = 588829;

    double PI = Math.PI;
    double rad = PI / 180;
    long dayMs = 1000 * 60 * 60 * 24;
    long J1970 = 2440588;
    long J2000 = 2451545;
    double e = rad * 23.4397; // obliquity of the Earth

    /**
     * Takes {year, month, day} with January as 1 and returns a whole Julian day number. Worked
     * example: 2000-01-01 moves to julianYear 1999 and julianMonth 14, so floor(730134.75) +
     * floor(428.40) + 1 + 1720995 gives 2451558. The Gregorian step with ja 19 adds 2 - 19 + 4.75,
     * giving 2451545.75, which floors to 2451545, the same value as J2000.
     */
    public static double toJulian(int[] ymd) {
        int year = ymd[0];
        int month = ymd[1]; // jan=1, feb=2,...
        int day = ymd[2];
        int julianYear = year;
        // A negative year is moved one step toward zero before the formula, so year -1 is computed
        // as 0.
        if (year < 0)
            julianYear++;
        int julianMonth = month;
        // January and February count as months 13 and 14 of the previous year, which puts the leap
        // day at the end of the counted year.
        if (month > 2) {
            julianMonth++;
        } else {
            julianYear--;
            julianMonth += 13;
        }
        double julian = (Math.floor(365.25 * julianYear)
                + Math.floor(30.6001 * julianMonth) + day + 1720995);
        // The date is packed the same way as JGREG, so only dates on or after that packed value
        // get the century correction.
        if (day + 31 * (month + 12 * year) >= JGREG) {
            // change over to Gregorian calendar
            int ja = (int) (0.01 * julianYear);
            julian += 2 - ja + (0.25 * ja);
        }
        return Math.floor(julian);
    }

    /**
     * Milliseconds divided by dayMs give days since 1970-01-01 00:00 UTC. The -0.5 is there
     * because Julian days start at noon, so the Unix epoch maps to 2440587.5.
     */
    private double toJulian(Date date) {
        return date.getTime() / (double) dayMs - 0.5 + J1970;
    }

    /**
     * Inverse of toJulian(Date); the long cast drops any fraction of a millisecond.
     */
    private Date fromJulian(double j) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((long) ((j + 0.5 - J1970) * dayMs));
        return c.getTime();
    }

    /**
     * Days since J2000; 2000-01-01 12:00 UTC gives 0 and earlier dates give negative values.
     */
    private double toDays(Date date) {
        return toJulian(date) - J2000;
    }

    /**
     * fraction runs from 0 to 1 and angle is in radians; getMoonIllumination keeps phase in the
     * range 0 to 1.
     */
    class MoonIllumination{
        public double fraction;
        public double phase;
        public double angle;

        public MoonIllumination (double fraction, double phase, double angle){
            this.fraction = fraction;
            this.phase = phase;
            this.angle = angle;
        }
    }

    /**
     * getSunPosition fills azimuth and altitude in radians and always passes 0 for distance.
     */
    class Position {
        public double azimuth;
        public double altitude;
        public double distance;
        public Position (double azimuth, double altitude, double distance){
            this.azimuth = azimuth;
            this.altitude = altitude;
            this.distance = distance;
        }
    }

    /**
     * sunCoords and moonCoords store declination in x and right ascension in y; moonCoords also
     * sets dist. The two-argument constructor leaves dist at 0.
     */
    class Point {
        public double x, y, dist;
        public Point (double x, double y){
            this.x = x;
            this.y = y;
        }
        public Point (double x, double y, double dist){
            this.x = x;
            this.y = y;
            this.dist = dist;
        }
    }

    /**
     * l and b are ecliptic longitude and latitude in radians, tilted by the obliquity e; atan2
     * keeps the result within -π to π.
     */
    public double rightAscension (double l, double b) {
        return Math.atan2(Math.sin(l) * Math.cos(e) - Math.tan(b) * Math.sin(e), Math.cos(l));
    }

    public double declination (double l, double b) {
        return Math.asin(Math.sin(b) * Math.cos(e) + Math.cos(b) * Math.sin(e) * Math.sin(l));
    }

    /**
     * Azimuth is measured from south. For example, with H = 0 and declination below the latitude,
     * the second atan2 argument is positive and the first is 0, so the result is 0.
     */
    public double azimuth (double H, double phi, double dec) {
        return Math.atan2(Math.sin(H), Math.cos(H) * Math.sin(phi) - Math.tan(dec) * Math.cos(phi));
    }

    /**
     * Result lies between -π/2 and π/2, where 0 is the horizon.
     */
    public double altitude (double H, double phi, double dec) {
        return Math.asin(Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(H));
    }

    /**
     * lw is west longitude in radians (the callers pass rad * -lng), so east longitudes lower the
     * result; it is not reduced to a single turn.
     */
    public double siderealTime (double d, double lw) {
        return rad * (280.16 + 360.9856235 * d) - lw;
    }

    /**
     * Grows without bound as d grows; the later sin and cos calls make the wrap-around harmless.
     */
    public double solarMeanAnomaly (double d) {
        return rad * (357.5291 + 0.98560028 * d);
    }

    /**
     * Adds the equation of center, the perihelion longitude and π. The added π turns Earth's
     * heliocentric direction into the sun's direction as seen from Earth.
     */
    public double eclipticLongitude (double M) {
        double C = rad * (1.9148 * Math.sin(M) + 0.02 * Math.sin(2 * M) + 0.0003 * Math.sin(3 * M)), // equation of center
                P = rad * 102.9372; // perihelion of the Earth
        return M + C + P + PI;
    }

    public Point sunCoords (double d) {
        double M = solarMeanAnomaly(d), L = eclipticLongitude(M);
        // The sun's ecliptic latitude is taken as 0.
        return new Point(declination(L, 0), rightAscension(L, 0));
    }

    // general sun calculations
    double J0 = 0.0009;

    /**
     * n is rounded to the nearest whole day count for the given longitude.
     */
    public double julianCycle (double d, double lw) {
        return Math.round(d - J0 - lw / (2 * PI));
    }

    public double approxTransit (double Ht, double lw, double n) {
        return J0 + (Ht + lw) / (2 * PI) + n;
    }

    /**
     * Adds J2000 back, so the result is an absolute Julian date, not a day count.
     */
    public double solarTransitJ (double ds, double M, double L) {
        return J2000 + ds + 0.0053 * Math.sin(M) - 0.0069 * Math.sin(2 * L);
    }

    /**
     * Math.acos returns NaN when its argument is outside -1 to 1, which happens when the sun never
     * reaches altitude h at that latitude and declination.
     */
    public double hourAngle (double h, double phi, double d) {
        return Math.acos((Math.sin(h) - Math.sin(phi) * Math.sin(d)) / (Math.cos(phi) * Math.cos(d)));
    }

    // returns set time for the given sun altitude
    public double getSetJ (double h, double lw, double phi, double dec, double n, double M, double L) {

        // The hour angle w stands in for the transit offset, so the result is the Julian date when
        // the sun sinks to altitude h after transit.
        double w = hourAngle(h, phi, dec), a = approxTransit(w, lw, n);
        return solarTransitJ(a, M, L);
    }

    // moon calculations
    public Point moonCoords (double d) { // geocentric ecliptic coordinates of the moon
        // dt swings between 364096 and 405906 km as cos(M) goes from 1 to -1.
        double L = rad * (218.316 + 13.176396 * d), // ecliptic longitude
                M = rad * (134.963 + 13.064993 * d), // mean anomaly
                F = rad * (93.272 + 13.229350 * d),  // argument of latitude
                l  = L + rad * 6.289 * Math.sin(M), // longitude
                b  = rad * 5.128 * Math.sin(F),     // latitude
                dt = 385001 - 20905 * Math.cos(M);  // distance to the moon in km
        return new Point(declination(l, b), rightAscension(l, b), dt);
    }

    public Date hoursLater (Date date, long h) {
        Calendar c = Calendar.getInstance();
        // The multiplication comes before the division, so whole hours convert exactly; h = 3 adds
        // 10800000 ms.
        c.setTimeInMillis(date.getTime() + h * dayMs / 24);
        return c.getTime();
    }

    // calculations for illumination parameters of the moon
    public MoonIllumination getMoonIllumination(Date date) {

        // The sun and the moon are evaluated at the same day count, so their declinations (x) and
        // right ascensions (y) can be compared directly.
        double d = toDays(date);
        Point s = sunCoords(d), m = moonCoords(d);

        double sdist = 149598000, // distance from Earth to Sun in km
                phi = Math.acos(Math.sin(s.x) * Math.sin(m.x) + Math.cos(s.x) * Math.cos(m.x) * Math.cos(s.y - m.y)),
                inc = Math.atan2(sdist * Math.sin(phi), m.dist - sdist * Math.cos(phi)),
                angle = Math.atan2(Math.cos(s.x) * Math.sin(s.y - m.y),
                        Math.sin(s.x) * Math.cos(m.x) - Math.cos(s.x) * Math.sin(m.x) * Math.cos(s.y - m.y));
        MoonIllumination out;
        // inc = 0 gives fraction 1 and phase 0.5; inc = π gives fraction 0. The sign of angle
        // sends phase toward 0 or 1, so it stays between 0 and 1.
        return out = new MoonIllumination((1 + Math.cos(inc)) / 2,
                0.5 + 0.5 * inc * (angle < 0 ? -1 : 1) / Math.PI, angle);
    }

    /**
     * Returns only the moon's altitude in degrees, corrected for refraction; the moon's distance
     * and its azimuth are not used.
     */
    public Double getMoonPosition (Date date, double lat, double lng) {

        double lw  = rad * -lng,
                phi = rad * lat,
                d   = toDays(date);

        Point c = moonCoords(d);
        double H = siderealTime(d, lw) - c.y,
                h = altitude(H, phi, c.x);
        // altitude correction for atmospheric refraction
        h = h + rad * 0.017 / Math.tan(h + rad * 10.26 / (h + rad * 5.10));

        return h * (180 / Math.PI);
    }

    /**
     * Unlike getElevation and getAzimuth, this leaves both angles in radians.
     */
    public Position getSunPosition (Date date, double lat, double lng) {

        double lw  = rad * -lng,
                phi = rad * lat,
                d   = toDays(date);

        Point c = sunCoords(d);
        double H = siderealTime(d, lw) - c.y;

        return new Position(azimuth(H, phi, c.x), altitude(H, phi, c.x), 0);
    }

    public double getElevation (Date date, double lat, double lng) {

        double lw  = rad * -lng,
                phi = rad * lat,
                d   = toDays(date);

        Point c = sunCoords(d);
        double H = siderealTime(d, lw) - c.y;

        // Same sun computation as getSunPosition, keeping only the altitude in degrees.
        return altitude(H, phi, c.x) * (180 / Math.PI);
    }

    public double getAzimuth (Date date, double lat, double lng) {
        double lw  = rad * -lng,
                phi = rad * lat,
                d   = toDays(date);

        Point c = sunCoords(d);
        double H = siderealTime(d, lw) - c.y;

        // Degrees measured from south, as in azimuth().
        return azimuth(H, phi, c.x) * (180 / Math.PI);
    }
}
