/*
 * Shows a month calendar of scheduled classes for the bizId passed in the Intent, with the time
 * slots of the selected day listed underneath. onCreate builds the views, points the year-month
 * wheel at the current month, then fetches that month through requestSchedule. Picking another
 * month on the wheel sets queryTime to that month's first day and fetches again. handleSchedule
 * turns each response into coursePlans and colored day marks on MonthDateView, and renderCourses
 * draws the slots for selectedDate from coursePlans. Tapping a day only changes selectedDate and
 * redraws from the cached coursePlans, without a new request.
 */
package com.bralavio.user.Parent.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.bralavio.user.Parent.Data.CourseData;
import com.bralavio.user.Parent.Data.PCoursePlanData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.HorizontalWheelView;
import com.bralavio.user.View.MonthDateView;

import io.reactivex.functions.Consumer;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PClassScheduleActivity extends BaseActivity {

    private MonthDateView monthView;
    private FlexboxLayout flexLayout;
    private HorizontalWheelView yearMonthWheel;
    /**
     * The day whose course slots are listed, as yyyy-MM-dd. It must match
     * PCoursePlanData.getDate() exactly for renderCourses to find a plan.
     */
    private String selectedDate;
    /**
     * Holds the plans of the last fetched month. handleSchedule replaces it on every response, and
     * renderCourses reads it on each day tap.
     */
    private List<PCoursePlanData> coursePlans = new ArrayList<>();
    /**
     * The first day of the month to fetch, in the form yyyy-MM-01.
     */
    private String queryTime;
    private String bizId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_schedule);
        // initView must run before resetYearMonth, because resetYearMonth uses the yearMonthWheel
        // that initView looks up.
        initView();
        resetYearMonth();
        bizId = getIntent().getStringExtra("bizId");
        selectedDate = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Moving to day 1 gives the month's first day; for example, a 17th becomes day 01. The
        // request then covers the whole current month.
        c.set(Calendar.DATE, 1);
        queryTime = DateUtils.formatTime(c.getTimeInMillis(), "yyyy-MM-dd");
        requestSchedule();
    }

    private void requestSchedule() {
        Logger.info("PClassScheduleActivity", "initData: mQueryTime = " + queryTime);
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("time", queryTime);
        queryMap.put("bizId", bizId);
        String json = new Gson().toJson(queryMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitClient.getInstance()
                .getApiService()
                .getCourseTimeTable(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {

                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.debug("PClassScheduleActivity"
                                , "initOne2OneData data = " + data);
                        handleSchedule(data);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        super.accept(e);
                        Logger.error("PClassScheduleActivity", "accept:e =  " + e.getMessage());
                        // On a network failure the error message is shown as a toast, and the
                        // calendar keeps whatever the last response drew.
                        Toast.makeText(PClassScheduleActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initView() {
        CommenToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setTitleText(getResources().getString(R.string.pclass_arrangement));
        ((LinearLayout) findViewById(R.id.calendar_container)).setVisibility(View.VISIBLE);
        monthView = (MonthDateView) findViewById(R.id.monthDateView);
        flexLayout = (FlexboxLayout) findViewById(R.id.courseContainer);
        yearMonthWheel = (HorizontalWheelView) findViewById(R.id.wheelView_date);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based and is passed through unchanged. This is the same form
        // onSelect produces with month - 1.
        monthView.setSelectedDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        monthView.invalidate();
        monthView.setDealClick(true);
        monthView.setWheelView(yearMonthWheel);
        monthView.invalidate();
        yearMonthWheel.setOnSelectListener(new HorizontalWheelView.OnSelectListener() {
            @Override
            public void onSelect(int id, String item) {
                String timeStr = yearMonthWheel.getCurentItemStr();
                // Both item and the wheel's current string are parsed by position: the year is
                // characters 0–3 and the two-digit month is characters 5–6. This fits
                // resetYearMonth's entries only when R.string.calendar_year is a single character.
                String year = item.substring(0, 4);
                String month = item.substring(5, 7);
                Logger.info("PClassScheduleActivity", "onSelect: timeStr = " + timeStr);
                // The fetch starts from the first of the chosen month; for example, an entry for
                // month 03 gives a queryTime ending in -03-01.
                queryTime = timeStr.substring(0, 4)
                        + "-"
                        + timeStr.substring(5, 7)
                        + "-01";
                requestSchedule();
                monthView.setSelectedDate(Integer.parseInt(year), Integer.parseInt(month) - 1, 999);
                monthView.invalidate();
                Logger.info("PClassScheduleActivity", "onSelect year = " + year + "month = " + month);
            }
        });

        monthView = (MonthDateView) findViewById(R.id.monthDateView);
        monthView.setDateClick(new MonthDateView.DateSelectListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                String timeStr = yearMonthWheel.getCurentItemStr();
                String strYear = timeStr.substring(0, 4);
                String strMonth = timeStr.substring(5, 7);
                // The day is padded so it matches the yyyy-MM-dd dates in the plans; for example,
                // 5 becomes 05. Year and month come from the wheel, not from the callback's
                // arguments.
                String strDay = String.format("%02d", day);
                Logger.info("PClassScheduleActivity", "onClickOnDate year = " + strYear + "month = " + strMonth + "day = " + day);
                selectedDate = strYear + "-" + strMonth + "-" + strDay;
                // No request is made here. The slots are drawn from the coursePlans already
                // fetched for the shown month.
                renderCourses(coursePlans, flexLayout);
            }
        });
    }

    private void handleSchedule(ApiResponse apiResponse) {
        JsonObject jsonObject = apiResponse.getData();
        // Everything from the previous month is cleared first, so a response without data leaves
        // an empty calendar rather than stale marks or slots.
        coursePlans = new ArrayList<>();
        flexLayout.removeAllViews();
        monthView.setMarkLists(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
        if (jsonObject == null) {
            return;
        }
        if (!jsonObject.has("list")) {
            return;
        }
        JsonArray listArray = jsonObject.get("list").getAsJsonArray();
        // A missing or empty list leaves the month cleared, with no marks and no coursePlans.
        if (listArray != null && listArray.size() > 0) {
            List<String> rest = new ArrayList<>();
            List<String> attend = new ArrayList<>();
            List<String> absent = new ArrayList<>();
            Gson gson = new Gson();
            coursePlans = new ArrayList<>();
            for (int i = 0; i < listArray.size(); i++) {
                JsonElement elem = listArray.get(i);
                PCoursePlanData coursePlan = gson.fromJson(elem.getAsJsonObject(), PCoursePlanData.class);
                if (coursePlan != null) {
                    coursePlans.add(coursePlan);
                    // Type 1 days are marked as rest, 2 as absent and 3 as attended. Plans of any
                    // other type are kept in coursePlans but get no mark.
                    if (coursePlan.getType() == 1) {
                        rest.add(coursePlan.getDate());
                    } else if (coursePlan.getType() == 2) {
                        absent.add(coursePlan.getDate());
                    } else if (coursePlan.getType() == 3) {
                        attend.add(coursePlan.getDate());
                    }
                }
            }
            monthView.setMarkColors(Color.parseColor("#FF6465"), Color.parseColor("#46C390"), Color.parseColor("#DADEEB"));
            // The lists are passed in the order absent, attend, rest, which matches the order of
            // the three colors set just before.
            monthView.setMarkLists(absent, attend, rest);
            // Redraws the slots for selectedDate, which on the first load is today.
            renderCourses(coursePlans, flexLayout);
        }
    }

    private void renderCourses(List<PCoursePlanData> coursePlans, FlexboxLayout flexLayout) {
        flexLayout.removeAllViews();
        PCoursePlanData data = null;
        // Only the first plan whose date equals selectedDate is used.
        for (PCoursePlanData courseData : coursePlans) {
            if (courseData.getDate().equals(selectedDate)) {
                data = courseData;
                break;
            }
        }

        if (data == null) {
            return;
        }

        JsonElement element = data.getCourses();

        // A day whose courses value is missing or not a JSON array shows no slots.
        if (element == null || !element.isJsonArray()) {
            return;
        }

        JsonArray coursesArray = element.getAsJsonArray();
        for (int i = 0; i < coursesArray.size(); i++) {
            final TextView textView = new TextView(this);
            CourseData courseData = BaseActivity.gson.fromJson(coursesArray.get(i), CourseData.class);
            // Each slot is shown as startTime-endTime in a chip with 20dp horizontal padding.
            String text = courseData.getStartTime() + "-" + courseData.getEndTime();
            textView.setText(text);
            textView.setBackground(getResources().getDrawable(R.drawable.class_schedule_time_bg));
            textView.setTextColor(Color.parseColor("#7C819D"));
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DisplayUtils.dp2px(this, 20), 0 ,  DisplayUtils.dp2px(this, 20), 0);
            // The chip is added with wrap-content width and a fixed height of 31dp.
            flexLayout.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(this, 31));
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            // The margins are set on the params the layout created for the child, giving 10dp
            // above and 10dp to the right of each chip.
            if (params instanceof FlexboxLayout.LayoutParams) {
                FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) params;
                layoutParams.setMargins(0, DisplayUtils.dp2px(this, 10), DisplayUtils.dp2px(this, 10), 0);
            }
        }
    }

    private void resetYearMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( System.currentTimeMillis());
        // Calendar.MONTH is zero-based, so adding 1 gives the month number used in the wheel's
        // text; for example, 0 becomes 01 after formatting.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        Logger.info("PClassScheduleActivity", "resetYearMonthView: month = " + month);
        List<String> yearMonth = yearMonthWheel.createYearMonthList();
        yearMonthWheel.setDatas(yearMonth);
        // The month, formatted to two digits, must give an entry of createYearMonthList.
        String strMonth = String.format("%02d", month) + getString(R.string.month);
        String strYear = Integer.toString(year) + getString(R.string.calendar_year);
        // If the built text is not in the list, indexOf returns -1, and that value is what
        // setCurrentItem receives.
        yearMonthWheel.setCurrentItem(yearMonth.indexOf(strYear + strMonth));
    }
}
