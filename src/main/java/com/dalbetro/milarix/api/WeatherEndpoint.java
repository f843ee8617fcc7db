/*
 * Retrofit Endpoint whose base URL is the weather API root followed by "v1" or "v3", chosen by a
 * flag.
 */
package com.dalbetro.milarix.api;

import retrofit.Endpoint;

public class WeatherEndpoint implements Endpoint {
	private String url;
	private static final String PROTOCOL = "https://api.weather.com/";
	private boolean isV1;

	private String mRegion;

	public WeatherEndpoint(boolean isV1) {
		this.isV1 = isV1;
		setIsV1(isV1);
	}

	@Override
	public String getUrl() {
		if (url == null)
			throw new IllegalStateException("Illegal URL.");
		return url;
	}

	@Override
	public String getName() {
		return isV1 ? "V1" : "V3";
	}

	public void setIsV1(boolean isV1) {
		this.isV1 = isV1;

		if(isV1) {
			url = PROTOCOL + "v1";
		} else {
			url = PROTOCOL + "v3";
		}
	}
}
