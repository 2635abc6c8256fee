/*
 * Shows one day's self-assessment, a star rating and a text comment, tied to the stored vip id and
 * a date. A boolean intent extra turns on feedback mode, which disables the inputs and the submit
 * button and then fetches and fills in the saved assessment. Otherwise the student can edit and
 * submit. The toolbar's right button trims the comment and submits it, and a success status closes
 * the screen.
 */
package com.bralavio.user.Student.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.RatingStarView;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人的评论
 * 达成条件：1. 显示加载的评论（如果加载到了）
 *         2. 允许编辑（非查看反馈模式时）
 *         3. 文字评论框，可以输入文字，
 */
public class ClassMatesCommentsActivity extends BaseActivity {
    private RatingStarView ratingBar;
    private CommenToolBar toolBar;
    private EditText commentInput;

    /**
     * The date sent with both the query and the submit request; onCreate sets it once.
     */
    private String date;
    /**
     * Empty text shows a toast and sends nothing; the text has already been trimmed. The body
     * carries vipId, date, the bar's current rating as star and the text as assess, converted to
     * JSON by AppUtil.toJsonBody.
     */
    private void submitComments(String comments){
        if(TextUtils.isEmpty(comments)){
            Toast.makeText(this, R.string.toast_comments_must_not_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String , Object> content = new HashMap<>();

        content.put("vipId", UserPrefs.getVipId());
        content.put("date", date);
        content.put("star", ratingBar.getRating());
        content.put("assess", comments);

        RetrofitClient.getInstance().getApiService()
                .submitAssessment(UserPrefs.getToken(), AppUtil.toJsonBody(content))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        // Only the exact status string success closes the screen. Any other
                        // status, including null, shows the failure toast and keeps the input for
                        // another try.
                        if("success".equals(data.getStatus())){
                            finish();
                        }else {
                            Toast.makeText(ClassMatesCommentsActivity.this, ClassMatesCommentsActivity.this.getString(R.string.toast_send_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The base ErrorConsumer handling runs first, then the failure is logged
                        // and the same toast as for a bad status is shown.
                        super.accept(throwable);
                        Logger.info("ClassMatesComments", "commitComments: throwable = " + throwable.getMessage());
                        Toast.makeText(ClassMatesCommentsActivity.this, ClassMatesCommentsActivity.this.getString(R.string.toast_send_failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private boolean isFeedbackMode;
    /**
     * Expects both star and assess in the data object; if a key is missing, get returns null and
     * the call throws. star is read as an int, so a stored 4 fills four stars.
     */
    private void showComments(JsonObject data){
        int rate = data.get("star").getAsInt();
        String comments = data.get("assess").getAsString();
        commentInput.setText(comments);
        ratingBar.setRating(rate);
    }
    private void loadComments(){
        Map<String , Object> content = new HashMap<>();

        content.put("vipId", UserPrefs.getVipId());
        content.put("date", date);
        RetrofitClient.getInstance().getApiService()
                .queryAssessment(UserPrefs.getToken(), AppUtil.toJsonBody(content))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>(){
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        // A null response, or one without data, leaves the disabled inputs empty.
                        if(data != null && data.getData() != null){
                            showComments(data.getData());
                        }
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    /**
     * Trimming here means text made only of spaces counts as empty in submitComments.
     */
    public  void onSubmitClicked(){

        submitComments(commentInput.getText().toString().trim());
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_class_mates_comments);
        commentInput = (EditText) findViewById(R.id.input_comments);
        toolBar = (CommenToolBar) findViewById(R.id.toolBar);

        ratingBar = (RatingStarView) findViewById(R.id.rating_bar);

        // A missing extra means edit mode.
        isFeedbackMode = getIntent().getBooleanExtra("PFeedbackActivity", false);

        // The date travels in the intent's type field. When that is empty, the value from
        // DateUtils.formatDate(null) is used.
        if(TextUtils.isEmpty(getIntent().getType())){
            date = DateUtils.formatDate(null);
        }else {
            date = getIntent().getType();
        }

        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });

        // Feedback mode is view-only: nothing can be changed or submitted, and the stored
        // assessment is loaded into the inputs.
        if(isFeedbackMode){
            commentInput.setEnabled(false);
            ratingBar.setEnabled(false);
            toolBar.setRightEnabled(false);
            loadComments();
        }else {
            commentInput.setEnabled(true);
            ratingBar.setEnabled(true);
            toolBar.setRightEnabled(true);
        }

        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onSubmitClicked();
            }
        });
    }
}
