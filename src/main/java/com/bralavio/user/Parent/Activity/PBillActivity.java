/*
 * Fetches wallet flow records with getWalletFlowList, sending pageNo, pageSize and a maxCreateTime
 * from DateUtils with each request. loadBills parses each page into BillData and empties the held
 * bills when page one arrives. It then hands the page to appendBills, which inserts month headers,
 * deduplicates and chooses between the list and the empty view. The recycler's own refresh
 * callback is empty, so refresh comes only from the SwipeRefreshLayout, and both indicators are
 * stopped on every response and error.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.BillData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.BillAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bills in pages of 10, grouped under month header entries. Swipe-to-refresh reloads from page one
 * and load-more appends, both through loadBills.
 */
public class PBillActivity extends BaseActivity{

    private PullLoadMoreRecyclerView recyclerView;
    private BillAdapter adapter;
    private Context context;
    private List<BillData> bills = new ArrayList<>();
    /**
     * Page to request next; starts at 1, is reset to 1 by swipe refresh, and advances only when a
     * page brings more than one record.
     */
    private int pageNo;
    private int pageSize;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private TextView totalTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_bill);
        context = this;
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recyclerView);
        emptyView = (LinearLayout) findViewById(R.id.empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        totalTextView = (TextView) findViewById(R.id.totalTextView);
        recyclerView.setLinearLayout();

        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadBills();
            }
        });

        adapter = new BillAdapter(this, bills);
        recyclerView.setAdapter(adapter);
        pageNo = 1;
        // Both page fields are set before the first loadBills, which reads them to build its
        // request.
        pageSize = 10;
        loadBills();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh resets pageNo, and the held bills are replaced when page one
                // arrives.
                pageNo = 1;
                loadBills();
            }
        });

    }

    // Groups the bills by month, putting a month header entry before each month's bills.
    private void appendBills(List<BillData> list) {

        // This local list shadows the bills field, which is reached as this.bills below.
        List<BillData> bills = new ArrayList<>();
        // Months in the order they first appear, e.g. records from months A, B, A give headers A
        // then B, with both A records after A's header.
        List<String> mouths = new ArrayList<>();
        if (list != null) {
            for (BillData billData : list) {
                if (!mouths.contains(billData.getMouth())) {
                    mouths.add(billData.getMouth());
                }
            }
            for (String s : mouths) {
                bills.add(new BillData(s));
                for (BillData billData : list) {
                    if (s.equals(billData.getMouth())) {
                        // Rows leave with an empty month, so only the header entries carry a month
                        // value.
                        billData.setMouth("");
                        bills.add(billData);
                    }
                }
            }
        }
        this.bills.addAll(bills);
        // deduplicate returns the same list it was given, so the adapter's list is still
        // this.bills; which entries count as duplicates depends on BillData's equals and hashCode.
        this.bills = deduplicate(this.bills);
        if (this.bills.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            totalTextView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            totalTextView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadBills() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        // Recomputed on every request, page one and later pages alike.
        map.put("maxCreateTime", DateUtils.getCurrentTime());

        RetrofitClient.getInstance().getApiService()
                .getWalletFlowList(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        // Both indicators stop before the status check, so they also end on
                        // failure statuses.
                        refreshLayout.setRefreshing(false);
                        recyclerView.setPullLoadMoreCompleted();
                        if ("success".equals(apiResponse.getStatus())) {
                            JsonArray recordsList = apiResponse.getData().get("list").getAsJsonArray();
                            List<BillData> list = new ArrayList<>();
                            for (JsonElement element : recordsList) {
                                list.add(gson.fromJson(element, BillData.class));
                            }
                            if (pageNo == 1) {
                                bills.clear();
                            }

                            // pageNo advances only when more than one record came back: a full
                            // page of 10 moves 1 to 2, while a page of one record leaves pageNo
                            // unchanged, so the next load-more asks for that page again.
                            if (list.size() > 1) {
                                pageNo++;
                            }
                            appendBills(list);
                        } else {
                            // A failure status only shows the server message; bills, pageNo and
                            // the views stay as they were.
                            Toast.makeText(context, apiResponse.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // Passing null adds nothing but reruns the visibility check, so the empty
                        // view shows if no bills are held.
                        appendBills(null);
                        refreshLayout.setRefreshing(false);
                        recyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    /**
     * Keeps the first of each group of equal entries in their original order via LinkedHashSet,
     * then clears and refills the given list in place and returns it.
     */
    public static List<BillData> deduplicate(List<BillData> list) {
        Set<BillData> set = new LinkedHashSet<BillData>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }
}
