/*
 * Keeps referral details, a referring user id and a referred job listing id, in one process-wide
 * instance and records a referral link for a newly signed-up user. extractParamsFromMetadata fills
 * the ids from a map. registerSignUpIfNeeded later reads them, reports the sign-up to Yozio, and,
 * for a new current user with a referrer, saves a ReferrerConnection in the background. The ids
 * must be set before registerSignUpIfNeeded runs to be recorded.
 */
package com.evtaria.tribes.referral;

import bolts.Task;

import com.evtaria.tribes.model.JobListing;
import com.parse.ParseACL;
import com.parse.ParseUser;
import com.yozio.android.Yozio;

import java.util.Map;

public class ReferralTracker {
	private static ReferralTracker sharedInstance;

	private String referrerId;
	private String referrerdJobListingId;

	/**
	 * Created lazily on first call; later calls return the same instance.
	 */
	public static ReferralTracker getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ReferralTracker();
		}
		return sharedInstance;
	}

	private String getReferrerId() {
		return referrerId;
	}

	/**
	 * Returns this so the setters can be chained.
	 */
	public ReferralTracker setReferrerId(String referrerId) {
		this.referrerId = referrerId;
		return this;
	}

	private String getReferrerdJobListingId() {
		return referrerdJobListingId;
	}

	public ReferralTracker setReferrerdJobListingId(String referrerdJobListingId) {
		this.referrerdJobListingId = referrerdJobListingId;
		return this;
	}



	/**
	 * Only non-null values overwrite, so absent keys keep earlier ids; present values are cast to
	 * String.
	 */
	public void extractParamsFromMetadata(Map<String, Object> metaData) {
		if (metaData.get("referrer") != null) {
			String referrer = (String) metaData.get("referrer");
			setReferrerId(referrer);
		}
		if (metaData.get("job") != null) {
			String jobId = (String) metaData.get("job");
			setReferrerdJobListingId(jobId);
		}
	}

	public Task<Void> registerSignUpIfNeeded() {
		// Reported on every call, whether or not a referral is recorded.
		Yozio.trackSignUp();
		String referrerId = getReferrerId();
		String referrerdJobListingId = getReferrerdJobListingId();
		Task<Void> task;
		ParseUser currentUser = ParseUser.getCurrentUser();
		// A link is saved only when a referrer id is set and the current user reports isNew;
		// otherwise a completed task is returned.
		if (referrerId != null && currentUser != null && currentUser.isNew()) {
			// The ACL gives the new user access and turns off public read, so the link is not
			// readable by everyone.
			ParseACL acl = new ParseACL(currentUser);
			acl.setPublicReadAccess(false);

			// Creates a pointer from the id alone, without fetching the referring user.
			ParseUser referringUser = ParseUser.createWithoutData(ParseUser.class, referrerId);
			ReferrerConnection referrerConnection = new ReferrerConnection();
			referrerConnection.setUser(currentUser)
					.setReferringUser(referringUser)
					.setACL(acl);
			if (referrerdJobListingId != null) {
				referrerConnection.setJobListing(JobListing.createWithoutData(
						JobListing.class,
						referrerdJobListingId));
			}
			// The returned task completes when the background save does, so callers can chain on
			// it.
			task = referrerConnection.saveInBackground();
		} else {
			// nothing to register; return an already completed task
			task = Task.forResult(null);
		}
		return task;
	}
}
