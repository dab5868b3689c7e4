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
     * Stores the raw id string under the same jobListing field that the other overload fills with
     * an object. getJobListing's cast expects the object form.
     */
    public void setJobListing(String jobListingId) {
        put("jobListing", jobListingId);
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
