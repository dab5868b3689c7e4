/*
 * Lists a profile's education history entries from a Parse query, with undated entries at the top
 * and the rest newest end date first, reusing the work history row layout. Registering an
 * observer, as a list view does when the adapter is attached, starts loadObjects; its background
 * query replaces mObjects and notifies observers, and getView renders from that list.
 */
package com.evtaria.tribes.profile;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtaria.tribes.R;
import com.evtaria.tribes.model.JobSeekerEducationHistory;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EducationHistoryAdapter extends BaseAdapter {

    private Activity mActivity;
    private ParseQueryAdapter.QueryFactory mFactory;
    /**
     * Empty until the first query returns, so getCount is zero at first.
     */
    private List<JobSeekerEducationHistory> mObjects = new ArrayList<JobSeekerEducationHistory>();

    public EducationHistoryAdapter(Activity activity, ParseQueryAdapter.QueryFactory<JobSeekerEducationHistory> factory) {
        this.mActivity = activity;
        this.mFactory = factory;
    }

    /**
     * Rows with no degree title hide the title line rather than show it empty.
     */
    public View getItemView(JobSeekerEducationHistory object, View v, ViewGroup parent) {
        if (v == null) {
            v = View.inflate(mActivity, R.layout.work_history_item, null);
        }

        ((TextView) v.findViewById(R.id.com_evtaria_profile_title)).setText(object.getDegreeTitle());
        v.findViewById(R.id.com_evtaria_profile_title).setVisibility(object.getDegreeTitle() != null ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.com_evtaria_profile_company)).setText(object.getInstitutionName());
        ((TextView) v.findViewById(R.id.com_evtaria_profile_date)).setText(object.getFriendlyDateRange());

        return v;
    }

    public void loadObjects() {
        // Each call builds a fresh query from the factory.
        ParseQuery<JobSeekerEducationHistory> query = mFactory.create();
        query.findInBackground(new FindCallback<JobSeekerEducationHistory>() {

            @Override
            public void done(List list, ParseException e) {
                // A failed query, with its null list, keeps the entries shown before. The
                // exception is not reported.
                if (list != null) {
                    mObjects.clear();
                    mObjects.addAll(list);
                    // Undated entries come first, then later end dates before earlier ones: end
                    // dates 2010, none, 2015 sort to none, 2015, 2010.
                    Collections.sort(mObjects, new Comparator<JobSeekerEducationHistory>() {
                        @Override
                        public int compare(JobSeekerEducationHistory lhs, JobSeekerEducationHistory rhs) {
                            // Sort by end date, if dates haven't been entered, show this first.
                            return lhs.getEndDate() == rhs.getEndDate() ? 0 : (lhs.getEndDate() == null && rhs.getEndDate() != null) ? -1 : (lhs.getEndDate() != null && rhs.getEndDate() == null) ? 1 : rhs.getEndDate().compareTo(lhs.getEndDate());
                        }
                    });
                }

                // Observers are notified even after a failed query, when the list is unchanged.
                notifyDataSetChanged();
            }

        });
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Every registered observer starts another query, so attaching the adapter to a second
        // view loads twice.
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
        // Ids are positions, so the same id can name a different entry after a reload reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return getItemView(mObjects.get(position), view, viewGroup);
    }
}
