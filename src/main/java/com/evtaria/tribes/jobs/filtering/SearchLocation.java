/*
 * Describes where a job search should look, in one of three forms picked by constructor: a named
 * place from autocomplete, a given current position, or everywhere. All setters are private, so
 * the fields are fixed once a constructor has run, and JobSeekerJobListingSearch.createNewSearch
 * reads them to fill a saved search. Instances also pass between Android components as Parcels.
 */
package com.evtaria.tribes.jobs.filtering;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtaria.tribes.common.GooglePlacesAutocompletePlace;
import com.parse.ParseGeoPoint;

public class SearchLocation implements Parcelable {
    private String mReference;
    public String getReference() {
        return mReference;
    }
    private SearchLocation setReference(String mReference) {
        this.mReference = mReference;
        return this;
    }

    private String mDescription;
    public String getDescription() {
        return mDescription;
    }
    private SearchLocation setDescription(String mDescription) {
        this.mDescription = mDescription;
        return this;
    }

    private String mShortName;
    public String getShortName() {
        return mShortName;
    }
    private SearchLocation setShortName(String mShortName) {
        this.mShortName = mShortName;
        return this;
    }

    private ParseGeoPoint mGeoPoint;
    public ParseGeoPoint getGeoPoint() {
        return mGeoPoint;
    }
    private SearchLocation setGeoPoint(ParseGeoPoint mGeoPoint) {
        this.mGeoPoint = mGeoPoint;
        return this;
    }

    private SearchLocationType mType;
    public SearchLocationType getType() {
        return mType;
    }
    private SearchLocation setType(SearchLocationType mType) {
        this.mType = mType;
        return this;
    }

    public SearchLocation(
            GooglePlacesAutocompletePlace place) {
        // The place must not be null; its id, description, short name and geo point are copied in
        // as given.
        setReference(place.getPlaceId());
        setDescription(place.getDescription());
        setShortName(place.getShortName());
        setGeoPoint(place.getGeoPoint());
        setType(SearchLocationType.Place);
    }

    /** SEARCH Location for all Locations **/
    public SearchLocation() {
        // The type is set first because the reference is derived from it, giving "alllocations".
        // No short name or geo point is set, so both stay null.
        setType(SearchLocationType.AllLocations);
        setReference(getType().getDescription());
        setDescription("All Locations");
    }

    /** SEARCH Location for nearby current location**/
    public SearchLocation(ParseGeoPoint geoPoint) {
        setType(SearchLocationType.Nearby);
        // The reference becomes "nearby"; the geo point is stored as given, so a null argument
        // leaves this location without coordinates.
        setReference(getType().getDescription());
        setDescription("Near my current location");
        setShortName("Nearby");
        setGeoPoint(geoPoint);
    }

    public SearchLocation(Parcel in) {
        // Reads in the same order writeToParcel writes; coordinates are read only when the
        // presence byte is nonzero.
        setReference(in.readString());
        setDescription(in.readString());
        setShortName(in.readString());
        if (in.readByte() != 0) {
            ParseGeoPoint geoPoint = new ParseGeoPoint(in.readDouble(), in.readDouble());
            setGeoPoint(geoPoint);
        }
        setType(SearchLocationType.fromInteger(in.readInt()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getReference());
        parcel.writeString(getDescription());
        parcel.writeString(getShortName());
        // A 1 or 0 byte marks whether coordinates follow, so an all-locations search, which has no
        // geo point, can still be written and read back.
        if (getGeoPoint() != null) {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(getGeoPoint().getLatitude());
            parcel.writeDouble(getGeoPoint().getLongitude());
        } else {
            parcel.writeByte((byte) 0);
        }
        // Each constructor sets a type, so getType is not null here.
        parcel.writeInt(getType().getValue());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public SearchLocation createFromParcel(Parcel in) {
            return new SearchLocation(in);
        }

        @Override
        public SearchLocation[] newArray(int size) {
            return new SearchLocation[size];
        }
    };
}
