/*
 * Shows and edits the signed-in user's job-seeker profile stored in Parse. When the view is
 * created it shows a spinner and, if no profile is held, fetches the current user's profile. Each
 * assignment of the held profile goes through setJobSeekerProfile into updateUI, which fills the
 * text fields, skill tags and two history lists on the UI thread. Buttons open dialogs to edit
 * details, contact data, work and education records, or to add a skill; tag and photo popups
 * remove skills or change the picture, with photos passing through camera or gallery and then a
 * crop activity. Each edit is saved with chained Bolts tasks whose failure shows an alert, and
 * skill edits and photo removal are shown first and rolled back locally when the save fails.
 */
package com.evtaria.tribes.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.evtaria.tribes.ExpandableHeightListView;
import com.evtaria.tribes.R;
import com.evtaria.tribes.model.JobSeekerEducationHistory;
import com.evtaria.tribes.model.JobSeekerProfile;
import com.evtaria.tribes.model.JobSeekerWorkHistory;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseImageView;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements EditProfileListener so the details and contact dialogs can hand their results back to
 * onProfileSaved and onProfileSaveCancelled.
 */
public class ProfileFragment extends Fragment implements
        EditProfileListener {
    /**
     * The view fields are package-private because ProfileFragment$$ViewInjector assigns them
     * directly. They are filled in onCreateView and nulled by that injector's reset.
     */
    @InjectView(R.id.edit_profile_full_name_text_view) TextView fullNameTextView;
    @InjectView(R.id.edit_profile_job_title_text_view) TextView jobTitleTextView;
    @InjectView(R.id.edit_profile_location_text_view) TextView locationTextView;
    @InjectView(R.id.edit_profile_short_tag_line_text_view) TextView shortTagLineTextView;
    @InjectView(R.id.edit_profile_details_email) TextView emailTextView;
    @InjectView(R.id.edit_profile_details_phone) TextView phoneTextView;
    @InjectView(R.id.edit_profile_placeholder) Button placeholder;
    @InjectView(R.id.edit_profile_image) ParseImageView imageView;
    @InjectView(R.id.edit_profile_progress) ProgressBar progress;
    @InjectView(R.id.edit_profile_scrollview) ScrollView scrollView;
    @InjectView(R.id.edit_profile_details_work_history) ExpandableHeightListView workHistoryListView;
    @InjectView(R.id.edit_profile_details_education_history) ExpandableHeightListView educationHistoryListView;
    @InjectView(R.id.edit_profile_skills) FlowLayout skillsLayout;

    /**
     * These are the ids of the photo popup's menu items. PHOTO_TAKE and PHOTO_EXISTING also serve
     * as request codes for the activities they start, and PHOTO_CROP is only a request code, for
     * the crop step.
     */
    private static final int PHOTO_REMOVE = 1;
    private static final int PHOTO_TAKE = 2;
    private static final int PHOTO_EXISTING = 3;
    private static final int PHOTO_CROP = 4;

    /**
     * Created by the first updateUI that reloads relations and reused afterwards, when only
     * loadObjects is called. onDestroyView drops them so that a new view gets fresh adapters.
     */
    private WorkHistoryAdapter mWorkHistoryAdapter;
    private EducationHistoryAdapter mEducationHistoryAdapter;

    /**
     * Null until the current user's profile query returns or a caller supplies one; onDestroyView
     * resets it to null.
     */
    private JobSeekerProfile jobSeekerProfile;
    public JobSeekerProfile getJobSeekerProfile() {
        return jobSeekerProfile;
    }
    /**
     * Pushes the new value to the screen. Relation lists are reloaded only when a different
     * instance arrives: setting the same object, or null while already null, refreshes the fields
     * and tags alone. Returns this for chaining.
     */
    public ProfileFragment setJobSeekerProfile(JobSeekerProfile value) {
        boolean same = jobSeekerProfile == value;
        jobSeekerProfile = value;
        updateUI(!same);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. inject then fills the view fields and attaches the annotated click
        // handlers.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The placeholder and the photo both open the same photo popup. These listeners are set
        // here because neither view carries a click annotation.
        placeholder.setOnClickListener(mProfileImageListener);
        imageView.setOnClickListener(mProfileImageListener);

        // set up nested listviews
        workHistoryListView.setExpanded(true);
        educationHistoryListView.setExpanded(true);

        // The loading state lasts until updateUI receives a profile. The content is INVISIBLE here
        // but GONE in updateUI's null case.
        progress.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.INVISIBLE);

        // Fetches only when no profile is held yet.
        updateCurrentUsersProfile();
    }

    private void updateCurrentUsersProfile() {
        if (jobSeekerProfile == null) {
            // The first profile matched by the current-user query is loaded off the main thread.
            // The exception is not inspected: whatever object arrives is passed on, and a null one
            // keeps the spinner showing.
            JobSeekerProfile.getQueryForCurrentUser().getFirstInBackground(new GetCallback<JobSeekerProfile>() {
                @Override
                public void done(JobSeekerProfile jobSeekerProfile, ParseException e) {
                    setJobSeekerProfile(jobSeekerProfile);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the profile matters. onViewCreated only queries when the profile is null, so a
        // rebuilt view would otherwise keep its spinner. The adapters belong to the old list views
        // and are dropped so that updateUI builds and attaches new ones.
        setJobSeekerProfile(null);
        mWorkHistoryAdapter = null;
        mEducationHistoryAdapter = null;
    }

    /**
     * Always posted to the UI thread, because it is also called from Parse callbacks on background
     * threads. Does nothing once the fragment has left its activity. A null profile shows the
     * spinner and hides the content.
     */
    private void updateUI(final boolean updateRelations) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the runnable may run after the fragment has detached.
                if (getActivity() == null) {
                    return;
                }
                JobSeekerProfile profile = getJobSeekerProfile();

                // With no profile only the spinner shows; the text views are not cleared, they are
                // only hidden.
                if (profile == null) {
                    progress.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    fullNameTextView.setText(profile != null ? profile.getFullName() : null);

                    // Missing or empty text falls back to a prompt. For example, a title of ""
                    // shows "Your job title"; email and phone fall back to "-" the same way.
                    jobTitleTextView.setText(profile != null && profile.getTitle() != null && !profile.getTitle().isEmpty()
                            ? profile.getTitle() : "Your job title");

                    // The location text is read only when shouldShowLocation allows it; otherwise
                    // the prompt is shown.
                    locationTextView.setText(profile != null && profile.shouldShowLocation() ? profile.getLocation().getTextualLocation() : "Your location");

                    shortTagLineTextView.setText(profile != null && profile.getShortBio() != null && !profile.getShortBio().isEmpty()
                            ? profile.getShortBio() : "Write a short tagline");

                    emailTextView.setText(profile != null && profile.getEmailAddress() != null && !profile.getEmailAddress().isEmpty()
                            ? profile.getEmailAddress() : "-");

                    phoneTextView.setText(profile != null && profile.getPhoneNumber() != null && !profile.getPhoneNumber().isEmpty()
                            ? profile.getPhoneNumber() : "-");

                    // set image
                    if (profile.getProfileImageResized() != null
                            && (imageView.getTag() == null
                            || ((String) imageView.getTag()).compareTo(profile.getProfileImageResized().getUrl()) != 0)) {
                        imageView.setTag(profile.getProfileImageResized().getUrl());
                        imageView.setParseFile(profile.getProfileImageResized());
                        imageView.loadInBackground();
                    }

                    // The first time, each adapter is created and attached to its list; later
                    // calls rerun its query with loadObjects.
                    if (updateRelations) {
                        // work history
                        if (mWorkHistoryAdapter == null) {
                            mWorkHistoryAdapter = new WorkHistoryAdapter(
                                    getActivity(),
                                    new ParseQueryAdapter.QueryFactory<JobSeekerWorkHistory>() {
                                        @Override
                                        public ParseQuery<JobSeekerWorkHistory> create() {
                                            // The factory reads the jobSeekerProfile field each
                                            // time a query is built, so a reload after a profile
                                            // swap queries the new profile's relation.
                                            ParseQuery<JobSeekerWorkHistory> query =
                                                    jobSeekerProfile.getWorkHistory().getQuery();
                                            // CACHE_THEN_NETWORK delivers cached results first and
                                            // then network results, so the list can fill twice for
                                            // one load.
                                            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                                            return query;
                                        }
                                    });

                            workHistoryListView.setAdapter(mWorkHistoryAdapter);
                        } else {
                            mWorkHistoryAdapter.loadObjects();
                        }

                        // education history
                        if (mEducationHistoryAdapter == null) {
                            mEducationHistoryAdapter = new EducationHistoryAdapter(
                                    getActivity(),
                                    new ParseQueryAdapter.QueryFactory<JobSeekerEducationHistory>() {
                                        @Override
                                        public ParseQuery<JobSeekerEducationHistory> create() {
                                            // This follows the same pattern as the work list, on
                                            // the education relation.
                                            ParseQuery<JobSeekerEducationHistory> query =
                                                    jobSeekerProfile.getEducationHistory().getQuery();
                                            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                                            return query;
                                        }
                                    });

                            educationHistoryListView.setAdapter(mEducationHistoryAdapter);
                        } else {
                            mEducationHistoryAdapter.loadObjects();
                        }
                    }

                    // Tags are rebuilt from scratch on every call, one rounded white-text TextView
                    // per skill in list order, each opening the removal popup through onTagClick.
                    // Margins sit only on the right and bottom, which spaces tags apart across
                    // wrapped rows.
                    skillsLayout.removeAllViews();
                    if (jobSeekerProfile.getSkills() != null) {
                        int wPadding = getResources().getDimensionPixelOffset(R.dimen.tag_paddingHorizontal);
                        int tPadding = getResources().getDimensionPixelOffset(R.dimen.tag_paddingTop);
                        int bPadding = getResources().getDimensionPixelOffset(R.dimen.tag_paddingBottom);
                        int margin = getResources().getDimensionPixelOffset(R.dimen.tag_margin);
                        for (String skill : jobSeekerProfile.getSkills()) {
                            TextView textView = new TextView(getActivity());
                            textView.setText(skill);
                            textView.setBackgroundResource(R.drawable.rounded);
                            textView.setTextColor(Color.WHITE);
                            textView.setPadding(wPadding, tPadding, wPadding, bPadding);
                            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 0, margin, margin);
                            textView.setLayoutParams(layoutParams);
                            textView.setOnClickListener(onTagClick);
                            skillsLayout.addView(textView);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shown on the UI thread, since the save callbacks that call it run on background threads; not
     * shown once the fragment has left its activity.
     */
    private void showUpdateFailure() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("Sorry - we couldn't update your profile. Please try again later.")
                        .setNegativeButton("Ok", null)
                        .show();
            }
        });
    }

    /**
     * Passes this fragment as the listener, together with the held profile, to the details dialog;
     * a save comes back through onProfileSaved.
     */
    @OnClick(R.id.profile_edit_profile_details_button)
    public void onEditProfileDetailsClick() {
        EditProfileDetailsDialogFragment dialog = new EditProfileDetailsDialogFragment();
        dialog.setListener(this).setJobSeekerProfile(getJobSeekerProfile());
        // The dialog's target, so that a rebuilt dialog finds this page again.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "edit_profile_details");
    }

    /**
     * Follows the same flow as the details dialog, for the contact fields.
     */
    @OnClick(R.id.profile_edit_profile_contact_details_button)
    public void onEditContactDetailsClick() {
        EditContactDetailsDialogFragment dialog = new EditContactDetailsDialogFragment();
        dialog.setListener(this).setJobSeekerProfile(getJobSeekerProfile());
        // The dialog's target, so that a rebuilt dialog finds this page again.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "edit_contact_details");
    }

    /**
     * The new record is saved first, then added to the profile's work-history relation, and then
     * the profile is saved. onSuccessTask skips the second step if the first fails. The final step
     * runs either way: it closes the progress dialog, reports any failure and reloads the lists.
     */
    @OnClick(R.id.profile_edit_profile_work_history_button)
    public void onAddWorkHistoryClick() {
        WorkHistoryFragment dialog = new WorkHistoryFragment();
        dialog.setListener(new WorkHistoryFragment.OnSaveListener() {
            @Override
            public void onSave(final JobSeekerWorkHistory workHistory) {
                final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "Saving work history ...");
                // The record takes the profile's ACL, so both share the same access rules.
                workHistory.setACL(jobSeekerProfile.getACL());
                workHistory.saveInBackground()
                        .onSuccessTask(new Continuation<Void, Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<Void> task) throws Exception {
                                jobSeekerProfile.getWorkHistory().add(workHistory);
                                return jobSeekerProfile.saveInBackground();
                            }
                        })
                        .continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                pd.dismiss();
                                if (task.isFaulted()) {
                                    showUpdateFailure();
                                }
                                updateUI(true);
                                return null;
                            }
                        });
            }

            // A record that is not yet created has nothing to delete.
            @Override
            public void onDelete(JobSeekerWorkHistory workHistory) {
            }
        });
        dialog.show(getFragmentManager(), "fragment_work_history");
    }

    /**
     * Mirrors onAddWorkHistoryClick for education records and the education relation.
     */
    @OnClick(R.id.profile_edit_profile_education_history_button)
    public void onAddEducationHistoryClick() {
        EducationHistoryFragment dialog = new EducationHistoryFragment();
        dialog.setListener(new EducationHistoryFragment.OnSaveListener() {
            @Override
            public void onSave(final JobSeekerEducationHistory educationHistory) {
                final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "Saving education history ...");
                educationHistory.setACL(jobSeekerProfile.getACL());
                educationHistory.saveInBackground()
                        .onSuccessTask(new Continuation<Void, Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<Void> task) throws Exception {
                                jobSeekerProfile.getEducationHistory().add(educationHistory);
                                return jobSeekerProfile.saveInBackground();
                            }
                        })
                        .continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                pd.dismiss();
                                if (task.isFaulted()) {
                                    showUpdateFailure();
                                }
                                updateUI(true);
                                return null;
                            }
                        });
            }

            @Override
            public void onDelete(JobSeekerEducationHistory educationHistory) {
            }
        });
        dialog.show(getFragmentManager(), "fragment_education_history");
    }

    /**
     * Asks for a skill in a text dialog and adds it to the profile at once, before the save
     * finishes.
     */
    @OnClick(R.id.profile_edit_profile_skills_button)
    public void onAddSkillClick() {
        final EditText input = new EditText(getActivity());
        input.setHint("e.g. design, sales, passionate");
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Add skill")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String skill = input.getText().toString();
                        // Blank input and exact duplicates are ignored. The match is
                        // case-sensitive, so "Design" is added even when "design" exists. A
                        // missing list is created before the first add.
                        if (!skill.isEmpty()
                                && (jobSeekerProfile.getSkills() == null
                                || !jobSeekerProfile.getSkills().contains(skill))) {
                            if (jobSeekerProfile.getSkills() == null) {
                                jobSeekerProfile.setSkills(new ArrayList<String>());
                            }
                            jobSeekerProfile.getSkills().add(skill);
                            // The list was changed in place; passing it back through setSkills
                            // routes the change through the profile's setter.
                            jobSeekerProfile.setSkills(jobSeekerProfile.getSkills());

                            updateUI(false);

                            // If the save fails, the skill is taken out again and the tags are
                            // redrawn, undoing the optimistic add.
                            jobSeekerProfile.saveInBackground()
                                    .continueWith(new Continuation<Void, Object>() {
                                        @Override
                                        public Object then(Task<Void> task) throws Exception {
                                            if (task.isFaulted()) {
                                                showUpdateFailure();
                                                jobSeekerProfile.getSkills().remove(skill);
                                                updateUI(false);
                                            }
                                            return null;
                                        }
                                    });
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();

        // The input gets equal left, top and right spacing, and none at the bottom.
        int padding = getResources().getDimensionPixelOffset(R.dimen.profile_skill_padding);
        dialog.setView(input, padding, padding, padding, 0);
        dialog.show();
    }

    /**
     * Opens the tapped work record for editing. Saving an existing record writes only the record,
     * since it already sits in the profile's relation. Deleting removes the record itself. Both
     * paths reload the lists afterwards.
     */
    @OnItemClick(R.id.edit_profile_details_work_history)
    public void onWorkHistorySelected(int position) {
        WorkHistoryFragment dialog = new WorkHistoryFragment();
        dialog.setWorkHistory((JobSeekerWorkHistory) mWorkHistoryAdapter.getItem(position));
        dialog.setListener(new WorkHistoryFragment.OnSaveListener() {
            @Override
            public void onSave(JobSeekerWorkHistory workHistory) {
                final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "Saving work history ...");
                workHistory.setACL(jobSeekerProfile.getACL());
                workHistory.saveInBackground()
                        .continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                pd.dismiss();
                                if (task.isFaulted()) {
                                    showUpdateFailure();
                                }
                                updateUI(true);
                                return null;
                            }
                        });
            }

            @Override
            public void onDelete(JobSeekerWorkHistory workHistory) {
                final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "Deleting work history ...");
                workHistory.setACL(jobSeekerProfile.getACL());
                workHistory.deleteInBackground()
                        .continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                pd.dismiss();
                                if (task.isFaulted()) {
                                    showUpdateFailure();
                                }
                                updateUI(true);
                                return null;
                            }
                        });
            }
        });
        dialog.show(getFragmentManager(), "fragment_work_history");
    }

    /**
     * Works the same as onWorkHistorySelected, for education records.
     */
    @OnItemClick(R.id.edit_profile_details_education_history)
    public void onEducationHistorySelected(int position) {
        EducationHistoryFragment dialog = new EducationHistoryFragment();
        dialog.setEducationHistory((JobSeekerEducationHistory) mEducationHistoryAdapter.getItem(position));
        dialog.setListener(new EducationHistoryFragment.OnSaveListener() {
            @Override
            public void onSave(JobSeekerEducationHistory educationHistory) {
                final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "Saving education history ...");
                educationHistory.setACL(jobSeekerProfile.getACL());
                educationHistory.saveInBackground()
                        .continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                pd.dismiss();
                                if (task.isFaulted()) {
                                    showUpdateFailure();
                                }
                                updateUI(true);
                                return null;
                            }
                        });
            }

            @Override
            public void onDelete(JobSeekerEducationHistory educationHistory) {
                final ProgressDialog pd = ProgressDialog.show(getActivity(), null, "Deleting education history ...");
                educationHistory.setACL(jobSeekerProfile.getACL());
                educationHistory.deleteInBackground()
                        .continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                pd.dismiss();
                                if (task.isFaulted()) {
                                    showUpdateFailure();
                                }
                                updateUI(true);
                                return null;
                            }
                        });
            }
        });
        dialog.show(getFragmentManager(), "fragment_education_history");
    }

    /**
     * The Uri form of getOutputMediaFile, handed to the camera as its output target.
     */
    private static Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    /**
     * Builds a path in a Tribes folder under the public Pictures directory, named IMG_ plus a
     * yyyyMMdd_HHmmss stamp plus .jpg. Two calls within the same second give the same name.
     * Returns null if the folder cannot be created; the file itself is not created here.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Tribes");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tribes", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * Marks the tapped tag as selected and offers a one-item popup to remove it.
     */
    private View.OnClickListener onTagClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int wPadding = getResources().getDimensionPixelOffset(R.dimen.tag_paddingHorizontal);
            final int tPadding = getResources().getDimensionPixelOffset(R.dimen.tag_paddingTop);
            final int bPadding = getResources().getDimensionPixelOffset(R.dimen.tag_paddingBottom);
            // Padding is set again after each background change, since a new background drawable
            // can replace the view's padding.
            view.setBackgroundResource(R.drawable.rounded_selected);
            view.setPadding(wPadding, tPadding, wPadding, bPadding);
            PopupMenu popup = new PopupMenu(getActivity(), view);
            popup.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, "Remove tag");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The skill is identified by the tag's text and removed before the save runs.
                    // A failed save adds it back at the end of the list, so its position can
                    // change.
                    final String skill = ((TextView) view).getText().toString();
                    jobSeekerProfile.getSkills().remove(skill);
                    jobSeekerProfile.setSkills(jobSeekerProfile.getSkills());

                    updateUI(false);

                    jobSeekerProfile.saveInBackground()
                            .continueWith(new Continuation<Void, Object>() {
                                @Override
                                public Object then(Task<Void> task) throws Exception {
                                    if (task.isFaulted()) {
                                        showUpdateFailure();
                                        jobSeekerProfile.getSkills().add(skill);
                                        updateUI(false);
                                    }
                                    return null;
                                }
                            });
                    return true;
                }
            });
            // Restores the normal tag look however the popup closes, whether or not the item was
            // chosen.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    view.setBackgroundResource(R.drawable.rounded);
                    view.setPadding(wPadding, tPadding, wPadding, bPadding);
                }
            });
            popup.show();
        }
    };

    /**
     * Offers photo actions anchored to the placeholder, whichever of the two views was tapped.
     * "Remove photo" is listed only when a resized image exists.
     */
    private View.OnClickListener mProfileImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(getActivity(), placeholder);
            if (jobSeekerProfile.getProfileImageResized() != null)
                popup.getMenu().add(Menu.NONE, PHOTO_REMOVE, Menu.NONE, "Remove photo");
            popup.getMenu().add(Menu.NONE, PHOTO_TAKE, Menu.NONE, "Take photo");
            popup.getMenu().add(Menu.NONE, PHOTO_EXISTING, Menu.NONE, "Choose existing photo");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent;
                    switch (item.getItemId()) {
                        case PHOTO_REMOVE:
                            // Removes the full-resolution image field and clears the view before
                            // the save completes.
                            jobSeekerProfile.remove(JobSeekerProfile.PROFILE_IMAGE_FULL_RES_KEY);
                            imageView.setParseFile(null);
                            jobSeekerProfile.saveInBackground()
                                    .continueWith(new Continuation<Void, Object>() {
                                        @Override
                                        public Object then(Task<Void> task) throws Exception {
                                            // The view is reloaded from the resized image only if
                                            // the save failed and the fragment is still attached.
                                            // The reload is posted to the UI thread because this
                                            // continuation does not run there.
                                            if (task.isFaulted() && getActivity() != null) {
                                                showUpdateFailure();
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        imageView.setParseFile(jobSeekerProfile.getProfileImageResized());
                                                        imageView.loadInBackground();
                                                    }
                                                });

                                            }
                                            return null;
                                        }
                                    });
                            break;
                        case PHOTO_TAKE:
                            // start intent to take image
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // create a file to save the image
                            mOutputUri = getOutputMediaFileUri();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri); // set the image file name
                            startActivityForResult(intent, PHOTO_TAKE);
                            break;
                        case PHOTO_EXISTING:
                            // start intent to pick image
                            intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, PHOTO_EXISTING);
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }

    };

    /**
     * Set when the camera is launched and read by onActivityResult after a capture.
     */
    private Uri mOutputUri;

    /**
     * Runs the photo pipeline in steps: a camera or gallery result is sent to the crop activity,
     * and its cropped bytes are uploaded. Results other than RESULT_OK are ignored at every step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        if (requestCode == PHOTO_TAKE && resultCode == Activity.RESULT_OK) {
            // load crop view
            intent = new Intent("com.evtaria.tribes.action.CROP_IMAGE", data == null ? mOutputUri : data.getData());
            startActivityForResult(intent, PHOTO_CROP);
        } else if (requestCode == PHOTO_EXISTING && resultCode == Activity.RESULT_OK) {
            // photo selected
            intent = new Intent("com.evtaria.tribes.action.CROP_IMAGE", data.getData());
            startActivityForResult(intent, PHOTO_CROP);
        } else if (requestCode == PHOTO_CROP && resultCode == Activity.RESULT_OK) {
            // The crop result carries its bytes in the "image" extra, declared here as image/jpeg.
            // The file is uploaded first, and only then set as the full-resolution image before
            // the profile is saved.
            final ParseFile file = new ParseFile("profile.jpg", data.getByteArrayExtra("image"), "image/jpeg");
            file.saveInBackground()
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            jobSeekerProfile.setProfileImageFullRes(file);
                            return jobSeekerProfile.saveInBackground();
                        }
                    })
                    .continueWith(new Continuation<Void, Object>() {
                        @Override
                        public Object then(Task<Void> task) throws Exception {
                            // A failure leaves the previous picture in place. A success reloads
                            // the view with the profile's resized image on the UI thread, provided
                            // the fragment is still attached.
                            if (task.isFaulted()) {
                                showUpdateFailure();
                            } else if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setParseFile(jobSeekerProfile.getProfileImageResized());
                                        imageView.loadInBackground();
                                    }
                                });

                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * Shows the returned profile, then saves it. Task.forResult(null) is an already finished task,
     * so without a location change the profile save starts at once. With one, the location is
     * saved first, and a failure there skips the profile save. No progress dialog is shown, only a
     * failure alert.
     */
    @Override
    public void onProfileSaved(JobSeekerProfile profile, boolean locationUpdated) {
        setJobSeekerProfile(profile);
        Task<Void> task = Task.forResult(null);
        if (locationUpdated) {
            task = profile.getLocation().saveInBackground();
        }
        task.onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                return jobSeekerProfile.saveInBackground();
            }
        }).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (task.isFaulted()) {
                    showUpdateFailure();
                }
                return null;
            }
        });
    }

    /**
     * Cancelling needs no action here.
     */
    @Override
    public void onProfileSaveCancelled() {

    }
}
