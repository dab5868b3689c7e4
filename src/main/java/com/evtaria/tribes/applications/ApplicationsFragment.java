/*
 * Shows the list of applications. onCreateView wraps the inflated layout in a swipe-to-refresh
 * container, and onViewCreated attaches an ApplicationsAdapter whose query lists
 * VideoIntroductions newest first, with their job listing and company included. The mLoading flag
 * links three pieces: a swipe sets it and reloads, the query factory then picks a network-first
 * cache policy, and any finished load clears it and stops the spinner. A successful load also
 * hides the progress view and shows the content view.
 */
package com.evtaria.tribes.applications;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtaria.tribes.R;
import com.evtaria.tribes.jobs.SwipeRefreshListFragment;
import com.evtaria.tribes.model.VideoIntroduction;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.List;

/**
 * A fragment representing a list of VideoIntroductions.
 */
public class ApplicationsFragment extends SwipeRefreshListFragment {
    /**
     * True from a swipe-triggered reload until the next onLoaded; the query factory reads it to
     * choose the cache policy.
     */
    private boolean mLoading;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_applications, container, false);

        // setup SwipeRefreshListFragment
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        // The fragment's root view is the swipe layout, with the inflated content as its only
        // child.
        mSwipeRefreshLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return mSwipeRefreshLayout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // query for all videos ordered in reverse order of creation
        ApplicationsAdapter adapter = new ApplicationsAdapter(getActivity(), new ParseQueryAdapter.QueryFactory<VideoIntroduction>() {
            public ParseQuery<VideoIntroduction> create() {
                ParseQuery<VideoIntroduction> query = new ParseQuery<>(VideoIntroduction.class);
                query.orderByDescending("createdAt");
                // Fetches the nested job listing and its company with each row, so the adapter can
                // read the title and company name without extra queries.
                query.include("jobListing.company");
                // The first load uses cache-then-network to show something quickly. A user refresh
                // uses network-else-cache to get fresh data, falling back to the cache only if the
                // network fails.
                query.setCachePolicy(mLoading ? ParseQuery.CachePolicy.NETWORK_ELSE_CACHE : ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                return query;
            }
        });
        adapter.setPaginationEnabled(true);
        // Each page of the list holds up to 100 rows.
        adapter.setObjectsPerPage(100);
        adapter.addOnQueryLoadListener(new ParseQueryAdapter.OnQueryLoadListener<VideoIntroduction>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onLoaded(List<VideoIntroduction> videoIntroductions, Exception e) {
                // A failed load ends the refresh too, so the next swipe can start another one.
                mLoading = false;
                setRefreshing(false);
                // The list is null when the load failed; the progress view then stays visible.
                if (videoIntroductions != null) {
                    // getView() is null if the fragment's view was destroyed before the load
                    // finished.
                    if (getView() != null) {
                        if (getView().findViewById(R.id.com_evtaria_applications_progress) != null) {
                            getView().findViewById(R.id.com_evtaria_applications_progress).setVisibility(View.GONE);
                        }

                        if (getView().findViewById(R.id.com_evtaria_applications_content) != null) {
                            getView().findViewById(R.id.com_evtaria_applications_content).setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });

        setListAdapter(adapter);
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Swipes are ignored while a reload is running, so loads never overlap.
                if (!mLoading) {
                    mLoading = true;
                    ((ApplicationsAdapter) getListAdapter()).loadObjects();
                }
            }
        });
    }
}
