/*
 * Shows an edit dialog for one education history record: it inflates a form, fills it from the
 * record, lets the user pick start and end months, validates on Save and writes the values back
 * before notifying a listener. The record and listener are set before the dialog is created, and a
 * missing record becomes a new empty one. mStartDate and mEndDate hold the picked dates until
 * save, while the text fields only display them. Save and Delete get their handlers in onShow, so
 * Save closes only on valid input and Delete asks for confirmation first.
 */
package com.evtaria.tribes.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnFocusChange;

import com.evtaria.tribes.DatePickerDialog;
import com.evtaria.tribes.R;
import com.evtaria.tribes.model.JobSeekerEducationHistory;

import java.util.Calendar;
import java.util.Date;

public class EducationHistoryFragment extends DialogFragment {
    @InjectView(R.id.edit_profile_work_history_startdate)
    EditText startDate;

    @InjectView(R.id.edit_profile_work_history_enddate)
    EditText endDate;

    @InjectView(R.id.edit_profile_work_history_employer)
    EditText employer;

    @InjectView(R.id.edit_profile_work_history_title)
    EditText title;

    @InjectView(R.id.edit_profile_work_history_current)
    CheckBox current;

    /**
     * Working copies of the dates that the pickers write and save copies into the record, so
     * closing without saving leaves the record's dates unchanged.
     */
    private Date mStartDate;
    private Date mEndDate;
    private JobSeekerEducationHistory mEducationHistory;
    private OnSaveListener mListener;

    public void setEducationHistory(JobSeekerEducationHistory EducationHistory) {
        mEducationHistory = EducationHistory;
    }

    public void setListener(OnSaveListener listener) {
        mListener = listener;
    }

    /**
     * Moves the left compound drawable right by a margin derived from the button's inner width; a
     * button with no left drawable is left alone. Example: width 200 with padding 10 and 10 leaves
     * 180; a 40-wide image and drawable padding 8 give (180 - 40 - 8) / 2 = 66, and subtracting 8
     * again gives an offset of 58.
     */
    public static void centerImageInButton(Button button) {
        Drawable myImage = button.getCompoundDrawables()[0];
        if (myImage == null) return;
        Rect bounds = myImage.copyBounds();
        int buttonWidth = button.getWidth() - (button.getPaddingLeft() + button.getPaddingRight());
        int contentWidth = bounds.width();
        int margin = (buttonWidth - contentWidth - button.getCompoundDrawablePadding()) / 2;
        margin -= button.getCompoundDrawablePadding();
        bounds.offset(margin, 0);
        myImage.setBounds(bounds);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_education_history, null);
        // The fields stay null until injection, so this must run before updateUI.
        ButterKnife.inject(this, view);
        if (mEducationHistory == null) {
            mEducationHistory = new JobSeekerEducationHistory();
        }
        builder.setView(view);

        // A record without an object id gets no Delete button.
        if (mEducationHistory.getObjectId() != null) {
            builder.setNegativeButton("Delete", null);
        }

        // Save and Delete get null listeners here because their handlers are attached in onShow;
        // Cancel keeps the default handling, which closes the dialog after cancel().
        builder.setPositiveButton(R.string.save_button_label, null).setNeutralButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cancel();
            }
        });
        // Copied before updateUI, which reads these fields rather than the record.
        mStartDate = mEducationHistory.getStartDate();
        mEndDate = mEducationHistory.getEndDate();
        updateUI();

        final AlertDialog alertDialog = builder.create();
        /** If the positive button was clicked and save is successful, dismiss the dialog */
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns null when no negative button was added, hence the check.
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_delete, 0, 0, 0);
                    // The label is cleared so the button shows only the delete icon, which
                    // centerImageInButton then shifts.
                    negativeButton.setText("");
                    centerImageInButton(negativeButton);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(getActivity()).setMessage("Are you sure you want to delete this education history?").setNegativeButton("Cancel", null).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The listener gets the record as it was loaded; unsaved form
                                    // edits are not copied into it first.
                                    if (mListener != null) {
                                        mListener.onDelete(mEducationHistory);
                                    }
                                    alertDialog.dismiss();
                                }
                            }).show();
                        }
                    });
                }
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Replacing the button's click listener stops the dialog from closing on every
                // click, so an invalid form stays open with its field errors visible.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (save()) {
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });

        return alertDialog;
    }

    /**
     * Returns midnight in the default time zone on the given day; month is zero-based as in
     * Calendar, so (year, 0, 1) is the first of January of that year.
     */
    private static Date getDate(int year, int month, int day) {
        // Use the date set by the user
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    @OnFocusChange(R.id.edit_profile_work_history_startdate)
    public void onStartDateClick(boolean focused) {
        if (focused) {
            Calendar cal = Calendar.getInstance();
            if (mStartDate != null) {
                cal.setTime(mStartDate);
            }

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Moving focus to the title lets a later tap on the date field gain focus
                    // again and reopen the picker.
                    title.requestFocus();
                    // The day is seeded as 1 and its column is hidden, so the stored value is the
                    // first of the chosen month at midnight.
                    mStartDate = getDate(year, monthOfYear, dayOfMonth);
                    startDate.setText(mStartDate == null ? null : String.format("%1$tB %1$tY", mStartDate));
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, "Set start date");
            // Hides the picker's child whose platform id is named day, leaving only the month and
            // year columns.
            dialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
            dialog.show();
        }
    }

    @OnFocusChange(R.id.edit_profile_work_history_enddate)
    public void onEndDateClick(boolean focused) {
        if (focused) {
            Calendar cal = Calendar.getInstance();
            if (mEndDate != null) {
                cal.setTime(mEndDate);
            }

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    title.requestFocus();
                    mEndDate = getDate(year, monthOfYear, dayOfMonth);
                    endDate.setText(mEndDate == null ? null : String.format("%1$tB %1$tY", mEndDate));
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, "Set end date");
            dialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
            dialog.show();
        }
    }

    /**
     * A null end date means an ongoing entry, so the box is checked and the end date field is
     * hidden.
     */
    private void updateUI() {
        title.setText(mEducationHistory.getDegreeTitle());
        employer.setText(mEducationHistory.getInstitutionName());
        startDate.setText(mStartDate == null ? null : String.format("%1$tB %1$tY", mStartDate));
        endDate.setText(mEndDate == null ? null : String.format("%1$tB %1$tY", mEndDate));
        current.setChecked(mEndDate == null);
        endDate.setVisibility(mEndDate == null ? View.GONE : View.VISIBLE);
    }

    @OnCheckedChanged(R.id.edit_profile_work_history_current)
    public void onCurrentChanged(boolean isChecked) {
        endDate.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs every check before stopping, so all errors show at once, and returns false without
     * touching the record if any check fails. On success it writes the form into the record,
     * notifies the listener, and returns true so the click handler closes the dialog.
     */
    private boolean save() {
        boolean cancel = false;

        if (title.getText().toString().isEmpty()) {
            cancel = true;
            title.setError("Please enter your qualification.");
        }

        if (employer.getText().toString().isEmpty()) {
            cancel = true;
            employer.setError("Please enter the institution name.");
        }

        // Tests the displayed text, which is only set together with a non-null mStartDate.
        if (startDate.getText().toString().isEmpty()) {
            cancel = true;
            startDate.setError("Please choose the date you started.");
        }

        if (!current.isChecked() && endDate.getText().toString().isEmpty()) {
            cancel = true;
            endDate.setError("Please choose the date you finished.");
        }

        if (cancel) {
            return false;
        }

        mEducationHistory.setDegreeTitle(title.getText().toString());
        mEducationHistory.setInstitutionName(employer.getText().toString());
        mEducationHistory.setStartDate(mStartDate);
        // For an ongoing entry the stored end date key is removed instead of written, so an
        // earlier end date does not remain.
        if (current.isChecked()) {
            mEducationHistory.remove(JobSeekerEducationHistory.END_DATE_KEY);
        } else {
            mEducationHistory.setEndDate(mEndDate);
        }
        if (mListener != null) {
            mListener.onSave(mEducationHistory);
        }
        return true;
    }

    /**
     * onSave fires after a valid form has been written into the record; onDelete fires after the
     * user confirms deletion.
     */
    interface OnSaveListener {
        public void onSave(JobSeekerEducationHistory history);
        public void onDelete(JobSeekerEducationHistory history);
    }

    private void cancel() {
    }
}
