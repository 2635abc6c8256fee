/*
 * Shows unsolved questions in item_p_not_soluted_2 rows with a reformatted creation time, the
 * course name and a question image. The image URL is the CDN base plus the item's file key.
 * Tapping the image opens it through ShowImageUtil using the same URL.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.PNantiNotSoluteData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ShowImageUtil;

import java.util.List;

public class NotSolvedAdapter extends BaseAdapter2<PNantiNotSoluteData> {

    /**
     * Scratch storage for the last formatted date, overwritten on each bind.
     */
    String dateText = "";
    private ShowImageUtil imagePreviewer;

    public NotSolvedAdapter(Context context, List<PNantiNotSoluteData> items) {
        super(context, R.layout.item_p_not_soluted_2, items);
        imagePreviewer = new ShowImageUtil(context);
    }

    private void bindItem(BaseViewHolder holder, PNantiNotSoluteData data) {
        // For a value shaped "YYYY-MM-DD hh:mm:ss", the space becomes " / ", dashes become dots,
        // and dropping three characters removes ":ss", leaving "YYYY.MM.DD / hh:mm". A string
        // under three characters long makes substring throw.
        dateText = data.getCreateTime().replace(" ", " / ");
        dateText = dateText.replace("-", ".");

        // drop the last three characters
        dateText = dateText.substring(0, dateText.length() - 3);
        holder.setText(R.id.tv_date_2, dateText);
        holder.setText(R.id.tv_subject_2, data.getCourseName());

        // The click handler builds this same URL, so the previewed image matches the thumbnail.
        holder.setImageUrl(R.id.iv_question, "https://img.cdn.example" + data.getFileKey());
    }

    @Override
    public void bindItemData(BaseViewHolder holder, PNantiNotSoluteData data, int position) {
        bindItem(holder, data);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final PNantiNotSoluteData item, int position) {
        holder.setViewClickListener(R.id.iv_question, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgUrl = "https://img.cdn.example" + item.getFileKey();
                imagePreviewer.showImage(imgUrl);
            }
        });
    }
}
