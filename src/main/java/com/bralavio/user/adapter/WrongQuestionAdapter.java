/*
 * Lists wrong-question homework dates in item_wrong_question rows as the homework time plus the
 * weekday. Tapping a row's check button stores the current subject on the item and opens
 * CheckQuestionWebActivity with it under "data".
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.CheckQuestionWebActivity;
import com.bralavio.user.Parent.Data.WrongQuestionData;
import com.bralavio.user.R;

import java.util.List;

/**
 * 错题集
 */

public class WrongQuestionAdapter extends BaseAdapter2<WrongQuestionData> {


    /**
     * Read at tap time, so setSubject affects every later tap. It is null until set.
     */
    private String subject;

    public WrongQuestionAdapter(Context context, List<WrongQuestionData> items) {
        super(context, R.layout.item_wrong_question, items);
    }


    @Override
    public void bindItemData(BaseViewHolder holder, WrongQuestionData data, int position) {
        holder.setText(R.id.tv_content, data.getHomeworkTime() + "  " + data.getWeekOfHomeworkTime());
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final WrongQuestionData item, int position) {
        holder.setViewClickListener(R.id.tv_check_question, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CheckQuestionWebActivity.class);
                // Writes into the list item itself, so the subject stays on it after the screen
                // opens.
                item.setSubject(subject);
                intent.putExtra("data", item);
                getContext().startActivity(intent);
            }
        });
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
