/*
 * Builds lesson cards for a small-class screen inside POne2OneActivity and wires up their buttons.
 * addLessonView is the entry point: it reads the record's bizType and, for bizType 4, its
 * planStatus and isChangeGroup. It then inflates one of six card layouts, hands it to the matching
 * bind method and appends it to the container. The bind methods fill text, images, ratings and
 * progress from a SmallClsData record, and attach click listeners that open other activities or
 * make network calls. Two calls go to the server: confirmSmallClass posts the lesson service id
 * and may make the activity reload its list, and payWithWeixin requests a payment order and passes
 * the returned fields to the app's payment API object.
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
import com.bralavio.user.Mode.Data.SmallClsData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PChildInfoActivity;
import com.bralavio.user.Parent.Activity.PClassScheduleActivity;
import com.bralavio.user.Parent.Activity.POne2OneActivity;
import com.bralavio.user.Parent.Activity.POneFeedbackDetailActivity;
import com.bralavio.user.Parent.Activity.POneFeedbackListActivity;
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

//小型办课的课程信息
public class SmallClassViewUtil {

    /**
     * Host screen used for inflating layouts, looking up strings and starting activities; after a
     * confirm response it also reloads through loadOneToOne.
     */
    private POne2OneActivity activity;
    /**
     * Parent that receives each inflated card; cards are appended in the order addLessonView is
     * called.
     */
    private LinearLayout container;
    /**
     * Records every card that addLessonView adds, in the same order in which they were added to
     * the container.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Created once and reused to serialize the body of every confirm request.
     */
    private Gson gson;

    public SmallClassViewUtil(POne2OneActivity activity, LinearLayout  container) {
        this.activity = activity;
        this.container = container;
        gson = new Gson();
    }


    /**
     * Sends the card's lessonServiceId to the confirm endpoint as a one-key JSON object, such as
     * {"lessonServiceId":"42"}, together with the stored token.
     */
    private void confirmSmallClass(SmallClsData data){
        Map map = new HashMap();
        map.put("lessonServiceId",data.getLessonServiceId());
        String s = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),s);

        // The response code decides between showing a toast and asking the activity to reload its
        // one-to-one data; errors get only ErrorConsumer's handling plus a debug log.
        RetrofitClient.getInstance().getApiService().confirmTeacher(UserPrefs.getToken(),body).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse s) throws Exception {
                Logger.debug("SmallClassViewUtil","accept: data = " + s);
               if ("000".equals(s.getCode())){

                   Toast.makeText(activity, activity.getString(R.string.BankPayment0), Toast.LENGTH_SHORT).show();
               }else {

                   activity.loadOneToOne(true);
               }
            }
        }, new ErrorConsumer(){
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Hands the error to ErrorConsumer's shared handling before adding the local log
                // line.
                super.accept(throwable);
                Logger.debug("SmallClassViewUtil","accept: throwable = " + throwable.getMessage());
            }
        });
    }

    /**
     * Fills the child-info card used for bizType 1: child photo, child name and a title built from
     * the child's name.
     */
    private void bindChildInfo(View itemView, SmallClsData data) {
        TextView tvTitle = itemView.findViewById(R.id.oneTvTitle);
        ImageView ivHelp = itemView.findViewById(R.id.oneIvHelp);
        RoundImageView ivChildHead = itemView.findViewById(R.id.oneIvChildHead);
        TextView tvChildName = itemView.findViewById(R.id.oneTvChildName);

        // The record holds only the image path, so the fixed host is prepended to form the full
        // address before loading.
        ImageLoader.load(activity,"https://img.sharingschool.com"+data.getChildImg(),ivChildHead);
        tvChildName.setText(data.getChildName());
        tvTitle.setText(String.format(activity.getString(R.string.one_info_title),data.getChildName()));

        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, PChildInfoActivity.class);
                // setType stores a plain tag string here rather than a MIME type.
                intent.setType("OneInfoViewUtil");
                activity.startActivity(intent);
            }
        });

    }

    //学习进度--在读
    private void bindStudyProgress(View itemView,SmallClsData data) {
        // Fills the in-progress card used for planStatus 2, 3 and 4: study progress, teacher
        // details, status text, and links to the schedule and to the feedback list.
        TextView tvTitle = itemView.findViewById(R.id.one2tvTitle);
        TextView tvProgressCount = itemView.findViewById(R.id.progress_one2);
        TextView tvProgressNum = itemView.findViewById(R.id.progress_total);
        HorizontalProgressBar progressBar = itemView.findViewById(R.id.progressbar_one2);

        ImageView iv_feedback = itemView.findViewById(R.id.oneTeacherFeedBack);  //反馈

        RoundImageView ivOneTeacher = itemView.findViewById(R.id.one2tvTeacher);
        TextView tvOneTeacher = itemView.findViewById(R.id.one2TvName);
        TextView tvStatus = itemView.findViewById(R.id.oneTvStatus);
        TextView tvTag = itemView.findViewById(R.id.tv_tag);
        tvTag.setVisibility(View.GONE);
        RatingStarView rating = itemView.findViewById(R.id.tv_one_rating);
        TextView tvTeacherLevel = itemView.findViewById(R.id.tv_teacher_level);
        TextView tvOneGrade = itemView.findViewById(R.id.tv_grade);
        TextView tvOneSubject = itemView.findViewById(R.id.tv_subject);
        TextView tvOneTime = itemView.findViewById(R.id.tv_time);
        TextView tvNoChange = itemView.findViewById(R.id.tvNoChange);
        Button tvExitClass = itemView.findViewById(R.id.tvExitClass);
        Button tvChange = itemView.findViewById(R.id.tvChange);
        TextView addCal = itemView.findViewById(R.id.tvClassCal);

        // The change, exit and no-change controls in this shared layout are hidden and the
        // calendar link is shown, so only progress and navigation remain on this card.
        tvChange.setVisibility(View.GONE);
        tvExitClass.setVisibility(View.GONE);
        tvNoChange.setVisibility(View.GONE);

        addCal.setVisibility(View.VISIBLE);
        addCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The schedule screen receives the course id under the bizId key.
                Intent intent = new Intent(activity, PClassScheduleActivity.class);
                intent.putExtra("bizId",data.getCourseId());
                activity.startActivity(intent);
            }
        });


        tvTitle.setText(String.format(activity.getString(R.string.one_info_title),data.getChildName()));
        // Counts are zero-padded to two digits, so 3 of 12 reads "03" and "/12"; three-digit
        // counts print in full.
        tvProgressCount.setText(String.format("%02d",data.getStudyCount()));
        tvProgressNum.setText("/"+String.format("%02d",data.getStudyPlanCount()));

        progressBar.setProgressColor(R.color.progress_one2one);
        // Integer percentage: 3 * 100 / 12 = 25, and 7 * 100 / 12 = 58 after truncation.
        // getStudyPlanCount must be non-zero, because integer division by zero throws
        // ArithmeticException.
        progressBar.setProgress(data.getStudyCount()*100/data.getStudyPlanCount());

        ImageLoader.load(activity,"https://img.sharingschool.com"+data.getTeacherImg(),ivOneTeacher);
        tvOneTeacher.setText(data.getTeacherName());
        // An empty or null level shows zero stars. Otherwise the string is parsed, so "4.5" gives
        // 4.5 stars, and any non-numeric text throws NumberFormatException.
        if (TextUtils.isEmpty(data.getTeacherLever())){
            rating.setRating(0);
        }else {
            rating.setRating(Float.parseFloat(data.getTeacherLever()));
        }
        tvTeacherLevel.setText(String.format(activity.getString(R.string.format_teacher_level),data.getTeacherLever()));


        tvOneTime.setText(String.format(activity.getString(R.string.course_one_left),data.getAttendClassTime()));

        // Status 2 or 3 shows the confirm-class text and 4 shows the reading text; addLessonView
        // routes only these three values here, so one branch always applies.
        if (data.getPlanStatus() == 2 || data.getPlanStatus() == 3 ){
            tvStatus.setText(R.string.one_confirm_class);
        }else if (data.getPlanStatus() == 4){
            tvStatus.setText(R.string.one_reading);
        }

        tvOneGrade.setText(String.format(activity.getString(R.string.format_small_class_course_name),data.getGrade(),data.getCourseName()));
        tvOneSubject.setText(String.format(activity.getString(R.string.one_small_course),data.getGroupName()));

        iv_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The feedback list receives the lesson service id plus a type extra marking it as
                // a small class.
                Intent intent = new Intent(activity, POneFeedbackListActivity.class);
                intent.putExtra("lessonServiceId",data.getLessonServiceId());
                intent.putExtra("type","small_class");
                activity.startActivity(intent);

            }
        });
    }

    //确认分班意向--确认上课老师
    private void bindTeacherInfo(View itemView,SmallClsData data) {
        // Fills the teacher-confirmation card used for bizType 2: teacher photo, name and sex
        // icon, a decline text, label tags and an accept button.
        TextView tvTitle = itemView.findViewById(R.id.oneTvConfirm);
        TextView tvNoAccept = itemView.findViewById(R.id.oneTvNoAccept);
        Button tvAccept = itemView.findViewById(R.id.oneTvAccept);
        FlexboxLayout flexboxLayout = itemView.findViewById(R.id.flexbox_one2);  //标签布局

        RoundImageView ivOneTeacher = itemView.findViewById(R.id.oneTvTeacher);
        ImageView ivSex = itemView.findViewById(R.id.ivSex);
        TextView tvOneTeacher = itemView.findViewById(R.id.oneTvNameTeacher);


        tvTitle.setText(String.format(activity.getString(R.string.one_info_title),data.getChildName()));

        ImageLoader.load(activity,"https://img.sharingschool.com"+data.getTeacherImg(),ivOneTeacher);
        tvOneTeacher.setText(data.getTeacherName());
        // "1" selects the boy icon; any other value, including null, selects the girl icon.
        if ("1".equals(data.getTeacherSex())){
            ivSex.setBackground(activity.getResources().getDrawable(R.drawable.icon_boy));
        }else {
            ivSex.setBackground(activity.getResources().getDrawable(R.drawable.icon_girl));
        }


        // The decline text is built from the master name, the course name and the teacher name, in
        // that order.
        tvNoAccept.setText(String.format(activity.getString(R.string.one2one_no_accept),data.getMasterName(),data.getCourseName(),data.getTeacherName()));

        //标签布局
        JsonElement teacherLabels = data.getTeacherLabels();
        List<String> list = new ArrayList<>();
        // Labels are rendered only when the field is a JSON array; null or any other JSON type
        // leaves the tag area empty. Each element is read with getAsString, so ["Patient","Clear"]
        // becomes two tags.
        if (teacherLabels != null && teacherLabels.isJsonArray()){

            JsonArray array = teacherLabels.getAsJsonArray();

            for (JsonElement element : array) {
                list.add(element.getAsString());
            }

            TagStarHelper.addTagsLeadingMargin(list,flexboxLayout,activity);
        }

        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accepting only sends the confirm request; nothing changes locally until the
                // response arrives.
                confirmSmallClass(data);

            }
        });




    }




    //反馈单--退出分班
    private void bindFeedbackInfo(View itemView,SmallClsData data) {
        // Fills the feedback card used for planStatus 5: raw progress counts, a percentage bar,
        // the star rating, the teacher's model list, and links to the schedule, the feedback
        // detail and the feedback list.
        TextView tvTitle = itemView.findViewById(R.id.feedbackTvTitle);
        TextView tvProgressCount = itemView.findViewById(R.id.feedback_progress);
        TextView tvProgressNum = itemView.findViewById(R.id.feedback_progress_total);
        HorizontalProgressBar progressBar = itemView.findViewById(R.id.feedback_progressbar);

        ImageView iv_feedback = itemView.findViewById(R.id.one2TeacherFeedBack);    //反馈

        TextView tvProgress = itemView.findViewById(R.id.tvProgress);
        TextView tvTeacherModel = itemView.findViewById(R.id.tvOneTeacherModel);

        TextView addCal = itemView.findViewById(R.id.tvClassCal);
        // Same schedule link as on the in-progress card, keyed by course id under bizId.
        addCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, PClassScheduleActivity.class);
                intent.putExtra("bizId",data.getCourseId());
                activity.startActivity(intent);
            }
        });

        Button tv_content = itemView.findViewById(R.id.tv_content);
        RatingStarView ratingStar = itemView.findViewById(R.id.rating_feed);


        tvTitle.setText(String.format(activity.getString(R.string.one_info_title),data.getChildName()));
        // Unlike the in-progress card, counts here are not padded: 3 of 12 reads "3" and "/12".
        tvProgressCount.setText(""+data.getStudyCount());
        tvProgressNum.setText("/"+data.getStudyPlanCount());

        progressBar.setProgressColor(R.color.progress_one2one);
        // Same integer percentage as in bindStudyProgress, with the same need for a non-zero plan
        // count.
        progressBar.setProgress(data.getStudyCount()*100/data.getStudyPlanCount());

        tvProgress.setText(String.format(activity.getString(R.string.one_progress),data.getChildName()));

        // Uses the record's own level, not the teacher level. Empty or null gives zero stars, and
        // non-numeric text throws NumberFormatException.
        if (TextUtils.isEmpty(data.getLever())){
            ratingStar.setRating(0);
        }else {
            ratingStar.setRating(Float.parseFloat(data.getLever()));
        }

        JsonElement modelList = data.getModelList();
        String total = "";
        // Joins the array's strings with newlines and no trailing break, so ["A","B","C"] becomes
        // "A\nB\nC" and a single item has no newline. An empty array sets empty text, while a null
        // or non-array field leaves the view untouched.
        if (modelList != null && modelList.isJsonArray()) {
            JsonArray array = modelList.getAsJsonArray();
            int length = array.size();
            for (int i = 0; i < length; i++) {

                if (i == length - 1){

                    total = total + array.get(i).getAsString();
                }else {

                    total = total + array.get(i).getAsString() +"\n";
                }
            }
            tvTeacherModel.setText(total);
        }



        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The detail screen is keyed by course id, while the feedback list below uses the
                // lesson service id.
                Intent intent = new Intent(activity, POneFeedbackDetailActivity.class);
                intent.putExtra("courseId",data.getCourseId());
                activity.startActivity(intent);

            }
        });

        iv_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, POneFeedbackListActivity.class);
                intent.putExtra("type","small_class");
                intent.putExtra("lessonServiceId",data.getLessonServiceId());
                activity.startActivity(intent);

            }
        });

    }

    /**
     * planStatus = 1, isChangeGroup = 1
     * 转组，待支付
     */
    private void bindChangeGroupView(View view, SmallClsData data) {
        // Fills the change-group payment card with teacher, course, group, hours, dates and order
        // amount, and ties the pay control to payWithWeixin.
        TextView title = view.findViewById(R.id.one2tvTitle);
        RoundImageView ivTeacher = view.findViewById(R.id.one2tvTeacher);
        TextView name = view.findViewById(R.id.one2TvName);

        TextView grade = view.findViewById(R.id.tv_grade);
        TextView groupName = view.findViewById(R.id.tv_subject);
        TextView startTime = view.findViewById(R.id.tv_start_time);
        TextView endTime = view.findViewById(R.id.tv_end_time);
        TextView price = view.findViewById(R.id.tvOneEndTimeCal);

        TextView hours = view.findViewById(R.id.tv_time);
        TextView pay = view.findViewById(R.id.tvOnePayNow);

        title.setText(String.format(activity.getString(R.string.one_info_title), data.getChildName()));

        ImageLoader.load(activity, "https://img.sharingschool.com" + data.getTeacherImg(), ivTeacher);
        name.setText(data.getTeacherName());


        grade.setText(String.format(activity.getString(R.string.format_small_class_course_name), data.getGrade(), data.getCourseName()));


        groupName.setText(String.format(activity.getString(R.string.small_class_group_name), data.getGroupName()));
        // The plan count is turned into a String before it is formatted into the hours text.
        hours.setText(String.format(activity.getString(R.string.hour_text), "" + data.getStudyPlanCount()));


        startTime.setText(String.format(activity.getString(R.string.small_class_start_time), data.getStartTime()));
        endTime.setText(String.format(activity.getString(R.string.small_class_end_time), data.getEndTime()));

        price.setText(String.format(activity.getString(R.string.order_amount), data.getOrderAmount()));

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The clicked control itself is passed in, so payWithWeixin can disable it while
                // the order request is pending.
                payWithWeixin(pay, data.getLessonServiceId());

            }
        });
    }

    /**
     * planStatus = 1, isChangeGroup = 0
     * 预约课表，待支付
     */
    private void bindScheduleView(View view, SmallClsData data) {

        // Same payment flow as the change-group card, but with a different layout whose pay
        // control is an ImageView; payWithWeixin accepts any View.
        TextView title = view.findViewById(R.id.oneTvScheduleTitle);
        TextView teacher = view.findViewById(R.id.tv_teacher_name);
        TextView course = view.findViewById(R.id.tv_course);
        TextView hour = view.findViewById(R.id.tv_hour);
        TextView startTime = view.findViewById(R.id.tvOneStartTime);
        TextView endTime = view.findViewById(R.id.tvOneEndTime);
        TextView price = view.findViewById(R.id.tvOneEndTimeCal);
        ImageView pay = view.findViewById(R.id.tvOnePayNow);


        title.setText(String.format(activity.getString(R.string.one_info_title), data.getChildName()));
        teacher.setText(String.format(activity.getString(R.string.one2one_teach), data.getTeacherName()));

        course.setText(String.format(activity.getString(R.string.format_small_class_course_name), data.getGrade(), data.getCourseName()));

        hour.setText(String.format(activity.getString(R.string.hour_text), "" + data.getStudyPlanCount()));

        startTime.setText(String.format(activity.getString(R.string.small_class_start_time), data.getStartTime()));
        endTime.setText(String.format(activity.getString(R.string.small_class_end_time), data.getEndTime()));

        price.setText(String.format(activity.getString(R.string.order_amount), data.getOrderAmount()));

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                payWithWeixin(pay, data.getLessonServiceId());

            }
        });


    }

    /**
     * Requests a payment order for one lesson service. On a "success" status it copies the
     * returned fields into a PayReq and sends it through the application's shared wxApi instance.
     */
    private void payWithWeixin(View view, String id) {

        // The trigger stays disabled until the response or an error arrives, which blocks
        // duplicate order requests from repeated taps; both callbacks enable it again.
        view.setEnabled(false);
        Map<String, Object> map = new HashMap<>();
        // appType is sent as the fixed value 12, alongside the stored vip id and the lesson
        // service id.
        map.put("appType", 12);
        map.put("vipId", UserPrefs.getVipId());
        map.put("lessonServiceId", id);

        RetrofitClient.getInstance().getApiService().payOrder(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        view.setEnabled(true);
                        Logger.debug("SmallClassViewUtil", "weixinPay: daat = " + data);

                        // Any exception thrown while reading the response fields is caught here
                        // and shown as the failure toast, with an error log entry.
                        try {
                            // A null response enables the control again but shows nothing.
                            if (data != null) {


                                // Only the exact status "success" builds the request; any other
                                // status shows the server's message.
                                if ("success".equals(data.getStatus())) {
                                    PayReq req = new PayReq();
                                    // Each PayReq field comes from one key of the returned data:
                                    // appid, partnerid, prepayid, nonceStr, timeStamp, package and
                                    // sign.
                                    req.appId = data.getData().get("appid").getAsString();
                                    req.partnerId = data.getData().get("partnerid").getAsString();
                                    req.prepayId = data.getData().get("prepayid").getAsString();
                                    req.nonceStr = data.getData().get("nonceStr").getAsString();
                                    req.timeStamp = data.getData().get("timeStamp").getAsString();
                                    req.packageValue = data.getData().get("package").getAsString();
                                    req.sign = data.getData().get("sign").getAsString();
                                    Toast.makeText(activity, R.string.toast_pay_success, Toast.LENGTH_SHORT).show();
                                    SSApplication.wxApi.sendReq(req);

                                } else {
                                    Toast.makeText(activity, data.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {

                            Toast.makeText(activity, R.string.toast_pay_failure, Toast.LENGTH_LONG).show();
                            Logger.error("SmallClassViewUtil", "weixinPay e = " + e.toString());
                        }


                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        // Network or server errors also enable the control again, before the
                        // failure toast and ErrorConsumer's handling.
                        view.setEnabled(true);
                        Toast.makeText(activity, R.string.toast_pay_failure, Toast.LENGTH_LONG).show();
                        super.accept(throwable);
                    }
                });

    }


    /**
     * Adds one card for a record, choosing the layout by bizType and, for bizType 4, by planStatus
     * and isChangeGroup. For example, bizType 4 with planStatus 1 and isChangeGroup 1 inflates the
     * change-group card and binds it with bindChangeGroupView.
     */
    public void addLessonView(SmallClsData data) {
        // A null record adds nothing.
        if (data == null) return;

        int bizType = data.getBizType();
        View layout;
        if (1 == bizType) {
            // Inflating with attachToRoot set to false lets the container supply layout params,
            // while the card itself is added explicitly at the end.
            layout = LayoutInflater.from(activity).inflate(R.layout.layout_card_one_info, container, false);
            bindChildInfo(layout, data);
        } else if (2 == bizType) {
            layout = LayoutInflater.from(activity).inflate(R.layout.layout_card_one_confirm, container, false);
            bindTeacherInfo(layout, data);
        } else if (4 == bizType) {
            int planStatus = data.getPlanStatus();
            if (planStatus == 1) {
                //预约课表，待支付
                if (data.getIsChangeGroup() == 0) {
                    layout = LayoutInflater.from(activity).inflate(R.layout.layout_card_confirm_schedule, container, false);  //待支付
                    bindScheduleView(layout, data);
                } else if (data.getIsChangeGroup() == 1) {
                    //转组。待支付
                    layout = LayoutInflater.from(activity).inflate(R.layout.layout_card_change_group, container, false);

                    bindChangeGroupView(layout, data);

                } else {
                    // An isChangeGroup value other than 0 or 1 adds no card.
                    return;
                }

            }
            else if (planStatus == 2 || planStatus == 3 || planStatus == 4) {
                //确认分班
                Logger.debug("SmallClassViewUtil", "refreshOneInfoView: CONFIRM_CLASS_INTENT");
                // planStatus 2, 3 and 4 share the in-progress card; bindStudyProgress picks the
                // status text.
                layout = LayoutInflater.from(activity).inflate(R.layout.layout_card_one_accept, container, false);
                bindStudyProgress(layout, data);
            } else if (planStatus == 5) {

                //反馈单（离班等等）
                Logger.debug("SmallClassViewUtil", "refreshOneInfoView: CONFIRM_CLASS_INTENT");
                layout = LayoutInflater.from(activity).inflate(R.layout.layout_one2one_feedback, container, false);
                bindFeedbackInfo(layout, data);
            } else {
                // A planStatus outside 1 to 5 adds no card.
                return;
            }
        } else {
            // A bizType other than 1, 2 or 4 adds no card.
            return;
        }

        // Reached only when a layout was chosen, so the container and views grow together by one
        // card per accepted record.
        container.addView(layout);
        views.add(layout);
    }
}
