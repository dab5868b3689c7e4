/*
 * Stores a job seeker's location as free text and an optional geo point, plus flags for pending
 * processing and visibility and the source it was gathered from. Its setters return the object so
 * calls can be chained. shouldShow combines the visibility flag, the text and the source to decide
 * whether the location is displayed.
 */
package com.evtaria.tribes.model;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

@ParseClassName("JobSeekerLocation")
public class JobSeekerLocation extends ParseObject {
    public static final String TEXTUAL_LOCATION_KEY = "textualLocation";
    public static final String PHYSICAL_LOCATION_KEY = "physicalLocation";
    public static final String REQUIRES_PROCESSING_KEY = "requiresProcessing";
    public static final String GATHERED_FROM_KEY = "gatheredFrom";
    public static final String HIDDEN_KEY = "hidden";

    public String getTextualLocation() {
        return getString(TEXTUAL_LOCATION_KEY);
    }

    public JobSeekerLocation setTextualLocation(String textualLocation) {
        put(TEXTUAL_LOCATION_KEY, textualLocation);
        return this;
    }

    public ParseGeoPoint getPhysicalLocation() {
        return getParseGeoPoint(PHYSICAL_LOCATION_KEY);
    }

    public JobSeekerLocation setPhysicalLocation(ParseGeoPoint physicalLocation) {
        // A null point removes the field instead of storing null, so getPhysicalLocation then
        // reports it as absent.
        if (physicalLocation != null) {
            put(PHYSICAL_LOCATION_KEY, physicalLocation);
        } else {
            remove(PHYSICAL_LOCATION_KEY);
        }

        return this;
    }

    public boolean getRequiresProcessing() {
        return getBoolean(REQUIRES_PROCESSING_KEY);
    }

    public JobSeekerLocation setRequiresProcessing(boolean requiresProcessing) {
        put(REQUIRES_PROCESSING_KEY, requiresProcessing);
        return this;
    }

    public JobSeekerLocationSourceType getSourceType() {
        // fromInteger converts the stored number, and setSourceType stores getValue, so the two
        // round-trip.
        return JobSeekerLocationSourceType.fromInteger(getInt(GATHERED_FROM_KEY));
    }

    public JobSeekerLocation setSourceType(JobSeekerLocationSourceType sourceType) {
        put(GATHERED_FROM_KEY, sourceType.getValue());
        return this;
    }

    public boolean isHidden() {
        return getBoolean(HIDDEN_KEY);
    }

    public JobSeekerLocation setHidden(boolean hidden) {
        put(HIDDEN_KEY, hidden);
        return this;
    }

    public boolean shouldShow() {
        // A location is shown only when it is not hidden, its text is non-null and non-empty, and
        // its source is not Intercom; a geo point alone is not enough.
        return !isHidden()
                && getTextualLocation() != null
                && !getTextualLocation().isEmpty()
                && getSourceType() != JobSeekerLocationSourceType.Intercom;
    }
}
