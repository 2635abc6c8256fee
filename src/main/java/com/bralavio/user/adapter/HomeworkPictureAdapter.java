/*
 * Binds homework pictures into a base adapter, showing a status badge chosen by each item's status
 * code and a rounded image. The image address is the homework picture URL, then the corrected
 * picture URL, then the file key, whichever is first non-empty. A tap on a picture builds the
 * addresses of all pictures the same way and opens the image viewer at the tapped index.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.ZuoyeMohuData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeworkPictureAdapter extends BaseAdapter2<ZuoyeMohuData> {
    private Context appContext;

    private ShowImageUtil photoViewer;

    /**
     * The same list handed to the base adapter; it is read again at tap time to build the whole
     * gallery.
     */
    private List<ZuoyeMohuData> pictures;

    public HomeworkPictureAdapter(Context appContext, List<ZuoyeMohuData> pictures) {
        super(appContext, R.layout.item_homework_picture, pictures);
        this.appContext = appContext;
        photoViewer = new ShowImageUtil(appContext);
        this.pictures = pictures;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, ZuoyeMohuData zuoyeMohuData,int position) {
        ImageView imageView = holder.getView(R.id.picture);
        // Status codes 1–4 and 10 each show their own badge drawable; any other value hides the
        // badge with GONE so a recycled row does not keep an old badge.
        switch (zuoyeMohuData.getStatus()) {
            case 1:
                holder.setVisibility(R.id.status, View.VISIBLE);
                holder.setImageResource(R.id.status, R.drawable.normal);
                break;
            case 2:
                holder.setVisibility(R.id.status, View.VISIBLE);
                holder.setImageResource(R.id.status, R.drawable.xiuding);
                break;
            case 3:
                holder.setVisibility(R.id.status, View.VISIBLE);
                holder.setImageResource(R.id.status, R.drawable.wode);
                break;
            case 4:
                holder.setVisibility(R.id.status, View.VISIBLE);
                holder.setImageResource(R.id.status, R.drawable.qiyxuexi1);
                break;
            case 10:
            holder.setVisibility(R.id.status, View.VISIBLE);
            holder.setImageResource(R.id.status, R.drawable.select2);
            break;
            default:
                holder.setVisibility(R.id.status, View.GONE);
                break;
        }
        // For example, an empty homework URL with a non-empty corrected URL loads the corrected
        // picture; if both are empty the file key is used.
        String url = zuoyeMohuData.getHomeworkPictureUrl();
        if (TextUtils.isEmpty(url)){
            if (TextUtils.isEmpty(zuoyeMohuData.getCorrectedPictureUrl())){
                url = zuoyeMohuData.getFileKey();
            }else {
                url = zuoyeMohuData.getCorrectedPictureUrl();
            }
        }
        // Corner radius of 8dp is converted to pixels for the current screen density.
        ImageLoader.loadRoundImage(appContext, DisplayUtils.dp2px(appContext,8), url,imageView);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final ZuoyeMohuData data, final int position) {
        // Refilled on every tap so it reflects pictures at that moment.
        final List<String> urls = new ArrayList<>();
        holder.setViewClickListener(R.id.picture, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                urls.clear();
                // Uses the same fallback order as bindItemData and one entry per item, so index i
                // in urls matches pictures[i] and the tapped position selects the right image.
                for (ZuoyeMohuData zuoyeMohuData : pictures) {
                    String url = zuoyeMohuData.getHomeworkPictureUrl();
                    if (TextUtils.isEmpty(url)){
                        if (TextUtils.isEmpty(zuoyeMohuData.getCorrectedPictureUrl())){
                            url = zuoyeMohuData.getFileKey();
                        }else {
                            url = zuoyeMohuData.getCorrectedPictureUrl();
                        }
                    }
                    urls.add(url);
                }
                photoViewer.showImages(urls,position);
            }
        });
    }
}
