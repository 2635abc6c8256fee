/*
 * Shows a student's wrong questions for printing. The user picks a subject tab and optionally a
 * date range, then a module, and can add images to each question before submitting a print
 * request. A tab click, a confirmed date range or a SET_CLEAN_DATA bus event runs loadModules.
 * That rebuilds the module tabs, selects the first tab and calls loadQuestions for it. Picks live
 * in selectedImages, nested as module index, then question index, then picked items.
 * onActivityResult writes them and the submit buttons flatten them for submitPrintRequest. On
 * success it posts UPDATE_PRINT_LIST; on failure it sends handler message 10214 to show the print
 * controls again.
 */
package com.bralavio.user.fragment;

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
import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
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
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.DateTimeWheelView;
import com.bralavio.user.View.GifView;
import com.bralavio.user.adapter.CuotiPrintAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the three subject tabs, the date button, both recommend buttons
 * and the submit button. It is registered on EventBus from onCreateView until onDestroy.
 */
public class WrongQuestionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sent as pageSize in loadQuestions. pageNo is only ever set to 1 in this class, so one
     * request fetches up to 1000 questions for a module.
     */
    private static final int PRINT_PAGE_SIZE = 1000;
    /**
     * Value that pageNo is reset to on each module load, bus event and view setup.
     */
    private static final int PRINT_PAGE_NO = 1;

    private String logTag = "PCuotiFragment";
    private Context context;
    /**
     * Subject string from resources, set by the tab clicks and sent in the module, question and
     * print requests.
     */
    private String subject;
    /**
     * Null until a date range is confirmed in the popup or arrives in a SET_CLEAN_DATA event.
     * After popup confirmation it holds the dotted yyyy.MM.dd form.
     */
    private String beginDate;
    private String endDate;
    /**
     * The same list instance backs moduleAdapter, so it is cleared and refilled in place rather
     * than replaced. Index i names module i, and outer index i of selectedImages belongs to that
     * module.
     */
    private List<String> moduleNames = new ArrayList<>();
    private int pageNo;
    private int pageSize;
    /**
     * Backs questionAdapter, which was given this same instance. Position i pairs with
     * selectedImages.get(selectedModuleIndex).get(i), and onActivityResult looks questions up by
     * that position.
     */
    private List<PCuotiData> questions;
    private CuotiPrintAdapter questionAdapter;
    /**
     * "print_pdf_art" selects type 2 in the list requests and printType 2 in the print request. It
     * also shows printOptionsLayout instead of submitButton. Any other value selects 5, 1 and
     * submitButton.
     */
    private String printType;
    /**
     * Mirrors ModuleTabAdapter.selectedPosition and indexes the outer level of selectedImages. It
     * is only written through setSelectedIndex.
     */
    private int selectedModuleIndex;

    /**
     * Name of the open module. It is set to null when a module reply arrives, until module 0 is
     * chosen. loadQuestions returns early on null, so a refresh in that window does nothing.
     */
    private String selectedModule;
    /**
     * Passed to questionAdapter.setDateRange together with the dates on every module load.
     */
    private String moduleFilter;
    /**
     * Starts at 2 and is handed to questionAdapter; a SET_CLEAN_DATA event replaces it.
     */
    private int cuotiTimeType = 2;
    /**
     * Built once in initDatePopup and toggled by the date button, the toolbar's left button and
     * the confirm button.
     */
    private PopupWindow datePopup;
    private View anchorView;
    /**
     * Reference to the activity window's attributes. Alpha goes to 0.6 while the date popup shows
     * and back to 1 in its dismiss listener.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Three levels: one entry per module in moduleNames order, one group per question position,
     * and the items picked for that question. loadModules drops all of it on each reply.
     */
    private List<ArrayList<ArrayList<SelectImageData>>> selectedImages = new ArrayList<>();
    private TextView submitButton;

    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;
    private RecyclerView moduleRecycler;
    private RecyclerView questionRecycler;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout moduleEmptyLayout;
    private RelativeLayout questionEmptyLayout;
    private RelativeLayout emptyHintLayout;
    private RelativeLayout loadingLayout;
    private GifView loadingGif;

    private ModuleTabAdapter moduleAdapter;
    private TextView dateRangeText;
    private TextView recommendNoneButton;
    private TextView recommendAllButton;
    private LinearLayout dateFilterButton;
    private LinearLayout printOptionsLayout;
    /**
     * Created in onCreateView on the thread that runs it, so handleMessage runs there too. Only
     * message 10214 is acted on.
     */
    private Handler uiHandler;

    /**
     * Horizontal module tabs. selectedPosition starts at -1, so no tab is highlighted until
     * setSelectedIndex is called.
     */
    private class ModuleTabAdapter extends BaseAdapter2<String> {
        private int selectedPosition = -1;

        public ModuleTabAdapter(List<String> data) {
            super(WrongQuestionFragment.this.context, R.layout.item_view_wrong_question_module, data);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, String item, int position) {
            TextView label = (TextView) holder.getView(R.id.tv_module_name);
            if (position == selectedPosition) {
                label.setTextColor(getResources().getColor(R.color.module_text_selected));
                holder.setVisibility(R.id.v_selected_indicator, View.VISIBLE);
            } else {
                label.setTextColor(getResources().getColor(R.color.module_text_normal));
                holder.setVisibility(R.id.v_selected_indicator, View.GONE);
            }
            label.setText("" + item);
        }

        @Override
        public void bindItemView(final BaseViewHolder holder, final String item, final int position) {
            holder.setViewClickListener(R.id.rl_module_item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedPosition == position) {
                        return;
                    }
                    selectedModule = item;
                    pageNo = 1;
                    setSelectedIndex(position);
                    loadQuestions(selectedModule);
                }
            });
        }

        /**
         * Also writes the outer selectedModuleIndex and empties questions. A module switch
         * therefore starts from an empty list, while the picks in selectedImages for every module
         * stay.
         */
        public void setSelectedIndex(int index) {
            selectedPosition = index;
            selectedModuleIndex = index;
            questions.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Splits the flattened picks into two kinds. An item with an empty file key becomes a question
     * entry carrying its homework id and recommended child ids. An item with a file key adds that
     * key once to the picture path list. Example: items with keys "a", "a" and empty (homeworkId
     * "h1", one child "c1") give imageKeys ["a"], one entry with ids [h1, c1], and homework [h1,
     * c1].
     */
    private void submitPrintRequest(final List<SelectImageData> selectedItems, int selectOrNot) {
        List<String> homework = new ArrayList<String>();
        List<String> imageKeys = new ArrayList<String>();
        List<CuotiSelectData> selectedQuestions = new ArrayList<CuotiSelectData>();
        for (SelectImageData selectedItem : selectedItems) {
            if (TextUtils.isEmpty(selectedItem.getFilekey())) {
                CuotiSelectData entry = new CuotiSelectData();
                entry.setKnowledgeName(selectedItem.getKnowledgeName());
                entry.setDifficultyLevel(selectedItem.getDifficultyLevel());
                entry.setType(selectedItem.getCatetype());
                entry.setErrorReason(selectedItem.getReson());
                entry.setErrorRate(selectedItem.getErrorRate());
                entry.setModuleName(selectedItem.getModuleName());
                entry.setHowDetailSortIdStr(selectedItem.getHowDetailSortIdStr());
                // Ids go into both the flat homework list and the entry's own id list, so
                // recommendQuestionIdList holds every id from every entry.
                if (!TextUtils.isEmpty(selectedItem.getHomeworkId())) {
                    homework.add(selectedItem.getHomeworkId());
                    entry.getQuestionIdList().add(selectedItem.getHomeworkId());
                }
                // An exception while reading the recommend data is caught, and the entry is still
                // added with the ids collected before it.
                try {
                    PCuotiRecommdData recommdData = selectedItem.getRecommdData();
                    if (recommdData != null) {
                        for (PCuotiRecommdData.ChildQuestionList childQuestion : recommdData.getChildQuestionList()) {
                            if (!TextUtils.isEmpty(childQuestion.getQuestionId())) {
                                homework.add(childQuestion.getQuestionId());
                                entry.getQuestionIdList().add(childQuestion.getQuestionId());
                            }
                        }
                    }
                } catch (Exception e) {
                }
                selectedQuestions.add(entry);
                continue;
            }
            // contains keeps the first-seen order and drops repeats of the same file key.
            if (!imageKeys.contains(selectedItem.getFilekey())) {
                imageKeys.add(selectedItem.getFilekey());
            }
        }

        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put("vipId", UserPrefs.getVipId());
        requestBody.put("subject", subject);
        // -1 omits recommendOption entirely. The submit button passes -1, the infulment button 0
        // and the improve button 1.
        if (selectOrNot != -1) {
            requestBody.put("recommendOption", selectOrNot);
        }
        requestBody.put("printType", "print_pdf_art".equals(printType) ? 2 : 1);
        requestBody.put("homeworkPicturePathList", imageKeys);
        requestBody.put("originQuestionList", selectedQuestions);
        requestBody.put("recommendQuestionIdList", homework);
        RetrofitClient.getInstance()
                .getApiService()
                .generateWrongQuestionPdf(UserPrefs.getToken(), AppUtil.toJsonBody(requestBody))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // On success the bus event tells other listeners to refresh the print
                        // list, and the print controls stay hidden as the click left them. A
                        // non-success status restores them through message 10214 and shows the
                        // server's message.
                        if ("success".equals(response.getStatus())) {
                            BaseEvent event = new BaseEvent("UPDATE_PRINT_LIST");
                            event.setNum(1);
                            EventBus.getDefault().post(event);
                        } else {
                            uiHandler.sendEmptyMessage(10214);
                            ToastUtils.showToast(context, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        super.accept(e);
                        // After the base error consumer runs, message 10214 brings the print
                        // controls back so the user can retry.
                        uiHandler.sendEmptyMessage(10214);
                    }
                });
    }

    /**
     * A non-empty reply replaces the contents of questions. A module switch also clears the list
     * first through setSelectedIndex.
     */
    private void loadQuestions(String module) {
        // A null or empty module name sends no request and just stops the refresh spinner and
        // loading view. This happens when refresh is pulled before any module is selected.
        if (TextUtils.isEmpty(module)) {
            swipeRefresh.setRefreshing(false);
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put("pageNo", pageNo);
        // Same type value as loadModules: 2 for "print_pdf_art", otherwise 5.
        requestBody.put("type", "print_pdf_art".equals(printType) ? 2 : 5);
        requestBody.put("pageSize", pageSize);
        requestBody.put("vipId", UserPrefs.getVipId());
        requestBody.put("subject", subject);
        requestBody.put("module", module);
        requestBody.put("beginDate", beginDate);
        requestBody.put("endDate", endDate);
        RetrofitClient.getInstance()
                .getApiService()
                .getWrongQuestionKnowledgeList(UserPrefs.getToken(), AppUtil.toJsonBody(requestBody))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // The spinner is stopped on every successful reply, including one without
                        // data.
                        swipeRefresh.setRefreshing(false);
                        if (response != null && response.getData() != null) {
                            JsonElement list = response.getData().get("list");
                            Logger.log(logTag, "getWrongQuestionKnowledgeList:" + list);
                            // An empty or missing list leaves questions as it was. After a module
                            // switch it is already empty, so the empty layout shows; after a
                            // pull-to-refresh the old rows remain.
                            if (list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0) {
                                questions.clear();
                                // A question without a group yet gets an empty one. Groups that
                                // exist are kept untouched, so earlier picks survive a reload.
                                for (JsonElement element : list.getAsJsonArray()) {
                                    PCuotiData question = gson.fromJson(element, PCuotiData.class);
                                    question.setType(2);
                                    question.setPrintType(printType);
                                    question.setModuleName(module);
                                    // Example: a module with 3 groups that now returns 5 questions
                                    // gets empty groups at positions 3 and 4. A reply of 2
                                    // questions leaves all 3 groups.
                                    if (selectedImages.get(selectedModuleIndex).size() <= questions.size()) {
                                        selectedImages.get(selectedModuleIndex).add(new ArrayList<SelectImageData>());
                                    }
                                    questions.add(question);
                                }
                                // Every question is marked selected and given the size of its
                                // group as its count, so picks made before a reload show again.
                                for (int i = 0; i < questions.size(); i++) {
                                    questions.get(i).setSelect(true);
                                    questions.get(i).setSelectCount(selectedImages.get(selectedModuleIndex).get(i).size());
                                }
                            }
                            if (questions.size() > 0) {
                                questionEmptyLayout.setVisibility(View.GONE);
                                questionRecycler.setVisibility(View.VISIBLE);
                                // Handing over the groups only when some exist keeps the adapter's
                                // earlier list for a module with none.
                                if (selectedImages.get(selectedModuleIndex).size() > 0) {
                                    questionAdapter.setSelectedImages(selectedImages.get(selectedModuleIndex));
                                }
                                questionAdapter.notifyDataSetChanged();
                            } else {
                                questionEmptyLayout.setVisibility(View.VISIBLE);
                                questionRecycler.setVisibility(View.GONE);
                            }
                        }
                        // Runs for every successful reply, including one whose data is null.
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // The loading view and spinner are both cleared on error, and the list is
                        // left as it was.
                        super.accept(e);
                        loadingLayout.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    private void loadModules() {
        // Every module load starts again from the first page.
        pageNo = PRINT_PAGE_NO;
        // The adapter is told the date range before the request, so rows bound later use the new
        // range.
        questionAdapter.setDateRange(beginDate, endDate, moduleFilter);
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put("vipId", UserPrefs.getVipId());
        requestBody.put("subject", subject);
        requestBody.put("beginDate", beginDate);
        requestBody.put("endDate", endDate);
        requestBody.put("type", "print_pdf_art".equals(printType) ? 2 : 5);
        RetrofitClient.getInstance()
                .getApiService()
                .getWrongQuestionModuleList(UserPrefs.getToken(), AppUtil.toJsonBody(requestBody))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        Logger.log(logTag, "wrongQuestionKnowModuleList:" + response.toString());
                        // Earlier module names, picks and the chosen module are dropped before
                        // every reply is applied.
                        moduleNames.clear();
                        selectedImages.clear();
                        selectedModule = null;
                        // Notifying before the null check means the tabs empty out even when the
                        // reply has no data.
                        moduleAdapter.notifyDataSetChanged();
                        if (response == null || response.getData() == null) {
                            showEmptyState();
                            return;
                        }
                        JsonElement list = response.getData().get("list");
                        if (list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0) {
                            // moduleNames and selectedImages were cleared above and are refilled
                            // together, so outer index i of selectedImages always belongs to
                            // module i. Earlier picks for all modules are dropped.
                            for (JsonElement item : list.getAsJsonArray()) {
                                selectedImages.add(new ArrayList<ArrayList<SelectImageData>>());
                                // Each list item must be an object with a string moduleName.
                                moduleNames.add(item.getAsJsonObject().get("moduleName").getAsString());
                            }
                            if (moduleNames.size() > 0) {
                                showQuestionList();
                                // Must run before loadQuestions. It sets selectedModuleIndex to 0
                                // (the value read on the next line) and clears questions, so
                                // module 0's rows are built fresh.
                                moduleAdapter.setSelectedIndex(0);
                                selectedModule = moduleNames.get(0);
                                loadQuestions(moduleNames.get(selectedModuleIndex));
                            } else {
                                showEmptyState();
                            }
                        } else {
                            showEmptyState();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        super.accept(e);
                        showEmptyState();
                    }
                });
    }

    /**
     * The wheel spans from 1 January three years before the current year to the same moment three
     * years ahead, and starts on today. Example: in year Y the range runs from 1 January of Y-3 to
     * now's date and time in Y+3.
     */
    private void setupDateWheel(DateTimeWheelView wheelView, DateTimeWheelView.OnDateSelectListener listener) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 3);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date minDate = calendar.getTime();
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 3);
        Date maxDate = calendar.getTime();
        wheelView.setMode(2);
        wheelView.setDateRange(minDate, maxDate, true);
        wheelView.setSelectedDate(new Date());
        wheelView.setSelectListener(listener);
    }

    /**
     * The infulment and improve ids belong to recommendNoneButton and recommendAllButton.
     */
    private void bindClickListeners() {
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        recommendNoneButton.setOnClickListener(this);
        recommendAllButton.setOnClickListener(this);
        dateFilterButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_date_print:
                // Toggles the popup: it opens at the bottom over the root view with the window
                // dimmed, or closes if already open.
                if (datePopup != null) {
                    if (!datePopup.isShowing()) {
                        datePopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                        windowParams.alpha = 0.6f;
                        getActivity().getWindow().setAttributes(windowParams);
                    } else {
                        datePopup.dismiss();
                    }
                }
                break;
            case R.id.tv_English:
                // Re-tapping the active tab returns early. Otherwise the three tabs' selected
                // state, text colour and background switch to this one, the subject changes, the
                // list is emptied and modules are reloaded.
                if (tabOne.isSelected()) {
                    return;
                }
                tabOne.setSelected(true);
                tabTwo.setSelected(false);
                tabThree.setSelected(false);
                subject = getString(R.string.subject_English);
                tabOne.setTextColor(getResources().getColor(R.color.white));
                tabTwo.setTextColor(getResources().getColor(R.color.text_dark_gray));
                tabThree.setTextColor(getResources().getColor(R.color.text_dark_gray));
                tabOne.setBackgroundResource(R.drawable.shape_bg_blue_circle);
                tabTwo.setBackground(null);
                tabThree.setBackground(null);
                questions.clear();
                questionAdapter.notifyDataSetChanged();
                loadModules();
                break;
            case R.id.tv_Math:
                // Same steps as the first tab, for the Math subject string.
                if (tabTwo.isSelected()) {
                    return;
                }
                tabOne.setSelected(false);
                tabTwo.setSelected(true);
                tabThree.setSelected(false);
                subject = getString(R.string.subject_Math);
                tabOne.setTextColor(getResources().getColor(R.color.text_dark_gray));
                tabTwo.setTextColor(getResources().getColor(R.color.white));
                tabThree.setTextColor(getResources().getColor(R.color.text_dark_gray));
                tabOne.setBackground(null);
                tabTwo.setBackgroundResource(R.drawable.shape_bg_blue_circle);
                tabThree.setBackground(null);
                questions.clear();
                questionAdapter.notifyDataSetChanged();
                loadModules();
                break;
            case R.id.tv_Chinese:
                // Same steps as the first tab, for the Chinese subject string.
                if (tabThree.isSelected()) {
                    return;
                }
                tabOne.setSelected(false);
                tabTwo.setSelected(false);
                tabThree.setSelected(true);
                subject = getString(R.string.subject_Chinese);
                tabOne.setTextColor(getResources().getColor(R.color.text_dark_gray));
                tabTwo.setTextColor(getResources().getColor(R.color.text_dark_gray));
                tabThree.setTextColor(getResources().getColor(R.color.white));
                tabOne.setBackground(null);
                tabTwo.setBackground(null);
                tabThree.setBackgroundResource(R.drawable.shape_bg_blue_circle);
                questions.clear();
                questionAdapter.notifyDataSetChanged();
                loadModules();
                break;
            case R.id.submit_print:
                // The button is hidden while the request runs. Message 10214 shows the controls
                // again if the request fails.
                submitButton.setVisibility(View.GONE);
                List<SelectImageData> selectedItems = new ArrayList<SelectImageData>();
                // Gathers picks from every module, not only the open one, in module then question
                // order.
                for (ArrayList<ArrayList<SelectImageData>> category : selectedImages) {
                    for (ArrayList<SelectImageData> group : category) {
                        for (SelectImageData item : group) {
                            selectedItems.add(item);
                        }
                    }
                }
                submitPrintRequest(selectedItems, -1);
                break;
            case R.id.infulment:
                // The options layout is hidden the same way, and the picks go out with
                // recommendOption 0.
                printOptionsLayout.setVisibility(View.GONE);
                selectedItems = new ArrayList<SelectImageData>();
                for (ArrayList<ArrayList<SelectImageData>> category : selectedImages) {
                    for (ArrayList<SelectImageData> group : category) {
                        for (SelectImageData item : group) {
                            selectedItems.add(item);
                        }
                    }
                }
                submitPrintRequest(selectedItems, 0);
                break;
            case R.id.improve:
                // Same as the previous case but with recommendOption 1.
                printOptionsLayout.setVisibility(View.GONE);
                selectedItems = new ArrayList<SelectImageData>();
                for (ArrayList<ArrayList<SelectImageData>> category : selectedImages) {
                    for (ArrayList<SelectImageData> group : category) {
                        for (SelectImageData item : group) {
                            selectedItems.add(item);
                        }
                    }
                }
                submitPrintRequest(selectedItems, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View rootView = inflater.inflate(R.layout.fragment_wrong_question, container, false);
        subject = getString(R.string.subject_English);
        printType = "print_pdf_art";

        initViews(rootView);
        bindClickListeners();

        // Pull-to-refresh reloads only the open module's questions; modules are not refetched.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.log(logTag, "mSwipeLayout get");
                // Refresh reloads the currently selected module.
                loadQuestions(selectedModule);
            }
        });

        // Shows the print buttons again after a failed print request
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Restores the control that matches printType, using the same choice as
                // onActivityResult when picks exist.
                if (msg.what == 10214) {
                    if ("print_pdf_art".equals(printType)) {
                        printOptionsLayout.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                    } else {
                        printOptionsLayout.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        EventBus.getDefault().register(this);

        // subject was set to the English string above, so the first tab is clicked here. Its
        // onClick runs because that tab is not yet selected, which starts loadModules.
        if (subject.equals(getString(R.string.subject_Math))) {
            tabTwo.performClick();
        } else if (subject.equals(getString(R.string.subject_Chinese))) {
            tabThree.performClick();
        } else {
            tabOne.performClick();
        }
        return rootView;
    }

    private void initViews(View rootView) {
        // The root view anchors the date popup, and the window attributes are kept so their alpha
        // can be changed and reapplied.
        anchorView = rootView;
        windowParams = getActivity().getWindow().getAttributes();

        dateRangeText = (TextView) rootView.findViewById(R.id.dates_text);
        recommendNoneButton = (TextView) rootView.findViewById(R.id.infulment);
        recommendAllButton = (TextView) rootView.findViewById(R.id.improve);
        dateFilterButton = (LinearLayout) rootView.findViewById(R.id.ll_date_print);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        loadingGif = (GifView) rootView.findViewById(R.id.loading_image);
        tabOne = (TextView) rootView.findViewById(R.id.tv_English);
        tabTwo = (TextView) rootView.findViewById(R.id.tv_Math);
        tabThree = (TextView) rootView.findViewById(R.id.tv_Chinese);
        moduleRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        questionRecycler = (RecyclerView) rootView.findViewById(R.id.rl_content);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        moduleEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        questionEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data_layout);
        emptyHintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
        printOptionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_print_show_hide);
        submitButton = (TextView) rootView.findViewById(R.id.submit_print);

        // Modules scroll horizontally as tabs; questions scroll vertically.
        moduleRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        questionRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        moduleAdapter = new ModuleTabAdapter(moduleNames);
        moduleRecycler.setAdapter(moduleAdapter);
        questions = new ArrayList<PCuotiData>();
        // The adapter holds the same questions instance, so the clear and add calls elsewhere are
        // seen after notifyDataSetChanged.
        questionAdapter = new CuotiPrintAdapter(context, questions, gson, null);
        // The time type is passed here when the views are built, and again on a clean-data event.
        questionAdapter.setTimeType(cuotiTimeType);
        questionRecycler.setAdapter(questionAdapter);

        loadingGif.setImageResource(R.drawable.loading);
        // pageNo and pageSize need values here because the first loadModules runs right after
        // initViews returns.
        pageNo = PRINT_PAGE_NO;
        pageSize = PRINT_PAGE_SIZE;
        // The range label is only filled when both dates are already known. It shows the stored
        // dotted form.
        if (!TextUtils.isEmpty(beginDate) && !TextUtils.isEmpty(endDate)) {
            dateRangeText.setText(beginDate + "    -    " + endDate);
        }

        initDatePopup();
    }

    /**
     * Builds the date popup. Exactly one of the start and end fields is selected at a time, and
     * the wheel writes its date into that field. Confirm validates both fields, stores them,
     * reloads modules and broadcasts the new range.
     */
    private void initDatePopup() {
        // Made focusable, with the root view as placeholder content until setContentView installs
        // the inflated layout below.
        datePopup = new PopupWindow(anchorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View dateView = LayoutInflater.from(context).inflate(R.layout.popup_select_date, null);
        DateTimeWheelView wheelView = (DateTimeWheelView) dateView.findViewById(R.id.popup_wheel);
        CommenToolBar toolbar = (CommenToolBar) dateView.findViewById(R.id.toolbar);
        final TextView startDateText = (TextView) dateView.findViewById(R.id.start_date);
        final TextView endDateText = (TextView) dateView.findViewById(R.id.end_date);
        final View startIndicator = dateView.findViewById(R.id.start_date_line);
        final View endIndicator = dateView.findViewById(R.id.end_date_line);
        TextView confirmButton = (TextView) dateView.findViewById(R.id.confirm);

        // The start field is selected first, so the first wheel pick fills the start date.
        startDateText.setSelected(true);
        startDateText.setSelected(true);
        endDateText.setSelected(false);
        startDateText.setTextColor(getResources().getColor(R.color.theme_color));
        endDateText.setTextColor(getResources().getColor(R.color.tab_color_normal));
        startIndicator.setBackgroundColor(getResources().getColor(R.color.theme_color));
        endIndicator.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));

        if (!TextUtils.isEmpty(beginDate)) {
            // Stored dates use dots; the popup shows them with dashes, the form the confirm check
            // parses.
            startDateText.setText(beginDate.replaceAll("\\.", "-"));
        }
        if (!TextUtils.isEmpty(endDate)) {
            endDateText.setText(endDate.replaceAll("\\.", "-"));
        }

        setupDateWheel(wheelView, new DateTimeWheelView.OnDateSelectListener() {
            @Override
            public boolean onDateSelected(Date date) {
                // yyyy-MM-dd matches the pattern the confirm button parses.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = formatter.format(date);
                Logger.log(logTag, "选中时间=" + dateStr);
                if (startDateText.isSelected()) {
                    startDateText.setText(dateStr);
                } else {
                    endDateText.setText(dateStr);
                }
                return false;
            }
        });
        datePopup.setContentView(dateView);
        // Restores full opacity however the popup closes, including back press or outside touch on
        // this focusable popup.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                getActivity().getWindow().setAttributes(windowParams);
            }
        });
        // The popup is open whenever its own toolbar can be tapped, so this branch closes it in
        // practice.
        toolbar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePopup != null) {
                    if (!datePopup.isShowing()) {
                        datePopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                        windowParams.alpha = 0.6f;
                        getActivity().getWindow().setAttributes(windowParams);
                    } else {
                        datePopup.dismiss();
                    }
                }
            }
        });
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startDateText.isSelected()) {
                    return;
                }
                startDateText.setSelected(true);
                endDateText.setSelected(false);
                startDateText.setTextColor(getResources().getColor(R.color.theme_color));
                endDateText.setTextColor(getResources().getColor(R.color.tab_color_normal));
                startIndicator.setBackgroundColor(getResources().getColor(R.color.theme_color));
                endIndicator.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));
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
                startDateText.setTextColor(getResources().getColor(R.color.tab_color_normal));
                endDateText.setTextColor(getResources().getColor(R.color.theme_color));
                startIndicator.setBackgroundColor(getResources().getColor(R.color.tab_color_normal));
                endIndicator.setBackgroundColor(getResources().getColor(R.color.theme_color));
            }
        });
        // Clears both fields. Confirm then refuses until they are filled again.
        toolbar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateText.setText("");
                endDateText.setText("");
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: start present, end present, end strictly after start, end
                // not after the current time. A start and end on the same day give equal millis
                // and are rejected.
                String startDateStr = startDateText.getText().toString();
                if (TextUtils.isEmpty(startDateStr)) {
                    ToastUtils.showToast(context, getString(R.string.please_checked_start_date));
                    return;
                }
                String endDateStr = endDateText.getText().toString();
                if (TextUtils.isEmpty(endDateStr)) {
                    ToastUtils.showToast(context, getString(R.string.selec_stat_ang_end_date));
                    return;
                }
                long startDateLong = DateUtils.parseToMillis(startDateStr, "yyyy-MM-dd");
                long endDateLong = DateUtils.parseToMillis(endDateStr, "yyyy-MM-dd");
                long currentDateLong = System.currentTimeMillis();
                if (endDateLong <= startDateLong) {
                    ToastUtils.showToast(context, getString(R.string.end_date_is_greater));
                    return;
                }
                // Compared with the current moment, so an end day later than now is refused.
                if (endDateLong > currentDateLong) {
                    ToastUtils.showToast(context, getString(R.string.end_date_not_greater));
                    return;
                }
                // Turns yyyy-MM-dd into yyyy.MM.dd, the form stored in beginDate and endDate and
                // sent to the server.
                if (startDateStr.contains("-")) {
                    startDateStr = startDateStr.replaceAll("-", ".");
                }
                if (endDateStr.contains("-")) {
                    endDateStr = endDateStr.replaceAll("-", ".");
                }
                // The popup is showing while confirm can be tapped, so this closes it and the
                // dismiss listener restores the window alpha.
                if (datePopup != null) {
                    if (!datePopup.isShowing()) {
                        datePopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                        windowParams.alpha = 0.6f;
                        getActivity().getWindow().setAttributes(windowParams);
                    } else {
                        datePopup.dismiss();
                    }
                }
                // Dates are stored before loadModules because that request reads beginDate and
                // endDate.
                beginDate = startDateStr;
                endDate = endDateStr;
                dateRangeText.setText(startDateStr + "    -    " + endDateStr);
                loadModules();
                BaseEvent event = new BaseEvent("UPDATE_CUOTI_DATE");
                // The event carries the two dotted dates joined by a dash.
                event.setObject((startDateStr + "-" + endDateStr));
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Shows the refreshable question area and hides the module empty layout.
     */
    private void showQuestionList() {
        moduleEmptyLayout.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the loading view, because every path that ends with no modules must stop it.
     */
    private void showEmptyState() {
        loadingLayout.setVisibility(View.GONE);
        moduleEmptyLayout.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(logTag, "onActivityResult  onActivityResult");
        if (requestCode == 7005 && resultCode == 7006) {
            if (data != null) {
                ArrayList<SelectImageData> selectedImageList = SSApplication.getInstance().getSelectedImages();
                int position = data.getIntExtra("parent_select_position", 0);
                boolean isRecommend = data.getBooleanExtra("select_cuoti_image_recommed", false);
                Logger.log(logTag, "onActivityResult:image:" + selectedImageList.size() + ",mSelectImageList:" + selectedImages.size());
                // When the open module has groups, the old group is cleared and then replaced by
                // the returned list if that list is non-empty. The question's count then becomes
                // the returned size.
                if (selectedImages.size() > 0 && selectedImages.get(selectedModuleIndex).size() > 0) {
                    selectedImages.get(selectedModuleIndex).get(position).clear();
                    if (selectedImageList != null && selectedImageList.size() > 0) {
                        selectedImages.get(selectedModuleIndex).set(position, selectedImageList);
                    }
                    questions.get(position).setSelect(true);
                    questions.get(position).setSelectCount(selectedImageList.size());
                    questionAdapter.setSelectedImages(selectedImages.get(selectedModuleIndex));
                } else {
                    questions.get(position).setSelectCount(0);
                    questions.get(position).setSelect(false);
                }
                // Question status becomes 2 when the result came back as recommended, otherwise 1.
                questions.get(position).setQuestionStatus(isRecommend ? 2 : 1);
                questionAdapter.notifyDataSetChanged();
            }
            // Counts picks across all modules. Any pick shows the print control that matches
            // printType; none shows the empty hint and hides both controls.
            int selectedCount = 0;
            for (ArrayList<ArrayList<SelectImageData>> category : selectedImages) {
                for (ArrayList<SelectImageData> group : category) {
                    if (group != null && group.size() > 0) {
                        selectedCount += group.size();
                    }
                }
            }
            if (selectedCount > 0) {
                emptyHintLayout.setVisibility(View.GONE);
                if ("print_pdf_art".equals(printType)) {
                    printOptionsLayout.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                } else {
                    printOptionsLayout.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                }
            } else {
                emptyHintLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                printOptionsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent busEvent) {
        Logger.log(logTag, "onBusEvent: object = " + busEvent);
        if (busEvent == null) {
            return;
        }
        if ("SET_CLEAN_DATA".equals(busEvent.getName())) {
            PrintIntentData intentData = (PrintIntentData) busEvent.getObject();
            Logger.log(logTag, "onBusEvent" + gson.toJson(intentData));
            // The event replaces the dates, time type and print type. It then resets the print
            // controls and page and reloads modules with the new values.
            beginDate = intentData.getStart_time();
            endDate = intentData.getEnd_time();
            cuotiTimeType = intentData.getCuoti_time_time();
            questionAdapter.setTimeType(cuotiTimeType);
            printType = intentData.getType();
            emptyHintLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            pageNo = PRINT_PAGE_NO;
            loadModules();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so no bus events reach this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
