/*
 * Shows a paged list of answered questions for the current member, filtered by course tab, by a
 * module picked from a popup and by an optional month range. Tab clicks, the module popup, the
 * date dialog and resetAndLoad all set shared filter fields (courseName, module, startTime,
 * endTime, dateFilterApplied, pageNo) and then call loadData. loadData posts those fields as JSON
 * and hands a "999" reply to refreshView, which fills soluteList and notifies the adapter.
 * Scrolling to the end calls loadMore, which requests the next page with the same cutoff time.
 * showEmptyView switches between the list and the empty state, and allSelected decides how much of
 * the filter UI stays visible.
 */
package com.bralavio.user.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PKnowHowData;
import com.bralavio.user.Parent.Data.PNantiSoluteData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.PullLoadMoreRecyclerView;
import com.bralavio.user.View.WheelView;
import com.bralavio.user.callback.DataCallback;
import com.bralavio.user.adapter.KnowHowAdapter;
import com.bralavio.user.adapter.PNantiSoluteAdapter;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ================================================
 * Description: 答疑解惑
 *
 * ================================================
 */
public class PNantiSoluteFragment extends Fragment implements View.OnClickListener {

    /**
     * Load-more list; pull-to-refresh is turned off in initViews, so only the bottom load-more
     * gesture triggers a request.
     */
    private PullLoadMoreRecyclerView recyclerView;
    private PNantiSoluteAdapter adapter;
    private TextView emptyText; // 数据为空的时候显示的文字布局

    /**
     * Sent to the server as a 1-based page index. It is reset to 1 before every fresh query and
     * advanced in refreshView only when a full page of 10 rows arrives.
     */
    private int pageNo = 1; // 当前页码
    /**
     * Upper bound on creation time sent with each request. It is fixed when page 1 is fetched so
     * that later pages use the same cutoff as the first.
     */
    private String maxCreateTime;

    /**
     * Passed to the adapter in initViews and only changed in place (clear and add, then
     * notifyDataSetChanged), never reassigned.
     */
    private List<PNantiSoluteData> soluteList = new ArrayList<>();
    private Context context;

    private ViewGroup listContainer;
    private ViewGroup dateFilterContainer;
    private LinearLayout emptyLayout;
    private TextView allTab;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    /**
     * The four tabs in the order all, first, second, third; selectTab walks this list to
     * unhighlight every tab but the chosen one.
     */
    private List<TextView> tabs = new ArrayList<>();

    private Gson gson;
    /**
     * Both hold "yyyy-MM" strings. They are shown in dateRangeText, but they are sent to the
     * server only once dateFilterApplied is true.
     */
    private String startTime = ""; // 查询的时间段开始时间
    private String endTime = ""; // 查询的时间段结束时间
    private TextView dateRangeText;
    private String courseName = "";
    /**
     * Module filter set by a popup pick. The all tab and resetAndLoad clear it, but switching
     * between the three course tabs keeps it.
     */
    private String module = "";
    /**
     * Module choices for the current course, refilled by loadKnowHowData and shown in the popup.
     */
    private List<PKnowHowData> knowHowList = new ArrayList<>();
    private PopupWindow popupWindow;
    private PKnowHowData selectedKnowHow;
    private View filterBar;
    private View headerView;
    private View footerView;
    private static long oneMonthTime = 155520000L;
    /**
     * Set only when the date dialog is confirmed and never cleared in this class, so once a range
     * is chosen every later list and module request carries it.
     */
    private boolean dateFilterApplied = false; // 是否已选择时间段
    /**
     * When true, showEmptyView hides the filter bar and the date picker along with the list.
     */
    private boolean allSelected = false; // 标记当前是否“全部”分页

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.p_nanti_solute_fagment_layout,
                container, false);
        // initViews needs context to build the adapter, and the date range below must be set
        // before performClick starts the first load.
        context = getActivity();
        initViews(view);
        gson = new Gson();

        Logger.log("PNantiSoluteFagment", "onCreateView: System.currentTimeMillis() - mOneMonthTime = " + (System
                .currentTimeMillis() - oneMonthTime));

        // The default range runs from the previous month to the current month, both as "yyyy-MM".
        // In the label, substring(0, 4) is the year and substring(5, 7) is the month.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM"); //格式化对象
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.MONTH, -1); //取当前日期的前一个月.
        startTime = sf.format(cal.getTime());
        endTime =
                DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM");
        String showDate = startTime.substring(0, 4) + getString(R.string.year) + startTime.substring(5,
                7) + getString(R.string.month) + "-" + endTime.substring(0, 4) + getString(R.string.year) +
                endTime.substring(5, 7) + getString(R.string.month);
        dateRangeText.setText(showDate);
        // Fires onClick for the all tab, which selects it, sets allSelected and performs the first
        // load. dateFilterApplied is still false, so that load is not limited to the range just
        // displayed.
        allTab.performClick();

        return view;
    }

    private void initViews(View view) {
        emptyText = view.findViewById(R.id.empty_text);
        recyclerView =
                view.findViewById(R.id.solute_recycler);
        listContainer = view.findViewById(R.id.list_container);
        allTab = view.findViewById(R.id.all_tab);
        firstTab = view.findViewById(R.id.first_tab);
        secondTab = view.findViewById(R.id.second_tab);
        thirdTab = view.findViewById(R.id.third_tab);
        filterBar = view.findViewById(R.id.filter_bar);
        headerView = view.findViewById(R.id.header_view);
        footerView = view.findViewById(R.id.footer_view);
        dateFilterContainer = view.findViewById(R.id.date_filter_container);
        dateRangeText = view.findViewById(R.id.date_range_text);
        emptyLayout = view.findViewById(R.id.empty_layout);

        firstTab.setSelected(false);
        secondTab.setSelected(false);
        thirdTab.setSelected(false);
        allTab.setSelected(false);
        tabs.add(allTab);
        tabs.add(firstTab);
        tabs.add(secondTab);
        tabs.add(thirdTab);
        allTab.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        dateFilterContainer.setOnClickListener(this);

        recyclerView.setLinearLayout();
        adapter = new PNantiSoluteAdapter(context, soluteList);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnable(false);

        // onRefresh is empty because pull refresh is disabled. onLoadMore fetches the page that
        // refreshView last advanced pageNo to.
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    /**
     * Gives the passed tab the selected color and background and resets all others. The isSelected
     * state set here is what pickListener reads to decide which label gets the module suffix.
     */
    private void selectTab(TextView holder) {
        holder.setSelected(true);
        holder.setTextColor(Color.parseColor("#FF6465"));
        holder.setBackground(context.getResources().getDrawable(R.drawable.tab_left_choose));

        for (TextView view : tabs) {
            if (view != holder) {
                view.setSelected(false);
                view.setTextColor(Color.parseColor("#7C819D"));
                view.setBackground(context.getResources().getDrawable(R.drawable.tab_normal));
            }
        }
    }

    /**
     * Called by the popup adapter with the picked PKnowHowData. It closes the popup, rewrites the
     * three course labels so only the selected one carries "-module", stores the module and
     * reloads page 1. courseName is not touched, so the pick narrows the course already chosen.
     */
    private DataCallback pickListener = new DataCallback() {
        @Override
        public void onEvent(int eventType, Object data) {
            Logger.log("PNantiSoluteFagment", "onResult: data = " + data);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            selectedKnowHow = (PKnowHowData) data;
            // If the all tab is selected, the labels get no suffix, yet module is still stored
            // below and sent with the next query.
            if (allTab.isSelected()) {
                firstTab.setText(getString(R.string.p_course_pozhen));
                secondTab.setText(getString(R.string.p_course_basic));
                thirdTab.setText(getString(R.string.p_course_stick));
            } else if (firstTab.isSelected()) {
                firstTab.setText(getString(R.string.p_course_pozhen) + "-" + selectedKnowHow.getModule());
                secondTab.setText(getString(R.string.p_course_basic));
                thirdTab.setText(getString(R.string.p_course_stick));
            } else if (secondTab.isSelected()) {
                firstTab.setText(getString(R.string.p_course_pozhen));
                secondTab.setText(getString(R.string.p_course_basic) + "-" + selectedKnowHow.getModule());
                thirdTab.setText(getString(R.string.p_course_stick));
            } else if (thirdTab.isSelected()) {
                firstTab.setText(getString(R.string.p_course_pozhen));
                secondTab.setText(getString(R.string.p_course_basic));
                thirdTab.setText(getString(R.string.p_course_stick) + "-" + selectedKnowHow.getModule());
            }
            module = selectedKnowHow.getModule();
            pageNo = 1;
            loadData(true, null);
        }
    };

    /**
     * Public entry point that returns to the all tab with no course or module filter and reloads
     * page 1. An applied date range is kept. The callback fires once with event 0 and null data
     * when the request finishes or fails, or when the service check below skips it.
     */
    public void resetAndLoad(DataCallback callback) {
        selectTab(allTab);
        courseName = "";
        pageNo = 1;
        module = "";
        allSelected = true;
        loadData(true, callback);
    }

    /**
     * 加载数据
     */
    private void loadData(boolean isRefresh, DataCallback callback) {
        // Without the service no request is sent. The empty view shows the not-purchased message,
        // and the callback still fires so the caller gets its completion event.
        if (!UserPrefs.isZybService()) {
            showEmptyView(true);
            emptyText.setText(getString(R.string.not_buy_zyb_activity_temp));
            if (callback != null) {
                callback.onEvent(0, null);
            }
            return;
        }

        // 刷新时清空列表，加载更多时追加
        if (isRefresh) {
            // A fresh query leaves load-more mode, so empty replies and failures show the empty
            // view again.
            loadingMore = false;
            soluteList.clear();
            adapter.notifyDataSetChanged();
        }
        Map map = new HashMap();
        // The cutoff is taken when page 1 is requested and kept for later pages.
        if (pageNo == 1 || maxCreateTime == null) {
            maxCreateTime = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        map.put("maxCreateTime", maxCreateTime);
        map.put("pageNo", pageNo);
        // Page size 10 must match the size == 10 check in refreshView, which decides whether
        // another page is requested.
        map.put("pageSize", 10);
        // Empty strings are sent for both bounds until the dialog has been confirmed.
        map.put("startTime", dateFilterApplied ? startTime : "");
        map.put("endTime", dateFilterApplied ? endTime : "");
        map.put("courseName", courseName);
        map.put("module", module);
        map.put("vipId", UserPrefs.getVipId());

        Logger.log("PNantiSoluteFagment", "initData: mPageNo = " + pageNo);
        String json = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitClient.getInstance()
                .getApiService()
                .getAnsweredProblemList(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.log("PNantiSoluteFagment", "accept: data = " + data);
                        // The load-more indicator is stopped and the callback is fired before the
                        // code is checked, so both happen for every reply. Only "999" reaches
                        // refreshView; any other code just shows the server message in a toast.
                        recyclerView.setPullLoadMoreCompleted();
                        if (callback != null) {
                            callback.onEvent(0, null);
                        }
                        String code = data.getCode();
                        if ("999".equals(code)) {
                            refreshView(isRefresh, data);
                        } else {
                            Toast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The shared ErrorConsumer handling runs first. The empty view appears
                        // only for a fresh query, so during load-more the rows already shown stay
                        // visible.
                        super.accept(throwable);
                        Logger.log("PNantiSoluteFagment", "accept: throwable = " + throwable.getMessage());
                        recyclerView.setPullLoadMoreCompleted();
                        if (callback != null) {
                            callback.onEvent(0, null);
                        }
                        if (!loadingMore)
                            showEmptyView(true);
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * True from loadMore until the next fresh query. refreshView and the error path check it so
     * that an empty or failed later page does not replace rows already on screen.
     */
    private boolean loadingMore = false;

    private void loadMore() {
        // 加载更多
        loadingMore = true;
        loadData(false, null);
    }

    /**
     * The reply's data object must hold a "list" array, and each element is parsed into
     * PNantiSoluteData and appended. A missing data object, a missing list or zero rows turns
     * load-more off and shows the empty view, unless load-more is in progress.
     */
    private void refreshView(boolean isRefresh, ApiResponse data) {
        String code = data.getCode();
        // Redraws the range label from the current startTime and endTime, so a range confirmed in
        // the dialog shows once its reply arrives.
        String showDate = startTime.substring(0, 4) + getString(R.string.year) + startTime.substring(5, 7) +
                getString(R.string.month) + "-" + endTime.substring(0, 4) + getString(R.string.year) + endTime.substring(5, 7) +
                getString(R.string.month);
        dateRangeText.setText(showDate);
        // Repeats the clear done in loadData so a refresh starts from an empty list, and also puts
        // pageNo back to 1.
        if (isRefresh) {
            soluteList.clear();
            pageNo = 1;
            adapter.notifyDataSetChanged();
        }
        if ("000".equals(code)) {
            if (!loadingMore)
                showEmptyView(true);
            return;
        }

        JsonObject jsonData = data.getData();
        if (jsonData == null) {
            recyclerView.setPushRefreshEnable(false);
            if (!loadingMore)
                showEmptyView(true);
            return;
        }
        if (jsonData.has("list")) {
            JsonArray array = jsonData.get("list").getAsJsonArray();
            if (array != null) {
                int size = array.size();
                Logger.log("PNantiSoluteFagment", "refreshView: size = " + size);
                if (size == 0) {
                    recyclerView.setPushRefreshEnable(false);
                    if (!loadingMore)
                        showEmptyView(true);
                } else {
                    showEmptyView(false);
                    // A full page of 10 rows moves pageNo from 1 to 2 and keeps load-more on,
                    // while 7 rows leave pageNo alone and turn load-more off. If the last page has
                    // exactly 10 rows, the next request returns 0 rows; that turns load-more off
                    // without showing the empty view, since loadingMore is true.
                    if (size == 10) {
                        pageNo++; // 得到的数据条数跟每页需要显示的条数相同，则可能有下页数据，页数递增且允许继续上拉刷新
                        recyclerView.setPushRefreshEnable(true);
                    } else {
                        recyclerView.setPushRefreshEnable(false);
                    }
                    for (int i = 0; i < size; i++) {
                        PNantiSoluteData pkData =
                                gson.fromJson(array.get(i),
                                        PNantiSoluteData.class);
                        soluteList.add(pkData);
                    }
                    Logger.log("PNantiSoluteFagment", "refreshView: mStartTime = " + startTime + "mEndTime = " + endTime);
                    Logger.log("PNantiSoluteFagment", "refreshView: size = " + soluteList.size());
                    adapter.notifyDataSetChanged();

                    // Only a fresh query scrolls back to the first row; appended pages keep the
                    // scroll position.
                    if (isRefresh) {
                        recyclerView.scrollToTop();
                    }
                }
            } else {
                if (!loadingMore)
                    showEmptyView(true);
            }
        } else {
            if (!loadingMore)
                showEmptyView(true);
        }
    }

    /**
     * With true, the empty layout is shown. If allSelected is set, the whole list area is hidden,
     * including the filter bar and the date picker. Otherwise the filters stay visible, so another
     * course, module or range can be picked, and only the list is hidden. With false, every view
     * is restored.
     */
    private void showEmptyView(boolean b) {
        if (b) {
            if (allSelected) {
                emptyLayout.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                filterBar.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                dateFilterContainer.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.VISIBLE);
                filterBar.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                dateFilterContainer.setVisibility(View.VISIBLE);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            filterBar.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            dateFilterContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each course tab sets courseName to its localized name, resets paging, reloads, and fetches
     * the module list, whose reply opens the popup. The all tab clears both course and module and
     * fetches no modules. The date area opens the range dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_tab:
                selectTab(firstTab);
                courseName = getString(R.string.p_course_pozhen);
                allSelected = false;
                pageNo = 1;
                loadData(true, null);
                loadKnowHowData();
                break;
            case R.id.second_tab:
                allSelected = false;
                selectTab(secondTab);
                courseName = getString(R.string.p_course_basic);
                pageNo = 1;
                loadData(true, null);
                loadKnowHowData();
                break;
            case R.id.third_tab:
                allSelected = false;
                selectTab(thirdTab);
                courseName = getString(R.string.p_course_stick);
                pageNo = 1;
                loadData(true, null);
                loadKnowHowData();
                break;
            case R.id.all_tab:
                selectTab(allTab);
                courseName = "";
                pageNo = 1;
                module = "";
                allSelected = true;
                loadData(true, null);
                break;
            case R.id.date_filter_container:
                // allSelected is cleared before the dialog opens, even if the dialog is then
                // cancelled, so a later empty result keeps the filter bar visible.
                allSelected = false;
                showYearPickDialog();
                break;
        }
    }

    /**
     * Requests the module list for the current course and date filter, without paging fields.
     * knowHowList is emptied first. A reply with a list array fills it and opens the popup; an
     * error, code "000" or a missing data object or list leaves it empty and opens nothing.
     */
    private void loadKnowHowData() {
        knowHowList.clear();
        Map map = new HashMap();
        map.put("startTime", dateFilterApplied ? startTime : "");
        map.put("endTime", dateFilterApplied ? endTime : "");
        map.put("courseName", courseName);
        map.put("vipId", UserPrefs.getVipId());

        Logger.log("PNantiSoluteFagment", "initData: mPageNo = " + pageNo);
        String json = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitClient.getInstance()
                .getApiService()
                .getAnsweredProblemKnowHow(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.log("PNantiSoluteFagment", "initKnowHowData: data = " + data);
                        String code = data.getCode();
                        if ("000".equals(code)) {
                            return;
                        }

                        JsonObject jsonData = data.getData();
                        if (jsonData == null) {
                            return;
                        }

                        if (jsonData.has("list")) {
                            JsonArray array = jsonData.get("list").getAsJsonArray();
                            if (array != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    PKnowHowData pkData =
                                            gson.fromJson(array.get(i),
                                                    PKnowHowData.class);
                                    knowHowList.add(pkData);
                                }
                                showKnowHowPopup();
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.log("PNantiSoluteFagment", "accept: throwable = " + throwable.getMessage());

                    }
                });
    }

    /**
     * Works as a toggle: if the popup is already open, it is only closed. With no modules, it
     * reloads page 1 instead. Otherwise a new popup is built each time and anchored below
     * filterBar, and the focusable flag together with outside touch lets a tap outside close it.
     */
    private void showKnowHowPopup() {
        Logger.log("PNantiSoluteFagment", "showPickDialog: ");
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (knowHowList == null || knowHowList.isEmpty()) {
                pageNo = 1;
                loadData(true, null);
                return;
            }
            View popupView = LayoutInflater.from(context)
                    .inflate(R.layout.pop_know_how_layout, null);
            RecyclerView knowHowRecycler = popupView.findViewById(R.id.know_how_recycler);
            KnowHowAdapter adapter = new KnowHowAdapter(context, knowHowList);
            // The pick callback closes this popup and applies the module filter.
            adapter.setListener(pickListener);
            knowHowRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                    false));
            knowHowRecycler.setAdapter(adapter);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(filterBar);
        }
    }

    private AlertDialog yearDialog = null;

    /**
     * Shows a bottom dialog with four wheels (start year, start month, end year, end month),
     * preset from the current startTime and endTime. Confirm checks that the start is earlier than
     * the end, stores both as "yyyy-MM", turns the date filter on and reloads page 1. Cancel only
     * closes the dialog.
     */
    private void showYearPickDialog() {
        Logger.log("PNantiSoluteFagment", "showYearPickDialog: ");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.customBottomDialog);

        View yearPickView = LayoutInflater.from(context).inflate(R.layout.dialog_record_graph_pick, null);
        final WheelView fromYearWheel = yearPickView.findViewById(R.id.year);
        final WheelView fromMonthWheel = yearPickView.findViewById(R.id.month1);
        final WheelView toYearWheel = yearPickView.findViewById(R.id.year2);
        final WheelView toMonthWheel = yearPickView.findViewById(R.id.month2);
        TextView cancel = yearPickView.findViewById(R.id.cancel);
        TextView confirm = yearPickView.findViewById(R.id.confirm);
        List<String> years = fromYearWheel.getYearsUntilNow();
        List months = fromYearWheel.getMonthList();
        List<String> endYears = fromYearWheel.getYearsUntilNow();
        List endMonths = fromYearWheel.getMonthList();
        fromYearWheel.setDatas(years);
        fromMonthWheel.setDatas(months);
        toYearWheel.setDatas(endYears);
        toMonthWheel.setDatas(endMonths);
        // Each wheel is set two positions before the value's index in its list, wrapping to the
        // end. For a list of 10 items, index 5 gives item 3, index 0 gives item 8 and index 1
        // gives item 9.
        int bench = years.indexOf(startTime.substring(0, 4));
        int yearIndex;
        if (bench == 0) {
            yearIndex = years.size() - 2;
        } else if (bench == 1) {
            yearIndex = years.size() - 1;
        } else {
            yearIndex = bench - 2;
        }
        int endYearBench = endYears.indexOf(endTime.substring(0, 4));
        int endYearIndex;
        if (endYearBench == 0) {
            endYearIndex = endYears.size();
            endYearIndex = endYearIndex - 2;
        } else if (endYearBench == 1) {
            endYearIndex = endYears.size() - 1;
        } else {
            endYearIndex = endYearBench - 2;
        }
        // Month items are matched as the two-digit month followed by the month suffix string, then
        // shifted two back the same way.
        int monthBench = months.indexOf(startTime.substring(5, 7) + getString(R.string.month));
        int monthIndex;
        if (monthBench == 0) {
            monthIndex = months.size();
            monthIndex = monthIndex - 2;
        } else if (monthBench == 1) {
            monthIndex = months.size() - 1;
        } else {
            monthIndex = monthBench - 2;
        }
        int endMonthBench = endMonths.indexOf(endTime.substring(5, 7) + getString(R.string.month));
        int endMonthIndex;
        if (endMonthBench == 0) {
            endMonthIndex = endMonths.size();
            endMonthIndex = endMonthIndex - 2;
        } else if (endMonthBench == 1) {
            endMonthIndex = endMonths.size() - 1;
        } else {
            endMonthIndex = endMonthBench - 2;
        }
        Logger.log("PNantiSoluteFagment", "showYearPickDialog: index = " + yearIndex);
        fromYearWheel.setCurrentItem(yearIndex);
        toYearWheel.setCurrentItem(endYearIndex);
        fromMonthWheel.setCurrentItem(monthIndex);
        toMonthWheel.setCurrentItem(endMonthIndex);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // yearDialog is assigned right after these listeners are created and before the
                // dialog is shown, so it is set when a click arrives.
                yearDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mFromYear = fromYearWheel.getCurentItemStr();
                String mFromMonth = fromMonthWheel.getCurentItemStr();
                // Drops the last character of the wheel text, the month suffix, leaving the
                // two-digit month used in "yyyy-MM".
                mFromMonth = mFromMonth.substring(0, mFromMonth.length() - 1);
                String mToYear = toYearWheel.getCurentItemStr();
                String mToMonth = toMonthWheel.getCurentItemStr();
                mToMonth = mToMonth.substring(0, mToMonth.length() - 1);
                Logger.log("PNantiSoluteFagment", "onClick: mFromYear = " + mFromYear + "mFromMonth = " + mFromMonth + "mToYear = " + mToYear +
                        "mToMonth = " + mToMonth);
                // Rejects a start that is not strictly before the end. In the same year, start
                // month 05 with end month 05 fails, and so does 06 with 05. The dialog stays open
                // after the toast.
                if (Integer.parseInt(mFromYear) > Integer.parseInt(mToYear) || (Integer.parseInt(mFromYear) == Integer
                        .parseInt(mToYear) && Integer.parseInt(mFromMonth) >= Integer.parseInt(mToMonth))) {
                    Toast.makeText(context, getString(R.string.wrong_time_format), Toast.LENGTH_SHORT).show();
                    return;
                }
                startTime = mFromYear + "-" + mFromMonth;
                endTime = mToYear + "-" + mToMonth;
                Logger.log("PNantiSoluteFagment", "mStartTime = " + startTime + "mEndTime = " + endTime);
                // The list is emptied here, and again by the refresh in loadData, before the new
                // range's results arrive.
                soluteList.clear();
                pageNo = 1;
                dateFilterApplied = true;
                loadData(true, null);
                yearDialog.dismiss();
            }
        });

        builder.setView(yearPickView); // 设置弹出框加载的布局
        yearDialog = builder.create();
        yearDialog.show();
        // Window settings are applied after show(). The dialog spans the full display width, is
        // 254 dp tall and sits at the bottom of the screen.
        Window window = yearDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();//设置宽度
        wl.height = DisplayUtils.dp2px(context, 254.0F);//设置高度
        window.setAttributes(wl);
    }
}
