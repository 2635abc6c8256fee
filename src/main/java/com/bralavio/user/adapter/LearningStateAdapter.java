/*
 * Shows learning-state feedback rows. The state type picks an emotion image, a star rating and a
 * label, and the row's name is shown beside them.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.HwFeedbackData;
import com.bralavio.user.R;
import com.bralavio.user.View.RatingStarView;

import java.util.List;

public class LearningStateAdapter extends BaseAdapter2<HwFeedbackData.LearningStateBean> {
    public LearningStateAdapter(Context context, List<HwFeedbackData.LearningStateBean> list) {
        super(context, R.layout.item_learning_state, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, HwFeedbackData.LearningStateBean data, int position) {
        RatingStarView starView = (RatingStarView) holder.getView(R.id.rating_bar);
        // The star bar only displays the rating; it is set non-clickable so a tap cannot change
        // it.
        starView.setClickable(false);
        // Type 3 shows the good image, 5 stars and choose_state3; type 2 shows the middle image, 3
        // stars and choose_state2.
        if (data.getType()==3){
            holder.setImageResource(R.id.emotion_level_iv,R.drawable.evaluate_good);
            starView.setRating(5);
            holder.setText(R.id.learning_state_tv,getContext().getString(R.string.choose_state3));
        }else if (data.getType()==2){
            holder.setImageResource(R.id.emotion_level_iv,R.drawable.evaluate_middle);
            starView.setRating(3);
            holder.setText(R.id.learning_state_tv,getContext().getString(R.string.choose_state2));
        }else {
            // Any other type value, such as 1 or 0, falls back to the bad image, 1 star and
            // choose_state1.
            holder.setImageResource(R.id.emotion_level_iv,R.drawable.evaluate_bad);
            starView.setRating(1);
            holder.setText(R.id.learning_state_tv,getContext().getString(R.string.choose_state1));
        }
        holder.setText(R.id.content_tv, data.getName()+"");
    }

    @Override
    public void bindItemView(BaseViewHolder holder, HwFeedbackData.LearningStateBean data, int position) {

    }
}
