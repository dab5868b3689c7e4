/*
 * Supplies a list view with work history rows fetched by a Parse query and refetches whenever an
 * observer registers. A returned list replaces the held entries, which are then sorted with
 * ongoing entries first followed by later end dates. Observers are notified after each load, and
 * the count, item and view methods read the held list by position.
 */
package com.evtaria.tribes.profile;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtaria.tribes.R;
import com.evtaria.tribes.model.JobSeekerWorkHistory;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQueryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkHistoryAdapter extends BaseAdapter {
    private List<JobSeekerWorkHistory> mObjects = new ArrayList<JobSeekerWorkHistory>();
    private Activity mActivity;
    /**
     * Builds a fresh query for each load.
     */
    private ParseQueryAdapter.QueryFactory mFactory;

    public WorkHistoryAdapter(Activity activity, ParseQueryAdapter.QueryFactory<JobSeekerWorkHistory> factory) {
        mActivity = activity;
        mFactory = factory;
    }

    /**
     * Reuses the recycled row when one is passed and otherwise inflates the row layout. It then
     * fills in the role title, company and date range.
     */
    public View getItemView(JobSeekerWorkHistory object, View v,
            ViewGroup parent) {
        if (v == null) {
            v = View.inflate(mActivity, R.layout.work_history_item, null);
        }

        TextView titleTextView = (TextView) v
                .findViewById(R.id.com_evtaria_profile_title);
        titleTextView.setText(object.getRoleTitle());

        TextView companyTextView = (TextView) v
                .findViewById(R.id.com_evtaria_profile_company);
        companyTextView.setText(object.getCompanyName());

        TextView dateTextView = (TextView) v
                .findViewById(R.id.com_evtaria_profile_date);
        dateTextView.setText(object.getFriendlyDateRange());
        return v;
    }

    public void loadObjects() {
        mFactory.create().findInBackground(new FindCallback<JobSeekerWorkHistory>() {
            @Override
            public void done(List list, ParseException e) {
                // A query returning no list (it failed) keeps the entries shown before.
                if (list != null) {
                    mObjects.clear();
                    mObjects.addAll(list);
                    Collections.sort(mObjects, new Comparator<JobSeekerWorkHistory>() {
                        @Override
                        public int compare(JobSeekerWorkHistory jobSeekerWorkHistory, JobSeekerWorkHistory jobSeekerWorkHistory2) {
                            // Two null end dates compare equal. An entry without an end date sorts
                            // first, and the rest run latest first because compareTo takes its
                            // arguments in reverse order, so an entry ending in a later year comes
                            // before one ending earlier.
                            if (jobSeekerWorkHistory.getEndDate() == jobSeekerWorkHistory2.getEndDate()) {
                                return 0;
                            } else if (jobSeekerWorkHistory.getEndDate() == null && jobSeekerWorkHistory2.getEndDate() != null) {
                                return -1;
                            } else if (jobSeekerWorkHistory.getEndDate() != null && jobSeekerWorkHistory2.getEndDate() == null) {
                                return 1;
                            } else {
                                return jobSeekerWorkHistory2.getEndDate().compareTo(jobSeekerWorkHistory.getEndDate());
                            }
                        }
                    });
                }
                // Runs even after a failed query, so the list redraws from the entries it already
                // holds.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        loadObjects();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id can refer to a different entry after a reload
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(mObjects.get(position), convertView, parent);
    }
}
