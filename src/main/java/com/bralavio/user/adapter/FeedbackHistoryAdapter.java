/*
 * Lists a parent's feedback history: each row shows the creation time, the child's name, a
 * template list joined line by line, and a star rating. Tapping a row's details area opens one of
 * two detail screens depending on the teacher type, passing the course id and this adapter's type
 * string.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.POneFeedbackDetailActivity;
import com.bralavio.user.Parent.Activity.POneXuebaDetailActivity;
import com.bralavio.user.Parent.Data.FeedbackHistoryData;
import com.bralavio.user.R;
import com.bralavio.user.View.RatingStarView;

import java.util.List;

/**
 * 查看反馈列表 适配器
 */
public class FeedbackHistoryAdapter extends BaseAdapter2<FeedbackHistoryData> {
    /**
     * Passed through unchanged as the "type" extra to whichever detail screen is opened.
     */
    String type;

    public FeedbackHistoryAdapter(Context context, List<FeedbackHistoryData> list, String type) {
        super(context, R.layout.item_feedback, list);
        this.type = type;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, FeedbackHistoryData data, int position) {
        holder.setText(R.id.tv_pace_time, data.getCreateTime());
        holder.setText(R.id.tv_pace_child, String.format(getContext().getString(R.string.pace_child), data.getChildName()));
        JsonElement jsonElement = data.getModelList();
        String str = "";
        // If the model list is missing or not an array, tv_template is left as it was.
        if (jsonElement != null && jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            int len = jsonArray.size();
            for (int i = 0; i < len; i++) {
                // Entries are joined with newlines but no trailing newline: ["A","B"] gives
                // "A\nB".
                if (i == len - 1) {
                    str += jsonArray.get(i).getAsString();
                } else {
                    str += jsonArray.get(i).getAsString() + "\n";
                }
            }
            holder.setText(R.id.tv_template, str);
        }
        RatingStarView rtStar = (RatingStarView) holder.getView(R.id.rsv_star);
        // An empty or null level shows zero stars; otherwise the text is parsed as a float, e.g.
        // "3.5" gives 3.5 stars.
        if (TextUtils.isEmpty(data.getLever())) {
            rtStar.setRating(0f);
        } else {
            rtStar.setRating(Float.parseFloat(data.getLever()));
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final FeedbackHistoryData data, int position) {

        holder.setViewClickListener(R.id.rl_view_details, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Teacher type "1" opens POneXuebaDetailActivity; any other value, including null,
                // opens POneFeedbackDetailActivity. Both get the same extras.
                if ("1".equals(data.getTeacherType())) {
                    intent = new Intent(getContext(), POneXuebaDetailActivity.class);
                    intent.putExtra("courseId", data.getCourseId());
                    intent.putExtra("type", type);
                } else {
                    intent = new Intent(getContext(), POneFeedbackDetailActivity.class);
                    intent.putExtra("courseId", data.getCourseId());
                    intent.putExtra("type", type);
                }
                getContext().startActivity(intent);
            }
        });

    }
}
