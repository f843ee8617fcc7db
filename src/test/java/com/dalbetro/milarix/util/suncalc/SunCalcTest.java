/*
 * Compares SunCalc's sun position, moon illumination and Julian day results with known values,
 * within stated tolerances.
 */
package com.dalbetro.milarix.util.suncalc;

import static org.junit.Assert.assertEquals;

import java.time.Instant;
import java.util.Date;

import org.junit.Test;

/** Checked against published almanac figures (phases of the moon, the June solstice at Greenwich). */
public class SunCalcTest {
	private final SunCalc sunCalc = new SunCalc();

	private static Date at(String utc) {
		return Date.from(Instant.parse(utc));
	}

	@Test
	public void sunAtGreenwichSolsticeNoonStandsDueSouthAt62Degrees() {
		// 21 June 2024, solar noon at Greenwich about 12:02 UTC: altitude 90 - 51.48 + 23.44
		SunCalc.Position position = sunCalc.getSunPosition(at("2024-06-21T12:02:00Z"), 51.4769, 0);
		// Position holds radians, hence toDegrees, and 90 - 51.48 + 23.44 gives the expected
		// 61.96, within 0.3 degrees.
		assertEquals(61.96, Math.toDegrees(position.altitude), 0.3);
		// The test expects an azimuth of 0 at solar noon, within one degree.
		assertEquals(0, Math.toDegrees(position.azimuth), 1.0);
		// getElevation is compared without conversion, so it returns degrees for the same moment
		// and place.
		assertEquals(61.96, sunCalc.getElevation(at("2024-06-21T12:02:00Z"), 51.4769, 0), 0.3);
	}

	@Test
	public void moonIlluminationFollowsThePhases() {
		// fraction runs from 0 at new moon to 1 at full moon, and the first quarter gets the wider
		// tolerance.
		assertEquals(0.0, sunCalc.getMoonIllumination(at("2024-01-11T11:57:00Z")).fraction, 0.01); // new moon
		assertEquals(0.5, sunCalc.getMoonIllumination(at("2024-01-18T03:53:00Z")).fraction, 0.03); // first quarter
		assertEquals(1.0, sunCalc.getMoonIllumination(at("2024-01-25T17:54:00Z")).fraction, 0.01); // full moon
	}

	@Test
	public void julianDayOfJ2000() {
		// toJulian takes the year, month and day in an int array, and a delta of 0 demands the
		// exact day number.
		assertEquals(2451545, SunCalc.toJulian(new int[] {2000, 1, 1}), 0);
		assertEquals(2299161, SunCalc.toJulian(new int[] {1582, 10, 15}), 0); // first Gregorian day
	}
}
