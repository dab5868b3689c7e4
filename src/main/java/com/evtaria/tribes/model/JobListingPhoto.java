/*
 * Wraps a stored photo attached to a job listing, giving access to the original file, a resized
 * file and an integer display order. getEventData builds the same kind of map as JobListing: the
 * id and timestamps every time, and the display order only when that field is stored.
 */
package com.evtaria.tribes.model;

import com.evtaria.tribes.events.EventDataSource;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ParseClassName("JobListingPhoto")
public class JobListingPhoto extends ParseObject implements EventDataSource {
    public static final String PHOTO_KEY = "photo";
    public static final String RESIZED_PHOTO_KEY = "resizedPhoto";
    public static final String DISPLAY_ORDER_KEY = "displayOrder";
    public static final String CREATED_AT_KEY = "createdAt";
    public static final String UPDATED_AT_KEY = "updatedAt";
    public static final String OBJECT_ID_KEY = "objectId";

    public ParseFile getPhoto() {
        return getParseFile(PHOTO_KEY);
    }

    public ParseFile getResizedPhoto() {
        return getParseFile(RESIZED_PHOTO_KEY);
    }

    public int getDisplayOrder() {
        return getInt(DISPLAY_ORDER_KEY);
    }

    @Override
    public Map<String, Object> getEventData() {
        Map<String, Object> eventData = new HashMap<>();

        // Standard parse objectIds, and date info
        eventData.put(OBJECT_ID_KEY, getObjectId());
        eventData.put(CREATED_AT_KEY, getCreatedAt());
        eventData.put(UPDATED_AT_KEY, getUpdatedAt());

        // The JSONObject.NULL check is true for both a missing value and an explicit JSON null, so
        // the display order is reported only when one was saved.
        if (!JSONObject.NULL.equals(get(DISPLAY_ORDER_KEY))) {
            eventData.put(DISPLAY_ORDER_KEY, getDisplayOrder());
        }

        return eventData;
    }
}
