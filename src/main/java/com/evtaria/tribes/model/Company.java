/*
 * Reads a stored Company record's name, team size and two location forms through typed getters
 * over fixed field keys; JobListing falls back to these values when a listing opts to use its
 * company's details.
 */
package com.evtaria.tribes.model;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

@ParseClassName("Company")
public class Company extends ParseObject {
    public static final String NAME_KEY = "name";
    public static final String TEAM_SIZE_KEY = "teamSize";
    public static final String TEXTUAL_LOCATION_KEY = "textualLocation";
    public static final String PHYSICAL_LOCATION_KEY = "physicalLocation";
    public static final String CREATED_AT_KEY = "createdAt";
    public static final String UPDATED_AT_KEY = "updatedAt";

    public String getName() {
        return getString(NAME_KEY);
    }

    public int getTeamSize() {
        return getInt(TEAM_SIZE_KEY);
    }

    public String getTextualLocation() {
        return getString(TEXTUAL_LOCATION_KEY);
    }

    /**
     * Returns the geo point form of the location, while getTextualLocation holds the readable
     * place text.
     */
    public ParseGeoPoint getPhysicalLocation() {
        return getParseGeoPoint(PHYSICAL_LOCATION_KEY);
    }
}
