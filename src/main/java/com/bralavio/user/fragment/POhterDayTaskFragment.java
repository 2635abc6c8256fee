/*
 * Shows one calendar day's task rows: the homework, question, one-to-one and small-class rows
 * appear only when their flag is set, and tapping a row opens the matching screen with the day's
 * date. Flags and date come from the setters before the view exists, or from the argument bundle,
 * which overrides them in onCreateView. updateVisibility applies the flags and, when any row is
 * shown, hides the host's empty view, so the host must be PCalendarActivity.
 */
package com.bralavio.user.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.bralavio.user.Parent.Activity.PCalendarActivity;
import com.bralavio.user.Parent.Activity.PHWObjectFeedbackActivity;
import com.bralavio.user.Parent.Activity.PHwFeedbackActivity;
import com.bralavio.user.Parent.Activity.PNantiSoluteActivity;
import com.bralavio.user.Parent.Activity.POneFeedbackListActivity;
import com.bralavio.user.R;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import java.util.ArrayList;

/**
 * ================================================
 * Description: 单个日历日的任务
 *
 * ================================================
 */
public class POhterDayTaskFragment extends Fragment implements View.OnClickListener {
    private ViewGroup homeworkContainer;
    private ViewGroup problemContainer;
    private ViewGroup oneToOneContainer;
    /**
     * Passed to every opened screen as the "date" extra; taken from setDate or the "date"
     * argument.
     */
    private String date;
    private Context context;
    /**
     * Chooses which homework screen opens; filled from the "hasReport" argument or from
     * setUseHwFeedback.
     */
    private boolean userHwFeedback;
    private ViewGroup smallClassContainer;
    private boolean hasProblem;
    private boolean hasHomeWork;
    private boolean hasOne2One;
    private boolean hasSmallCls;

    public POhterDayTaskFragment() {
        new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Logger.log("POhterDayTaskFragment", "onCreateView: ");
        View view = inflater.inflate(R.layout.p_done_task_layout, null);
        context = getActivity();
        initViews(view);
        // Arguments override any values from the setters. When a bundle is given, it must contain
        // all five boolean keys, because casting a missing value to boolean throws a
        // NullPointerException.
        Bundle bundle = getArguments();
        if (bundle != null) {
            date = (String) bundle.get("date");
            hasProblem = (boolean) bundle.get("hasProblem");
            hasHomeWork = (boolean) bundle.get("hasHomeWork");
            hasOne2One = (boolean) bundle.get("hasOne2One");
            hasSmallCls = (boolean) bundle.get("hasSmallCls");
            userHwFeedback = (boolean) bundle.get("hasReport");
            Logger.log("POhterDayTaskFragment", "onCreateView: time = " + date);
        }
        // Runs after the bundle is read so the rows reflect the final flags.
        updateVisibility();
        new Gson();
        return view;
    }

    private void initViews(View view) {
        homeworkContainer = view.findViewById(R.id.homework_container);
        problemContainer = view.findViewById(R.id.problem_container);
        oneToOneContainer = view.findViewById(R.id.one_to_one_container);
        smallClassContainer = view.findViewById(R.id.small_class_container);

        homeworkContainer.setOnClickListener(this);
        problemContainer.setOnClickListener(this);
        oneToOneContainer.setOnClickListener(this);
        smallClassContainer.setOnClickListener(this);
    }

    /**
     * Must run after initViews, because it writes to the containers. It never calls
     * setEmptyVisible(true), so with all four flags false the host's empty view is left as it was.
     * The cast fails if the host is not PCalendarActivity.
     */
    public void updateVisibility() {
        homeworkContainer.setVisibility(hasHomeWork ? View.VISIBLE : View.GONE);
        problemContainer.setVisibility(hasProblem ? View.VISIBLE : View.GONE);
        oneToOneContainer.setVisibility(hasOne2One ? View.VISIBLE : View.GONE);
        smallClassContainer.setVisibility(hasSmallCls ? View.VISIBLE : View.GONE);
        if (hasHomeWork || hasProblem || hasOne2One || hasSmallCls) {
            ((PCalendarActivity) this.getActivity()).setEmptyVisible(false);
        }
    }

    public void setDate(String date) {
        this.date = date;
        Logger.log("POhterDayTaskFragment", "setDate: time = " + date);
    }

    /**
     * The setters only store values. The rows change when updateVisibility runs, either from
     * onCreateView or from a later call.
     */
    public void setHasHomeWork(boolean hasHomeWork) {
        this.hasHomeWork = hasHomeWork;
    }

    public void setHasOne2One(boolean hasOne2One) {
        this.hasOne2One = hasOne2One;
    }

    public void setHasProblem(boolean hasProblem) {
        this.hasProblem = hasProblem;
    }

    public void setUseHwFeedback(boolean useHwFeedback) {
        this.userHwFeedback = useHwFeedback;
    }

    public void setHasSmallCls(boolean hasSmallCls) {
        this.hasSmallCls = hasSmallCls;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {

            // With userHwFeedback set, the plain feedback screen opens; otherwise the object
            // feedback screen opens with page_type 5. Both receive the date and the member's
            // vipId.
            case R.id.homework_container:
                //点击单个作业反馈事件
                intent = new Intent(context, PHwFeedbackActivity.class);
                if (userHwFeedback) {
                    intent.setClass(context, PHwFeedbackActivity.class);
                    intent.putExtra("date", date);
                    intent.putExtra("vipId", UserPrefs.getVipId());
                } else {
                    intent.setClass(context, PHWObjectFeedbackActivity.class);
                    intent.putExtra("date", date);
                    intent.putExtra("vipId", UserPrefs.getVipId());
                    intent.putExtra("page_type", 5);
                }
                startActivity(intent);
                break;

            // Small class and one-to-one open the same list screen; only the "type" extra
            // "small_class" tells them apart.
            case R.id.small_class_container:
                intent = new Intent(getActivity(), POneFeedbackListActivity.class);
                intent.putExtra("date", date);
                intent.putExtra("type", "small_class");
                intent.putExtra("showSelectday", true);
                startActivity(intent);
                break;

            case R.id.problem_container:
                intent = new Intent(getActivity(), PNantiSoluteActivity.class);
                intent.putExtra("date", date);
                startActivity(intent);
                break;

            case R.id.one_to_one_container:
                intent = new Intent(getActivity(), POneFeedbackListActivity.class);
                intent.putExtra("date", date);
                intent.putExtra("showSelectday", true);
                startActivity(intent);
                break;
        }
    }
}
