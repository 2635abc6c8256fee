/*
 * Binds question-type mastery rows, each showing the type name, a percentage and a rounded
 * progress bar colored by the mastery band the value falls in. The constructor resolves the three
 * bar colors once. bindItemData picks colors[0] for 0.85 and above, colors[1] for 0.6 up to 0.85,
 * and colors[2] for anything lower.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.YueBaoData;
import com.bralavio.user.R;
import com.bralavio.user.View.PercentRoundRectView;

import java.util.List;

public class MasteryAdapter extends BaseAdapter2<YueBaoData.SubjectKnowledgeInfoListBean.QuestionTypeMasteryListBean> {
    /**
     * Bar colors by band, filled in the constructor from the blue, yellow and read color
     * resources.
     */
    private int[] colors=new int[3];
    public MasteryAdapter(Context ctx, List<YueBaoData.SubjectKnowledgeInfoListBean.QuestionTypeMasteryListBean> list) {
        super(ctx, R.layout.item_subject_progress, list);
        colors[0]=ctx.getResources().getColor(R.color.blue);
        colors[1]=ctx.getResources().getColor(R.color.yellow);
        colors[2]=ctx.getResources().getColor(R.color.read);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, YueBaoData.SubjectKnowledgeInfoListBean.QuestionTypeMasteryListBean mryBean, int position) {
        // A null bean leaves the row exactly as it was.
        if(mryBean!=null){
            if(!TextUtils.isEmpty(mryBean.getQuestionType())){
                holder.setText(R.id.tv_question_type,mryBean.getQuestionType());
            }else{
                holder.setText(R.id.tv_question_type,"");
            }
            // The percentage is truncated toward zero: 0.734 shows 73% and 0.999 shows 99%. Zero
            // or negative mastery shows 0%.
            if(mryBean.getMastery()>0){
                int pre=(int) (mryBean.getMastery()*100);
                holder.setText(R.id.tv_progress_number,pre+"%");
            }else{
                holder.setText(R.id.tv_progress_number,"0%");
            }
            PercentRoundRectView roundRectView= (PercentRoundRectView) holder.getView(R.id.rr_mastery);
            // For example, 0.734 fails the first test and passes the second, so it gets the yellow
            // gradient end and colors[1]; a negative value falls to the last branch.
            if(mryBean.getMastery()>=0.85){
                holder.setTextColor(R.id.tv_progress_number,getContext(),R.color.text_normal);
                holder.setTextColor(R.id.tv_progress_number,getContext(),R.color.text_normal);
                roundRectView.setGradientColors("#e6f4ff","#59DD7A");
                roundRectView.setProgress((float) mryBean.getMastery(),colors[0]);
            }else if(mryBean.getMastery()>=0.6 && mryBean.getMastery()<0.85){
                holder.setTextColor(R.id.tv_progress_number,getContext(),R.color.text_normal);
                holder.setTextColor(R.id.tv_progress_number,getContext(),R.color.text_normal);
                roundRectView.setGradientColors("#e6f4ff","#fdd763");
                roundRectView.setProgress((float) mryBean.getMastery(),colors[1]);
            }else{
                holder.setTextColor(R.id.tv_progress_number,getContext(),R.color.read);
                holder.setTextColor(R.id.tv_progress_number,getContext(),R.color.read);
                roundRectView.setGradientColors("#e6f4ff","#FF6465");
                roundRectView.setProgress((float) mryBean.getMastery(),colors[2]);
            }
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, YueBaoData.SubjectKnowledgeInfoListBean.QuestionTypeMasteryListBean mryBean, int position) {

    }
}
