/*
 * Holds one education entry of a job seeker: the institution, the degree title and the start and
 * end dates. Its setters return the object so calls can be chained, and getFriendlyDateRange turns
 * the dates into one display string.
 */
package com.evtaria.tribes.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("JobSeekerEducationHistory")
public class JobSeekerEducationHistory extends ParseObject {

    public static final String DEGREE_TITLE_KEY = "degreeTitle";
    public static final String START_DATE_KEY = "startDate";
    public static final String END_DATE_KEY = "endDate";
    public final String INSTITUTION_NAME_KEY = "institutionName";

    public String getInstitutionName() {
        return getString(INSTITUTION_NAME_KEY);
    }

    public JobSeekerEducationHistory setInstitutionName(String institutionName) {
        put(INSTITUTION_NAME_KEY, institutionName);
        return this;
    }

    public String getDegreeTitle() {
        return getString(DEGREE_TITLE_KEY);
    }

    public JobSeekerEducationHistory setDegreeTitle(String degreeTitle) {
        put(DEGREE_TITLE_KEY, degreeTitle);
        return this;
    }

    public Date getStartDate() {
        return getDate(START_DATE_KEY);
    }

    public JobSeekerEducationHistory setStartDate(Date startDate) {
        put(START_DATE_KEY, startDate);
        return this;
    }

    public Date getEndDate() {
        return getDate(END_DATE_KEY);
    }

    public JobSeekerEducationHistory setEndDate(Date endDate) {
        put(END_DATE_KEY, endDate);
        return this;
    }

    /**
     * Picks one of three forms: an empty string when neither date is set, "start - now" when only
     * the end date is missing, and "start - end" otherwise, with each date shown as an abbreviated
     * month and a four-digit year. %1$ and %2$ reuse the first and second arguments for both the
     * month and the year.
     */
    public String getFriendlyDateRange() {
        return getStartDate() == null && getEndDate() == null
                ? ""
                : getEndDate() == null
                ? String.format("%1$tb %1$tY - now", getStartDate())
                : String.format("%1$tb %1$tY - %2$tb %2$tY", getStartDate(), getEndDate());
    }

}
