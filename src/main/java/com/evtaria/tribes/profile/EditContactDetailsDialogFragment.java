/*
 * Shows a dialog for editing a profile's email and phone, fills it from the held profile and
 * writes the fields back on save, reporting to an EditProfileListener. Callers chain setListener
 * and setJobSeekerProfile before showing it; onCreateDialog binds the fields, fills them, and
 * wires the save button once the dialog is shown. save reports success only when the email is
 * filled and a profile is held, and the dialog closes only then; cancel just notifies the
 * listener.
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
import com.evtaria.tribes.model.JobSeekerProfile;

public class EditContactDetailsDialogFragment extends DialogFragment {

    private EditProfileListener mListener;
    private JobSeekerProfile mJobSeekerProfile;

    @InjectView(R.id.edit_profile_details_phone) EditText phoneEditText;
    @InjectView(R.id.edit_profile_details_email) EditText emailEditText;

    /**
     * Returns this so the setters can be chained, as save also does.
     */
    public EditContactDetailsDialogFragment setListener(EditProfileListener listener) {
        this.mListener = listener;
        return this;
    }

    public JobSeekerProfile getJobSeekerProfile() {
        return mJobSeekerProfile;
    }

    public EditContactDetailsDialogFragment setJobSeekerProfile(JobSeekerProfile mJobSeekerProfile) {
        this.mJobSeekerProfile = mJobSeekerProfile;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.edit_contact_details, null);

        // The fields must be bound before updateUI reads them below.
        ButterKnife.inject(this, view);

        // The save button gets no listener here because an AlertDialog button closes the dialog on
        // any click; its real handler is set in onShow so a failed save keeps the dialog open.
        builder.setView(view)
                .setPositiveButton(R.string.save_button_label, null)
                .setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancel();
                    }
                });

        updateUI();

        final AlertDialog d = builder.create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The button exists only once the dialog is shown, which is why this lookup waits
                // for onShow.
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
     * Returns true only when the email is non-empty and a profile is held; a missing profile
     * returns false with no error shown, so the dialog stays open.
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

        if (emailEditText.getText().toString().isEmpty()) {
            error = true;
            emailEditText.setError("Please enter your email address.");
        }

        if (!error && mJobSeekerProfile != null) {

            mJobSeekerProfile.setEmailAddress(emailEditText.getText().toString());

            // An empty phone removes the key rather than storing an empty string.
            if (!phoneEditText.getText().toString().isEmpty()) {
                mJobSeekerProfile.setPhoneNumber(phoneEditText.getText().toString());
            } else {
                mJobSeekerProfile.remove(JobSeekerProfile.PHONE_NUMBER_KEY);
            }

            if (mListener != null) {
                // Contact edits never touch the location, so the flag is always false here.
                mListener.onProfileSaved(mJobSeekerProfile, false);
            }

            saved = true;
        }

        return saved;
    }

    private void updateUI() {
        // Fills both fields from the held profile; with no profile both are cleared.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JobSeekerProfile jobSeekerProfile = getJobSeekerProfile();
                phoneEditText.setText(jobSeekerProfile != null ? jobSeekerProfile.getPhoneNumber() : null);
                emailEditText.setText(jobSeekerProfile != null ? jobSeekerProfile.getEmailAddress() : null);
            }
        });
    }
}
