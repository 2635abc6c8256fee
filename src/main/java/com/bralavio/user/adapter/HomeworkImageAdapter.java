/*
 * Backs a list view of homework photo thumbnails using the classic convertView and view-holder
 * pattern. Each cell loads its picture with rounded corners and overlays an icon chosen by the
 * item's status code. Tapping any thumbnail opens a full-screen image browser over all the
 * homework URLs, starting at the tapped position.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bralavio.user.Parent.Data.ZuoyeMohuData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业图片列表展示
 **/
public class HomeworkImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the list passed to the constructor by reference, so later changes to that list show up
     * on the next refresh.
     */
    private List<ZuoyeMohuData> homeworks;
    /**
     * A single browser instance is created per adapter and reused for every tap.
     */
    private ShowImageUtil imageBrowser;

    public HomeworkImageAdapter(Context mContext, List<ZuoyeMohuData> homeworkData) {
        context = mContext;
        if (homeworks != null) {
            homeworks.clear();
        }
        homeworks = homeworkData;
        imageBrowser = new ShowImageUtil(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        int ret = 0;
        if (homeworks != null) {
            ret = homeworks.size();
        }
        return ret;
    }

    @Override
    public ZuoyeMohuData getItem(int position) {
        return homeworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeworkViewHolder holder;

        //加载与复用视图
        if (convertView == null) {
            // Inflation runs only when there is no recycled view; otherwise the holder stored in
            // the tag is reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_thumb, parent, false);
            holder = new HomeworkViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.img_homework);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.img_mark);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkViewHolder) convertView.getTag();
        }

        //根据作业状态显示状态图标
        switch (homeworks.get(position).getStatus()) {
            case 1:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.mipmap.img_unfinished);
                break;
            case 2:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.mipmap.img_finished);
                break;
            case 3:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.mipmap.img_todo);
                break;
            case 4:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.mipmap.img_error);
                break;
            case 10:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.mipmap.img_none);
                break;
            default:
                holder.statusIcon.setVisibility(View.GONE);
                break;
        }

        Context ctx = context;
        // An 8 dp radius is converted to pixels for the current screen density before being passed
        // to the image loader.
        int radius = DisplayUtils.dp2px(ctx, 8.0F);
        ImageLoader.loadRoundImage(ctx, radius, homeworks.get(position).getHomeworkPictureUrl(), holder.photo);//作业图片地址

        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL list is rebuilt at tap time from the current data, so the browser index
                // matches this position.
                List<String> images = new ArrayList<>();
                for (ZuoyeMohuData data : homeworks) {
                    images.add(data.getHomeworkPictureUrl());
                }
                imageBrowser.showImages(images, position);
            }
        });
        return convertView;
    }

    /**
     * Caches the two image views so findViewById runs only when a cell is first inflated.
     */
    public static class HomeworkViewHolder {
        public ImageView photo;
        public ImageView statusIcon;
    }
}
