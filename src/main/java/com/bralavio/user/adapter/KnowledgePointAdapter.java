/*
 * Shows one row per question style with wrong and total counts, a round progress ring coloured by
 * percentage, and a collapsible list of related points. The row's "look" area toggles the points
 * list, which opens only when the point has entries in getNoKnowledgePoint(). These JSON elements
 * are turned into PointData objects with Gson and shown in a nested PointAdapter.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.SituationDetailData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.View.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePointAdapter extends BaseAdapter2<SituationDetailData.KnowledgePoint> {
    private Context context;

    public KnowledgePointAdapter(Context context, List<SituationDetailData.KnowledgePoint> list) {
        super(context, R.layout.item_know_point, list);
        this.context = context;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, SituationDetailData.KnowledgePoint data, int position) {
        RoundProgressBar mt_completeView2 = (RoundProgressBar) holder.getView(R.id.mt_completeView2);
        // The style is inserted into the questionNameStr resource with String.format, so that
        // resource must contain a matching format placeholder.
        holder.setText(R.id.problemNameTv, String.format(context.getResources().getString(R.string.questionNameStr), data.getStyle()));
        holder.setText(R.id.problemCountTv, data.getWrongNum() + "");
        holder.setText(R.id.allCountTv, "/" + data.getTotalNum());
        LogUtils.log("KnowledgePointAdapter", "mProgress:" + data.getPercent());
        // Below 15 uses the first colour, 15 up to below 40 the second, and 40 or more the third.
        // For example, 30 gets the second colour and 40 gets the third.
        if (data.getPercent() < 15) {
            mt_completeView2.setReachedColor("#7BE8B7");
        } else if (40 > data.getPercent() && data.getPercent() > 14) {
            mt_completeView2.setReachedColor("#FFD768");
        } else {
            mt_completeView2.setReachedColor("#FF6465");
        }
        mt_completeView2.setProgress(data.getPercent());
        final LinearLayout noKnowledgePointLayout = (LinearLayout) holder.getView(R.id.pointLayout);
        // Every bind starts the points list hidden and unselected, because row views are reused.
        // The layout's selected state is used as the open or closed flag.
        noKnowledgePointLayout.setSelected(false);
        noKnowledgePointLayout.setVisibility(View.GONE);
        // A tap closes an open list. On a closed list, the tap opens it only when there are
        // points, so a row with no points never expands.
        holder.setViewClickListener(R.id.lookLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noKnowledgePointLayout.isSelected()) {
                    noKnowledgePointLayout.setVisibility(View.GONE);
                    noKnowledgePointLayout.setSelected(false);
                } else {
                    if (data.getNoKnowledgePoint().size()>0) {
                        noKnowledgePointLayout.setVisibility(View.VISIBLE);
                        noKnowledgePointLayout.setSelected(true);
                    }
                }

            }
        });
        // The nested list is built only when points exist. Each JSON element is parsed in order
        // into one PointData.
        if (data.getNoKnowledgePoint().size() > 0) {
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            List<SituationDetailData.PointData> noKnowledgeList = new ArrayList<>();
            // Gson maps each element's fields onto SituationDetailData.PointData by name.
            Gson mGson = new Gson();
            for (JsonElement item : data.getNoKnowledgePoint()
                    ) {
                noKnowledgeList.add(mGson.fromJson(item, SituationDetailData.PointData.class));
            }
            if (noKnowledgeList.size()<1){
                holder.setVisibility(R.id.pointLayout,View.GONE);
                return;
            }
            recyclerView.setAdapter(new PointAdapter(context, noKnowledgeList));
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, SituationDetailData.KnowledgePoint data, int position) {

    }
}
