/*
 * Shows problem entries as cards in the item_problem layout through BaseAdapter2, each with a
 * picture, weekday, creation time and feedback icon. Tapping a card copies the ProblemData fields
 * into a HomeWorkReturnData and opens WorkDetailActivity with it plus a type extra of 2.
 */
package com.bralavio.user.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.HomeWorkReturnData;
import com.bralavio.user.Mode.Data.ProblemData;
import com.bralavio.user.R;
import com.bralavio.user.Student.Activity.WorkDetailActivity;

import java.util.List;

public class ProblemAdapter extends BaseAdapter2<ProblemData> {

    public ProblemAdapter(Context context, List<ProblemData> datas) {
        super(context, R.layout.item_problem, datas);
    }

    @Override
    public void bindItemData(final BaseViewHolder holder, final ProblemData data, int position) {

        holder.setImageUrl(R.id.img_picture, "https://img.app.example" + data.getFileKey());
        holder.setText(R.id.tv_weekday, data.getWeekday());
        holder.setText(R.id.tv_problem_createtime, data.getCreateTime());
        // An isFeedback value of 0 shows the first message icon, and any other value shows the
        // second.
        if (data.getIsFeedback() == 0) {
            holder.setImageResource(R.id.img_xiaoxi, R.drawable.a4_xiaoxi_icon);
        } else {
            holder.setImageResource(R.id.img_xiaoxi, R.drawable.a4_xiaoxi_icon_2);
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final ProblemData problem, int position) {
        holder.setViewClickListener(R.id.ly_workcard, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeWorkReturnData data = new HomeWorkReturnData();
                data.setLikeNum(problem.getLikeNum());
                data.setIsFeedback(problem.getIsFeedback());
                data.setWeekday(problem.getWeekday());
                data.setCommentNum(problem.getCommentNum());
                data.setCreateTime(problem.getCreateTime());
                data.setFileKey(problem.getFileKey());
                // The problem id is carried in the homeworkId field, which is the only id slot
                // this HomeWorkReturnData receives.
                data.setHomeworkId(problem.getProblemId());
                data.setParentId(problem.getParentId());
                Intent intent = new Intent(getContext(), WorkDetailActivity.class);
                // The extra keys and the type value 2 must match what WorkDetailActivity reads
                // from its intent.
                intent.putExtra("intent_home_work_info", data);
                intent.putExtra("type", 2);
                getContext().startActivity(intent);
            }
        });
    }
}
