/*
 * Shows a dialog for editing a profile's name, job title, tagline and location, fills it from the
 * held profile and writes the fields back on save, reporting to an EditProfileListener. Setters
 * chain before showing; onCreateDialog binds the fields, fills them, and replaces the save
 * button's handler once the dialog is shown so a rejected save keeps it open. save requires both
 * names, clears optional text fields left empty, and works out whether the location needs
 * processing, which it passes to the listener.
 */
package com.evtaria.tribes.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.evtaria.tribes.R;
import com.evtaria.tribes.model.JobSeekerLocation;
import com.evtaria.tribes.model.JobSeekerLocationSourceType;
import com.evtaria.tribes.model.JobSeekerProfile;

public class EditProfileDetailsDialogFragment extends DialogFragment {

    private EditProfileListener mListener;
    private JobSeekerProfile mJobSeekerProfile;

    @InjectView(R.id.edit_profile_details_first_name) EditText firstNameEditText;
    @InjectView(R.id.edit_profile_details_last_name) EditText lastNameEditText;
    @InjectView(R.id._edit_profile_details_job_title) EditText jobTitleEditText;
    @InjectView(R.id.edit_profile_details_location) EditText locationEditText;
    @InjectView(R.id.edit_profile_details_tagline) EditText taglineEditText;

    public EditProfileDetailsDialogFragment setListener(EditProfileListener listener) {
        this.mListener = listener;
        return this;
    }

    public JobSeekerProfile getJobSeekerProfile() {
        return mJobSeekerProfile;
    }

    public EditProfileDetailsDialogFragment setJobSeekerProfile(JobSeekerProfile mJobSeekerProfile) {
        this.mJobSeekerProfile = mJobSeekerProfile;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.edit_profile_details, null);

        ButterKnife.inject(this, view);

        // No listener here: an AlertDialog button would dismiss the dialog on any click, so the
        // handler is attached in onShow instead.
        builder.setView(view)
                .setPositiveButton(R.string.save_button_label, null)
                .setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancel();
                    }
                });

        // The fields are bound just above, so updateUI can fill them before the dialog is built.
        updateUI();

        final AlertDialog d = builder.create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog only when save accepted the input.
                        if (save()) {
                            d.dismiss();
                        }
                    }
                });
            }
        });

        return d;
    }

    private void cancel() {
        if (mListener != null) {
            mListener.onProfileSaveCancelled();
        }
    }

    /**
     * Returns true only when both names are filled and a profile is held. Both name checks run
     * before returning, so a dialog with both names blank shows both errors at once.
     */
    private boolean save() {

        boolean saved = false;
        boolean error = false;

        // Rebuilt by the system (after a rotation, say), the dialog has lost its listener and
        // profile: the page that opened it, its target, gives them back once it holds the profile.
        if (mJobSeekerProfile == null && getTargetFragment() instanceof ProfileFragment) {
            ProfileFragment page = (ProfileFragment) getTargetFragment();
            setListener(page).setJobSeekerProfile(page.getJobSeekerProfile());
        }

        if (firstNameEditText.getText().toString().isEmpty()) {
            error = true;
            firstNameEditText.setError("Please enter your first name.");
        }

        if (lastNameEditText.getText().toString().isEmpty()) {
            error = true;
            lastNameEditText.setError("Please enter your last name.");
        }

        if (!error && mJobSeekerProfile != null) {

            mJobSeekerProfile.setFirstName(firstNameEditText.getText().toString());
            mJobSeekerProfile.setLastName(lastNameEditText.getText().toString());

            // An empty title or tagline removes its key instead of storing an empty string.
            if (!jobTitleEditText.getText().toString().isEmpty()) {
                mJobSeekerProfile.setTitle(jobTitleEditText.getText().toString());
            } else {
                mJobSeekerProfile.remove(JobSeekerProfile.TITLE_KEY);
            }

            if (!taglineEditText.getText().toString().isEmpty()) {
                mJobSeekerProfile.setShortBio(taglineEditText.getText().toString());
            } else {
                mJobSeekerProfile.remove(JobSeekerProfile.SHORT_BIO_KEY);
            }

            // The flag is true only when the location text changed or a hidden location is shown
            // again. With a stored "Leeds": typing "York" resets the location to user-supplied
            // text with no physical point and marks it for processing; keeping "Leeds" while it
            // was hidden just unhides it; keeping it visible changes nothing and leaves the flag
            // false.
            boolean requiresLocationUpdate = false;
            String newLocationText = locationEditText.getText().toString();
            if (!newLocationText.isEmpty()) {
                // A profile without a location gets a new child location object to fill.
                if (mJobSeekerProfile.getLocation() == null) {
                    mJobSeekerProfile.setLocation(mJobSeekerProfile.newChildJobSeekerLocationObject());
                }
                JobSeekerLocation jobSeekerLocation = mJobSeekerProfile.getLocation();

                if (!newLocationText.equals(mJobSeekerProfile.getLocation().getTextualLocation())) {
                    mJobSeekerProfile.getLocation()
                        .setTextualLocation(newLocationText)
                        .setPhysicalLocation(null)
                        .setRequiresProcessing(true)
                        .setHidden(false)
                        .setSourceType(JobSeekerLocationSourceType.UserSupplied);

                    requiresLocationUpdate = true;

                } else if (jobSeekerLocation.isHidden()) {
                    jobSeekerLocation.setHidden(false);
                    requiresLocationUpdate = true;
                }
            } else if (mJobSeekerProfile.getLocation() != null) {
                mJobSeekerProfile.getLocation().setHidden(true);
            }

            if (mListener != null) {
                mListener.onProfileSaved(mJobSeekerProfile, requiresLocationUpdate);
            }

            saved = true;
        }

        return saved;
    }

    private void updateUI() {
        // Clears every field when no profile is held.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JobSeekerProfile jobSeekerProfile = getJobSeekerProfile();
                firstNameEditText.setText(jobSeekerProfile != null ? jobSeekerProfile.getFirstName() : null);
                lastNameEditText.setText(jobSeekerProfile != null ? jobSeekerProfile.getLastName() : null);
                jobTitleEditText.setText(jobSeekerProfile != null ? jobSeekerProfile.getTitle() : null);
                // The location text appears only when shouldShowLocation is true; otherwise the
                // field starts blank, and saving it blank hides any stored location.
                locationEditText.setText(jobSeekerProfile != null && jobSeekerProfile.shouldShowLocation() ? jobSeekerProfile.getLocation().getTextualLocation() : null);
                taglineEditText.setText(jobSeekerProfile != null ? jobSeekerProfile.getShortBio() : null);
            }
        });
    }
}
