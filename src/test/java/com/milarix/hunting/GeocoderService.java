/*
 * Robolectric shadow that answers Geocoder lookups from a static list of places, shared by every
 * Geocoder and cleared by Host.reset.
 */
package com.milarix.hunting;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: the geocoding service. Every Geocoder answers from the places set here: by point,
 * the first place; by name, the places whose first address line holds the name.
 */
@Implements(Geocoder.class)
public class GeocoderService {
	/**
	 * Kept in insertion order, which is the order both lookups return.
	 */
	static final List<Address> places = new ArrayList<Address>();
	static boolean failing;

	static void addPlace(String line0, String line1, double latitude, double longitude) {
		Address place = new Address(Locale.US);
		place.setAddressLine(0, line0);
		place.setAddressLine(1, line1);
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		place.setCountryCode("US");
		place.setAdminArea("Minnesota");
		places.add(place);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		if (failing)
			throw new IOException("geocoder unavailable");
		// The point is ignored: with three places and maxResults 1, only the first place comes
		// back, in a new list so callers cannot change places.
		return new ArrayList<Address>(places.subList(0, Math.min(maxResults, places.size())));
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
		List<Address> found = new ArrayList<Address>();
		for (Address place : places)
			if (found.size() < maxResults && place.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US)))
				found.add(place);
		return found;
	}
}
