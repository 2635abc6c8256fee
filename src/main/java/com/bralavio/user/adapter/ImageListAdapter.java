/*
 * Shows a list of image URLs as rounded thumbnails through BaseAdapter2, with item_layout_image as
 * the row layout. bindItemData loads each URL with an 8dp corner radius. bindItemView attaches a
 * listener that opens the image viewer over the whole URL list, starting at the tapped row.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ShowImageUtil;

import java.util.List;

public class ImageListAdapter extends BaseAdapter2<String> {
    private Context context;
    private ShowImageUtil imageViewer;
    private List<String> urls;

    public ImageListAdapter(Context context, List<String> list) {
        super(context, R.layout.item_layout_image, list);
        this.context = context;
        imageViewer = new ShowImageUtil(context);
        // This is the same list instance that was handed to the base class, so the viewer pages
        // through exactly the rows shown.
        this.urls = list;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, String url, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.img);
        ImageLoader.loadRoundImage(context, DisplayUtils.dp2px(context, 8), url, imageView);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, String url, final int position) {
        holder.setViewClickListener(R.id.img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is an index into urls, so the viewer opens on the tapped image.
                imageViewer.showImages(urls, position);
            }
        });
    }
}
