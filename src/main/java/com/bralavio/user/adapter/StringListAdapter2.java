/*
 * Shows a list of suggestion strings, one per row, each with a running number.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.R;

import java.util.List;

public class StringListAdapter2 extends BaseAdapter2<String> {

    public StringListAdapter2(Context context, List<String> list) {
        super(context, R.layout.item_knowledge_point_diagnosis_suggestion, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, String string, int position) {
        // Numbering is 1-based, so position 0 shows "1"; the "" prefix turns the int into text.
        holder.setText(R.id.tv_id, "" + (position + 1));
        holder.setText(R.id.tv_suggestion_content,string);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, String string, int position) {

    }
}
