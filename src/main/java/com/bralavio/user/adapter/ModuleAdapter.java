/*
 * Builds a study-report list in a RecyclerView, where each row is one module with a title and a
 * nested list of knowledge points. onBindViewHolder creates a fresh KnowledgePointAdapter for the
 * module's points and passes the module's type down. Type 2 switches both the module row and its
 * point rows to a white background instead of bg_color. Each point row shows its mastery as a
 * whole percentage and a banded progress bar. Below full mastery it also shows an icon that starts
 * PCuotiDetailActivity, using the outer adapter's cuotiType and date range as they are when
 * tapped.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PCuotiDetailActivity;
import com.bralavio.user.Parent.Data.PCuotiData;
import com.bralavio.user.Parent.Data.StudyReportData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.PercentRoundRectView;

import java.util.ArrayList;
import java.util.List;

public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> {
    private Context context;
    private List<StudyReportData.ModuleList> moduleList;
    /**
     * Sent as the cuoti_type extra unless setCuotiType replaces it.
     */
    private String cuotiType ="3";
    /**
     * All four default to empty strings, so without setDateRange both time extras become just ".".
     */
    private String year="",endYear="",startDate="",endDate="";

    public ModuleAdapter(Context context, List<StudyReportData.ModuleList> moduleList) {
        this.context = context;
        this.moduleList = moduleList;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化viewholder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module, parent, false);
        return new ModuleViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ModuleViewHolder holder, final int position) {
        final StudyReportData.ModuleList bean = moduleList.get(position);
        // Type 2 shows the module name alone. Any other type appends "-" and the
        // one_hundred_percent string.
        if (bean.getType()==2){
            holder.title.setText(bean.getModule());
        }else{
            holder.title.setText(bean.getModule()+"-"+context.getString(R.string.one_hundred_percent));
        }
        // The mastery list must be non-null here. An empty list hides the nested RecyclerView
        // instead of leaving a recycled row's old points visible.
        if(bean.getKnowledgePointMasteryList().size()>0){
            holder.knowledgeList.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are made on every bind, so a recycled row never
            // keeps the previous module's points.
            holder.knowledgeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            KnowledgePointAdapter adapter = new KnowledgePointAdapter(context,bean.getKnowledgePointMasteryList());
            // The type is set before setAdapter so the nested rows bind with the right background
            // from their first pass.
            adapter.setType(bean.getType());
            holder.knowledgeList.setAdapter(adapter);
        }else{
            holder.knowledgeList.setVisibility(View.GONE);
        }
        // Uses the same type test as the nested rows, so the module background matches its
        // knowledge-point rows.
        if (bean.getType()==2){
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else{
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        }

    }

    @Override
    public int getItemCount() {
        // A null module list counts as empty instead of throwing.
        return moduleList ==null?0:moduleList.size();
    }
    /**
     * An inner, non-static class, so openMistakes reads the outer adapter's cuotiType and date
     * fields each time it runs.
     */
    public class KnowledgePointAdapter extends BaseAdapter2<StudyReportData.KnowledgePointMasteryListBean>{
        private Context context;
        /**
         * Index 0, 1 and 2 hold the bar colours for the high, middle and low mastery bands.
         */
        private int[]masteryColors;
        /**
         * Defaults to 0, which selects the bg_color style unless setType(2) is called.
         */
        private int type;
        public KnowledgePointAdapter(Context context, List<StudyReportData.KnowledgePointMasteryListBean> list) {
            super(context, R.layout.item_knowledge_point, list);
            this.context =context;
            masteryColors = new int[]{context.getResources().getColor(R.color.textBlack),this.context.getResources().getColor(R.color.textNormal),this.context.getResources().getColor(R.color.textError)};

        }
        @Override
        public void bindItemData(BaseViewHolder helper, final StudyReportData.KnowledgePointMasteryListBean bean, int position) {
            if (null != bean){
                // An empty name still sets "", so a recycled row does not keep the previous title.
                if (!TextUtils.isEmpty(bean.getKnowledgeName())){
                    helper.setText(R.id.title,bean.getKnowledgeName());
                }else{
                    helper.setText(R.id.title,"");
                }
                if (bean.getMastery()>0){
                    // Mastery is a fraction, and the int cast truncates it: 0.856 becomes 85,
                    // shown as "85%". Zero or negative mastery shows "0%".
                    int masteryPer = (int) (bean.getMastery()*100);
                    helper.setText(R.id.mastery,masteryPer+"%");
                }else{
                    helper.setText(R.id.mastery,"0%");
                }
                PercentRoundRectView lineView = (PercentRoundRectView) helper.getView(R.id.percentRoundRectView);
                // mastery levels: good from 85%, fair from 60%, otherwise weak
                if (bean.getMastery()>=0.85){
                    helper.setTextColor(R.id.mastery,context,R.color.colorPrimary);
                    lineView.setGradientColors("#e6f4ff", "#59DD7A");
                    lineView.setProgress((float) bean.getMastery(),masteryColors[0]);
                }else if (bean.getMastery()>=0.60&& bean.getMastery()<0.85){
                    helper.setTextColor(R.id.mastery,context,R.color.colorPrimary);
                    lineView.setGradientColors("#e6f4ff", "#fdd763");
                    lineView.setProgress((float) bean.getMastery(),masteryColors[1]);
                }else{
                    helper.setTextColor(R.id.mastery,context,R.color.textError);
                    lineView.setGradientColors("#e6f4ff", "#FF6465");
                    lineView.setProgress((float) bean.getMastery(),masteryColors[2]);
                }
                // At 1.00 or above, the mistakes icon is made INVISIBLE rather than GONE, so it
                // keeps its space in the row layout.
                if (bean.getMastery()>=1.00){
                    helper.setVisibility(R.id.iv,View.INVISIBLE);
                }else{
                    helper.setVisibility(R.id.iv,View.VISIBLE);
                }
                LinearLayout llBackground = (LinearLayout) helper.getView(R.id.ll_background);
                // Mirrors the module row's type test so both levels share one background.
                if(type==2){
                    llBackground.setBackgroundColor(context.getResources().getColor(R.color.white));
                    lineView.setPercentBg(R.drawable.bg_white_line);
                }else{
                    llBackground.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
                    lineView.setPercentBg(R.drawable.bg_btn1_rang);
                }
            }
        }
        @Override
        public void bindItemView(BaseViewHolder holder, final StudyReportData.KnowledgePointMasteryListBean bean, int position) {
            // The icon is visible only for points below 1.00, so those are the points that can
            // reach openMistakes.
            holder.setViewClickListener(R.id.iv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log("STUDY_REPORT","查看错题");
                    // Any exception from openMistakes is caught here, for example a knowledge
                    // version that parseInt cannot read, and the tap then does nothing.
                    try {
                        openMistakes(bean);
                    }catch (Exception e){

                    }
                }
            });
        }
        /**
         * Converts the point's detail entries into PCuotiData.KnowHowDetailList objects and starts
         * PCuotiDetailActivity with them plus the outer type and date range.
         */
        private void openMistakes(StudyReportData.KnowledgePointMasteryListBean bean){
            List<PCuotiData.KnowHowDetailList> list = new ArrayList<>();
            List<StudyReportData.KnowledgePointMasteryListBean.KnowHowDetailListBean> selectPoints = bean.getKnowHowDetailList();
            // A null or empty detail list gives an empty list, but the activity is still started.
            // Null entries are skipped.
            if (selectPoints != null && selectPoints.size() > 0) {
                for (StudyReportData.KnowledgePointMasteryListBean.KnowHowDetailListBean data : selectPoints) {
                    if (data != null) {
                        PCuotiData.KnowHowDetailList knowHowDetail = new PCuotiData.KnowHowDetailList();
                        knowHowDetail.setKnowHowDetailId(data.getKnowHowDetailId());
                        // The version arrives as a string. A null or non-numeric value makes
                        // parseInt throw, which abandons the whole launch.
                        knowHowDetail.setKnowledgeVersion(Integer.parseInt(data.getKnowledgeVersion()));
                        list.add(knowHowDetail);
                    }
                }
            }
            Intent intent = new Intent(context, PCuotiDetailActivity.class);
            intent.putExtra("cuoti_type", cuotiType);
            intent.putExtra("cuoti_year", year);
            // The year and start date are joined with "."; the end time pairs endYear with endDate
            // the same way.
            intent.putExtra("start_time", year + "." + startDate);
            intent.putExtra("end_time", endYear + "." + endDate);
            // The list is an ArrayList, so the cast succeeds. Its elements must be Parcelable for
            // the extra to be written.
            intent.putParcelableArrayListExtra("cuoti_detail_data", (ArrayList<? extends android.os.Parcelable>) list);
            // The knowledge name travels in the intent's type field, not as an extra.
            intent.setType(bean.getKnowledgeName());
            context.startActivity(intent);
        }


        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * The values are read when an icon is tapped, so calling this after binding still affects rows
     * already on screen.
     */
    public void setDateRange(String year,String endYear,String startDate,String endDate){
        this.year = year;
        this.endYear = endYear;
        this.startDate = startDate;
        this.endDate = endDate;
    }


    /**
     * Also read at tap time, like the date range.
     */
    public void setCuotiType(String cuotiType) {
        this.cuotiType = cuotiType;
    }

    class ModuleViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView knowledgeList;
        private TextView title;
        private LinearLayout background;
        public ModuleViewHolder(View view) {
            super(view);
            title  = view.findViewById(R.id.module_item_title);
            knowledgeList = view.findViewById(R.id.kowledgeList);
            background = view.findViewById(R.id.module_item_background);
        }
    }
}
