/*
 * Binds each wrong-question knowledge entry to an item_knowledge row. Each row shows a two-digit
 * serial number, the knowledge name and a tip built from the wrong-question count, and all of this
 * is done in bindItemData.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.HwDetailData;
import com.bralavio.user.R;

import java.util.List;

public class KnowledgeAdapter extends BaseAdapter2<HwDetailData.WrongQuestionKnowledgeListBean> {

    private Context context;

    public KnowledgeAdapter(Context context, List<HwDetailData.WrongQuestionKnowledgeListBean> wrongQuestionKnowledgeList) {
        super(context, R.layout.item_knowledge,wrongQuestionKnowledgeList);
        this.context=context;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, HwDetailData.WrongQuestionKnowledgeListBean item, int position) {
        holder.setText(R.id.serialNumberTv,formatIndex(position));
        holder.setText(R.id.knowledgePointTv,item.getKnowledgeName());
        // The count is turned into a String before formatting, so the placeholder in
        // hw_question_tips must accept a string, such as %s.
        holder.setText(R.id.mistakePointTv,String.format(context.getString(R.string.hw_question_tips), (item.getWrongQuestionCount() + "")));
    }

    @Override
    public void bindItemView(BaseViewHolder holder, HwDetailData.WrongQuestionKnowledgeListBean item, int position) {

    }

    /**
     * Converts the zero-based position to a one-based label padded to two digits: 0 gives "01", 9
     * gives "10" and 99 gives "100".
     */
    private String formatIndex(int index) {
        index = index + 1;
        if (index < 10) {
            return "0" + index;
        }
        return index + "";
    }
}
