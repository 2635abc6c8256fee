/*
 * Binds each semester's condition record to a row whose radar chart compares per-dimension counts
 * with average counts, and opens a detail screen when the chart is tapped. bindItemData reads the
 * axis labels from getDimensionList. It then builds two series, averages first and current counts
 * second, and hands labels, series and colors to RadarChartHelper before render. The click
 * listener reads the subject and vipId fields only at tap time, so a later setSubject call also
 * changes where rows that are already bound lead.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.github.mikephil.charting.charts.RadarChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PCHistoryDetailActivity;
import com.bralavio.user.Parent.Data.ConditionHistoryData;
import com.bralavio.user.R;
import com.bralavio.user.View.RadarChartHelper;

import java.util.ArrayList;
import java.util.List;

public class ConditionHistoryAdapter extends BaseAdapter2<ConditionHistoryData> {
    /**
     * Starts empty and is replaced by the constructor argument or by setSubject; it is sent as the
     * "subject" extra when a chart is tapped.
     */
    private String subject = "";
    private Context context;
    private String vipId;

    public ConditionHistoryAdapter(Context context, List<ConditionHistoryData> listData, String subject, String vipId) {
        super(context, R.layout.item_history_dimen_detail, listData);
        this.context = context;
        this.subject = subject;
        this.vipId = vipId;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, ConditionHistoryData data, int position) {

        // Only semester 1 gets the first-semester suffix after the grade; every other value, such
        // as 0 or 3, gets the second-semester suffix.
        if (1 == data.getSemester()) {
            holder.setText(R.id.tv_left, data.getGrade() + getContext().getString(R.string.first_semester));
        } else {
            holder.setText(R.id.tv_left, data.getGrade() + getContext().getString(R.string.second_semester));
        }
        RadarChart radarChart = (RadarChart) holder.getView(R.id.chartCompareRadar);

        JsonArray dimensionArray = data.getDimensionList();

        // Despite its name, this list holds the radar axis labels, one for each element of
        // getDimensionList.
        ArrayList<String> month = new ArrayList<>();
        List<Integer> color = new ArrayList<>();
        List<List<Float>> datas = new ArrayList<>();
        for (JsonElement element : dimensionArray) {
            String dimen = element.getAsString();
            month.add(dimen);
        }

        List<Float> nowcount = new ArrayList<>();
        JsonArray countList = data.getCountList();
        for (JsonElement e :
                countList) {
            float p = e.getAsFloat();
            nowcount.add(p);
        }

        List<Float> agecount = new ArrayList<>();
        JsonArray avgcountList = data.getAvgCountList();
        for (JsonElement e :
                avgcountList) {
            float p = e.getAsFloat();
            agecount.add(p);
        }
        // The color list and the series list are filled in step. Index 0 pairs colorPrimary with
        // the average counts and index 1 pairs R.color.read with the current counts, so moving one
        // add without the other would recolor the series.
        color.add(getContext().getResources().getColor(R.color.colorPrimary));
        datas.add(agecount);

        color.add(getContext().getResources().getColor(R.color.read));
        datas.add(nowcount);


        RadarChartHelper helper = new RadarChartHelper(radarChart);
        helper.configure(getContext().getResources().getColor(R.color.colorPrimary), 11, month, datas, color);
        helper.render();

        radarChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PCHistoryDetailActivity.class);
                intent.putExtra("grade", data.getGrade());
                intent.putExtra("semester", data.getSemester());
                intent.putExtra("subject", subject);
                intent.putExtra("vipId", vipId);
                context.startActivity(intent);
            }
        });
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public void bindItemView(BaseViewHolder holder, ConditionHistoryData data, int position) {
    }
}
