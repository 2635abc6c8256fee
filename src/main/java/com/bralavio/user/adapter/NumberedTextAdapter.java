/*
 * Shows each string in a row with a one-based sequence number beside it.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.R;

import java.util.List;

/*
* 数字列表展示
*/
public class NumberedTextAdapter extends BaseAdapter2<String>{

    public NumberedTextAdapter(Context context, List<String> datas) {
        super(context, R.layout.item_numbered_text,datas);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, String s, int position) {
        // Positions start at 0, so the first row is labelled 1.
        holder.setText(R.id.tv_number_index,""+(position+1));
        holder.setText(R.id.tv_number_text,s);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, String s, int position) {

    }
}
