/*
 * Checks that the constructor flag picks the first endpoint's URL and name, and that
 * setIsV1(false) switches both to the other endpoint.
 */
package com.dalbetro.milarix.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeatherEndpointTest {
	@Test
	public void switchesBetweenV1AndV3() {
		WeatherEndpoint endpoint = new WeatherEndpoint(true);
		assertEquals("https://api.weather.com/v1", endpoint.getUrl());
		assertEquals("V1", endpoint.getName());
		endpoint.setIsV1(false);
		assertEquals("https://api.weather.com/v3", endpoint.getUrl());
		assertEquals("V3", endpoint.getName());
	}
}
