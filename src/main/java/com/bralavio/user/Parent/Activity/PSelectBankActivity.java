/*
 * Shows a paged list of supported banks. onCreate sets up the recycler view and an adapter over
 * bankList, starts at page 1 with 10 items per page, loads the first page, and registers a
 * load-more listener that requests the next page. loadBanks sends pageNo, pageSize and the current
 * time, appends each parsed bank to the shared bankList, and advances pageNo only when the page
 * held entries, so after an empty page the next pull asks for the same page number again.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.BankData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.BankSelectAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PSelectBankActivity extends BaseActivity{

    private PullLoadMoreRecyclerView recyclerView;
    private BankSelectAdapter adapter;
    private List<BankData> bankList;
    /**
     * pageNo is the next page to request. It starts at 1 and rises by one after each non-empty
     * page.
     */
    private int pageNo, pageSize;

    private void loadBanks(){
        showLoading(null);
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        // maxCreateTime is taken fresh at each call and sent with every page request.
        params.put("maxCreateTime", DateUtils.getCurrentTime());

        RetrofitClient.getInstance().getApiService()
                      .getSupportBankList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                      .compose(RetrofitClient.ioToMainSchedulerTransformer())
                      .subscribe(new Consumer<ApiResponse>() {
                          @Override
                          public void accept(ApiResponse response) throws Exception {
                              dismissLoading();
                              // The pull indicator is reset on both success and error, so another
                              // load-more can start.
                              recyclerView.setPullLoadMoreCompleted();
                              if(response.getData() != null){
                                  // Each element of data.list becomes a BankData. With pageSize
                                  // 10, a full page grows bankList by 10 and moves pageNo from 1
                                  // to 2.
                                  JsonArray jArray = response.getData().get("list").getAsJsonArray();
                                  List<BankData> cards = new ArrayList<>();
                                  for(JsonElement bankObj : jArray){
                                      cards.add(gson.fromJson(bankObj, BankData.class));
                                  }
                                  if(cards.size() > 0){
                                      pageNo++;
                                      bankList.addAll(cards);
                                      adapter.notifyDataSetChanged();
                                  }
                              }
                          }
                      }, new ErrorConsumer(){
                          @Override
                          public void accept(Throwable throwable) throws Exception {
                              super.accept(throwable);
                              dismissLoading();
                              recyclerView.setPullLoadMoreCompleted();
                          }
                      });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.revenue_rv);
        recyclerView.setLinearLayout();
        bankList = new ArrayList<>();
        // The adapter holds the same list instance that loadBanks appends to, so
        // notifyDataSetChanged shows new entries without handing the list over again.
        adapter = new BankSelectAdapter(this, bankList, true);
        recyclerView.setAdapter(adapter);
        pageNo = 1;
        pageSize = 10;
        loadBanks();
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadBanks();
            }

            @Override
            public void onRefresh() {

            }
        });


    }
}
