/*
 * Looks up the five profile detail fields (first name, last name, job title, location, tagline) by
 * id in the given source and assigns them to the dialog fragment; a missing view makes
 * findRequiredView fail with a message naming the field.
 */
package com.evtaria.tribes.profile;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.evtaria.tribes.R;

public class EditProfileDetailsDialogFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final EditProfileDetailsDialogFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edit_profile_details_first_name, "field 'firstNameEditText'");
        target.firstNameEditText = (EditText) view;
        view = finder.findRequiredView(source, R.id.edit_profile_details_last_name, "field 'lastNameEditText'");
        target.lastNameEditText = (EditText) view;
        view = finder.findRequiredView(source, R.id._edit_profile_details_job_title, "field 'jobTitleEditText'");
        target.jobTitleEditText = (EditText) view;
        view = finder.findRequiredView(source, R.id.edit_profile_details_location, "field 'locationEditText'");
        target.locationEditText = (EditText) view;
        view = finder.findRequiredView(source, R.id.edit_profile_details_tagline, "field 'taglineEditText'");
        target.taglineEditText = (EditText) view;
    }

    /**
     * Nulls all five bound fields, so inject must run again before save or updateUI reads them.
     */
    public static void reset(EditProfileDetailsDialogFragment target) {
        target.firstNameEditText = null;
        target.lastNameEditText = null;
        target.jobTitleEditText = null;
        target.locationEditText = null;
        target.taglineEditText = null;
    }
}
