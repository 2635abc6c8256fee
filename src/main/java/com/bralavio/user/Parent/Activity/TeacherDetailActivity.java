/*
 * Shows one teacher's profile to a parent. It reads teacherId, subject, bind and distance from the
 * launching intent, fetches the teacher's details, and fills in the avatar, title, organisation,
 * address, distance and subject tags. The bottom buttons open the dialer or a comment screen, but
 * only after the details have been stored in teacherData. When the intent's bind extra is 1, the
 * toolbar offers an unbind action; it goes through a confirm dialog, posts an unbind request and
 * then closes the screen. onCreate fixes the order: layout, subject, view lookup, then the network
 * load.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.TeacherDetailData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.RoundImageView;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so the three bottom buttons share one onClick that
 * switches on the view id.
 */
public class TeacherDetailActivity extends BaseActivity implements View.OnClickListener{

    private CommenToolBar toolBar;
    private RoundImageView avatarImage;
    private ImageView sexIcon;
    private TextView distanceText;
    private FlexboxLayout subjectLayout;
    private ImageView phoneButton,commentButton,callButton;
    //已绑定
    private ViewGroup bindLayout;
    private TextView addressText,orgNameText;
    /**
     * Null until a successful detail response is parsed; onClick uses that null as its "not loaded
     * yet" guard.
     */
    private TeacherDetailData teacherData;
    /**
     * The unbind confirm dialog currently shown, if any; both dialog buttons dismiss it and reset
     * this field to null.
     */
    private Dialog dialog;
    /**
     * The subject extra from the intent, read in onCreate; it is sent unchanged in the unbind
     * request and passed on to the comment screen, and it is null if the caller did not supply it.
     */
    private String subject;

    /**
     * Appends one styled TextView per string to examTag, in list order; an empty list adds
     * nothing. Tags are never removed here, so a second call adds a second set.
     */
    private void addSubjectTags(List<String> exam, FlexboxLayout examTag, Context mContext) {
        for (int i=0;i<exam.size();i++){
            TextView tag = new TextView(mContext);
            tag.setBackground(mContext.getResources().getDrawable(R.drawable.round_tag_blue_trans));
            tag.setText(exam.get(i));
            tag.setTextSize(12.0F);
            tag.setGravity(Gravity.CENTER);
            tag.setPadding(DisplayUtils.dp2px(mContext,10.0F),
                    DisplayUtils.dp2px(mContext,6.0F),
                    DisplayUtils.dp2px(mContext,10.0F),
                    DisplayUtils.dp2px(mContext,6.0F));
            tag.setTextColor(Color.parseColor("#7C819D"));
            // The view must be added first: addView gives it the container's default layout
            // params, and only then can the 6dp left and top margins be set on them.
            examTag.addView(tag);
            ViewGroup.LayoutParams params = tag.getLayoutParams();
            if (params instanceof FlexboxLayout.LayoutParams){
                ((FlexboxLayout.LayoutParams) params).setMargins(DisplayUtils.dp2px
                        (mContext,6.0F),DisplayUtils.dp2px(mContext,6.0F),0,0);
            }

        }
    }

    /**
     * Posts {"teacherId": id} as a JSON body along with the stored token. A response with any code
     * goes to handleDetailResponse, while a failed request is left to ErrorConsumer's default
     * handling and the screen keeps its empty layout.
     */
    private void loadTeacherDetail(){
        String teacherId = getIntent().getStringExtra("teacherId");
        Map<String,String> map = new HashMap<>();
        map.put("teacherId",teacherId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map));
        Logger.log("TeacherDetailActivity","initData map = "+map.toString());
        RetrofitClient.getInstance().getApiService()
                .getOrgTeacherDetail(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        Logger.log("TeacherDetailActivity","initData code = "+apiResponse.getCode());
                        handleDetailResponse(apiResponse);
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    /**
     * Looks up every view and wires the three bottom buttons to this activity's onClick, so it
     * must run after setContentView.
     */
    private void initViews(){
        toolBar = findViewById(R.id.toolbar);
        avatarImage = findViewById(R.id.image_avatar);
        sexIcon = findViewById(R.id.image_sex);
        distanceText = findViewById(R.id.text_distance);
        subjectLayout = findViewById(R.id.subject_layout);

        phoneButton = findViewById(R.id.btn_left);
        callButton = findViewById(R.id.btn_right);
        commentButton = findViewById(R.id.btn_center);

        //已绑定
        bindLayout = findViewById(R.id.layout_bind);
        addressText = findViewById(R.id.text_address);
        orgNameText = findViewById(R.id.text_org);

        callButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        // A missing extra reads as 0, so only an explicit 1 reveals the bound section, hides the
        // left phone button and adds the toolbar unbind action; any other value keeps the layout's
        // own visibility.
        if(1 == getIntent().getIntExtra("bind",0)){
            bindLayout.setVisibility(View.VISIBLE);
            phoneButton.setVisibility(View.GONE);
            //已绑定
            toolBar.setRightTextVisibility(View.VISIBLE);
            toolBar.setRightTitleText(getString(R.string.unbind_teacher_text));
            toolBar.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   showUnbindDialog();
                }
            });
        }
    }

    //处理老师详情信息
    private  void handleDetailResponse(ApiResponse apiResponse){
        // Only a "999" code is parsed; any other code shows the server message as a toast and
        // leaves the views as they are.
        if (!"999".equals(apiResponse.getCode())){
            Toast.makeText(TeacherDetailActivity.this,apiResponse.getMessage(),Toast.LENGTH_SHORT).show();
            return ;
        }
        JsonObject jsonObject = apiResponse.getData();
        Logger.log("TeacherDetailActivity","jsonObject = "+jsonObject);
        // Uses the gson instance inherited from BaseActivity. A null result returns early, so
        // teacherData stays null and the buttons keep ignoring clicks.
        teacherData = gson.fromJson(jsonObject, TeacherDetailData.class);
        if(teacherData == null)
            return ;

        orgNameText.setText(teacherData.getOrgName());
        toolBar.setTitleText(String.format(getString(R.string.teacher_detail_title),teacherData.getName()));
        ImageLoader.load(TeacherDetailActivity.this,teacherData.getPhoto(),avatarImage);
        // Only sex "1" switches the icon; any other value keeps whatever image the layout sets.
        if ("1".equals(teacherData.getSex())){
            sexIcon.setImageResource(R.drawable.ic_sex_man);
        }
        // Distance comes from the intent, not the response. The -1 default means a missing extra
        // hides the text, while 2.5, for example, is shown as "2.5km" through plain
        // double-to-string concatenation.
        double distance = getIntent().getDoubleExtra("distance", -1);
        if (distance <0){
            distanceText.setVisibility(View.GONE);
        }else {
            distanceText.setText(distance+"km");
        }
        addressText.setText(teacherData.getAddress());
        JsonElement subJson = teacherData.getSubject();
        //含有擅长科目则添加至 subjectLayout 中显示
        if (null != subJson && subJson.isJsonArray()){
            JsonArray jsonArray = subJson.getAsJsonArray();
            List<String> subjectList = new ArrayList<>();
            // Elements are read with getAsString, so a number such as 3 becomes the tag "3".
            for (JsonElement element : jsonArray){
                subjectList.add(element.getAsString());
            }
            addSubjectTags(subjectList,subjectLayout,this);
        }
    }

    //显示解绑弹框
    private void showUnbindDialog(){
        // The dialog is stored before show() so that both listeners, which run later, can dismiss
        // it through the field. The first listener only closes the dialog; the second closes it
        // and then calls unBindTeacher.
        dialog = DialogUtils.showConfirmDialog(this, getString(R.string.unbind_teacher_text),
                getString(R.string.confirm_text), getString(R.string.cancel_text),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != dialog) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != dialog) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Runs after the dialog is dismissed and cleared, so no dialog is left
                        // showing when the unbind response finishes the activity.
                        unBindTeacher();
                    }
                });
        dialog.show();
    }

    //解除绑定老师
    private void unBindTeacher(){
        // Besides the teacherId from the intent, the body carries the stored vipId and the subject
        // extra.
        String teacherId = getIntent().getStringExtra("teacherId");
        Map<String,String> map = new HashMap<>();
        map.put("teacherId",teacherId);
        map.put("vipId",UserPrefs.getVipId());
        map.put("subject",subject);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map));
        Logger.log("TeacherDetailActivity","unBind map = "+map.toString());
        RetrofitClient.getInstance().getApiService()
                .unbindOrgTeacher(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        Logger.log("TeacherDetailActivity","unBind code = "+apiResponse.getCode());
                        // A code other than "999" only shows the server message; the same result
                        // code 0 is set and the activity finishes on both paths.
                        if (!"999".equals(apiResponse.getCode())){
                            Toast.makeText(TeacherDetailActivity.this,apiResponse.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                        setResult(0);
                        finish();
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // After the default error handling, shows the throwable's message and
                        // finishes without calling setResult.
                        super.accept(throwable);
                        Toast.makeText(TeacherDetailActivity.this,throwable.getMessage(),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * Ignores every click until the details are loaded, since each branch reads teacherData. The
     * left and right buttons both open the dialer prefilled with "tel:" plus the teacher's phone;
     * ACTION_DIAL only shows the number and does not place the call.
     */
    @Override
    public void onClick(View v) {
        // details not loaded yet
        if (teacherData == null) {
            return;
        }
        switch (v.getId()){
            case R.id.btn_left:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + teacherData.getPhone()));
                startActivity(intent);
                break;

            case R.id.btn_right:
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + teacherData.getPhone()));
                startActivity(dialIntent);
                break;
            case R.id.btn_center:
                // Uses the teacherId from the loaded details rather than the intent extra,
                // together with the subject extra.
                Intent commentIntent = new Intent(TeacherDetailActivity.this,PTeacherCommentActivity.class);
                commentIntent.putExtra("teacherId",teacherData.getTeacherId());
                commentIntent.putExtra("subject",subject);
                startActivity(commentIntent);
                break;
        }
    }

    /**
     * Order matters: the layout must be set before initViews looks views up, subject must be read
     * before any click or unbind can use it, and the load comes last because its response writes
     * into the views that initViews found.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detial);
        subject = getIntent().getStringExtra("subject");
        initViews();
        loadTeacherDetail();
    }
}
