/*
 * Lists paper PDF files by name through BaseAdapter2. Tapping a row's tv_bg view starts
 * PaperPdfActivity with the file path under "paper_url" and the file name under "title".
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PaperPdfActivity;
import com.bralavio.user.Parent.Data.PaperPdfData;
import com.bralavio.user.R;

import java.util.List;

public class PaperPdfAdapter extends BaseAdapter2<PaperPdfData> {
    private Context context;
    public PaperPdfAdapter(Context context, List<PaperPdfData> list) {
        super(context, R.layout.item_layout_transcript_detail, list);
        this.context = context;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, PaperPdfData bean, int position) {
        // Appending "" turns a null file name into the text "null" instead of passing null to
        // setText.
        holder.setText(R.id.tv,bean.getFileName()+"");
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final PaperPdfData bean, int position) {
        holder.setViewClickListener(R.id.tv_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PaperPdfActivity.class);
                // Path and name are read from the bean captured when the row was bound.
                intent.putExtra("paper_url",bean.getFilePath());
                intent.putExtra("title",bean.getFileName());
                context.startActivity(intent);
            }
        });
    }
}
