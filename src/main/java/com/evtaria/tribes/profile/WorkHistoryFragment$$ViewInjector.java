/*
 * Binds the views of a WorkHistoryFragment's layout into its fields and routes their events to its
 * handler methods. inject looks up each required view by id in source through the finder, casts
 * it, and stores it on target. It also attaches listeners to the two date fields and the checkbox
 * that pass the focus or checked flag to the fragment. reset nulls the same five fields, undoing
 * the field part of inject; the listeners stay attached to the views.
 */
package com.evtaria.tribes.profile;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.evtaria.tribes.R;

public class WorkHistoryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.evtaria.tribes.profile.WorkHistoryFragment target, Object source) {
    View view;
    // The quoted text names the field and method bound to this id and is passed as the lookup's
    // description.
    view = finder.findRequiredView(source, R.id.edit_profile_work_history_startdate, "field 'startDate' and method 'onStartDateClick'");
    target.startDate = (EditText) view;
    // Only the focus flag is forwarded, on both gain and loss; the fragment's handler decides to
    // act only on gain.
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          android.view.View p0,
          boolean p1
      ) {
        target.onStartDateClick(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_profile_work_history_enddate, "field 'endDate' and method 'onEndDateClick'");
    target.endDate = (EditText) view;
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          android.view.View p0,
          boolean p1
      ) {
        target.onEndDateClick(p1);
      }
    });
    // Employer has no listener, so the view is cast and stored without keeping it in the
    // temporary.
    target.employer = (EditText) finder.findRequiredView(source, R.id.edit_profile_work_history_employer, "field 'employer'");
    view = finder.findRequiredView(source, R.id.edit_profile_work_history_title, "field 'title'");
    target.title = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_profile_work_history_current, "field 'current' and method 'onCurrentChanged'");
    target.current = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
      ) {
        target.onCurrentChanged(p1);
      }
    });
  }

  public static void reset(com.evtaria.tribes.profile.WorkHistoryFragment target) {
    target.startDate = null;
    target.endDate = null;
    target.employer = null;
    target.title = null;
    target.current = null;
  }
}
