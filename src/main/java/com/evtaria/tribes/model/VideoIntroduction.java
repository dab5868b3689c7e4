package com.evtaria.tribes.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("VideoIntroduction")
public class VideoIntroduction extends ParseObject {
    public JobListing getJobListing() {
        return (JobListing) get("jobListing");
    }

    public void setJobListing(JobListing jobListing) {
        put("jobListing", jobListing);
    }

    /**
     * Stores a pointer to the listing with this id under the same jobListing field that the other
     * overload fills, so getJobListing reads it back as a JobListing.
     */
    public void setJobListing(String jobListingId) {
        put("jobListing", JobListing.createWithoutData(JobListing.class, jobListingId));
    }

    public void setJobSeekerProfile(ParseObject jobSeekerProfile) {
        put("jobSeekerProfile", jobSeekerProfile);
    }

    public ParseFile getVideo() {
        return getParseFile("video");
    }

    public void setVideo(ParseFile video) {
        put("video", video);
    }

    public ParseFile getVideoPreview() {
        return getParseFile("videoPreview");
    }

    public void setVideoPreview(ParseFile videoPreview) {
        put("videoPreview", videoPreview);
    }
}
