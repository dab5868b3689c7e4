/*
 * Told when an edit dialog is cancelled, or saved with the profile and location flag.
 */
package com.evtaria.tribes.profile;

import com.evtaria.tribes.model.JobSeekerProfile;

public interface EditProfileListener {
    void onProfileSaveCancelled();
    void onProfileSaved(JobSeekerProfile jobSeekerProfile, boolean requiresLocationUpdate);
}
