/*
 * Shows a searchable, paged list of course audio units, loading pages of 20 from the server into
 * unitList for ListenUnitAdapter. Each edit of the search text and each pull-to-refresh resets
 * pageNo to 1 and reloads with the current text; load-more asks for the next page with the same
 * text. loadDisposable holds the one outstanding request, and each new request disposes the old
 * one, so a slower earlier reply is dropped and cannot overwrite newer results. The toolbar's
 * right button opens PListenHistoryActivity. On destroy, the pending request is disposed and the
 * audio cache is trimmed.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ListenUnitData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.ListenUnitAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PListenUnitActivity extends BaseActivity {
    private Context context;
    private CommenToolBar toolBar;
    private LinearLayout emptyLayout;
    private RelativeLayout loadingLayout;
    private GifView loadingGif;
    private EditText searchInput;
    private PullLoadMoreRecyclerView listView;
    private ListenUnitAdapter unitAdapter;
    private List<ListenUnitData> unitList;
    /**
     * Next page to request. Refresh and search reset it to 1, and a non-empty reply advances it.
     */
    private int pageNo=1;
    /**
     * The latest list request, kept so the next load or onDestroy can cancel it.
     */
    private Disposable loadDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_listen_unit);
        context=this;
        listView=findViewById(R.id.unit_listview);
        listView.setLinearLayout();
        listView.setPullRefreshEnable(true);
        loadingLayout=findViewById(R.id.loading_layout);
        loadingGif=findViewById(R.id.listen_unit_loading);
        loadingGif.setImageResource(R.drawable.gif_loading);
        emptyLayout=findViewById(R.id.unit_empty_layout);
        searchInput=findViewById(R.id.input);
        toolBar=findViewById(R.id.toolbar);
        unitList=new ArrayList<>();
        unitAdapter=new ListenUnitAdapter(this, unitList);
        listView.setAdapter(unitAdapter);

        // Loads the first page with an empty search.
        loadUnits("");

        listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with whatever is in the search box; an empty box
                // sends an empty string.
                pageNo=1;
                String inputText = "";
                if (!TextUtils.isEmpty(searchInput.getText()))
                    inputText = searchInput.getText().toString();
                loadUnits(inputText);
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps pageNo, which the last non-empty reply already advanced.
                String inputText = "";
                if (!TextUtils.isEmpty(searchInput.getText()))
                    inputText = searchInput.getText().toString();
                loadUnits(inputText);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke restarts the search from page 1; loadUnits cancels the previous
                // request, so only the latest text's reply is applied.
                pageNo=1;
                String inputText = "";
                if (!TextUtils.isEmpty(searchInput.getText()))
                    inputText = searchInput.getText().toString();
                loadUnits(inputText);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PListenHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts exerciseName, pageNo and pageSize 20. A success clears the list on page 1, then
     * appends items and advances pageNo. An empty page or a non-success status stops load-more.
     * Example: typing a search gives pageNo 1, the list is cleared, and 20 items set pageNo to 2.
     */
    private void loadUnits(String search) {
        Map<String, Object> params = new HashMap<>();
        params.put("exerciseName",search);
        params.put("pageNo", pageNo);
        params.put("pageSize", 20);
        // Page 1 re-enables load-more, which an earlier empty reply may have turned off.
        if (pageNo==1)
            listView.setPushRefreshEnable(true);
        // Disposing the previous subscription means its consumers never run, so an older search
        // cannot clear or append after a newer one.
        if (loadDisposable != null)
            loadDisposable.dispose();
        loadDisposable = RetrofitClient.getInstance().getApiService()
                .getCourseAudioList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        loadingLayout.setVisibility(View.GONE);
                        if ("success".equals(apiResponse.getStatus())){
                            if (pageNo==1)
                                unitList.clear();
                            JsonArray unitDataArray = apiResponse.getData().get("list").getAsJsonArray();
                            if (unitDataArray.size()>0){
                                pageNo++;
                                for (JsonElement element : unitDataArray) {
                                    unitList.add(gson.fromJson(element, ListenUnitData.class));
                                }
                            }else{
                                listView.setPushRefreshEnable(false);
                            }
                        }else{
                            listView.setPushRefreshEnable(false);
                        }

                        // No items shows the empty view instead of the list.
                        if (unitList.size()<1){
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }else{
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            unitAdapter.notifyDataSetChanged();
                        }
                        listView.setPullLoadMoreCompleted();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        loadingLayout.setVisibility(View.GONE);
                        // Only a failed first page empties the screen; a failed later page keeps
                        // the rows already shown.
                        if (pageNo==1){
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        listView.setPullLoadMoreCompleted();
                    }
                });
    }

    // Keeps at most five files in the audio cache directory
    private void clearOldCache() {
        String audioDir = StoragePaths.listenDir;
        File file = new File(audioDir);
        File [] files=file.listFiles();
        if (null==files) {
            Logger.error("error", "空目录");
            return;
        }
        if (files.length>5){
            for (int i=0;i<files.length-5;i++){
                MediaFileUtils.deleteFile(new File(files[i].getAbsolutePath()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null)
            loadDisposable.dispose();
        // Trims the shared audio cache that PListenHistoryActivity fills by downloading.
        clearOldCache();
    }
}
