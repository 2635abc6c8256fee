/*
 * Shows a numbered list of knowledge points, one name per row. Tapping a row opens
 * PKnowledgeDetailActivity and passes that row's point as a one-element JSON array string under
 * the extra key "PSubjectFagment".
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.AtalasPointData;
import com.bralavio.user.Parent.Activity.PKnowledgeDetailActivity;
import com.bralavio.user.R;
import com.google.gson.JsonArray;

import java.util.List;

/**
 * Row layout is item_atalaspoint; the base adapter calls bindItemData to fill the texts and
 * bindItemView to attach the click handler.
 */
public class AtalasPointAdapter extends BaseAdapter2<AtalasPointData> {
    public AtalasPointAdapter(Context context, List<AtalasPointData> list) {
        super(context, R.layout.item_atalaspoint, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, AtalasPointData data, int position) {
        // The shown number is one-based and followed by the "、" enumeration mark, so position 0
        // shows "1、".
        holder.setText(R.id.time_tv, (position + 1) + "、");
        holder.setText(R.id.content, data.getName() + "");


    }

    @Override
    public void bindItemView(BaseViewHolder holder, final AtalasPointData data, int position) {
        // The listener holds the row's own data object, so each row sends only its own point's
        // JSON.
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen takes a JSON array of points; this row's point is its one element.
                JsonArray points = new JsonArray();
                points.add(data.getJson());
                getContext().startActivity(new Intent(getContext(), PKnowledgeDetailActivity.class)
                        .putExtra("PSubjectFagment", points.toString()));
            }
        });
    }
}
