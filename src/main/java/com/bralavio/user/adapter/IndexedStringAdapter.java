/*
 * Lists score strings, each beside its 1-based row number.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.R;

import java.util.List;

public class IndexedStringAdapter extends BaseAdapter2<String> {

    public IndexedStringAdapter(Context context, List<String> list) {
        super(context, R.layout.score_manage_score_layout_item,list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, String  data, int position) {
        // Zero-padded to two digits: position 0 gives "01", position 9 gives "10" and position 99
        // gives "100", since padding never truncates.
        String text = String.format("%02d", position + 1);
        holder.setText(R.id.exercise_order,""+text);
        holder.setText(R.id.exercise_score,data);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, String izParentData, int position) {

    }

}
