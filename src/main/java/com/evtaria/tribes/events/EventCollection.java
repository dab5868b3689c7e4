/*
 * Maps each kind of analytics event to the collection name it is recorded under, so that a
 * constant such as SharedAJob is sent as "shared-a-job".
 */
package com.evtaria.tribes.events;

public enum EventCollection {
    ViewedNextPhoto("viewed-next-photo"),
    ViewedJobDetails("viewed-job-details"),
    PerformedJobSearch("performed-job-search"),
    StartedVideoApplication("started-video-application"),
    SharedAJob("shared-a-job");

    private String value;

    EventCollection(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
