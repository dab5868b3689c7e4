/*
 * Records the app's user-activity analytics through a Keen client, reached through a lazily
 * created shared instance. The constructor installs a global-properties evaluator, so that every
 * event also carries the platform and, when a Parse user is signed in, that user's identity
 * fields. Each public recording method builds a map from the objects' getEventData maps and passes
 * it to addEvent, which sends it asynchronously under an EventCollection name. Job-detail viewing
 * time needs startedViewingJobDetails to be called before finishedViewingJobDetails for the same
 * listing, because the two share the entry-time map.
 */
package com.evtaria.tribes.events;

import com.evtaria.tribes.jobs.filtering.JobSeekerJobListingSearch;
import com.evtaria.tribes.model.JobListing;
import com.evtaria.tribes.model.JobListingPhoto;
import com.evtaria.tribes.model.JobSeekerProfile;
import com.parse.ParseUser;

import io.keen.client.java.GlobalPropertiesEvaluator;
import io.keen.client.java.KeenClient;

import java.util.HashMap;
import java.util.Map;

public class EventManager {

    /**
     * Created on the first getSharedInstance call and reused afterwards.
     */
    private static EventManager sharedInstance;
    private KeenClient keenClient;
    private JobSeekerProfile jobSeekerProfile;
    /**
     * Start times keyed by listing objectId, in whole seconds. An entry stays after the finish
     * call, and a new start for the same listing overwrites it.
     */
    Map<String,Double> jobDetailsEntryTimes = new HashMap<String,Double>();
    private static final String LOG_TAG = "EventManager";

    /**
     * The evaluator is registered here, so it applies to every event that this client records,
     * whichever method adds it.
     */
    public EventManager(KeenClient client) {
        keenClient = client;
        registerGlobalProperties();
    }

    /**
     * The first call wraps the Keen library's own shared client, and later calls return that same
     * manager.
     */
    public static EventManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new EventManager(KeenClient.client());
        }
        return sharedInstance;
    }

    private JobSeekerProfile getJobSeekerProfile() {
        return jobSeekerProfile;
    }

    private EventManager setJobSeekerProfile(JobSeekerProfile profile) {
        jobSeekerProfile = profile;
        return this;
    }

    private void registerGlobalProperties() {
        GlobalPropertiesEvaluator evaluator = new GlobalPropertiesEvaluator() {
            @Override
            public Map<String, Object> getGlobalProperties(String eventCollection) {
                // The map is rebuilt on each call, so the user fields reflect whoever is signed in
                // when the event is recorded.
                Map<String,Object> props = new HashMap<String,Object>();

                ParseUser user = ParseUser.getCurrentUser();
                // With nobody signed in, the "user" key is left out entirely rather than set to
                // null; "email" is likewise added only when the user object has one.
                if (user != null) {
                    Map<String,Object> userData = new HashMap<String,Object>();
                    userData.put("objectId", user.getObjectId());
                    userData.put("updatedAt", user.getUpdatedAt());
                    userData.put("createdAt", user.getCreatedAt());
                    if (user.has("email")) {
                        userData.put("email", user.getString("email"));
                    }
                    props.put("user", userData);
                }

                props.put("platform", "Android");

                return props;
            }
        };
        keenClient.setGlobalPropertiesEvaluator(evaluator);
    }

    public void startedViewingJobDetails(JobListing jobListing)
    {
        jobDetailsEntryTimes.put(jobListing.getObjectId(), getCurrentTimeInSeconds());
    }

    public void finishedViewingJobDetails(JobListing jobListing, Double percentageScrolled)
    {
        // A finish with no matching start records nothing, because there is no time to measure
        // from.
        if (jobDetailsEntryTimes.containsKey(jobListing.getObjectId())) {
            Double entryTime = jobDetailsEntryTimes.get(jobListing.getObjectId());
            Double currentTime = getCurrentTimeInSeconds();
            // Example: an entry at 1000.0 and a finish at 1042.0 send a timeSpent of 42.0.
            viewedJobDetails(jobListing, currentTime - entryTime, percentageScrolled);
        }
    }

    private Double getCurrentTimeInSeconds() {
       // The long division truncates before the conversion, so the value is whole seconds, e.g.
       // 1234567 ms gives 1234.0; durations therefore lose up to a second.
       return Double.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Public, so a caller that measured the duration itself can record it without the start/finish
     * pair.
     */
    public void viewedJobDetails(JobListing jobListing, Double duration, Double percentageScrolled) {

        Map<String,Object> event = new HashMap<String,Object>();

        event.put("jobListing", jobListing.getEventData());
        event.put("timeSpent", duration);
        event.put("percentageScrolled", percentageScrolled);

        addEvent(event, EventCollection.ViewedJobDetails);
    }

    public void sharedAJob(JobListing jobListing, String shareMethod) {

        Map<String,Object> event = new HashMap<String,Object>();

        event.put("jobListing", jobListing.getEventData());
        event.put("method", shareMethod);

        addEvent(event, EventCollection.SharedAJob);
    }

    public void viewedNextPhoto(JobListingPhoto jobListingPhoto, JobListing jobListing) {

        Map<String,Object> event = new HashMap<String,Object>();

        event.put("jobListingPhoto", jobListingPhoto.getEventData());
        event.put("jobListing", jobListing.getEventData());

        addEvent(event, EventCollection.ViewedNextPhoto);
    }

    public void performedJobSearch(JobSeekerJobListingSearch search) {

        Map<String,Object> event = new HashMap<String,Object>();

        event.put("search", search.getEventData());

        addEvent(event, EventCollection.PerformedJobSearch);
    }

    /**
     * Sent under the started-video-application collection; completed tells whether the submission
     * finished.
     */
    public void startedVideoIntroduction(JobListing jobListing, Boolean completed) {

        Map<String,Object> event = new HashMap<String,Object>();

        event.put("jobListing", jobListing.getEventData());
        event.put("completed", completed);

        addEvent(event, EventCollection.StartedVideoApplication);
    }

    private void addEvent(Map<String,Object> event, EventCollection eventCollection)
    {
        // Returns without waiting; the collection's string value, not the constant's name, is the
        // name the event is recorded under.
        keenClient.addEventAsync(eventCollection.getValue(), event);
    }
}
