/*
 * Fetches a knowledge map for one course and shows it, an empty message or an error panel. The
 * course name comes from the launching intent's type and also fills the toolbar title and the
 * description text. onCreate looks up the views and calls loadData once. The reply's "layerReq"
 * array is wrapped in a PAtlasData and handed to KnowLedgeMap, which has already received the
 * point layout.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PAtlasData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.KnowLedgeMap;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class PAtlasDetailActivity extends BaseActivity {

    private CommenToolBar toolbar;
    private KnowLedgeMap knowledgeMap;
    private TextView descriptionView;
    private RelativeLayout mapLayout;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    private GifView loadingGif;
    private LinearLayout pointLayout;
    private RelativeLayout loadingLayout;
    /**
     * Log tag used when reading the reply throws.
     */
    private String tag = "PAtlasDetailActivity";

    /**
     * Posts the course name and the stored member id with the token; the loading layout is hidden
     * in both callbacks before any other panel is shown.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("courseName", getIntent().getType());
        map.put("vipId", UserPrefs.getVipId());
        RetrofitClient.getInstance().getApiService().getKnowledgeAtlas
                (UserPrefs.getToken(),
                        AppUtil.toJsonBody(map)).compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>(){
                    @Override
                    public void accept(ApiResponse baseResponse) throws Exception {
                        loadingLayout.setVisibility(View.GONE);
                        try{
                            // Success here is judged by the response code "999", not by the status
                            // string; any other code shows the error panel.
                            if ("999".equals(baseResponse.getCode())) {
                                if (baseResponse != null && baseResponse.getData() != null) {
                                    JsonElement layerReq = baseResponse.getData().get("layerReq");
                                    // A missing, non-array or empty "layerReq" counts as no data
                                    // and shows the empty panel rather than the error panel.
                                    if (layerReq != null && layerReq.isJsonArray() && layerReq.getAsJsonArray().size() > 0) {
                                        // showMapOnly also hides the error panel, which showMap
                                        // alone leaves untouched.
                                        showMapOnly();
                                        showMap();
                                        PAtlasData atlasData = new PAtlasData();
                                        atlasData.setName(getIntent().getType());
                                        atlasData.setSubModel(layerReq);
                                        // The map is named after the course and given the raw
                                        // layer array to build from.
                                        knowledgeMap.setData(atlasData);
                                    } else {
                                        showEmpty();
                                    }
                                } else {
                                    showEmpty();
                                }
                            } else {
                                showError();
                            }
                        }catch (Exception e){
                            // Any exception while reading the reply is logged and shown as empty,
                            // not as an error.
                            Logger.e(tag, e.toString());
                            showEmpty();
                        }
                    }
                }, new Consumer<Throwable>(){

                    // A plain Consumer is used here, so network failures go straight to the error
                    // panel without ErrorConsumer's handling.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingLayout.setVisibility(View.GONE);
                        showError();
                    }
                });
    }

    /**
     * The panel helpers set visibility explicitly rather than toggling it, so calling one again is
     * harmless.
     */
    private void showError() {
        mapLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showMap() {
        mapLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showMapOnly() {
        mapLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        mapLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_atlas_detail);
        knowledgeMap = (KnowLedgeMap) findViewById(R.id.km);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        toolbar = (CommenToolBar) findViewById(R.id.toolbar);
        descriptionView = (TextView) findViewById(R.id.description);
        // Lets the description text scroll inside its own bounds when it is longer than the view.
        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        loadingGif = (GifView) findViewById(R.id.loading_gif);
        loadingGif.setImageResource(R.drawable.loading);
        pointLayout = (LinearLayout) findViewById(R.id.point_layout);
        toolbar.setTitleText(getIntent().getType());
        // The point layout is handed over before loadData runs, so it is already set when setData
        // is called.
        knowledgeMap.setPointLayout(pointLayout);
        // Inserts the course name into the localized description template.
        descriptionView.setText(String.format(getString(R.string.atlas_description), getIntent().getType()));
        loadData();
    }
}
