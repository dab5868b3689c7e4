package com.evtaria.tribes.jobs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtaria.tribes.R;
import com.evtaria.tribes.events.EventManager;
import com.evtaria.tribes.model.JobListing;
import com.parse.ParseQueryAdapter;

/**
 * Custom Adapter class to show Job Cards neatly in a scrollable list.
 */
public class JobFeedAdapter extends ParseQueryAdapter<JobListing> {

    /**
     * Kept so each row can create its own JobPhotoAdapter.
     */
    private final Activity m_Activity;
    /**
     * Null until setListener is called. Photo taps are ignored until then.
     */
    private Callbacks m_Listener;

    public JobFeedAdapter(final Activity activity, final QueryFactory<JobListing> jobQueryFactory) {
        super(activity, jobQueryFactory);
        m_Activity = activity;
    }

    public void setListener(Callbacks listener) {
        m_Listener = listener;
    }

    @Override
    public View getItemView(final JobListing object, View v, ViewGroup parent) {
        // Recycled rows arrive with their previous listing's content, so every field below is
        // overwritten on each bind.
        if (v == null) {
            v = View.inflate(getContext(), R.layout.jobfeed_item, null);
        }

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(object.getTitle());

        TextView company = (TextView) v.findViewById(R.id.company);
        company.setText(object.getCompanyName());

        TextView salary = (TextView) v.findViewById(R.id.salary);
        salary.setText(object.getFriendlySalary());
        // The salary line is removed entirely when the listing provides none.
        v.findViewById(R.id.salary).setVisibility(object.isSalaryProvided() ? View.VISIBLE : View.GONE);

        final ViewPager images = (ViewPager) v.findViewById(R.id.images);
        // A recycled pager would otherwise open on the page it was left at. The previous bind's
        // page listener is dropped first, so the reset reports no photo view.
        images.setOnPageChangeListener(null);
        images.setCurrentItem(0);
        images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (m_Listener != null) {
                    m_Listener.onItemSelected(object);
                }
            }
        });

        // One photo adapter lives per row view and is reused across recycling, then pointed at the
        // current listing.
        if (images.getAdapter() == null) {
            images.setAdapter(new JobPhotoAdapter(m_Activity));
        }

        ((JobPhotoAdapter)images.getAdapter()).setJobListing(object);
        // The listener is replaced on every bind, so it captures the current object. Photo-view
        // events are then attributed to the listing now shown, not the one this row held before.
        images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }
            @Override public void onPageSelected(final int position) {
                final JobPhotoAdapter adapter = (JobPhotoAdapter) images.getAdapter();
                final int count = adapter.getCount();
                if (count > 0) {
                    EventManager.getSharedInstance().viewedNextPhoto(adapter.getItemAtIndex(position), object);
                }
            }
            @Override public void onPageScrollStateChanged(final int state) {

            }
        });


        return v;
    }

    /**
     * A callback interface that is notified when a job card is selected.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(JobListing jobListing);
    }

}
