/*
 * Lists the questions of a homework detail in item_hw_detail_question rows. Each row gets a
 * two-digit running number and a label built from whichever big-question, small-question and blank
 * indexes are present. Rows have no click handling.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.HwDetailData;
import com.bralavio.user.R;

import java.util.List;

public class HwQuestionAdapter extends BaseAdapter2<HwDetailData.WrongItemListBean.BookCourseListBean.QuestionListBean> {

    private Context context;

    public HwQuestionAdapter(Context context, List<HwDetailData.WrongItemListBean.BookCourseListBean.QuestionListBean> items) {
        super(context, R.layout.item_hw_detail_question, items);
        this.context = context;
    }

    /**
     * Turns a zero-based position into a one-based label padded to two digits: 0 gives "01", 8
     * gives "09", 9 gives "10", and 99 gives "100".
     */
    private String formatIndex(int number) {
        if (number + 1 < 10) {
            return "0" + (number + 1);
        } else {
            return (number + 1) + "";
        }
    }

    @Override
    public void bindItemData(BaseViewHolder holder, HwDetailData.WrongItemListBean.BookCourseListBean.QuestionListBean data, int position) {
        // The running number comes from the list position, not from any field of the question.
        holder.setText(R.id.tv_index, formatIndex(position));
        // -----------------------大题号、小题号和空格号都有------------------
        if (!TextUtils.isEmpty(data.getBigQuestionIndex())
                && !TextUtils.isEmpty(data.getSmallQuestionIndex())
                && !TextUtils.isEmpty(data.getSpaceIndex())) {
            // Checks go from most to least specific. A blank index without a small-question index
            // is ignored, and a missing big-question index clears the label even when other
            // indexes exist.
            holder.setText(R.id.tv_question_index,
                    String.format(context.getString(R.string.bu_ti), data.getBigQuestionIndex(), data.getSmallQuestionIndex(), data.getSpaceIndex()));
        }
        // -----------------------只有大题号和小题号------------------
        else if (!TextUtils.isEmpty(data.getBigQuestionIndex())
                && !TextUtils.isEmpty(data.getSmallQuestionIndex())) {
            holder.setText(R.id.tv_question_index,
                    String.format(context.getString(R.string.jie_ti), data.getBigQuestionIndex(), data.getSmallQuestionIndex()));
        }
        // -----------------------只有大题号------------------
        else if (!TextUtils.isEmpty(data.getBigQuestionIndex())) {
            holder.setText(R.id.tv_question_index,
                    String.format(context.getString(R.string.da_ti), data.getBigQuestionIndex()));
        }
        //-----------------------没有大题号---------
        else {
            // Setting "" explicitly means no label from an earlier bind remains.
            holder.setText(R.id.tv_question_index, "");
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, HwDetailData.WrongItemListBean.BookCourseListBean.QuestionListBean data, int position) {

    }
}
