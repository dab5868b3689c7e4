/*
 * Wraps a job seeker's stored profile linked to a user: contact details, bio, skills, profile
 * images, a location pointer, and relations to work and education history. getQueryForCurrentUser
 * finds the current user's profile with its location included. The newChild factories create
 * history and location records that copy the profile's ACL, so they get the same access rules.
 * getFullName and shouldShowLocation derive display values, and getEventData flattens the set
 * fields and location coordinates into a map.
 */
package com.evtaria.tribes.model;

import com.evtaria.tribes.events.EventDataSource;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ParseClassName("JobSeekerProfile")
public class JobSeekerProfile extends ParseObject implements EventDataSource {
    public static final String USER_KEY = "user";
    public static final String FIRST_NAME_KEY = "firstName";
    public static final String LAST_NAME_KEY = "lastName";
    public static final String TITLE_KEY = "title";
    public static final String EMAIL_ADDRESS_KEY = "emailAddress";
    public static final String PHONE_NUMBER_KEY = "phoneNumber";
    public static final String SHORT_BIO_KEY = "shortBio";
    public static final String EDUCATION_HISTORY_KEY = "educationHistory";
    public static final String WORK_HISTORY_KEY = "workHistory";
    public static final String SKILLS_KEY = "skills";
    public static final String PROFILE_IMAGE_FULL_RES_KEY = "profileImageFullRes";
    public static final String PROFILE_IMAGE_RESIZED_KEY = "profileImageResized";
    public static final String LOCATION_KEY = "location";
    public static final String CREATED_AT_KEY = "createdAt";
    public static final String UPDATED_AT_KEY = "updatedAt";
    public static final String OBJECT_ID_KEY = "objectId";

    public ParseUser getUser() {
        return getParseUser(USER_KEY);
    }

    public JobSeekerProfile setUser(ParseUser user) {
        put(USER_KEY, user);
        return this;
    }

    public String getFirstName() {
        return getString(FIRST_NAME_KEY);
    }

    public JobSeekerProfile setFirstName(String firstName) {
        put(FIRST_NAME_KEY, firstName);
        return this;
    }

    public String getLastName() {
        return getString(LAST_NAME_KEY);
    }

    public JobSeekerProfile setLastName(String lastName) {
        put(LAST_NAME_KEY, lastName);
        return this;
    }

    public String getTitle() {
        return getString(TITLE_KEY);
    }

    public JobSeekerProfile setTitle(String title) {
        put(TITLE_KEY, title);
        return this;
    }

    public String getEmailAddress() {
        return getString(EMAIL_ADDRESS_KEY);
    }

    public JobSeekerProfile setEmailAddress(String emailAddress) {
        put(EMAIL_ADDRESS_KEY, emailAddress);
        return this;
    }

    public String getPhoneNumber() {
        return getString(PHONE_NUMBER_KEY);
    }

    public JobSeekerProfile setPhoneNumber(String phoneNumber) {
        put(PHONE_NUMBER_KEY, phoneNumber);
        return this;
    }

    public String getShortBio() {
        return getString(SHORT_BIO_KEY);
    }

    public JobSeekerProfile setShortBio(String shortBio) {
        put(SHORT_BIO_KEY, shortBio);
        return this;
    }

    public List<String> getSkills() {
        return getList(SKILLS_KEY);
    }

    public JobSeekerProfile setSkills(List<String> skills) {
        put(SKILLS_KEY, skills);
        return this;
    }

    public ParseFile getProfileImageResized() {
        return getParseFile(PROFILE_IMAGE_RESIZED_KEY);
    }

    public JobSeekerProfile setProfileImageFullRes(ParseFile profileImage) {
        put(PROFILE_IMAGE_FULL_RES_KEY, profileImage);
        return this;
    }

    /**
     * Work and education history are relations, not embedded lists, so their records are read
     * through the relation's query and linked with the relation's add.
     */
    public ParseRelation<JobSeekerWorkHistory> getWorkHistory() {
        return getRelation(WORK_HISTORY_KEY);
    }

    public ParseRelation<JobSeekerEducationHistory> getEducationHistory() {
        return getRelation(EDUCATION_HISTORY_KEY);
    }

    /**
     * getQueryForCurrentUser includes this pointer, so the location it returns carries its fields.
     */
    public JobSeekerLocation getLocation() {
        return (JobSeekerLocation) getParseObject(LOCATION_KEY);
    }

    public JobSeekerProfile setLocation(JobSeekerLocation location) {
        put(LOCATION_KEY, location);
        return this;
    }

    /**
     * Falls back step by step: both names joined by a space, then whichever one is set, then the
     * placeholder "Your name"; a profile with only a last name gives that last name alone.
     */
    public String getFullName() {
        String firstName = getFirstName();
        String lastName = getLastName();

        return (firstName != null && lastName != null)
                ? String.format("%s %s", firstName, lastName)
                : (firstName != null)
                ? firstName
                : (lastName != null)
                ? lastName
                : "Your name";
    }

    /**
     * Checks the pointer first, so a profile without a location returns false instead of calling
     * shouldShow on null.
     */
    public boolean shouldShowLocation() {
        return getLocation() != null && getLocation().shouldShow();
    }

    public static ParseQuery<JobSeekerProfile> getQueryForCurrentUser() {
        ParseQuery<JobSeekerProfile> query = ParseQuery.getQuery(JobSeekerProfile.class);
        ParseUser currentUser = ParseUser.getCurrentUser();
        // Filters by the logged-in user's pointer; with CACHE_THEN_NETWORK a find callback may run
        // twice, first with cached results and then with fresh network results.
        query.whereEqualTo(JobSeekerProfile.USER_KEY, currentUser);
        query.include(JobSeekerProfile.LOCATION_KEY);
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);

        return query;
    }

    /**
     * Creates an unsaved record with the profile's access rules; nothing is saved or added to the
     * workHistory relation here.
     */
    public JobSeekerWorkHistory newChildJobSeekerWorkHistoryObject() {
        JobSeekerWorkHistory workHistory = new JobSeekerWorkHistory();

        // Set current ACL to be that of the job seeker profile
        workHistory.setACL(getACL());

        return workHistory;
    }

    /**
     * Follows the same pattern for education entries, and nothing is saved or linked here either.
     */
    public JobSeekerEducationHistory newChildJobSeekerEducationHistoryObject() {
        JobSeekerEducationHistory educationHistory = new JobSeekerEducationHistory();

        // Set current ACL to be that of the job seeker profile
        educationHistory.setACL(getACL());

        return educationHistory;
    }

    /**
     * Also copies the ACL, so a location later passed to setLocation has the same access rules as
     * the profile.
     */
    public JobSeekerLocation newChildJobSeekerLocationObject() {
        JobSeekerLocation location = new JobSeekerLocation();

        location.setACL(getACL());
        return location;
    }

    /**
     * The id and timestamps are written unconditionally, so they appear as keys even when their
     * values are null.
     */
    @Override
    public Map<String, Object> getEventData() {
        Map<String, Object> eventData = new HashMap<>();

        // Standard parse objectIds, and date info
        eventData.put(OBJECT_ID_KEY, getObjectId());
        eventData.put(CREATED_AT_KEY, getCreatedAt());
        eventData.put(UPDATED_AT_KEY, getUpdatedAt());

        // Optional properties are only included when set

        if (getFirstName() != null) {
            eventData.put(FIRST_NAME_KEY, getFirstName());
        }

        if (getLastName() != null) {
            eventData.put(LAST_NAME_KEY, getLastName());
        }

        if (getTitle() != null) {
            eventData.put(TITLE_KEY, getTitle());
        }

        if (getEmailAddress() != null) {
            eventData.put(EMAIL_ADDRESS_KEY, getEmailAddress());
        }

        if (getPhoneNumber() != null) {
            eventData.put(PHONE_NUMBER_KEY, getPhoneNumber());
        }

        if (getShortBio() != null) {
            eventData.put(SHORT_BIO_KEY, getShortBio());
        }

        if (getSkills() != null) {
            eventData.put(SKILLS_KEY, getSkills());
        }

        // Only the location's geo point is reported, wrapped as a map whose coordinates array
        // holds latitude then longitude; a location with only text adds nothing.
        JobSeekerLocation location = getLocation();
        if (location != null) {
            if (location.getPhysicalLocation() != null) {
                Map<String, Object> geoPointMap = new HashMap<>();
                Double[] coordinates = {location.getPhysicalLocation().getLatitude(), location.getPhysicalLocation().getLongitude()};
                geoPointMap.put("coordinates", coordinates);

                eventData.put(LOCATION_KEY, geoPointMap);
            }
        }

        return eventData;
    }
}
