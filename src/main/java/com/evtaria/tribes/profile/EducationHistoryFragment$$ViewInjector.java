/*
 * Binds the views of an education history dialog layout to the fragment's fields and connects
 * their listeners to the fragment's handlers. Focus changes on the two date fields go to the date
 * handlers, and the checkbox goes to the handler that toggles the end date field. inject runs once
 * after inflation, and reset clears the same five fields.
 */
package com.evtaria.tribes.profile;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.evtaria.tribes.R;

public class EducationHistoryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EducationHistoryFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and this description names the
    // field and handler in that failure message.
    view = finder.findRequiredView(source, R.id.edit_profile_work_history_startdate, "field 'startDate' and method 'onStartDateClick'");
    target.startDate = (EditText)view;
    // Only the focus flag is forwarded, so the handler runs both when the field gains focus and
    // when it loses it, and must check the flag itself.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(
        android.view.View p0,
        boolean p1
      ) {
        target.onStartDateClick(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_profile_work_history_enddate, "field 'endDate' and method 'onEndDateClick'");
    target.endDate = (EditText)view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(
        android.view.View p0,
        boolean p1
      ) {
        target.onEndDateClick(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_profile_work_history_employer, "field 'employer'");
    target.employer = (EditText)view;
    view = finder.findRequiredView(source, R.id.edit_profile_work_history_title, "field 'title'");
    target.title = (EditText)view;
    view = finder.findRequiredView(source, R.id.edit_profile_work_history_current, "field 'current' and method 'onCurrentChanged'");
    target.current = (CheckBox)view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        android.widget.CompoundButton p0,
        boolean p1
      ) {
        target.onCurrentChanged(p1);
      }
    });
  }

  /**
   * Drops every injected view reference so the fragment stops holding the views once they are
   * released.
   */
  public static void reset(EducationHistoryFragment target) {
    target.startDate = null;
    target.endDate = null;
    target.employer = null;
    target.title = null;
    target.current = null;
  }
}
