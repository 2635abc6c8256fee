/*
 * Shows the atlas points for one point id, fetched from the server, or an empty placeholder when
 * nothing usable comes back. onCreate wires the views and binds the adapter to the points list,
 * then calls loadAtlasPoints. The callback of loadAtlasPoints fills that same list and switches
 * between the content and empty layouts. The request's course name comes from the launching
 * intent's type field, while the point id and screen title come from string extras.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.AtalasPointData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.AtalasPointAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPointDetailActivity extends BaseActivity {


    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;

    /**
     * Backing list shared with the adapter; loadAtlasPoints appends to this same object and then
     * notifies the adapter, so replacing the list would leave the adapter showing a stale one.
     */
    private List<AtalasPointData> points;
    private RecyclerView recyclerView;
    private AtalasPointAdapter adapter;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pproject_detail);

        titleView = findViewById(R.id.point_title_text);
        recyclerView = findViewById(R.id.point_recycler_view);
        contentLayout = findViewById(R.id.content_layout);
        emptyLayout = findViewById(R.id.empty_layout);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list must exist before the adapter is built from it and before loadAtlasPoints adds
        // to it.
        points = new ArrayList<>();
        adapter = new AtalasPointAdapter(this, points);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);


        titleView.setText(getIntent().getStringExtra("point_name"));

        loadAtlasPoints();

    }


    /**
     * Sends vipId, course name and point id as a JSON body along with the stored token; the
     * transformer delivers the result on the main thread, so both callbacks can change view
     * visibility directly.
     */
    private void loadAtlasPoints() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("vipId", UserPrefs.getVipId());
        paramMap.put("courseName", getIntent().getType());
        paramMap.put("id", getIntent().getStringExtra("point_id"));


        RetrofitClient.getInstance().getApiService()
                .getAtlasPoints(UserPrefs.getToken(),
                        AppUtil.toJsonBody(paramMap))
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        Logger.info("PPointDetailActivity", "getAtlasPoints:" + response.toString());
                        // Only a "success" status is parsed: each element of data.points is
                        // converted with the shared Gson instance and appended, so a successful
                        // reply with an empty array still ends on the empty layout.
                        if ("success".equals(response.getStatus())) {

                            for (JsonElement element : response.getData().get("points").getAsJsonArray()) {
                                points.add(BaseActivity.gson.fromJson(element, AtalasPointData.class));
                            }

                            if (points.size() > 0) {

                                emptyLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();

                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.GONE);
                            }

                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ErrorConsumer handles the failure first, then the empty layout is shown
                        // the same way as for a non-success reply.
                        super.accept(throwable);
                        emptyLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                });

    }


}
