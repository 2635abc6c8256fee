/*
 * Builds the cards of the one-to-one lesson screen from POneData records and appends them to a
 * LinearLayout owned by POne2OneActivity. refreshOneInfoView is the only public entry point: it
 * chooses a layout and a fill method from bizType, and for bizType 4 also from planStatus, then
 * adds the inflated view to the container. Each fill method copies fields into views and wires
 * click listeners that open other parent activities or call one of two network requests.
 * submitLessonRequest confirms a teacher and can ask the activity to reload, and startWeixinPay
 * fetches payment parameters and hands them to the app-wide wxApi.
 */
package com.bralavio.user.View;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PChangeClassActivity;
import com.bralavio.user.Parent.Activity.PChangeTeacherActivity;
import com.bralavio.user.Parent.Activity.PChildInfoActivity;
import com.bralavio.user.Parent.Activity.POne2OneActivity;
import com.bralavio.user.Parent.Activity.POneFeedbackDetailActivity;
import com.bralavio.user.Parent.Activity.POneFeedbackListActivity;
import com.bralavio.user.Parent.Activity.POneXuebaDetailActivity;
import com.bralavio.user.Parent.Data.POneData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one activity and one container for its lifetime, so every card it builds is inflated with
 * that activity's context and added to that container.
 */
public class OneInfoViewUtil {

    private Gson gson;
    private POne2OneActivity activity;
    private LinearLayout container;

    /**
     * Each view appended by refreshOneInfoView is also recorded here; nothing in this class reads
     * or clears the list, so it only grows with every refresh.
     */
    private List<View> addedViews =new ArrayList<>();

    /**
     * The Gson instance made here is used only to serialize the request body in
     * submitLessonRequest.
     */
    public OneInfoViewUtil(POne2OneActivity activity, LinearLayout container) {
        this.activity =activity;
        this.container = container;
        gson = new Gson();
    }

    /**
     * Called from the detail button of the teacher card and the teacher view, posting the lesson
     * service id to confirmTeacher with the stored token and handling the reply on the main
     * thread.
     */
    private void submitLessonRequest(final POneData data) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("lessonServiceId", data.getLessonServiceId());
        String body = gson.toJson(bodyMap);
        // Builds a JSON body such as {"lessonServiceId":"42"} sent with the utf-8 JSON content
        // type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        RetrofitClient.getInstance().getApiService()
                .confirmTeacher(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.d("OneInfoViewUtil", "accept: data = " + data);
                        // A code of "000" only shows a success toast and leaves the current cards
                        // in place.
                        if ("000".equals(data.getCode())) {
                            Toast.makeText(activity,activity.getString(R.string.dialog_request_wx_info_success),Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other code, including a null one, asks the activity to reload
                            // the one-to-one data with true instead of showing an error.
                            activity.loadOneToOne(true);
                        }
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Lets the shared ErrorConsumer handle the failure first; this override
                        // only adds a debug log after it.
                        super.accept(throwable);
                        Logger.d("OneInfoViewUtil", "accept: throwable = " + throwable.getMessage());
                    }
                });
    }

    /**
     * Fills the bizType 1 card with the child's photo, name and a hint sentence, and makes the
     * settings icon open the child info screen.
     */
    private void fillChildView(View view, final POneData data) {
        TextView textView = view.findViewById(R.id.tv_intro);
        ImageView imageView = view.findViewById(R.id.iv_setting);
        RoundImageView childHead = view.findViewById(R.id.iv_child_head);
        TextView nameText = view.findViewById(R.id.tv_name);
        ImageLoader.loadImage(activity,data.getChildImg(),childHead);
        nameText.setText(data.getChildName());
        // Only a teacherType of exactly "1" picks the parent wording; null or any other value
        // falls back to the student wording.
        if("1".equals(data.getTeacherType())) {
            textView.setText(String.format(activity.getString(R.string.una_hint_teacher_parent), data.getChildName()));
        } else {
            textView.setText(String.format(activity.getString(R.string.una_hint_teacher_student), data.getChildName()));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent(activity, PChildInfoActivity.class);
                // The intent type carries the string "OneInfoViewUtil" to PChildInfoActivity,
                // which can read it to tell where it was opened from.
                intent.setType("OneInfoViewUtil");
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Plan card used for planStatus 2, 3 and 4. The steps run in a fixed order. The planStatus 4
     * block runs first, then the change-time block, then applyStatus. Later steps can show
     * intendDateText again or overwrite classTimeText, intendDateText and requestTimeText that an
     * earlier step set, so reordering them changes what is displayed.
     */
    private void fillConfirmClassView(View view, final POneData data) {
        TextView textView = view.findViewById(R.id.tv_plan_title);
        TextView completedTimesText = view.findViewById(R.id.tv_completed_class_times);
        TextView planTimesText = view.findViewById(R.id.tv_plan_times);
        HorizontalProgressBar progressbar = view.findViewById(R.id.horizontal_progress_bar);
        ImageView feedbackIcon = view.findViewById(R.id.iv_feedback);
        RoundImageView teacherHead = view.findViewById(R.id.iv_tearcher_head);
        TextView teacherNameText = view.findViewById(R.id.tv_plan_teacher_name);
        TextView planStatusText = view.findViewById(R.id.tv_plan_status);
        TextView intendDateText = view.findViewById(R.id.tv_intend_class_date);
        RatingStarView ratingBar = view.findViewById(R.id.ratingbar);
        TextView totalScoreText = view.findViewById(R.id.tv_total_score);
        TextView lessonKindText = view.findViewById(R.id.tv_lesson_kind);
        TextView classTimeText = view.findViewById(R.id.tv_time);
        TextView courseText = view.findViewById(R.id.tv_intend_class_time);
        TextView requestTimeText = view.findViewById(R.id.tv_request_time);
        TextView tv_request_reason = view.findViewById(R.id.tv_request_reason);
        TextView teacherReasonText = view.findViewById(R.id.tv_reason);
        Button btnChange = view.findViewById(R.id.btn_change_class_time);
        Button btnChangeTeacher = view.findViewById(R.id.btn_change_teacher);
        if("1".equals(data.getTeacherType())) {
            textView.setText(String.format(activity.getString(R.string.plan_confirm_hint), data.getChildName()));
        } else {
            textView.setText(String.format(activity.getString(R.string.student_plan_confirm_hint), data.getChildName()));
        }
        // Both counts are zero-padded to two digits, so 5 of 12 shows as "05" and "/12".
        completedTimesText.setText(String.format("%02d",data.getStudyCount()));
        planTimesText.setText("/" + String.format("%02d",data.getStudyPlanCount()));
        progressbar.setProgressColor(R.color.colorMyRed);
        // Integer division gives a whole percentage: 3 done out of 8 planned gives 300 / 8 = 37.
        progressbar.setProgress(data.getStudyCount()*100/data.getStudyPlanCount());
        ImageLoader.loadImage(activity,data.getTeacherImg(),teacherHead);
        teacherNameText.setText(data.getTeacherName());
        // An empty or null teacherLever shows zero stars; otherwise the string is parsed as a
        // float rating.
        if(TextUtils.isEmpty(data.getTeacherLever())) {
            ratingBar.setRating(0);
        } else {
            ratingBar.setRating(Float.parseFloat(data.getTeacherLever()));
        }
        // The score text is formatted from the raw teacherLever string, so it is filled even when
        // the rating bar was set to zero.
        totalScoreText.setText(String.format(activity.getString(R.string.total_score_data), data.getTeacherLever()));
        // Only planStatus 4 sets planStatusText here; for planStatus 2 and 3 that view keeps the
        // text from the layout.
        if(4== data.getPlanStatus()) {
            intendDateText.setVisibility(View.GONE);
            requestTimeText.setVisibility(View.GONE);
            classTimeText.setText(String.format(activity.getString(R.string.class_time_intent_data),  data.getAttendClassTime()));
            planStatusText.setText(R.string.status_completed);
        }
        // A courseType of 0 hides the change-teacher button; every other value shows it.
        if (data.getCourseType() == 0) {
            btnChangeTeacher.setVisibility(View.GONE);
        } else {
            btnChangeTeacher.setVisibility(View.VISIBLE);
        }
        courseText.setText(String.format(activity.getString(R.string.course_data), data.getGrade(), data.getCourseName()));
        // Only courseType 1 is labeled as a major course; 0, 2 or any other value gets the
        // extra-curricular label.
        lessonKindText.setText(String.format(activity.getString(R.string.course_type_data), 1 == data.getCourseType() ? activity.getString(R.string.major_courses) : activity.getString(R.string.extra_curricular_interest_classes)));
        // Shows the request details only when a change was requested and an attend time exists. If
        // the time is empty, intendDateText becomes visible but keeps its layout text.
        if(1==data.getIsRequestChangeClassTime()) {
            intendDateText.setVisibility(View.VISIBLE);
            String date = data.getAttendClassTime();
            if(!TextUtils.isEmpty(date)) {
                try {
                    // Reads the month from index 5-6 and the day from index 8-9, which matches a
                    // yyyy-MM-dd prefix. A shorter string throws; the catch only logs it, so
                    // intendDateText keeps its previous text.
                    String month  = date.substring(5, 7);
                    String day = date.substring(8, 10);
                    intendDateText.setText(String.format(activity.getString(R.string.apply_for_date), month, day));
                }catch (Exception e) {
                    Logger.d("OneInfoViewUtil", "fillClassView: e = " + e.getMessage()) ;
                }
                // Inside this branch classTimeText uses the intent format, while the else branch
                // below uses the plain class time format.
                classTimeText.setText(String.format(activity.getString(R.string.class_time_intent_data), data.getAttendClassTime()));
                requestTimeText.setVisibility(View.VISIBLE);
                requestTimeText.setText(String.format(activity.getString(R.string.request_class_time_data),  data.getRequestAttendClassTime()));
            }
        } else {
            intendDateText.setVisibility(View.GONE);
            requestTimeText.setVisibility(View.GONE);
            classTimeText.setText(String.format(activity.getString(R.string.class_time_data), data.getAttendClassTime()));
        }
        // Values other than 1, 2 and 3 leave the texts set above untouched, and no case hides
        // tv_request_reason or teacherReasonText, so their visibility otherwise comes from the
        // layout.
        switch(data.getApplyStatus()) {
            case 1:
                intendDateText.setVisibility(View.VISIBLE);
                tv_request_reason.setVisibility(View.VISIBLE);
                intendDateText.setText(activity.getString(R.string.wait_for_agree_change_class_time));
                tv_request_reason.setText(String.format(activity.getString(R.string.request_reason_data), data.getApplyReason()));
                break;
            case 2:
                tv_request_reason.setVisibility(View.VISIBLE);
                tv_request_reason.setText(String.format(activity.getString(R.string.request_reason_data), data.getApplyReason()));
                break;
            case 3:
                intendDateText.setVisibility(View.VISIBLE);
                tv_request_reason.setVisibility(View.VISIBLE);
                teacherReasonText.setVisibility(View.VISIBLE);
                intendDateText.setText(activity.getString(R.string.for_agree_change_side_change_class));
                tv_request_reason.setText(String.format(activity.getString(R.string.request_reason_data), data.getApplyReason()));
                teacherReasonText.setText(String.format(activity.getString(R.string.teacher_reason_data), data.getReason()));
                break;
        }
        // The lesson service id is the only value the change-teacher screen receives from this
        // card.
        btnChangeTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PChangeTeacherActivity.class);
                intent.putExtra("lessonServiceId", data.getLessonServiceId());
                activity.startActivity(intent);
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change-class screen gets the course, the current attend time as oldPlanTime
                // and the teacher id, so it can request a new time for this teacher.
                Intent intent = new Intent(activity, PChangeClassActivity.class);
                intent.putExtra("courseId", data.getCourseId());
                intent.putExtra("oldPlanTime", data.getAttendClassTime());
                intent.putExtra("teacherId", data.getTeacherId());
                activity.startActivity(intent);
            }
        });
        feedbackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, POneFeedbackListActivity.class);
                intent.putExtra("lessonServiceId", data.getLessonServiceId());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Fills the bizType 2 card with the teacher's photo, gender icon, introduction and tags; its
     * detail button confirms this teacher.
     */
    private void fillTeacherView(View view, final POneData data) {
        TextView textView = view.findViewById(R.id.tv_title);
        TextView introText = view.findViewById(R.id.tv_teacher_intro);
        Button detailButton = view.findViewById(R.id.tv_detail);
        FlexboxLayout recyclerView = view.findViewById(R.id.rv_tag_view);
        RoundImageView imageView = view.findViewById(R.id.iv_head);
        ImageView sexIcon = view.findViewById(R.id.teacher_gender);
        TextView teacherNameText = view.findViewById(R.id.tv_teacher_name);

        if("1".equals(data.getTeacherType())) {
            textView.setText(String.format(activity.getString(R.string.una_hint_teacher_parent), data.getChildName()));
        } else {
            textView.setText(String.format(activity.getString(R.string.una_hint_teacher_student), data.getChildName()));
        }
        ImageLoader.loadImage(activity,data.getTeacherImg(),imageView);
        teacherNameText.setText(data.getTeacherName());
        // A teacherSex of exactly "1" shows the male icon; any other value, including null, shows
        // the female icon.
        if("1".equals(data.getTeacherSex())) {
            sexIcon.setBackground(activity.getResources().getDrawable(R.drawable.gendar_man_icon));
        } else {
            sexIcon.setBackground(activity.getResources().getDrawable(R.drawable.gendar_woman_icon));
        }
        introText.setText(String.format(activity.getString(R.string.teacher_introduce), data.getMasterName(),data.getCourseName(),data.getTeacherName()));
        // Tags come from a JSON array of strings, each read with getAsString, so
        // ["patient","clear"] gives two tags; a null or non-array value adds no tags.
        JsonElement teacherLabels = data.getTeacherLabels();
        List<String> tagList = new ArrayList<>();
        if(teacherLabels!=null && teacherLabels.isJsonArray()) {
            for (JsonElement jsonElement : teacherLabels.getAsJsonArray()) {
                tagList.add(jsonElement.getAsString());
            }
            // TagStarHelper adds the tags into the FlexboxLayout; it is called only when the
            // labels are a JSON array.
            TagStarHelper.addTagsLeadingMargin(tagList, recyclerView, activity);
        }
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the confirm-teacher request for this card's lesson service id.
                submitLessonRequest(data);
            }
        });
    }

    /**
     * Fills the bizType 4, planStatus 5 card with study counts, a progress bar, a star rating and
     * the list of study modules.
     */
    private void fillStudyProgressView(View view, final POneData data) {
        TextView textView = view.findViewById(R.id.tv_study_title);
        TextView studyCountText = view.findViewById(R.id.tv_label);
        TextView planCountText = view.findViewById(R.id.tv_label1);
        HorizontalProgressBar progressBar = view.findViewById(R.id.study_progress_bar);
        ImageView feedbackIcon = view.findViewById(R.id.iv_study_feedback);
        TextView tipText = view.findViewById(R.id.tv_tip);
        TextView studyListText = view.findViewById(R.id.tv_study_list);
        Button button = view.findViewById(R.id.button);
        RatingStarView ratingBar = view.findViewById(R.id.study_ratingbar);
        boolean studyType = "1".equals(data.getTeacherType());
        if(studyType) {
            textView.setText(String.format(activity.getString(R.string.plan_confirm_hint), data.getChildName()));
        } else {
            textView.setText(String.format(activity.getString(R.string.student_plan_confirm_hint), data.getChildName()));
        }

        // Unlike the plan card, counts here are not zero-padded, so 5 of 12 shows as "5" and
        // "/12".
        studyCountText.setText(""+data.getStudyCount());
        planCountText.setText("/" + data.getStudyPlanCount());
        progressBar.setProgressColor(R.color.colorMyRed);
        // Same whole-percentage calculation as the plan card: 4 of 10 gives 40.
        progressBar.setProgress(data.getStudyCount()*100/data.getStudyPlanCount());
        tipText.setText(String.format(activity.getString(R.string.hint_study_progress), data.getChildName()));
        if(TextUtils.isEmpty(data.getLever())) {
            ratingBar.setRating(0);
        } else {
            ratingBar.setRating(Float.parseFloat(data.getLever()));
        }
        // The module names are joined with newlines and no trailing newline: ["A","B","C"] becomes
        // "A\nB\nC", and an empty array sets an empty text; a null or non-array value leaves the
        // layout text.
        JsonElement modelList = data.getModelList();
        if(modelList!=null && modelList.isJsonArray()) {
            JsonArray jsonArray = modelList.getAsJsonArray();
            int size = jsonArray.size();
            String str = "";
            for(int i = 0; i <size;i++) {
                if(i==size-1) {
                    str+=jsonArray.get(i).getAsString();
                } else {
                    str+=jsonArray.get(i).getAsString() + "\n";
                }
            }
            studyListText.setText(str);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // teacherType "1" opens POneXuebaDetailActivity and every other value opens
                // POneFeedbackDetailActivity; both receive the same courseId extra.
                if("1".equals(data.getTeacherType())) {
                    intent = new Intent(activity, POneXuebaDetailActivity.class);
                    intent.putExtra("courseId", data.getCourseId());
                } else {
                    intent = new Intent(activity, POneFeedbackDetailActivity.class);
                    intent.putExtra("courseId", data.getCourseId());
                }
                activity.startActivity(intent);
            }
        });
        feedbackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, POneFeedbackListActivity.class);
                intent.putExtra("lessonServiceId", data.getLessonServiceId());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Fills the bizType 4, planStatus 1 card with the order details, and makes the pay icon start
     * the payment flow.
     */
    private void fillPendingPayView(View view, final POneData data) {
        TextView textView = view.findViewById(R.id.tv_pay_title);
        TextView teacherText = view.findViewById(R.id.tv_teacher);
        TextView courseText = view.findViewById(R.id.tv_pay_lesson_kind);
        TextView planTimesText = view.findViewById(R.id.tv_pay_plan_times);
        TextView startTimeText = view.findViewById(R.id.tv_start_time);
        TextView endTimeText = view.findViewById(R.id.tv_end_time);
        TextView amountText = view.findViewById(R.id.tv_plan_amount);
        ImageView imageView = view.findViewById(R.id.iv_wechat_pay);
        if ("1".equals(data.getTeacherType())) {
            textView.setText(String.format(activity.getString(R.string.teacher_for_parent_hint), data.getChildName()));
        } else {
            textView.setText(String.format(activity.getString(R.string.teacher_for_student_hint), data.getChildName()));
        }
        teacherText.setText(String.format(activity.getString(R.string.teacher), data.getTeacherName()));
        courseText.setText(String.format(activity.getString(R.string.course_data), data.getGrade(), data.getCourseName()));
        // The plan count is turned into a string before formatting, so the resource receives text
        // rather than a number.
        planTimesText.setText(String.format(activity.getString(R.string.plan_count), data.getStudyPlanCount() + ""));
        startTimeText.setText(String.format(activity.getString(R.string.pay_time_start), data.getStartTime()));
        endTimeText.setText(String.format(activity.getString(R.string.pay_time_end),  data.getEndTime()));
        amountText.setText(String.format(activity.getString(R.string.plan_total_amount), data.getOrderAmount()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon itself is passed as the button, so it stays disabled while the payment
                // request is running.
                startWeixinPay(imageView, data.getLessonServiceId());
            }
        });
    }

    /**
     * Fills the bizType 3 card with teacher, course, class time and tags; its detail text confirms
     * this teacher like the teacher view does.
     */
    private void fillTeacherCardView(View view,final POneData data) {
        TextView textView = view.findViewById(R.id.tv_title);
        RoundImageView imageView = view.findViewById(R.id.iv_head);
        ImageView teacher_gender = view.findViewById(R.id.teacher_gender);
        TextView teacherNameText = view.findViewById(R.id.tv_teacher_name);
        FlexboxLayout recyclerView = view.findViewById(R.id.rv_tag_view);
        TextView introText = view.findViewById(R.id.tv_card_intro);
        TextView courseText = view.findViewById(R.id.tv_intend_class_time);
        TextView classTimeText = view.findViewById(R.id.tv_time);
        TextView detailText = view.findViewById(R.id.tv_detail);
        TextView lessonKindText = view.findViewById(R.id.tv_lesson_kind);
        if ("1".equals(data.getTeacherType())) {
            textView.setText(String.format(activity.getString(R.string.teacher_for_parent_hint), data.getChildName()));
        } else {
            textView.setText(String.format(activity.getString(R.string.teacher_for_student_hint),data.getChildName()));
        }
        ImageLoader.loadImage(activity,data.getTeacherImg(),imageView);
        if("1".equals(data.getTeacherSex())) {
            teacher_gender.setBackground(activity.getResources().getDrawable(R.drawable.gendar_man_icon));
        } else {
            teacher_gender.setBackground(activity.getResources().getDrawable(R.drawable.gendar_woman_icon));
        }
        teacherNameText.setText(data.getTeacherName());
        courseText.setText(String.format(activity.getString(R.string.course_data), data.getGrade(), data.getCourseName()));
        classTimeText.setText(String.format(activity.getString(R.string.class_time_data), data.getAttendClassTime()));

        // Same rule as the plan card: only courseType 1 is a major course, all other values are
        // extra-curricular.
        lessonKindText.setText(String.format(activity.getString(R.string.course_type_data), data.getCourseType() == 1 ? activity.getString(R.string.major_courses) : activity.getString(R.string.extra_curricular_interest_classes)));

        introText.setText(String.format(activity.getString(R.string.teacher_introduction), data.getMasterName(), data.getCourseName(), data.getTeacherName()));
        JsonElement teacherLabels = data.getTeacherLabels();
        List<String> tagList = new ArrayList<>();
        if(teacherLabels!=null && teacherLabels.isJsonArray()) {
            for (JsonElement jsonElement : teacherLabels.getAsJsonArray()) {
                tagList.add(jsonElement.getAsString());
            }
            TagStarHelper.addTagsLeadingMargin(tagList, recyclerView, activity);
        }
        // A TextView here takes the role the Button has in fillTeacherView, calling the same
        // confirm request.
        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLessonRequest(data);
            }
        });
    }

    /**
     * Asks the server for payment parameters for one lesson service and, on success, sends a
     * PayReq through SSApplication.wxApi.
     */
    private void startWeixinPay(final View button, final String lessonServiceId) {
       // Disabling the view blocks repeated taps from starting a second order while this one is
       // pending.
       button.setEnabled(false);
        Map<String, Object> map = new HashMap<>();
        // The body carries the fixed appType 12, the stored vip id and the lesson service id,
        // serialized by AppUtil.toJsonBody.
        map.put("appType", 12);
        map.put("vipId", UserPrefs.getVipId());
        map.put("lessonServiceId", lessonServiceId);
        RetrofitClient.getInstance().getApiService().payOrder(UserPrefs.getToken(),
                AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        // The view is re-enabled on every response, before the result is checked,
                        // so it is usable again even when payment fails.
                        button.setEnabled(true);
                        Logger.d("OneInfoViewUtil", "weixinPay: daat = " + data);
                        // A null response re-enables the view and shows nothing.
                        if (data != null) {
                            try {
                                // Only a status of exactly "success" leads to payment; the seven
                                // PayReq fields are read by key from the response data.
                                if ("success".equals(data.getStatus())) {
                                    PayReq req = new PayReq();
                                    req.appId = data.getData().get("appid").getAsString();
                                    req.partnerId = data.getData().get("partnerid").getAsString();
                                    req.prepayId = data.getData().get("prepayid").getAsString();
                                    req.nonceStr = data.getData().get("nonceStr").getAsString();
                                    req.timeStamp = data.getData().get("timeStamp").getAsString();
                                    req.packageValue = data.getData().get("package").getAsString();
                                    req.sign = data.getData().get("sign").getAsString();
                                    Toast.makeText(activity, R.string.jump_weixin_hint, Toast.LENGTH_SHORT).show();
                                    // The toast is shown before the request is sent to the shared
                                    // wxApi; this class does not receive the payment result.
                                    SSApplication.wxApi.sendReq(req);
                                } else {
                                    Toast.makeText(activity, data.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Reading any of the seven fields can throw, and every such
                                // exception ends here with a generic payment error toast instead
                                // of a partial request.
                                Toast.makeText(activity, R.string.error_pay, Toast.LENGTH_LONG).show();
                                Logger.e("OneInfoViewUtil", "weixinPay e = " + e.toString());
                            }
                        }
                    }
                }, new ErrorConsumer() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network or stream error the view is re-enabled and an error toast
                        // is shown before the shared ErrorConsumer runs.
                        button.setEnabled(true);
                        Toast.makeText(activity, R.string.error_pay, Toast.LENGTH_LONG).show();
                        super.accept(throwable);
                    }
                });
    }

   /**
    * Appends one card for the given record; it never removes earlier cards, so calling it again
    * with new data adds to the container.
    */
   public void refreshOneInfoView(POneData data) {
        // Null data adds nothing.
        if(data==null) {
            return;
        }
        int bizType = data.getBizType();
        View view = null;
        // bizType 1 gives the child card, 2 the teacher view and 3 the teacher card; 4 is split
        // further by planStatus.
        if(1==bizType) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_one_info_child, container, false);
            fillChildView(view, data);
        } else if (2 == bizType) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_one_teacher_view_layout, container, false);
            fillTeacherView(view, data);
        } else if (3 == bizType) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_one_info_card_view, container, false);
            fillTeacherCardView(view, data);
        } else if (4 == bizType) {
            // planStatus 1 gives the payment card, 2 to 4 the plan card and 5 the study progress
            // card.
            int planStatus = data.getPlanStatus();
            if (1 == planStatus) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_one_info_wechat_pay, container, false);
                fillPendingPayView(view, data);
            } else if (2 == planStatus || 3 == planStatus) {
                Logger.d("OneInfoViewUtil", "refreshOneInfoView: CONFIRM_CLASS_INTENT");
                view = LayoutInflater.from(activity).inflate(R.layout.item_confirm_class_intent, container, false);
                fillConfirmClassView(view, data);
            } else if (4 == planStatus) {
                Logger.d("OneInfoViewUtil", "refreshOneInfoView: CONFIRM_CLASS_INTENT");
                view = LayoutInflater.from(activity).inflate(R.layout.item_confirm_class_intent, container, false);
                fillConfirmClassView(view, data);
            } else if (5 == planStatus) {
                Logger.d("OneInfoViewUtil", "refreshOneInfoView: CONFIRM_CLASS_INTENT");
                view = LayoutInflater.from(activity).inflate(R.layout.item_one_info_study_progress, container, false);
                fillStudyProgressView(view, data);
            } else {
                // An unknown planStatus or bizType returns before addView, so no empty card is
                // added.
                return;
            }
        } else {
            return;
        }
        // Reached only when one of the branches inflated a view, so view is never null here.
        container.addView(view);
        addedViews.add(view);
    }
}
