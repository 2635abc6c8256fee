/*
 * Sends a parent's request, with a typed reason, to change the teacher of a lesson service.
 * onCreate reads the lesson service id from the intent. Tapping the toolbar's right button runs
 * submitChangeTeacher, which posts the reason and the id as JSON with the stored token and closes
 * the screen on a success reply.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class PChangeTeacherActivity extends BaseActivity {

    private static final String TAG = "PChangeTeacherActivity";

    private CommenToolBar toolBar;
    /**
     * Set in onCreate and used by the response toasts.
     */
    private Context context;
    private EditText reasonEdit;
    private Gson requestGson;
    private String lessonServiceId;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_change_teacher);
        initViews();
        // The Gson and the context are set after initViews; this works because they are only read
        // when the toolbar button is tapped.
        requestGson = new Gson();
        context = this;
        Intent intent = getIntent();
        lessonServiceId = intent.getStringExtra("lessonServiceId");
    }

    private void initViews() {
        toolBar = (CommenToolBar) findViewById(R.id.tool_bar);
        reasonEdit = (EditText) findViewById(R.id.et_change_teacher_reason);

        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submitChangeTeacher();
            }
        });
    }

    private void submitChangeTeacher() {
        String reason = reasonEdit.getText()
                .toString();
        // A blank or whitespace-only reason stops here with only a log line and no toast; a
        // non-blank reason is sent as typed, without trimming.
        if (TextUtils.isEmpty(reason) || TextUtils.isEmpty(reason.trim())) {
            Logger.info(TAG, "isEmpty");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("reason", reason);
        map.put("lessonServiceId", lessonServiceId);
        String json = requestGson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        RetrofitClient.getInstance().getApiService().applyChangeTeacher(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.info(TAG, "changeTeacher: data = " + data);
                        // "999" means success and closes the screen, and "000" shows the server's
                        // message; any other code, or a network error, shows the failure string.
                        String code = data.getCode();
                        if ("999".equals(code)) {
                            Toast.makeText(context, getString(R.string.change_teacher_success), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if ("000".equals(code)) {
                            Toast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.change_teacher_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.info(TAG, "changeTeacher: throwable = " + throwable.getMessage());
                        Toast.makeText(context, getString(R.string.change_teacher_failed), Toast
                                .LENGTH_SHORT).show();
                    }
                });
    }
}
