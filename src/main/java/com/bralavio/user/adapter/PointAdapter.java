/*
 * Lists teaching points, each with a numbered label and name. Under each point it can show an
 * inner list of celebrity names, built from the point's JSON elements and rendered by the nested
 * CelebrityAdapter with two-digit indexes.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.SituationDetailData;
import com.bralavio.user.R;

import java.util.ArrayList;
import java.util.List;

// 教学情况详情
public class PointAdapter extends BaseAdapter2<SituationDetailData.PointData>{
    /**
     * The inner CelebrityAdapter also reads this field for inflation and string lookups.
     */
    private Context context;
    public PointAdapter(Context context, List<SituationDetailData.PointData> datas) {
        super(context, R.layout.item_point, datas);
        this.context=context;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, final SituationDetailData.PointData data, final int position) {
        // The label is the localized "number" string followed by a one-based index.
        holder.setText(R.id.tv_point_index,context.getString(R.string.number)+(position+1));
        holder.setText(R.id.tv_point_name,data.getName());
        // With no celebrities the inner list is hidden. Otherwise it receives a fresh layout
        // manager and adapter each bind.
        if(data.getCelebrities().size()>0){
            holder.setVisibility(R.id.item_celebrity_list, View.VISIBLE);
            RecyclerView rv=(RecyclerView) holder.getView(R.id.rv_celebrity);
            rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            List strings=new ArrayList<>();
            // Each JSON element is read with getAsString, so every element is expected to be a
            // JSON primitive.
            for (JsonElement jsonElement : data.getCelebrities()) {
                strings.add(jsonElement.getAsString());
            }
            rv.setAdapter(new CelebrityAdapter(strings));
        }else {
            holder.setVisibility(R.id.item_celebrity_list, View.GONE);
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final SituationDetailData.PointData data, int position) {

    }

    /**
     * A non-static inner class, so it can reach the outer adapter's context.
     */
    class CelebrityAdapter extends BaseAdapter2<String>{
        public CelebrityAdapter(List<String> datas) {
            super(context, R.layout.item_celebrity, datas);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, String s, int position) {
            // Indexes are padded to two digits: position 0 becomes "01", position 8 becomes "09",
            // and position 9 becomes "10".
            if(position<9){
                holder.setText(R.id.tv_celerity_index,"0"+(position+1));
            }else {
                holder.setText(R.id.tv_celerity_index,""+(position+1));
            }
            holder.setText(R.id.tv_celerity_name, s);
        }

        @Override
        public void bindItemView(BaseViewHolder holder, String s, int position) {

        }
    }

}
