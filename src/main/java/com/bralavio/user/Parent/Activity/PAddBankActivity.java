/*
 * Lists the wallet's bank cards from one server request and switches between the list and an empty
 * text. onCreate binds the adapter to the bankCards list once; every onResume asks the server
 * again, refills that same list in place and notifies the adapter. showCards then picks which of
 * the two views is visible from the list's size. A failed reply or a network error keeps whatever
 * cards were shown before.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.BankData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.adapter.BankCardAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet's bank cards. The toolbar's right word opens the add-card screen; the list is loaded
 * on every onResume, so a card added there shows when the user comes back. A long press on a card
 * asks before taking it off the list (BankCardAdapter).
 */
public class PAddBankActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private BankCardAdapter adapter;
    /**
     * Shared with BankCardAdapter, which was given this very list, so it is cleared and refilled
     * in place rather than replaced; a new list object would leave the adapter showing the old
     * one.
     */
    private List<BankData> bankCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_add_bank_card_list);
        CommenToolBar toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.bank_card_list);
        emptyView = (TextView) findViewById(R.id.bank_card_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BankCardAdapter(this, bankCards);
        recyclerView.setAdapter(adapter);
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PAddBankActivity.this, PAddPersonCardActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBankCards();
    }

    private void loadBankCards() {
        Map<String, Object> params = new HashMap<>();
        // Only the first page is asked for, of at most 100 cards created no later than now, so a
        // wallet with more cards shows just those of that page. The wallet id is sent as 1.
        params.put("pageNo", 1);
        params.put("pageSize", 100);
        params.put("maxCreateTime", DateUtils.getCurrentTime());
        params.put("walletId", 1);
        RetrofitClient.getInstance().getApiService()
                .getWalletBankList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // A reply whose status is not "success" shows the server's message and
                        // leaves the list untouched, so the previous cards stay, or the empty text
                        // on the first load.
                        if (!"success".equals(response.getStatus())) {
                            ToastUtils.showToast(PAddBankActivity.this, response.getMessage());
                            showCards();
                            return;
                        }
                        // Cleared before parsing, so a successful reply without a "list" entry
                        // ends with an empty list and the empty text; each entry is parsed with
                        // the gson inherited from BaseActivity.
                        bankCards.clear();
                        if (response.getData() != null && response.getData().has("list")) {
                            JsonArray list = response.getData().get("list").getAsJsonArray();
                            for (int i = 0; i < list.size(); i++) {
                                bankCards.add(gson.fromJson(list.get(i), BankData.class));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        showCards();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // After ErrorConsumer has handled the error, the views still follow the
                        // cards already held.
                        showCards();
                    }
                });
    }

    private void showCards() {
        if (bankCards.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
