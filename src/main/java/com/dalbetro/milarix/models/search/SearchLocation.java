/*
 * Represents one place search result and stores it through SearchLocationLocal. Coordinates come
 * from a center list, a nested geometry.location, or the plain latitude and longitude fields that
 * the private constructor fills from a stored record. saveToDB returns the id from
 * SearchLocationLocal.saveModel, and retrieveFromDB loads that record by id and copies its text
 * and resolved coordinates back.
 */
package com.dalbetro.milarix.models.search;

import java.util.ArrayList;

public class SearchLocation {

    public String text;
    public String type;
    public String place_name;
    public String formatted_address;
    private Double latitude;
    private Double longitude;
    private Geometry geometry;
    private ArrayList<Double> center;

    public SearchLocation() {}

    private SearchLocation(SearchLocationLocal sl) {
        text = sl.text;
        type = sl.type;
        place_name = sl.name;
        formatted_address = sl.formatted_address;
        latitude = sl.getLat();
        longitude = sl.getLon();
    }

    public static SearchLocation retrieveFromDB(Long id) {
        SearchLocationLocal sll = SearchLocationLocal.find(SearchLocationLocal.class, id);
        return new SearchLocation(sll);
    }

    public Long saveToDB() {
        SearchLocationLocal sl = new SearchLocationLocal(this);
        return sl.saveModel();
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return place_name;
    }

    /**
     * Uses the first source present: center, then geometry, then the stored field. center holds
     * longitude first, so [-90.1, 38.6] gives latitude 38.6; getLon reads index 0 in the same way.
     */
    public Double getLat() {
        if (center != null) {
            return center.get(1);
        } else if (geometry != null) {
            return geometry.location.lat;
        } else {
            return latitude;
        }
    }

    public Double getLon() {
        if (center != null) {
            return center.get(0);
        } else if (geometry != null) {
            return geometry.location.lng;
        } else {
            return longitude;
        }
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    class Location {
        Double lat;
        Double lng;
    }

    class Geometry {
        Location location;
    }
}
