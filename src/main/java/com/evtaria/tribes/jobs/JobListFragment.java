package com.evtaria.tribes.jobs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.evtaria.tribes.R;
import com.evtaria.tribes.model.JobListing;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.List;

/**
 * A list fragment representing a list of job listings. This fragment also
 * supports giving list items an 'activated' state upon selection. This helps
 * indicate which item is currently being viewed in a
 * {@link JobDetailFragment}.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class JobListFragment extends SwipeRefreshListFragment implements JobFeedAdapter.Callbacks {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * These injected views are null before onCreateView, which is why onLoaded and
     * setNoJobFriendlyMessageText check for null.
     */
    @InjectView(R.id.job_list_progress)
    ProgressBar progressBar;
    @InjectView(R.id.job_list_content)
    FrameLayout contentLayout;
    @InjectView(R.id.job_list_friendly_no_job_message)
    TextView friendlyNoJobMessageTextView;
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks;
    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * True while a pull-to-refresh load is running. It picks the cache policy and blocks
     * overlapping refreshes.
     */
    private boolean mLoading;

    private String noJobFriendlyMessage = "No job's found";
    private ParseQuery<JobListing> searchQuery;

    private ParseQuery<JobListing> getSearchQuery() {
        return searchQuery;
    }

    /**
     * Takes effect on the next load. A search query is used as given, without the cache policy
     * applied to the default query.
     */
    public void setSearchQuery(final ParseQuery<JobListing> searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Safe to call before the view exists, because the text is stored and applied in
     * onViewCreated.
     */
    public void setNoJobFriendlyMessageText(final String message) {
        noJobFriendlyMessage = message;
        if (friendlyNoJobMessageTextView != null) {
            friendlyNoJobMessageTextView.setText(message);
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public JobListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory is called for every load, so a search query set later is picked up on the
        // next refresh.
        JobFeedAdapter adapter = new JobFeedAdapter(getActivity(), new ParseQueryAdapter.QueryFactory<JobListing>() {
            @Override
            public ParseQuery<JobListing> create() {

                ParseQuery query;
                if (getSearchQuery() != null) {
                    query = getSearchQuery();
                }
                else {
                    query = JobListing.getDefaultQuery();
                    // A refresh goes to the network first and falls back to the cache. Other loads
                    // show cached results first and then network results.
                    query.setCachePolicy(
                            mLoading ? ParseQuery.CachePolicy.NETWORK_ELSE_CACHE : ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                }
                return query;
            }
        });
        adapter.setListener(this);
        // Pages of 100 listings each are fetched as the user scrolls.
        adapter.setPaginationEnabled(true);
        adapter.setObjectsPerPage(100);
        adapter.addOnQueryLoadListener(new ParseQueryAdapter.OnQueryLoadListener<JobListing>() {
            @Override
            public void onLoading() {

            }

            // Runs whether or not the load failed. The exception is ignored, and the loading state
            // and spinners are cleared either way.
            @Override
            public void onLoaded(final List<JobListing> jobListings, final Exception e) {
                // Cleared so the next pull can start a new load.
                mLoading = false;
                setRefreshing(false);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        setListAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_job_list,
                container, false);
        ButterKnife.inject(this, rootView);

        // The inflated layout is wrapped, and the swipe layout is returned as the fragment's root
        // view instead of rootView.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        mSwipeRefreshLayout.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return mSwipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the highlighted row after recreation. The key is present only if a position was
        // activated.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        friendlyNoJobMessageTextView.setText(noJobFriendlyMessage);

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a load is still running is ignored rather than starting a second
                // load.
                if (!mLoading) {
                    mLoading = true;
                    ((JobFeedAdapter) getListAdapter()).loadObjects();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Thrown at attach time, so a host without the interface fails immediately rather than
            // on the first click.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Photo-pager taps from the adapter reach the activity through the same callback as row
     * clicks.
     */
    @Override
    public void onItemSelected(final JobListing jobListing) {
        mCallbacks.onItemSelected(jobListing);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        JobListing listing = (JobListing) getListAdapter().getItem(position);
        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallbacks.onItemSelected(listing);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while no row is activated, so restore skips the key.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // Clearing unchecks the previously stored position, so this must run before
            // mActivatedPosition is overwritten.
            getListView().setItemChecked(mActivatedPosition, false);
        }
        else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(JobListing jobListing);
    }

}
