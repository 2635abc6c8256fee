/*
 * Binds the course groups of a homework's wrong items: each row shows unit and period text and a
 * nested vertical list of that group's questions through HwQuestionAdapter.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.HwDetailData;
import com.bralavio.user.R;

import java.util.List;

public class HwBookCourseAdapter extends BaseAdapter2<HwDetailData.WrongItemListBean.BookCourseListBean> {
    private Context context;

    public HwBookCourseAdapter(Context context, List<HwDetailData.WrongItemListBean.BookCourseListBean> list) {
        super(context, R.layout.item_hwdetail_feedback1, list);
        this.context = context;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, HwDetailData.WrongItemListBean.BookCourseListBean data, int position) {
        // Concatenating with "" turns the value into text, so a null unit or period appears as the
        // word "null".
        holder.setText(R.id.tv_hw_unit, data.getUnit() + "");
        holder.setText(R.id.tv_hw_period, data.getPeriod() + "");
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_hw_question);
        // A new layout manager and adapter are set on every bind, so a recycled row shows only the
        // current group's questions.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new HwQuestionAdapter(context, data.getQuestionList()));
    }

    @Override
    public void bindItemView(BaseViewHolder holder, HwDetailData.WrongItemListBean.BookCourseListBean data, int position) {
    }

}
