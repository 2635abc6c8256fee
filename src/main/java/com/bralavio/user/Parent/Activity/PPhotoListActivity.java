/*
 * Shows a grid of photos in one of two modes, chosen by the intent's type string. When the type
 * equals the zuoye_mohu_feedback string, homework images for the intent's subject are fetched from
 * the correction-detail API, and swipe-to-refresh repeats the fetch. Otherwise a JSON array passed
 * in the ShiguangAdapter extra is read locally and refresh is disabled. Both paths hide the
 * loading overlay and end in either a filled grid or the empty view.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.FeedbackData;
import com.bralavio.user.Parent.Data.PSmartData;
import com.bralavio.user.Parent.Data.ZuoyeMohuData;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.GifView;
import com.bralavio.user.adapter.HomeworkImageAdapter;
import com.bralavio.user.adapter.PhotoGridAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPhotoListActivity extends BaseActivity {
    private CommenToolBar toolBar;
    private GridView photoGrid;
    private String photoListJson;
    private LinearLayout emptyView;
    private SwipeRefreshLayout refreshLayout;
    private String subject;
    private RelativeLayout loadingView;
    private GifView loadingGif;
    private String logTag="PPhotoListActivity";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pphoto_list_activity_layout);
        loadingView=(RelativeLayout) findViewById(R.id.initLoading);
        loadingGif=(GifView)findViewById(R.id.gv);
        loadingGif.setImageResource(R.drawable.anim_load);
        toolBar = (CommenToolBar) findViewById(R.id.photoToolbar);
        photoGrid = (GridView) findViewById(R.id.photoGrid);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.phoneRefresh);
        // The column count is the screen width divided by dp2px(110) using integer division. For
        // example, a width of 1080 with dp2px returning 330 gives 3 columns.
        photoGrid.setNumColumns(DisplayUtils.getScreenWidth(this) / DisplayUtils.dp2px(this, 110));
        // The intent's type field carries the page title and also selects the mode. It must be
        // non-null, since equals is called on it.
        toolBar.setTitleText(getIntent().getType());

        if (getIntent().getType().equals(getString(R.string.zuoye_mohu_feedback))) {//作业模糊页面
            refreshLayout.setEnabled(true);
            subject = getIntent().getStringExtra("subject");
            loadRemotePhotos();

        } else {
            refreshLayout.setEnabled(false);
            photoListJson = getIntent().getStringExtra("ShiguangAdapter");
            loadLocalPhotos();
        }

        // The listener is set in both modes. Local mode disables refresh, and if a refresh fires
        // anyway the listener only stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getIntent().getType().equals(getString(R.string.zuoye_mohu_feedback))) {//作业模糊页面
                    subject = getIntent().getStringExtra("subject");
                    loadRemotePhotos();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

    }



    /**
     * Parses photoListJson as an array, maps each element to PSmartData and keeps its file key. A
     * null or empty array shows the empty view straight away; otherwise the grid receives the keys
     * and the raw JSON.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void loadLocalPhotos() {

        JsonArray photoArray = gson.fromJson(photoListJson, JsonArray.class);
        List<String> imgList = new ArrayList<>();
        if (photoArray != null && photoArray.size() > 0) {
            for (int i = 0; i < photoArray.size(); i++) {
                PSmartData fileObj = gson.fromJson(photoArray.get(i).toString(), PSmartData.class);
                imgList.add(fileObj.getFileKey());
            }
        } else{
            loadingView.setVisibility(View.GONE);
            showEmpty();
            return;
        }

        if (imgList.size() < 1) {
            loadingView.setVisibility(View.GONE);
            showEmpty();
        } else {
            loadingView.setVisibility(View.GONE);
            showPhotoGrid(imgList);
        }

    }

    /**
     * Posts vipId, the subject and DateUtils.formatDate(null) with the stored token. The same call
     * serves both the first load and each pull-to-refresh, so both callbacks first clear the
     * spinner and the loading overlay.
     */
    private void loadRemotePhotos() {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getVipId());
        params.put("subject", subject);
        params.put("date", DateUtils.formatDate(null));
        RetrofitClient.getInstance()
                .getApiService()
                .getCorrectDetail(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void accept(ApiResponse response) throws Exception {
                        refreshLayout.setRefreshing(false);
                        loadingView.setVisibility(View.GONE);
                        Logger.debug(logTag, response.toString());
                        if (response == null || response.getData() == null) {
                            showEmpty();
                            return;
                        }

                        JsonObject jsonObject = response.getData();
                        if (jsonObject != null) {
                            // The data object is parsed as a CorrectList and passed on;
                            // showCorrectList handles a null result.
                            FeedbackData.CorrectList correctList = gson.fromJson(jsonObject, FeedbackData.CorrectList.class);
                            showCorrectList(correctList);
                        } else {
                            showEmpty();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure, the empty view is shown and both loading indicators are
                        // cleared before the base consumer's handling runs.
                        showEmpty();
                        refreshLayout.setRefreshing(false);
                        loadingView.setVisibility(View.GONE);
                        super.accept(throwable);
                    }
                });
    }

    /**
     * A new adapter is created on each call and receives both the file keys and the original JSON
     * string.
     */
    private void showPhotoGrid(List<String> imgList) {
        photoGrid.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        PhotoGridAdapter adapter = new PhotoGridAdapter(this, imgList,photoListJson);
        photoGrid.setAdapter(adapter);
    }

    private void showEmpty() {
        photoGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Converts each homework list element into ZuoyeMohuData. With no elements it shows the empty
     * view; otherwise it shows the homework grid.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showCorrectList(FeedbackData.CorrectList correctList) {
        if (correctList == null) {
            Logger.debug(logTag, "correctList is null ");
            showEmpty();
            return;
        }
        Logger.debug(logTag, "correctList:" + correctList.toString());
        JsonArray dataList = correctList.getHomeworkList();
        List<ZuoyeMohuData> flexBoxData = new ArrayList<>();
        for (JsonElement jsonElement : dataList) {
            ZuoyeMohuData zuoyeMohuData = gson.fromJson(jsonElement, ZuoyeMohuData.class);
            flexBoxData.add(zuoyeMohuData);
        }
        if (flexBoxData.size() < 1) {
            showEmpty();
        } else {
            showHomeworkGrid(flexBoxData);
        }

    }

    /**
     * Uses HomeworkImageAdapter with 8 dp vertical spacing, replacing any previous adapter after a
     * refresh.
     */
    private void showHomeworkGrid(List<ZuoyeMohuData> flexBoxData) {
        photoGrid.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        photoGrid.setVerticalSpacing(DisplayUtils.dp2px(this,8));
        HomeworkImageAdapter adapter = new HomeworkImageAdapter(this, flexBoxData);
        photoGrid.setAdapter(adapter);
    }
}
