/*
 * Lists ChildData entries fetched with getChildAndLibList and offers a button that opens
 * MyWebViewActivity. The list is requested on every onResume, and the pending request is disposed
 * in onPause, so a response is handled only while the screen is in the foreground. handleChildList
 * refills childList, the list the adapter was built over, and shows either the list or the empty
 * view. A request error changes no views.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ChildData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.ChildAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PBindLibActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ViewGroup emptyView;
    private ChildAdapter adapter = null;
    private List<ChildData> childList = new ArrayList<>();
    /**
     * Subscription of the load in flight, kept so onPause can dispose it; each onResume replaces
     * it with a new one.
     */
    private Disposable loadDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_bind_lib);
        emptyView = (ViewGroup) findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        findViewById(R.id.tv_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PBindLibActivity.this, MyWebViewActivity.class);
                startActivity(intent);
            }
        });
        // Built once over childList; later loads refill that list and call notifyDataSetChanged.
        adapter = new ChildAdapter(PBindLibActivity.this, childList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the list again each time the screen
        // returns, such as after the web view page is closed.
        loadChildren();
    }

    @Override
    protected void onPause() {
        // The load is started again in onResume.
        if (loadDisposable != null) {
            // Disposing drops a response that arrives while paused, so handleChildList never runs
            // on a paused screen.
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onPause();
    }

    private void handleChildList(ApiResponse apiResponse) {
        Logger.log("PBindLibActivity", "data = " + apiResponse.getCode() + " msg = " + apiResponse.getMsg());
        // "999" is the success code of this request
        if ("999".equals(apiResponse.getCode())) {
            JsonObject jsonObject = apiResponse.getData();
            Logger.log("PBindLibActivity", "jsonObject = " + jsonObject);
            // childList is cleared only when list is present and is an array; otherwise the
            // children from the previous load stay and decide the empty check below.
            if (jsonObject.has("list")) {
                if (jsonObject.get("list").isJsonArray()) {
                    childList.clear();
                    JsonArray list = jsonObject.get("list").getAsJsonArray();
                    for (JsonElement element : list) {
                        childList.add(gson.fromJson(element, ChildData.class));
                    }
                }
            }
            if (childList.size() > 0) {
                showEmptyView(false);
                adapter.notifyDataSetChanged();
            } else {
                showEmptyView(true);
            }

        } else {
            // Any other code shows the server message and the empty view but keeps childList as it
            // was.
            ToastUtils.showToast(PBindLibActivity.this, apiResponse.getMsg());
            showEmptyView(true);
        }
    }

    private void loadChildren() {
        loadDisposable = RetrofitClient.getInstance().getApiService()
                .getChildAndLibList(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        handleChildList(apiResponse);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only the base ErrorConsumer handling runs; the list and empty view keep
                        // their previous state.
                        super.accept(throwable);
                    }
                });
    }

    /**
     * true shows the empty view and hides the list; false does the reverse.
     */
    private void showEmptyView(boolean bool) {
        if (bool) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
