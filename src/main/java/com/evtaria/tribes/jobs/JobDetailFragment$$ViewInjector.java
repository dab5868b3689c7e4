/*
 * Binds the scroll view and map view fields of a JobDetailFragment to the views with the matching
 * ids in the given source, and sets both fields back to null in reset.
 */
package com.evtaria.tribes.jobs;

import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;
import com.evtaria.tribes.R;
import com.evtaria.tribes.common.PositionAwareScrollView;

public class JobDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final JobDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.job_detail_scroll_view, "field 'scrollView'");
    target.scrollView = (PositionAwareScrollView) view;
    view = finder.findRequiredView(source, R.id.com_evtaria_jobdetails_map, "field 'mapView'");
    target.mapView = (MapView) view;
  }

  /**
   * Only the fragment's references are dropped; the views themselves are left untouched.
   */
  public static void reset(JobDetailFragment target) {
    target.scrollView = null;
    target.mapView = null;
  }
}
