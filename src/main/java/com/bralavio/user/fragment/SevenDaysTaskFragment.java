/*
 * Shows recent task data for three subjects: per-subject counts of homework, class review and
 * mistakes, a three-bar correct-rate chart, and a horizontal list of accuracy entries.
 * onCreateView binds the views, draws an all-zero chart and sends one request. Its response goes
 * through handleResponse, which fills the subject counts and chart first, then the accuracy list,
 * and finally hides the host activity's empty view. The counts also set three flags that the click
 * listeners read, so the rows do nothing until a response has reported nonzero data of the
 * matching kind. The host activity must be a PCalendarActivity.
 */
package com.bralavio.user.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PCalendarActivity;
import com.bralavio.user.Parent.Activity.PCuotiHistoryActivity;
import com.bralavio.user.Parent.Activity.PHomeworkRecordActivity;
import com.bralavio.user.Parent.Activity.PNantiBindActivity;
import com.bralavio.user.Parent.Data.RecentData;
import com.bralavio.user.Parent.Data.RecentReportListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.View.LineChartView;
import com.bralavio.user.adapter.AccuracyAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View fields are rebound on every onCreateView. The three visibility flags only ever change to
 * true, so once set they stay set for the life of this fragment instance, even after its view is
 * recreated.
 */
public class SevenDaysTaskFragment extends Fragment {
    /**
     * Count labels per subject: homework count, class review (the problem count) and mistakes (the
     * wrong question count). Each keeps its layout text until a report entry for that subject
     * arrives.
     */
    private TextView frgSevenDaysTaskChineseHomeworkCount, frgSevenDaysTaskChineseClassReviewCount, frgSevenDaysTaskChineseMistakeCount;
    private TextView frgSevenDaysTaskMathHomeworkCount, frgSevenDaysTaskMathClassReviewCount, frgSevenDaysTaskMathMistakeCount;
    private TextView frgSevenDaysTaskEnglishHomeworkCount, frgSevenDaysTaskEnglishClassReviewCount, frgSevenDaysTaskEnglishMistakeCount;

    /**
     * Homework rows per subject. Their clicks are gated by mClassReviewVisible, not by
     * mHomeworkVisible.
     */
    private LinearLayout llSevenDaysTaskChineseHomework, llSevenDaysTaskMathHomework, llSevenDaysTaskEnglishHomework;
    /**
     * Mistake history rows per subject, gated by mCuotiHistoryVisible.
     */
    private LinearLayout llSevenDaysTaskChineseCuotiHistory, llSevenDaysTaskMathCuotiHistory, llSevenDaysTaskEnglishCuotiHistory;

    /**
     * Replaced by freshly inflated items on every updateHistogram call, which also removes the
     * previous items from the container.
     */
    private LinearLayout llSevenDaysChineseHistogram, llSevenDaysMathHistogram, llSevenDaysEnglishHistogram;
    private LinearLayout llSevenDaysHomeworkRecords;
    /**
     * Bar parts found inside the current histogram items. Each line's height and each rate view's
     * top margin are both set from the subject's rate.
     */
    private View frgSevenDaysTaskChineseRate, frgSevenDaysTaskMathRate, frgSevenDaysTaskEnglishRate;
    private View frgSevenDaysTaskChineseRateLine, frgSevenDaysTaskMathRateLine, frgSevenDaysTaskEnglishRateLine;
    /**
     * Each label shows the subject name followed by its rate and a percent sign. Both
     * updateSubjectStats and updateHistogram write it.
     */
    private TextView frgSevenDaysChineseName, frgSevenDaysMathName, frgSevenDaysEnglishName;
    /**
     * FrameLayout holding the three histogram items. They overlap and are placed side by side only
     * through their left margins.
     */
    private FrameLayout flSevenDaysClassReviewAccuracyContainer;
    /**
     * Wrapper around the accuracy list, shown or hidden by updateAccuracyList.
     */
    private LinearLayout llSevenDaysClassReviewAccuracyContainer;
    private RecyclerView rvSevenDaysClassReviewAccuracyList;

    /**
     * Backing list for mAccuracyAdapter. It is created once per view in bindView and afterwards
     * only cleared and refilled.
     */
    private List<RecentData.Accuracy> mAllAccuracyList;
    private AccuracyAdapter mAccuracyAdapter;

    /**
     * The host activity, captured in onCreateView before bindView, which needs it for the adapter,
     * the layout manager and inflating the histogram items.
     */
    private Context mContext;
    /**
     * Sent as the isMain extra. It is false until setIsMain is called.
     */
    private boolean mIsMain;
    /**
     * Each flag becomes true when any subject in a response has a nonzero count of its kind.
     * Nothing sets it back to false.
     */
    private boolean mHomeworkVisible;
    private boolean mCuotiHistoryVisible;
    private boolean mClassReviewVisible;

    /**
     * Created in onCreateView after bindView but before requestData, which is its first user.
     */
    private Gson gson;

    /**
     * Holds the current request so onDestroyView can dispose it.
     */
    private Disposable recentDisposable;

    /**
     * Sends the vipId as a JSON body and the token as a separate argument. Each call starts a new
     * request; onDestroyView disposes it, so no response arrives after the view is gone.
     */
    private void requestData() {
        // The body is a one-key JSON object holding vipId, sent with a UTF-8 JSON media type.
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", UserPrefs.getVipId());
        String params = gson.toJson(map);
        RequestBody request = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);
        // The token is passed as its own argument beside the body, and the stream goes through the
        // client's io-to-main transformer before subscribing.
        recentDisposable = RetrofitClient.getInstance().getApiService()
                .getRecentList(UserPrefs.getToken(), request)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.log("PSevenDaysTaskFragment", "accept: data = " + data);
                        // All parsing and view updates happen in handleResponse.
                        handleResponse(data);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ErrorConsumer's own handling runs first, then the message is logged. No
                        // view changes on failure, so the chart stays at its initial zeros and the
                        // host's empty view is left as it was.
                        super.accept(throwable);
                        LogUtils.log("PSevenDaysTaskFragment", "accept: throwable = " + throwable.getMessage());
                    }
                });
    }

    private void bindView(View inflate) {
        LineChartView lineChart = inflate.findViewById(R.id.lc_seven_days);
        frgSevenDaysTaskChineseHomeworkCount = inflate.findViewById(R.id.frg_seven_days_task_chinese_homework_count);
        frgSevenDaysTaskChineseClassReviewCount = inflate.findViewById(R.id.frg_seven_days_task_chinese_class_review_count);
        frgSevenDaysTaskChineseMistakeCount = inflate.findViewById(R.id.frg_seven_days_task_chinese_mistake_count);
        frgSevenDaysTaskMathHomeworkCount = inflate.findViewById(R.id.frg_seven_days_task_math_homework_count);
        frgSevenDaysTaskMathClassReviewCount = inflate.findViewById(R.id.frg_seven_days_task_math_class_review_count);
        frgSevenDaysTaskMathMistakeCount = inflate.findViewById(R.id.frg_seven_days_task_math_mistake_count);
        frgSevenDaysTaskEnglishHomeworkCount = inflate.findViewById(R.id.frg_seven_days_task_english_homework_count);
        frgSevenDaysTaskEnglishClassReviewCount = inflate.findViewById(R.id.frg_seven_days_task_english_class_review_count);
        frgSevenDaysTaskEnglishMistakeCount = inflate.findViewById(R.id.frg_seven_days_task_english_mistake_count);
        llSevenDaysTaskChineseHomework = inflate.findViewById(R.id.ll_seven_days_task_chinese_homework);
        llSevenDaysTaskChineseCuotiHistory = inflate.findViewById(R.id.ll_seven_days_task_chinese_cuoti_history);
        llSevenDaysTaskMathHomework = inflate.findViewById(R.id.ll_seven_days_task_math_homework);
        llSevenDaysTaskMathCuotiHistory = inflate.findViewById(R.id.ll_seven_days_task_math_cuoti_history);
        llSevenDaysTaskEnglishHomework = inflate.findViewById(R.id.ll_seven_days_task_english_homework);
        llSevenDaysTaskEnglishCuotiHistory = inflate.findViewById(R.id.ll_seven_days_task_english_cuoti_history);
        llSevenDaysHomeworkRecords = inflate.findViewById(R.id.ll_seven_days_task_homework_records);
        TextView frgSevenDaysChinese = inflate.findViewById(R.id.frg_seven_days_chinese);
        TextView frgSevenDaysChineseDescription = inflate.findViewById(R.id.frg_seven_days_chinese_description);
        TextView frgSevenDaysMath = inflate.findViewById(R.id.frg_seven_days_math);
        TextView frgSevenDaysEnglish = inflate.findViewById(R.id.frg_seven_days_english);
        frgSevenDaysChineseName = inflate.findViewById(R.id.frg_seven_days_chinese_name);
        frgSevenDaysMathName = inflate.findViewById(R.id.frg_seven_days_math_name);
        frgSevenDaysEnglishName = inflate.findViewById(R.id.frg_seven_days_english_name);
        flSevenDaysClassReviewAccuracyContainer = inflate.findViewById(R.id.fl_parent_seven_days_class_review_accuracy_container);
        llSevenDaysClassReviewAccuracyContainer = inflate.findViewById(R.id.ll_parent_seven_days_class_review_accuracy_container);
        rvSevenDaysClassReviewAccuracyList = inflate.findViewById(R.id.rv_parent_seven_days_class_review_accuracy_list);

        // The list and adapter exist before any response arrives, so updateAccuracyList can fill
        // them.
        mAllAccuracyList = new ArrayList<>();
        mAccuracyAdapter = new AccuracyAdapter(mContext, mAllAccuracyList);
        // The accuracy entries scroll horizontally, in list order.
        rvSevenDaysClassReviewAccuracyList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvSevenDaysClassReviewAccuracyList.setAdapter(mAccuracyAdapter);

        llSevenDaysTaskChineseHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PNantiBindActivity for this subject only after some response reported a
                // nonzero problem count for any subject. Until then the click does nothing.
                if (mClassReviewVisible) {
                    Intent homeworkIntent = new Intent(mContext, PNantiBindActivity.class);
                    // isMain is read at click time, so setIsMain takes effect even if it is called
                    // after the view was built.
                    homeworkIntent.putExtra("isMain", mIsMain);
                    homeworkIntent.putExtra("subject", getString(R.string.chinese));
                    homeworkIntent.putExtra("vipId", UserPrefs.getVipId());
                    startActivity(homeworkIntent);
                }
            }
        });
        llSevenDaysTaskMathHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClassReviewVisible) {
                    Intent homeworkIntent = new Intent(mContext, PNantiBindActivity.class);
                    homeworkIntent.putExtra("isMain", mIsMain);
                    homeworkIntent.putExtra("subject", getString(R.string.math));
                    homeworkIntent.putExtra("vipId", UserPrefs.getVipId());
                    startActivity(homeworkIntent);
                }
            }
        });
        llSevenDaysTaskEnglishHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClassReviewVisible) {
                    Intent homeworkIntent = new Intent(mContext, PNantiBindActivity.class);
                    homeworkIntent.putExtra("isMain", mIsMain);
                    homeworkIntent.putExtra("subject", getString(R.string.english));
                    homeworkIntent.putExtra("vipId", UserPrefs.getVipId());
                    startActivity(homeworkIntent);
                }
            }
        });

        llSevenDaysTaskChineseCuotiHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only after any subject reported wrong questions. The subject name travels
                // in the intent's type field, not as an extra.
                if (mCuotiHistoryVisible) {
                    Intent chineseCuotiHistoryIntent = new Intent(mContext, PCuotiHistoryActivity.class);
                    chineseCuotiHistoryIntent.setType(getString(R.string.chinese));
                    startActivity(chineseCuotiHistoryIntent);
                }
            }
        });
        llSevenDaysTaskMathCuotiHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCuotiHistoryVisible) {
                    Intent mathCuotiHistoryIntent = new Intent(mContext, PCuotiHistoryActivity.class);
                    mathCuotiHistoryIntent.setType(getString(R.string.math));
                    startActivity(mathCuotiHistoryIntent);
                }
            }
        });
        llSevenDaysTaskEnglishCuotiHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCuotiHistoryVisible) {
                    Intent englishCuotiHistoryIntent = new Intent(mContext, PCuotiHistoryActivity.class);
                    englishCuotiHistoryIntent.setType(getString(R.string.english));
                    startActivity(englishCuotiHistoryIntent);
                }
            }
        });
        llSevenDaysHomeworkRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a nonzero homework count from any subject. The record screen is started
                // with no extras.
                if (mHomeworkVisible) {
                    Intent intent = new Intent(mContext, PHomeworkRecordActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Draws the chart at zero before data arrives. With all three rates equal, the first
        // branch in updateHistogram wins, so the chinese subject takes the middle slot.
        updateHistogram(0, 0, 0);
    }

    /**
     * Walks the report array once, matching each entry's course name against the three subject
     * strings; entries with other names are ignored. A subject missing from the array keeps its
     * earlier count text and gets a rate of 0. If the field is absent or not an array, nothing is
     * updated, not even the chart.
     */
    private void updateSubjectStats(RecentData recentData) {
        JsonElement reportList = recentData.getReportList();
        if (reportList != null && reportList.isJsonArray()) {
            int chineseCorrectRate = 0;
            int mathCorrectRate = 0;
            int englishCorrectRate = 0;
            // Each element is parsed on its own into RecentReportListData.
            for (JsonElement i : reportList.getAsJsonArray()) {
                RecentReportListData recentReportListData = gson.fromJson(i, RecentReportListData.class);
                // Matching is exact equality with the resource text, so it follows the string
                // resources of the current locale.
                if (getString(R.string.chinese).equals(recentReportListData.getCourseName())) {
                    // The same three flag checks repeat for each subject, so nonzero data in any
                    // one subject enables the rows of all three.
                    if (0 != recentReportListData.getHomeworkCount()) {
                        mHomeworkVisible = true;
                    }
                    if (0 != recentReportListData.getWrongQuestionCount()) {
                        mCuotiHistoryVisible = true;
                    }
                    if (0 != recentReportListData.getProblemCount()) {
                        mClassReviewVisible = true;
                    }

                    // Counts are shown as plain decimal text. A later entry with the same course
                    // name overwrites both these texts and the rate.
                    frgSevenDaysTaskChineseHomeworkCount.setText(recentReportListData.getHomeworkCount() + "");
                    frgSevenDaysTaskChineseClassReviewCount.setText(recentReportListData.getProblemCount() + "");
                    frgSevenDaysTaskChineseMistakeCount.setText(recentReportListData.getWrongQuestionCount() + "");
                    // getTotalCount is used as the percent rate. The cast to int drops any
                    // fraction, so a value of 87.9 would give 87.
                    chineseCorrectRate = (int) recentReportListData.getTotalCount();
                } else if (getString(R.string.math).equals(recentReportListData.getCourseName())) {
                    if (0 != recentReportListData.getHomeworkCount()) {
                        mHomeworkVisible = true;
                    }
                    if (0 != recentReportListData.getWrongQuestionCount()) {
                        mCuotiHistoryVisible = true;
                    }
                    if (0 != recentReportListData.getProblemCount()) {
                        mClassReviewVisible = true;
                    }

                    frgSevenDaysTaskMathHomeworkCount.setText(recentReportListData.getHomeworkCount() + "");
                    frgSevenDaysTaskMathClassReviewCount.setText(recentReportListData.getProblemCount() + "");
                    frgSevenDaysTaskMathMistakeCount.setText(recentReportListData.getWrongQuestionCount() + "");
                    mathCorrectRate = (int) recentReportListData.getTotalCount();
                } else if (getString(R.string.english).equals(recentReportListData.getCourseName())) {
                    if (0 != recentReportListData.getHomeworkCount()) {
                        mHomeworkVisible = true;
                    }
                    if (0 != recentReportListData.getWrongQuestionCount()) {
                        mCuotiHistoryVisible = true;
                    }
                    if (0 != recentReportListData.getProblemCount()) {
                        mClassReviewVisible = true;
                    }

                    frgSevenDaysTaskEnglishHomeworkCount.setText(recentReportListData.getHomeworkCount() + "");
                    frgSevenDaysTaskEnglishClassReviewCount.setText(recentReportListData.getProblemCount() + "");
                    frgSevenDaysTaskEnglishMistakeCount.setText(recentReportListData.getWrongQuestionCount() + "");
                    englishCorrectRate = (int) recentReportListData.getTotalCount();

                }
            }
            // updateHistogram, called next, writes these same label texts again.
            frgSevenDaysChineseName.setText(getString(R.string.chinese) + chineseCorrectRate + "%");
            frgSevenDaysMathName.setText(getString(R.string.math) + mathCorrectRate + "%");
            frgSevenDaysEnglishName.setText(getString(R.string.english) + englishCorrectRate + "%");
            updateHistogram(chineseCorrectRate, mathCorrectRate, englishCorrectRate);
        }
    }

    /**
     * Replaces the accuracy entries only when the response has a non-empty array. A null or empty
     * array hides the container and leaves the previous entries in the list.
     */
    private void updateAccuracyList(RecentData data) {
        if (data.getHomeworkAccuracyRateList() != null
                && data.getHomeworkAccuracyRateList().size() > 0) {
            JsonArray accuracyArray = data.getHomeworkAccuracyRateList();
            // The adapter was given this same list instance in bindView, so the list is cleared
            // and refilled in place rather than replaced.
            mAllAccuracyList.clear();
            for (JsonElement jsonElement : accuracyArray) {
                RecentData.Accuracy accuracy = gson.fromJson(jsonElement, RecentData.Accuracy.class);
                mAllAccuracyList.add(accuracy);
            }
            llSevenDaysClassReviewAccuracyContainer.setVisibility(View.VISIBLE);
            // Tells the adapter to refresh fully after the list has been rebuilt.
            mAccuracyAdapter.notifyDataSetChanged();
        } else {
            llSevenDaysClassReviewAccuracyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds three new bar items, sizes each bar from its rate and lays them out in the
     * FrameLayout, replacing whatever was there. Rates are not clamped: 0 gives a zero-height line
     * and 120 gives a 180dp line.
     */
    private void updateHistogram(int chineseCorrectRate, int mathCorrectRate, int englishCorrectRate) {
        // Passing the container as root with attachToRoot false gives each item FrameLayout layout
        // params without attaching it yet. That is why the MarginLayoutParams casts on the items
        // below succeed.
        llSevenDaysChineseHistogram = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_seven_days_subject_histogram, flSevenDaysClassReviewAccuracyContainer, false);
        llSevenDaysMathHistogram = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_seven_days_subject_histogram_blue, flSevenDaysClassReviewAccuracyContainer, false);

        llSevenDaysEnglishHistogram = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_seven_days_subject_histogram_orange, flSevenDaysClassReviewAccuracyContainer, false);

        frgSevenDaysTaskChineseRate = llSevenDaysChineseHistogram.findViewById(R.id.frg_seven_days_task_chinese_rate);
        frgSevenDaysTaskMathRate = llSevenDaysMathHistogram.findViewById(R.id.frg_parent_seven_days_math_rate);
        frgSevenDaysTaskEnglishRate = llSevenDaysEnglishHistogram.findViewById(R.id.frg_parent_seven_days_english_rate);

        frgSevenDaysTaskChineseRateLine = llSevenDaysChineseHistogram.findViewById(R.id.frg_seven_days_task_chinese_rate_line);
        frgSevenDaysTaskMathRateLine = llSevenDaysMathHistogram.findViewById(R.id.frg_parent_seven_days_math_rate_line);
        frgSevenDaysTaskEnglishRateLine = llSevenDaysEnglishHistogram.findViewById(R.id.frg_parent_seven_days_english_rate_line);

        // A bar is 150dp high at 100%
        ViewGroup.LayoutParams paramsRateLine0 = frgSevenDaysTaskChineseRateLine.getLayoutParams();
        // The rate view's params are cast to MarginLayoutParams, so the item layout must place it
        // in a parent whose params support margins.
        ViewGroup.MarginLayoutParams layoutParamsRate0 = (ViewGroup.MarginLayoutParams) frgSevenDaysTaskChineseRate.getLayoutParams();
        // The integer maths runs before the dp conversion. A rate of 80 gives 12000/100 = 120dp; a
        // rate of 33 gives 4950/100 = 49dp, with the remainder dropped.
        paramsRateLine0.height = DisplayUtils.dp2px(mContext, chineseCorrectRate * 150 / 100);
        // The rate view's top margin equals the line height in pixels, so it moves down by exactly
        // the bar height.
        layoutParamsRate0.setMargins(0, paramsRateLine0.height, 0, 0);
        frgSevenDaysChineseName.setText(mContext.getString(R.string.chinese) + chineseCorrectRate + "%");

        ViewGroup.LayoutParams paramsRateLine1 = frgSevenDaysTaskMathRateLine.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParamsRate1 = (ViewGroup.MarginLayoutParams) frgSevenDaysTaskMathRate.getLayoutParams();
        paramsRateLine1.height = DisplayUtils.dp2px(mContext, mathCorrectRate * 150 / 100);
        // Logs the math bar height in pixels after dp conversion.
        LogUtils.log("PSevenDaysTaskFragment", "refreshHistogramLayout: height = " + paramsRateLine1.height);
        layoutParamsRate1.setMargins(0, paramsRateLine1.height, 0, 0);
        frgSevenDaysMathName.setText(mContext.getString(R.string.math) + mathCorrectRate + "%");

        ViewGroup.LayoutParams paramsRateLine2 = frgSevenDaysTaskEnglishRateLine.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParamsRate2 = (ViewGroup.MarginLayoutParams) frgSevenDaysTaskEnglishRate.getLayoutParams();
        paramsRateLine2.height = DisplayUtils.dp2px(mContext, englishCorrectRate * 150 / 100);
        layoutParamsRate2.setMargins(0, paramsRateLine2.height, 0, 0);
        frgSevenDaysEnglishName.setText(mContext.getString(R.string.english) + englishCorrectRate + "%");

        ViewGroup.MarginLayoutParams chineseItemParams = (ViewGroup.MarginLayoutParams) llSevenDaysChineseHistogram.getLayoutParams();
        ViewGroup.MarginLayoutParams mathItemParams = (ViewGroup.MarginLayoutParams) llSevenDaysMathHistogram.getLayoutParams();
        ViewGroup.MarginLayoutParams englishItemParams = (ViewGroup.MarginLayoutParams) llSevenDaysEnglishHistogram.getLayoutParams();
        // The three horizontal slots sit at 0, 45dp and 90dp from the left of the container.
        int leftMargin_45 = DisplayUtils.dp2px(mContext, 45.0F);
        int leftMargin_90 = DisplayUtils.dp2px(mContext, 90.0F);

        // The previous call's items are still children of the container. Without this removal,
        // each call would stack three more items on top of them.
        flSevenDaysClassReviewAccuracyContainer.removeAllViews();

        // The subject with the highest rate takes the middle slot
        if (chineseCorrectRate >= mathCorrectRate
                && chineseCorrectRate >= englishCorrectRate) {
            // The middle-slot item also gets an 8dp bottom margin, unlike the other two.
            chineseItemParams.setMargins(leftMargin_45, 0, 0, DisplayUtils.dp2px(mContext, 8.0F));
            mathItemParams.setMargins(0, 0, 0, 0);
            englishItemParams.setMargins(leftMargin_90, 0, 0, 0);

            // In a FrameLayout, later children draw over earlier ones, so the middle item, added
            // first, is drawn beneath the other two.
            flSevenDaysClassReviewAccuracyContainer.addView(llSevenDaysChineseHistogram, chineseItemParams);
            flSevenDaysClassReviewAccuracyContainer.addView(llSevenDaysMathHistogram, mathItemParams);
            flSevenDaysClassReviewAccuracyContainer.addView(llSevenDaysEnglishHistogram, englishItemParams);
        } else if (mathCorrectRate >= chineseCorrectRate
                && mathCorrectRate >= englishCorrectRate) {
            // Reached only when chinese is strictly below math. A tie between chinese and math is
            // settled by the earlier branch, so chinese takes the middle.
            mathItemParams.setMargins(leftMargin_45, 0, 0, DisplayUtils.dp2px(mContext, 8.0F));
            chineseItemParams.setMargins(0, 0, 0, 0);
            englishItemParams.setMargins(leftMargin_90, 0, 0, 0);

            flSevenDaysClassReviewAccuracyContainer.addView(llSevenDaysMathHistogram, mathItemParams);
            flSevenDaysClassReviewAccuracyContainer.addView(llSevenDaysChineseHistogram, chineseItemParams);
            flSevenDaysClassReviewAccuracyContainer.addView(llSevenDaysEnglishHistogram, englishItemParams);
        } else if (englishCorrectRate >= chineseCorrectRate
                && englishCorrectRate >= mathCorrectRate) {
            // English takes the middle only when it is strictly above both other rates. The
            // highest rate always meets one of the three conditions, so the container always ends
            // up with three children.
            englishItemParams.setMargins(leftMargin_45, 0, 0, DisplayUtils.dp2px(mContext, 8.0F));
            mathItemParams.setMargins(0, 0, 0, 0);
            chineseItemParams.setMargins(leftMargin_90, 0, 0, 0);

            flSevenDaysClassReviewAccuracyContainer.addView(llSevenDaysEnglishHistogram, englishItemParams);
            flSevenDaysClassReviewAccuracyContainer.addView(llSevenDaysMathHistogram, mathItemParams);
            flSevenDaysClassReviewAccuracyContainer.addView(llSevenDaysChineseHistogram, chineseItemParams);
        }

    }

    /**
     * A missing data object or a null parse returns quietly and leaves the host's empty view as it
     * is. Otherwise the subject stats are applied, then the accuracy list, and only then is the
     * host, cast to PCalendarActivity, told to hide its empty view.
     */
    private void handleResponse(ApiResponse data) {
        JsonObject json = data.getData();
        if (json == null) {
            return;
        }
        RecentData recentData = gson.fromJson(json, RecentData.class);
        if (recentData == null) {
            return;
        }
        updateSubjectStats(recentData);
        updateAccuracyList(recentData);
        ((PCalendarActivity) getActivity()).setEmptyVisible(false);
    }

    /**
     * Sets the value sent as the isMain extra by the homework rows. It can be called at any time
     * before a click.
     */
    public void setIsMain(boolean isMain) {
        mIsMain = isMain;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.log("PSevenDaysTaskFragment", "onCreateView: ");
        // Must be set before bindView, which uses mContext right away for the adapter and the
        // first histogram.
        mContext = getActivity();
        // Inflated with a null root, so the root view of the layout gets no layout params from it.
        // The fragment manager attaches the returned view.
        View inflate = inflater.inflate(R.layout.fragment_parent_seven_days_task, null);
        bindView(inflate);
        gson = new Gson();
        // A new request is sent on every view creation, for example when the fragment comes back
        // from the back stack.
        requestData();
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops any pending response from reaching the views of this destroyed layout.
        // The field keeps the disposed reference until the next requestData replaces it.
        if (recentDisposable != null) {
            recentDisposable.dispose();
        }
    }
}
