/*
 * Shows the detail of one homework or class question passed in the intent, and lets the student
 * forward or delete it. onCreate finds the views, creates the response parser, binds the click
 * handlers and then reads the intent. The "type" extra picks which detail request is sent, and its
 * callback fills the text, counts, teacher feedback photos and comments. The photo strip and the
 * comment list draw from the photoKeys and comments fields, which the response helpers append to.
 * The share button opens a popup holding the forward and delete actions; each action opens its own
 * dialog and closes the popup.
 */
package com.bralavio.user.Student.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.ClassCommentData;
import com.bralavio.user.Mode.Data.HomeWorkDetailData;
import com.bralavio.user.Mode.Data.HomeWorkReturnData;
import com.bralavio.user.Mode.Data.ProblemDetailData;
import com.bralavio.user.Mode.Data.ServiceReturnLoginData;
import com.bralavio.user.Mode.Data.TeacherFeedBack;
import com.bralavio.user.Mode.Data.TeacherFeedBackListData;
import com.bralavio.user.Mode.network.ApiRequestTask;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.adapter2.ClassCommentAdapter;
import com.bralavio.user.callback.LoginResultCallback;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.log.LogUtils;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkDetailActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private ScrollView contentScroll;
    private PopupWindow sharePopup;
    private RoundImageView coverImage;
    private ImageView shareButton;
    private RoundImageView deleteButton;
    private RoundImageView commentButton;
    private TextView contentText;
    private RoundImageView avatarImage;
    private TextView teacherName;
    private RecyclerView photoList;
    private RecyclerView commentList;
    private TextView commentCountView;
    private TextView likeCountView;
    private Context context;

    /**
     * Holds the "type" extra. 3 selects the homework request and the homework delete path; every
     * other value selects the class question request.
     */
    private int workType;
    /**
     * Item read from the intent. Its id is sent as homeworkId or problemId, and its file key feeds
     * the cover image.
     */
    private HomeWorkReturnData homeWork;//家庭作业

    private HomeWorkDetailData homeWorkDetail;//家庭作业详情
    /**
     * Stays null until a class question detail parses. The delete confirmation checks whether it
     * is non-null to choose deleteProblem.
     */
    private ProblemDetailData problemDetail;//课堂疑问详情
    private ClassCommentAdapter commentAdapter;


    private PhotoAdapter photoAdapter;
    /**
     * Shared with photoAdapter by reference, so showTeacherFeedback only appends keys and then
     * notifies the adapter. Reassigning this field would leave the adapter showing the old list.
     */
    private List<String> photoKeys = new ArrayList<>();
    /**
     * loadIntentData replaces this with a new list after initViews has already given the first
     * list to commentAdapter. For that reason showComments sets a fresh adapter over the current
     * list.
     */
    private List<ClassCommentData> comments = new ArrayList<>();
    /**
     * Parses response payloads only; request bodies are serialized with a new Gson each time.
     */
    private Gson responseGson;

    /**
     * 加载家庭作业详情，做一些数据赋值
     *
     * @method loadHomeWorkDetail
     */
    private void loadHomeWorkDetail() {
        // The title is set before the request, so it shows even if the request fails.
        titleText.setText(getString(R.string.home_work));
        // The body holds a single JSON member; a numeric id of 42 becomes {"homeworkId":42}.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("homeworkId", homeWork.getHomeworkId());
        String s = new Gson().toJson(paramsMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        // Sends the stored token with the body. The success callback fills the views, and the
        // error callback only defers to ErrorConsumer's own handling.
        RetrofitClient.getInstance().getApiService().getStudentHomeworkDetails(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.Logger.debug("WorkDetailActivity", "loadHomeWorkDetail data = " + data);
                        JsonObject res = data.getData();
                        // A missing data object, or one that parses to null, leaves every view as
                        // it was.
                        if (res == null) {
                            return;
                        }
                        homeWorkDetail = responseGson.fromJson(res, HomeWorkDetailData.class);
                        if (homeWorkDetail == null) {
                            return;
                        }
                        // The homework file key goes to the loader unchanged, while the class
                        // question path prefixes the image host. Teacher feedback may later load a
                        // different image into this same avatar view.
                        ImageLoader.load(context, homeWorkDetail.getFileKey(), avatarImage);
                        contentText.setText(homeWorkDetail.getShareContent());
                        // Concatenation turns the count into text. If the count is an int, passing
                        // it directly would select setText's resource-id overload.
                        commentCountView.setText("" + homeWorkDetail.getCommentNum());
                        likeCountView.setText("" + homeWorkDetail.getLikeNum());
                        // Feedback runs before comments. Each helper returns early on its own and
                        // does not stop the other.
                        showTeacherFeedback(homeWorkDetail.getTeacherFeedback());
                        showComments(homeWorkDetail.getComment());
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    /**
     * 加载课堂疑问详情，做一些数据赋值
     *
     * @method loadProblemDetail
     */
    private void loadProblemDetail() {
        titleText.setText(getString(R.string.class_question));
        Map<String, Object> paramsMap = new HashMap<>();
        // The id comes from the same intent item as for homework but goes out under the problemId
        // key.
        paramsMap.put("problemId", homeWork.getHomeworkId());
        String s = new Gson().toJson(paramsMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        RetrofitClient.getInstance().getApiService().getStudentProblemDetails(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.Logger.debug("WorkDetailActivity", "loadProblemDetail data = " + data);
                        JsonObject res = data.getData();
                        if (res == null) {
                            return;
                        }
                        problemDetail = responseGson.fromJson(res, ProblemDetailData.class);
                        if (problemDetail == null) {
                            return;
                        }
                        // Unlike the homework file key, the class question file key is prefixed
                        // with the image host.
                        ImageLoader.load(context, "https://img.learnhub.example" + problemDetail.getFileKey(), avatarImage);
                        contentText.setText(problemDetail.getShareContent());
                        commentCountView.setText("" + problemDetail.getCommentNum());
                        likeCountView.setText("" + problemDetail.getLikeNum());
                        showTeacherFeedback(problemDetail.getTeacherFeedback());
                        showComments(problemDetail.getComment());
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    private void bindListeners() {


        // finish follows onBackPressed, so the screen closes whatever back handling does.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup sits at the bottom centre, 32 pixels up from the edge, and the window
                // is dimmed to 70% opacity. The popup's dismiss listener, set in initViews,
                // restores full opacity.
                sharePopup.showAtLocation(contentScroll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 32);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.7f;
                getWindow().setAttributes(params);
            }
        });
        //转发操作
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding opens a dialog with a text box. Its commit button sends the typed
                // text together with the intent item's id.
                View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_forward, null);
                final AlertDialog commentDialog = new AlertDialog.Builder(context).create();
                commentDialog.setView(dialog);
                commentDialog.show();

                final EditText commentInput = dialog.findViewById(R.id.dio_forward_content_et);
                TextView commitButton = dialog.findViewById(R.id.dio_forward_commit_tv);
                commitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<BasicNameValuePair> param = new ArrayList<>();
                        // These pairs are the form parameters for ApiRequestTask. bizType is
                        // HOMEWORK on both the homework and the class question screen.
                        param.add(new BasicNameValuePair("bizId", homeWork.getHomeworkId() + ""));
                        param.add(new BasicNameValuePair("bizType", "HOMEWORK"));
                        param.add(new BasicNameValuePair("content", commentInput.getText() + ""));
                        String url = "https://api.learnhub.example//student/schoolmateCircle/share/0";
                        new ApiRequestTask(url, 2, new LoginResultCallback() {
                            @Override
                            public void onResult(ServiceReturnLoginData data) {
                                if (data != null) {
                                    data.getStatus();
                                }
                                //数据请求成功之后不管数据失败还是成功都要将对话框关闭
                                //在操作Dialog的时候应当先判断个状态，防止因Dialog已经被销毁出现的异常
                                if (commentDialog != null && commentDialog.isShowing()) {
                                    // The typed text is copied into contentText before dismissal,
                                    // and the dismiss listener below writes it again.
                                    contentText.setText("" + commentInput.getText());
                                    commentDialog.dismiss();
                                }
                            }
                        }).execute(param);
                    }
                });

                // Runs on every dismissal, including when the dialog closes without a commit.
                // Whatever is typed at that moment therefore ends up in contentText.
                commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        contentText.setText("" + commentInput.getText());
                    }
                });

                // Closes the popup underneath the dialog; the popup's dismiss listener restores
                // window opacity.
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });

        //删除操作
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting asks for confirmation in a custom dialog before any request is sent.
                View dialog = LayoutInflater.from(context).inflate(R.layout.delete_inform_layout, null);
                final AlertDialog confirmDialog = new AlertDialog.Builder(context).create();
                confirmDialog.setView(dialog);

                final TextView confirmButton = dialog.findViewById(R.id.delete_inform_tips_yes);
                final TextView cancelButton = dialog.findViewById(R.id.delete_inform_tips_cancel);
                confirmDialog.show();
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only while the dialog is showing. The chosen delete helper
                        // dismisses the dialog once its request succeeds or fails.
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            // initViews seeds homeWorkDetail with an empty object, so on a homework
                            // screen whose problemDetail has not loaded, this branch falls through
                            // to deleteHomeWork.
                            if (problemDetail != null) {
                                //课堂疑问
                                deleteProblem(confirmDialog);
                            } else if (workType == 3 && homeWorkDetail != null) {
                                //家庭作业
                                deleteHomeWork(confirmDialog);
                            }
                        }
                    }
                });
                // Cancel only closes the dialog; nothing is sent.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                    }
                });
                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

                // As with forwarding, the popup is closed so the window's opacity is restored.
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });


    }

    /**
     * @param dialog
     * @method deleteHomeWork
     * @description 删除家庭作业
     */
    private void deleteHomeWork(final Dialog dialog) {
        // Sends the id from the parsed detail object, not the one from the intent item.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("homeworkId", homeWorkDetail.getHomeworkId());
        String s = new Gson().toJson(paramsMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        RetrofitClient.getInstance().getApiService().deleteStudentHomework(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.Logger.debug("WorkDetailActivity", "deleteHomeWork data = " + data);
                        // The dialog closes on any reply. Only the code string 999 sets result
                        // code 300 and finishes the screen; any other code leaves the screen open.
                        dialog.dismiss();
                        if ("999".equals(data.getCode())) {
                            setResult(300);
                            finish();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // Failures also close the dialog, after ErrorConsumer has handled the
                        // error.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Works like deleteHomeWork for a class question, keyed by the problemId from the parsed
     * detail.
     */
    private void deleteProblem(final Dialog dialog) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("problemId", problemDetail.getProblemId());
        String s = new Gson().toJson(paramsMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        RetrofitClient.getInstance().getApiService().deleteStudentProblem(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.Logger.debug("WorkDetailActivity", "deleteProblem data = " + data);
                        dialog.dismiss();
                        if ("999".equals(data.getCode())) {
                            // Instead of setting a result code, success posts BaseEvent(0) on the
                            // default EventBus and then finishes.
                            EventBus.getDefault().post(new BaseEvent(0));
                            finish();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Fills the teacher header and the photo strip from a nested feedback object. It returns at
     * the first level that is missing or not an object, so partial data leaves the remaining views
     * untouched.
     */
    private void showTeacherFeedback(JsonElement feedback) {
        if (feedback == null || !feedback.isJsonObject()) {
            return;
        }
        JsonObject feedbackObj = feedback.getAsJsonObject();
        if (feedbackObj == null) {
            return;
        }
        TeacherFeedBack teacherFeedBack = responseGson.fromJson(feedbackObj, TeacherFeedBack.class);
        if (teacherFeedBack == null) {
            return;
        }
        // The teacher nickname is joined with the title string. The teacher image replaces
        // whatever the detail callback loaded into avatarImage.
        teacherName.setText(teacherFeedBack.getTeacherIdNickname() + getString(R.string.teacher_feedback_title));
        ImageLoader.load(WorkDetailActivity.this, "https://img.learnhub.example" + teacherFeedBack.getTeacherIdImgKey(), avatarImage);
        JsonElement feedbackData = teacherFeedBack.getFeedback();
        if (feedbackData == null || !feedbackData.isJsonObject()) {
            return;
        }
        JsonObject feedbackDataObj = feedbackData.getAsJsonObject();
        TeacherFeedBackListData teaList = responseGson.fromJson(feedbackDataObj, TeacherFeedBackListData.class);
        if (teaList == null) {
            return;
        }
        // Photo keys sit one level deeper, in the photo key list of the inner feedback object.
        JsonElement photo = teaList.getPhotoKeyList();
        if (photo == null || !photo.isJsonArray()) {
            return;
        }
        JsonArray photoList = photo.getAsJsonArray();
        // Each array element is read as an object, and elements without a photoKey member are
        // skipped. For example, [{"photoKey":"a"},{},{"photoKey":"b"}] adds two keys.
        for (int i = 0; i < photoList.size(); i++) {
            JsonObject photoObj = photoList.get(i).getAsJsonObject();
            if (photoObj.has("photoKey")) {
                photoKeys.add(photoObj.get("photoKey").getAsString());
            }
        }
        // Keys are appended rather than replaced, so a second call would add to the earlier keys.
        // A single notify covers every added key.
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Parses a comment array into the comments list and shows it through a new adapter. Input that
     * is not a non-empty array does nothing, and only the empty-array case is logged.
     */
    private void showComments(JsonElement comment) {
        if (comment != null && comment.isJsonArray()) {
            JsonArray array = comment.getAsJsonArray();
            if (array == null || array.size() <= 0) {
                LogUtils.Logger.error("WorkDetailActivity", "Comment detail data is null");
                return;
            }
            // One try block wraps the whole loop, so a failing element stops parsing. With three
            // elements where the second fails, only the first is kept, and the adapter is still
            // set.
            try {
                ClassCommentData commentData;
                for (int i = 0; i < array.size(); i++) {
                    commentData = responseGson.fromJson(array.get(i).toString(), ClassCommentData.class);
                    comments.add(commentData);
                }
            } catch (Exception e) {
                LogUtils.Logger.error("WorkDetailActivity", e.getMessage());
            }
            commentList.setAdapter(new ClassCommentAdapter(context, comments));
        }
    }

    /**
     * Starts the comment list empty, reads the item and type from the intent, loads the cover and
     * sends one detail request.
     */
    private void loadIntentData() {
        comments = new ArrayList<ClassCommentData>();
        try {
            homeWork = (HomeWorkReturnData) getIntent().getSerializableExtra("intent_home_work_info");
            // Without a type extra, 3 is used and the homework request is sent.
            workType = getIntent().getIntExtra("type", 3);

            ImageLoader.load(context, homeWork.getFileKey(), coverImage);
            // 3 is homework; any other type is a class question
            if (workType == 3) {
                loadHomeWorkDetail();
            } else {
                loadProblemDetail();
            }
        } catch (Exception e) {
            // Any exception in the block is logged, and no detail request is sent. One example is
            // a missing item extra, which leaves homeWork null.
            LogUtils.Logger.error("WorkDetailActivity", e.getMessage());
        }
    }

    /**
     * Finds the views and builds the popup menu and both lists. It must run after context is set,
     * because it inflates the menu and creates the adapters with context.
     */
    private void initViews() {
        backButton = findViewById(R.id.work_detail_back);
        titleText = findViewById(R.id.work_detail_title);
        shareButton = findViewById(R.id.work_detail_share);
        coverImage = findViewById(R.id.work_detail_pic);
        contentScroll = findViewById(R.id.work_detail_scroll);

        View menu = LayoutInflater.from(context).inflate(R.layout.popup_menu_layout, null);
        // The popup is 662 by 226 pixels and focusable. The comment and delete buttons live in the
        // popup's menu view, not in the activity layout, so they are found through menu.
        sharePopup = new PopupWindow(menu, 662, 226, true);
        commentButton = menu.findViewById(R.id.popup_comment);
        deleteButton = menu.findViewById(R.id.popup_delete);
        contentText = findViewById(R.id.dio_forward_commit_tv);
        avatarImage = findViewById(R.id.work_detail_head);
        teacherName = findViewById(R.id.work_detail_name);//老师姓名

        TextView meTitle = findViewById(R.id.teacher_feedback_title);
        photoList = findViewById(R.id.work_detail_pic_list);
        // The adapter receives the photoKeys list itself, which showTeacherFeedback appends to
        // later.
        photoAdapter = new PhotoAdapter(context, photoKeys);
        photoList.setAdapter(photoAdapter);

        ListView feedbackList = findViewById(R.id.work_detail_feedback_list);
        commentList = findViewById(R.id.work_detail_list);
        commentCountView = findViewById(R.id.work_detail_comment);
        likeCountView = findViewById(R.id.work_detail_like);

        // Comments scroll vertically, while the photo strip set up below scrolls horizontally.
        commentList.setLayoutManager(new LinearLayoutManager(context));
        commentAdapter = new ClassCommentAdapter(context, comments);
        commentList.setAdapter(commentAdapter);

        homeWorkDetail = new HomeWorkDetailData();
        sharePopup.setOutsideTouchable(true);
        photoList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Restores full window opacity after the share button dimmed it, however the popup closes,
        // including by the outside touches allowed above.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_detail);
        // context must be set before initViews, which inflates the popup menu and creates the
        // adapters with it.
        context = this;
        initViews();
        responseGson = new Gson();
        bindListeners();
        // Must run after responseGson is created, because both detail callbacks and their
        // helpers parse with responseGson.
        loadIntentData();
    }

    /**
     * Shows each photo key as an image, prefixed with the image host. The list it receives in
     * initViews is photoKeys itself.
     */
    class PhotoAdapter extends BaseAdapter2<String> {

        public PhotoAdapter(Context context, List<String> list) {
            super(context, R.layout.pic_item_layout, list);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, String data, int position) {
            holder.setImageUrl(R.id.home_work_item_pic, "https://img.learnhub.example" + data);
        }

        @Override
        public void bindItemView(BaseViewHolder holder, String data, int position) {
            holder.setViewClickListener(R.id.home_work_item_pic, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击大图操作
                }
            });
        }
    }
}
