/*
 * Holds a location's fields with plain getters and setters. getId is a second name for the
 * location id, and getType and getCategoryId are further names for the type. getCreateParams turns
 * the stored fields into the string map that ApiRequest sends. Apart from that map, the privacy id
 * and overlay type have no getter here.
 */
package com.milarix.hunting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One hunting location as the server keeps it. The location type is also its category id. A home
 * item stands for the device's own position and is never saved as itself.
 */
public class LocationItem {
	private String name;
	private String address;
	private String description;
	private double latitude;
	private double longitude;
	private int locationId;
	private int locationType;
	private int privacyId;
	private String overlayType;
	private boolean home;

	/**
	 * Fields start as null, 0 and false, so a new item has id 0 and is not a home item.
	 */
	public LocationItem() {
	}

	public LocationItem(boolean home) {
		this.home = home;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The comment is stored as the description, which getDescription returns.
	 */
	public void setComment(String comment) {
		description = comment;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getLocationId() {
		return locationId;
	}

	public int getId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public int getLocationType() {
		return locationType;
	}

	public int getType() {
		return locationType;
	}

	public int getCategoryId() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public void setPrivacyId(int privacyId) {
		this.privacyId = privacyId;
	}

	public void setOverlayType(String overlayType) {
		this.overlayType = overlayType;
	}

	public boolean isHome() {
		return home;
	}

	/** The values the server stores for a location, as CREATE and UPDATE send them. */
	public Map<String, String> getCreateParams() {
		// The map keeps this order for the sent form. A null name, address or description is sent
		// empty by ApiRequest. Numbers use Java's decimal form, e.g. latitude 45.5 gives "45.5"
		// and type 3 gives "3".
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", name);
		params.put("address", address);
		params.put("description", description);
		params.put("lat", String.valueOf(latitude));
		params.put("lon", String.valueOf(longitude));
		params.put("type", String.valueOf(locationType));
		params.put("privacy", String.valueOf(privacyId));
		return params;
	}
}
