/*
 * Shows a list of report modules, each row with a title, a background colour chosen by the
 * module's type, and a nested list of knowledge points drawn by the inner KnowledgePointAdapter.
 * The inner adapter shows each point's mastery as a truncated percentage and a coloured progress
 * bar. It also has a button that opens PCuotiDetailActivity. The exam type, year and month are set
 * on the outer adapter and read by the inner one only when that button is clicked, so they can be
 * set before or after binding.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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
import com.bralavio.user.Parent.Data.YueBaoData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.View.PercentRoundRectView;

import java.util.ArrayList;
import java.util.List;

public class StudyReportAdapter extends RecyclerView.Adapter<StudyReportAdapter.ReportViewHolder> {

    private Context context;
    private List<YueBaoData.SubjectKnowledgeInfoListBean.ModuleList> modules;
    /**
     * Defaults to "4" unless setExamType is called, and is sent unchanged as the "cuoti_type"
     * extra.
     */
    private String examType = "4";
    /**
     * Both stay null until setExamPeriod is called, in which case the year and month extras are
     * sent as null.
     */
    private String examYear, examMonth;

    public StudyReportAdapter(Context context, List<YueBaoData.SubjectKnowledgeInfoListBean.ModuleList> modules) {
        this.context = context;
        this.modules = modules;
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_study_report_layout, viewGroup, false);
        return new ReportViewHolder(view);
    }

    /**
     * Only stores the values; rows already bound pick them up on their next click because
     * openWrongQuestions reads the fields at click time.
     */
    public void setExamPeriod(String year, String month) {
        examYear = year;
        examMonth = month;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder reportViewHolder, int i) {
        YueBaoData.SubjectKnowledgeInfoListBean.ModuleList moduleList = modules.get(i);
        // Type 2 shows the module name alone; every other type appends "-" and a string resource
        // to it.
        if (moduleList.getType() == 2) {
            reportViewHolder.titleView.setText(moduleList.getModule());
        } else {
            reportViewHolder.titleView.setText(moduleList.getModule()+"-"+context.getString(R.string.yuebao_kuicuotirenshi));
        }
        // The proportion list is dereferenced directly, so it must be non-null; an empty list
        // hides the nested list instead of binding it.
        if (moduleList.getKnowledgePointProportionList().size() > 0) {
            reportViewHolder.recyclerView.setVisibility(View.VISIBLE);
            // A fresh layout manager and inner adapter are built on every bind, so a recycled
            // holder never keeps the previous module's points.
            reportViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            KnowledgePointAdapter knowledgePointAdapter = new KnowledgePointAdapter(context, moduleList.getKnowledgePointProportionList());
            // Passes the module type on so the inner rows use the same background rule as this
            // row.
            knowledgePointAdapter.setType(moduleList.getType());
            reportViewHolder.recyclerView.setAdapter(knowledgePointAdapter);
        } else {
            reportViewHolder.recyclerView.setVisibility(View.GONE);
        }
        // These two colours match those used by KnowledgePointAdapter for type 2 and other types,
        // keeping row and nested items uniform.
        if (moduleList.getType() == 2) {
            reportViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.column_line3));
        } else {
            reportViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.main_bg3));
        }

    }

    @Override
    public int getItemCount() {
        // A null module list yields zero rows, so onBindViewHolder is never reached with a null
        // list.
        return modules != null ? modules.size() : 0;
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView recyclerView;
        private LinearLayout container;

        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.study_report_title);
            recyclerView = itemView.findViewById(R.id.study_report_node_recyclerview);
            container = itemView.findViewById(R.id.study_report_item_container);
        }
    }

    /**
     * Non-static inner class, so it can read the enclosing adapter's examType, examYear and
     * examMonth when a click happens.
     */
    public class KnowledgePointAdapter extends BaseAdapter2<YueBaoData.SubjectKnowledgeInfoListBean.KnowledgePointMasteryList> {

        private Context adapterContext;
        private int type;
        /**
         * Indexed by mastery band: 0 for 0.85 and above, 1 for 0.60 up to 0.85, 2 for anything
         * lower.
         */
        private int[] colors;

        public KnowledgePointAdapter(Context context, List<YueBaoData.SubjectKnowledgeInfoListBean.KnowledgePointMasteryList> data) {
            super(context, R.layout.item_study_knowledge_point_layout, data);
            this.adapterContext = context;
            colors = new int[]{context.getResources().getColor(R.color.ckjm), adapterContext.getResources().getColor(R.color.nice), adapterContext.getResources().getColor(R.color.poor)};
        }

        @Override
        public void bindItemData(BaseViewHolder holder, YueBaoData.SubjectKnowledgeInfoListBean.KnowledgePointMasteryList item, int position) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.getKnowledgeName())) {
                    holder.setText(R.id.knowledge_point_name, item.getKnowledgeName());
                } else {
                    holder.setText(R.id.knowledge_point_name, "");
                }
                // Mastery is treated as a fraction and truncated, not rounded: 0.856 gives 85.6
                // and shows "85%". Zero or negative values show "0%".
                if (item.getMastery() > 0) {
                    double nd = item.getMastery() * 100.0;
                    int nn = (int) nd;
                    holder.setText(R.id.knowledge_point_score, nn + "%");
                } else {
                    holder.setText(R.id.knowledge_point_score, "0%");
                }
                PercentRoundRectView roundRectView = (PercentRoundRectView) holder.getView(R.id.percentLoadingView);

                // Bands are checked from the top: 0.9 takes the first branch, 0.60 the second, and
                // 0.59 or any negative value falls to the warning branch with colors[2].
                if (item.getMastery() >= 0.85) {
                    holder.setTextColor(R.id.knowledge_point_score, adapterContext, R.color.content_main_cor);
                    roundRectView.setGradientColors("#e6f4ff", "#59DD7A");
                    roundRectView.setProgress((float) item.getMastery(), colors[0]);
                } else if (item.getMastery() >= 0.60 && item.getMastery() < 0.85) {
                    holder.setTextColor(R.id.knowledge_point_score, adapterContext, R.color.content_main_cor);
                    roundRectView.setGradientColors("#e6f4ff", "#fdd763");
                    roundRectView.setProgress((float) item.getMastery(), colors[1]);
                } else {
                    holder.setTextColor(R.id.knowledge_point_score, adapterContext, R.color.warning_cor);
                    roundRectView.setGradientColors("#e6f4ff", "#FF6465");
                    roundRectView.setProgress((float) item.getMastery(), colors[2]);
                }

                // Full mastery (1 or more) hides the wrong-question button with INVISIBLE, so the
                // row keeps its layout space.
                if (item.getMastery() >= 1) {
                    holder.setVisibility(R.id.knowledge_point_cuoti, View.INVISIBLE);
                } else {
                    holder.setVisibility(R.id.knowledge_point_cuoti, View.VISIBLE);
                }
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.knowledge_node_layout);
                // Type stays 0 unless setType is called first, and 0 takes the non-2 background
                // and percent drawable.
                if (type == 2) {
                    linearLayout.setBackgroundColor(adapterContext.getResources().getColor(R.color.column_line3));
                    roundRectView.setPercentBg(R.drawable.zsdcl2);
                } else {
                    linearLayout.setBackgroundColor(adapterContext.getResources().getColor(R.color.main_bg3));
                    roundRectView.setPercentBg(R.drawable.zsdcl3);
                }
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, YueBaoData.SubjectKnowledgeInfoListBean.KnowledgePointMasteryList item, int position) {
            // The listener captures this position's item, so each click converts that item's data
            // at click time.
            holder.setViewClickListener(R.id.knowledge_point_cuoti, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.log("STUDY_REPORT", "查看错题");
                    // Any exception while building the Intent, including a parse failure of a
                    // knowledge version, is logged here.
                    try {
                        openWrongQuestions(item);
                    } catch (Exception e) {
                        // malformed knowledge data is logged; the detail screen is not opened
                        LogUtils.log("STUDY_REPORT", "open wrong questions failed: " + e);
                    }
                }
            });
        }

        /**
         * Converts each non-null detail entry into a PCuotiData entry. A null or empty source list
         * still opens the screen with an empty list. A version that Integer.parseInt cannot read
         * (for example null or "v2") throws NumberFormatException, which the click handler
         * catches, so startActivity is never reached. A version of "3" is stored as 3.
         */
        private void openWrongQuestions(YueBaoData.SubjectKnowledgeInfoListBean.KnowledgePointMasteryList item) {
            ArrayList<PCuotiData.KnowHowDetailList> knowHowDetailLists = new ArrayList<>();
            List<YueBaoData.SubjectKnowledgeInfoListBean.KnowHowDetailList> knowHowDetailList = item.getKnowHowDetailList();
            if (knowHowDetailList != null && knowHowDetailList.size() > 0) {
                for (YueBaoData.SubjectKnowledgeInfoListBean.KnowHowDetailList nItem : knowHowDetailList) {
                    if (nItem != null) {
                        PCuotiData.KnowHowDetailList knowHowDetails = new PCuotiData.KnowHowDetailList();
                        knowHowDetails.setKnowHowDetailId(nItem.getKnowHowDetailId());
                        knowHowDetails.setKnowledgeVersion(Integer.parseInt(nItem.getKnowledgeVersion()));
                        knowHowDetailLists.add(knowHowDetails);
                    }
                }
            }
            // The extra keys here are what PCuotiDetailActivity receives; exam type, year and
            // month come from the enclosing adapter's current fields.
            Intent intent = new Intent(adapterContext, PCuotiDetailActivity.class);
            intent.putExtra("cuoti_type", examType);
            intent.putExtra("cuoti_year", examYear);
            intent.putExtra("cuoti_month", examMonth);
            intent.putParcelableArrayListExtra("cuoti_detail_data", knowHowDetailLists);
            // The knowledge name travels in the Intent's type field rather than in an extra.
            intent.setType(item.getKnowledgeName());
            adapterContext.startActivity(intent);
        }

        /**
         * Must be called before the adapter binds rows; StudyReportAdapter calls it before
         * setAdapter for that reason.
         */
        public void setType(int type) {
            this.type = type;
        }
    }
}
