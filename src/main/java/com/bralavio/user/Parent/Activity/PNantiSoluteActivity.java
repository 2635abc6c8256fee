/*
 * Lists the answered problems for one date, passed in the "date" intent extra. onCreate wires the
 * adapter to the solutes list and calls loadSolutes. loadSolutes posts the date and the user's
 * vipId with the token, and handleResponse turns each element of the reply's "list" array into
 * PNantiSoluteData, appends it to the shared list and notifies the adapter once.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PNantiSoluteData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.adapter.PNantiSoluteAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PNantiSoluteActivity extends BaseActivity {

    private RecyclerView solutesList;
    private PNantiSoluteAdapter soluteAdapter;
    /**
     * Shared by reference with soluteAdapter, so items are added to it in place.
     */
    private List<PNantiSoluteData> solutes = new ArrayList<>();
    private String date;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_nanti_solute);

        solutesList = findViewById(R.id.recycle_solute_list);

        soluteAdapter = new PNantiSoluteAdapter(this, solutes);
        solutesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        solutesList.setAdapter(soluteAdapter);

        // Read after the adapter is set up. If the extra is missing this is null, and it is still
        // put into the request.
        date = getIntent().getStringExtra("date");

        loadSolutes();

    }

    private void loadSolutes() {
        Map<String, Object> params = new HashMap<>();
        params.put("date", date);
        params.put("vipId", UserPrefs.getVipId());

        // Callbacks run on the main thread through the transformer, so handleResponse can notify
        // the adapter directly.
        RetrofitClient.getInstance().getApiService()
                .getCalendarAnsweredProblems(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.Logger.log("PNantiSoluteActivity", "accept: data = " + data);

                        handleResponse(data);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        super.accept(t);
                        LogUtils.Logger.log("PNantiSoluteActivity", "accept: throwable = " + t.getMessage());

                    }
                });
    }

    private void handleResponse(ApiResponse result) {
        // A code of "000", a missing data object or a missing "list" key all leave the list
        // unchanged.
        if ("000".equals(result.getCode())) return;
        JsonObject data = result.getData();
        if (data == null) return;
        if (data.has("list")) {
            JsonArray array = data.get("list").getAsJsonArray();
            if (array != null) {
                int length = array.size();
                LogUtils.Logger.log("PNantiSoluteActivity", "refreshView: size = " + length);

                // Each element is appended, never replacing earlier items. The two log lines show
                // the reply's size and the total after appending, which match on the first load.
                for (int i = 0; i < length; i++) {
                    JsonElement element = array.get(i);

                    PNantiSoluteData item = gson.fromJson(element, PNantiSoluteData.class);

                    solutes.add(item);
                }
                LogUtils.Logger.log("PNantiSoluteActivity", "refreshView: size = " + solutes.size());

                // A single notify after the loop redraws every appended row at once.
                soluteAdapter.notifyDataSetChanged();
            }
        }
    }
}
