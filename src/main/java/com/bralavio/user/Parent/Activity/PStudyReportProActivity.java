/*
 * Shows a child's weekly, monthly and semester reports as three tabs whose fragments share one
 * container; a tab switch shows one fragment and hides the other two. onCreate reads the intent's
 * type to pick the first tab, and must set vipId and currentChild before initViews, because the
 * fragments are built from them. Each tab switch records currentTab (1 weekly, 2 monthly, 3
 * semester) and may change the static subject. When the activity resumes with the static
 * shouldAddIntegral flag true on the weekly or monthly tab, it posts a share-points request. On
 * success it shows a dialog that dims the screen and closes itself after two seconds.
 */
package com.bralavio.user.Parent.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.R;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.fragment.LearningGrowthReportFragment;
import com.bralavio.user.fragment.SituationFragment;
import com.bralavio.user.fragment.StudyReportFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class PStudyReportProActivity extends BaseActivity {


    private ImageView backButton;
    private RelativeLayout weeklyTab;
    private RelativeLayout monthlyTab;
    private RelativeLayout semesterTab;
    private View weeklyIndicator;
    private View monthlyIndicator;
    private View semesterIndicator;
    private TextView historyButton;
    private StudyReportFragment weeklyFragment;
    private LearningGrowthReportFragment monthlyFragment;
    private SituationFragment semesterFragment;
    private PChildInfo currentChild;
    private String vipId;
    private TextView weeklyTabText;
    private TextView monthlyTabText;
    private TextView semesterTabText;

    private FragmentManager fragmentManager;
    private Context context;
    private String reportType;
    /**
     * Stays 0 until initTab runs a show method, then holds 1, 2 or 3; the value is sent as the
     * request's "type" and picks the points text in the dialog.
     */
    private int currentTab;
    /**
     * Static flag read in onResume; this class never sets it, and clears it in both the success
     * and error callbacks of shareAddIntegral.
     */
    public static boolean shouldAddIntegral = false;
    /**
     * Static value sent as "subject" in the share-points request. It is set to the app name at
     * start, the weekly report's subject tabs set it, and showing the monthly tab clears it to "".
     * Showing the weekly tab sets it back to the value it had before the monthly tab.
     */
    public static String subject = "";
    /**
     * Holds the subject that showMonthlyFragment saves before it clears subject, so
     * showWeeklyFragment can put it back; it stays null until the monthly tab is shown while
     * subject is non-empty.
     */
    private String weeklySubject;
    /**
     * Dialog from the last successful share request; the two-second timer and onDestroy both
     * dismiss it through this field.
     */
    private Dialog integralDialog;
    /**
     * Latest share request subscription, disposed in onDestroy so its callbacks do not run against
     * a destroyed activity.
     */
    private Disposable integralDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_report_pro);
        context = this;
        // initArguments must run first: initViews passes vipId and currentChild into new
        // fragments, and initTab needs reportType and the views.
        initArguments();
        initViews();
        setListeners();
        initTab();
    }

    /**
     * Compares reportType with the two notice keys; any other value, including the weekly default
     * set in initArguments, selects the weekly tab. Each branch colours only the chosen title and
     * shows only its indicator before it switches the fragment.
     */
    private void initTab() {
        if ("SEMESTER_GROWTH_REPORT_NOTICE".equals(reportType)) {//学期学情报告
            semesterTabText.setTextColor(getResources().getColor(R.color.colorTabSelectedText));
            semesterIndicator.setVisibility(View.VISIBLE);
            monthlyTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
            monthlyIndicator.setVisibility(View.INVISIBLE);
            weeklyTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
            weeklyIndicator.setVisibility(View.INVISIBLE);
            // displaySemesterFragment ends in the same state as showSemesterFragment: semester
            // shown, the other two hidden, currentTab 3.
            displaySemesterFragment();
        } else if ("MONTHLY_GROWTH_REPORT_NOTICE".equals(reportType)) {//月度学习成长报告
            semesterTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
            semesterIndicator.setVisibility(View.INVISIBLE);
            monthlyTabText.setTextColor(getResources().getColor(R.color.colorTabSelectedText));
            monthlyIndicator.setVisibility(View.VISIBLE);
            weeklyTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
            weeklyIndicator.setVisibility(View.INVISIBLE);
            // Opening on the monthly tab moves the app name set by initArguments into
            // weeklySubject and clears subject.
            showMonthlyFragment();
        } else {//学习报告，即周报。
            semesterTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
            semesterIndicator.setVisibility(View.INVISIBLE);
            monthlyTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
            monthlyIndicator.setVisibility(View.INVISIBLE);
            weeklyTabText.setTextColor(getResources().getColor(R.color.colorTabSelectedText));
            weeklyIndicator.setVisibility(View.VISIBLE);
            showWeeklyFragment();
        }
    }

    private void initViews() {
        FrameLayout container = findViewById(R.id.container);
        backButton = findViewById(R.id.btn_return_top);
        weeklyTab = findViewById(R.id.tab_weekly);
        monthlyTab = findViewById(R.id.tab_monthly);
        semesterTab = findViewById(R.id.tab_semester);
        weeklyTabText = findViewById(R.id.weekly_titlle);
        monthlyTabText = findViewById(R.id.monthly_titlle);
        semesterTabText = findViewById(R.id.semester_titlle);
        weeklyIndicator = findViewById(R.id.active_tab_weekly);
        monthlyIndicator = findViewById(R.id.active_tab_monthly);
        semesterIndicator = findViewById(R.id.active_tab_semester);
        historyButton = findViewById(R.id.tv_history_dt);
        fragmentManager = getFragmentManager();
        // All three fragments are reused from the restored state or built up front, but each is
        // added to the container only the first time its tab is shown.
        Fragment restored = fragmentManager.findFragmentByTag("semester");
        // The instanceof check ignores a restored fragment of another type under this tag and
        // creates a fresh one; these tags must match the ones used by the show methods' add calls.
        semesterFragment = restored instanceof SituationFragment ? (SituationFragment) restored : new SituationFragment(vipId);
        restored = fragmentManager.findFragmentByTag("weekly");
        weeklyFragment = restored instanceof StudyReportFragment ? (StudyReportFragment) restored : new StudyReportFragment(currentChild, vipId);
        restored = fragmentManager.findFragmentByTag("monthly");
        monthlyFragment = restored instanceof LearningGrowthReportFragment ? (LearningGrowthReportFragment) restored : new LearningGrowthReportFragment(vipId, currentChild);
    }

    private void setListeners() {
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PStudyHistoryDtActivity.class);
                intent.putExtra("vipId", vipId);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //学期学情
        semesterTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                semesterTabText.setTextColor(getResources().getColor(R.color.colorTabSelectedText));
                semesterIndicator.setVisibility(View.VISIBLE);
                monthlyTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
                monthlyIndicator.setVisibility(View.INVISIBLE);
                weeklyTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
                weeklyIndicator.setVisibility(View.INVISIBLE);
                showSemesterFragment();
            }
        });
        // Same styling as initTab's weekly branch; showWeeklyFragment also restores the subject
        // that was saved when the monthly tab was shown.
        weeklyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                semesterTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
                semesterIndicator.setVisibility(View.INVISIBLE);
                monthlyTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
                monthlyIndicator.setVisibility(View.INVISIBLE);
                weeklyTabText.setTextColor(getResources().getColor(R.color.colorTabSelectedText));
                weeklyIndicator.setVisibility(View.VISIBLE);
                showWeeklyFragment();
            }
        });
        monthlyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                semesterTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
                semesterIndicator.setVisibility(View.INVISIBLE);
                monthlyTabText.setTextColor(getResources().getColor(R.color.colorTabSelectedText));
                monthlyIndicator.setVisibility(View.VISIBLE);
                weeklyTabText.setTextColor(getResources().getColor(R.color.colorTabNormalText));
                weeklyIndicator.setVisibility(View.INVISIBLE);
                showMonthlyFragment();
            }
        });
    }

    private void initArguments() {
        Intent intent = getIntent();
        // The report kind comes from the intent's type field, not from an extra; an absent or
        // empty type falls back to the weekly key.
        reportType = intent.getType();
        if (TextUtils.isEmpty(reportType)) {
            reportType = "WEEKLY_GROWTH_REPORT_NOTICE";
        }
        // May be null if the extra is absent; it is passed unchanged to the weekly and monthly
        // fragments.
        currentChild = (PChildInfo) intent.getSerializableExtra("current_child");
        // vipId is still null at this point, so it always comes from UserPrefs.
        if (TextUtils.isEmpty(vipId)) {
            vipId = UserPrefs.getVipId();
        }
        // Resets the shared static subject each time the activity is created, so a value left by
        // an earlier instance does not carry over.
        subject = getString(R.string.app_name);
    }

    private void showWeeklyFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added under the tag "weekly" only on its first display; later calls only
        // show and hide inside one commit.
        if (!weeklyFragment.isAdded()) {
            fragmentTransaction.add(R.id.container, weeklyFragment, "weekly");
        }
        fragmentTransaction.show(weeklyFragment);
        fragmentTransaction.hide(semesterFragment);
        fragmentTransaction.hide(monthlyFragment);
        fragmentTransaction.commit();
        currentTab = 1;
        // Puts back the subject saved by showMonthlyFragment. Example: if subject was "math" when
        // the monthly tab opened, weeklySubject became "math" and subject ""; returning here finds
        // subject empty and restores "math".
        if (TextUtils.isEmpty(subject)) subject = weeklySubject;
    }

    private void showMonthlyFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!monthlyFragment.isAdded()) {
            fragmentTransaction.add(R.id.container, monthlyFragment, "monthly");
        }
        fragmentTransaction.show(monthlyFragment);
        fragmentTransaction.hide(semesterFragment);
        fragmentTransaction.hide(weeklyFragment);
        fragmentTransaction.commit();
        currentTab = 2;
        // Saves only a non-empty subject before clearing it, so showing the monthly tab twice in a
        // row does not overwrite weeklySubject with "", and the monthly request always sends an
        // empty subject.
        if (!TextUtils.isEmpty(subject)) weeklySubject = subject;
        subject = "";
    }

    private void showSemesterFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!semesterFragment.isAdded()) {
            fragmentTransaction.add(R.id.container, semesterFragment, "semester");
        }
        fragmentTransaction.show(semesterFragment);
        fragmentTransaction.hide(monthlyFragment);
        fragmentTransaction.hide(weeklyFragment);
        fragmentTransaction.commit();
        // The semester tab leaves subject unchanged and, with currentTab 3, never triggers the
        // share request in onResume.
        currentTab = 3;
    }

    private void displaySemesterFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!semesterFragment.isAdded()) {
            fragmentTransaction.add(R.id.container, semesterFragment, "semester");
        }
        fragmentTransaction.hide(weeklyFragment);
        fragmentTransaction.show(semesterFragment);
        fragmentTransaction.hide(monthlyFragment);
        fragmentTransaction.commit();
        currentTab = 3;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (integralDisposable != null) {
            integralDisposable.dispose();
        }
        if (integralDialog != null && integralDialog.isShowing()) {
            integralDialog.dismiss();
            integralDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the weekly (1) and monthly (2) tabs earn points. On the semester tab the flag stays
        // set, so switching tabs and resuming again can still send the request.
        if (shouldAddIntegral) {
            if (currentTab == 1 || currentTab == 2) {
                shareAddIntegral();
            }
        }
    }

    private void shareAddIntegral() {
        // The JSON body carries vipId, subject and type, for example subject "" and type 2 on the
        // monthly tab; gson is the serializer inherited from BaseActivity.
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", vipId);
        map.put("subject", subject);
        map.put("type", currentTab);
        String buffer = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), buffer);
        // ioToMainSchedulerTransformer delivers the callbacks on the main thread, so they may
        // touch views and dialogs.
        integralDisposable = RetrofitClient.getInstance().getApiService().addShareMsgIntegral(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) {
                        Logger.log("STUDY_REPORT", "shareMsgAddIntegral data=" + data);
                        // Cleared before the status check, so any response, whether success or
                        // not, ends the pending share.
                        shouldAddIntegral = false;
                        // A success with an empty message shows neither a dialog nor a toast; a
                        // non-success with a message is shown as a toast.
                        if ("success".equals(data.getStatus()) && !TextUtils.isEmpty(data.getMessage())) {
                            integralDialog = createIntegralDialog();
                            integralDialog.show();
                        } else if (!TextUtils.isEmpty(data.getMessage())) {
                            ToastUtils.showToast(context, "" + data.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ErrorConsumer does its own handling first; then a generic network error
                        // is shown and the flag is cleared so the next resume does not retry.
                        super.accept(throwable);
                        Logger.log("STUDY_REPORT", "shareMsgAddIntegral throwable=" + throwable);
                        ToastUtils.showToast(context, getString(R.string.network_error));
                        shouldAddIntegral = false;
                    }
                });
    }

    /**
     * 分享之后，网络请求添加积分成功，显示添加积分弹出窗。
     */
    public Dialog createIntegralDialog() {
        // The dialog is shown first, then stretched to full screen and given the dialog_integral
        // layout.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialogStyle).create();
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_integral, null);
        dialog.setContentView(view);
        TextView curIntegralTV = (TextView) view.findViewById(R.id.tv_cur_integral);
        TextView totalIntegralTV = (TextView) view.findViewById(R.id.tv_total_integral);
        curIntegralTV.setText(getString(R.string.add_integral_success));
        // The points figure is fixed in code: 3 for the weekly tab and 5 for the monthly tab; any
        // other tab leaves the total text as inflated.
        if (currentTab == 1) {//周报转发增加3积分。
            totalIntegralTV.setText(String.format(getString(R.string.weekly_report_add_integral), 3));
        } else if (currentTab == 2) {//分享月报，增加5个积分。
            totalIntegralTV.setText(String.format(getString(R.string.monthly_report_add_integral), 5));
        }

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims the activity's own window to 20% alpha while the dialog is up; the dismiss listener
        // restores full opacity whichever way the dialog closes.
        lp.alpha = 0.2f;
        window.setAttributes(lp);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
            }
        });
        //延时两秒关闭dialog
        Handler handler = new Handler();
        // The timer reads the integralDialog field when it fires, not the local dialog. The caller
        // assigns that field after this method returns, and once onDestroy has set it to null the
        // runnable does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (integralDialog != null) {
                    integralDialog.dismiss();
                }
            }
        }, 2 * 1000);
        return dialog;
    }

}
