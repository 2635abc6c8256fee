/*
 * Builds its children in code: a vertical LinearLayout holding a SwipeRefreshLayout around a
 * RecyclerView, with a footer text below. The pass-through methods configure the inner
 * RecyclerView. refresh and loadMore forward to the OnPullLoadMoreListener, and
 * setPullLoadMoreCompleted undoes what they show. The isRefresh and isLoadMore flags are only
 * stored and returned by this class; its own code changes them only by clearing both on
 * completion.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表：SwipeRefreshLayout 包着 RecyclerView，底部是"正在加载"。
 * PullRefreshListener starts a refresh on a pull, ScrollLoadMoreListener starts loading more
 * when the last item shows. Either one stays running until setPullLoadMoreCompleted.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    /**
     * Callbacks for the owning screen; refresh calls onRefresh and loadMore calls onLoadMore.
     */
    public interface OnPullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView footerView;
    private OnPullLoadMoreListener listener;

    /**
     * pullRefreshEnable follows the swipe gesture only when changed through setPullRefreshEnable;
     * pushRefreshEnable is only stored and returned here.
     */
    private boolean pullRefreshEnable = true;
    private boolean pushRefreshEnable = true;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#3D7EFF"));
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshListener(this));
        recyclerView = new RecyclerView(context);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.addOnScrollListener(new ScrollLoadMoreListener(this));
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the list all the height the footer leaves, so a visible
        // footer stays below the list instead of being pushed off.
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        footerView = new TextView(context);
        footerView.setText("正在加载…");
        footerView.setTextColor(Color.parseColor("#999999"));
        footerView.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        footerView.setPadding(0, pad, 0, pad);
        // GONE takes no space, so until loadMore shows the footer the list fills the whole view.
        footerView.setVisibility(View.GONE);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Gives the list a vertical LinearLayoutManager. Call it before setAdapter.
     */
    public void setLinearLayout() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setOnPullLoadMoreListener(OnPullLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Also switches the swipe gesture; calling setSwipeRefreshEnable alone changes the gesture
        // but not the flag getPullRefreshEnable returns.
        setSwipeRefreshEnable(enable);
    }

    public boolean getPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public void setSwipeRefreshEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    /**
     * An empty list has no further page to load.
     */
    public boolean isHasMore() {
        // True whenever the adapter holds at least one item; false with no adapter or zero items.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return adapter != null && adapter.getItemCount() > 0;
    }

    public void refresh() {
        // Only calls the listener; it neither starts the spinner nor sets isRefresh.
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void loadMore() {
        // With no listener the footer stays hidden and nothing is loaded.
        if (listener != null) {
            footerView.setVisibility(View.VISIBLE);
            listener.onLoadMore();
        }
    }

    /**
     * Ends a refresh or a load-more: hides the spinner and the footer and clears both flags.
     */
    public void setPullLoadMoreCompleted() {
        isRefresh = false;
        isLoadMore = false;
        // Stops the pull spinner even when this completion ends a load-more rather than a refresh.
        swipeRefreshLayout.setRefreshing(false);
        footerView.setVisibility(View.GONE);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void scrollToBottom() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // With no adapter or no items nothing scrolls, since position -1 would be out of range.
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }
}
