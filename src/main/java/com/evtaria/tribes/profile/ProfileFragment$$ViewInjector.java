/*
 * Binds the views of a ProfileFragment layout to the fragment's view fields and connects their
 * clicks to the fragment's handler methods. inject looks up each view by id within source through
 * the Finder, casts it to the field's type and assigns it. It then attaches item-click listeners
 * to the two history lists and debounced click listeners to the five edit buttons. reset later
 * clears the thirteen view fields, but the listeners stay attached to the views themselves.
 */
package com.evtaria.tribes.profile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtaria.tribes.ExpandableHeightListView;
import com.evtaria.tribes.R;
import com.parse.ParseImageView;
import com.wefika.flowlayout.FlowLayout;

public class ProfileFragment$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so a layout lacking any of these ids fails here rather
   * than leaving a null field. The quoted description names the field or method in that failure.
   * The casts assume each id is inflated as the matching widget class; otherwise a
   * ClassCastException is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final com.evtaria.tribes.profile.ProfileFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_profile_full_name_text_view, "field 'fullNameTextView'");
    target.fullNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_profile_job_title_text_view, "field 'jobTitleTextView'");
    target.jobTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_profile_location_text_view, "field 'locationTextView'");
    target.locationTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_profile_short_tag_line_text_view, "field 'shortTagLineTextView'");
    target.shortTagLineTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_profile_details_email, "field 'emailTextView'");
    target.emailTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_profile_details_phone, "field 'phoneTextView'");
    target.phoneTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_profile_placeholder, "field 'placeholder'");
    target.placeholder = (Button) view;
    view = finder.findRequiredView(source, R.id.edit_profile_image, "field 'imageView'");
    target.imageView = (ParseImageView) view;
    view = finder.findRequiredView(source, R.id.edit_profile_progress, "field 'progress'");
    target.progress = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.edit_profile_scrollview, "field 'scrollView'");
    target.scrollView = (ScrollView) view;
    // This one view is both a field and the source of item clicks, so the listener is set on it as
    // an AdapterView.
    view = finder.findRequiredView(source, R.id.edit_profile_details_work_history, "field 'workHistoryListView' and method 'onWorkHistorySelected'");
    target.workHistoryListView = (ExpandableHeightListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the tapped row's position reaches the fragment. The parent, row view and row id
          // are dropped, so the fragment looks the row up through its own adapter.
          target.onWorkHistorySelected(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_profile_details_education_history, "field 'educationHistoryListView' and method 'onEducationHistorySelected'");
    target.educationHistoryListView = (ExpandableHeightListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onEducationHistorySelected(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_profile_skills, "field 'skillsLayout'");
    target.skillsLayout = (FlowLayout) view;
    // The five buttons have no field; they are looked up only to attach a listener.
    view = finder.findRequiredView(source, R.id.profile_edit_profile_details_button, "method 'onEditProfileDetailsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onEditProfileDetailsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_edit_profile_contact_details_button, "method 'onEditContactDetailsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onEditContactDetailsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_edit_profile_work_history_button, "method 'onAddWorkHistoryClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onAddWorkHistoryClick();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_edit_profile_education_history_button, "method 'onAddEducationHistoryClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onAddEducationHistoryClick();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_edit_profile_skills_button, "method 'onAddSkillClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onAddSkillClick();
        }
      });
  }

  /**
   * Nulls each field that inject assigned, so the fragment keeps no references into a destroyed
   * view tree. The button and list listeners set in inject are not removed here.
   */
  public static void reset(com.evtaria.tribes.profile.ProfileFragment target) {
    target.fullNameTextView = null;
    target.jobTitleTextView = null;
    target.locationTextView = null;
    target.shortTagLineTextView = null;
    target.emailTextView = null;
    target.phoneTextView = null;
    target.placeholder = null;
    target.imageView = null;
    target.progress = null;
    target.scrollView = null;
    target.workHistoryListView = null;
    target.educationHistoryListView = null;
    target.skillsLayout = null;
  }
}
