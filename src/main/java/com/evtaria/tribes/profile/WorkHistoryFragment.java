/*
 * Shows a dialog for adding or editing one JobSeekerWorkHistory: job title, employer, start month
 * and an optional end month with a current-job checkbox. onCreateDialog inflates and binds the
 * layout, copies the record's dates into mStartDate and mEndDate, and fills the views through
 * updateUI. Once the dialog is shown, it wires the Save and Delete buttons. Focusing a date field
 * opens a month-and-year picker whose result updates both the date field and its text. save
 * validates the views, writes them into the record and passes it to the listener. setWorkHistory
 * must be called before the dialog is created for that record to be shown.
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
import com.evtaria.tribes.model.JobSeekerWorkHistory;

import java.util.Calendar;
import java.util.Date;

public class WorkHistoryFragment extends DialogFragment {

	@InjectView(R.id.edit_profile_work_history_startdate) EditText startDate;

	@InjectView(R.id.edit_profile_work_history_enddate) EditText endDate;

	@InjectView(R.id.edit_profile_work_history_employer) EditText employer;

	@InjectView(R.id.edit_profile_work_history_title) EditText title;

	@InjectView(R.id.edit_profile_work_history_current) CheckBox current;

	/**
	 * The dates save writes come from these fields, not from parsing the text; null means unset,
	 * and a null end date means a current job.
	 */
	private Date mStartDate;
	private Date mEndDate;

	/**
	 * Record being edited; when still null at onCreateDialog a new one is created, and that one
	 * has no objectId, so no Delete button.
	 */
	private JobSeekerWorkHistory mWorkHistory;

	/**
	 * May be null; both callbacks are then skipped, but save still updates the record.
	 */
	private OnSaveListener mListener;

	public void setWorkHistory(JobSeekerWorkHistory workHistory) {
		mWorkHistory = workHistory;
	}

	public void setListener(OnSaveListener listener) {
		mListener = listener;
	}

	/**
	 * Moves the button's left drawable right by the gap between content centre and its padding.
	 * Example: width 200, padding 16 and 16 gives content 168; drawable 48 wide, drawable padding
	 * 8: (168 - 48 - 8) / 2 = 56, minus 8 = 48 px shift. It reads getWidth, so it depends on the
	 * button already having been laid out.
	 */
	public static void centerImageInButton(Button button) {
		// Index 0 is the left drawable; a button without one is left as is.
		Drawable drawable = button.getCompoundDrawables()[0];
		if (drawable != null) {
			// Calculate offset
			Rect drawableBounds = drawable.copyBounds();
			int contentWidth = button.getWidth()
					- (button.getPaddingLeft() + button.getPaddingRight());
			int contentCenter = (contentWidth - drawableBounds.width() - button
					.getCompoundDrawablePadding()) / 2;
			int centerOffset = contentCenter - button.getCompoundDrawablePadding();

			// Set bounds
			drawableBounds.offset(centerOffset, 0);
			drawable.setBounds(drawableBounds);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View fragment = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_work_history,
				null);
		// Binding must come before updateUI, which writes into the bound views.
		ButterKnife.inject(this, fragment);

		if (mWorkHistory == null) {
			mWorkHistory = new JobSeekerWorkHistory();
		}

		builder.setView(fragment);

		// The Delete button is offered only for records that already have an objectId.
		if (mWorkHistory.getObjectId() != null) {
			builder.setNegativeButton("Delete", null);
		}

		// The Save listener is null here and replaced in onShow, so a click that fails validation
		// leaves the dialog open instead of the builder's automatic dismiss.
		builder
				.setPositiveButton(R.string.save_button_label, null)
				.setNeutralButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel();
					}
				});

		mStartDate = mWorkHistory.getStartDate();
		mEndDate = mWorkHistory.getEndDate();

		updateUI();

		final AlertDialog dialog = builder.create();
		// Buttons can be fetched only once the dialog exists and is shown, so both handlers are
		// attached here.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button deleteButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				// Null when no negative button was set, which is the case for a record without an
				// objectId.
				if (deleteButton != null) {
					deleteButton.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ic_action_delete,
							0,
							0,
							0);
					// Clearing the label leaves an icon-only button, which centerImageInButton
					// then centres.
					deleteButton.setText("");
					centerImageInButton(deleteButton);
					deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							new AlertDialog.Builder(getActivity())
									.setMessage("Are you sure you want to delete this work history?")
									.setNegativeButton("Cancel", null)
									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface confirmDialog, int which) {
											// The dialog is dismissed after confirmation even with
											// no listener set.
											if (mListener != null) {
												mListener.onDelete(mWorkHistory);
											}

											dialog.dismiss();
										}
									})
									.show();
						}
					});
				}

				Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// save returns false on a validation error, keeping the dialog open with
						// the field errors visible.
						if (save()) {
							dialog.dismiss();
						}
					}
				});
			}
		});

		return dialog;
	}

	/**
	 * Builds a Date at local midnight for the given day, starting from the current time in the
	 * default calendar; monthOfYear is zero-based as in Calendar.
	 */
	private static Date getDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	@OnFocusChange(R.id.edit_profile_work_history_startdate)
	public void onStartDateClick(boolean hasFocus) {
		// Acts only when focus is gained; losing focus does nothing.
		if (hasFocus) {
			Calendar cal = Calendar.getInstance();
			// With no start date yet, the picker opens on the current month.
			if (mStartDate != null) {
				cal.setTime(mStartDate);
			}
			// The day argument is 1, so the picker starts on the first of the stored or current
			// month.
			DatePickerDialog picker = new DatePickerDialog(
					getActivity(),
					new android.app.DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// Moving focus to the title lets the start field gain focus again
							// later, so a second tap reopens the picker.
							title.requestFocus();

							mStartDate = getDate(year, monthOfYear, dayOfMonth);

							// Shows the full month name then the year; the day is left out to
							// match the hidden day column.
							startDate.setText(mStartDate == null ? null : String.format(
									"%1$tB %1$tY",
									mStartDate));
						}
					},
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH),
					1,
					"Set start date");
			// Looks up the platform view id named day and hides that view, leaving only month and
			// year to choose.
			picker.getDatePicker()
					.findViewById(Resources.getSystem()
							.getIdentifier("day", "id", "android"))
					.setVisibility(View.GONE);
			picker.show();
		}
	}

	@OnFocusChange(R.id.edit_profile_work_history_enddate)
	public void onEndDateClick(boolean hasFocus) {
		// Same flow as the start date, but it reads and writes mEndDate and the end field.
		if (hasFocus) {
			Calendar cal = Calendar.getInstance();
			if (mEndDate != null) {
				cal.setTime(mEndDate);
			}
			DatePickerDialog picker = new DatePickerDialog(
					getActivity(),
					new android.app.DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							title.requestFocus();

							mEndDate = getDate(year, monthOfYear, dayOfMonth);

							endDate.setText(mEndDate == null ? null : String.format(
									"%1$tB %1$tY",
									mEndDate));
						}
					},
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH),
					1,
					"Set end date");
			picker.getDatePicker()
					.findViewById(Resources.getSystem()
							.getIdentifier("day", "id", "android"))
					.setVisibility(View.GONE);
			picker.show();
		}
	}

	/**
	 * Fills the views from the record and the cached dates; a null end date both checks current
	 * and hides the end field.
	 */
	private void updateUI() {
		title.setText(mWorkHistory.getRoleTitle());
		employer.setText(mWorkHistory.getCompanyName());
		startDate.setText(mStartDate == null ? null : String.format("%1$tB %1$tY", mStartDate));
		endDate.setText(mEndDate == null ? null : String.format("%1$tB %1$tY", mEndDate));

		// setChecked also reaches onCurrentChanged, which sets the same visibility as the next
		// line.
		current.setChecked(mEndDate == null);
		endDate.setVisibility(mEndDate == null ? View.GONE : View.VISIBLE);
	}

	@OnCheckedChanged(R.id.edit_profile_work_history_current)
	public void onCurrentChanged(boolean checked) {
		// Only visibility changes; mEndDate keeps its value, and save uses the checkbox to decide
		// whether to store it.
		endDate.setVisibility(checked ? View.GONE : View.VISIBLE);
	}

	private boolean save() {
		// All four checks run before returning, so every empty field shows its own error at once.
		boolean error = false;

		if (title.getText().toString().isEmpty()) {
			error = true;
			title.setError("Please enter your job title.");
		}

		if (employer.getText().toString().isEmpty()) {
			error = true;
			employer.setError("Please enter the company name.");
		}

		// The text is tested rather than mStartDate; the text is set only together with the date.
		if (startDate.getText().toString().isEmpty()) {
			error = true;
			startDate.setError("Please choose the date you started.");
		}

		// An end date is required only when the job is not marked current.
		if (!current.isChecked() && endDate.getText().toString().isEmpty()) {
			error = true;
			endDate.setError("Please choose the date you finished.");
		}

		if (error) {
			return false;
		}

		mWorkHistory.setRoleTitle(title.getText().toString());
		mWorkHistory.setCompanyName(employer.getText().toString());
		mWorkHistory.setStartDate(mStartDate);

		if (current.isChecked()) {
			// For a current job the end-date key is removed, clearing any end date stored before.
			mWorkHistory.remove(JobSeekerWorkHistory.END_DATE_KEY);
		} else {
			mWorkHistory.setEndDate(mEndDate);
		}

		if (mListener != null) {
			mListener.onSave(mWorkHistory);
		}

		return true;
	}

	private void cancel() {}

	/**
	 * onSave runs after a successful save, and onDelete runs after the user confirms deletion.
	 */
	static interface OnSaveListener {

		void onDelete(JobSeekerWorkHistory workHistory);

		void onSave(JobSeekerWorkHistory workHistory);
	}

}
