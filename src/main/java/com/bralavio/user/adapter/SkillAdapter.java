/*
 * Shows skill mastery rows, where mastery is a score on the star scale rather than a fraction. The
 * score picks a thumbnail from three bands and sets the RatingStarView rating, and the skill text
 * fills percent. Rows have no click handling.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.StudyReportData;
import com.bralavio.user.R;
import com.bralavio.user.View.RatingStarView;

import java.util.List;

public class SkillAdapter extends BaseAdapter2<StudyReportData.SkillMasteryListBean> {
    public SkillAdapter(Context context, List<StudyReportData.SkillMasteryListBean> list) {
        super(context, R.layout.item_layout_skill, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, StudyReportData.SkillMasteryListBean bean, int position) {
        // A score of 5 or more shows thumbnails4, 3 up to below 5 shows thumbnails3, and anything
        // lower shows thumbnails5. For example, 4 gives thumbnails3.
        if (bean.getMastery()>=5){
            holder.setImageResource(R.id.thumbnail,R.drawable.thumbnails4);
        }else if (bean.getMastery()>=3&&bean.getMastery()<5){
            holder.setImageResource(R.id.thumbnail,R.drawable.thumbnails3);
        }else{
            holder.setImageResource(R.id.thumbnail,R.drawable.thumbnails5);
        }
        RatingStarView bar = (RatingStarView)holder.getView(R.id.rate);
        // Clickability is switched off on every bind, so the bar is used only to display the
        // score.
        bar.setClickable(false);
        bar.setRating((float)bean.getMastery());
        // Appending "" shows a null skill as "null" rather than passing null.
        holder.setText(R.id.percent,bean.getSkill()+"");
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final StudyReportData.SkillMasteryListBean bean, int position) {

    }
}
