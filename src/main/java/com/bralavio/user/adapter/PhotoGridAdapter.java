/*
 * Shows photo URLs in a grid as rounded 110dp-high images. Tapping a photo opens
 * PDeletePhotoActivity with the source, the tapped index and the photo count, then finishes the
 * current activity.
 */
package com.bralavio.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralavio.user.Parent.Activity.PDeletePhotoActivity;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;

    private List<String> photos;

    /**
     * 来源,传给删除照片页
     */
    private String source;

    public PhotoGridAdapter(Context context,List<String> photos,String source){
        this.context = context;
        if (this.photos!=null)
            this.photos.clear();
        this.photos = photos;
        this.source = source;
    }

    @Override
    public String getItem(int i) {
        return photos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public int getCount() {

        // A null list gives an empty grid.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Inflates a fresh view on each call without reusing the recycled one; the layout's root
        // view is cast to ImageView, so photo_image must have an ImageView root.
        view = LayoutInflater.from(context).inflate(R.layout.photo_image, null,false);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DisplayUtils.dp2px(context,110)));
        ImageLoader.loadRoundImage(context, DisplayUtils.dp2px(context,8),photos.get(position), (ImageView) view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PDeletePhotoActivity.class);
                // The delete screen reads the source under the key "ShiguangAdapter".
                intent.putExtra("ShiguangAdapter",source);
                intent.putExtra("delete_index",position);
                intent.putExtra("delete_count",photos.size());
                context.startActivity(intent);
                // The context must be an Activity, or this cast throws ClassCastException.
                Activity activity = (Activity) context;
                if (activity!=null)
                    activity.finish();
            }
        });
        return view;
    }
}
