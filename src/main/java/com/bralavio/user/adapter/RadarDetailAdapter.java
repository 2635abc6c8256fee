/*
 * Binds each Radar entry to an item_radar_detail row with the diagnostic text, a collapsible
 * suggestion list decoded with Gson, and a two-series radar chart of this month against the
 * overall average. Two taps navigate away from the row. Tapping the chart opens RadarActivity.
 * Tapping the tv_see label opens PConditionHistoryActivity with the vipId given at construction
 * and the subject set through setSubject.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PConditionHistoryActivity;
import com.bralavio.user.Parent.Activity.RadarActivity;
import com.bralavio.user.Parent.Data.SituationDetailData;
import com.bralavio.user.R;
import com.bralavio.user.View.RadarChartHelper;

import java.util.ArrayList;
import java.util.List;

public class RadarDetailAdapter extends BaseAdapter2<SituationDetailData.Radar> {
    private Context context;
    private Gson gson;
    /**
     * Sent as the "vipId" extra and fixed when the adapter is built.
     */
    private String vipId;
    /**
     * Read when tv_see is tapped, not at bind time, so calling setSubject after binding still
     * takes effect; it stays null until it is set.
     */
    private String subject;


    public RadarDetailAdapter(Gson gson, Context context, List<SituationDetailData.Radar> radars,String vipId) {
        super(context, R.layout.item_radar_detail,radars);
        this.context=context;
        this.gson=gson;
        this.vipId=vipId;
    }
    @Override
    public void bindItemData(BaseViewHolder holder, SituationDetailData.Radar item, int position) {
        holder.setText(R.id.markTv, item.getDiagnostic());
        List<SituationDetailData.SuggectionDta> list = new ArrayList<>();
        // Each element is decoded into a SuggectionDta; a null getLeaningSuggest or getDimension
        // would fail in these loops.
        for (JsonElement jsonElement : item.getLeaningSuggest()) {
           list.add(gson.fromJson(jsonElement,SituationDetailData.SuggectionDta.class));
        }
        final RecyclerView recyclerView = holder.getView(R.id.suggestionRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The layout manager and adapter are replaced on every bind, so a recycled row never keeps
        // an earlier item's suggestions.
        recyclerView.setAdapter(new SuggestionAdapter(context, list));

        final ImageView arrowIcon = holder.getView(R.id.arrowIcon);
        RadarChart chartSituation = holder.getView(R.id.chartSituation2);
        RadarChartHelper radarChartHelper = new RadarChartHelper(chartSituation);

        RelativeLayout layoutSuggestion = holder.getView(R.id.layoutSuggestion);
        if (list.size() < 1) {
            layoutSuggestion.setVisibility(View.GONE);
        } else {
            layoutSuggestion.setVisibility(View.VISIBLE);
        }
        // Toggles the list and the arrow icon on each tap; nothing at bind resets the toggle, so
        // recycled rows keep their last state.
        layoutSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                    arrowIcon.setImageResource(R.drawable.arrow_down1);

                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    arrowIcon.setImageResource(R.drawable.arrow_up1);

                }
            }
        });
        // Hidden only when there is neither a diagnostic nor any suggestion.
        if (TextUtils.isEmpty(item.getDiagnostic()) && list.size() < 1) {
            holder.setVisibility(R.id.logDataArrowLayout, View.GONE);
        } else {
            holder.setVisibility(R.id.logDataArrowLayout, View.VISIBLE);
        }


        ArrayList<String> xAxis = new ArrayList<>();
        for (JsonElement jsonElement : item.getDimension()) {
            xAxis.add(jsonElement.getAsString());
        }


        List<List<Float>> yAxisValues = new ArrayList();

        List<Float> values0 = new ArrayList();
        List<Float> values1 = new ArrayList();

        List<Integer> colors = new ArrayList<>();

        if(item.getThisMonthTrueCount()!=null&&item.getThisMonthTrueCount().size()>0){
            chartSituation.setVisibility(View.VISIBLE);
            // Each value comes from the element's JSON text through Float.valueOf: 2.5 gives "2.5"
            // and then 2.5f, whereas a JSON string keeps its quotes and throws
            // NumberFormatException.
            for (JsonElement jsonElement : item.getThisMonthTrueCount()) {
                values0.add(Float.valueOf(jsonElement.toString()));
            }
            yAxisValues.add(values0);
            colors.add(context.getResources().getColor(R.color.c5e94ec));
            // Needs more than one average value; otherwise the second series is added empty but
            // still gets the grey colour.
            if(item.getOverallAvgTrueCount()!=null&&item.getOverallAvgTrueCount().size()>1){
                for (JsonElement jsonElement : item.getOverallAvgTrueCount()) {
                    values1.add(Float.valueOf(jsonElement.toString()));
                }
            }
            colors.add(context.getResources().getColor(R.color.caaaaaa));
            yAxisValues.add(values1);

            // Colours match series by index: the first colour goes with this month and the second
            // with the average.
            radarChartHelper.configure(context.getResources().getColor(R.color.caaaaaa),11.5f,xAxis,yAxisValues,colors);
            radarChartHelper.render();
            // The chart tap is wired only when the chart is shown, since a hidden chart receives
            // no taps.
            chartSituation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, RadarActivity.class));
                }
            });
        }else{
            chartSituation.setVisibility(View.GONE);
        }

        TextView tv=holder.getView(R.id.tv_see);
        // Each bind sets a fresh listener, and vipId and subject are read from the adapter fields
        // when the tap happens.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(context,PConditionHistoryActivity.class);
                intent.putExtra("vipId",vipId);
                intent.putExtra("subject",subject);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public void bindItemView(BaseViewHolder holder, SituationDetailData.Radar item, int position) {

    }
    /**
     * Sets the subject sent to the history screen on the next tap of any row.
     */
    public void setSubject(String subject){
        this.subject=subject;
    }
}
