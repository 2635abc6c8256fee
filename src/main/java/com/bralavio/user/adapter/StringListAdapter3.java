/*
 * Shows one string per row in item_string_list's textView, with no click handling.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.R;

import java.util.List;

public class StringListAdapter3 extends BaseAdapter2<String> {

    public StringListAdapter3(Context context, List<String> list) {
        super(context, R.layout.item_string_list, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, String str, int position) {
        holder.setText(R.id.textView, str);
    }

    /**
     * No listeners are attached, so the rows are display only.
     */
    @Override
    public void bindItemView(BaseViewHolder holder, String str, int position) {

    }
}
