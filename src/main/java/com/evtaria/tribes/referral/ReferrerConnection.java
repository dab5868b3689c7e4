/*
 * Parse object of class ReferrerConnection that links a user to the user who referred them and,
 * optionally, to a job listing. Setters store pointers under the key constants, remove the key
 * when given null, and return this for chaining. getReferrerForCurrentUserAsync queries for the
 * connection whose user field matches the logged-in user.
 */
package com.evtaria.tribes.referral;

import bolts.Task;

import com.evtaria.tribes.model.JobListing;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@ParseClassName("ReferrerConnection")
public class ReferrerConnection extends ParseObject {

	/**
	 * Key names as stored in the Parse class; the first three are Parse's built-in fields.
	 */
	public static final String OBJECT_ID_KEY = "objectId";
	public static final String CREATED_AT_KEY = "createdAt";
	public static final String UPDATED_AT_KEY = "updatedAt";
	public static final String USER_KEY = "user";
	public static final String REFERRING_USER_KEY = "referringUser";
	public static final String JOB_LISTING_KEY = "jobListing";

	public ParseUser getUser() {
		return getParseUser(USER_KEY);
	}

	/**
	 * Null removes the key instead of storing a null value, so getUser then returns null.
	 */
	public ReferrerConnection setUser(ParseUser user) {
		if (user != null) {
			put(USER_KEY, user);
		} else {
			remove(USER_KEY);
		}
		return this;
	}

	public ParseUser getReferringUser() {
		return getParseUser(REFERRING_USER_KEY);
	}

	public ReferrerConnection setReferringUser(ParseUser referringUser) {
		if (referringUser != null) {
			put(REFERRING_USER_KEY, referringUser);
		} else {
			remove(REFERRING_USER_KEY);
		}
		return this;
	}

	public JobListing getJobListing() {
		// The cast relies on the stored object being a JobListing.
		return (JobListing) getParseObject(JOB_LISTING_KEY);
	}

	public ReferrerConnection setJobListing(JobListing jobListing) {
		if (jobListing != null) {
			put(JOB_LISTING_KEY, jobListing);
		} else {
			remove(JOB_LISTING_KEY);
		}
		return this;
	}

	/**
	 * The returned task yields at most one connection; when several match, only the first is
	 * returned.
	 */
	public static Task<ReferrerConnection> getReferrerForCurrentUserAsync() {
		ParseQuery<ReferrerConnection> query = ParseQuery.getQuery(ReferrerConnection.class);
		query.whereEqualTo(USER_KEY, ParseUser.getCurrentUser());

		return query.getFirstInBackground();
	}
}
