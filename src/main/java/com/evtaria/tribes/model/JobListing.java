/*
 * Wraps a stored job listing record with typed getters, and turns raw salary, team size, dates and
 * type codes into display strings. Several getters choose between the listing's own field and its
 * linked Company. The uses-company flags pick the name and team size, and the location getters
 * fall back to the company only when the listing's own value is null. getDefaultQuery loads active
 * listings with the company pointer included, so those fallbacks can read company fields.
 * getEventData flattens the fields that are present into a map.
 */
package com.evtaria.tribes.model;

import com.evtaria.tribes.events.EventDataSource;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// Job listings represent a single participating company's job openings
// on the site
@ParseClassName("JobListing")
public class JobListing extends ParseObject implements EventDataSource {
    public static final String TITLE_KEY = "title";
    public static final String ROLE_DESCRIPTION_KEY = "roleDescription";
    public static final String SKILLS_KEY = "skills";
    public static final String COMPANY_KEY = "company";
    public static final String COMPANY_NAME_KEY = "companyName";
    public static final String TEAM_SIZE_KEY = "teamSize";
    public static final String PHOTOS_KEY = "photos";
    public static final String PERKS_KEY = "perks";
    public static final String ACTIVE_KEY = "active";
    public static final String ANNUAL_SALARY_KEY = "annualSalary";
    public static final String HOURLY_RATE_KEY = "hourlyRate";
    public static final String TYPE_KEY = "type";
    public static final String SEARCH_WORDS_KEY = "searchWords";
    public static final String USES_COMPANY_NAME_KEY = "usesCompanyName";
    public static final String USES_COMPANY_TEAM_SIZE_KEY = "usesCompanyTeamSize";
    public static final String USES_COMPANY_LOCATION_KEY = "usesCompanyLocation";
    public static final String USES_COMPANY_LOGO_KEY = "usesCompanyLogo";
    public static final String COMPANY_LOGO_RESIZED_KEY = "usesCompanyName";
    public static final String TEXTUAL_LOCATION_KEY = "textualLocation";
    public static final String PHYSICAL_LOCATION_KEY = "physicalLocation";
    public static final String CREATED_AT_KEY = "createdAt";
    public static final String UPDATED_AT_KEY = "updatedAt";
    public static final String OBJECT_ID_KEY = "objectId";

    public String getTitle() {
        return getString(TITLE_KEY);
    }

    public String getRoleDescription() {
        return getString(ROLE_DESCRIPTION_KEY);
    }

    public List<String> getSkills() {
        return getList(SKILLS_KEY);
    }

    public Company getCompany() {
        return (Company) getParseObject(COMPANY_KEY);
    }

    public ParseRelation<JobListingPhoto> getPhotos() {
        return getRelation(PHOTOS_KEY);
    }

    public ParseRelation<JobPerk> getPerks() {
        return getRelation(PERKS_KEY);
    }

    public Integer getAnnualSalary() {
        return getInt(ANNUAL_SALARY_KEY);
    }

    public Integer getHourlyRate() {
        return getInt(HOURLY_RATE_KEY);
    }

    /**
     * Each flag decides whether the matching getter reads the linked Company instead of the
     * listing's own field; getCompanyName and getTeamSize consult them.
     */
    public Boolean usesCompanyName() {return getBoolean(USES_COMPANY_NAME_KEY); }

    public Boolean usesCompanyTeamSize() {return getBoolean(USES_COMPANY_TEAM_SIZE_KEY); }

    public Boolean usesCompanyLocation() {return getBoolean(USES_COMPANY_LOCATION_KEY); }

    public Boolean usesCompanyLogo() {return getBoolean(USES_COMPANY_LOGO_KEY); }

    /**
     * Uses the company's name only when the flag is set and a company is linked; otherwise,
     * including when the flag is set but no company exists, it reads the listing's own companyName
     * field.
     */
    public String getCompanyName() {
        return usesCompanyName() && getCompany() != null ? getCompany().getName() : getString(COMPANY_NAME_KEY);
    }

    public Integer getTeamSize() {
        return usesCompanyTeamSize() && getCompany() != null ? getCompany().getTeamSize() : getInt(TEAM_SIZE_KEY);
    }

    /**
     * JSONObject.NULL.equals is true both for a missing value and for an explicit JSON null, so
     * annual salary wins when present, hourly rate comes next, and "Competitive" covers neither.
     * Annual salary is shown in thousands by integer division: 85500 / 1000 = 85 gives "$85k", and
     * an hourly rate of 40 gives "$40/hr".
     */
    public String getFriendlySalary() {
        return !JSONObject.NULL.equals(get(ANNUAL_SALARY_KEY))
                ? String.format("$%dk", getInt(ANNUAL_SALARY_KEY) / 1000)
                : !JSONObject.NULL.equals(get(HOURLY_RATE_KEY))
                    ? String.format("$%d/hr", getInt(HOURLY_RATE_KEY))
                    : "Competitive";
    }

    /**
     * True exactly in the two cases where getFriendlySalary prints a figure instead of
     * "Competitive".
     */
    public boolean isSalaryProvided() {
        return (!JSONObject.NULL.equals(get(ANNUAL_SALARY_KEY))) || (!JSONObject.NULL.equals(get(HOURLY_RATE_KEY)));
    }

    /**
     * Returns "Rate" whenever annual salary is absent, including when no hourly rate exists
     * either, so it only matches a real figure when isSalaryProvided is true.
     */
    public String getFriendlyPayDescription() {
        return !JSONObject.NULL.equals(get(ANNUAL_SALARY_KEY))
                ? "Salary"
                : "Rate";
    }


    /**
     * Buckets the effective team size from getTeamSize: below 20 is Smallish, 20 to 99 is Medium,
     * and 100 and up is Big, so 19 gives Smallish and 100 gives Big.
     */
    public String getFriendlyTeamSize() {
        int teamSize = getTeamSize();

        return teamSize < 20 ? "Smallish" : teamSize < 100 ? "Medium" : "Big";
    }

    /**
     * Formats the creation date as the unpadded day of month followed by the locale's abbreviated
     * month name.
     */
    public String getFriendlyCreatedAt() {
        return String.format("%1$te %1$tb", getCreatedAt());
    }

    public String getFriendlyRelativeDate() {
        Date now = new Date();
        Date createdAt = getCreatedAt();

        // Integer division drops partial days, so 47 hours counts as 1 day and gives "1 day ago",
        // while anything under 24 hours reads "0 days ago".
        long daysAgo = (now.getTime()- createdAt.getTime()) / 1000 / 60 / 60 / 24;
        if (daysAgo == 1) {
            return "1 day ago";
        } else {
            return String.format("%d days ago", daysAgo);
        }
    }

    /**
     * Maps the stored integer by position in JobListingType; numbers past the last constant yield
     * null.
     */
    public JobListingType getJobType() {
        return JobListingType.fromInteger(getInt(TYPE_KEY));
    }

    public ParseGeoPoint getPhysicalLocation() {
        return getParseGeoPoint(PHYSICAL_LOCATION_KEY);
    }

    public String getTextualLocation() {
        return getString(TEXTUAL_LOCATION_KEY);
    }

    // Gets physical location if present, otherwise company's
    public ParseGeoPoint getMostSpecificPhysicalLocation() {
        return getPhysicalLocation() != null
                ? getPhysicalLocation()
                : getCompany() != null
                    ? getCompany().getPhysicalLocation()
                    : null;
    }

    // Gets textual location if present, otherwise company's
    public String getMostSpecificTextualLocation() {
        return getTextualLocation() != null
                ? getTextualLocation()
                : getCompany() != null
                    ? getCompany().getTextualLocation()
                    : null;
    }

    public static ParseQuery<JobListing> getDefaultQuery() {
        ParseQuery<JobListing> query = ParseQuery.getQuery(JobListing.class);
        // Including the company pointer returns the Company data with each listing, which the
        // company-based getters and location fallbacks read; results are limited to active
        // listings, newest first.
        query.include(COMPANY_KEY);
        query.orderByDescending(CREATED_AT_KEY);
        query.whereEqualTo(ACTIVE_KEY, true);
        return query;
    }

    @Override
    public Map<String, Object> getEventData() {
        Map<String, Object> eventData = new HashMap<>();

        // Standard parse objectIds, and date info
        eventData.put(OBJECT_ID_KEY, getObjectId());
        eventData.put(CREATED_AT_KEY, getCreatedAt());
        eventData.put(UPDATED_AT_KEY, getUpdatedAt());

        if (getTitle() != null) {
            eventData.put(TITLE_KEY, getTitle());
        }

        if (getRoleDescription() != null) {
            eventData.put(ROLE_DESCRIPTION_KEY, getRoleDescription());
        }

        if (getSkills() != null) {
            eventData.put(SKILLS_KEY, getSkills());
        }

        // Pay fields are copied only when actually stored, using the same JSONObject.NULL test as
        // getFriendlySalary, so absent ones are left out of the map.
        if (!JSONObject.NULL.equals(get(ANNUAL_SALARY_KEY))) {
            eventData.put(ANNUAL_SALARY_KEY, getAnnualSalary());
        }

        if (!JSONObject.NULL.equals(get(HOURLY_RATE_KEY))) {
            eventData.put(HOURLY_RATE_KEY, getHourlyRate());
        }

        // Records both the numeric code and its readable label, the label under friendlyType.
        if (getJobType() != null) {
            JobListingType jobType = getJobType();

            eventData.put(TYPE_KEY, jobType.getValue());

            if (jobType.getDescription() != null) {
                eventData.put("friendlyType", jobType.getDescription());
            }

        }

        // The geo point is written as a map whose coordinates array holds latitude first, then
        // longitude.
        if (getPhysicalLocation() != null) {
            Map<String, Object> location = new HashMap<>();
            Double[] coordinates = {getPhysicalLocation().getLatitude(), getPhysicalLocation().getLongitude()};
            location.put("coordinates", coordinates);

            eventData.put(PHYSICAL_LOCATION_KEY, location);
        }

        if (getTextualLocation() != null) {
            eventData.put(TEXTUAL_LOCATION_KEY, getTextualLocation());
        }

        return eventData;
    }
}
