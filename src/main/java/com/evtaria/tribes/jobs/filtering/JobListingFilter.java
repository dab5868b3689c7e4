package com.evtaria.tribes.jobs.filtering;

import com.evtaria.tribes.model.JobListing;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;

import java.util.Arrays;

/**
 * The job listing query of a search: every word of the text, and when a point is given, nearness
 * to it.
 */
public class JobListingFilter {
    public static final double SEARCH_RADIUS_KILOMETERS = 50;

    private final String mText;
    private final ParseGeoPoint mPoint;

    public JobListingFilter(String text, ParseGeoPoint point) {
        mText = text;
        mPoint = point;
    }

    /**
     * The default query, narrowed to listings whose search words hold each lower-cased word of the
     * text and, with a point, whose physical location lies within SEARCH_RADIUS_KILOMETERS of it.
     */
    public ParseQuery<JobListing> getQuery() {
        ParseQuery<JobListing> query = JobListing.getDefaultQuery();
        if (mText != null && mText.trim().length() > 0) {
            query.whereContainsAll(JobListing.SEARCH_WORDS_KEY,
                    Arrays.asList(mText.trim().toLowerCase().split("\\s+")));
        }
        if (mPoint != null) {
            query.whereWithinKilometers(JobListing.PHYSICAL_LOCATION_KEY, mPoint,
                    SEARCH_RADIUS_KILOMETERS);
        }
        return query;
    }
}
