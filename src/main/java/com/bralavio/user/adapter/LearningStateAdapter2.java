/*
 * Binds learning-state template rows: each row shows a name, and its container is refilled with a
 * classification layout and type label chosen by the item's numeric type.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.FeedbackData;
import com.bralavio.user.R;

import java.util.List;

public class LearningStateAdapter2 extends BaseAdapter2<FeedbackData.LearningState> {

  public LearningStateAdapter2(Context context, List<FeedbackData.LearningState> list) {
    super(context, R.layout.item_feed_template, list);
  }

  @Override
  public void bindItemData(BaseViewHolder holder, FeedbackData.LearningState data, int position) {
    holder.setText(R.id.tv_classname,data.getName());
    RelativeLayout content = (RelativeLayout) holder.getView(R.id.rl_container);
    // Rows are recycled, so the old child layout is removed first; otherwise layouts from earlier
    // binds would pile up in the container.
    content.removeAllViews();
    switch (data.getType()) {
      case 1://班级表现
        content.addView(LayoutInflater.from(getContext()).inflate(R.layout.view_classtype_classify, null, false));
        holder.setText(R.id.tv_typename,getContext().getString(R.string.feedback_classtype));
        break;
      case 2://错题问题
        content.addView(LayoutInflater.from(getContext()).inflate(R.layout.view_question_classify, null, false));
        holder.setText(R.id.tv_typename,getContext().getString(R.string.feedback_wrong));
        break;
      case 3://学习问题
        content.addView(LayoutInflater.from(getContext()).inflate(R.layout.view_wrong_classify, null, false));
        holder.setText(R.id.tv_typename,getContext().getString(R.string.feedback_learning));
        break;
        // Any type other than 1 or 2, including 3, gets the learning-problem layout and label.
        default:
          content.addView(LayoutInflater.from(getContext()).inflate(R.layout.view_wrong_classify, null, false));
          holder.setText(R.id.tv_typename,getContext().getString(R.string.feedback_learning));
          break;
    }

  }

  @Override
  public void bindItemView(BaseViewHolder holder, FeedbackData.LearningState listBean, int position) {

  }

}
