/*
 * Shows a pageable, searchable list of books for the subject and grade passed in the Intent, and
 * lets the user pick one through BookListAdapter. Every load goes through loadData, which posts
 * subject, grade, pageNo, a page size of 20 and the current search text to getChildBookList, and
 * hands the newest response to resolveData. The search field, the search button and load-more each
 * set pageNo or refreshing before calling loadData. resolveData reads both to decide whether to
 * replace or append rows and whether to advance the page. requestSeq ties each response to the
 * call that made it, so only the latest one is shown.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.BookListData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.BookListAdapter;

import io.reactivex.functions.Consumer;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择教辅页面
 */
public class PChooseJiaoFuActivity extends BaseActivity {

    private CommenToolBar toolBar;
    private PullLoadMoreRecyclerView recyclerView;
    private EditText searchEdit;
    /**
     * This is the same list instance the adapter was built with, so it is only cleared and
     * refilled in place, and each change is followed by notifyDataSetChanged.
     */
    private List<BookListData> bookList = new ArrayList<>();
    private BookListAdapter adapter;

    private String subject;
    private String grade;
    private String bookName;
    /**
     * The page to send with the next request, starting at 1. resolveData advances it only after a
     * full page of 20, and a search or text change resets it to 1.
     */
    private int pageNo = 1;
    /**
     * When true, the next non-empty page replaces bookList instead of being appended. Only the
     * search button sets it, and load-more clears it.
     */
    private boolean refreshing = false;
    /**
     * Every loadData call increments this. A response is applied only if its captured id still
     * equals it, so answers to superseded searches are dropped. For example, typing two letters
     * fires requests 1 and 2, and if 1 returns last it is ignored.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_jiaofu);
        subject = getIntent().getStringExtra("subject");
        grade = getIntent().getStringExtra("grade");
        initView();
        loadData();
    }

    private void loadData() {
        final int requestId = ++requestSeq;
        Map<String, Object> map = new HashMap<>();
        map.put("subject", subject);
        map.put("pageNo", pageNo);
        map.put("pageSize", 20);
        map.put("grade", grade);
        map.put("bookName", bookName);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BaseActivity.gson.toJson(map));
        RetrofitClient.getInstance().getApiService().getChildBookList(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        // This runs before the stale check so the loading indicator is ended even
                        // for a dropped response.
                        recyclerView.setPullLoadMoreCompleted();
                        if (requestId != requestSeq) {
                            return;
                        }
                        resolveData(apiResponse);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        super.accept(t);
                        recyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    private void initView() {
        toolBar = (CommenToolBar) findViewById(R.id.toolbar);
        toolBar.setTitleText(getString(R.string.jiaofu_tips_3));
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.bookList);
        searchEdit = (EditText) findViewById(R.id.search_edittext);
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        this.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the query over from page 1 and marks the result to replace the rows
                // already shown.
                pageNo = 1;
                refreshing = true;
                loadData();
            }
        });

        adapter = new BookListAdapter(this, bookList, subject);
        recyclerView.setLinearLayout();
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setIsLoadMore(false);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Appends the next page. pageNo was already advanced by resolveData when the
                // previous page came back full.
                refreshing = false;
                recyclerView.setPullLoadMoreCompleted();
                loadData();
            }
        });
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String message = "onTextChanged: s = " + s;
            bookName = String.valueOf(s);
            // The rows are emptied here, before the response arrives, and the search starts again
            // from page 1 with the new text.
            pageNo = 1;
            bookList.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void resolveData(ApiResponse apiResponse) {
        Logger.info("PChooseJiaoFuActivity", "resolveData code = " + apiResponse.getCode());
        // Only the code "999" counts as success. Any other response shows its message and leaves
        // the list unchanged.
        if (!"999".equals(apiResponse.getCode())) {
            ToastUtils.showToast(this, apiResponse.getMessage());
            return;
        }
        JsonObject jsonObject = apiResponse.getData();
        Logger.info("PChooseJiaoFuActivity", "resolveData jsonObject = " + jsonObject);
        if (jsonObject != null && jsonObject.has("list")) {
            JsonArray array = jsonObject.get("list").getAsJsonArray();
            if (array == null) {
                return;
            }
            int size = array.size();
            // An empty first page replaces the whole list with one BookListData built from the current
            // bookName and subject, and turns load-more off. An empty later page only turns load-more off.
            if (size < 1) {
                if (pageNo > 1) {
                    recyclerView.setPushRefreshEnable(false);
                    return;
                }
                bookList.clear();
                bookList.add(new BookListData(bookName, subject));
                recyclerView.setPushRefreshEnable(false);
                adapter.notifyDataSetChanged();
                return;
            }
            // A page of exactly 20 means more may follow, so pageNo moves on and load-more stays
            // on. For example, page 1 with 20 rows sets pageNo to 2; page 2 with 7 rows is
            // appended, load-more turns off and pageNo stays 2.
            if (size == 20) {
                pageNo = pageNo + 1;
                recyclerView.setPushRefreshEnable(true);
            } else {
                recyclerView.setPushRefreshEnable(false);
            }
            List<BookListData> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                JsonElement element = array.get(i);
                BookListData data = BaseActivity.gson.fromJson(element, BookListData.class);
                list.add(data);
            }
            if (refreshing) {
                bookList.clear();
            }
            bookList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
