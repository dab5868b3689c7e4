/*
 * A saved job search, stored as a Parse object: each field lives under one of the key constants
 * below and is read and written by typed getters and chainable setters. createNewSearch fills a
 * new record from search text, the current user and a SearchLocation, then derives a display title
 * and a no-results phrase from the values it just stored. The same record can cross Android
 * component boundaries as a Parcel, where writeToParcel and buildFromParcel must keep one field
 * order. getEventData flattens it into a map for event tracking.
 */
package com.evtaria.tribes.jobs.filtering;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

@ParseClassName("JobSeekerJobListingSearch")
public class JobSeekerJobListingSearch extends ParseObject implements Parcelable{
    /**
     * In this class these three keys are used only as map keys in getEventData.
     */
    public static final String OBJECT_ID_KEY = "objectId";
    public static final String CREATED_AT_KEY = "createdAt";
    public static final String UPDATED_AT_KEY = "updatedAt";

    public static final String USER_KEY = "user";
    public static final String SEARCH_TEXT_KEY = "searchText";

    public static final String LOCATION_BASED_KEY = "isLocationBased";
    public static final String SEARCH_LOCATION_KEY = "searchLocation";
    public static final String SEARCH_TEXTUAL_LOCATION_KEY = "searchTextualLocation";
    public static final String LOCATION_TYPE_KEY = "locationType";

    public static final String FRIENDLY_NAME_KEY = "friendlyName";
    public static final String FRIENDLY_NO_JOB_ENDING_MESSAGE_KEY = "friendlyNoJobEndingMessage";
    public static final String NUMBER_OF_SEARCHES_KEY = "numberOfSearches";


    public ParseUser getUser() {
        return getParseUser(USER_KEY);
    }

    public JobSeekerJobListingSearch setUser(ParseUser user) {
        put(USER_KEY, user);
        return this;
    }

    public String getSearchText() {
        return getString(SEARCH_TEXT_KEY);
    }

    /**
     * A null value removes the key instead of storing null, so getSearchText then returns null;
     * the other nullable setters below follow the same rule.
     */
    public JobSeekerJobListingSearch setSearchText(String txt) {
        if (txt != null) {
            put(SEARCH_TEXT_KEY, txt);
        } else {
            remove(SEARCH_TEXT_KEY);
        }
        return this;
    }

    /**
     * getBoolean yields false when the key is absent, so a search whose flag was never set reads
     * as not location based.
     */
    public Boolean isLocationBased() {
        return getBoolean(LOCATION_BASED_KEY);
    }

    public JobSeekerJobListingSearch setLocationBased(Boolean locationBased) {
        put(LOCATION_BASED_KEY, locationBased);
        return this;
    }

    public ParseGeoPoint getSearchLocation() {
        return getParseGeoPoint(SEARCH_LOCATION_KEY);
    }

    public JobSeekerJobListingSearch setSearchLocation(ParseGeoPoint searchLocation) {
        if (searchLocation != null) {
            put(SEARCH_LOCATION_KEY, searchLocation);
        } else {
            remove(SEARCH_LOCATION_KEY);
        }
        return this;
    }

    public String getSearchTextualLocation() {
        return getString(SEARCH_TEXTUAL_LOCATION_KEY);
    }

    public JobSeekerJobListingSearch setSearchTextualLocation(String txt) {
        if (txt != null) {
            put(SEARCH_TEXTUAL_LOCATION_KEY, txt);
        } else {
            remove(SEARCH_TEXTUAL_LOCATION_KEY);
        }
        return this;
    }

    /**
     * The stored int is mapped back through SearchLocationType.fromInteger; getInt gives 0 for an
     * absent key, which maps to Place.
     */
    public SearchLocationType getLocationType() {
        return SearchLocationType.fromInteger(getInt(LOCATION_TYPE_KEY));
    }

    /**
     * Private, so only createNewSearch and buildFromParcel set it; the enum's int value is stored,
     * not the enum itself.
     */
    private JobSeekerJobListingSearch setLocationType(SearchLocationType locationType) {
        if (locationType != null) {
            put(LOCATION_TYPE_KEY, locationType.getValue());
        } else {
            remove(LOCATION_TYPE_KEY);
        }
        return this;
    }

    public String getFriendlyName() {
        return getString(FRIENDLY_NAME_KEY);
    }

    public JobSeekerJobListingSearch setFriendlyName(String friendlyName) {
        if (friendlyName != null) {
            put(FRIENDLY_NAME_KEY, friendlyName);
        } else {
            remove(FRIENDLY_NAME_KEY);
        }
        return this;
    }

    public String getFriendlyNoJobEndingMessage() {
        return getString(FRIENDLY_NO_JOB_ENDING_MESSAGE_KEY);
    }

    public JobSeekerJobListingSearch setFriendlyNoJobEndingMessage(String txt) {
        if (txt != null) {
            put(FRIENDLY_NO_JOB_ENDING_MESSAGE_KEY, txt);
        } else {
            remove(FRIENDLY_NO_JOB_ENDING_MESSAGE_KEY);
        }
        return this;
    }

    public Integer getNumberOfSearches() {
        return getInt(NUMBER_OF_SEARCHES_KEY);
    }

    /**
     * Set how many times this search has been performed
     */
    private JobSeekerJobListingSearch setNumberOfSearches(Integer value) {
        put(NUMBER_OF_SEARCHES_KEY, value);
        return this;
    }

    /**
     * Adds one to the stored counter through Parse's increment operation, with no separate read
     * and rewrite of the value.
     */
    public JobSeekerJobListingSearch incrementNumberOfSearches() {
        increment(NUMBER_OF_SEARCHES_KEY);
        return this;
    }

    public JobListingFilter getFilter() {
        return new JobListingFilter(getSearchText(), getSearchLocation());
    }

    /**
     * location must not be null, since its type, geo point and description are read directly. The
     * friendly texts are built last because their builders read the search text back from this
     * object, so setSearchText must already have run.
     */
    public static JobSeekerJobListingSearch createNewSearch(String text, SearchLocation location) {
        JobSeekerJobListingSearch jobSeekerJobListingSearch = new JobSeekerJobListingSearch();
        jobSeekerJobListingSearch.setUser(ParseUser.getCurrentUser());
        jobSeekerJobListingSearch.setSearchText(text);
        jobSeekerJobListingSearch.setSearchLocation(location.getGeoPoint());
        jobSeekerJobListingSearch.setSearchTextualLocation(location.getDescription());
        // Place and Nearby searches count as location based; only AllLocations does not.
        jobSeekerJobListingSearch.setLocationBased(location.getType() != SearchLocationType.AllLocations);
        jobSeekerJobListingSearch.setLocationType(location.getType());
        jobSeekerJobListingSearch.setFriendlyName(jobSeekerJobListingSearch.buildFriendlyName(location));
        jobSeekerJobListingSearch.setFriendlyNoJobEndingMessage(jobSeekerJobListingSearch.buildFriendlyNoJobMesageEnding(location));

        return jobSeekerJobListingSearch;
    }

    /**
     * Text made only of whitespace counts as no text, so a search for "  " still gets the "All
     * Jobs" title.
     */
    private Boolean hasSearchText() {
        return getSearchText() != null && getSearchText().trim().length() > 0;
    }

    /**
     * Examples: text "nurse" with a Place whose short name is "Paris" gives "nurse near Paris"; no
     * text with AllLocations gives "All Jobs"; text "nurse" with AllLocations gives "nurse
     * anywhere".
     */
    private String buildFriendlyName(SearchLocation location) {
        Boolean hasText = hasSearchText();
        return String.format("%s%s",
                hasText ? getSearchText() : "All Jobs",
                buildLastPartOfTitle(location, hasText));
    }

    /**
     * Builds the phrase that ends a no-results message: text with Nearby gives "matching jobs
     * nearby", and no text with AllLocations gives just "jobs".
     */
    private String buildFriendlyNoJobMesageEnding(SearchLocation location) {
        Boolean hasText = hasSearchText();
        return String.format("%s%s",
                hasText ? "matching jobs" : "jobs",
                buildLastPartOfTitle(location, hasText));
    }

    /**
     * Shared suffix for both texts; " anywhere" is added only when there is search text, so a
     * text-less all-locations search stays "All Jobs" rather than "All Jobs anywhere".
     */
    private String buildLastPartOfTitle(SearchLocation location, Boolean hasText) {
        String txt = "";
        switch (location.getType()) {
            case Place:
                txt = " near " + location.getShortName();
                break;
            case Nearby:
                txt = " nearby";
                break;
            case AllLocations:
                txt = hasText ? " anywhere" : "";
                break;
        }
        return txt;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * made on the other, or every later value is read from the wrong bytes.
     */
    private static JobSeekerJobListingSearch buildFromParcel(Parcel in) {
        JobSeekerJobListingSearch jobSeekerJobListingSearch = new JobSeekerJobListingSearch();
        jobSeekerJobListingSearch.setObjectId(in.readString());

        // Only the user's object id travels in the parcel, so the user comes back as a pointer
        // with no other fields loaded.
        jobSeekerJobListingSearch.setUser(ParseUser.createWithoutData(ParseUser.class, in.readString()));
        jobSeekerJobListingSearch.setSearchText(in.readString());
        Boolean isLocationBased = in.readByte() != 0;
        jobSeekerJobListingSearch.setLocationBased(isLocationBased);
        // The two coordinates are present only when the flag byte was nonzero; reading them
        // unconditionally would shift every field that follows.
        if (isLocationBased) {
            ParseGeoPoint geoPoint = new ParseGeoPoint(in.readDouble(), in.readDouble());
            jobSeekerJobListingSearch.setSearchLocation(geoPoint);
        }
        jobSeekerJobListingSearch.setSearchTextualLocation(in.readString());
        jobSeekerJobListingSearch.setLocationType(SearchLocationType.fromInteger(in.readInt()));
        jobSeekerJobListingSearch.setFriendlyName(in.readString());
        jobSeekerJobListingSearch.setFriendlyNoJobEndingMessage(in.readString());
        jobSeekerJobListingSearch.setNumberOfSearches(in.readInt());

        return jobSeekerJobListingSearch;
    }

    /**
     * Both methods delegate to this class, so the framework can rebuild single searches and arrays
     * of them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public JobSeekerJobListingSearch createFromParcel(Parcel in) {
            return JobSeekerJobListingSearch.buildFromParcel(in);
        }

        @Override
        public JobSeekerJobListingSearch[] newArray(int size) {
            return new JobSeekerJobListingSearch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the layout buildFromParcel reads back. Latitude and longitude
     * follow the flag byte only when the search is location based.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getObjectId());
        parcel.writeString(getUser().getObjectId());
        parcel.writeString(getSearchText());
        parcel.writeByte((byte) (isLocationBased() ? 1 : 0));
        if (isLocationBased()) {
            parcel.writeDouble(getSearchLocation().getLatitude());
            parcel.writeDouble(getSearchLocation().getLongitude());
        }
        parcel.writeString(getSearchTextualLocation());
        parcel.writeInt(getLocationType().getValue());
        parcel.writeString(getFriendlyName());
        parcel.writeString(getFriendlyNoJobEndingMessage());
        parcel.writeInt(getNumberOfSearches());
    }

    /** Converts this search to a map of event data */
    public Map<String, Object> getEventData() {
        // Id, timestamps and the location-based flag are always put, even when null, as for an
        // object not yet saved; the other fields are added only when present. The user, the
        // no-results phrase and the search count are not included.
        Map<String, Object> eventData = new HashMap<String, Object>();

        eventData.put(OBJECT_ID_KEY, getObjectId());
        eventData.put(CREATED_AT_KEY, getCreatedAt());
        eventData.put(UPDATED_AT_KEY, getUpdatedAt());

        eventData.put(LOCATION_BASED_KEY, isLocationBased());
        if (getSearchText() != null) {
            eventData.put(SEARCH_TEXT_KEY, getSearchText());
        }

        if (getSearchLocation() != null) {
            Map<String, Object> geopointData = new HashMap<String, Object>();
            // The location is nested as {"coordinates": [latitude, longitude]}, latitude first.
            Double[] geopoint = {getSearchLocation().getLatitude(), getSearchLocation().getLongitude()};
            geopointData.put("coordinates", geopoint);

            eventData.put(SEARCH_LOCATION_KEY, geopointData);
        }

        if (getSearchTextualLocation() != null) {
            eventData.put(SEARCH_TEXTUAL_LOCATION_KEY, getSearchTextualLocation());
        }

        if (getLocationType() != null) {
            eventData.put(LOCATION_TYPE_KEY, getLocationType().getValue());
            // Both the numeric type and its lowercase name are sent, for example 1 and "nearby"
            // for a Nearby search.
            eventData.put("friendlySearchLocationType", getLocationType().getDescription());
        }

        if (getFriendlyName() != null) {
            eventData.put(FRIENDLY_NAME_KEY, getFriendlyName());
        }

        return eventData;
    }
}
