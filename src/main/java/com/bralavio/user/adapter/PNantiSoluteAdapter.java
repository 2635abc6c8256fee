/*
 * Lists submitted problems with time, course name and image, and an icon showing whether each has
 * been answered. Tapping the image opens a preview of the full-address image, and the feedback
 * button opens PNantiFeedBackActivity with the problem id and file key.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PNantiFeedBackActivity;
import com.bralavio.user.Parent.Data.PNantiSoluteData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ShowImageUtil;

import java.util.List;

public class PNantiSoluteAdapter extends BaseAdapter2<PNantiSoluteData> {
    private ShowImageUtil imagePreviewer;

    public PNantiSoluteAdapter(Context context, List<PNantiSoluteData> list) {
        super(context, R.layout.item_pnanti, list);
        imagePreviewer = new ShowImageUtil(context);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, PNantiSoluteData data, int position) {
        holder.setText(R.id.tv_time, data.getCreateTime());
        holder.setText(R.id.tv_title, data.getCourseName());
        // The thumbnail gets the bare file key, while the preview below adds the image host
        // prefix.
        holder.setImageUrl(R.id.iv_pnanti, data.getFileKey());
        // Answered problems get the ic_can_not_click icon; unanswered ones get ic_can_click.
        if (data.isAnswered()) {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_can_not_click);
        } else {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_can_click);
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final PNantiSoluteData data, int position) {
        holder.setViewClickListener(R.id.iv_pnanti, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePreviewer.showImage("https://img.app.example" + data.getFileKey());
            }
        });

        holder.setViewClickListener(R.id.btn_feedback, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PNantiFeedBackActivity.class);
                intent.putExtra("problemId", data.getProblemId());
                // The raw file key is sent as "image_url", without the host prefix used for the
                // preview.
                intent.putExtra("image_url", data.getFileKey());
                getContext().startActivity(intent);

            }
        });
    }
}
