/*
 * Shows each wrong-question book of a homework detail in item_hw_detail_book rows with a fixed
 * cover image and the book name. Each row nests a vertical list of the book's course entries
 * through HwBookCourseAdapter. Rows have no click handling.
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

/**
 * 作业明细
 * 错题集
 */

public class HwWrongBookAdapter extends BaseAdapter2<HwDetailData.WrongItemListBean> {

    private Context context;

    public HwWrongBookAdapter(Context context, List<HwDetailData.WrongItemListBean> items) {
        super(context, R.layout.item_hw_detail_book, items);
        this.context = context;
    }


    @Override
    public void bindItemData(BaseViewHolder holder, HwDetailData.WrongItemListBean data, int position) {
        holder.setImageResource(R.id.iv_book_icon, R.drawable.ic_puhui_book_cover);
        // Appending "" shows a null name as the text "null".
        holder.setText(R.id.tv_book_name, data.getBookName() + "");
        RecyclerView rv_exam = (RecyclerView) holder.getView(R.id.rv_exam);
        // A new nested adapter and layout manager are created on every bind from the book's course
        // list.
        HwBookCourseAdapter adapter = new HwBookCourseAdapter(context, data.getBookCourseList());
        rv_exam.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv_exam.setAdapter(adapter);

    }

    @Override
    public void bindItemView(BaseViewHolder holder, HwDetailData.WrongItemListBean data, int position) {

    }

}
