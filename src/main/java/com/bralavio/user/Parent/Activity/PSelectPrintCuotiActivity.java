/*
 * Lets the user pick error questions (cuoti) for printing and submits them to
 * generateWrongQuestionPdf. A subject tab or a confirmed date range reloads the module list, and
 * picking a module tab loads that module's questions. Picked images come back from another screen
 * through onActivityResult and are stored in a three-level list: module, then question, then
 * images. The submit buttons flatten every module's picks into one request. The tab lists and the
 * question list are shared in place with their adapters, so they are cleared and refilled rather
 * than replaced. selectedModuleIndex must match the module whose questions are on screen.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.CuotiSelectData;
import com.bralavio.user.Mode.Data.PrintIntentData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PCuotiData;
import com.bralavio.user.Parent.Data.PCuotiRecommdData;
import com.bralavio.user.Parent.Data.SelectImageData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.DateTimeWheelView;
import com.bralavio.user.View.GifView;
import com.bralavio.user.adapter.CuotiPrintAdapter;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The gson used for parsing and handed to CuotiPrintAdapter is not declared here, so it is
 * inherited through BaseActivity.
 */
public class PSelectPrintCuotiActivity extends BaseActivity {

    /**
     * logTag
     */
    private String logTag = "PSelectPrintCuotiActivity";
    /**
     * context
     */
    private Context context;
    /**
     * Taken from the launching Intent's type or from a SET_CLEAN_DATA event. "print_pdf_art"
     * switches the query type to 2 and the PDF printType to 2, and shows printButtonLayout; any
     * other value gives 5, 1 and submitAllButton.
     */
    private String printType;
    private RecyclerView moduleRecyclerView;
    private RecyclerView questionRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ModuleTabAdapter moduleAdapter;
    /**
     * Set only when a module tab is tapped, and used by pull-to-refresh. Until a tab is tapped it
     * is null, so a refresh stops at the empty-category check in loadQuestionList.
     */
    private String selectedModule;
    /**
     * Kept equal to ModuleTabAdapter's selectedPosition by setSelectedPosition. It picks which
     * outer entry of selectedImages the loaded questions and returned picks belong to.
     */
    private int selectedModuleIndex;
    /**
     * Shared by reference with moduleAdapter, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<String> moduleNames = new ArrayList<>();
    /**
     * Shared by reference with questionAdapter once initViews runs; every reload clears and
     * refills this same list.
     */
    private List<PCuotiData> questionList;
    private CuotiPrintAdapter questionAdapter;
    private TextView dateRangeText;
    private RelativeLayout noDataLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout emptyQuestionLayout;
    private RelativeLayout selectHintLayout;
    private TextView tabAllView;
    private TextView tabArtView;
    private TextView tabSpecialView;
    private TextView submitAllButton;
    private String beginDate;
    private String endDate;
    /**
     * Reset to 1 before each load and never incremented in this class. With pageSize 1000, each
     * request asks for one large page.
     */
    private int pageNo;
    private int pageSize;
    private String subject;
    /**
     * Only forwarded to questionAdapter.setDateRange together with the two dates.
     */
    private String cuotiYear;
    private PopupWindow datePopup;
    /**
     * The activity window's attributes, reused to dim the window to alpha 0.6 while datePopup
     * shows and to restore it to 1.0 on dismiss.
     */
    private WindowManager.LayoutParams windowParams;
    private View rootView;
    private GifView loadingView;
    private LinearLayout printButtonLayout;
    /**
     * Created in onCreate on the main thread. Message 10214 brings back the submit button that
     * doClick hid when a print request fails.
     */
    private Handler handler;
    /**
     * Indexed as [module][question] -> picked images. loadModuleList rebuilds the outer level with
     * one empty entry per module. loadQuestionList adds one empty inner list per question the
     * first time a module is loaded. onActivityResult replaces a single inner list.
     */
    private List<ArrayList<ArrayList<SelectImageData>>> selectedImages = new ArrayList<>();
    /**
     * Defaults to 2 unless the Intent or a SET_CLEAN_DATA event gives another value. initViews
     * passes it to questionAdapter.setTimeType.
     */
    private int cuotiTimeType = 2;

    /**
     * Splits the picks into two groups. Images with a file key go into homeworkPicturePathList,
     * without duplicates. Images without one each become a CuotiSelectData carrying their metadata
     * and question ids. Example: two images with key "a" and one keyless image with homework id
     * "h1" and recommended children "c1", "c2" give the path list [a], one origin entry with ids
     * [h1, c1, c2], and recommendQuestionIdList [h1, c1, c2].
     */
    private void submitPrintRequest(List<SelectImageData> selectedImages, int recommStatus) {
        List<String> recommendQuestionIdList = new ArrayList<>();
        List<String> homeworkList = new ArrayList<>();
        List<CuotiSelectData> homeworkStringList = new ArrayList<>();
        for (SelectImageData imageData : selectedImages) {
            // Keyless images are not deduplicated, so two identical keyless picks produce two
            // origin entries and repeated ids.
            if (TextUtils.isEmpty(imageData.getFilekey())) {
                CuotiSelectData cuotiSelectData = new CuotiSelectData();
                cuotiSelectData.setKnowledgeName(imageData.getKnowledgeName());
                cuotiSelectData.setDifficultyLevel(imageData.getDifficultyLevel());
                cuotiSelectData.setType(imageData.getCatetype());
                cuotiSelectData.setErrorReason(imageData.getReson());
                cuotiSelectData.setErrorRate(imageData.getErrorRate());
                cuotiSelectData.setModuleName(imageData.getModuleName());
                cuotiSelectData.setHowDetailSortIdStr(imageData.getHowDetailSortIdStr());
                if (!TextUtils.isEmpty(imageData.getHomeworkId())) {
                    recommendQuestionIdList.add(imageData.getHomeworkId());
                    cuotiSelectData.getQuestionIdList().add(imageData.getHomeworkId());
                }
                // Any exception while reading the recommendation, such as a null child list making
                // the for-each throw, is swallowed. The entry is still added with the ids gathered
                // up to that point.
                try {
                    PCuotiRecommdData recommdData = imageData.getRecommdData();
                    if (recommdData != null) {
                        List<PCuotiRecommdData.ChildQuestionList> childQuestionLists = recommdData.getChildQuestionList();
                        for (PCuotiRecommdData.ChildQuestionList childQuestionList : childQuestionLists) {
                            if (!TextUtils.isEmpty(childQuestionList.getQuestionId())) {
                                recommendQuestionIdList.add(childQuestionList.getQuestionId());
                                cuotiSelectData.getQuestionIdList().add(childQuestionList.getQuestionId());
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                homeworkStringList.add(cuotiSelectData);
            } else {
                // contains is a linear scan, so duplicate keys across modules collapse to one
                // path.
                if (!homeworkList.contains(imageData.getFilekey())) {
                    homeworkList.add(imageData.getFilekey());
                }
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getVipId());
        params.put("subject", subject);
        // doClick passes -1 for hand-in-all, which leaves recommendOption out of the body. The two
        // personal buttons send 0 and 1.
        if (recommStatus != -1) {
            params.put("recommendOption", recommStatus);
        }
        if ("print_pdf_art".equals(printType)) {
            params.put("printType", 2);
        } else {
            params.put("printType", 1);
        }
        params.put("homeworkPicturePathList", homeworkList);
        params.put("originQuestionList", homeworkStringList);
        params.put("recommendQuestionIdList", recommendQuestionIdList);

        // Uses ioSchedulerTransformer, while both loaders use ioToMainSchedulerTransformer. The
        // failure paths send their view changes through handler, which was created on the main
        // thread.
        RetrofitClient.getInstance().getApiService()
                .generateWrongQuestionPdf(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // Success closes the screen with no further state change. On any other
                        // status the button comes back and the server message is shown, so the
                        // user can retry.
                        if ("success".equals(response.getStatus())) {
                            finish();
                        } else {
                            handler.sendEmptyMessage(10214);
                            ToastUtils.showToast(context, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // A network error also restores the submit button that doClick hid, or the
                        // user would have no way to resubmit.
                        handler.sendEmptyMessage(10214);
                    }
                });
    }

    /**
     * Must run before initViews, which reads beginDate, endDate and cuotiTimeType to fill the date
     * label, the popup and the adapter.
     */
    private void readIntentExtras() {
        beginDate = getIntent().getStringExtra("start_time");
        endDate = getIntent().getStringExtra("end_time");
        subject = getIntent().getStringExtra("print_subject");
        cuotiTimeType = getIntent().getIntExtra("cuoti_time_time", 2);
        beginDate = getIntent().getStringExtra("start_time");
        endDate = getIntent().getStringExtra("end_time");
        cuotiYear = getIntent().getStringExtra("cuoti_year");
        getIntent().getStringExtra("lastPage");

        // Read from the Intent's type field rather than from an extra; this is the value compared
        // with "print_pdf_art".
        printType = getIntent().getType();
    }

    /**
     * Loads the questions of one module into questionList, restores how many images each question
     * already has picked, and switches between the list view and the empty view.
     */
    private void loadQuestionList(String selectedCategory) {
        // A null or empty module name ends the refresh and loading indicators without a request.
        if (TextUtils.isEmpty(selectedCategory)) {
            refreshLayout.setRefreshing(false);
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        int selectType = 0;
        if ("print_pdf_art".equals(printType)) {
            selectType = 2;
        } else {
            selectType = 5;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("type", selectType);
        params.put("pageSize", pageSize);
        params.put("vipId", UserPrefs.getVipId());
        params.put("subject", subject);
        params.put("module", selectedCategory);
        params.put("beginDate", beginDate);
        params.put("endDate", endDate);

        RetrofitClient.getInstance().getApiService()
                .getWrongQuestionKnowledgeList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        refreshLayout.setRefreshing(false);
                        // If the response or its data is null, questionList is not cleared here.
                        // The emptiness views are also left unchanged, and only the loading view
                        // is hidden.
                        if (null != response && response.getData() != null) {
                            questionList.clear();
                            JsonElement element = response.getData().get("list");
                            LogUtils.info(logTag, "getWrongQuestionKnowledgeList:" + element);
                            if (element != null && element.isJsonArray()) {
                                if (element.getAsJsonArray().size() > 0) {
                                    // The size before parsing tells whether this module was loaded
                                    // before. At 0, one empty inner list is added per parsed
                                    // question, so a first load of 3 questions takes the list from
                                    // 0 to 3. On later loads the existing lists, and the picks in
                                    // them, are kept.
                                    int questionIndex = selectedImages.get(selectedModuleIndex).size();
                                    for (JsonElement jsonObject : element.getAsJsonArray()) {
                                        PCuotiData questionData = gson.fromJson(jsonObject, PCuotiData.class);
                                        questionData.setType(2);
                                        questionData.setPrintType(printType);
                                        questionData.setModuleName(selectedCategory);
                                        if (questionIndex < 1) {
                                            selectedImages.get(selectedModuleIndex).add(new ArrayList<SelectImageData>());
                                        }
                                        questionList.add(questionData);
                                    }
                                    //默认全选
                                    for (int i = 0; i < questionList.size(); i++) {
                                        questionList.get(i).setSelect(true);
                                        questionList.get(i).setSelectCount(selectedImages.get(selectedModuleIndex).get(i).size());
                                    }
                                }
                            }
                            if (questionList.size() > 0) {
                                emptyQuestionLayout.setVisibility(View.GONE);
                                questionRecyclerView.setVisibility(View.VISIBLE);
                                // Hands the adapter the current module's per-question lists so its
                                // rows can show what was picked.
                                if (selectedImages.get(selectedModuleIndex).size() > 0) {
                                    questionAdapter.setSelectedImages(selectedImages.get(selectedModuleIndex));
                                }
                                questionAdapter.notifyDataSetChanged();
                            } else {
                                emptyQuestionLayout.setVisibility(View.VISIBLE);
                                questionRecyclerView.setVisibility(View.GONE);
                            }
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        loadingLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Reloads the module tabs for the current subject, dates and print type, then opens the first
     * module. The date range and year are pushed to questionAdapter before the request, so rows
     * show the range being loaded.
     */
    private void loadModuleList() {
        pageNo = 1;
        questionAdapter.setDateRange(beginDate, endDate, cuotiYear);

        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getVipId());
        params.put("subject", subject);
        params.put("beginDate", beginDate);
        params.put("endDate", endDate);
        int selectType = 0;
        if ("print_pdf_art".equals(printType)) {
            selectType = 2;
        } else {
            selectType = 5;
        }
        params.put("type", selectType);

        RetrofitClient.getInstance().getApiService()
                .getWrongQuestionModuleList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        LogUtils.info(logTag, "wrongQuestionKnowModuleList:" + response.toString());
                        if (null != response && response.getData() != null) {
                            JsonElement element = response.getData().get("list");
                            if (element != null && element.isJsonArray()) {
                                // Only a non-empty list discards the old modules and every pick
                                // across all modules. It also hides both submit controls and shows
                                // the select hint. Empty, missing or failed results show the empty
                                // state and leave moduleNames and selectedImages as they were.
                                if (element.getAsJsonArray().size() > 0) {
                                    moduleNames.clear();
                                    selectedImages.clear();
                                    selectHintLayout.setVisibility(View.VISIBLE);
                                    submitAllButton.setVisibility(View.GONE);
                                    printButtonLayout.setVisibility(View.GONE);
                                    for (JsonElement jsonObject : element.getAsJsonArray()) {
                                        // Keeps selectedImages the same length and order as
                                        // moduleNames, so a module's index addresses its picks.
                                        selectedImages.add(new ArrayList<ArrayList<SelectImageData>>());
                                        moduleNames.add(jsonObject.getAsJsonObject().get("moduleName").getAsString());
                                    }
                                    if (moduleNames.size() > 0) {
                                        showListState();
                                        // setSelectedPosition(0) also sets selectedModuleIndex to
                                        // 0, so the next line loads the first module. Its
                                        // notifyDataSetChanged redraws the refilled tab list.
                                        // selectedModule is not set here.
                                        moduleAdapter.setSelectedPosition(0);
                                        loadQuestionList(moduleNames.get(selectedModuleIndex));
                                    } else {
                                        showEmptyState();
                                    }
                                } else {
                                    showEmptyState();
                                }
                            } else {
                                showEmptyState();
                            }
                        } else {
                            showEmptyState();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        showEmptyState();
                    }
                });
    }

    /**
     * If the current year is Y, the wheel runs from 1 January of Y-3 to the current month, day and
     * time in Y+3. The wheel opens on today.
     */
    private void setupDateWheel(DateTimeWheelView dateWheel, DateTimeWheelView.OnDateSelectListener selectListener) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // The year is read before it is changed, so the upper bound is also based on the real
        // current year.
        calendar.set(Calendar.YEAR, currentYear - 3);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date minDate = calendar.getTime();

        Calendar calendarMax = Calendar.getInstance();
        calendarMax.set(Calendar.YEAR, currentYear + 3);
        Date maxDate = calendarMax.getTime();
        dateWheel.setMode(2);
        dateWheel.setDateRange(minDate, maxDate, true);
        dateWheel.setSelectedDate(new Date());
        dateWheel.setSelectListener(selectListener);
    }

    /**
     * Binds the views and wires both adapters to the shared lists. The popup is built last because
     * it uses rootView and windowParams, which are captured at the start.
     */
    private void initViews() {
        rootView = findViewById(android.R.id.content).getRootView();
        windowParams = getWindow().getAttributes();

        dateRangeText = findViewById(R.id.tv_select_date);
        loadingLayout = findViewById(R.id.rl_loading);
        loadingView = findViewById(R.id.gif_loading);
        tabAllView = findViewById(R.id.tv_tab_all);
        tabArtView = findViewById(R.id.tv_tab_art);
        tabSpecialView = findViewById(R.id.tv_tab_special);
        moduleRecyclerView = findViewById(R.id.rv_category);
        questionRecyclerView = findViewById(R.id.rv_question);
        refreshLayout = findViewById(R.id.refresh_ahs_list);
        noDataLayout = findViewById(R.id.rl_item_create_homework_no_question);
        emptyQuestionLayout = findViewById(R.id.rl_empty_question);
        selectHintLayout = findViewById(R.id.rl_select_question);
        printButtonLayout = findViewById(R.id.ll_fragment_testing_personal_bottom);
        submitAllButton = findViewById(R.id.tv_fragment_hand_in_all);

        // Module tabs scroll horizontally and questions vertically.
        moduleRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        questionRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        moduleAdapter = new ModuleTabAdapter(moduleNames);
        moduleRecyclerView.setAdapter(moduleAdapter);
        questionList = new ArrayList<>();

        questionAdapter = new CuotiPrintAdapter(context, questionList, gson, null);
        questionAdapter.setTimeType(cuotiTimeType);
        questionRecyclerView.setAdapter(questionAdapter);
        loadingView.setImageResource(R.drawable.loading); // 加载动画


        pageNo = 1;
        pageSize = 1000;

        // The label is filled only when both dates are present. Otherwise it keeps its layout text
        // until a range is confirmed in the popup.
        if (!TextUtils.isEmpty(beginDate) && !TextUtils.isEmpty(endDate)) {
            dateRangeText.setText(beginDate + "    -    " + endDate);
        }

        initDatePopup();
    }

    /**
     * Builds a full-screen, focusable popup with a start-date and an end-date field. One field is
     * active at a time, and wheel picks go into the active one. The right toolbar button validates
     * the range, applies it and reloads the modules.
     */
    private void initDatePopup() {
        datePopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_select_datetime, null);
        DateTimeWheelView dateWheel = contentView.findViewById(R.id.date_wheel);
        CommenToolBar toolBar = contentView.findViewById(R.id.toolbar);

        TextView startDateText = contentView.findViewById(R.id.tv_click_date);
        TextView endDateText = contentView.findViewById(R.id.tv_click_hour);
        View viewBottomDate = contentView.findViewById(R.id.view_bottom_date);
        View viewBottomHour = contentView.findViewById(R.id.view_bottom_hour);


        // The start field is active when the popup opens; the text colour and the underline show
        // which field is active.
        startDateText.setSelected(true);
        startDateText.setSelected(true);
        endDateText.setSelected(false);
        startDateText.setTextColor(getResources().getColor(R.color.colorBlue));
        endDateText.setTextColor(getResources().getColor(R.color.colorGrayTextBg));

        viewBottomDate.setBackgroundColor(getResources().getColor(R.color.colorBlue));
        viewBottomHour.setBackgroundColor(getResources().getColor(R.color.colorGrayTextBg));

        // Stored dates use dots, while the popup shows dashes; the right button converts them back
        // before storing.
        if (!TextUtils.isEmpty(beginDate)) {
            startDateText.setText(beginDate.replaceAll("\\.", "-"));
        }

        if (!TextUtils.isEmpty(endDate)) {
            endDateText.setText(endDate.replaceAll("\\.", "-"));
        }

        setupDateWheel(dateWheel, new DateTimeWheelView.OnDateSelectListener() {
            @Override
            public boolean onDateSelected(Date date) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String timeString = df.format(date);
                LogUtils.info(logTag, "选中时间=" + timeString);
                // isSelected is the only state that decides which field receives the picked date.
                // The two click listeners below flip it.
                if (startDateText.isSelected()) {
                    startDateText.setText(timeString);
                } else {
                    endDateText.setText(timeString);
                }

                return false;
            }
        });

        datePopup.setContentView(contentView);
        // Dismissing the popup by any route undoes the 0.6 dimming applied when it was shown.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1.0f;
                getWindow().setAttributes(windowParams);
            }
        });

        // The left toolbar button toggles the popup; since it is only clickable while shown, it
        // dismisses it.
        toolBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != datePopup) {
                    if (!datePopup.isShowing()) {
                        datePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                        windowParams.alpha = 0.6f;
                        getWindow().setAttributes(windowParams);
                    } else {
                        datePopup.dismiss();
                    }
                }
            }
        });

        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field that is already active changes nothing.
                if (startDateText.isSelected()) {
                    return;
                }
                startDateText.setSelected(true);
                endDateText.setSelected(false);
                startDateText.setTextColor(getResources().getColor(R.color.colorBlue));
                endDateText.setTextColor(getResources().getColor(R.color.colorGrayTextBg));

                viewBottomDate.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                viewBottomHour.setBackgroundColor(getResources().getColor(R.color.colorGrayTextBg));
            }
        });

        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (endDateText.isSelected()) {
                    return;
                }
                startDateText.setSelected(false);
                endDateText.setSelected(true);
                startDateText.setTextColor(getResources().getColor(R.color.colorGrayTextBg));
                endDateText.setTextColor(getResources().getColor(R.color.colorBlue));

                viewBottomDate.setBackgroundColor(getResources().getColor(R.color.colorGrayTextBg));
                viewBottomHour.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            }
        });

        // Rejects an empty start, an empty end, an end not after the start (so equal dates fail)
        // and an end later than now. Only then does it apply the range.
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startDateString = startDateText.getText().toString();
                if (TextUtils.isEmpty(startDateString)) {
                    ToastUtils.showToast(context, getString(R.string.str_zxxz_tip2));
                    return;
                }
                String endDateString = endDateText.getText().toString();
                if (TextUtils.isEmpty(endDateString)) {
                    ToastUtils.showToast(context, getString(R.string.str_zxxz_tip3));
                    return;
                }
                long selectStartDate = DateUtils.parseToMillis(startDateString, "yyyy-MM-dd");
                long selectEndDate = DateUtils.parseToMillis(endDateString, "yyyy-MM-dd");
                long currentTime = System.currentTimeMillis();
                if (selectEndDate <= selectStartDate) {
                    ToastUtils.showToast(context, getString(R.string.str_zxxz_tip4));
                    return;
                }
                if (selectEndDate > currentTime) {
                    ToastUtils.showToast(context, getString(R.string.str_zxxz_tip5));
                    return;
                }
                // Converts the yyyy-MM-dd display form to the dotted form that the label, the
                // requests and the event use.
                if (startDateString.contains("-")) {
                    startDateString = startDateString.replaceAll("-", ".");
                }
                if (endDateString.contains("-")) {
                    endDateString = endDateString.replaceAll("-", ".");
                }
                // Reached while the popup is showing, so this dismisses it, and the dismiss
                // listener restores the window alpha.
                if (null != datePopup) {
                    if (!datePopup.isShowing()) {
                        datePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                        windowParams.alpha = 0.6f;
                        getWindow().setAttributes(windowParams);
                    } else {
                        datePopup.dismiss();
                    }
                }

                beginDate = startDateString;
                endDate = endDateString;

                dateRangeText.setText(startDateString + "    -    " + endDateString);
                // Reloading modules with the new dates drops every pick made under the old range,
                // as long as the server returns modules.
                loadModuleList();

                BaseEvent bus = new BaseEvent("UPDATE_CUOTI_DATE");
                // The event payload joins the two dotted dates with a dash, in the form
                // yyyy.MM.dd-yyyy.MM.dd.
                bus.setObject(beginDate + "-" + endDate);
                EventBus.getDefault().post(bus);
            }
        });
    }

    /**
     * Shows the refreshable question area and hides the no-data view; the loading view is left to
     * loadQuestionList.
     */
    private void showListState() {
        noDataLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the loading view, since no question load follows an empty module list.
     */
    private void showEmptyState() {
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the date-range row, the three submit buttons and the three subject tabs by view id.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.rl_select_time:
                if (null != datePopup) {
                    if (!datePopup.isShowing()) {
                        datePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                        windowParams.alpha = 0.6f;
                        getWindow().setAttributes(windowParams);
                    } else {
                        datePopup.dismiss();
                    }
                }
                break;
            case R.id.tv_fragment_hand_in_all:
                // The button is hidden before submitting so it cannot be pressed twice; handler
                // message 10214 brings it back on failure.
                submitAllButton.setVisibility(View.GONE);

                List<SelectImageData> result = new ArrayList<>();
                // Collects picks from every module, not only the one on screen, in module then
                // question order.
                for (ArrayList<ArrayList<SelectImageData>> modlueImageDatas : selectedImages) {
                    for (ArrayList<SelectImageData> imageDatas : modlueImageDatas) {
                        for (SelectImageData imageData : imageDatas) {
                            result.add(imageData);
                        }
                    }
                }
                submitPrintRequest(result, -1);
                break;
            // Same collection as hand-in-all, sent with recommendOption 0; the next button sends
            // 1.
            case R.id.tv_fragment_testing_personal_all:
                printButtonLayout.setVisibility(View.GONE);
                List<SelectImageData> personalAllImages = new ArrayList<>();
                for (ArrayList<ArrayList<SelectImageData>> modlueImageDatas : selectedImages) {
                    for (ArrayList<SelectImageData> imageDatas : modlueImageDatas) {
                        for (SelectImageData imageData : imageDatas) {
                            personalAllImages.add(imageData);
                        }
                    }
                }
                submitPrintRequest(personalAllImages, 0);
                break;
            case R.id.tv_fragment_testing_personal_sc:
                printButtonLayout.setVisibility(View.GONE);
                List<SelectImageData> personalScImages = new ArrayList<>();
                for (ArrayList<ArrayList<SelectImageData>> modlueImageDatas : selectedImages) {
                    for (ArrayList<SelectImageData> imageDatas : modlueImageDatas) {
                        for (SelectImageData imageData : imageDatas) {
                            personalScImages.add(imageData);
                        }
                    }
                }
                submitPrintRequest(personalScImages, 1);
                break;
            case R.id.tv_tab_art:
                // Returning early for the active tab avoids reloading and clearing the list when
                // the current subject is tapped again.
                if (tabArtView.isSelected()) {
                    return;
                }
                tabAllView.setSelected(false);
                tabArtView.setSelected(true);
                tabSpecialView.setSelected(false);
                // subject is sent as the text of a string resource, so the request value follows
                // the app's locale resources.
                subject = getString(R.string.art_subject);
                tabAllView.setTextColor(getResources().getColor(R.color.colorGrayText));
                tabArtView.setTextColor(getResources().getColor(R.color.colorYellow));
                tabSpecialView.setTextColor(getResources().getColor(R.color.colorGrayText));

                tabAllView.setBackground(null);
                tabArtView.setBackgroundResource(R.drawable.bg_ffffdd_corner_100w);
                tabSpecialView.setBackground(null);
                // The visible questions are cleared right away, so stale rows do not show while
                // the new module list loads.
                questionList.clear();
                questionAdapter.notifyDataSetChanged();
                loadModuleList();
                break;
            case R.id.tv_tab_all:
                if (tabAllView.isSelected()) {
                    return;
                }
                tabAllView.setSelected(true);
                tabArtView.setSelected(false);
                tabSpecialView.setSelected(false);
                subject = getString(R.string.check_all);
                tabAllView.setTextColor(getResources().getColor(R.color.colorYellow));
                tabArtView.setTextColor(getResources().getColor(R.color.colorGrayText));
                tabSpecialView.setTextColor(getResources().getColor(R.color.colorGrayText));

                tabAllView.setBackgroundResource(R.drawable.bg_ffffdd_corner_100w);
                tabArtView.setBackground(null);
                tabSpecialView.setBackground(null);
                questionList.clear();
                questionAdapter.notifyDataSetChanged();
                loadModuleList();
                break;
            case R.id.tv_tab_special:
                if (tabSpecialView.isSelected()) {
                    return;
                }
                tabAllView.setSelected(false);
                tabArtView.setSelected(false);
                tabSpecialView.setSelected(true);
                subject = getString(R.string.special_subject);
                tabAllView.setTextColor(getResources().getColor(R.color.colorGrayText));
                tabArtView.setTextColor(getResources().getColor(R.color.colorGrayText));
                tabSpecialView.setTextColor(getResources().getColor(R.color.colorYellow));

                tabAllView.setBackground(null);
                tabArtView.setBackground(null);
                tabSpecialView.setBackgroundResource(R.drawable.bg_ffffdd_corner_100w);
                questionList.clear();
                questionAdapter.notifyDataSetChanged();
                loadModuleList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7005 and 7006 are the request and result codes this screen exchanges with the
        // image-picking screen. The picks are read from the SSApplication singleton, and the
        // extras only carry the question position and a recommendation flag.
        if (requestCode == 7005 && resultCode == 7006) {
            if (data != null) {
                ArrayList<SelectImageData> image = SSApplication.getInstance().getSelectedImages();
                int position = data.getIntExtra("parent_select_position", 0);
                boolean select_cuoti_image_recommed = data.getBooleanExtra("select_cuoti_image_recommed", false);
                LogUtils.info(logTag, "onActivityResult:image:" + image.size() + ",mSelectImageList:" + selectedImages.size());
                // Runs only when the current module already has per-question lists. It clears the
                // old inner list and stores the returned list when it is non-empty. An empty
                // return therefore leaves that question with no picks while it is still marked
                // selected with a count of 0.
                if (selectedImages.size() > 0 && selectedImages.get(selectedModuleIndex).size() > 0) {
                    selectedImages.get(selectedModuleIndex).get(position).clear();
                    if (image != null && image.size() > 0) {
                        selectedImages.get(selectedModuleIndex).set(position, image);
                    }
                    questionList.get(position).setSelect(true);
                    questionList.get(position).setSelectCount(image.size());
                    questionAdapter.setSelectedImages(selectedImages.get(selectedModuleIndex));
                } else {
                    questionList.get(position).setSelectCount(0);
                    questionList.get(position).setSelect(false);
                }
                // questionStatus becomes 2 when the recommendation flag came back true, else 1.
                questionList.get(position).setQuestionStatus(select_cuoti_image_recommed ? 2 : 1);
                questionAdapter.notifyDataSetChanged();
            }

            // Counts the picks across all modules to decide which controls show. For example, 2
            // picks in one module and 0 elsewhere give 2, which hides the hint and shows the art
            // bottom bar or the hand-in-all button.
            int selectCount = 0;
            for (ArrayList<ArrayList<SelectImageData>> modlueImageDatas : selectedImages) {
                for (ArrayList<SelectImageData> imageDatas : modlueImageDatas) {
                    if (imageDatas != null && imageDatas.size() > 0) {
                        selectCount += imageDatas.size();
                    }
                }
            }
            if (selectCount > 0) {
                selectHintLayout.setVisibility(View.GONE);
                //有选中
                if ("print_pdf_art".equals(printType)) {
                    printButtonLayout.setVisibility(View.VISIBLE);
                    submitAllButton.setVisibility(View.GONE);
                } else {
                    printButtonLayout.setVisibility(View.GONE);
                    submitAllButton.setVisibility(View.VISIBLE);
                }
            } else {
                //没有选中
                selectHintLayout.setVisibility(View.VISIBLE);
                submitAllButton.setVisibility(View.GONE);
                printButtonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delivered on the main thread. SET_CLEAN_DATA replaces the dates, time type and print type
     * with those from the event and reloads the modules, which clears every pick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent eventBus) {
        LogUtils.info(logTag, "onBusEvent: object = " + eventBus);
        if (eventBus != null && "SET_CLEAN_DATA".equals(eventBus.getName())) {
            // The cast assumes every SET_CLEAN_DATA event carries a PrintIntentData; any other
            // object throws ClassCastException here.
            PrintIntentData object = (PrintIntentData) eventBus.getObject();
            LogUtils.info(logTag, "onBusEvent" + gson.toJson(object));
            beginDate = object.getStart_time();
            endDate = object.getEnd_time();
            cuotiTimeType = object.getCuoti_time_time();
            printType = object.getType();
            selectHintLayout.setVisibility(View.VISIBLE);
            submitAllButton.setVisibility(View.GONE);
            pageNo = 1;
            loadModuleList();
        }
    }

    /**
     * The order matters. Extras are read before initViews uses them, handler exists before any
     * submit can fail, and EventBus is registered before the first load. The final performClick on
     * a subject tab triggers that first loadModuleList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_select_print_cuoti);
        LogUtils.info(logTag, "onCreate");
        context = this;
        readIntentExtras();
        initViews();
        SSApplication.registerActivity(this, logTag);

        // A missing subject extra falls back to the "all" resource string, which also selects the
        // all tab below.
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.check_all);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.info(logTag, "mSwipeLayout get");
                loadQuestionList(selectedModule);
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 10214:
                        if ("print_pdf_art".equals(printType)) {
                            printButtonLayout.setVisibility(View.VISIBLE);
                            submitAllButton.setVisibility(View.GONE);
                        } else {
                            printButtonLayout.setVisibility(View.GONE);
                            submitAllButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };
        EventBus.getDefault().register(this);

        // All tabs start unselected, so performClick gets past the isSelected guard in doClick and
        // runs the full tab-switch path.
        if (subject.equals(getString(R.string.art_subject))) {
            tabArtView.performClick();
        } else if (subject.equals(getString(R.string.special_subject))) {
            tabSpecialView.performClick();
        } else {
            tabAllView.performClick();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a finished activity no longer receives
        // SET_CLEAN_DATA events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Draws the module names as tabs, highlights the one at selectedPosition and loads a module's
     * questions when its tab is tapped. It starts at -1 so no tab is highlighted until
     * loadModuleList selects position 0.
     */
    private class ModuleTabAdapter extends BaseAdapter2<String> {

        private int selectedPosition = -1;

        public ModuleTabAdapter(List<String> data) {
            super(context, R.layout.item_tab_category, data);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, final String data, final int position) {
            TextView categoryText = holder.getView(R.id.tv_item_tab);

            // The highlighted tab gets the blue text and its indicator image; all other tabs are
            // grey with the indicator hidden.
            if (position == selectedPosition) {
                categoryText.setTextColor(getResources().getColor(R.color.colorBlue2));
                holder.setVisibility(R.id.iv_item_tab, View.VISIBLE);
            } else {
                categoryText.setTextColor(getResources().getColor(R.color.colorGray2));
                holder.setVisibility(R.id.iv_item_tab, View.GONE);
            }
            categoryText.setText(data + "");
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final String data, final int position) {
            holder.setViewClickListener(R.id.ll_item_tab, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the highlighted tab again does nothing, which keeps the current
                    // questions and avoids a reload.
                    if (selectedPosition == position) {
                        return;
                    }
                    selectedModule = data;
                    pageNo = 1;
                    setSelectedPosition(position);
                    loadQuestionList(selectedModule);
                }
            });
        }

        /**
         * Updates the activity's selectedModuleIndex and empties questionList before the next
         * load, so the rows fetched next are matched to the right module's picks.
         * notifyDataSetChanged redraws the tab highlight.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            selectedModuleIndex = selectedPosition;
            questionList.clear();
            notifyDataSetChanged();
        }
    }
}
