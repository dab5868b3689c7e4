package com.evtaria.tribes.jobs;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtaria.tribes.R;
import com.evtaria.tribes.model.JobListing;
import com.evtaria.tribes.model.JobListingPhoto;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseImageView;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a job listing's photos in display order, each page the resized photo. A tap on a
 * page counts as a tap on the pager.
 */
public class JobPhotoAdapter extends PagerAdapter {
    private final Activity mActivity;
    private JobListing mJobListing;
    private List<JobListingPhoto> mPhotos = new ArrayList<JobListingPhoto>();

    public JobPhotoAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Loads the listing's photos in the background and notifies observers when they arrive. Setting
     * the listing already shown does nothing; a result for a listing replaced meanwhile is dropped.
     */
    public void setJobListing(final JobListing jobListing) {
        if (jobListing == mJobListing) {
            return;
        }
        mJobListing = jobListing;
        mPhotos = new ArrayList<JobListingPhoto>();
        notifyDataSetChanged();

        ParseQuery<JobListingPhoto> query = jobListing.getPhotos().getQuery();
        query.orderByAscending(JobListingPhoto.DISPLAY_ORDER_KEY);
        query.findInBackground(new FindCallback<JobListingPhoto>() {
            @Override
            public void done(List<JobListingPhoto> photos, ParseException e) {
                if (jobListing == mJobListing && photos != null) {
                    mPhotos = photos;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public JobListingPhoto getItemAtIndex(int index) {
        return mPhotos.get(index);
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        ParseImageView imageView = new ParseImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPlaceholder(mActivity.getResources().getDrawable(R.drawable.placeholder));
        imageView.setParseFile(mPhotos.get(position).getResizedPhoto());
        imageView.loadInBackground();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.performClick();
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt whenever the photos change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
