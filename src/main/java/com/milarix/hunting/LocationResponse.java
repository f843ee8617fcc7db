/*
 * SAX handler that reads only start tags and their attributes; text and end tags are ignored. One
 * instance collects everything from one reply. Location and item elements add up in document
 * order, while each response element overwrites the three outcome fields.
 */
package com.milarix.hunting;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server's location replies: each &lt;location&gt; becomes a LocationItem, each
 * &lt;item name value&gt; a legend entry, and &lt;response success id message&gt; the outcome.
 */
public class LocationResponse extends DefaultHandler {
	private final ArrayList<LocationItem> locations = new ArrayList<LocationItem>();
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();
	private boolean success;
	private int locationId;
	private String message;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("response")) {
			// Only the exact string "true" counts, so a missing attribute or "True" gives false.
			success = "true".equals(attributes.getValue("success"));
			// LoginScreen reads this id as the account id.
			locationId = number(attributes.getValue("id"));
			message = attributes.getValue("message");
		} else if (qName.equals("location")) {
			LocationItem location = new LocationItem();
			location.setLocationId(number(attributes.getValue("id")));
			location.setName(attributes.getValue("name"));
			location.setAddress(attributes.getValue("address"));
			location.setComment(attributes.getValue("description"));
			// lat and lon are required. A missing or non-numeric value throws, and ApiRequest
			// reports that as a failed request.
			location.setLatitude(Double.parseDouble(attributes.getValue("lat")));
			location.setLongitude(Double.parseDouble(attributes.getValue("lon")));
			location.setLocationType(number(attributes.getValue("type")));
			location.setPrivacyId(number(attributes.getValue("privacy")));
			locations.add(location);
		} else if (qName.equals("item")) {
			names.add(attributes.getValue("name"));
			values.add(attributes.getValue("value"));
		}
	}

	private static int number(String value) {
		// A missing or empty value gives 0 and "42" gives 42, while "4.2" or "abc" throws and
		// fails the whole parse.
		return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	/**
	 * Returns the handler's own list rather than a copy.
	 */
	public ArrayList getLocations() {
		return locations;
	}

	public String[] getNames() {
		// Names and values are parallel, so index i of both arrays comes from the same item
		// element.
		return names.toArray(new String[0]);
	}

	public String[] getValues() {
		return values.toArray(new String[0]);
	}

	public boolean isSuccess() {
		return success;
	}

	public int getLocationId() {
		return locationId;
	}

	public String getMessage() {
		return message;
	}
}
