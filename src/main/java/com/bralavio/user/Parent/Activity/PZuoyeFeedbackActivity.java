/*
 * Shows a homework feedback report for the "pushId" intent extra. onCreate sets up Gson, the views
 * and three subject names from string resources, then requestTaskDetail posts the push id and
 * passes the response to handleTaskDetail. That handler fills the avatar, the child name, the four
 * learning-status bars, each subject's score and completion texts (matched by course name) and the
 * suggestion. It also stores the per-subject entries of "list" by num "1" to "3". showTabDetail
 * renders one stored entry into the knowledge points, wrong-problem images, knowledge images and
 * name texts. The first entry is rendered on load, and the tab buttons switch between stored
 * entries without a new request.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PCuotiData;
import com.bralavio.user.Parent.Data.PTaskDetailBaseData;
import com.bralavio.user.Parent.Data.PTaskWorkResponse;
import com.bralavio.user.Parent.Data.PZhishiPicData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.HorizontalProgressBar;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.adapter.NumberedTextAdapter;
import com.bralavio.user.adapter.SpaceItemDecoration;
import com.bralavio.user.adapter.TextListAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PZuoyeFeedbackActivity extends BaseActivity implements View.OnClickListener {

    // 标题栏
    private CommenToolBar toolbar;

    /**
     * showEmptyState shows either the empty layout or the scroll content, one at a time.
     */
    private LinearLayout emptyLayout;
    private ScrollView contentScroll;

    // 个人信息
    private RoundImageView avatar;

    /**
     * Read from the vip object of the response; the chat button does nothing while it is empty.
     */
    private String childName;
    /**
     * Per-subject score and completion texts, filled when a workResponse course name equals
     * firstSubject, secondSubject or thirdSubject.
     */
    private TextView firstScoreText;
    private TextView secondScoreText;
    private TextView thirdScoreText;
    private TextView firstCompletionText;
    private TextView secondCompletionText;
    private TextView thirdCompletionText;

    private TextView suggestText;

    private TextView firstTabButton;
    private TextView secondTabButton;
    private TextView thirdTabButton;

    // 学习状态
    private TextView masteredLabel;
    private TextView notMasteredLabel;
    private TextView secondBarLabel;
    private TextView thirdBarLabel;

    /**
     * bindLearningStatus pairs these with labels: first bar with masteredLabel, second with
     * notMasteredLabel, third with secondBarLabel, fourth with thirdBarLabel.
     */
    private HorizontalProgressBar firstProgressBar;
    private HorizontalProgressBar secondProgressBar;
    private HorizontalProgressBar thirdProgressBar;
    private HorizontalProgressBar fourthProgressBar;
    private RecyclerView masteryRecycler;

    // 错题
    private TextView imgCountText;
    private RecyclerView imgRecycler;
    /**
     * Full image URLs, each built from a fixed image host prefix plus an entry's img; imgAdapter
     * renders this same list object.
     */
    private List<String> imgList = new ArrayList<>();
    private TextListAdapter imgAdapter;

    // 知识点图片
    private RecyclerView showImgRecycler;
    /**
     * Full image URLs built the same way from each entry's file_key; showImgAdapter renders this
     * same list object.
     */
    private List<String> showImgList = new ArrayList<>();
    private TextListAdapter showImgAdapter;

    private TextView parentNameText;
    private TextView childNameText;
    private TextView chatButton;

    /**
     * Mastered points followed by not-mastered points in one list, shared with masteryAdapter.
     */
    private List<String> masteryList = new ArrayList<>();
    private NumberedTextAdapter masteryAdapter;

    // 作业 id
    private String pushId;

    /**
     * Per-subject entries from the response "list", kept so tab clicks can re-render them. Each
     * stays null until a response contains that num, and showTabDetail clears the tab content for
     * null.
     */
    private JsonElement learningStatusFirst;
    private JsonElement learningStatusSecond;
    private JsonElement learningStatusThird;

    /**
     * Index of the selected tab, 0 to 2. It starts at 0 because the entry with num "1" is rendered
     * on load.
     */
    private int currentTab = 0;

    /**
     * Created in onCreate before requestTaskDetail. It is used for the request body and for
     * parsing every response object.
     */
    private Gson ownGson;
    /**
     * Loaded from string resources in onCreate and compared with each course name, so the server's
     * course names must equal these localized strings exactly.
     */
    private String firstSubject;
    private String secondSubject;
    private String thirdSubject;

    /**
     * Kept so onDestroy can dispose a request that is still pending.
     */
    private Disposable taskDetailDisposable;

    /**
     * Sends {"pushId": pushId}. ownGson must already exist, which onCreate ensures.
     */
    private void requestTaskDetail() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pushId", pushId);
        String json = ownGson.toJson(paramMap);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, json);
        // The subscription is stored in taskDetailDisposable, and every response, whatever its
        // code, goes to handleTaskDetail.
        taskDetailDisposable = RetrofitClient.getInstance().getApiService().getLessonFeedbackDetails(UserPrefs.getToken(), requestBody).
                compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse apiResponse) throws Exception {
                Logger.log("PZuoyeFeedbackActivity", "getWorkTaskDetail accept: data = " + apiResponse.getData());
                handleTaskDetail(apiResponse);
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are only passed to super.accept and logged; the visibility of the empty
                // layout and content is left unchanged.
                super.accept(throwable);
                Logger.log("PZuoyeFeedbackActivity", "getWorkTask accept: throwable = " + throwable.getMessage());
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar's left action closes the screen.
        toolbar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        avatar = findViewById(R.id.avatar);
        firstScoreText = findViewById(R.id.first_score_text);
        secondScoreText = findViewById(R.id.second_score_text);
        thirdScoreText = findViewById(R.id.third_score_text);
        firstCompletionText = findViewById(R.id.first_completion_text);
        secondCompletionText = findViewById(R.id.second_completion_text);
        thirdCompletionText = findViewById(R.id.third_completion_text);

        suggestText = findViewById(R.id.suggest_text);
        firstTabButton = findViewById(R.id.first_tab_button);
        secondTabButton = findViewById(R.id.second_tab_button);
        thirdTabButton = findViewById(R.id.third_tab_button);
        masteredLabel = findViewById(R.id.mastered_label);
        notMasteredLabel = findViewById(R.id.not_mastered_label);
        secondBarLabel = findViewById(R.id.second_bar_label);
        thirdBarLabel = findViewById(R.id.third_bar_label);
        firstProgressBar = findViewById(R.id.first_progress_bar);
        secondProgressBar = findViewById(R.id.second_progress_bar);
        thirdProgressBar = findViewById(R.id.third_progress_bar);
        fourthProgressBar = findViewById(R.id.fourth_progress_bar);
        masteryRecycler = findViewById(R.id.mastery_recycler);
        imgCountText = findViewById(R.id.img_count_text);
        imgRecycler = findViewById(R.id.img_recycler);
        showImgRecycler = findViewById(R.id.show_img_recycler);
        parentNameText = findViewById(R.id.parent_name_text);
        childNameText = findViewById(R.id.child_name_text);
        chatButton = findViewById(R.id.chat_button);
        emptyLayout = findViewById(R.id.emptyLayout);
        contentScroll = findViewById(R.id.contentScroll);

        // 错题
        imgAdapter = new TextListAdapter(this, imgList);
        // Each of the three lists uses a vertical LinearLayoutManager with 5dp spacing, converted
        // to pixels by DisplayUtils.
        imgRecycler.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(this, 5.0F)));
        imgRecycler.setLayoutManager(new LinearLayoutManager(this));
        imgRecycler.setAdapter(imgAdapter);

        // 知识点图片
        showImgAdapter = new TextListAdapter(this, showImgList);
        showImgRecycler.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(this, 5.0F)));
        showImgRecycler.setLayoutManager(new LinearLayoutManager(this));
        showImgRecycler.setAdapter(showImgAdapter);

        // 知识点文字
        masteryAdapter = new NumberedTextAdapter(this, masteryList);
        masteryRecycler.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(this, 5.0F)));
        masteryRecycler.setLayoutManager(new LinearLayoutManager(this));
        masteryRecycler.setAdapter(masteryAdapter);

        // All four buttons go to this activity's onClick, which switches on the view id.
        firstTabButton.setOnClickListener(this);
        secondTabButton.setOnClickListener(this);
        thirdTabButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    private void handleTaskDetail(ApiResponse apiResponse) {
        String resultCode = apiResponse.getCode();
        // A result code of "000" counts as no report and shows the empty layout without reading
        // the data.
        if ("000".equals(resultCode)) {
            showEmptyState(true);
        } else {
            JsonObject resultData = apiResponse.getData();
            // A null data object also shows the empty layout. Otherwise each part of the parsed
            // data below is used only when it has the expected JSON type.
            if (resultData == null) {
                showEmptyState(true);
            } else {
                // 解析数据
                PTaskDetailBaseData data = ownGson.fromJson(resultData, PTaskDetailBaseData.class);

                // 个人信息
                JsonElement vip = data.getVip();
                if (vip != null && vip.isJsonObject()) {
                    JsonObject vipObject = vip.getAsJsonObject();
                    if (vipObject.has("childName")) {
                        childName = vipObject.get("childName").getAsString();
                    }
                    if (vipObject.has("imgUrl")) {
                        // The avatar URL is the fixed image host prefix followed by the relative
                        // imgUrl.
                        ImageLoader.load(this, "https://img.picserver.example" + vipObject.get("imgUrl").getAsString(), avatar);
                    }
                }

                // 学习状态
                JsonElement learningStatus = data.getLearningStatus();
                if (learningStatus != null && learningStatus.isJsonObject()) {
                    JsonObject learningStatusObject = learningStatus.getAsJsonObject();
                    bindLearningStatus(learningStatusObject);
                }

                JsonElement workResponse = data.getWorkResponse();
                // Each entry is matched by course name, e.g. a name equal to secondSubject writes
                // its timeCost plus the score string into secondScoreText and its completion into
                // secondCompletionText. Unmatched names are skipped, and a later duplicate
                // overwrites an earlier one.
                if (workResponse != null && workResponse.isJsonArray()) {
                    JsonArray workResponseArray = workResponse.getAsJsonArray();
                    int size = workResponseArray.size();
                    PTaskWorkResponse item;
                    for (int i = 0; i < size; i++) {
                        item = ownGson.fromJson(workResponseArray.get(i), PTaskWorkResponse.class);
                        String courseName = item.getCourseName();
                        if (firstSubject.equals(courseName)) {
                            firstScoreText.setText(item.getTimeCost() + getString(R.string.score));
                            firstCompletionText.setText(item.getCompletion());
                        } else if (secondSubject.equals(courseName)) {
                            secondScoreText.setText(item.getTimeCost() + getString(R.string.score));
                            secondCompletionText.setText(item.getCompletion());
                        } else if (thirdSubject.equals(courseName)) {
                            thirdScoreText.setText(item.getTimeCost() + getString(R.string.score));
                            thirdCompletionText.setText(item.getCompletion());
                        }
                    }
                }

                JsonElement push = data.getPush();
                if (push != null && push.isJsonObject()) {
                    JsonObject pushObject = push.getAsJsonObject();
                    // The suggestion text is set only when the push object has a "suggest" key.
                    if (pushObject.has("suggest")) {
                        suggestText.setText(pushObject.get("suggest").getAsString());
                    }
                }

                // 各学科学习情况
                JsonElement list = data.getList();
                if (list != null && list.isJsonArray()) {
                    JsonArray listArray = list.getAsJsonArray();
                    int size = listArray.size();
                    for (int i = 0; i < size; i++) {
                        JsonElement element = listArray.get(i);
                        // Each entry must be an object with a "num" string. "1" is stored and
                        // rendered at once because tab 0 starts selected; "2" and "3" are only
                        // stored for later tab clicks; other values are ignored.
                        if ("1".equals(element.getAsJsonObject().get("num").getAsString())) {
                            // 第一科
                            learningStatusFirst = element;
                            showTabDetail(element);
                        } else if ("2".equals(element.getAsJsonObject().get("num").getAsString())) {
                            // 第二科
                            learningStatusSecond = element;
                        } else if ("3".equals(element.getAsJsonObject().get("num").getAsString())) {
                            // 第三科
                            learningStatusThird = element;
                        }
                    }
                }
            }
        }
    }

    // 学习状态
    private void bindLearningStatus(JsonObject learningStatusObj) {
        // The keys looked up in the learning-status object are localized string resources, so the
        // server keys must match them exactly. An absent key leaves its bar and label untouched.
        String STATUS_OF_FIRST_SUBJECT = getString(R.string.status_of_first_subject);
        String STATUS_OF_THIRD_SUBJECT = getString(R.string.status_of_third_subject);
        String STATUS_OF_FOURTH_SUBJECT = getString(R.string.status_of_fourth_subject);
        String EMO_OF_SECOND_SUBJECT = getString(R.string.emo_of_second_subject);

        if (learningStatusObj.has(STATUS_OF_FIRST_SUBJECT)) {
            String statusOfFirstSubject = learningStatusObj.get(STATUS_OF_FIRST_SUBJECT).getAsString();
            bindProgress(statusOfFirstSubject, firstProgressBar, masteredLabel);
        }

        if (learningStatusObj.has(EMO_OF_SECOND_SUBJECT)) {
            String emoOfSecondSubject = learningStatusObj.get(EMO_OF_SECOND_SUBJECT).getAsString();
            bindProgress(emoOfSecondSubject, secondProgressBar, notMasteredLabel);
        }

        if (learningStatusObj.has(STATUS_OF_THIRD_SUBJECT)) {
            String statusOfThirdSubject = learningStatusObj.get(STATUS_OF_THIRD_SUBJECT).getAsString();
            bindProgress(statusOfThirdSubject, thirdProgressBar, secondBarLabel);
        }

        if (learningStatusObj.has(STATUS_OF_FOURTH_SUBJECT)) {
            String statusOfFourthSubject = learningStatusObj.get(STATUS_OF_FOURTH_SUBJECT).getAsString();
            bindProgress(statusOfFourthSubject, fourthProgressBar, thirdBarLabel);
        }
    }

    private void bindProgress(String progress, HorizontalProgressBar horizontalProgressBar, TextView textView) {
        String progressColorGreen = "#46c390";
        String progressColorRed = "#E45C58";
        String progressColorYellow = "#ECA50D";
        int greenColor = Color.parseColor(progressColorGreen);
        int yellowColor = Color.parseColor(progressColorYellow);
        int redColor = Color.parseColor(progressColorRed);

        // The label shows the raw value even when it matches none of the three cases below.
        textView.setText(progress);

        // The value is compared with string resources. generality gives green text and progress
        // 100; bad gives yellow and 50; excellent gives red and 25. Any other value leaves the
        // bar's progress and color as they were.
        if (getString(R.string.generality).equals(progress)) {
            textView.setTextColor(greenColor);
            horizontalProgressBar.setProgress(100);
            horizontalProgressBar.setProgressColor(R.color.color_green);
        } else if (getString(R.string.bad).equals(progress)) {
            textView.setTextColor(yellowColor);
            horizontalProgressBar.setProgress(50);
            horizontalProgressBar.setProgressColor(R.color.color_yellow);
        } else if (getString(R.string.excellent).equals(progress)) {
            textView.setTextColor(redColor);
            horizontalProgressBar.setProgress(25);
            horizontalProgressBar.setProgressColor(R.color.color_red);
        }
    }

    /**
     * Clears the mastery list first, so both the null path and the normal path start from an empty
     * list before rendering.
     */
    private void showTabDetail(JsonElement element) {
        // 知识点
        masteryList.clear();

        // A subject with no stored entry resets the whole tab: empty lists, a wrong-problem count
        // of 0 and blank name texts.
        if (element == null) {
            masteryAdapter.notifyDataSetChanged();
            imgList.clear();
            imgAdapter.notifyDataSetChanged();
            imgCountText.setText(String.format(getString(R.string.wrong_problem), 0));
            showImgList.clear();
            showImgAdapter.notifyDataSetChanged();
            parentNameText.setText("");
            childNameText.setText("");
            return;
        }
        JsonObject elementObject = element.getAsJsonObject();

        // Mastered points are added before not-mastered ones, e.g. hasMastered ["a","b"] and
        // notMastered ["c"] give the rows a, b, c.
        if (elementObject.has("hasMastered")) {
            // 会了的知识点
            JsonElement hasMasteredElement = elementObject.get("hasMastered");
            if (hasMasteredElement != null && hasMasteredElement.isJsonArray()) {
                JsonArray hasMasteredArray = hasMasteredElement.getAsJsonArray();
                int size = hasMasteredArray.size();
                for (int i = 0; i < size; i++) {
                    JsonElement item = hasMasteredArray.get(i);
                    masteryList.add(item.getAsString());
                }
            }
        }

        if (elementObject.has("notMastered")) {
            // 不会的知识点
            JsonElement notMasteredElement = elementObject.get("notMastered");
            if (notMasteredElement != null && notMasteredElement.isJsonArray()) {
                JsonArray notMasteredArray = notMasteredElement.getAsJsonArray();
                int size = notMasteredArray.size();
                for (int i = 0; i < size; i++) {
                    JsonElement item = notMasteredArray.get(i);
                    masteryList.add(item.getAsString());
                }
            }
        }
        masteryAdapter.notifyDataSetChanged();

        // 错题数据
        if (elementObject.has("imgList")) {
            // The count text formats wrong_problem with the array size, e.g. 4 entries give 4.
            // When "imgList" is absent, the images and count of the previously shown tab stay in
            // place.
            JsonArray imgListArray = elementObject.get("imgList").getAsJsonArray();
            if (imgListArray != null) {
                int size = imgListArray.size();
                imgCountText.setText(String.format(getString(R.string.wrong_problem), size));
                imgList.clear();
                for (int i = 0; i < size; i++) {
                    PCuotiData data = ownGson.fromJson(imgListArray.get(i), PCuotiData.class);
                    imgList.add("https://img.picserver.example" + data.getImg());
                }
                imgAdapter.notifyDataSetChanged();
            } else {
                imgCountText.setText(String.format(getString(R.string.wrong_problem), 0));
            }
        }

        // 知识点图片
        if (elementObject.has("showImgList")) {
            // The knowledge images are replaced only when "showImgList" is present; otherwise the
            // previous tab's images remain.
            JsonArray showImgListArray = elementObject.get("showImgList").getAsJsonArray();
            if (showImgListArray != null) {
                int size = showImgListArray.size();
                showImgList.clear();
                for (int i = 0; i < size; i++) {
                    PZhishiPicData data = ownGson.fromJson(showImgListArray.get(i), PZhishiPicData.class);
                    showImgList.add("https://img.picserver.example" + data.getFile_key());
                }
                showImgAdapter.notifyDataSetChanged();
            }
        }

        // Names from all entries are joined with line breaks, with none after the last index, e.g.
        // parent names A, B, C become "A\nB\nC". Entries with a missing or JSON-null name are
        // skipped. If the key is absent, both texts keep their previous values.
        if (elementObject.has("workDetailsList")) {
            JsonArray workDetailsListArray = elementObject.get("workDetailsList").getAsJsonArray();
            String parentName = "";
            String childNames = "";
            if (workDetailsListArray != null) {
                int size = workDetailsListArray.size();
                for (int i = 0; i < size; i++) {
                    JsonElement jsonElement = workDetailsListArray.get(i);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    JsonElement parentNameObj = jsonObject.get("parentName");
                    JsonElement childNameObj = jsonObject.get("childName");

                    if (parentNameObj != null && !parentNameObj.isJsonNull()) {
                        if (i == size - 1) {
                            parentName += parentNameObj.getAsString();
                        } else {
                            parentName += parentNameObj.getAsString() + "\n";
                        }
                    }

                    if (childNameObj != null && !childNameObj.isJsonNull()) {
                        if (i == size - 1) {
                            childNames += childNameObj.getAsString();
                        } else {
                            childNames += childNameObj.getAsString() + "\n";
                        }
                    }
                }
            }
            parentNameText.setText(parentName);
            childNameText.setText(childNames);
        }
    }

    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.first_tab_button:
                // Clicking the tab that is already selected returns early, so nothing is redrawn.
                if (currentTab == 0) {
                    return;
                }
                // The selected tab gets the task_bg background and white text; the other two lose
                // their background and get green text.
                firstTabButton.setBackgroundResource(R.drawable.task_bg);
                secondTabButton.setBackgroundResource(0);
                thirdTabButton.setBackgroundResource(0);
                firstTabButton.setTextColor(Color.WHITE);
                secondTabButton.setTextColor(Color.parseColor("#46C390"));
                thirdTabButton.setTextColor(Color.parseColor("#46C390"));
                currentTab = 0;
                // Renders the stored entry without a new request; a null entry shows the cleared
                // state.
                showTabDetail(learningStatusFirst);
                break;
            case R.id.second_tab_button:
                if (currentTab == 1) {
                    return;
                }
                secondTabButton.setBackgroundResource(R.drawable.task_bg);
                firstTabButton.setBackgroundResource(0);
                thirdTabButton.setBackgroundResource(0);
                secondTabButton.setTextColor(Color.WHITE);
                firstTabButton.setTextColor(Color.parseColor("#46C390"));
                thirdTabButton.setTextColor(Color.parseColor("#46C390"));
                currentTab = 1;
                showTabDetail(learningStatusSecond);
                break;
            case R.id.third_tab_button:
                if (currentTab == 2) {
                    return;
                }
                thirdTabButton.setBackgroundResource(R.drawable.task_bg);
                firstTabButton.setBackgroundResource(0);
                secondTabButton.setBackgroundResource(0);
                thirdTabButton.setTextColor(Color.WHITE);
                firstTabButton.setTextColor(Color.parseColor("#46C390"));
                secondTabButton.setTextColor(Color.parseColor("#46C390"));
                currentTab = 2;
                showTabDetail(learningStatusThird);
                break;
            case R.id.chat_button:
                // Opening the chat screen needs both the child name from the response and the push
                // id from the intent.
                if (TextUtils.isEmpty(childName) || TextUtils.isEmpty(pushId)) {
                    return;
                }
                Intent intent = new Intent(this, PStutentSayActivity.class);
                intent.putExtra("childName", childName);
                intent.putExtra("pushId", pushId);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_zuoye_feedback);
        Intent intent = getIntent();
        // With no intent, nothing past setContentView runs, so ownGson, the views and the request
        // are never set up.
        if (intent == null) {
            return;
        }
        // Created before requestTaskDetail, which serializes the request body with it.
        ownGson = new Gson();
        pushId = intent.getStringExtra("pushId");
        Logger.log("PZuoyeFeedbackActivity", "onCreate: mPushId = " + pushId);
        initViews();

        // Set before the request so handleTaskDetail can compare course names with them.
        firstSubject = getString(R.string.English);
        secondSubject = getString(R.string.math_logical_operations);
        thirdSubject = getString(R.string.Chinese);

        requestTaskDetail();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early for a missing intent, since no request was started
        // then.
        if (taskDetailDisposable != null) {
            taskDetailDisposable.dispose();
        }
        super.onDestroy();
    }
}
