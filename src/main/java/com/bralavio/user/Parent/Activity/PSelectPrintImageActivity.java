/*
 * Shows a paged list from the wrong-book question endpoint, lets the user select entries, and
 * hands the selection back to the calling screen. loadQuestions fills dataList with one of two row
 * kinds. Dated homework entries have pictures that are picked one by one. Question entries are
 * picked as a whole and are recommended when the server's questionType is 2. The selection lives
 * in selectedImages, which is seeded from the list kept in SSApplication; click handlers only flip
 * flags and refresh the adapter, and binding then adds or removes entries. Confirming stores the
 * list back in SSApplication and finishes with result 7006.
 */
package com.bralavio.user.Parent.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PCuotiData;
import com.bralavio.user.Parent.Data.PCuotiRecommdData;
import com.bralavio.user.Parent.Data.SelectImageData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.HtmlTextLoader;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ShowImageUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.GifView;
import com.bralavio.user.View.PullLoadMoreRecyclerView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PSelectPrintImageActivity extends BaseActivity {
    private String TAG = "PSelectPrintImageActivity";

    private TextView titleText;
    private TextView selectAllText;
    private TextView confirmButton;
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Rows shown by the adapter. QuestionAdapter holds this same list object; it is cleared when
     * page 1 arrives and appended to on later pages.
     */
    private List<PCuotiData> dataList;
    private QuestionAdapter adapter;
    /**
     * Next page to request. It starts at 1, is reset by onRefresh, and is incremented only when a
     * response adds rows.
     */
    private int pageNo;
    private int pageSize;
    /**
     * Current selection, meant to hold one entry per picture or question id. Bind code adds and
     * removes entries, distinctSelected replaces the list with a deduplicated copy, and
     * btn_confirm hands it to SSApplication.
     */
    private ArrayList<SelectImageData> selectedImages;
    /**
     * Selection stored in SSApplication by an earlier confirm; showQuestionList copies it into
     * selectedImages when it is non-empty.
     */
    private ArrayList<SelectImageData> cachedSelectImages;
    /**
     * Set by any selection toggle; leaving the screen asks for confirmation only when this is true
     * and the selection is non-empty.
     */
    private boolean changed;
    /**
     * Shared by the delete and quit dialogs so their button handlers can dismiss whichever one is
     * currently shown.
     */
    Dialog dialog;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    /**
     * Caller-supplied select_positon extra, copied into every selection entry and returned as
     * parent_select_position.
     */
    private int position;
    private RelativeLayout loadingLayout;
    private GifView loadingGif;
    Context context;
    private LinearLayout contentLayout;
    private RelativeLayout emptyLayout;
    /**
     * Value of the print_pdf extra; it is only compared against print_pdf_art when the request
     * type is chosen.
     */
    private String printType;
    private String beginDate;
    private String endDate;
    private String year;
    private ShowImageUtil imagePreviewer;
    /**
     * Sent as knowHowDetailList; onCreate replaces this empty list with the cuoti_detail_data
     * extra.
     */
    private ArrayList<PCuotiData.KnowHowDetailList> knowHowDetails = new ArrayList<>();
    private LinearLayout recommendTip;
    /**
     * True when the last shown page had questionType 2; returned to the caller as
     * select_cuoti_image_recommed.
     */
    private boolean recommended;

    /**
     * Requests page pageNo and merges the reply into dataList. The reply carries either list
     * (homework entries) or questionList (question entries); list is checked first, so
     * questionList is read only when list is missing or empty. Every outcome, including a
     * non-success status or an error, ends by refreshing the adapter and ending the pull or
     * load-more indicator.
     */
    private void loadQuestions() {
        // Pull-to-refresh is switched on at the start of every request. A recommended set switches
        // it off again in the response.
        recyclerView.setPullRefreshEnable(true);
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        // Request type: cuoti_status 2 gives 6 whatever the print type; otherwise print_pdf_art
        // gives 2 and anything else, including a missing extra, gives 5. E.g. cuoti_status 1 with
        // print_pdf null gives 5.
        int cuotiStatus = getIntent().getIntExtra("cuoti_status", 1);
        int type = 2;
        if (cuotiStatus == 2) {
            type = 6;
        } else if (!"print_pdf_art".equals(printType)) {
            type = 5;
        }
        params.put("type", type);
        params.put("vipId", UserPrefs.getVipId());
        params.put("knowHowDetailList", knowHowDetails);
        // Null or empty dates are sent as empty strings rather than left out.
        params.put("beginDate", TextUtils.isEmpty(beginDate) ? "" : beginDate);
        params.put("endDate", TextUtils.isEmpty(endDate) ? "" : endDate);
        params.put("year", year);

        RetrofitClient.getInstance().getApiService().getWrongBookQuestionList(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse receiveData) throws Exception {
                        Logger.debug(TAG, "wrongBookQuestionList:" + receiveData.toString());
                        // The loading overlay is hidden on any reply, successful or not.
                        loadingLayout.setVisibility(View.GONE);
                        if ("success".equals(receiveData.getStatus())) {
                            if (receiveData != null && receiveData.getData() != null) {
                                // A first page replaces the rows, so a refresh does not duplicate
                                // what was loaded before.
                                if (pageNo == 1) {
                                    dataList.clear();
                                }
                                int questionType = receiveData.getData().get("questionType").getAsInt(); // 2：系统推荐的题目
                                List<PCuotiData> data = new ArrayList<>();
                                JsonElement element = receiveData.getData().get("list");
                                Logger.debug(TAG, "list:" + element);
                                if (element != null && !element.isJsonNull() && element.isJsonArray() && element.getAsJsonArray().size() > 0) {
                                    // Homework entries are never shown as recommended: type 0
                                    // hides the tip and clears recommended. The call also restores
                                    // the cached selection before any row is bound.
                                    showQuestionList(0);
                                    for (JsonElement jsonElement : element.getAsJsonArray()) {
                                        PCuotiData item = BaseActivity.gson.fromJson(jsonElement, PCuotiData.class);
                                        // Status 0 marks a homework row, which onBindViewHolder
                                        // shows as a date header with its picture strip.
                                        item.setQuestionStatus(0);
                                        data.add(item);
                                    }
                                    // pageNo advances only when rows were added, so the next
                                    // load-more asks for the following page. E.g. once page 1
                                    // arrives, pageNo is 2 and onLoadMore requests page 2.
                                    if (data.size() > 0) {
                                        confirmButton.setVisibility(View.VISIBLE);
                                        pageNo++;
                                        dataList.addAll(data);
                                    } else {
                                        recyclerView.setPushRefreshEnable(false);
                                    }
                                } else {
                                    if (questionType == 2) { // 系统推荐的题目直接关闭上拉下拉
                                        // A recommended set is not paged: both pull-to-refresh and
                                        // load-more are switched off.
                                        recyclerView.setPushRefreshEnable(false);
                                        recyclerView.setPullRefreshEnable(false);
                                    }
                                    JsonElement questionListElement = receiveData.getData().get("questionList");
                                    Logger.debug(TAG, "questionList:" + questionListElement);
                                    if (questionListElement != null && !questionListElement.isJsonNull() && questionListElement.isJsonArray() && questionListElement.getAsJsonArray().size() > 0) {
                                        // Called before the loop so that the cached selection is
                                        // already in selectedImages when each question id is
                                        // matched below.
                                        showQuestionList(questionType);
                                        for (JsonElement questionElement : questionListElement.getAsJsonArray()) {
                                            PCuotiData pCuotiData = new PCuotiData();
                                            PCuotiRecommdData recommmendData = BaseActivity.gson.fromJson(questionElement, PCuotiRecommdData.class);
                                            if (recommmendData != null) {
                                                // The row status is the server's questionType;
                                                // onBindViewHolder shows a row as a question only
                                                // when this is not 0.
                                                pCuotiData.setQuestionStatus(questionType);
                                                if (selectedImages != null && selectedImages.size() > 0) {
                                                    for (SelectImageData image : selectedImages) {
                                                        // A question already in the selection comes back
                                                        // selected. Its category, difficulty and error
                                                        // reason are copied from the selection entry so they
                                                        // survive the reload.
                                                        if (image.getHomeworkPictureId().equals(recommmendData.getQuestionId())) {
                                                            pCuotiData.setSelect(true);
                                                            recommmendData.setCatatype(image.getCatetype());
                                                            recommmendData.setDifficultyLevel(image.getDifficultyLevel());//难度
                                                            recommmendData.setErrortype(image.getReson());//错误原因
                                                        }
                                                    }
                                                }
                                                pCuotiData.setRecommdData(recommmendData);
                                                data.add(pCuotiData);
                                            }
                                        }
                                        if (data.size() > 0) {
                                            pageNo++;
                                            dataList.addAll(data);
                                        } else {
                                            recyclerView.setPushRefreshEnable(false);
                                        }
                                        confirmButton.setVisibility(View.VISIBLE);
                                    } else {
                                        // 空的页面
                                        if (pageNo == 1) {
                                            showEmptyView();
                                        }
                                        recyclerView.setPushRefreshEnable(false);
                                    }
                                }
                            }
                        }
                        // Runs for every reply, including a non-success status, so the list is
                        // redrawn and the refresh indicator always stops.
                        adapter.notifyDataSetChanged();
                        recyclerView.setPullLoadMoreCompleted();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // On a request error the rows stay as they were; only the overlay and the
                        // indicator are cleared.
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setPullLoadMoreCompleted();
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_print_image);
        context = this;
        changed = false;

        titleText = findViewById(R.id.tv_top_main_title);
        recyclerView = findViewById(R.id.recycler_view);
        selectAllLayout = findViewById(R.id.ll_select_all);
        selectAllIcon = findViewById(R.id.btn_select_all);
        selectAllText = findViewById(R.id.tv_selece_all);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setImageResource(R.drawable.image_loading);
        contentLayout = findViewById(R.id.rl_content);
        emptyLayout = findViewById(R.id.empty_layout);
        recommendTip = findViewById(R.id.layout_recommend_tip);
        confirmButton = findViewById(R.id.btn_confirm);

        imagePreviewer = new ShowImageUtil(this);
        knowHowDetails = getIntent().getParcelableArrayListExtra("cuoti_detail_data");
        // Only read from here on; selectedImages starts empty and is filled from this list in
        // showQuestionList.
        cachedSelectImages = SSApplication.getInstance().getSelectedImages();
        position = getIntent().getIntExtra("select_positon", 0);
        getIntent().getIntExtra("cuoti_time_time", 2);
        selectedImages = new ArrayList<>();
        // The intent's type string is used as the title and later as the knowledge name of each
        // selected question.
        titleText.setText(getIntent().getType());
        printType = getIntent().getStringExtra("print_pdf");
        beginDate = getIntent().getStringExtra("start_time");
        endDate = getIntent().getStringExtra("end_time");
        year = getIntent().getStringExtra("cuoti_year");

        recyclerView.setLinearLayout();
        // Load-more starts on. An empty page switches it off and onRefresh switches it back on.
        recyclerView.setPushRefreshEnable(true);
        dataList = new ArrayList<>();
        adapter = new PSelectPrintImageActivity.QuestionAdapter(dataList);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        pageNo = 1;
        pageSize = 100;
        loadQuestions();

        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more requests pageNo, which was already advanced past the last page that
                // added rows.
                loadQuestions();
            }

            @Override
            public void onRefresh() {
                // Refresh starts from page 1 and turns load-more back on, since an earlier empty
                // page may have switched it off.
                pageNo = 1;
                recyclerView.setPushRefreshEnable(true);
                loadQuestions();
            }
        });

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 203) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Binds dataList rows either as homework headers with a picture strip or as question rows, and
     * keeps selectedImages in step with what is bound.
     */
    class QuestionAdapter extends RecyclerView.Adapter<QuestionViewHolder> {
        private List<PCuotiData> items;

        public QuestionAdapter(List<PCuotiData> items) {
            this.items = items;
        }

        @Override
        @NonNull

        public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_cuoti_detail,parent,false);
            return new QuestionViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull QuestionViewHolder holder,
                                     @SuppressLint("RecyclerView") int position) {
            final PCuotiData item = items.get(position);
            Logger.debug(TAG, "item:" + BaseActivity.gson.toJson(item));

            // A non-zero status means a question row built from questionList; zero means a
            // homework row from list.
            if (item.getQuestionStatus() != 0) {
                holder.headerLayout.setVisibility(View.GONE);
                holder.questionLayout.setVisibility(View.VISIBLE);
                // The original-picture button appears only when the question has a picture URL.
                if (TextUtils.isEmpty(item.getRecommdData().getHomeworkPictureUrl())) {
                    holder.previewButton.setVisibility(View.GONE);
                } else {
                    holder.previewButton.setVisibility(View.VISIBLE);
                }
                // Binding syncs the selection. For an unselected question, the first entry with
                // its id is removed. For a selected one, entries with the same id are replaced by
                // a fresh entry. The select clicks below only flip the flag, so selectedImages
                // changes when this code runs.
                if (!item.isSelect()) {
                    holder.selectIcon.setImageResource(R.mipmap.icon_question_unselect);
                    for (int i = 0; i < selectedImages.size(); i++) {
                        if (selectedImages.get(i).getHomeworkPictureId().equals(item.getRecommdData().getQuestionId())) {
                            Logger.debug(TAG, "removed id:" + item.getRecommdData().getQuestionId());
                            selectedImages.remove(i);
                            break;
                        }
                    }
                } else {
                    holder.selectIcon.setImageResource(R.mipmap.icon_question_selected);
                    for (int i = 0; i < selectedImages.size(); i++) {
                        if (selectedImages.get(i).getHomeworkPictureId().equals(item.getRecommdData().getQuestionId())) {
                            Logger.debug(TAG, "removed id:" + item.getRecommdData().getQuestionId());
                            selectedImages.remove(i);
                        }
                    }
                    // The entry takes errorRate, howDetailSortIdStr and moduleName from the
                    // calling intent. It also takes the question's current category, difficulty
                    // and error reason.
                    SelectImageData data = new SelectImageData();
                    data.setKnowledgeName(getIntent().getType());
                    data.setRecommed(item.getQuestionStatus());
                    data.setHomeworkPictureId(item.getRecommdData().getQuestionId());
                    data.setPosition(PSelectPrintImageActivity.this.position);
                    int errorRate = getIntent().getIntExtra("errorRate", 0);
                    data.setErrorRate(errorRate);
                    String sortId = getIntent().getStringExtra("howDetailSortIdStr");
                    data.setHowDetailSortIdStr(sortId);
                    String module = getIntent().getStringExtra("moduleName");
                    data.setModuleName(module);
                    data.setCatetype(item.getRecommdData().getCatatype());
                    data.setDifficultyLevel(item.getRecommdData().getDifficultyLevel());
                    data.setReson(item.getRecommdData().getErrortype());
                    data.setRecommdData(item.getRecommdData());
                    data.setHomeworkId(item.getRecommdData().getQuestionId());
                    selectedImages.add(data);
                }

                PCuotiRecommdData recommdData = item.getRecommdData();
                // The tag holds the question HTML last rendered in this holder. A refresh after a
                // select click re-renders the text and rebuilds the child list only when the
                // holder now shows a different question.
                if (!recommdData.getQuestion().equals(holder.childQuestionList.getTag())) {
                    Logger.debug(TAG, "CuotiDetailAdapter:" + recommdData.getQuestion());
                    holder.childQuestionList.setTag(recommdData.getQuestion());
                    HtmlTextLoader.setHtmlText(PSelectPrintImageActivity.this, holder.questionText, recommdData.getQuestion(), 310);
                    List<String> data = new ArrayList<>();
                    // Each child question contributes its HTML text; the nested vertical list
                    // appears only when there is at least one.
                    for (int i = 0; i < recommdData.getChildQuestionList().size(); i++) {
                        data.add(recommdData.getChildQuestionList().get(i).getQuestion());
                    }
                    if (data.size() > 0) {
                        RecyclerView temp = holder.childQuestionList;
                        temp.setVisibility(View.VISIBLE);
                        temp.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
                        temp.setAdapter(new StringAdapter(context, data));
                    } else {
                        holder.childQuestionList.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.questionLayout.setVisibility(View.GONE);
                // The header shows the entry's creation time and weekday through the
                // prepare_class_create_time_pattern string.
                holder.dateText.setText(String.format(context.getString(R.string.prepare_class_create_time_pattern), item.getCreateTime(), item.getWeek()));
                RecyclerView temp = holder.pictureList;
                temp.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                if (item.getPictureList() != null && item.getPictureList().size() > 0) {
                    // Picture entries are rebuilt on every bind, so a picture's checked state
                    // comes from selectedImages by id, not from a PictureAdapter built earlier.
                    List<SelectImageData> list = new ArrayList<>();
                    for (JsonElement jsonElement : item.getPictureList()) {
                        PCuotiData.PictureList pictureList = BaseActivity.gson.fromJson(jsonElement, PCuotiData.PictureList.class);
                        SelectImageData data = new SelectImageData();
                        data.setHomeworkPictureId(pictureList.getHomeworkPictureId());
                        data.setPosition(PSelectPrintImageActivity.this.position);
                        data.setFilekey(pictureList.getPictureUrl());
                        data.setHomeworkId(item.getHomeworkId());
                        if (pictureList.getQuestionJson() != null) {
                            data.setQuestionJson(pictureList.getQuestionJson().toString());// 转成字符串存储
                        }

                        // With a non-empty selection only pictures whose id matches are marked 1;
                        // with an empty one each picture is set to 0 explicitly.
                        if (selectedImages != null && selectedImages.size() > 0) {
                            for (SelectImageData image : selectedImages) {
                                if (image.getHomeworkPictureId().equals(data.getHomeworkPictureId())) {
                                    data.setSelect(1);
                                }
                            }
                        } else {
                            data.setSelect(0);
                        }

                        list.add(data);
                    }
                    if (list.size() > 0) {
                        temp.setVisibility(View.VISIBLE);
                        temp.setAdapter(new PictureAdapter(context, list));
                    }
                } else {
                    temp.setVisibility(View.GONE);
                }
            }

            // Delete asks first. On confirm it deletes only when the row carries question data,
            // using the position captured when the row was bound.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog = DialogUtils.showMessageDialog(context, getString(R.string.message_cuoti_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            if (item.getRecommdData() != null) {
                                deleteQuestion(item.getRecommdData().getQuestionId(), position);
                            }
                        }
                    });
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            });

            // Toggling only flips the row flag and refreshes every row; the rebind then adds or
            // removes the selectedImages entry.
            holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changed = true;
                    if (item.isSelect()) {
                        item.setSelect(false);
                    } else {
                        item.setSelect(true);
                    }
                    QuestionAdapter.this.notifyDataSetChanged();
                }
            });

            // Tapping the question text toggles the selection the same way the icon does.
            holder.questionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changed = true;
                    if (item.isSelect()) {
                        item.setSelect(false);
                    } else {
                        item.setSelect(true);
                    }
                    QuestionAdapter.this.notifyDataSetChanged();
                }
            });

            // Opens the question's original picture in the previewer.
            holder.previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imagePreviewer.showImage(item.getRecommdData().getHomeworkPictureUrl());
                }
            });
        }

        /**
         * Shows one homework entry's pictures in a horizontal strip. Each picture is selected on
         * its own, and its state is mirrored into selectedImages when it is bound.
         */
        public class PictureAdapter extends BaseAdapter2<SelectImageData> {
            private List<SelectImageData> items;
            private Context context;

            public PictureAdapter(Context context, List<SelectImageData> items) {
                super(context, R.layout.cuoti_picture_item, items);
                this.context = context;
                this.items = items;
            }

            /**
             * Draws the rounded picture and syncs selectedImages with the picture's flag. It then
             * replaces selectedImages with the deduplicated, id-sorted copy from distinctSelected,
             * so the field refers to a new list after each picture bind.
             */
            @Override
            public void bindItemData(BaseViewHolder holder, final SelectImageData item, final int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.iv_cuoti_picture);
                ImageLoader.loadRoundImage(context, DisplayUtils.dp2px(context, 8.0F), item.getFilekey(), imageView);

                // A picture marked 1 is added unless the list already contains it; otherwise the
                // first entry with its id is removed.
                if (item.getSelect() == 1) {
                    holder.setImageResource(R.id.iv_select, R.mipmap.icon_question_selected);
                    if (!selectedImages.contains(item)) {
                        selectedImages.add(item);
                    }
                    Logger.debug(TAG, "add:" + selectedImages.size());
                } else {
                    holder.setImageResource(R.id.iv_select, R.mipmap.icon_question_unselect);
                    removeSelected(item.getHomeworkPictureId());
                    Logger.debug(TAG, "remove:" + selectedImages.size());
                }
                // 过滤重复选中
                selectedImages = distinctSelected(selectedImages);
            }

            @Override
            public void bindItemView(BaseViewHolder holder, final SelectImageData item, final int position) {
                // Tapping a picture previews every picture of this entry, starting at the one
                // tapped.
                holder.setViewClickListener(R.id.rl_cuoti_picture, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> pictures = new ArrayList<>();
                        for (SelectImageData image : items) {
                            pictures.add(image.getFilekey());
                        }
                        imagePreviewer.showImages(pictures, position);
                    }
                });

                // The select button flips this picture's flag and refreshes only this strip; the
                // rebind updates selectedImages.
                holder.setViewClickListener(R.id.btn_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changed = true;
                        if (item.getSelect() == 1) {
                            item.setSelect(0);
                        } else {
                            item.setSelect(1);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Asks the server to remove a question. On success it drops the row at the given position
         * from dataList and refreshes; a non-success reply shows the server's message and keeps
         * the row. The loading indicator is dismissed on every outcome.
         */
        final void deleteQuestion(String questionId, final int position) {
            showLoading("");
            Map<String, Object> params = new HashMap<>();
            params.put("questionId", questionId);
            params.put("vipId", UserPrefs.getVipId());

            RetrofitClient.getInstance().getApiService().removeWrongBookQuestion(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                    .compose(RetrofitClient.ioToMainSchedulerTransformer())
                    .subscribe(new Consumer<ApiResponse>() {
                        @Override
                        public void accept(ApiResponse receiveData) throws Exception {
                            Logger.debug(TAG, "wrongBookQuestionDelete data" + receiveData);
                            dismissLoading();
                            if ("success".equals(receiveData.getStatus())) {
                                if (dataList != null && dataList.size() > 0) {
                                    dataList.remove(position);
                                    notifyDataSetChanged();
                                }
                            } else {
                                ToastUtils.showToast(context, receiveData.getMessage());
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            super.accept(throwable);
                            Logger.debug(TAG, "wrongBookQuestionDelete throwable" + throwable);
                            dismissLoading();
                        }
                    });

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Holds both row layouts from item_cuoti_detail; onBindViewHolder shows one of them and hides
     * the other.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout headerLayout;
        public TextView deleteButton; // 删除
        public TextView dateText;
        public RecyclerView pictureList; // 试卷图片
        public LinearLayout questionLayout;//题目预览
        public RecyclerView childQuestionList;  // 子题
        public TextView questionText; // 题目文字
        public ImageView selectIcon; // 选择
        public TextView previewButton; // 原题图

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);

            headerLayout = itemView.findViewById(R.id.layout_header);
            questionLayout = itemView.findViewById(R.id.layout_question);

            dateText = itemView.findViewById(R.id.tv_date_text);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            pictureList = itemView.findViewById(R.id.list_question_picture);

            childQuestionList = itemView.findViewById(R.id.question_list);
            questionText = itemView.findViewById(R.id.question_text);
            selectIcon = itemView.findViewById(R.id.select_icon);
            previewButton = itemView.findViewById(R.id.preview_button);
        }
    }

    /**
     * Renders each child question's HTML in the nested vertical list; its rows take no clicks.
     */
    public class StringAdapter extends BaseAdapter2<String> {

        public StringAdapter(Context context, List<String> data) {
            super(context, R.layout.item_text_question, data);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, String text, int position) {
            TextView questionText = (TextView) holder.getView(R.id.question);
            HtmlTextLoader.setHtmlText(PSelectPrintImageActivity.this, questionText, text, 310);
        }

        @Override
        public void bindItemView(BaseViewHolder holder, String item, int position) {}
    }

    /**
     * Shows the list views for a page that has rows; questionType 2 shows the recommend tip and
     * sets recommended. A non-empty cached selection replaces the contents of selectedImages each
     * time this runs.
     */
    private void showQuestionList(int questionType) {
        if (questionType == 2) {
            recommended = true;
            recommendTip.setVisibility(View.VISIBLE);
        } else {
            recommended = false;
            recommendTip.setVisibility(View.GONE);
        }

        if (cachedSelectImages != null && cachedSelectImages.size() > 0) {
            selectedImages.clear();
            selectedImages.addAll(cachedSelectImages);
        }

        contentLayout.setVisibility(View.VISIBLE);
        selectAllLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * An empty first page hides the confirm button, the list and the select-all control, and shows
     * the empty layout.
     */
    private void showEmptyView() {
        confirmButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        selectAllLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    // 删除被选择的数据项
    private void removeSelected(String id) {
        // Stops after the first removal: removing from the list while the for-each kept iterating
        // would throw ConcurrentModificationException.
        for (SelectImageData item : selectedImages) {
            if (item.getHomeworkPictureId().equals(id)) {
                selectedImages.remove(item);
                break;
            }
        }
    }

    /**
     * Handles the select-all, back and confirm views by id.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            // Select-all flips every row flag and refreshes. Binding reads that flag only for
            // question rows, so picture selections in homework rows are not changed by it.
            case R.id.ll_select_all:
                if (selectAllLayout.isSelected()) { // 全部取消选中
                    selectAllLayout.setSelected(false);
                    selectAllIcon.setImageResource(R.mipmap.icon_question_unselect);
                    selectAllText.setText(getString(R.string.all_select));
                    if (dataList != null && dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            PCuotiData item = dataList.get(i);
                            item.setSelect(false);
                        }
                    }
                } else { // 全部选中
                    selectAllLayout.setSelected(true);
                    selectAllIcon.setImageResource(R.mipmap.icon_question_selected);
                    selectAllText.setText(getString(R.string.all_unselect));
                    if (dataList != null && dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            PCuotiData item = dataList.get(i);
                            item.setSelect(true);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_back:
                // Leaving asks first only when the user changed something and something is still
                // selected. The first dialog button leaves, and the second only closes the dialog.
                if (changed && selectedImages.size() > 0) {
                    dialog = DialogUtils.showConfirmDialog(context,
                            getString(R.string.message_about_quit),
                            getString(R.string.message_select_waring),
                            getString(R.string.message_select_notice),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }

                                    finish();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.btn_confirm:
                // The selection goes back through SSApplication, where the next opening reads it
                // as cachedSelectImages. The intent carries only the position and the recommended
                // flag, with result code 7006.
                Intent intent = new Intent();
                Logger.debug(TAG, "" + selectedImages.size());
                SSApplication.getInstance().setSelectedImages(selectedImages);
                intent.putExtra("parent_select_position", position);
                intent.putExtra("select_cuoti_image_recommed", recommended);
                setResult(7006, intent);
                finish();
                break;
        }
    }

    /**
     * The hardware back key follows the same rule as btn_back; returning true consumes the key
     * while the dialog is offered, and any other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回事件
            if (changed && selectedImages.size() > 0) {
                dialog = DialogUtils.showConfirmDialog(context, getString(R.string.message_about_quit),getString(R.string.message_select_waring),
                        getString(R.string.message_select_notice),new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }

                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deduplicates by homeworkPictureId using a TreeSet ordered by that id. The first entry for an
     * id is kept, later ones are dropped, and the result is sorted by id as strings. E.g. ids b,
     * a, b give a, b, with the first b kept. Each entry needs a non-null id for the comparison.
     */
    public ArrayList<SelectImageData> distinctSelected(List<SelectImageData> cached) {
        Set<SelectImageData> set = new TreeSet<>((o1, o2) -> o1.getHomeworkPictureId().compareTo(o2.getHomeworkPictureId()));
        set.addAll(cached);
        return new ArrayList<>(set);
    }

}
