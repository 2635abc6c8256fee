/*
 * Lets a parent pick a month and day on a calendar, see that day's lesson time slots, and ask for
 * a lesson to move to a new date and start time. Moving the horizontal month wheel sets
 * monthStartTime and calls loadCourseData. Its response goes to handleCourseList, which fills
 * coursePlans and the coloured day marks. Tapping a day sets selectedDate, and showCourses redraws
 * the slot chips from the cached coursePlans. Tapping a status-1 chip opens the change dialog,
 * whose OK button builds currentPlanTime and calls submitChangeClass with the tab reason and the
 * oldPlanTime from the intent.
 */
package com.bralavio.user.Parent.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.ApiResponse;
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
import com.bralavio.user.View.WheelView;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PChangeClassActivity extends BaseActivity {

    private static final String TAG = "PChangeClassActivity";

    private MonthDateView monthDateView;
    private HorizontalWheelView wheelView;
    /**
     * Day whose slots are shown, kept as yyyy-MM-dd so showCourses can compare it by string
     * equality with PCoursePlanData.getDate().
     */
    private String selectedDate;
    private FlexboxLayout flexboxLayout;
    /**
     * Plans of the month last loaded; handleCourseList replaces the whole list, and showCourses
     * reads it whenever a day is tapped, without a new request.
     */
    private List<PCoursePlanData> coursePlans = new ArrayList<>();
    /**
     * Kept as a field so the dialog's cancel and OK listeners can dismiss it.
     */
    private Dialog changeDialog;
    /**
     * First day of the displayed month (yyyy-MM-01), sent as the time parameter of the timetable
     * request.
     */
    private String monthStartTime;
    /**
     * Text of the last tapped reason tab; it stays set across dialogs, and submitChangeClass uses
     * the other_reason string when it is empty.
     */
    private String adjustReason;
    private String courseId;
    /**
     * New start time built by the dialog's OK button, formatted yyyy-MM-dd HH:mm:00.
     */
    private String currentPlanTime;
    /**
     * Start time of the lesson being moved, read from the intent; submitChangeClass cuts it to
     * minutes and appends seconds.
     */
    private String oldPlanTime;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_change_class);
        // initViews must run first because resetYearMonthView uses the wheelView that it looks up.
        initViews();
        resetYearMonthView();

        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        oldPlanTime = intent.getStringExtra("oldPlanTime");
        // Both dates start from the current moment, so the first load shows this month and today's
        // slots.
        selectedDate = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Moving to day 1 gives the month start that the timetable request is sent with.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        monthStartTime = DateUtils.formatTime(cal.getTimeInMillis(), "yyyy-MM-dd");
        loadCourseData();
    }

    private void initViews() {
        CommenToolBar toolBar = findViewById(R.id.change_class_tool_bar);
        monthDateView = findViewById(R.id.monthDateView);
        flexboxLayout = findViewById(R.id.flexbox_layout);
        wheelView = findViewById(R.id.wheelView);

        // Preselects today in the calendar; Calendar.MONTH is 0-based, which matches the month - 1
        // passed to setSelectedDate in the wheel listener below.
        final Calendar calendar = Calendar.getInstance();
        monthDateView.setSelectedDate(calendar.get(Calendar.YEAR),
                (calendar.get(Calendar.MONTH)), calendar.get(Calendar.DAY_OF_MONTH));
        monthDateView.invalidate();
        monthDateView.setDealClick(true);

        monthDateView.setWheelView(wheelView);
        monthDateView.invalidate();
        wheelView.setOnSelectListener(new HorizontalWheelView.OnSelectListener() {
            @Override public void onSelect(int position, String item) {
                String timeStr = wheelView.getCurentItemStr();
                // The year is taken from characters 0–3 of the label and the two-digit month from
                // 5–6, the layout of the labels that resetYearMonthView matches.
                String year = item.substring(0, 4);
                String month = item.substring(5, 7);
                Logger.info(TAG, "onSelect: timeStr = " + timeStr);
                monthStartTime = timeStr.substring(0, 4) + "-" + timeStr.substring(5, 7) + "-" + "01";
                loadCourseData();
                // Passes 999 as the day; submitChangeClass refuses to send while getmSelDay() has
                // three or more digits.
                monthDateView.setSelectedDate(Integer.parseInt(year), Integer.parseInt(month) - 1, 999);
                monthDateView.invalidate();
                Logger.info(TAG, "onSelect year = " + year + "month = " + month);
            }
        });

        monthDateView = findViewById(R.id.monthDateView);
        monthDateView.setDateClick(new MonthDateView.DateSelectListener() {
            @Override public void onDateSelected(int year, int month, int day) {
                // The year and month come from the wheel, not from the callback's arguments, and
                // the tapped day is zero-padded (day 5 becomes "05") so selectedDate matches plan
                // dates.
                String timeStr = wheelView.getCurentItemStr();
                String years = timeStr.substring(0, 4);
                String months = timeStr.substring(5, 7);
                String days = String.format("%02d", day);
                Logger.info(TAG, "onClickOnDate year = " + years + "month = " + months + "day = " + day);
                selectedDate = years + "-" + months + "-" + days;
                // Redraws from the cached month data, with no network call.
                showCourses(coursePlans, flexboxLayout);
            }
        });
    }

    private void loadCourseData() {

        // JSON body of bizId (the course id from the intent) and the month start, sent with the
        // stored token.
        Map<String, Object> map = new HashMap<>();
        map.put("bizId", courseId);
        map.put("time", monthStartTime);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        // The transformer delivers the result on the main thread, so handleCourseList can update
        // views directly.
        RetrofitClient.getInstance().getApiService().getCourseTimeTable(UserPrefs.getToken(), body).compose(RetrofitClient
                .ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override public void accept(ApiResponse data) throws Exception {
                Logger.debug(TAG, "initData data = " + data);
                handleCourseList(data);
            }
        }, new ErrorConsumer() {
            @Override public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                Toast.makeText(PChangeClassActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses data.list into PCoursePlanData objects and groups their dates by type for the
     * calendar marks.
     */
    private void handleCourseList(ApiResponse data) {
        JsonObject b = data.getData();
        // A missing data object, a missing list or an empty array returns before coursePlans is
        // replaced, so the marks and slots stay as they were.
        if (b == null) return;
        if (!b.has("list")) return;
        JsonArray array = b
                .get("list")
                .getAsJsonArray();
        if (array == null || array.size() <= 0) return;

        List<String> blue = new ArrayList<>();
        List<String> gray = new ArrayList<>();
        List<String> leave = new ArrayList<>();
        Gson gson = new Gson();
        coursePlans = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            PCoursePlanData planData = gson.fromJson(array
                    .get(i)
                    .getAsJsonObject(), PCoursePlanData.class);
            // Null entries are skipped and never reach the mark lists.
            if (planData != null) {
                coursePlans.add(planData);
            } else {
                continue;
            }
            // Type 1 dates go to leave, type 2 to blue and type 3 to gray; any other type stays in
            // coursePlans but gets no mark.
            if (planData.getType() == 1) {
                leave.add(planData.getDate());
            } else if (planData.getType() == 2) {
                blue.add(planData.getDate());
            } else if (planData.getType() == 3) {
                gray.add(planData.getDate());
            }
        }

        monthDateView.setMarkColors(Color.parseColor("#FF6465"), Color.parseColor("#46C390"), Color.parseColor("#DADEEB"));
        monthDateView.setMarkLists(blue, gray, leave);
        // Refreshes the slots for selectedDate, so the new month's data shows at once if that date
        // is in it.
        showCourses(coursePlans, flexboxLayout);
    }

    /**
     * Fills the month wheel from createYearMonthList and centres it on the current month by
     * rebuilding its label: the four-digit year, the year string, the two-digit month, then the
     * month string.
     */
    private void resetYearMonthView() {

        Calendar c = Calendar.getInstance();
        long time = System.currentTimeMillis();
        c.setTimeInMillis(time);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        Logger.info(TAG, "resetYearMonthView: month = " + month);

        List<String> items = wheelView.createYearMonthList();
        wheelView.setDatas(items);
        String monthStr = String.format("%02d", month);
        monthStr = monthStr + getString(R.string.month);
        String yeaStr = Integer.toString(year) + getString(R.string.year);
        wheelView.setCurrentItem(items.indexOf(yeaStr + monthStr));
    }

    /**
     * Shows one chip for each lesson of the first plan dated selectedDate.
     */
    private void showCourses(List<PCoursePlanData> coursePlans, FlexboxLayout flexboxLayout) {

        // Cleared before the lookup so a day without a plan shows no chips.
        flexboxLayout.removeAllViews();

        PCoursePlanData planData = null;
        for (PCoursePlanData coursePlanData : coursePlans) {
            if (coursePlanData.getDate().equals(selectedDate)) {
                planData = coursePlanData;
                break;
            }
        }

        if (planData == null) return;

        List<TextView> courseViews = new ArrayList<>();
        JsonElement courses = planData.getCourses();
        if (courses != null && courses.isJsonArray()) {
            JsonArray jsonArray = courses.getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                TextView courseText = new TextView(this);
                CourseData course = gson.fromJson(jsonArray.get(i), CourseData.class);
                courseText.setText(course.getStartTime() + "-" + course.getEndTime());
                // Status 1 lessons get the highlighted style and a click that opens the change
                // dialog; lessons with any other status are drawn muted and do nothing on tap.
                if (course.getStatus() == 1) {
                    courseText.setBackground(getResources().getDrawable(R.drawable.selector_course_pos));
                    courseText.setTextColor(Color.parseColor("#FF6465"));
                    courseText.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            showChangeDialog(course);
                        }
                    });
                } else {
                    courseText.setBackground(getResources().getDrawable(R.drawable.selector_course_neg));
                    courseText.setTextColor(Color.parseColor("#7C819D"));
                }
                courseViews.add(courseText);

                courseText.setTextSize(12);
                courseText.setGravity(Gravity.CENTER);
                courseText.setPadding(DisplayUtils.dp2px(this, 20), 0, DisplayUtils
                        .dp2px(this, 20), 0);
                // Each chip is wrap-content wide and a fixed 31dp high.
                flexboxLayout.addView(courseText, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils
                        .dp2px(this, 31));
                // addView has built FlexboxLayout params by this point, so the margins are set
                // after adding: 10dp above and 10dp to the right of each chip, which gives the row
                // and column gaps.
                if (courseText.getLayoutParams() instanceof FlexboxLayout.LayoutParams) {
                    FlexboxLayout.LayoutParams lp = (FlexboxLayout.LayoutParams) courseText.getLayoutParams();
                    lp.setMargins(0, DisplayUtils.dp2px(this, 10), DisplayUtils
                            .dp2px(this, 10), 0);
                }
            }
        }
    }

    /**
     * Inflates dialog_change_class, wires its widgets before the dialog is created, and stores the
     * dialog in changeDialog.
     */
    private void showChangeDialog(CourseData course) {
        Logger.info(TAG, "showYearPickDialog: ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_class, null);
        setupChangeDialog(view, course);
        builder.setView(view);
        changeDialog = builder.create();
        // Touches outside the dialog don't close it; the cancel button dismisses it.
        changeDialog.setCanceledOnTouchOutside(false);
        changeDialog.show();
        // Once the dialog is shown, its window is set to wrap its content, dim the screen behind
        // it to 0.5 and pad 12dp at each side.
        Window window = changeDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.5f;
        window.getDecorView().setPadding(DisplayUtils.dp2px(this, 12), 0, DisplayUtils
                .dp2px(this, 12), 0);
        window.setAttributes(params);
    }

    /**
     * Wires the reason tabs, the date wheels, and the start and end time wheels, then the OK
     * handler that checks the chosen time and submits it.
     */
    private void setupChangeDialog(View view, CourseData course) {
        WheelView wheelPickerYears = view.findViewById(R.id.wheel_picker_years);
        WheelView wheelPickerMonths = view.findViewById(R.id.wheel_picker_months);
        WheelView wheelPickerDay = view.findViewById(R.id.wheel_picker_day);
        WheelView wheelPickerFrom = view.findViewById(R.id.wheel_picker_from);
        WheelView wheelPickerTo = view.findViewById(R.id.wheel_picker_to);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        final TextView leftTab = view.findViewById(R.id.tv_left_tab);
        final TextView rightTab = view.findViewById(R.id.tv_right_tab);

        // The end wheel can't be moved by hand; it follows the start wheel through the listener
        // below.
        wheelPickerTo.setCanMove(false);

        // Each tab highlights itself, dims the other tab and stores its own text as adjustReason.
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                switchTabStyle(leftTab, rightTab);
                adjustReason = leftTab.getText()
                        .toString();
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                switchTabStyle(rightTab, leftTab);
                adjustReason = rightTab.getText()
                        .toString();
            }
        });

        final List<String> years = wheelPickerYears.getYearsPlusNext();
        final List<String> months = getMonths();
        // The days start as those of the current month; the year and month listeners replace them.
        List<String> days = getDaysOfMonth(System.currentTimeMillis());
        final List<String> fromTimes = getTimeSlots();
        // Both time lists have 24 entries, so the same index gives an end time two hours after the
        // start; index 0, for example, pairs 08:00 with 10:00.
        final List<String> toTimes = getHalfHourTimes();

        wheelPickerYears.setDatas(years);
        wheelPickerMonths.setDatas(months);
        wheelPickerDay.setDatas(days);
        wheelPickerFrom.setDatas(fromTimes);
        wheelPickerTo.setDatas(toTimes);

        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DATE);
        Logger.info(TAG, "showChangeClassDialog:year =  " + y + "month = " + m + "day = " + d);
        // Preselects today through getWheelIndex, which maps list positions to the wheel's own
        // positions.
        wheelPickerYears.setCurrentItem(getWheelIndex(years, Integer.toString(y)));
        wheelPickerMonths.setCurrentItem(getWheelIndex(months, String.format("%02d", m)));
        wheelPickerDay.setCurrentItem(getWheelIndex(days, String.format("%02d", d)));

        wheelPickerFrom.setOnSelectListener(new WheelView.ItemSelectListener() {
            @Override public void onItemSelected(int index, String item) {
                int size = toTimes.size();
                int offset = size - index;
                if (index >= size) {
                    index = Math.abs(offset);
                }
                // The end wheel is set to the start wheel's index.
                wheelPickerTo.setCurrentItem(index);
            }
        });

        // Day 0 of the (0-based) month after the selected one is the last day of the selected month.
        wheelPickerYears.setOnSelectListener(new WheelView.ItemSelectListener() {
            @Override public void onItemSelected(int index, String item) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(years.get(wheelPickerYears.getCenterItem())), Integer.parseInt(months
                        .get(wheelPickerMonths.getCenterItem())), 0);
                List<String> daysOfMonths = getDaysOfMonth(calendar.getTimeInMillis());
                wheelPickerDay.setDatas(daysOfMonths);
            }
        });
        wheelPickerMonths.setOnSelectListener(new WheelView.ItemSelectListener() {
            @Override public void onItemSelected(int index, String item) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(years.get(wheelPickerYears.getCenterItem())), Integer.parseInt(months
                        .get(wheelPickerMonths.getCenterItem())), 0);
                List<String> daysOfMonths = getDaysOfMonth(calendar.getTimeInMillis());
                wheelPickerDay.setDatas(daysOfMonths);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                changeDialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Reads the centred item of each wheel; the day comes from the wheel's current
                // list because the year and month listeners may have replaced it.
                String mToYear = years.get(wheelPickerYears.getCenterItem());
                String mToMonth = months.get(wheelPickerMonths.getCenterItem());
                List<String> itemList = wheelPickerDay.getItemList();
                String mToday = itemList.get(wheelPickerDay.getCenterItem());
                String fromTime = fromTimes.get(wheelPickerFrom.getCenterItem());
                Logger.info(TAG, "onClick: mToYear = " + mToYear + "mToMonth = " + mToMonth + "mToday = " + mToday +
                        "fromTimes = " + fromTime + "toTimes=" + toTimes.get(wheelPickerTo.getCenterItem()));
                // Produces yyyy-MM-dd HH:mm:00, the format parsed just below and sent to the
                // server.
                currentPlanTime = mToYear + "-" + mToMonth + "-" + mToday + " " + fromTime + ":00";
                if (TextUtils.isEmpty(currentPlanTime)) {
                    Toast.makeText(PChangeClassActivity.this, getString(R.string.please_select_date), Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                Calendar currentTime = DateUtils.parseToCalendar("yyyy-MM-dd HH:mm:ss", currentPlanTime);
                // A start time earlier than now is refused with a toast, and the dialog stays
                // open.
                if (currentTime.getTimeInMillis() < System.currentTimeMillis()) {
                    Toast.makeText(PChangeClassActivity.this, getString(R.string.cannot_select_past_time), Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // Sends the lesson's own course id, not the courseId field used for the timetable,
                // and closes the dialog without waiting for the reply.
                submitChangeClass(course.getCourseId());
                changeDialog.dismiss();
            }
        });
    }

    /**
     * Posts courseId, oldPlanTime, currentPlanTime and adjustReason. A "999" reply shows the
     * success string and closes the activity, and "000" shows the server's message. Any other
     * code, or a network error, shows the failure string.
     */
    private void submitChangeClass(String courseId) {
        if (TextUtils.isEmpty(adjustReason)) {
            adjustReason = getString(R.string.other_reason);
        }

        // A selected day with three or more digits, such as the 999 set when the month wheel
        // moves, blocks the request with a prompt to pick a date.
        String monthAndDay = String.valueOf(monthDateView.getmSelDay());
        if (monthAndDay.length() >= 3) {
            Toast.makeText(PChangeClassActivity.this, getString(R.string.please_select_date), Toast
                    .LENGTH_SHORT).show();
            return;
        }

        // Keeps the first 16 characters, the yyyy-MM-dd HH:mm part, and adds seconds; oldPlanTime
        // must therefore hold at least 16 characters.
        oldPlanTime = oldPlanTime.substring(0, 16);
        oldPlanTime += ":00";

        Map<String, String> map = new HashMap<>();
        map.put("courseId", courseId);
        map.put("oldPlanTime", oldPlanTime);
        map.put("currentPlanTime", currentPlanTime);
        map.put("adjustReason", adjustReason);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        RetrofitClient.getInstance().getApiService().applyCourseTime(UserPrefs.getToken(), body).compose(RetrofitClient
                .ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override public void accept(ApiResponse data) throws Exception {
                Logger.debug(TAG, "initData data = " + data);
                String code = data.getCode();
                if ("999".equals(code)) {
                    Toast.makeText(PChangeClassActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                    finish();
                } else if ("000".equals(code)) {
                    Toast.makeText(PChangeClassActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PChangeClassActivity.this, getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, new ErrorConsumer() {
            @Override public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                Toast.makeText(PChangeClassActivity.this, getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first view gets the selected style and the second the unselected one; callers swap the
     * arguments.
     */
    private void switchTabStyle(TextView leftTab, TextView rightTab) {
        leftTab.setBackground(getResources().getDrawable(R.drawable.shape_tab_left_pos));
        leftTab.setTextColor(Color.parseColor("#FFFFFF"));
        rightTab.setBackground(getResources().getDrawable(R.drawable.shape_tab_right_neg));
        rightTab.setTextColor(Color.parseColor("#7E7E7E"));
    }

    // Converts a list index into the wheel's item position, which is shifted by one.
    private int getWheelIndex(List<String> list, String month) {
        // On the month list "01".."12": "01" (index 0) gives 12, "02" (index 1) gives 0 and "05"
        // (index 4) gives 3.
        int index = list.indexOf("" + month);
        if (index == 0) {
            return list.size();
        } else if (index == 1) {
            return 0;
        } else {
            return index - 1;
        }
    }

    /**
     * 24 start times, 08:00 to 19:30 in half-hour steps.
     */
    private List<String> getTimeSlots() {
        ArrayList<String> times = new ArrayList<>();
        for (int i = 8; i <= 19; i++) {
            String hour = String.format("%02d", i);
            String startTime = hour + ":00";
            String endTime = hour + ":30";
            times.add(startTime);
            times.add(endTime);
        }
        return times;
    }

    /**
     * 24 end times, 10:00 to 21:30 in half-hour steps, lined up index by index with getTimeSlots.
     */
    private List<String> getHalfHourTimes() {
        ArrayList<String> times = new ArrayList<>();
        for (int i = 10; i <= 21; i++) {
            String hour = String.format("%02d", i);
            String startTime = hour + ":00";
            String endTime = hour + ":30";
            times.add(startTime);
            times.add(endTime);
        }
        return times;
    }

    /**
     * Returns "01".."N", where N is the day count DateUtils reports for the month containing time;
     * a 30-day month gives 30 entries.
     */
    private List<String> getDaysOfMonth(long time) {
        Date date = new Date(time);
        int daysInMonth = DateUtils.getDaysOfMonth(date);
        List<String> daysList = new ArrayList<>();
        for (int i = 1; i <= daysInMonth; i++) {
            String day = String.format("%02d", i);
            daysList.add(day);
        }
        return daysList;
    }

    /**
     * Two-digit month strings "01".."12", the same format used to preselect the month wheel.
     */
    private List<String> getMonths() {
        ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(String.format("%02d", i));
        }
        return months;
    }
}
