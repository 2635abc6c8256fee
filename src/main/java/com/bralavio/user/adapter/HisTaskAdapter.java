/*
 * Renders one row per past homework day, showing the date and a status chip for Chinese, English
 * and a third slot. The row also shows an optional teacher advice block and a nested list of
 * parental concerns. bindItemData sets the text, colours and visibility, while bindItemView sorts
 * the subject entries again on its own and attaches click handlers. Both methods share
 * canRequestFeedback, which decides which chips look clickable and which ones actually open the
 * detail screen. Other clicks open the day's task history, the generated feedback report, or the
 * teacher feedback screen, all keyed by the row's pushId or date.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PHistoryJobActivity;
import com.bralavio.user.Parent.Activity.PHwDetailActivity;
import com.bralavio.user.Parent.Activity.PHwFeedbackActivity;
import com.bralavio.user.Parent.Activity.PZuoyeFeedbackActivity;
import com.bralavio.user.Parent.Data.HisTaskData;
import com.bralavio.user.R;

import java.util.List;

/*
* 所有作业状态展示
*/
public class HisTaskAdapter extends BaseAdapter2<HisTaskData> {
    /**
     * Used for string lookups when matching subject names, for starting activities, and for
     * building the nested concern adapter.
     */
    private Context context;

    public HisTaskAdapter(Context context, List<HisTaskData> datas) {
        super(context, R.layout.item_his_task, datas);
        this.context = context;
    }

    /**
     * Returns true only when the day's feedback report has not been generated yet, the subject
     * entry exists, and its status is 2 or 3. A null subject entry always yields false, so a
     * subject missing for that day is never clickable.
     */
    private boolean canRequestFeedback(HisTaskData task, HisTaskData.SubjectTaskListBean subjectTask) {
        if (!task.isIsFeedbackReportGenerated() && subjectTask != null &&
                (subjectTask.getStatus() == 2 || subjectTask.getStatus() == 3)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills in the visual state only; the matching click behaviour is attached in bindItemView.
     */
    @Override
    public void bindItemData(BaseViewHolder holder, final HisTaskData data, int position) {
        holder.setText(R.id.tv_task_date, (data.getDate() + "/" + data.getWeek()));

        // ct, cs and cm hold the Chinese, English and remaining-subject entries.
        HisTaskData.SubjectTaskListBean ct = null, cs = null, cm = null;
        // When the subject list is null or empty, this whole block is skipped. That leaves the
        // ready icon, the three chips and the supplementary photo markers exactly as the view last
        // had them.
        if (data.getSubjectTaskList() != null && data.getSubjectTaskList().size() > 0) {
            for (HisTaskData.SubjectTaskListBean subjectTask : data.getSubjectTaskList()) {
                // Subjects are matched against localized strings. Any subject that is neither
                // Chinese nor English lands in cm, and if several entries fall into the same slot,
                // the last one in the list wins.
                if (context.getString(R.string.ch_chinese).equals(subjectTask.getSubject())) {
                    ct = subjectTask;
                } else if (context.getString(R.string.en_english).equals(subjectTask.getSubject())) {
                    cs = subjectTask;
                } else {
                    cm = subjectTask;
                }
            }
            // The ready icon appears only once the feedback report exists; its click handler in
            // bindItemView checks the same flag.
            if (data.isIsFeedbackReportGenerated()) {
                holder.setVisibility(R.id.ll_ready_icon, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.ll_ready_icon, View.GONE);
            }

            // A missing Chinese entry maps to 0, which matches no case, so the chip keeps its
            // previous text and styling.
            switch (ct != null ? ct.getStatus() : 0) {
                // Status 1 shows the waiting-to-be-generated label with the outlined background.
                case 1:
                    holder.setText(R.id.vu_ch, context.getString(R.string.wait_generate));
                    holder.setTextColor(R.id.vu_ch, context, R.color.wait_generate);
                    holder.setBackgroundRes(R.id.vu_ch, R.drawable.his_task_stroke_bg);
                    break;
                // Status 7 shows the no-task label using the same styling as status 1.
                case 7:
                    holder.setText(R.id.vu_ch, context.getString(R.string.no_task));
                    holder.setTextColor(R.id.vu_ch, context, R.color.wait_generate);
                    holder.setBackgroundRes(R.id.vu_ch, R.drawable.his_task_stroke_bg);
                    break;
                // For status 2, the gradient "after correction" look is used only while
                // canRequestFeedback holds. Otherwise the chip shows the handed-in label on a gray
                // outline.
                case 2:
                    if (canRequestFeedback(data, ct)) {
                        holder.setText(R.id.vu_ch, context.getString(R.string.after_correction));
                        holder.setTextColor(R.id.vu_ch,context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_ch, R.drawable.his_task_gradit_bg);
                    } else {
                        holder.setText(R.id.vu_ch, context.getString(R.string.handin_finished));
                        holder.setTextColor(R.id.vu_ch, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_ch, R.drawable.his_task_stroke_gray_bg);
                    }
                    break;
                // Status 3 follows the same rule as status 2, but its non-clickable label is the
                // already-handed-in text.
                case 3:
                    if (canRequestFeedback(data, ct)) {
                        holder.setText(R.id.vu_ch, context.getString(R.string.after_correction));
                        holder.setTextColor(R.id.vu_ch, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_ch, R.drawable.his_task_gradit_bg);
                    } else {
                        holder.setText(R.id.vu_ch, context.getString(R.string.haved_handedly));
                        holder.setTextColor(R.id.vu_ch, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_ch, R.drawable.his_task_stroke_gray_bg);
                    }
                    break;
            }
            // The marker is shown only when the entry exists and is flagged for supplementary
            // photography.
            if (ct != null && ct.isSupplementaryPhotography()) {
                holder.setVisibility(R.id.rl_student_ch, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.rl_student_ch, View.GONE);
            }

            // English chip; it uses the same status table as the Chinese chip.
            switch (cs != null ? cs.getStatus() : 0) {
                case 1:
                    holder.setText(R.id.vu_en, context.getString(R.string.wait_generate));
                    holder.setTextColor(R.id.vu_en, context, R.color.wait_generate);
                    holder.setBackgroundRes(R.id.vu_en, R.drawable.his_task_stroke_bg);
                    break;
                case 7:
                    holder.setText(R.id.vu_en, context.getString(R.string.no_task));
                    holder.setTextColor(R.id.vu_en, context, R.color.wait_generate);
                    holder.setBackgroundRes(R.id.vu_en, R.drawable.his_task_stroke_bg);
                    break;
                case 2:
                    if (canRequestFeedback(data, cs)) {
                        holder.setText(R.id.vu_en, context.getString(R.string.after_correction));
                        holder.setTextColor(R.id.vu_en, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_en, R.drawable.his_task_gradit_bg);
                    } else {
                        holder.setText(R.id.vu_en, context.getString(R.string.handin_finished));
                        holder.setTextColor(R.id.vu_en, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_en, R.drawable.his_task_stroke_gray_bg);
                    }
                    break;
                case 3:
                    if (canRequestFeedback(data, cs)) {
                        holder.setText(R.id.vu_en, context.getString(R.string.after_correction));
                        holder.setTextColor(R.id.vu_en, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_en, R.drawable.his_task_gradit_bg);
                    } else {
                        holder.setText(R.id.vu_en, context.getString(R.string.haved_handedly));
                        holder.setTextColor(R.id.vu_en, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_en, R.drawable.his_task_stroke_gray_bg);
                    }
                    break;
            }
            if (cs != null && cs.isSupplementaryPhotography()) {
                holder.setVisibility(R.id.rl_student_en, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.rl_student_en, View.GONE);
            }

            // The third chip receives whichever non-Chinese, non-English subject was sorted into
            // cm.
            switch (cm != null ? cm.getStatus() : 0) {
                case 1:
                    holder.setText(R.id.vu_ma, context.getString(R.string.wait_generate));
                    holder.setTextColor(R.id.vu_ma, context, R.color.wait_generate);
                    holder.setBackgroundRes(R.id.vu_ma, R.drawable.his_task_stroke_bg);
                    break;
                case 7:
                    holder.setText(R.id.vu_ma, context.getString(R.string.no_task));
                    holder.setTextColor(R.id.vu_ma, context, R.color.wait_generate);
                    holder.setBackgroundRes(R.id.vu_ma, R.drawable.his_task_stroke_bg);
                    break;
                case 2:
                    if (canRequestFeedback(data, cm)) {
                        holder.setText(R.id.vu_ma, context.getString(R.string.after_correction));
                        holder.setTextColor(R.id.vu_ma, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_ma, R.drawable.his_task_gradit_bg);
                    } else {
                        holder.setText(R.id.vu_ma, context.getString(R.string.handin_finished));
                        holder.setTextColor(R.id.vu_ma, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_ma, R.drawable.his_task_stroke_gray_bg);
                    }
                    break;
                case 3:
                    if (canRequestFeedback(data, cm)) {
                        holder.setText(R.id.vu_ma, context.getString(R.string.after_correction));
                        holder.setTextColor(R.id.vu_ma, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_ma, R.drawable.his_task_gradit_bg);
                    } else {
                        holder.setText(R.id.vu_ma, context.getString(R.string.haved_handedly));
                        holder.setTextColor(R.id.vu_ma, context, R.color.no_data_color);
                        holder.setBackgroundRes(R.id.vu_ma, R.drawable.his_task_stroke_gray_bg);
                    }
                    break;
            }


            if (cm != null && cm.isSupplementaryPhotography()) {
                holder.setVisibility(R.id.rl_student_ma, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.rl_student_ma, View.GONE);
            }
        }
        // isEmpty here treats both null and an empty string as no advice, which hides the advice
        // block.
        if (org.apache.http.util.TextUtils.isEmpty(data.getTeacherAdvice())) {
            holder.setVisibility(R.id.ll_teacher_advice, View.GONE);
        } else {
            holder.setVisibility(R.id.ll_teacher_advice, View.VISIBLE);
            // Concatenating with "" passes a String to setText.
            holder.setText(R.id.tv_teacher_advice, "" + data.getTeacherAdvice());
        }
        // A new layout manager and ParentalConcernAdapter are created on every bind, so the nested
        // list always reflects this row's data.
        if (data.getParentalConcern() != null && data.getParentalConcern().size() > 0) {
            holder.setVisibility(R.id.ll_concern, View.VISIBLE);
            RecyclerView rv = (RecyclerView) holder.getView(R.id.rv_concern);
            rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            rv.setAdapter(new ParentalConcernAdapter(context, data.getParentalConcern()));
        } else {
            holder.setVisibility(R.id.ll_concern, View.GONE);
        }
    }

    /**
     * The subject entries are sorted again here with the same rules as bindItemData. The listeners
     * below therefore capture the entries of the item passed in, not state left over from another
     * call.
     */
    @Override
    public void bindItemView(BaseViewHolder holder, final HisTaskData data, int position) {
        HisTaskData.SubjectTaskListBean ct = null, cs = null, cm = null;
        if (data.getSubjectTaskList() != null && data.getSubjectTaskList().size() > 0) {
            for (HisTaskData.SubjectTaskListBean subjectTask : data.getSubjectTaskList()) {
                if (context.getString(R.string.ch_chinese).equals(subjectTask.getSubject())) {
                    ct = subjectTask;
                } else if (context.getString(R.string.en_english).equals(subjectTask.getSubject())) {
                    cs = subjectTask;
                } else {
                    cm = subjectTask;
                }
            }

        }

        //语文完成情况
        final HisTaskData.SubjectTaskListBean finalCt = ct;
        // The same canRequestFeedback rule as the chip styling decides whether a tap opens the
        // detail screen. The chosen subject entry is sent under the "data" extra.
        holder.setViewClickListener(R.id.vu_ch, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canRequestFeedback(data, finalCt)) {
                    Intent intent = new Intent(context, PHwDetailActivity.class);
                    intent.putExtra("data", finalCt);
                    context.startActivity(intent);
                }
            }
        });

        //英语完成情况
        final HisTaskData.SubjectTaskListBean finalCs = cs;
        // English detail: the rule and extra are identical to the Chinese chip.
        holder.setViewClickListener(R.id.vu_en, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canRequestFeedback(data, finalCs)) {
                    Intent intent = new Intent(context, PHwDetailActivity.class);
                    intent.putExtra("data", finalCs);
                    context.startActivity(intent);
                }
            }
        });

        //数学完成情况
        final HisTaskData.SubjectTaskListBean finalCm = cm;
        // Third-slot detail: it opens the detail screen for whatever entry ended up in cm.
        holder.setViewClickListener(R.id.vu_ma, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canRequestFeedback(data, finalCm)) {
                    Intent intent = new Intent(context, PHwDetailActivity.class);
                    intent.putExtra("data", finalCm);
                    context.startActivity(intent);
                }
            }
        });


        //历史反馈报告
        holder.setViewClickListener(R.id.ll_ready_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check repeats the visibility rule, so a tap does nothing if the report has
                // not been generated.
                if (data.isIsFeedbackReportGenerated()) {
                    Intent intent = new Intent(context, PHwFeedbackActivity.class);
                    intent.putExtra("pushId", data.getPushId());
                    context.startActivity(intent);
                }
            }
        });

        //当天作业
        holder.setViewClickListener(R.id.tv_task_date, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PHistoryJobActivity.class);
                // The date is carried in the intent's type field rather than as an extra, so the
                // receiving screen has to read it from there.
                intent.setType(data.getDate());
                context.startActivity(intent);
            }
        });

        //老师建议
        holder.setViewClickListener(R.id.ll_teacher_advice, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are not guarded here; the block is hidden whenever the advice text is
                // empty.
                Intent intent = new Intent(context, PZuoyeFeedbackActivity.class);
                intent.putExtra("pushId", data.getPushId());
                context.startActivity(intent);
            }
        });
    }

    //家长关注列表
    public class ParentalConcernAdapter extends BaseAdapter2<String> {
        public ParentalConcernAdapter(Context context, List<String> datas) {
            super(context, R.layout.item_parental_concern, datas);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, String s,int position) {
            // Appending "" means a null entry is displayed as the text "null" rather than being
            // passed on as null.
            holder.setText(R.id.tv_scan_ready, s + "");
        }

        @Override
        public void bindItemView(BaseViewHolder holder, String s, int position) {

        }
    }
}
