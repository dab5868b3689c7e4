/*
 * Shows one job listing. onViewCreated takes the listing from the cache using the id in the
 * arguments, or fetches it, and then setupView fills the text fields, skill tags, map, photo pager
 * and perks from it. Two parts arrive later from background tasks: the distance from the current
 * location, and the perk views. Both are written on the UI thread. onCreate decides whether maps
 * can be used, and onCreateView binds the scroll and map views that setupView needs. The lifecycle
 * callbacks then forward each event to the MapView.
 */
package com.evtaria.tribes.jobs;

import android.app.Fragment;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evtaria.tribes.CacheManager;
import com.evtaria.tribes.R;
import com.evtaria.tribes.common.LocationCache;
import com.evtaria.tribes.common.PositionAwareScrollView;
import com.evtaria.tribes.events.EventManager;
import com.evtaria.tribes.model.JobListing;
import com.evtaria.tribes.model.JobPerk;
import com.parse.ParseGeoPoint;
import com.parse.ParseImageView;
import com.parse.ParseQuery;
import com.wefika.flowlayout.FlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a single Job detail screen.
 */
public class JobDetailFragment extends Fragment {
    /**
     * The fragment argument representing the job's ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Bound by ButterKnife.inject in onCreateView, so getMaxScroll can only be called after that.
     */
    @InjectView(R.id.job_detail_scroll_view)
    PositionAwareScrollView scrollView;
    /**
     * The job listing this fragment is presenting.
     */
    private JobListing jobListing;
    /**
     * Bound in onCreateView and passed every lifecycle event below. setupView either centres it on
     * the listing or removes it from the layout.
     */
    @InjectView(R.id.com_evtaria_jobdetails_map)
    MapView mapView;
    /**
     * Set in onCreate when Google Play services are not available. setupView then hides the map
     * even when the listing has a location.
     */
    private boolean hideMap;

    /**
     * Returns the scroll view's own maximum scroll value, so the view must already be bound.
     */
    public Double getMaxScroll() {
        return scrollView.getMaxScroll();
    }

    /**
     * Fills the given root from jobListing, which must be set before the call. Plain fields are
     * set at once. The distance and the perks are filled in later by background tasks, and the
     * photo pager is handed the listing so it can load its own pages. savedInstanceState is not
     * read here.
     */
    private void setupView(final View rootView, final Bundle savedInstanceState) {
        TextView jobTitleTextView =
                (TextView) rootView.findViewById(R.id.com_evtaria_jobdetails_job_title);
        // Joined with " at ", so the title "Designer" and the company "X" give "Designer at X".
        jobTitleTextView.setText(jobListing.getTitle() + " at " + jobListing.getCompanyName());

        TextView jobDescriptionTextView =
                (TextView) rootView.findViewById(R.id.com_evtaria_jobdetails_job_description);
        jobDescriptionTextView.setText(jobListing.getRoleDescription());

        FlowLayout skillsLayout =
                (FlowLayout) rootView.findViewById(R.id.com_evtaria_jobdetails_tags);
        // With no skills list no tag views are added, and an empty list adds none either.
        if (jobListing.getSkills() != null) {
            // The dimensions are read once, before the loop, and are shared by every tag.
            int padding_horizontal =
                    getResources().getDimensionPixelOffset(R.dimen.tag_paddingHorizontal);
            int padding_top = getResources().getDimensionPixelOffset(R.dimen.tag_paddingTop);
            int padding_bottom = getResources().getDimensionPixelOffset(R.dimen.tag_paddingBottom);
            int margin = getResources().getDimensionPixelOffset(R.dimen.tag_margin);

            // One white tag on the rounded background per skill. Only right and bottom margins are
            // set, so each tag is spaced from its right and lower neighbours in the flow layout.
            for (String skill : jobListing.getSkills()) {
                TextView textView = new TextView(getActivity());
                textView.setText(skill);
                textView.setBackgroundResource(R.drawable.rounded);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(padding_horizontal, padding_top, padding_horizontal,
                        padding_bottom);

                FlowLayout.LayoutParams lp =
                        new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                                FlowLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, margin, margin);
                textView.setLayoutParams(lp);

                skillsLayout.addView(textView);
            }
        }

        TextView detailDate = (TextView) rootView
                .findViewById(R.id.com_evtaria_jobdetails_detail_date);
        detailDate.setText(jobListing.getFriendlyCreatedAt());

        TextView labelDate =
                (TextView) rootView.findViewById(R.id.com_evtaria_jobdetails_label_date);
        // The relative date and the team-size label below are shown upper-cased, beside their
        // detail values.
        labelDate.setText(jobListing.getFriendlyRelativeDate().toUpperCase());

        // Team size
        TextView detailTeamSize = (TextView) rootView
                .findViewById(R.id.com_evtaria_jobdetails_detail_teamsize);
        detailTeamSize.setText(String.valueOf(jobListing.getTeamSize()));

        // Team label
        TextView labelTeamSize =
                (TextView) rootView.findViewById(R.id.com_evtaria_jobdetails_label_teamsize);
        labelTeamSize.setText(jobListing.getFriendlyTeamSize().toUpperCase());

        // Salary description
        TextView salaryDescription =
                (TextView) rootView.findViewById(R.id.com_evtaria_jobdetails_pay_description);
        salaryDescription.setText(jobListing.getFriendlyPayDescription());

        // Salary
        TextView detailSalary =
                (TextView) rootView.findViewById(R.id.com_evtaria_jobdetails_detail_rate);
        detailSalary.setText(jobListing.getFriendlySalary());

        TextView detailJobType =
                (TextView) rootView.findViewById(R.id.com_evtaria_jobdetails_job_type);
        // The job type is read without a null check, so every listing shown here must have one.
        detailJobType.setText(jobListing.getJobType().getDescription());

        TextView detailDistance =
                (TextView) rootView.findViewById(R.id.com_evtaria_jobdetails_detail_distance);
        // The "-" placeholder stays until the location task below replaces it.
        detailDistance.setText("-");

        TextView labelDistance =
                (TextView) rootView.findViewById(R.id.com_evtaria_jobdetails_label_distance);
        // The most specific textual location is shown upper-cased, or the label is left empty when
        // there is none.
        labelDistance.setText(jobListing.getMostSpecificTextualLocation() != null ? jobListing
                .getMostSpecificTextualLocation().toUpperCase() : "");

        // The same physical location drives both the map and the distance lookup below.
        final ParseGeoPoint physicalLocation = jobListing.getMostSpecificPhysicalLocation();
        // The map is shown only when the listing has a location and maps are available. The camera
        // is centred on the location at zoom level 13, with one marker placed there. Otherwise the
        // map view is set to GONE so it takes no space.
        if (physicalLocation != null && !hideMap) {
            LatLng position = new LatLng(physicalLocation.getLatitude(), physicalLocation
                    .getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 13f);
            mapView.getMap().moveCamera(cameraUpdate);
            mapView.getMap().addMarker(new MarkerOptions().position(position));
        }
        else {
            mapView.setVisibility(View.GONE);
        }

        if (physicalLocation != null) {
            // onSuccess runs only when the location task succeeds. A failed lookup leaves the
            // placeholder in place, and so does one that ends after the fragment has left its
            // activity.
            LocationCache.getCurrentLocationAsync().onSuccess(
                    new Continuation<ParseGeoPoint, Object>() {
                        @Override
                        public Object then(final Task<ParseGeoPoint> task) throws Exception {
                            ParseGeoPoint location = task.getResult();

                            // A null current location also leaves the "-" placeholder in place.
                            if (location != null && getActivity() != null) {
                                double distanceKm =
                                        physicalLocation.distanceInKilometersTo(location);
                                DecimalFormat df = new DecimalFormat("#,###");
                                // Under 1 km the distance is shown in metres, otherwise in
                                // kilometres, with thousands grouping and no decimals. For
                                // example, 0.42 km gives 0.42 × 1000 = 420, shown as "420m", and
                                // 1523.8 km is shown as "1,524km".
                                final String distanceText =
                                        distanceKm < 1 ? df.format(distanceKm * 1000) + "m" : df
                                                .format(distanceKm) + "km";

                                // The continuation already runs on the UI thread executor, so
                                // runOnUiThread runs the update at once. The distance view is
                                // looked up again from rootView inside it.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TextView detailDistance =
                                                (TextView) rootView
                                                        .findViewById(R.id.com_evtaria_jobdetails_detail_distance);
                                        detailDistance.setText(distanceText);
                                    }
                                });
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }

        final ViewPager images = (ViewPager) rootView.findViewById(R.id.com_evtaria_jobdetails_images);
        final TextView imagesPage = (TextView) rootView.findViewById(R.id.com_evtaria_jobdetails_images_page);

        // Keeps the "n of count" label in step with the pager and reports each selected photo,
        // together with the listing, to EventManager.
        images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }


            @Override public void onPageSelected(final int position) {
                final JobPhotoAdapter adapter = (JobPhotoAdapter) images.getAdapter();
                final int count = adapter.getCount();
                if (count > 0) {
                    // Positions are zero-based, so position 2 of 5 photos shows "3 of 5".
                    imagesPage.setText(String.format("%d of %d", position + 1, count));
                    imagesPage.setVisibility(View.VISIBLE);
                    EventManager.getSharedInstance().viewedNextPhoto(adapter.getItemAtIndex(position), jobListing);
                }
                else {
                    // INVISIBLE rather than GONE, so the label keeps its space when there are no
                    // photos.
                    imagesPage.setVisibility(View.INVISIBLE);
                }
            }


            @Override public void onPageScrollStateChanged(final int state) {

            }
        });

        // A new adapter is created only when the pager has none. The observer is registered on
        // that new adapter, so it is added once per adapter.
        if (images.getAdapter() == null) {
            images.setAdapter(new JobPhotoAdapter(getActivity()));
            images.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override public void onChanged() {
                    super.onChanged();
                    // Whenever the photo data changes, the label is reset to the first page with
                    // the new count; for example, four photos give "1 of 4".
                    imagesPage.setText(String.format("%d of %d", 1, images.getAdapter()
                            .getCount()));
                }
            });
        }
        ((JobPhotoAdapter) images.getAdapter()).setJobListing(jobListing);

        final FlowLayout perksLayout =
                (FlowLayout) rootView.findViewById(R.id.com_evtaria_jobdetails_perks);
        final ProgressBar perksProgress =
                (ProgressBar) rootView.findViewById(R.id.com_evtaria_jobdetails_perks_progress);
        // Perk columns are centred horizontally within their flow layout.
        perksLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // continueWith runs on failure as well. A failed query gives a null result, so no perks
        // are added and the progress bar is left showing. It runs on the UI thread, and adds
        // nothing once the fragment has left its activity.
        jobListing.getPerks().getQuery().findInBackground().continueWith(
                new Continuation<List<JobPerk>, Object>() {
                    @Override
                    public Object then(final Task<List<JobPerk>> task) throws Exception {
                        List<JobPerk> perks = task.getResult();
                        if (perks != null && getActivity() != null) {
                            // Perk views are built inside the continuation and added together,
                            // and the progress bar is hidden.
                            final ArrayList<View> views = new ArrayList<View>();
                            for (JobPerk perk : perks) {
                                // Each perk is a vertical column of fixed perk width, with the
                                // icon above the name, horizontal margins on both sides and a
                                // bottom margin.
                                LinearLayout layout = new LinearLayout(getActivity());
                                layout.setOrientation(LinearLayout.VERTICAL);
                                FlowLayout.LayoutParams params =
                                        new FlowLayout.LayoutParams(
                                                getResources()
                                                        .getDimensionPixelOffset(
                                                                R.dimen.perk_width),
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(
                                        getResources().getDimensionPixelOffset(
                                                R.dimen.perk_horizontal_margin),
                                        0,
                                        getResources().getDimensionPixelOffset(
                                                R.dimen.perk_horizontal_margin),
                                        getResources().getDimensionPixelOffset(
                                                R.dimen.perk_vertical_margin));
                                layout.setLayoutParams(params);

                                // The icon loads its Parse file in the background and is fitted
                                // inside a fixed icon height, while its width wraps to its
                                // content.
                                ParseImageView imageView = new ParseImageView(getActivity());
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.setParseFile(perk.getIcon());
                                LinearLayout.LayoutParams lp =
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                getResources().getDimensionPixelOffset(
                                                        R.dimen.perk_icon_height));
                                lp.gravity = Gravity.CENTER;
                                imageView.setLayoutParams(lp);
                                imageView.loadInBackground();

                                TextView textView = new TextView(getActivity());
                                textView.setGravity(Gravity.CENTER);
                                textView.setText(perk.getName());
                                // The name is centred under the icon at 14 dp.
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                                layout.addView(imageView);
                                layout.addView(textView);

                                views.add(layout);
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    perksProgress.setVisibility(View.GONE);
                                    for (View v : views) {
                                        perksLayout.addView(v);
                                    }
                                }
                            });
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Does nothing when the arguments lack ARG_ITEM_ID, which leaves the layout unfilled.
     * getArguments is read without a null check, so the fragment must be created with arguments.
     * On both paths the activity title is set to the listing's title before setupView runs.
     */
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Use the cached listing if there is one, otherwise fetch it
            // together with its company.
            String itemId = getArguments().getString(ARG_ITEM_ID);
            jobListing = CacheManager.getJobListing(itemId);

            if (jobListing == null) {
                ParseQuery<JobListing> query = new ParseQuery<JobListing>(JobListing.class);
                query.include(JobListing.COMPANY_KEY);
                // A failed fetch leaves the screen empty. The fetched listing is applied on the UI
                // thread, and only while this fragment still has its view.
                query.getInBackground(itemId).onSuccess(new Continuation<JobListing, Object>() {
                    @Override public Object then(final Task<JobListing> task) throws Exception {
                        // jobListing is assigned before the view check, so the field holds the
                        // fetched listing even when setup is skipped.
                        jobListing = task.getResult();
                        if (getView() == null) {
                            return null;
                        }

                        // This runs on the UI thread executor, so the runnable runs at once, and
                        // getView is read again inside it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override public void run() {
                                getActivity().setTitle(jobListing.getTitle());
                                setupView(getView(), savedInstanceState);
                            }
                        });

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
            else {
                getActivity().setTitle(jobListing.getTitle());
                // getView here returns the view that onCreateView just returned, because
                // onViewCreated is called only after that view has been stored.
                setupView(getView(), savedInstanceState);
            }
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public JobDetailFragment() {
    }

    /**
     * MapsInitializer must run before setupView uses CameraUpdateFactory. When it throws because
     * Play services are missing, hideMap is set instead, so the map is never positioned.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        try {
            MapsInitializer.initialize(getActivity());
        }
        catch (GooglePlayServicesNotAvailableException e) {
            hideMap = true;
        }
    }

    /**
     * The layout is inflated without attaching it to the container, which only supplies layout
     * parameters. ButterKnife.inject then fills scrollView and mapView. mapView.onCreate must
     * follow, because a MapView needs its host to forward its lifecycle calls; it receives any
     * state saved in onSaveInstanceState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.fragment_job_detail, container, false);
        ButterKnife.inject(this, rootView);

        mapView.onCreate(savedInstanceState);

        return rootView;
    }

    /**
     * This override and the ones after it forward pause, resume, destroy, low-memory and
     * state-saving events to mapView, each after the fragment's own handling.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map state is saved into the same bundle as the fragment's, which is handed back to
        // mapView.onCreate when the view is created again.
        mapView.onSaveInstanceState(outState);
    }
}
