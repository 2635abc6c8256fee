/*
 * Shows the pictures of one homework task in a grid. onCreate sets the layout, reads the
 * SubjectTaskData passed under the "data" extra, finds the grid, and then requests the correction
 * detail for that task's homework id. On a "success" status the returned homework list is copied
 * into homeworkList and a new HomeworkGridAdapter is bound to the grid. Otherwise the server
 * message, or a network-error text, is shown as a toast. The request has to come after
 * readIntentData and initViews, because it reads subjectTask and its callback writes into
 * gridView.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.HwDetailData;
import com.bralavio.user.Parent.Data.SubjectTaskData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.HomeworkGridAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PImageDetailActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; the async callbacks use it for the adapter and for toasts.
     */
    private Context context;
    private GridView gridView;
    private String TAG = "PImageDetailActivity";
    private HomeworkGridAdapter adapter;
    private SubjectTaskData subjectTask;
    /**
     * Backing list handed to the adapter; it is cleared and refilled on each successful response,
     * never replaced by a new list object.
     */
    private List<HwDetailData.HomeworkListBean> homeworkList = new ArrayList<>();

    /**
     * Sends a JSON body holding only homeworkId, together with the stored token. The shared
     * transformer moves the call off the main thread and delivers results on it, so both callbacks
     * can touch views directly.
     */
    private void loadCorrectDetail() {
        Map<String,Object> params = new HashMap<>(  );
        params.put("homeworkId",subjectTask.getHomeworkId());
        RetrofitClient.getInstance().getApiService()
                .getCorrectDetail(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                               @Override
                               public void accept(ApiResponse data)throws Exception {
                                   Logger.log(TAG, "correctDetail data=" + data);
                                   if ("success".equals(data.getStatus())) {
                                       HwDetailData hwDetailData = BaseActivity.gson.fromJson(data.getData(), HwDetailData.class);
                                       // Clearing before the null and size checks means a missing
                                       // or empty list from the server leaves an empty grid rather
                                       // than old items.
                                       homeworkList.clear();
                                       if (hwDetailData != null
                                               && hwDetailData.getHomeworkList()!=null
                                               && hwDetailData.getHomeworkList().size()>0) {
                                           homeworkList.addAll(hwDetailData.getHomeworkList());
                                       }
                                       // A fresh adapter is built on every success instead of
                                       // notifying the previous one.
                                       adapter = new HomeworkGridAdapter(context, homeworkList);
                                       gridView.setAdapter(adapter);
                                   } else {
                                       // The empty-string prefix turns a null message into the
                                       // text "null" instead of passing null to the toast.
                                       ToastUtils.showToast(context, "" + data.getMsg());
                                   }
                               }
                           },
                        new ErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.log(TAG, "correctDetail throwable=" + throwable);
                                // The base ErrorConsumer handling runs first, then the generic
                                // network-error toast is shown.
                                super.accept(throwable);
                                ToastUtils.showToast(context, getString(R.string.network_err));
                            }
                        });
    }

    private void readIntentData() {
        // Expects a SubjectTaskData stored under "data"; if the extra is absent, subjectTask stays
        // null.
        subjectTask = (SubjectTaskData) getIntent().getSerializableExtra("data");
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.grid_view);
    }

    private void initExtras() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_image_detail_activity);
        // Must be set before loadCorrectDetail, whose callbacks read context.
        this.context=this;
        readIntentData();
        initViews();
        initExtras();
        loadCorrectDetail();
    }

}
