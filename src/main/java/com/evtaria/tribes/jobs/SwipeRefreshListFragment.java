package com.evtaria.tribes.jobs;

import android.content.Context;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A ListFragment whose subclasses wrap their layout in mSwipeRefreshLayout in onCreateView, giving
 * the list pull to refresh.
 */
public class SwipeRefreshListFragment extends ListFragment {

    protected ListFragmentSwipeRefreshLayout mSwipeRefreshLayout;

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Starts a refresh only when the list is scrolled to its top.
     */
    public class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            return ViewCompat.canScrollVertically(getListView(), -1);
        }
    }
}
