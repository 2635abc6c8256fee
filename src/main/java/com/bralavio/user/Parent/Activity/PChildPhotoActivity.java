/*
 * Lists the active child's learning photos in pages of ten, fetched for the VIP id stored in
 * UserPrefs. loadPhotos posts pageNo, pageSize and vipId, then either replaces the adapter's items
 * on a refresh or appends them on a load more, and advances pageNo after each non-empty page. A
 * swipe-to-refresh, the first load in onCreate and every onRestart reset pageNo to 1 and reload;
 * scrolling to the bottom asks for the next page. Requests are collected in a CompositeDisposable
 * that is cleared in onDestroy.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PPhotoLifeData;
import com.bralavio.user.Parent.Data.PShiGuangData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.adapter.PhotoLifeAdapter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   : 孩子的学习照片
 */

public class PChildPhotoActivity extends BaseActivity {
    private PullLoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next page to request, starting at 1; e.g. the first load fetches page 1 and leaves 2, so the
     * next load more fetches page 2, shows the load-more toast and leaves 3.
     */
    private int pageNo;
    private int pageSize;
    private List<PPhotoLifeData> photoList;
    private Context context;
    private PhotoLifeAdapter photoAdapter;
    private RelativeLayout loadingLayout;
    private GifView loadingView;
    private LinearLayout emptyLayout;
    private String logTag="PChildPhotoActivity";
    /**
     * Collects the running requests so onDestroy can dispose all of them at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private void loadPhotos(final boolean isRefresh){
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        params.put("vipId", UserPrefs.getVipId());
        disposables.add(RetrofitClient.getInstance()
                .getApiService()
                .getChildSmartTimeList(UserPrefs.getToken(),AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse result) throws Exception {
                        // The loading, load-more and refresh indicators are all stopped first,
                        // whatever the page contains.
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setPullLoadMoreCompleted();
                        refreshLayout.setRefreshing(false);
                        //不用判断返回值，因为如果result.getData()==null，它会抛出NullPointerException异常，执行下面的ErrorConsumer
                        PShiGuangData shigaungData=gson.fromJson(result.getData().toString(), PShiGuangData.class);
                        if(shigaungData.getList()!=null){
                            if(shigaungData.getList().size()>0){
                                List<PPhotoLifeData> list=new ArrayList<>();
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                for(int i=0;i<shigaungData.getList().size();i++){
                                    // Each element of the returned list is parsed separately into
                                    // a PPhotoLifeData.
                                    list.add(gson.fromJson(shigaungData.getList().get(i), PPhotoLifeData.class));
                                }
                                // A refresh replaces what is shown with page 1; a load more adds
                                // the page to the end.
                                if (isRefresh) {
                                    photoAdapter.replaceItems(list);
                                } else {
                                    photoAdapter.appendItems(list);
                                }
                                // The toast appears only for pages after the first.
                                if(pageNo!=1){
                                    Toast.makeText(context,R.string.load_more_tip,Toast.LENGTH_LONG).show();
                                }
                                // pageNo only advances when the page had items, so after an empty
                                // page the next load more requests that same page again.
                                pageNo++;
                            }else {
                                //没有数据
                                if(pageNo==1){
                                    // An empty first page shows the empty view; an empty later
                                    // page keeps what is already listed.
                                    showEmptyState();
                                }
                            }

                        }

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setPullLoadMoreCompleted();
                        refreshLayout.setRefreshing(false);
                        Logger.debug(logTag, "getShiGuang" + throwable.toString());
                        // On failure the empty view only replaces the list when photoList holds no
                        // entries.
                        if (photoList.size() < 1) {
                            showEmptyState();
                        }
                    }
                }));
    }

    private void showEmptyState(){
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=PChildPhotoActivity.this;
        setContentView(R.layout.activity_pchild_photo);
        loadingLayout=(RelativeLayout) findViewById(R.id.photo_loading_layout);
        loadingView=(GifView) findViewById(R.id.photo_loading_view);
        recyclerView= (PullLoadMoreRecyclerView) findViewById(R.id.photo_recycler_view);
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        emptyLayout=(LinearLayout) findViewById(R.id.photo_empty_layout);
        loadingView.setImageResource(R.drawable.loading);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh restarts from page 1 and replaces the list.
                pageNo=1;
                loadPhotos(true);
            }
        });
        recyclerView.setLinearLayout();
        pageNo=1;
        pageSize=10;
        photoList=new ArrayList<>();
        photoAdapter=new PhotoLifeAdapter(context,(ArrayList)photoList);
        recyclerView.setAdapter(photoAdapter);
        loadPhotos(true);
        // The list's own pull-to-refresh is off because the SwipeRefreshLayout handles refresh;
        // only the load-more gesture stays on, which is why onRefresh below is empty.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setPushRefreshEnable(true);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPhotos(false);
            }

            @Override
            public void onRefresh() {

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen reloads from page 1, replacing the shown items.
        pageNo=1;
        loadPhotos(true);
    }

    @Override
    protected void onDestroy() {
        // Disposing pending requests before super.onDestroy stops their callbacks from touching
        // views of a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

}
