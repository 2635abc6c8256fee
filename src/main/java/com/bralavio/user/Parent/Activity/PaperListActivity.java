/*
 * Shows the papers for one year-term-train id in a vertical list. onCreate reads the id from the
 * launching intent, builds the RecyclerView around paperList, and then posts the id as a JSON body
 * to getRealQuestionInfo. The reply comes back on the main thread through the shared scheduler
 * transformer. Its "list" array replaces the contents of paperList before the adapter is told to
 * redraw. An empty, rejected or failed reply swaps the list for the empty view instead.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PaperPdfData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.PaperPdfAdapter;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperListActivity extends BaseActivity {
    private Context context;
    private RecyclerView listView;
    private RelativeLayout emptyView;
    /**
     * initViews hands this list to the adapter by reference, so a load must clear and refill this
     * same instance. Assigning a new list would leave the adapter showing the old items.
     */
    private List<PaperPdfData> paperList=new ArrayList<>();
    private PaperPdfAdapter adapter;
    private String logTag="HousePaperListActivity";
    private String yearTermTrainId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_paper_list);

        context=this;
        readIntentData();
        initViews();
        loadPaperList();
    }

    private void readIntentData(){
        Intent intent=getIntent();
        // The same key is used for the request body in loadPaperList, so the id is sent exactly as
        // the launcher passed it.
        yearTermTrainId=intent.getStringExtra("yearTermtrainId");
    }

    private void initViews(){
        listView=(RecyclerView)findViewById(R.id.listView);
        emptyView=(RelativeLayout)findViewById(R.id.nullLayout);

        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter=new PaperPdfAdapter(context,paperList);
        listView.setAdapter(adapter);
    }


    private void loadPaperList(){
        // Both callbacks below dismiss this indicator before they change any view.
        showLoading("");
        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("yearTermtrainId",yearTermTrainId);
        // The parameter map is serialized with the shared Gson instance and sent as a UTF-8 JSON
        // body.
        RequestBody requestBody= RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BaseActivity.gson.toJson(paramsMap));
        RetrofitClient.getInstance().getApiService().getRealQuestionInfo(UserPrefs.getToken(),requestBody).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
                                          @Override
                                          public void accept(ApiResponse responseResult) {
                                              Logger.info(logTag,"getRealQuestionInfo data="+responseResult.toString());
                                              dismissLoading();
                                              // Only the literal result "success" counts. Any
                                              // other value, null included, shows the server's
                                              // message and the empty view.
                                              if ("success".equals(responseResult.getResult())) {
                                                  JsonArray jsonArray = responseResult.getData().getAsJsonArray("list");
                                                  // A missing list or one with zero entries shows the
                                                  // empty view, and paperList keeps whatever it held
                                                  // before.
                                                  if(null!=jsonArray&&0<jsonArray.size()){
                                                      // The list is cleared only after a non-empty array
                                                      // has arrived, so a good reply replaces the items
                                                      // rather than appending to them. For example, a
                                                      // three-entry array leaves exactly three papers.
                                                      paperList.clear();
                                                      for(JsonElement item:jsonArray){
                                                          // Each array element is mapped to a PaperPdfData
                                                          // with the shared Gson instance.
                                                          paperList.add(BaseActivity.gson.fromJson(item,PaperPdfData.class));
                                                      }

                                                      adapter.notifyDataSetChanged();
                                                      listView.setVisibility(View.VISIBLE);
                                                      emptyView.setVisibility(View.GONE);
                                                  }else{
                                                      listView.setVisibility(View.GONE);
                                                      emptyView.setVisibility(View.VISIBLE);
                                                  }

                                              } else {
                                                  ToastUtils.showToast(context, responseResult.getMessage());
                                                  listView.setVisibility(View.GONE);
                                                  emptyView.setVisibility(View.VISIBLE);
                                              }
                                          }
                                      },
                new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        // The base ErrorConsumer handles the throwable first. This override then
                        // logs it, dismisses loading, and shows a generic network message instead
                        // of a server message.
                        super.accept(throwable);
                        Logger.info(logTag,"getRealQuestionInfo throwable="+throwable.getMessage());
                        dismissLoading();
                        ToastUtils.showToast(context,getString(R.string.error_network_main));
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                    }
                });
    }
}
