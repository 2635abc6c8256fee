/*
 * Shows study-report mastery per question type, with a name, a whole percentage and a progress bar
 * in each row. It uses the same three bands and colours as the knowledge points in ModuleAdapter.
 * bindItemView adds nothing, so rows react to no taps.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.StudyReportData;
import com.bralavio.user.R;
import com.bralavio.user.View.PercentRoundRectView;

import java.util.List;

public class QuestionTypeAdapter extends BaseAdapter2<StudyReportData.QuestionTypeMasteryListBean> {
    private int[]colors;
    public QuestionTypeAdapter(Context context, List<StudyReportData.QuestionTypeMasteryListBean> list) {
        super(context, R.layout.item_question_type, list);
        // The three band colours are indexed from high mastery (0) to low mastery (2).
        colors = new int[]{context.getResources().getColor(R.color.textBlack),context.getResources().getColor(R.color.textNormal),context.getResources().getColor(R.color.textError)};
    }

    @Override
    public void bindItemData(BaseViewHolder helper, StudyReportData.QuestionTypeMasteryListBean bean, int position) {
        if (null != bean){
            // An empty question type still sets "", clearing text left on a recycled row.
            if (!TextUtils.isEmpty(bean.getQuestionType())){
                helper.setText(R.id.title,bean.getQuestionType());
            }else{
                helper.setText(R.id.title,"");
            }
            if (bean.getMastery()>0){
                // The cast truncates, so 0.999 shows "99%". Only zero or below shows "0%".
                int masteryPer = (int) (bean.getMastery()*100);
                helper.setText(R.id.mastery,masteryPer+"%");
            }else{
                helper.setText(R.id.mastery,"0%");
            }
            PercentRoundRectView lineView = (PercentRoundRectView) helper.getView(R.id.percentRoundRectView);
            // At 0.85 or above the row uses colors[0], from 0.60 up uses colors[1], and below that
            // colors[2] with textError text. For example, 0.5 lands in the last band.
            if (bean.getMastery()>=0.85){
                helper.setTextColor(R.id.mastery,getContext(),R.color.colorPrimary);
                helper.setTextColor(R.id.mastery,getContext(),R.color.colorPrimary);
                lineView.setGradientColors("#e6f4ff", "#59DD7A");
                lineView.setProgress((float) bean.getMastery(),colors[0]);
            }else if (bean.getMastery()>=0.60&& bean.getMastery()<0.85){
                helper.setTextColor(R.id.mastery,getContext(),R.color.colorPrimary);
                helper.setTextColor(R.id.mastery,getContext(),R.color.colorPrimary);
                lineView.setGradientColors("#e6f4ff", "#fdd763");
                lineView.setProgress((float) bean.getMastery(),colors[1]);
            }else{
                helper.setTextColor(R.id.mastery,getContext(),R.color.textError);
                helper.setTextColor(R.id.mastery,getContext(),R.color.textError);
                lineView.setGradientColors("#e6f4ff", "#FF6465");
                lineView.setProgress((float) bean.getMastery(),colors[2]);
            }
        }
    }

    /**
     * No listeners are attached, so the rows are display only.
     */
    @Override
    public void bindItemView(BaseViewHolder holder, StudyReportData.QuestionTypeMasteryListBean bean, int position) {

    }
}
