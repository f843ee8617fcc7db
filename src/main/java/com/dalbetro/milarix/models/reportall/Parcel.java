/*
 * Holds one land parcel record as plain string fields and turns them into display text and map
 * points. Each single-field getter replaces a null field with the text "Not Available".
 * getPropertyAddress and getMailingAddress join several fields into two-line strings, each with
 * its own rule for missing parts. getPoints reads the parcel outline from WKT text in geom_as_wkt
 * and turns it into Google Maps LatLng points. Two parcels are equal, and hash alike, when their
 * parcel_id values match, whatever their other fields hold. The class defines no setters.
 */
package com.dalbetro.milarix.models.reportall;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Parcel {

    /**
     * Every field is kept as a String, including prices, areas and coordinates. Getters return the
     * text unchanged, and only getPoints parses anything.
     */
    private String parcel_id;
    private String county_id;
    private String rausa_id;
    private String county_name;
    private String muni_id;
    private String muni_name;
    private String state_abbr;
    private String addr_number;
    private String addr_street_prefix;
    private String addr_street_name;
    private String addr_street_suffix;
    private String addr_street_type;
    private String physcity;
    private String census_zip;
    private String physzip;
    private String owner;
    private String mail_name;
    private String mail_address1;
    private String mail_address2;
    private String mail_address3;
    private String trans_date;
    private String sale_price;
    private String mkt_val_land;
    private String mkt_val_bldg;
    private String mkt_val_tot;
    private String bldg_sqft;
    private String ngh_code;
    private String land_use_code;
    private String land_use_class;
    private String story_height;
    private String school_dist_id;
    private String acreage_deeded;
    private String acreage_calc;
    private String latitude;
    private String longitude;
    /**
     * Parcel outline as WKT text, in the form MULTIPOLYGON(((x y,x y,...))) with x as longitude
     * and y as latitude. Only getPoints reads it.
     */
    private String geom_as_wkt;

    /**
     * Like every single-field getter below, a null field yields "Not Available" rather than null.
     * Callers therefore never get null, but they cannot tell a missing value from a field that
     * really holds that text.
     */
    public String getParcel_id() {
        if (parcel_id == null) {
            return "Not Available";
        }
        return parcel_id;
    }

    public String getCounty_id() {
        if (county_id == null) {
            return "Not Available";
        }
        return county_id;
    }

    public String getRausa_id() {
        if (rausa_id == null) {
            return "Not Available";
        }
        return rausa_id;
    }

    public String getCounty_name() {
        if (county_name == null) {
            return "Not Available";
        }
        return county_name;
    }

    public String getMuni_name() {
        if (muni_name == null) {
            return "Not Available";
        }
        return muni_name;
    }

    public String getState_abbr() {
        if (state_abbr == null) {
            return "Not Available";
        }
        return state_abbr;
    }

    public String getAddr_number() {
        if (addr_number == null) {
            return "Not Available";
        }
        return addr_number;
    }

    public String getAddr_street_prefix() {
        if (addr_street_prefix == null) {
            return "Not Available";
        }
        return addr_street_prefix;
    }

    public String getAddr_street_name() {
        if (addr_street_name == null) {
            return "Not Available";
        }
        return addr_street_name;
    }

    public String getAddr_street_suffix() {
        if (addr_street_suffix == null) {
            return "Not Available";
        }
        return addr_street_suffix;
    }

    public String getAddr_street_type() {
        if (addr_street_type == null) {
            return "Not Available";
        }
        return addr_street_type;
    }

    public String getPhyscity() {
        if (physcity == null) {
            return "Not Available";
        }
        return physcity;
    }

    public String getCensus_zip() {
        if (census_zip == null) {
            return "Not Available";
        }
        return census_zip;
    }

    /**
     * Returns "Not Available" only when the street name is missing. Otherwise each present part is
     * added and each absent part is dropped; prefix and suffix are never used. Number, name and
     * type each carry a trailing space, then come a newline, the city, a comma, the state and the
     * zip. Example: 12, Oak, St, Springfield, IL, 62701 gives "12 Oak St \nSpringfield, IL 62701".
     * With no city, the second line starts with ", ".
     */
    public String getPropertyAddress() {
        if (addr_street_name == null) return "Not Available";
        return (addr_number == null ? "" : addr_number + " ") + (addr_street_name == null ? "" : addr_street_name + " ") +
                (addr_street_type == null ? "" : addr_street_type + " ") +
                "\n" + (physcity == null ? "" : physcity) + ", " + (state_abbr == null ? "" : state_abbr + " ") +
                (physzip == null ? "" : physzip);
    }

    public String getOwner() {
        if (owner == null) {
            return "Not Available";
        }
        return owner;
    }

    public String getMail_name() {
        if (mail_name == null) {
            return "Not Available";
        }
        return mail_name;
    }

    public String getMail_address1() {
        if (mail_address1 == null) {
            return "Not Available";
        }
        return mail_address1;
    }

    public String getMail_address2() {
        if (mail_address2 == null) {
            return "Not Available";
        }
        return mail_address2;
    }

    public String getMail_address3() {
        if (mail_address3 == null) {
            return "Not Available";
        }
        return mail_address3;
    }

    /**
     * Returns "Not Available" only when both mail_address1 and mail_address3 are null. Otherwise
     * the two are joined by a newline, and mail_name and mail_address2 are left out.
     */
    public String getMailingAddress() {
        if (mail_address1 == null && mail_address3 == null) return "Not Available";
        return mail_address1 + "\n" + mail_address3;
    }

    public String getTrans_date() {
        if (trans_date == null) {
            return "Not Available";
        }
        return trans_date;
    }

    public String getSale_price() {
        if (sale_price == null) {
            return "Not Available";
        }
        return sale_price;
    }

    public String getMkt_val_land() {
        if (mkt_val_land == null) {
            return "Not Available";
        }
        return mkt_val_land;
    }

    public String getMkt_val_bldg() {
        if (mkt_val_bldg == null) {
            return "Not Available";
        }
        return mkt_val_bldg;
    }

    public String getMkt_val_tot() {
        if (mkt_val_tot == null) {
            return "Not Available";
        }
        return mkt_val_tot;
    }

    public String getBldg_sqft() {
        if (bldg_sqft == null) {
            return "Not Available";
        }
        return bldg_sqft;
    }

    public String getNgh_code() {
        if (ngh_code == null) {
            return "Not Available";
        }
        return ngh_code;
    }

    public String getLand_use_code() {
        if (land_use_code == null) {
            return "Not Available";
        }
        return land_use_code;
    }

    public String getLand_use_class() {
        if (land_use_class == null) {
            return "Not Available";
        }
        return land_use_class;
    }

    public String getStory_height() {
        if (story_height == null) {
            return "Not Available";
        }
        return story_height;
    }

    public String getMuni_id() {
        if (muni_id == null) {
            return "Not Available";
        }
        return muni_id;
    }

    public String getSchool_dist_id() {
        if (school_dist_id == null) {
            return "Not Available";
        }
        return school_dist_id;
    }

    public String getAcreage_deeded() {
        if (acreage_deeded == null) {
            return "Not Available";
        }
        return acreage_deeded;
    }

    public String getAcreage_calc() {
        if (acreage_calc == null) {
            return "Not Available";
        }
        return acreage_calc;
    }

    public String getLatitude() {
        if (latitude == null) {
            return "Not Available";
        }
        return latitude;
    }

    public String getLongitude() {
        if (longitude == null) {
            return "Not Available";
        }
        return longitude;
    }

    /**
     * Flattens the WKT into one list. The MULTIPOLYGON word and every parenthesis are removed, so
     * points from all polygons and rings run together. The text is then split on commas, and each
     * point is split on a single space. The first number is longitude and the second is latitude,
     * so "MULTIPOLYGON(((-90.1 38.6,-90.2 38.7)))" gives LatLng(38.6, -90.1) followed by
     * LatLng(38.7, -90.2).
     */
    public List<LatLng> getPoints() {
        String wkt = geom_as_wkt.replace("MULTIPOLYGON", "");
        wkt = wkt.replace("(", "");
        wkt = wkt.replace(")", "");
        String[] points = wkt.split(",");
        final List<LatLng> allPoints = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            String[] latlng = points[i].split(" ");
            // A point whose text fails to parse as a number is skipped, and the loop goes on with
            // the next one.
            try {
                allPoints.add(new LatLng(Double.parseDouble(latlng[1]), Double.parseDouble(latlng[0])));
            } catch (NumberFormatException e) {
                continue;
            }
        }
        return allPoints;
    }

    /**
     * Equality uses parcel_id alone, matching hashCode. Parcel objects for the same parcel
     * therefore collapse to one entry in sets and map keys, even if their other fields differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Parcel parcel = (Parcel) o;

        return parcel_id.equals(parcel.parcel_id);
    }

    @Override
    public int hashCode() {
        return parcel_id.hashCode();
    }
}
