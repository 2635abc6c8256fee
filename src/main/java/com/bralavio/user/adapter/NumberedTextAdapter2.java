/*
 * Shows strings as a numbered list, putting a one-based index through the numbered_text format
 * next to each string.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.R;

import java.util.List;

public class NumberedTextAdapter2 extends BaseAdapter2<String> {

  public NumberedTextAdapter2(Context context, List<String> list) {
    super(context, R.layout.item_number_text, list);
  }

  @Override
  public void bindItemData(BaseViewHolder holder, String data, int position) {
    // The index is one-based and passed as text: position 0 gives "1".
    holder.setText(R.id.tv_index, String.format(getContext().getString(R.string.numbered_text), position + 1+""));
    holder.setText(R.id.tv_content, data);
  }

  @Override
  public void bindItemView(BaseViewHolder holder, String data, int position) {

  }
}
