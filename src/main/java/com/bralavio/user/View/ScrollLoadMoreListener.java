/*
 * Watches a RecyclerView's scrolling to drive a PullLoadMoreRecyclerView's pull-down refresh and
 * load-more. On each scroll event it reads the first and last visible positions from whichever of
 * three standard layout managers is in use. It enables swipe refresh only while the first item is
 * at the top. It calls loadMore once the last item shows during forward scrolling, setting the
 * view's load-more flag first so later scroll events skip it until the view clears that flag.
 */
package com.bralavio.user.View;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class ScrollLoadMoreListener extends RecyclerView.OnScrollListener {

    private PullLoadMoreRecyclerView pullRecyclerView;

    public ScrollLoadMoreListener(PullLoadMoreRecyclerView pullRecyclerView) {
        super();
        this.pullRecyclerView = pullRecyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Both stay 0 when the layout manager is none of the three types handled below.
        int firstVisibleItem = 0, lastVisibleItem = 0;
        int totalItemCount = layoutManager.getItemCount();

        // GridLayoutManager extends LinearLayoutManager, so this branch has to come first to be
        // reached.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            //判断不是瀑布流则执行
            firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            //没有完全显示的item时，取最后一个可见的itemPosition
            if (lastVisibleItem == -1) {
                int lastItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                lastVisibleItem = lastItemPosition;
            }
        }
        else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            //没有完全显示的item时，取最后一个可见的itemPosition
            if (lastVisibleItem == -1){
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

        }
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // One slot per span; the same array is refilled below with first-visible positions.
            int[] positions = new int[staggeredGridLayoutManager.getSpanCount()];
            //得到最后几行的position
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(positions);
            //最后一行的最大值
            lastVisibleItem = findMax(positions);
            //得到第一个可见的position
            firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(positions)[0];

        }

        //只有在顶部时才允许下拉刷新
        if (firstVisibleItem == 0 || firstVisibleItem == -1) {
            // -1 comes back when no item qualifies, e.g. an empty list, and is also treated as
            // being at the top.
            if (pullRecyclerView.getPullRefreshEnable()) {
                pullRecyclerView.setSwipeRefreshEnable(true);
            }
        }
        else {
            pullRecyclerView.setSwipeRefreshEnable(false);
        }

        //是否有上拉加载功能
        boolean canRefresh = pullRecyclerView.getPushRefreshEnable()
                && !pullRecyclerView.isRefresh()
                && pullRecyclerView.isHasMore()
                && lastVisibleItem == totalItemCount - 1
                && !pullRecyclerView.isLoadMore();

        // dx > 0 or dy > 0 limits loading to scrolling toward the end; e.g. with 20 items and
        // position 19 visible, a positive dy triggers it. With an empty list the last position is
        // -1 and total-1 is also -1, so that test passes too.
        if (canRefresh && (dx > 0 || dy > 0)) {
            // Set before loadMore so scroll events that arrive during the load see isLoadMore as
            // true and skip it.
            pullRecyclerView.setIsLoadMore(true);
            pullRecyclerView.loadMore();
        }
    }

    /**
     * 方法描述：取数组中的最大值
     *
     * @param positions 位置
     * @return int 返回数组中的最大值
     */
    private int findMax(int[] positions) {
        // Needs at least one span; a zero-length array throws here.
        int max = positions[0];
        for (int value : positions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
