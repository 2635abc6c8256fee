/*
 * Renders one card per day's homework. Each card shows the date, teacher advice with the teacher's
 * name and photo, a numbered list of parental concerns, and up to five subject buttons. Every
 * subject entry is parsed from JSON and passed to bindSubject, which styles its button by status
 * and wires the tap that opens the job detail screen. When physics or chemistry is present, the
 * extra subject row is shown and the flag is passed to the feedback screen. The main flag set
 * through setMain is read when a subject is tapped and sent along with the intent.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PFeedbackActivity;
import com.bralavio.user.Parent.Activity.PJobDetailActivity;
import com.bralavio.user.Parent.Data.PTaskData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ShowImageUtil;

import java.util.List;

/*
* 科目作业展示
*/
public class SubjectTaskAdapter extends BaseAdapter2<PTaskData.SujectTaskObject> {
    /**
     * A single Gson instance parses every subject entry for all rows.
     */
    private Gson gson = new Gson();
    /**
     * Read inside the click listener at tap time, so calling setMain changes behaviour even for
     * rows that are already bound.
     */
    private boolean main;
    private Context context;
    ShowImageUtil imageViewer;

    public SubjectTaskAdapter(Context context, List<PTaskData.SujectTaskObject> datas) {
        super(context, R.layout.item_subject_task, datas);
        this.context=context;
        imageViewer=new ShowImageUtil(context);
    }

    /**
     * 设置科目
     */
    private void bindSubject(final PTaskData.SujectTaskObject sk, final PTaskData.SubjectTaskList stl, ImageView icon, TextView find, RelativeLayout btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stl.getStatus() != 1 && !sk.getLibaryFlag()) {
                    Intent intent = new Intent();
                    intent.setClass(context, PJobDetailActivity.class);
                    intent.putExtra("current_is_main", main);
                    intent.setType(stl.getSubject());
                    intent.putExtra("task_date", sk.getDate());
                    context.startActivity(intent);
                }
            }
        });

        // This status table is separate from HisTaskAdapter's. Here 4 is the only status that
        // shows the icon, and any unlisted code falls through to the no-data styling.
        switch (stl.getStatus()) {//作业状态
            case 1:
                find.setText(context.getString(R.string.wait_generate));
                icon.setVisibility(View.GONE);
                find.setTextColor(context.getResources().getColor(R.color.wait_generate));
                btn.setBackgroundResource(R.drawable.view_parent_stroke_bg);
                break;
            case 7:
                find.setText(context.getString(R.string.no_task));
                icon.setVisibility(View.GONE);
                find.setTextColor(context.getResources().getColor(R.color.no_data_color));
                btn.setBackgroundResource(R.drawable.view_parent_stroke_gray_bg);
                break;
            // For status 3, a set library flag shows the handed-in label on gray. Otherwise the
            // button shows the gradient "after correction" look.
            case 3:
                if (sk.getLibaryFlag()) {
                    find.setText(context.getString(R.string.haved_handedly));
                    btn.setBackgroundResource(R.drawable.view_parent_stroke_gray_bg);
                } else {
                    find.setText(context.getString(R.string.after_correction));
                    btn.setBackgroundResource(R.drawable.view_parent_gradit_bg);
                }
                icon.setVisibility(View.GONE);
                find.setTextColor(context.getResources().getColor(R.color.no_data_color));
                break;
            // Status 2 always shows the handed-in-finished label, and only the background depends
            // on the library flag.
            case 2:
                find.setText(context.getString(R.string.handin_finished));
                icon.setVisibility(View.GONE);
                find.setTextColor(context.getResources().getColor(R.color.no_data_color));
                if (sk.getLibaryFlag()) {
                    btn.setBackgroundResource(R.drawable.view_parent_stroke_gray_bg);
                } else {
                    btn.setBackgroundResource(R.drawable.view_parent_gradit_bg);
                }
                break;
            // Status 4 shows the icon. With the library flag set, it shows the student-specific
            // correction text; otherwise it uses the usual correction text.
            case 4:
                icon.setVisibility(View.VISIBLE);
                find.setTextColor(context.getResources().getColor(R.color.no_data_color));
                if (sk.getLibaryFlag()) {
                    find.setText(context.getString(R.string.after_correction_ofstudent));
                    btn.setBackgroundResource(R.drawable.view_parent_stroke_gray_bg);
                } else {
                    btn.setBackgroundResource(R.drawable.view_parent_gradit_bg);
                    find.setText(context.getString(R.string.after_correction));
                }
                break;
            default:
                find.setText(context.getString(R.string.no_data));
                icon.setVisibility(View.GONE);
                find.setTextColor(context.getResources().getColor(R.color.wait_generate));
                btn.setBackgroundResource(R.drawable.view_parent_stroke_bg);
                break;
        }
    }

    @Override
    public void bindItemData(BaseViewHolder holder, final PTaskData.SujectTaskObject s, int position) {
        holder.setText(R.id.tv_time, (s.getDate() + "/" + s.getWeek()));
        holder.setText(R.id.tv_advice, s.getTeacherAdvice());
        if (s.getLibaryFlag()) {
            holder.setVisibility(R.id.img_haved, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.img_haved, View.GONE);
        }
        if (TextUtils.isEmpty(s.getTeacherAdvice())) {
            holder.setVisibility(R.id.rl_teacher, View.GONE);
        } else {
            holder.setVisibility(R.id.rl_teacher, View.VISIBLE);
            holder.setText(R.id.login_name, s.getTeacherName());
            holder.setImageUrl(R.id.img_teacher_list, s.getTeacherImg());
        }

        // Concerns are numbered with two-digit prefixes and separated by newlines. For example,
        // two concerns give "01.a\n02.b\n", and the tenth gets "10.".
        StringBuilder degree = new StringBuilder();
        int i = 0;
        for (JsonElement jsonElement : s.getParentalConcern().getAsJsonArray()) {
            i++;
            if (i < 10) {
                degree.append("0" + i + ".");
            } else {
                degree.append(i + ".");
            }
            degree.append(jsonElement.getAsString());
            degree.append("\n");
        }
        if (!TextUtils.isEmpty(degree.toString())) {
            holder.setVisibility(R.id.ll_history, View.VISIBLE);
            // The substring cuts the single trailing newline added after the last entry, so
            // "01.a\n02.b\n" is shown as "01.a\n02.b".
            holder.setText(R.id.tv_situation, degree.toString().substring(0, degree.toString().length() - 1));
        } else {
            holder.setVisibility(R.id.ll_history, View.GONE);
        }
        boolean midStudent = false;
        // Each JSON element is parsed into a SubjectTaskList. An entry whose subject matches none
        // of the five names leaves every button unchanged.
        for (JsonElement e : s.getSubjectTaskList().getAsJsonArray()) {
            PTaskData.SubjectTaskList stl = gson.fromJson(e, PTaskData.SubjectTaskList.class);
            if (stl.getSubject().equals(context.getString(R.string.ch_chinese))) {//语文
                bindSubject(s, stl, (ImageView) holder.getView(R.id.img_ch), (TextView) holder.getView(R.id.tv_chinese), (RelativeLayout) holder.getView(R.id.rl_ch));
            } else if (stl.getSubject().equals(context.getString(R.string.en_english))) {//英语
                bindSubject(s, stl, (ImageView) holder.getView(R.id.img_en), (TextView) holder.getView(R.id.tv_en), (RelativeLayout) holder.getView(R.id.rl_en));
            } else if (stl.getSubject().equals(context.getString(R.string.ma_math))) {//数学
                bindSubject(s, stl, (ImageView) holder.getView(R.id.img_ma), (TextView) holder.getView(R.id.tv_ma), (RelativeLayout) holder.getView(R.id.rl_ma));
            } else if (stl.getSubject().equals(context.getString(R.string.ph_physical))) {//物理
                bindSubject(s, stl, (ImageView) holder.getView(R.id.img_ph), (TextView) holder.getView(R.id.tv_ph), (RelativeLayout) holder.getView(R.id.rl_ph));
                // Physics or chemistry marks the card as a middle-school one, which turns on the
                // extra subject row below.
                midStudent = true;
            } else if (stl.getSubject().equals(context.getString(R.string.ch_chemistry))) {//化学
                bindSubject(s, stl, (ImageView) holder.getView(R.id.img_student), (TextView) holder.getView(R.id.tv_ch), (RelativeLayout) holder.getView(R.id.rl_student));
                midStudent = true;
            }
        }
        if (midStudent) {
            holder.setVisibility(R.id.rl_student_class, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.rl_student_class, View.GONE);
        }
        // The flag is copied into a final local because the anonymous listener needs it.
        final boolean finalMidStudent = midStudent;
        holder.setViewClickListener(R.id.img_haved, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PFeedbackActivity.class);
                // The date travels in the intent type, as in the job detail intent.
                intent.setType(s.getDate());
                intent.putExtra("intent_mid_student", finalMidStudent);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void bindItemView(BaseViewHolder holder, PTaskData.SujectTaskObject s, int position) {
        // Tapping the teacher photo opens it in the shared image viewer.
        holder.setViewClickListener(R.id.img_teacher_list, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewer.showImage(s.getTeacherImg());
            }
        });
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
