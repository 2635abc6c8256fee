/*
 * Lists teachers with photo, name, score as text and stars, and distance, and opens
 * TeacherDetailActivity for the tapped teacher with the current subject.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.TeacherDetailActivity;
import com.bralavio.user.Parent.Data.TeacherItemData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.View.RatingStarView;

import java.util.List;

public class TeacherAdapter extends BaseAdapter2<TeacherItemData> {

    private Context context;
    /**
     * Subject sent to the detail screen; it starts as the word_english string and can be replaced
     * with setSubject.
     */
    private String subject;

    public TeacherAdapter(Context context, List<TeacherItemData> list) {
        super(context, R.layout.parent_item_teacher_layout,list);
        this.context=context;
        subject=context.getString(R.string.word_english);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, TeacherItemData data, int position) {
        ImageView teacherHead=(ImageView) holder.getView(R.id.teacher_head);
        ImageLoader.loadImage(context,data.getTeacherPhoto(),teacherHead);
        holder.setText(R.id.teacher_name,data.getTeacherName());
        holder.setText(R.id.score_text,data.getScore()+"");
        RatingStarView starView=(RatingStarView) holder.getView(R.id.rating_view);
        // The same score drives both the text and the star view, cast to float for the stars.
        starView.setRating((float) data.getScore());
        // A negative distance hides the label; zero or more shows the value followed by "km".
        if(data.getDistance()<0)
            holder.setVisibility(R.id.distance_text,View.GONE);
        else {
            holder.setVisibility(R.id.distance_text, View.VISIBLE);
            holder.setText(R.id.distance_text,data.getDistance()+"km");
        }

    }

    @Override
    public void bindItemView(BaseViewHolder holder, TeacherItemData teacher, int position) {
        holder.setViewClickListener(R.id.teacher_layout_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is read when the tap happens, so a setSubject call after binding
                // still reaches later taps; bind is always sent as 0.
                Intent intent=new Intent(getContext(), TeacherDetailActivity.class);
                intent.putExtra("teacherId",teacher.getTeacherId());
                intent.putExtra("subject",subject);
                intent.putExtra("bind",0);
                intent.putExtra("distance",teacher.getDistance());
                getContext().startActivity(intent);
            }
        });
    }

    public void setSubject(String subject){
        this.subject=subject;
    }

}
