/*
 * Passes a SwipeRefreshLayout pull gesture on to PullLoadMoreRecyclerView, and starts a refresh
 * only when one is not already running.
 */
package com.bralavio.user.View;

import android.support.v4.widget.SwipeRefreshLayout;

public class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {


    private PullLoadMoreRecyclerView recyclerView;

    public PullRefreshListener(PullLoadMoreRecyclerView recyclerView) {

        this.recyclerView = recyclerView;
    }

    @Override
    public void onRefresh() {

        if (!recyclerView.isRefresh()){
            recyclerView.setIsRefresh(true);
            recyclerView.refresh();
        }

    }
}
