/*
 * Shows each string in the article_title_name view of item_string_list. bindItemView is empty, so
 * rows have no click handling.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;

import java.util.List;

public class StringListAdapter extends BaseAdapter2<String> {
    public StringListAdapter(Context context,List<String> data){
        super(context, R.layout.item_string_list,data);

    }
    @Override
    public void bindItemData(BaseViewHolder helper, String s, int position) {
        helper.setText(R.id.article_title_name,s);
    }

    @Override
    public void bindItemView(BaseViewHolder helper, String s, int position) {

    }
}
