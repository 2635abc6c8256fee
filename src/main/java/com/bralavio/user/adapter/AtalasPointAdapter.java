package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.AtalasPointData;
import com.bralavio.user.R;

import java.util.List;

public class AtalasPointAdapter extends BaseAdapter2<AtalasPointData> {
    public AtalasPointAdapter(Context context, List<AtalasPointData> list) {
        super(context, R.layout.item_atalaspoint, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, AtalasPointData data, int position) {
        // Rows are numbered from 1, not 0: position 0 shows "1、".
        holder.setText(R.id.time_tv, (position + 1) + "、");
        // Appending "" turns a null name into the text "null".
        holder.setText(R.id.content, data.getName() + "");


    }

    @Override
    public void bindItemView(BaseViewHolder holder, AtalasPointData data, int position) {


    }
}
