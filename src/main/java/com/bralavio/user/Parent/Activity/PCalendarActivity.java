/*
 * Shows a month calendar that marks the days on which the signed-in user has homework, photo
 * questions, one-to-one tutoring or small video classes, with a task panel below it for the tapped
 * day. On start the date range is the current month. Choosing a month on the wheel resets
 * startDate and endDate and calls loadCalendarTrack, whose response fills the five date lists and
 * hands four of them to the calendar as marks. Tapping a day looks up the formatted date in those
 * lists and switches the panel between the seven-day fragment and the other-day fragment. The
 * lists are shared state, so a tap reads whatever the last handled response left in them.
 */
package com.bralavio.user.Parent.Activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PCalendarTrackData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.HorizontalWheelView;
import com.bralavio.user.View.MonthDateView;
import com.bralavio.user.fragment.POhterDayTaskFragment;
import com.bralavio.user.fragment.SevenDaysTaskFragment;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCalendarActivity extends BaseActivity implements View.OnClickListener {

    private MonthDateView monthDateView;
    private HorizontalWheelView wheelView;
    private SevenDaysTaskFragment mainFragment;
    private POhterDayTaskFragment mOhterDayFragment;
    private RelativeLayout progressView;

    private Gson trackGson;
    /**
     * First and last day of the month being shown, as "yyyy-MM-dd" strings. They are set in
     * onCreate and in the wheel listener, and loadCalendarTrack sends them as the request range.
     */
    private String startDate;
    private String endDate;
    private ScrollView scrollView;
    private LinearLayout emptyLayout;

    /**
     * Each list holds the strings exactly as the server's thatDay field gave them; jumpToFragment
     * matches tapped dates by string equality, so the two formats must agree.
     */
    List<String> homeWorkDates = new ArrayList<>();//有作业的日期
    List<String> reportDates = new ArrayList<>();//有反馈的日期
    List<String> problemDates = new ArrayList<>();//有拍照答疑的日期
    List<String> oneToOneDates = new ArrayList<>();//有一对一辅导的日期
    List<String> smallClassDates = new ArrayList<>();//有视频小班课的日期


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pactivity_calendar);
        initView();
        trackGson = new Gson();
        startDate = DateUtils.getMonthFirstDay(System.currentTimeMillis(),"yyyy-MM-dd");
        endDate = DateUtils.getMonthLastDay(System.currentTimeMillis(),"yyyy-MM-dd");
        /*
         * 刚刚加载时使用MainFragment
         */
        mainFragment = new SevenDaysTaskFragment();
        // Created now, but only added to the container the first time a day with homework or a
        // question is tapped.
        mOhterDayFragment = new POhterDayTaskFragment();
        FragmentTransaction ft =  getFragmentManager().beginTransaction();
        // The "ismain" extra defaults to false when the starting intent did not put it.
        boolean ism=getIntent().getBooleanExtra("ismain",false);
        mainFragment.setIsMain(ism);///判断是不是主页面
        ft.add(R.id.fl_task,mainFragment);
        ft.commit();

        // Runs after startDate and endDate are set, because the request reads them.
        loadCalendarTrack();
    }

    /*
     * 加载某段时间内用户的作业情况
     */
    private void loadCalendarTrack(){
        // Cleared before the request so entries from the previously shown month cannot match dates
        // in the new one; the lists stay empty until the response arrives.
        homeWorkDates.clear();
        reportDates.clear();
        problemDates.clear();
        oneToOneDates.clear();
        smallClassDates.clear();
        Map<String,Object> map = new HashMap<>();
        map.put("vipId", UserPrefs.getVipId());
        Logger.debug("PCalendarActivity","getCalendarTrack: mStartDate = " +startDate+ "mEndDate = " +endDate);
        map.put("startDate",startDate);
        map.put("endDate",endDate);

        // The token goes separately from the JSON body, which carries vipId and the date range.
        // The transformer runs the call off the main thread and delivers results back on it, so
        // the callbacks can touch views.
        RetrofitClient.getInstance().getApiService().getCalendarTrack(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.debug("PCalendarActivity", "getCalendarTrack: data = " + data);
                        handleTrackResponse(data);
                        // The progress view is hidden only after the lists are filled and the
                        // marks are set.
                        progressView.setVisibility(View.GONE);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        progressView.setVisibility(View.GONE);
                        Logger.debug("PCalendarActivity", "getCalendarTrack: throwable = " + throwable.getMessage());
                        // On failure the lists stay as cleared above, and the calendar is redrawn
                        // without calling setAllMarkLists.
                        monthDateView.invalidate();
                    }
                });
    }

    private void initView(){
        // This Calendar is captured by the wheel listener and reused for every selection, so its
        // fields carry over between calls.
        final Calendar cal = Calendar.getInstance();
        monthDateView = (MonthDateView)findViewById(R.id.monthDateView);
        progressView = (RelativeLayout) findViewById(R.id.progress);
        scrollView = findViewById(R.id.scrollView);
        emptyLayout = findViewById(R.id.emptyLayout);
        TextView taskName = findViewById(R.id.task_name);
        monthDateView.setDealClick(true);
        monthDateView.setSelectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 99);
        monthDateView.invalidate();
        wheelView = (HorizontalWheelView)findViewById(R.id.wheelview);
        monthDateView.setWheelView(wheelView);
        resetYearMonthView();

        // Each wheel item is read by position: characters 0-3 as the four-digit year and 5-6 as
        // the two-digit month. Items must therefore keep one character between the two, as the
        // text built in resetYearMonthView does.
        wheelView.setOnSelectListener(new HorizontalWheelView.OnSelectListener() {
            @Override
            public void onSelect(int index, String data) {
                String year = data.substring(0,4);
                String month = data.substring(5,7);
                Logger.debug("PCalendarActivity","initView onSelect: year = " + year + "month = "+month);
                // Calendar months are zero-based, so a month string "03" becomes 2. The day is set
                // to 1 for startDate, then to getActualMaximum of the same month for endDate, e.g.
                // 30 for month "04", or 28 or 29 for "02".
                cal.set(Calendar.YEAR, Integer.parseInt(year));
                cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                cal.set(Calendar.DATE, 1);
                startDate = DateUtils.formatTime(cal.getTimeInMillis(),"yyyy-MM-dd");
                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                endDate = DateUtils.formatTime(cal.getTimeInMillis(),"yyyy-MM-dd");

                // The new range is fetched before the calendar is moved to the chosen month.
                loadCalendarTrack();
                monthDateView.setSelectedDate(Integer.parseInt(year), Integer.parseInt(month) - 1, 999);
            }
        });
        monthDateView.setDateClick(new MonthDateView.DateSelectListener() {
            // 当点击某个日期时
            @Override
            public void onDateSelected(int year, int month, int day) {
                // 获取滚轮对象中现在的月份
                String monthString = wheelView.getCurentItemStr().substring(5,7);
                // The month parameter from the view is not used; the one-based month read from the
                // current wheel item is passed on instead.
                jumpToFragment(year, Integer.parseInt(monthString), day);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    /**
     * Shows either the scrolling task area or the empty layout, and hides the other.
     */
    public void setEmptyVisible(boolean isEmpty){
        if (isEmpty){
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
    private void jumpToFragment(int year, int month, int day){
        Logger.debug("PCalendarActivity","jumpToFragment: year =" + year +"month = " + month + "day = " + day);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Zero-padded to match the stored strings, e.g. month 3, day 7 gives "-03-07"; an unpadded
        // "-3-7" would match no list entry.
        String date = year + "-" + String.format("%02d",month) + "-" + String.format("%02d",day);

        if (homeWorkDates.contains(date) || problemDates.contains(date)){//若包含作业或者问题的日期，则加载OtherDayFragment
            // Arguments are set only before the fragment is first added. Once it is added, the
            // same flags are pushed through setters and updateVisibility instead. reportDates
            // feeds the "hasReport" argument on the first path and setUseHwFeedback on the second.
            if (!mOhterDayFragment.isAdded()){
                Logger.debug("PCalendarActivity","mPOhterDayTaskFragment add not: ");
                Bundle bundle = new Bundle();
                bundle.putString("date",date);
                bundle.putBoolean("hasHomeWork",homeWorkDates.contains(date));
                bundle.putBoolean("hasProblem",problemDates.contains(date));
                bundle.putBoolean("hasOne2One",oneToOneDates.contains(date));
                bundle.putBoolean("hasSmallCls",smallClassDates.contains(date));
                bundle.putBoolean("hasReport",reportDates.contains(date));
                mOhterDayFragment.setArguments(bundle);
                // replace removes whatever fragments sit in fl_task, including the seven-day one,
                // before adding this one.
                ft.replace(R.id.fl_task,mOhterDayFragment);
            } else {
                mOhterDayFragment.setDate(date);
                mOhterDayFragment.setHasHomeWork(homeWorkDates.contains(date));
                mOhterDayFragment.setHasProblem(problemDates.contains(date));
                mOhterDayFragment.setHasOne2One(oneToOneDates.contains(date));
                mOhterDayFragment.setHasSmallCls(smallClassDates.contains(date));
                mOhterDayFragment.setUseHwFeedback(reportDates.contains(date));
                mOhterDayFragment.updateVisibility();
            }
            ft.show(mOhterDayFragment);
            ft.hide(mainFragment);
        } else {//否则加载MainFragment
            // The seven-day fragment goes back into the container only if an earlier replace
            // removed it; otherwise it is just shown again.
            if (!mainFragment.isAdded()){
                ft.replace(R.id.fl_task,mainFragment);
            }
            ft.show(mainFragment);
            ft.hide(mOhterDayFragment);
        }
        ft.commit();
    }

    /*
     * 处理用户的作业数据，并设置小圆点
     */
    private void handleTrackResponse(ApiResponse data) {
        // A response whose code is "000" returns here, leaving the lists as cleared and the
        // calendar marks unchanged.
        if ("000".equals(data.getCode())){
            return;
        }
        JsonObject jsonObject = data.getData();
        if (jsonObject != null && jsonObject.has("list")) {
            JsonArray array = jsonObject.get("list").getAsJsonArray();
            if (array != null) {
                int size = array.size();
                // Only a non-empty list switches to the task area; an empty list leaves the
                // current visibility as it was.
                if (size>0){
                   scrollView.setVisibility(View.VISIBLE);
                   emptyLayout.setVisibility(View.GONE);
                }
                // One entry can add its date to several lists. A date is kept only when
                // DateUtils.parseDate returns non-null for it with "yyyy-MM-dd", and it is stored
                // as the original string, not the parsed value.
                for (int i = 0; i < size; i++) {
                    PCalendarTrackData dateData = trackGson.fromJson(array.get(i), PCalendarTrackData.class);
                    if (dateData != null) {
                        if (dateData.getHasHomeWork()){
                            if (DateUtils.parseDate("yyyy-MM-dd", dateData.getThatDay()) != null)
                                homeWorkDates.add(dateData.getThatDay());
                        }
                        if (dateData.getHasReport()){
                            if (DateUtils.parseDate("yyyy-MM-dd", dateData.getThatDay()) != null)
                                reportDates.add(dateData.getThatDay());
                        }
                        if (dateData.getHasProblem()){
                            if (DateUtils.parseDate("yyyy-MM-dd", dateData.getThatDay()) != null)
                                problemDates.add(dateData.getThatDay());
                        }
                        if (dateData.getHasOneTwoOne()){
                            if (DateUtils.parseDate("yyyy-MM-dd", dateData.getThatDay()) != null)
                                oneToOneDates.add(dateData.getThatDay());
                        }
                        if (dateData.getHasLessonGroup()){
                            if (DateUtils.parseDate("yyyy-MM-dd", dateData.getThatDay()) != null)
                                smallClassDates.add(dateData.getThatDay());
                        }
                    }
                }
            }
        }
        // reportDates is not passed here, so feedback days get no mark; they only affect the flags
        // handed to the other-day fragment.
        monthDateView.setAllMarkLists(homeWorkDates,problemDates,oneToOneDates,smallClassDates);
    }

    /**
     * 切换年月视图
     */
    private void resetYearMonthView(){
        // Fills the wheel from createYearMonthList, then selects the current year and month by
        // rebuilding the item text the same way: four-digit year plus the year string, then
        // two-digit month plus the month string.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        int currentYear = cal.get(Calendar.YEAR);
        Logger.debug("PCalendarActivity","resetYearMonthView: month = " + currentMonth +",year:"+currentYear);
        List list = wheelView.createYearMonthList();
        wheelView.setDatas(list);
        String month = String.format("%02d",currentMonth) + getString(R.string.month);
        String year = Integer.toString(currentYear) + getString(R.string.year);//返回的是系统当前年月所在列表中的位置
        // indexOf gives -1 when no item has exactly that text, and that value goes to
        // setCurrentItem as is.
        int index = list.indexOf(year + month);
        wheelView.setCurrentItem(index);
    }

}
