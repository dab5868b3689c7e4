/*
 * Renders each VideoIntroduction from a Parse query as a row that cannot be selected, showing the
 * job listing's title, company name and creation date, plus the listing's first photo. getItemView
 * fills in the text at once, then starts a background query for the photo. The row view's tag
 * holds the objectId it currently shows, and the image view's tag holds the URL of the photo it
 * loaded. Together these let recycled rows and late callbacks tell whether a result still belongs
 * to the row.
 */
package com.evtaria.tribes.applications;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtaria.tribes.R;
import com.evtaria.tribes.model.JobListingPhoto;
import com.evtaria.tribes.model.VideoIntroduction;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseImageView;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

public class ApplicationsAdapter extends ParseQueryAdapter<VideoIntroduction> {
    /**
     * Kept so the query callback can post image updates back onto the UI thread.
     */
    private Activity m_Activity;

    public ApplicationsAdapter(Activity activity, QueryFactory<VideoIntroduction> factory) {
        super(activity, factory);
        m_Activity = activity;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes the rows non-clickable.
        return false;
    }

    @Override
    public View getItemView(final VideoIntroduction object, View v, ViewGroup parent) {
        if (v == null) {
            v = View.inflate(getContext(), R.layout.application_item, null);
        }
        final View savedView = v;

        TextView roleText = (TextView) v.findViewById(R.id.com_evtaria_application_role);
        TextView companyText = (TextView) v.findViewById(R.id.com_evtaria_application_company);
        TextView dateText = (TextView) v.findViewById(R.id.com_evtaria_application_date);

        roleText.setText(object.getJobListing().getTitle());
        companyText.setText(object.getJobListing().getCompanyName());
        // All three specifiers reuse the first argument: day of month without padding, full month
        // name, then the four-digit year.
        dateText.setText(String.format("Applied %1$te %1$tB %1$tY", object.getCreatedAt()));


        final ParseImageView imageView = (ParseImageView) v.findViewById(R.id.com_evtaria_application_image);
        imageView.setPlaceholder(getContext().getResources().getDrawable(R.drawable.placeholder));
        // When a recycled view last showed a different object, its old image and URL tag are
        // cleared. This keeps the previous photo from showing and keeps the URL check below from
        // skipping the new load.
        if(v.getTag() != null && object.getObjectId().compareTo((String)v.getTag()) != 0) {
            imageView.setParseFile(null);
            imageView.setTag(null);
        }
        v.setTag(object.getObjectId());

        // The photo with the lowest display-order value is used as the row's image.
        ParseQuery<JobListingPhoto> query = object.getJobListing().getPhotos().getQuery().orderByAscending(JobListingPhoto.DISPLAY_ORDER_KEY);
        // CACHE_THEN_NETWORK can call the callback twice, once with the cached result and once
        // with the network result. The URL tag check below stops the second call from reloading
        // the same file.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        query.getFirstInBackground(new GetCallback<JobListingPhoto>() {
            @Override
            public void done(final JobListingPhoto jobListingPhoto, ParseException e) {
                // Drops the result if the view has been bound to another object since the query
                // started, by comparing savedView's current tag with this object's id.
                if (jobListingPhoto != null && object.getObjectId().compareTo((String) savedView.getTag()) == 0) {
                    m_Activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // this check avoids repeated loading of the same file
                            if(imageView.getTag() == null
                                    || jobListingPhoto.getResizedPhoto().getUrl().compareTo((String) imageView.getTag()) != 0) {
                                imageView.setTag(jobListingPhoto.getResizedPhoto().getUrl());
                                imageView.setParseFile(jobListingPhoto.getResizedPhoto());
                                imageView.loadInBackground();
                            }
                        }
                    });
                }
            }
        });

        return v;
    }
}
