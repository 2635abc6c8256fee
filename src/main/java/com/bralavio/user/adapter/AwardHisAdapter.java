/*
 * Shows a history list of awards, each row with a title, a creation time and the award content,
 * and no click handling.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.AwardHisData;
import com.bralavio.user.R;

import java.util.List;

public class AwardHisAdapter extends BaseAdapter2<AwardHisData> {
    public AwardHisAdapter(Context context, List<AwardHisData> list) {
        super(context, R.layout.item_award_his_list, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, AwardHisData data, int position) {
        holder.setText(R.id.awardHisTitleTv, data.getTitle());
        // Each "-" in the time string becomes ".", so "12-34-56" shows as "12.34.56". In a regex a
        // lone "-" matches itself, so replaceAll does a plain replacement.
        String createTime = data.getCreateTime();
        if (createTime.contains("-")) {
            createTime = createTime.replaceAll("-", ".");
        }
        holder.setText(R.id.awardHisDateTv, createTime);
        holder.setText(R.id.awardHisContentTv, data.getContent());
    }

    @Override
    public void bindItemView(BaseViewHolder holder, AwardHisData data, int position) {

    }
}
