package com.evtaria.tribes;

import com.evtaria.tribes.model.JobListing;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the job listings the user has picked, by objectId, so the detail screen can show them
 * without fetching them again.
 */
public class CacheManager {
    private static final Map<String, JobListing> jobListings = new HashMap<String, JobListing>();

    /**
     * Null when no listing was put under this id.
     */
    public static JobListing getJobListing(String objectId) {
        return jobListings.get(objectId);
    }

    public static void putJobListing(JobListing jobListing) {
        jobListings.put(jobListing.getObjectId(), jobListing);
    }
}
