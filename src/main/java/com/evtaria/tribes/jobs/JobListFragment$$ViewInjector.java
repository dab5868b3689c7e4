/*
 * Binds the progress bar, content frame and empty-list message fields of a JobListFragment to the
 * views with the matching ids in the given source. Each lookup is required and is described by its
 * field name. reset sets all three fields back to null.
 */
package com.evtaria.tribes.jobs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evtaria.tribes.R;

public class JobListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final JobListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.job_list_progress, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.job_list_content, "field 'contentLayout'");
    target.contentLayout = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.job_list_friendly_no_job_message, "field 'friendlyNoJobMessageTextView'");
    target.friendlyNoJobMessageTextView = (TextView) view;
  }

  /**
   * After reset, JobListFragment's null checks on these fields skip their view updates.
   */
  public static void reset(JobListFragment target) {
    target.progressBar = null;
    target.contentLayout = null;
    target.friendlyNoJobMessageTextView = null;
  }
}
