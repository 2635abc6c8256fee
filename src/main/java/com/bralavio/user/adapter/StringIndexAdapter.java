/*
 * Shows plain strings as numbered rows: bindItemData writes the one-based position (the first item
 * shows "1") and the string into item_string_index, and bindItemView adds no listeners.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.R;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;

import java.util.List;

public class StringIndexAdapter extends BaseAdapter2<String> {
    public StringIndexAdapter(Context context, List<String> data) {
        super(context, R.layout.item_string_index, data);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, String s, int position) {
        holder.setText(R.id.tv_number,(position+1)+"");
        holder.setText(R.id.tv_desc,s);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, String s, int position) {

    }
}
