/*
 * Lists numbered suggestions, each with a title and a method text.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.SituationDetailData;
import com.bralavio.user.R;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter2<SituationDetailData.SuggectionDta> {

    private Context context;

    public SuggestionAdapter(Context context, List<SituationDetailData.SuggectionDta> list) {
        super(context, R.layout.parent_suvject_suggest_item,list);
        this.context=context;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, SituationDetailData.SuggectionDta data, int position) {
        // Numbers start at 1: position 0 shows the suggestion word followed by "1", with no space
        // added between them.
        holder.setText(R.id.suggest_postion,context.getString(R.string.word_suggest)
                +(position+1));
        // The title goes to the content view and the content goes to the method view.
        holder.setText(R.id.suggest_content_text,data.getTitle());
       holder.setText(R.id.suggest_method_text,data.getContent());

    }

    /**
     * Rows have no click handling.
     */
    @Override
    public void bindItemView(BaseViewHolder holder, SituationDetailData.SuggectionDta dta, int position) {
    }

}
