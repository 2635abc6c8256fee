/*
 * Binds each BillData in the bill list to the bill_item layout, where the same layout serves as
 * either a month header or a single bill row. bindItemData picks between the two from the record's
 * month text, and bindItemView adds no click handling.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.BillData;
import com.bralavio.user.R;

import java.util.List;

public class BillAdapter extends BaseAdapter2<BillData> {

    public BillAdapter(Context context, List<BillData> list) {
        super(context, R.layout.bill_item, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, BillData data, int position) {
        // showMouth is true for a month header (non-empty getMouth()): add_feature_text shows and
        // bill_content hides. A bill (month blanked by appendBills) shows the record name, date
        // and amount instead.
        boolean showMouth = !TextUtils.isEmpty(data.getMouth());
        // Both branches set the visibility of both views, so a row's look comes only from its own
        // data.
        if (!showMouth) {
            holder.setVisibility(R.id.add_feature_text, View.GONE);
            holder.setVisibility(R.id.bill_content, View.VISIBLE);
            holder.setText(R.id.bonus_title, data.getRecordName());
            holder.setText(R.id.bonus_time, data.getData());
            // Concatenating with an empty string turns the amount into text as is, with no
            // rounding or currency sign.
            holder.setText(R.id.bill_change_money, data.getChangeMoney() + "");
        } else {
            holder.setVisibility(R.id.add_feature_text, View.VISIBLE);
            holder.setText(R.id.bill_mouth, data.getMouth());
            holder.setVisibility(R.id.bill_content, View.GONE);
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, BillData data, int position) {

    }

}
