/*
 * Shows related-knowledge entries in item_relate_knowledge rows with a one-based day label and an
 * optional module name. The entry's detail strings are numbered from "01." with a blank line
 * between them. A fallback string is shown when there are no details.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.FeedbackData;
import com.bralavio.user.R;

import java.util.List;

/**
 * 关联知识
 */

public class RelateKnowledgeAdapter extends BaseAdapter2<FeedbackData.RelateKnowledge> {

    private Context context;

    public RelateKnowledgeAdapter(Context context, List<FeedbackData.RelateKnowledge> list) {
        super(context, R.layout.item_relate_knowledge, list);
        this.context = context;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, FeedbackData.RelateKnowledge data, int position) {
        // Position 0 shows the prefix string followed by 1.
        holder.setText(R.id.tv_index, context.getString(R.string.index_first_day) + (position + 1));
        if (TextUtils.isEmpty(data.getModule())) {
            holder.setVisibility(R.id.tv_relate_module, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_relate_module, View.VISIBLE);
            holder.setText(R.id.tv_relate_module, data.getModule());
        }
        StringBuilder builder = new StringBuilder();
        int str = 0;
        // Numbers below 10 get a leading zero, so the first detail is "01." and the twelfth "12.".
        // getAsString works only on primitive JSON values.
        for (JsonElement text : data.getDetails()) {
            str++;
            if (str < 10) {
                builder.append("0" + str + ".");
            } else {
                builder.append(str + ".");
            }
            builder.append(text.getAsString());
            builder.append("\n");
            builder.append("\n");
        }
        // Each entry ends with two newlines, so cutting two characters removes only the trailing
        // gap: "01.a\n\n02.b\n\n" becomes "01.a\n\n02.b". The builder is empty only when there are
        // no details.
        if (!TextUtils.isEmpty(builder.toString())) {
            // 去掉最后空两行
            holder.setText(R.id.tv_relate_knowledge, builder.toString().substring(0, builder.toString().length() - 2));
        } else {
            holder.setText(R.id.tv_relate_knowledge, context.getString(R.string.complete_homework));
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, FeedbackData.RelateKnowledge data, int position) {

    }
}
