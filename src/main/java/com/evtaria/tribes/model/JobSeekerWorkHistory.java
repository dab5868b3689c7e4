package com.evtaria.tribes.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("JobSeekerWorkHistory")
public class JobSeekerWorkHistory extends ParseObject {

    public static final String ROLE_TITLE_KEY = "roleTitle";
    public static final String COMPANY_NAME_KEY = "companyName";
    public static final String START_DATE_KEY = "startDate";
    public static final String END_DATE_KEY = "endDate";

    public String getRoleTitle() {
        return getString(ROLE_TITLE_KEY);
    }

    /**
     * Setters return this so calls can be chained before saving.
     */
    public JobSeekerWorkHistory setRoleTitle(String roleTitle) {
        put(ROLE_TITLE_KEY, roleTitle);
        return this;
    }

    public String getCompanyName() {
        return getString(COMPANY_NAME_KEY);
    }

    public JobSeekerWorkHistory setCompanyName(String companyName) {
        put(COMPANY_NAME_KEY, companyName);
        return this;
    }

    public Date getStartDate() {
        return getDate(START_DATE_KEY);
    }

    public JobSeekerWorkHistory setStartDate(Date startDate) {
        put(START_DATE_KEY, startDate);
        return this;
    }

    public Date getEndDate() {
        return getDate(END_DATE_KEY);
    }

    public JobSeekerWorkHistory setEndDate(Date endDate) {
        put(END_DATE_KEY, endDate);
        return this;
    }

    /**
     * Months are abbreviated in the default locale. No dates gives "". A missing end date gives
     * e.g. "Sep 2012 - now", and both dates give "Sep 2012 - Jun 2016".
     */
    public String getFriendlyDateRange() {
        return getStartDate() == null && getEndDate() == null
                ? ""
                : getEndDate() == null
                ? String.format("%1$tb %1$tY - now", getStartDate())
                : String.format("%1$tb %1$tY - %2$tb %2$tY", getStartDate(), getEndDate());
    }

}
