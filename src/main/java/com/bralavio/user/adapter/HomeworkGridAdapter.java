/*
 * Supplies a grid or list view with one cell per homework picture from the list given to the
 * constructor. getView inflates item_homework only when no recycled view is passed in, and keeps
 * the view holder in the view's tag. It then loads the picture with 5dp rounded corners and picks
 * a status badge from the item's status code. Tapping a picture collects the picture URLs of every
 * item, in list order, and opens the shared image viewer at the tapped position.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralavio.user.Parent.Data.HwDetailData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeworkGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with its argument, so callers must pass a non-null
     * list or getCount throws.
     */
    private List<HwDetailData.HomeworkListBean> homeworkList = new ArrayList<HwDetailData.HomeworkListBean>();
    private ShowImageUtil imageViewer;
    public HomeworkGridAdapter(Context context, List<HwDetailData.HomeworkListBean> list) {
        this.context = context;
        this.homeworkList = list;
        // One viewer per adapter, shared by the click listeners of every cell.
        imageViewer = new ShowImageUtil(context);
    }

    public int getCount() {
        return homeworkList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeworkViewHolder holder;
        // A null convertView means there is no recycled cell to reuse, so a new one is inflated
        // and its holder is cached in the tag. Recycled cells get their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homework, parent, false);
            holder = new HomeworkViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkViewHolder) convertView.getTag();
        }
        HwDetailData.HomeworkListBean entity = homeworkList.get(position);
        // dp2px turns 5dp into pixels for the device's density, so the corner radius has the same
        // physical size on every screen.
        ImageLoader.loadRoundImage(context, DisplayUtils.dp2px(context, 5), entity.getHomeworkPictureUrl(), holder.image);
        // Status codes 1, 2, 3, 4 and 10 each select a badge drawable, and any other code hides
        // the badge. Each branch sets visibility explicitly because a recycled cell may still show
        // the previous item's badge.
        switch (entity.getStatus()) {
            case 1:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.one_to_one_icon2);
                break;
            case 2:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.group_icon);
                break;
            case 3:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.one_to_one_icon);
                break;
            case 4:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.one_to_two_icon2);
                break;
            case 10:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.text_correct3);
                break;
            default:
                holder.statusIcon.setVisibility(View.GONE);
                break;
        }
        // A new listener replaces the one from the item this recycled view showed before, and it
        // captures the final position of this item.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL list is rebuilt from homeworkList when the tap happens, so it reflects
                // the list as it is at that moment. For example, tapping the third of five cells
                // opens a five-image viewer at index 2.
                List<String> imgList = new ArrayList<>();
                for (HwDetailData.HomeworkListBean bean : homeworkList) {
                    imgList.add(bean.getHomeworkPictureUrl());
                }
                imageViewer.showImages(imgList, position);
            }
        });
        return convertView;
    }

    /**
     * The holder only carries view references here; getView stores it in the view tag rather than
     * handing it to a RecyclerView.
     */
    public class HomeworkViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView statusIcon;

        public HomeworkViewHolder(View view) {
            super(view);
            FrameLayout frameLayout = view.findViewById(R.id.item_layout);
            image = view.findViewById(R.id.item_homework);
            statusIcon = view.findViewById(R.id.item_homework_status_icon);
        }
    }
}
